/*
 * Shows one of several tables in a single JTable, picking the table from the values chosen in a
 * set of controlling combo boxes, one per context code. ComboTableModel keeps a separate
 * TableModel for each combination of context values. Whenever a combo selection changes, the
 * shared listener swaps the JTable's model to the one for the new combination and reapplies column
 * formats and, for tables with combo cells, the cell editors. Saving walks every combination and
 * printing walks those holding data, each temporarily switching the table or the combos, and
 * saving then puts the display back to the current selection. Combo boxes and contexts should be
 * registered before addBlankRows or addComboRows, since those attach the listener and build the
 * first view.
 */
package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.ComposePageable;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.constant.DataType;
import au.gov.jalritia.stats.forms.FieldConflict;
import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.FormException;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;

public class ComboTableItem extends TableItem {
    /**
     * Holds the context string of the table currently being loaded or saved; load sets it from the
     * element's context attribute and save sets it for each combination in turn.
     */
    public String getContextString() {
        return myTmpContextString;
    }

    /**
     * Set by addComboRows; tells the listener and save to reinstall the in-cell combo editors
     * after every model swap.
     */
    private boolean tableContainsCombos;
    private String myTmpContextString = null;
    /**
     * 1-based position of the context combination being saved, written as the seq attribute by
     * saveUpdateGroupElement.
     */
    String seqNum = null;


    /**
     * Controlling combo box for each context code; getSelectedContextValues reads their selections
     * to pick the table model.
     */
    private final Map<String, JComboBox> myContextComboBoxMap;
    private final ComboTableModel myComboTableModel;

    private static final String COMBO_TABLE_MODEL = "COMBO_TABLE_MODEL";
    private static final String CONTEXT_MAP = "CONTEXT_MAP";

    public ComboTableItem(JTable table, String tableCode, FormItem formItem)
            throws StatsException {
        super(table, tableCode, formItem);
        myContextComboBoxMap = new HashMap();
        myComboTableModel = new ComboTableModel(formItem);
        // The model and combo map are also exposed as client properties on the JTable, so code
        // holding only the table can reach them.
        table.putClientProperty(COMBO_TABLE_MODEL, myComboTableModel);
        table.putClientProperty(CONTEXT_MAP, myContextComboBoxMap);
    }

    public void addControllingComboBox(String contextCode, JComboBox comboBox, String tooltip) {
        myContextComboBoxMap.put(contextCode, comboBox);
        comboBox.setToolTipText(tooltip);
    }

    private JComboBox getComboBox(Object contextCode) {
        return myContextComboBoxMap.get(contextCode);
    }

    public void addContext(String contextCode, String contextValue)
            throws FormException {
        // The combo for contextCode must already be registered through addControllingComboBox,
        // otherwise getComboBox returns null here. The value is added to both the combo and the
        // model, keeping the choices in the two in step.
        getComboBox(contextCode).addItem(contextValue);
        myComboTableModel.addContext(contextCode, contextValue);
    }

    public void addColumn(Object columnName, String dataType, String code,
                          String xbrlType, String tooltip) {
        addColumn(columnName, dataType, code, xbrlType, tooltip, PRECISION_NULL);
    }

    public void addColumn(Object columnName, String dataType, String code,
                          String xbrlType, String tooltip, int precision) {
        myComboTableModel.addColumn(columnName, DataType.toInt(dataType), code,
                xbrlType, tooltip, precision);
    }

    public void addItem(String code, BaseItem item) {
        try {
            myComboTableModel.addItem(code, item);
        } catch (FormException ex) {
            // An unknown column code is logged and the item dropped rather than failing the whole
            // form.
            LogMgr.log("Error: Column doesn't exist. Code = " + code + ". " + item.getKey() + " item is not added", ex);
        }
    }

    public void addBlankRows(int rows) throws FormException {
        // The row count applies to every context table ComboTableModel creates after this call;
        // the table for the current selection is then created and shown.
        myComboTableModel.addRows(rows);
        setTableModel(getSelectedContextValues());
        setColumnFormats();
        // Every combo gets the same listener instance, so any selection change runs the same model
        // swap.
        Iterator i = myContextComboBoxMap.values().iterator();
        while (i.hasNext()) {
            JComboBox cb = (JComboBox) i.next();
            cb.addActionListener(getComboBoxActionListener());
        }
    }

    public void addComboRows(int rows) throws FormException {
        // The flag is read by the listener attached in addBlankRows, so later model swaps
        // reinstall the combo editors too.
        tableContainsCombos = true;
        addBlankRows(rows);
        addInternalTableComboColumns();
    }

