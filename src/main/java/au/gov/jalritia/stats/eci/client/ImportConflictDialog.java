/*
 * Collects field conflicts from an import and lets the user pick, per conflict, whether the
 * imported value replaces the form value, then applies every choice. resolve shows the dialog only
 * when at least one added conflict is real, and otherwise pauses one second; either way it then
 * calls resolve on every conflict in the order added. createMainPanel builds one tab for each
 * distinct form tab that holds a real conflict, and each tab's table edits the FieldConflict
 * objects directly through setResolution. The ticks therefore are the resolution state, and all
 * conflicts must be added before resolve is called.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsDialog;
import au.gov.jalritia.stats.forms.FieldConflict;
import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.FormException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * Callers add conflicts and then call resolve. No result is kept here: the table writes each
 * choice straight into its FieldConflict.
 */
public class ImportConflictDialog extends StatsDialog implements FieldConflictHandler {
    private final String myDescription;

    /**
     * description is shown as a label above the tabs only when it is non-null and non-empty.
     */
    public ImportConflictDialog(Frame parent, String description) {
        super(parent);
        setTitle("Resolve Import Conflicts");
        myDescription = description;
    }

    /**
     * Conflicts are kept in insertion order and are not de-duplicated. Entries whose isConflict is
     * false are never shown but are still resolved.
     */
    public void add(FieldConflict importConflict) {
        myConflicts.add(importConflict);
    }

    /**
     * Shared by resolve, createMainPanel and every MyTableModel. It is a raw List holding
     * FieldConflict objects.
     */
    private List myConflicts = new ArrayList();

