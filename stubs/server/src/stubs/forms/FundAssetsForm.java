// Stands in for a form package that the regulator's D2A server serves: form SF_1 "Fund Assets" (SF_1v1.jar).
package stubs.forms;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.forms.model.FormItem;
import au.gov.jalritia.stats.forms.model.TextFieldItem;
import au.gov.jalritia.stats.forms.model.ValidationItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Entity name and ABN (filled from the party list), cash and investments, and total assets derived from
 * them.
 */
public class FundAssetsForm extends StandInForm {

    private final FormItem myModel;
    private final JScrollPane myGUI;

    public FundAssetsForm() throws StatsException {
        super("SF_1", "Fund Assets", "1");
        JCheckBox nilForm = new JCheckBox("Nil form");
        myModel = new FormItem(this, nilForm);
        myModel.setUnit("ISO4217:AUD");

        JPanel page = new JPanel(new GridBagLayout());
        myModel.addItem(new TextFieldItem(addField(page, 1, "Entity name"), "ENAME", "EntityName", "TEXT", myModel));
        myModel.addItem(new TextFieldItem(addField(page, 2, "ABN"), "EABN", "ABN", "TEXT", myModel));
        myModel.addItem(new TextFieldItem(addField(page, 3, "Cash"), "CASH", "SF1_Cash", "MONETARY", myModel));
        myModel.addItem(new TextFieldItem(addField(page, 4, "Investments"), "INVEST", "SF1_Investments", "MONETARY", myModel));
        myModel.addItem(new TextFieldItem(addField(page, 5, "Total assets"), "TOTAL", "SF1_TotalAssets", "MONETARY",
                "CASH + INVEST", myModel));
        page.add(nilForm, new GridBagConstraints(0, 6, 2, 1, 0, 1, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(8, 8, 8, 8), 0, 0));

        myModel.addItem(new ValidationItem("CASH >= 0", "Cash must not be negative.", "MANDATORY", false, myModel));
        myModel.addItem(new ValidationItem("INVEST >= 0", "Investments must not be negative.", "MANDATORY", false, myModel));

        JPanel view = new JPanel();
        view.setLayout(new BoxLayout(view, BoxLayout.Y_AXIS));
        // the first panel is the form's cover page, printed as labels only
        JPanel cover = new JPanel();
        cover.add(new JLabel("<html><b>SF_1 Fund Assets</b></html>"));
        view.add(cover);
        view.add(page);
        myGUI = new JScrollPane(view);
    }

    protected FormItem model() {
        return myModel;
    }

    public JComponent getGUI() {
        return myGUI;
    }
}