    /**
     * Gives each column listed by getComboColumnMap a DefaultCellEditor around its combo; keys are
     * column indexes in the JTable's column model. It runs after each setModel because JTable by
     * default rebuilds its columns from a new model, which drops editors set earlier.
     */
    private void addInternalTableComboColumns() {
        Iterator it = getComboColumnMap().keySet().iterator();
        while (it.hasNext()) {
            Integer column = (Integer) it.next();
            JComboBox currentCombo = getComboColumnMap().get(column);

            TableColumn tc = getJTable().getColumnModel().getColumn(column.intValue());
            tc.setCellEditor(new DefaultCellEditor(currentCombo));
        }
    }

    public void clear() throws FormException {
        // Empties every combination's table by setting its row count to 0, reaching each through
        // getTableModel, which creates any model not yet built.
        Iterator i = myComboTableModel.getContextIterator();
        while (i.hasNext()) {
            Map context = (Map) i.next();
            TableModel model = myComboTableModel.getTableModel(context);
            model.setRowCount(0);
        }
        super.clear();
    }

    private ActionListener getComboBoxActionListener() {
        if (myComboBoxActionListener == null) {
            myComboBoxActionListener = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Map context = null;
                    try {
                        // context stays null if reading the selections fails, and
                        // contextMapToString then logs it as null.
                        context = getSelectedContextValues();
                        setTableModel(context);
                        setColumnFormats();
                        if (tableContainsCombos) {
                            addInternalTableComboColumns();
                        }
                    } catch (Exception ex) {
                        LogMgr.log("Can't display table content for selected context "
                                + contextMapToString(context), ex);
                    }
                }
            };
        }
        return myComboBoxActionListener;
    }

    ActionListener myComboBoxActionListener = null;

    /**
     * Maps each context code to its combo's selected item; this map is the key ComboTableModel
     * uses to find the matching TableModel.
     */
    public Map getSelectedContextValues() {
        Map ret = new HashMap();
        Iterator i = myContextComboBoxMap.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            JComboBox c = (JComboBox) me.getValue();
            ret.put(me.getKey(), c.getSelectedItem());
        }
        return ret;
    }

    private void setSelectedContextValues(Map context) {
        Iterator i = context.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry me = (Map.Entry) i.next();
            // Selecting an item fires the combo's action event when the selection changes, so the
            // shared listener switches the table model as a side effect.
            JComboBox cb = getComboBox(me.getKey());
            cb.setSelectedItem(me.getValue());
        }
    }

    /**
     * Renders the context as code=value pairs joined by commas, in the map's iteration order, so
     * {state=NSW} gives state=NSW; contextStringToMap reads this form back. Keys and values are
     * cast to String.
     */
    private static String contextMapToString(Map context) {
        if (context == null) {
            return "null";
        } else {
            StringBuffer ret = new StringBuffer();
            Iterator i = context.entrySet().iterator();
            while (i.hasNext()) {
                if (ret.length() > 0) {
                    ret.append(',');
                }
                Map.Entry me = (Map.Entry) i.next();
                ret.append((String) me.getKey()).append('=').append(
                        (String) me.getValue());
            }
            return ret.toString();
        }
    }

    /**
     * Parses code=value pairs separated by commas, splitting each at its first '=', so a=b=c gives
     * code a and value b=c. Each code must be a registered context and each value one of its
     * registered values, else FormException; an empty string yields an empty map.
     */
    private Map contextStringToMap(String context) throws FormException {
        Map ret = new HashMap();
        StringTokenizer st = new StringTokenizer(context, ",");
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            int pos = t.indexOf('=');
            if (pos == -1) {
                throw new FormException("Missing '=' in context value '"
                        + context + "'.");
            }
            String code = t.substring(0, pos);
            String value = t.substring(pos + 1);
            List l = myComboTableModel.getValues(code);
            if (l == null) {
                throw new FormException("Invalid context code '" + code + "'.");
            }
            if (!l.contains(value)) {
                throw new FormException("Invalid value '" + value
                        + "' for context code '" + code + "'.");
            }
            ret.put(code, value);
        }
        return ret;
    }


    private void setTableModel(Map context) throws FormException {
        TableModel model = myComboTableModel.getTableModel(context);
        String selectedContext = null;
        // The string holds one code=value pair, the one the loop visits last; with an empty
        // context it stays null.
        for (Object key : context.keySet()) {
            selectedContext = key + "=" + (String) context.get(key);
        }
        model.setCurrentSelectedContext(selectedContext);
        setTableModel(model);
    }

    private void setTableModel(TableModel model) throws FormException {
        getJTable().setModel(model);
    }

    public void load(Element element, FieldConflictHandler importConflictHandler)
            throws FormException {
        try {
            // The context attribute selects which combination's table the rows are read into, so
            // the model switch must come before super.load.
            myTmpContextString = element.getAttribute("context");
            Map context = contextStringToMap(myTmpContextString);
            setTableModel(context);
            super.load(element, importConflictHandler);
            // Afterwards the combos are set to the first combination, which through the listener
            // shows that table.
            setSelectedContextValues((Map) myComboTableModel.getContextIterator().next());
        } catch (Exception e) {
            // Any failure is wrapped, naming the operation as import when a conflict handler is
            // given and as load otherwise.
            throw new FormException(
                    "Can't "
                            + (importConflictHandler == null ? "load"
                            : "import") + " ComboTable '" + getKey()
                            + "'.", e);
        }
    }

    protected FieldConflict createFieldConflict(int row, int col,
                                                String importValue) throws FormException {
        // Conflict descriptions are prefixed with the context string so the user can tell which
        // combination's cell clashes.
        return new MyCellConflict(row, col, importValue, getModel()
                .getDataType(col)) {
            public String getDescription() throws FormException {
                return myTmpContextString + " " + super.getDescription();
            }
        };
    }

    public void save(Element parent) throws FormException {

        int seq = 1;
        Map firstContext = null;
        // Every combination is written in iterator order, with seq numbering them from 1. Ones
        // with data reuse the model already fetched; the rest are switched in through
        // setTableModel(context), so blank tables are saved as well.
        for (Iterator i = myComboTableModel.getContextIterator(); i.hasNext(); ) {
            boolean hasNonBlankRow = false;
            seqNum = Integer.toString(seq);
            Map context = (Map) i.next();
            TableModel model = myComboTableModel.getTableModel(context);
            if (model.hasNonBlankRow()) {
                hasNonBlankRow = true;
                setTableModel(model);
                myTmpContextString = contextMapToString(context);
                super.save(parent);
            }

            if (!hasNonBlankRow) {
                if (context != null) {
                    setTableModel(context);
                    myTmpContextString = contextMapToString(context);
                    super.save(parent);
                }
            }
            seq++;
        }
        //restore selected combo display
        Map selectedContext = getSelectedContextValues();
        setTableModel(selectedContext);
        setColumnFormats();
        if (tableContainsCombos) {
            addInternalTableComboColumns();
        }
    }

    protected void saveUpdateGroupElement(Element tableEle) throws FormException {
        // Called during super.save, with seqNum and the context string already set for the
        // combination being written.
        tableEle.setAttribute("seq", seqNum);
        tableEle.setAttribute("context", myTmpContextString);
    }

    public Pageable getPageable(PageFormat format) throws FormException {
        ComposePageable cp = new ComposePageable();
        boolean hasNonBlankRow = false;
        Map firstContext = null;
        // Adds one pageable per combination whose table has a non-blank row; if none do, the first
        // combination is printed on its own so there is still output.
        for (Iterator i = myComboTableModel.getContextIterator(); i.hasNext(); ) {
            Map context = (Map) i.next();
            if (firstContext == null) {
                firstContext = context;
            }
            if (myComboTableModel.getTableModel(context).hasNonBlankRow()) {
                hasNonBlankRow = true;
                cp.add(new ComboTablePageable(format, context));
            }
        }
        if (!hasNonBlankRow && firstContext != null) {
            setTableModel(firstContext);
            cp.add(new ComboTablePageable(format, firstContext));
        }
        return cp;
    }

    public class ComboTablePageable extends TablePageable {

        /**
         * Combo selections saved by printBeforeTable and put back by printAfterTable.
         */
        Map contenxtPriorToPrint = null;
        private final Map myContext;
        private final TableModel myTableModel;
        private final int myPageCount;

        ComboTablePageable(PageFormat format, Map context) throws FormException {
            super(format);
            myContext = context;
            myTableModel = myComboTableModel.getTableModel(myContext);
            // Pages needed, rounding up: 25 rows at 10 rows per page gives (25 + 9) / 10 = 3.
            myPageCount = (myTableModel.getRowCount() + getRowsPerPage() - 1)
                    / getRowsPerPage();
        }

        public int getNumberOfPages() {
            return myPageCount;
        }

        protected void printBeforeTable(Graphics2D g, PageFormat pageFormat,
                                        int pageIndex) throws PrinterException {
            // Switching the combos swaps the JTable to this context's model before the table is
            // drawn; the earlier selection is kept for printAfterTable.
            contenxtPriorToPrint = getSelectedContextValues();
            setSelectedContextValues(myContext);
            super.printBeforeTable(g, pageFormat, pageIndex);
        }

        protected void printAfterTable(Graphics2D g, PageFormat pageFormat,
                                       int pageIndex) throws PrinterException {
            setSelectedContextValues(contenxtPriorToPrint);
        }

    }

}