    /**
     * Any exception other than CancelledException is logged and rethrown as CancelledException, so
     * callers see only one failure type. In main, field2 ("3" against "3") is not a conflict, yet
     * it is still resolved.
     */
    public void resolve() throws CancelledException {
        try {
            //Only display dialog if there is a conflict
            boolean hasConflict = false;
            // The loop does not stop at the first real conflict. It only needs to know whether one
            // exists.
            for (Iterator iterator = myConflicts.iterator(); iterator.hasNext();) {
                FieldConflict c = (FieldConflict) iterator.next();
                if (c.isConflict()) {
                    hasConflict = true;
                }
            }
            if (hasConflict) {
                build();
                showDialog();
            }
            else {
                try {
                    // With no real conflict there is a one-second pause instead of the dialog. If
                    // that pause is interrupted, the interrupt status is kept and the method throws
                    // CancelledException without resolving any conflict.
                    Thread.currentThread().sleep(1000);
                }
                catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new CancelledException();
                }
            }

            // Reached only if the dialog or pause finished. A CancelledException thrown earlier
            // skips this loop, so no conflict is resolved.
            for (Iterator iterator = myConflicts.iterator(); iterator.hasNext();) {
                FieldConflict c = (FieldConflict) iterator.next();
                // A failure in one conflict stops the loop, leaves the later conflicts unresolved
                // and surfaces as CancelledException.
                c.resolve();
            }
        }
        catch (CancelledException e) { throw e; }
        catch (Exception e) {
            LogMgr.log("Can't create Resolve Import Conflicts Dialog.", e);
            throw new CancelledException();
        }
    }

    /**
     * Adds the description label to the content pane as a side effect. Tabs appear in order of
     * first appearance. In main the tabs are "Tab 1" (field1, field3) and "Tab 2" (field6,
     * field7); field4 and field5 have one blank side, so they are not conflicts.
     */
    protected Component createMainPanel() throws Exception {
        if (myDescription != null && myDescription.length() > 0) {
            getContentPane().add(new JLabel(myDescription), BorderLayout.NORTH);
        }

        JTabbedPane tabPane = new JTabbedPane(SwingConstants.TOP);
        Set tabTextSet = new HashSet();
        for (Iterator iterator = myConflicts.iterator(); iterator.hasNext();) {
            FieldConflict c = (FieldConflict) iterator.next();
            String tabText = c.getFormTab();
            // isConflict is tested first, so a tab holding only non-conflicts never enters the
            // set, and the set skips repeated tab names. getFormTab is still called for every
            // entry and can throw FormException.
            if (c.isConflict() && tabTextSet.add(tabText)) {
                tabPane.add(tabText, createTabComponent(tabText));
            }
        }
        return tabPane;
    }

    /**
     * Uses a two-row grid: the scrolled table fills the first row, and a filler plus the two
     * buttons share the second.
     */
    private Component createTabComponent(String tabText) throws FormException {
        GridBagLayout layout = new GridBagLayout();
        JPanel panel = new JPanel(layout);
        panel.setBorder(BorderFactory.createLoweredBevelBorder());

        // Each tab gets its own model filtered to tabText, so row indices cover only that tab's
        // conflicts.
        JTable table = new JTable(new MyTableModel(tabText, myConflicts));
        table.setRowSelectionAllowed(false);
        // The viewport's initial size is the table's full preferred size.
        table.setPreferredScrollableViewportSize(table.getPreferredSize());

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = constraints.weighty = 1.0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        Component comp = new JScrollPane(table);
        layout.setConstraints(comp, constraints);
        panel.add(comp);

        // weightx is still 1.0 from the table, so the filler takes all spare width and pushes the
        // buttons to the right.
        constraints.weighty = 0.0;
        // gridwidth goes back to 1 so the filler and both buttons sit side by side on the second
        // row.
        constraints.gridwidth = 1;
        Dimension size = new Dimension(1, 1);
        comp = new Box.Filler(size, size, size);
        layout.setConstraints(comp, constraints);
        panel.add(comp);

        // The buttons get no extra width and stay at their preferred size, anchored east.
        constraints.weightx = 0.0;
        constraints.anchor = GridBagConstraints.EAST;

        JButton btn = new JButton("Select All");
        // Affects only the rows of this tab's table.
        btn.addActionListener(new SelectAllActionListener(table, Boolean.TRUE));
        layout.setConstraints(btn, constraints);
        panel.add(btn);

        btn = new JButton("Deselect All");
        btn.addActionListener(new SelectAllActionListener(table, Boolean.FALSE));
        layout.setConstraints(btn, constraints);
        panel.add(btn);

        return panel;
    }

    /**
     * Casts the table's model to MyTableModel, so it works only with tables built in
     * createTabComponent.
     */
    private static final class SelectAllActionListener implements ActionListener {
        private final JTable myTable;
        private final Boolean myTickBoxValue;

        SelectAllActionListener(JTable table, Boolean tickBoxValue) {
            myTable = table;
            myTickBoxValue = tickBoxValue;
        }

        public void actionPerformed(ActionEvent e) {
            ((MyTableModel) myTable.getModel()).selectAll(myTickBoxValue);
        }
    }

    /**
     * Holds a snapshot of one tab's real conflicts, taken at construction, so later add calls
     * don't show up. The fourth column is an editable tick that reads and writes each conflict's
     * resolution directly.
     */
    private static final class MyTableModel extends AbstractTableModel {
        private final ArrayList myConflicts;

        /**
         * Uses the same tab-and-isConflict test as createMainPanel, so every tab built there has
         * at least one row. A FormException from getFormTab propagates to the caller.
         */
        public MyTableModel(String tabText, Collection fieldConflicts) throws FormException {
            myConflicts = new ArrayList();

            for (Iterator iterator = fieldConflicts.iterator(); iterator.hasNext();) {
                FieldConflict c = (FieldConflict) iterator.next();
                if (c.getFormTab().equals(tabText) && c.isConflict()) {
                    myConflicts.add(c);
                }
            }
        }

        /**
         * Goes through setValueAt so each row calls setResolution, and fires a cell update per row
         * so the view repaints. If setResolution fails, the failure is logged and the cell reads
         * back the old value.
         */
        void selectAll(Boolean tickBoxValue) {
            for (int row = 0; row < getRowCount(); row++) {
                setValueAt(tickBoxValue, row, USE_IMPORTED_COL);
                fireTableCellUpdated(row, USE_IMPORTED_COL);
            }
        }

        public int getRowCount() {
            return myConflicts.size();
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public int getColumnCount() {
            return columnNames.length;
        }

        /**
         * The order fixes the column indices used by getValueAt: 0 description, 1 form value, 2
         * imported value, 3 tick.
         */
        private final String[] columnNames = { "Field", "Form value",
                "Import Value", "Use Imported?" };

        private static final int USE_IMPORTED_COL = 3;

        /**
         * Any column other than 0, 1 or 3 returns the imported value. A FormException is logged
         * with 1-based positions and null is returned; a failure at row 0, column 2 logs "row 1,
         * column 3".
         */
        public Object getValueAt(int row, int col) {
            try {
                FieldConflict c = (FieldConflict) myConflicts.get(row);
                if (col == USE_IMPORTED_COL) {
                    return c.isResolutionImportedValue() ? Boolean.TRUE
                            : Boolean.FALSE;
                }
                else {
                    return
                            col == 0 ? c.getDescription() :
                            col == 1 ? c.getCurrentFormValue()
                            : c.getImportedValue();
                }
            }
            catch (FormException e) {
                LogMgr.log("Can't get value at row " + (row + 1) + ", column " + (col + 1) + ".", e);
                return null;
            }
        }

        public boolean isCellEditable(int row, int col) {
            return col == USE_IMPORTED_COL;
        }

        /**
         * Values that are not Boolean, and every column but the tick column, are silently ignored.
         */
        public void setValueAt(Object value, int row, int col) {
            if (col == USE_IMPORTED_COL && value instanceof Boolean) {
                FieldConflict c = (FieldConflict) myConflicts.get(row);
                try {
                    c.setResolution(((Boolean) value).booleanValue());
                }
                catch (FormException e) {
                    LogMgr.log("Can't set value at row " + (row + 1) + ", column " + (col + 1) + ".", e);
                }
            }
        }

        /**
         * Reporting Boolean for column 3 makes JTable draw it as a checkbox. All other columns
         * report String.
         */
        public Class getColumnClass(int col) {
            return col == USE_IMPORTED_COL ? Boolean.TRUE.getClass()
                    : columnNames[0].getClass();
        }
    }

    /**
     * A manual harness: it shows a frame, adds seven sample conflicts across two tabs and resolves
     * them. Closing the frame exits the JVM through windowClosing.
     */
    public static void main(String[] args) throws CancelledException {
        JFrame frame = new JFrame("Test FieldConflictHandlerImpl");
        frame.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.getContentPane().add(new JLabel("Test FieldConflictHandlerImpl"));
        frame.setSize(600, 400);
        frame.pack();
        frame.setVisible(true);

        FieldConflictHandler handler = new ImportConflictDialog(frame, "description");

        // A conflict here means both values are non-blank and differ. The starting resolution is
        // true only when the form value is blank: field4 ("3" against "") starts true, and field1
        // ("3" against "4") starts false.
        class MyFieldConflict implements FieldConflict {
            private final String myFormTab;
            private final String myDescription;
            private final String myImportedValue;
            private final String myCurrentFormValue;
            MyFieldConflict(String formTab, String description, String importedValue, String currentFormValue) {
                myFormTab = formTab;
                myDescription = description;
                myImportedValue = importedValue;
                myCurrentFormValue = currentFormValue;
                setResolution(isBlank(getCurrentFormValue()));
            }

            public String getFormTab() throws FormException { return myFormTab; }
            public String getDescription() { return myDescription; }
            public Object getImportedValue() { return myImportedValue; }
            public Object getCurrentFormValue() { return myCurrentFormValue; }
            public boolean isConflict() {
                return !isBlank(getImportedValue()) &&
                       !isBlank(getCurrentFormValue()) &&
                       !getImportedValue().equals(getCurrentFormValue());
            }
            private boolean isBlank(Object o) { return ((String) o).length() == 0; }
            public void setResolution(boolean useImportedValue) { myUseImportedValue = useImportedValue; }
            private boolean myUseImportedValue = false;
            public boolean isResolutionImportedValue() { return myUseImportedValue; }
            public void resolve() throws FormException {
            }
        }

        handler.add(new MyFieldConflict("Tab 1", "field1", "3", "4"));
        handler.add(new MyFieldConflict("Tab 1", "field2", "3", "3"));
        handler.add(new MyFieldConflict("Tab 1", "field3", "4", "3"));
        handler.add(new MyFieldConflict("Tab 2", "field4", "3", ""));
        handler.add(new MyFieldConflict("Tab 2", "field5", "", "3"));
        handler.add(new MyFieldConflict("Tab 2", "field6", "5", "6"));
        handler.add(new MyFieldConflict("Tab 2", "field7", "fred", "bill"));
        handler.resolve();
    }
}
