// Stands in for a form package that the regulator's D2A server serves: form SF_2 "Fund Members" (SF_2v1.jar).
package stubs.forms;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.forms.model.FormItem;
import au.gov.jalritia.stats.forms.model.TableItem;
import au.gov.jalritia.stats.forms.model.TextFieldItem;
import au.gov.jalritia.stats.forms.model.ValidationItem;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Entity name, the members by category in table MEM (category, members, balance) and the total number of
 * members derived from the table.
 */
public class FundMembersForm extends StandInForm {

    private final FormItem myModel;
    private final JScrollPane myGUI;

    public FundMembersForm() throws StatsException {
        super("SF_2", "Fund Members", "1");
        JCheckBox nilForm = new JCheckBox("Nil form");
        myModel = new FormItem(this, nilForm);
        myModel.setUnit("ISO4217:AUD");

        JPanel page = new JPanel(new GridBagLayout());
        myModel.addItem(new TextFieldItem(addField(page, 1, "Entity name"), "ENAME", "EntityName", "TEXT", myModel));
        myModel.addItem(new TextFieldItem(addField(page, 2, "Total members"), "MEMBERS", "SF2_TotalMembers", "ABSOLUTE",
                "SUM(NUM)", myModel));
        page.add(nilForm, new GridBagConstraints(0, 3, 2, 1, 0, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(8, 8, 8, 8), 0, 0));

        JTable table = new JTable();
        table.setPreferredScrollableViewportSize(new Dimension(480, 140));
        JPanel tablePage = new JPanel(new BorderLayout());
        tablePage.add(new JLabel("  Members by category"), BorderLayout.NORTH);
        tablePage.add(new JScrollPane(table), BorderLayout.CENTER);
        TableItem members = new TableItem(table, "MEM", myModel);
        members.addColumn("Category", "TEXT", "CAT", "SF2_MemberCategory", "Member category");
        members.addColumn("Members", "ABSOLUTE", "NUM", "SF2_Members", "Number of members");
        members.addColumn("Balance", "MONETARY", "BAL", "SF2_Balance", "Account balances");
        members.addBlankRows(3);
        myModel.addItem(members);

        myModel.addItem(new ValidationItem("MEMBERS > 0", "The fund must report at least one member.", "MANDATORY", false, myModel));

        JPanel view = new JPanel();
        view.setLayout(new BoxLayout(view, BoxLayout.Y_AXIS));
        // the first panel is the form's cover page, printed as labels only
        JPanel cover = new JPanel();
        cover.add(new JLabel("<html><b>SF_2 Fund Members</b></html>"));
        view.add(cover);
        view.add(page);
        view.add(tablePage);
        myGUI = new JScrollPane(view);
    }

    protected FormItem model() {
        return myModel;
    }

    public JComponent getGUI() {
        return myGUI;
    }
}
