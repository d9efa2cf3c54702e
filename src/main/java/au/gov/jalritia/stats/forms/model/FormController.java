/*
 * Supplies the Swing behaviour behind one form item: an item listener that enables or disables the
 * item, a print layout built from the panels in the item's scrolled view, and clipboard actions
 * that copy table cells out as tab-separated text or paste such text into a table, text fields or
 * text areas. Each action and the listener are created on first request and then cached in a field
 * of this controller. The paste paths share one route: read the clipboard as a string, split it
 * with PasteItemIterator, check each item with validateAsciiString, and turn numeric items into
 * locale-formatted numbers through createNumberFormat, parse and format.
 */
package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.BaseHeaderPageable;
import au.gov.jalritia.stats.ComposePageable;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.constant.D2A;
import au.gov.jalritia.stats.constant.DataType;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.util.FormUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class FormController {

    /**
     * The form item whose GUI, table items, form and enabled state every method here works on.
     */
    private final FormItem myFormItem;

    public FormController(FormItem item) {
        myFormItem = item;
    }

    /**
     * Builds the listener once and returns the same instance on later calls.
     */
    protected ItemListener getNilFormItemListener() {
        if (myNilFormItemListener == null) {
            myNilFormItemListener = new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {

                    // A SELECTED event disables the form item, and a DESELECTED event enables it
                    // again.
                    boolean isNil = (ie.getStateChange() == ItemEvent.SELECTED);

                    try {
                        myFormItem.setEnabled(!isNil);
                        // Marks the item modified for both transitions.
                        myFormItem.modified(true);
                    } catch (Exception e) {
                        // If setEnabled throws, modified is not reached; the failure is only
                        // logged.
                        LogMgr.log("Can't " + (isNil ? "disable" : "enable") + " form.", e);
                    }

                }
            };
        }
        return myNilFormItemListener;
    }

    /**
     * Cached listener; it stays null until getNilFormItemListener first runs.
     */
    private ItemListener myNilFormItemListener = null;

    //-------------------- Printing ---------------------------

    private class OnePagePageable extends BaseHeaderPageable implements Pageable, Printable {
        /**
         * Keeps the component to draw and the single page format returned for every page index.
         */
        private OnePagePageable(Component comp, PageFormat format) {
            myComp = comp;
            myFormat = format;
        }

        /**
         * The whole component goes on one page, however tall it is.
         */
        public int getNumberOfPages() {
            return 1;
        }

        public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
            return myFormat;
        }

        /**
         * Returns itself for any index; print rejects every index except 0.
         */
        public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
            return this;
        }

        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
            if (pageIndex != 0) {
                return NO_SUCH_PAGE;
            }

            Graphics2D g = (Graphics2D) graphics;

            // Moves the origin to the printable area so that drawing starts inside the page
            // margins.
            g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            // The base class draws the header and footer; the returned height pushes the component
            // below the header.
            float headerHeight = printHeaderAndFooter(g,
                    pageFormat.getImageableWidth(), pageFormat.getImageableHeight());
            g.translate(0D, headerHeight);

            double scaleX = 1.0;
            double scaleY = 1.0;
            // Any failure here, such as a missing properties instance or text that is not a
            // number, resets both factors, so x = "0.9" with y = "abc" still prints at 1.0 by 1.0.
            try {
                StatsProperties props = StatsProperties.getInstance();

                String scale = props
                        .getProperty("print.scalefactor.x", "1.0");
                scaleX = Double.parseDouble(scale);

                scale = props.getProperty("print.scalefactor.y",
                        "1.0");
                scaleY = Double.parseDouble(scale);

            } catch (Exception se) {
                // don't care - ignore exceptions
                scaleX = 1.0;
                scaleY = 1.0;
            }

            // Scaling comes after both translations, so the margin and header offsets stay
            // unscaled while the component is drawn scaled; 0.9 draws it at 90% of its size.
            g.scale(scaleX, scaleY);

            // printAll draws the component together with its subcomponents into the shifted and
            // scaled graphics.
            myComp.printAll(g);
            return PAGE_EXISTS;
        }

        private Component myComp;
        private PageFormat myFormat;
    }

    /**
     * Builds one composite pageable in which each JPanel directly inside the scrolled view adds
     * its own pages. The format passed in is switched to portrait in place.
     */
    public Pageable getPageable(PageFormat portrait) throws Exception {
        portrait.setOrientation(PageFormat.PORTRAIT);
        // The clone lets the landscape orientation change without altering the portrait format.
        PageFormat landscape = (PageFormat) portrait.clone();
        landscape.setOrientation(PageFormat.LANDSCAPE);

        ComposePageable cp = new ComposePageable();

        // The item's GUI must be a JScrollPane whose viewport view is a Container; otherwise the
        // cast throws to the caller.
        JScrollPane sp = (JScrollPane) myFormItem.getGUI();
        Container cont = (Container) sp.getViewport().getView();
        Component[] comps = cont.getComponents();
        for (int i = 0; i < comps.length; i++) {
            // Children that are not JPanels add no pages.
            if (comps[i] instanceof JPanel) {
                JPanel p = (JPanel) comps[i];

                String name = p.getName();
                // A panel named "Landscape", in any case, prints in landscape; an unnamed or
                // differently named panel prints in portrait.
                PageFormat format = name != null && name.equalsIgnoreCase("Landscape") ? landscape : portrait;
                TableItem tableItem = myFormItem.getTableItem(p);

                // A panel backed by a table item gets that table item's pageable; any other panel
                // becomes one page.
                cp.add(tableItem == null ? new OnePagePageable(p, format) : tableItem.getPageable(format));
            }
        }

        // Registers the form's code and name as replacements for these two tokens.
        cp.addTokenReplacement("<form_code>", myFormItem.getForm().getCode());
        cp.addTokenReplacement("<form_name>", myFormItem.getForm().getName());

        cp.set(cp);
        return cp;
    }

    // Splits paste data into items at any of the given delimiter characters.
    class PasteItemIterator {
        /**
         * Items are read from pasteData in order; each character of delims ends an item.
         */
        PasteItemIterator(String pasteData, String delims) {
            myData = pasteData;
            myDelims = delims;
        }

        /**
         * Rewinds to the start so the same data can be read a second time.
         */
        void reset() {
            myPos = 0;
        }

        boolean hasNext() {
            return myPos < myData.length();
        }

        /**
         * Picks the nearest delimiter at or after myPos. For "a\tb\n" with "\t\n" the calls return
         * "a", then "b", and "a\t\tb" gives "a", "", "b". With no delimiter left, the rest of the
         * string is one item.
         */
        String next() {
            int next = myData.length();
            for (int delimIdx = 0; delimIdx < myDelims.length(); delimIdx++) {
                int pos = myData.indexOf(myDelims.charAt(delimIdx), myPos);
                if (pos != -1) {
                    if (pos < next) {
                        next = pos;
                    }
                }
            }

            String ret = myData.substring(myPos, next);
            // Skips the delimiter. After the last item myPos is length or length + 1, so a
            // trailing delimiter produces no empty final item.
            myPos = next + 1;
            return ret;
        }

        private final String myData;
        private final String myDelims;
        private int myPos = 0;
    }

    /**
     * Builds the text field paste action once. The key passed on the first call names the field's
     * own paste action, which is used when the clipboard holds a single item.
     */
    protected Action getExcelPasteToTextFieldAction(final Object defaultPasteActionKey) {
        if (myExcelPasteToTextFieldAction == null) {
            myExcelPasteToTextFieldAction = new AbstractAction() {

                public void actionPerformed(ActionEvent e) {

                    if (e.getSource() instanceof JTextField) {

                        JTextField tf = (JTextField) e.getSource();

                        try {

                            // getContents(null) reads the system clipboard; only plain string
                            // content is handled.
                            Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

                            if (tr == null || !tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                return;
                            }

                            String data = (String) tr.getTransferData(DataFlavor.stringFlavor);

                            // An empty clipboard string pastes nothing.
                            if (data.length() == 0) {
                                return;
                            }

                            // Tabs separate cells and newlines separate rows, so a copied block of
                            // cells becomes a flat list of items.
                            PasteItemIterator pasteItemIterator = new PasteItemIterator(data, "\t\n");

                            // Reads one item to find out whether there is a second one; "5\n" is a
                            // single item and takes the default paste route below.
                            if (pasteItemIterator.hasNext()) {
                                pasteItemIterator.next();
                            }

                            if (pasteItemIterator.hasNext()) {
                                // Rewinds so the first item also gets pasted, starting in the
                                // field that fired the action.
                                pasteItemIterator.reset();
                                TextFieldIterator textFieldIterator = new TextFieldIterator(tf);
                                JTextField nextTextField = null;
                                String nextPasteItem = null;

                                // Filling stops when either the fields or the items run out, and
                                // extra items are dropped. The loop runs at least once, so
                                // nextTextField is not null afterwards.
                                while (textFieldIterator.hasNext() && pasteItemIterator.hasNext()) {
                                    nextTextField = textFieldIterator.next();
                                    nextPasteItem = pasteItemIterator.next();
                                    // An item that fails validation ends the whole paste, and the
                                    // fields already filled keep their new text.
                                    validateAsciiString(nextPasteItem);
                                    paste(nextTextField, nextPasteItem);
                                }
                                // Moves focus to the last field that received an item.
                                nextTextField.requestFocus();

                                // Writes the first item into the starting field a second time,
                                // after focus has moved away from it.
                                pasteItemIterator.reset();
                                textFieldIterator = new TextFieldIterator(tf);
                                if (textFieldIterator.hasNext() && pasteItemIterator.hasNext()) {
                                    nextTextField = textFieldIterator.next();
                                    nextPasteItem = pasteItemIterator.next();
                                    validateAsciiString(nextPasteItem);
                                    paste(nextTextField, nextPasteItem);
                                }

                            } else {
                                // A single item is checked as a whole and then handed to the
                                // field's default paste action, if a key was given.
                                validateAsciiString(data);
                                if (myDefaultPasteActionKey != null) {
                                    tf.getActionMap().get(myDefaultPasteActionKey).actionPerformed(e);
                                }
                            }

                        } catch (EciClientException ex) {
                            // Validation errors are logged with their own message; any other
                            // failure is logged as "Can't paste.".
                            LogMgr.log(ex.getMessage(), ex);
                        } catch (Exception ex) {
                            LogMgr.log("Can't paste.", ex);
                        }
                    }
                }

                // Writes one item into a field, formatted according to the field's "dataType"
                // client property, and then runs the field's verifier.
                private void paste(JTextField textField, String pasteItem) throws FormException {
                    String dataType = (String) textField.getClientProperty("dataType");
                    textField.setText(format(pasteItem, DataType.toInt(dataType)));

                    TextFieldItem.TextFieldInputVerifier textFieldVerifier =
                            (TextFieldItem.TextFieldInputVerifier) textField.getInputVerifier();
                    // Verification runs with paste mode on, and the mode is switched off again
                    // right after the call.
                    textFieldVerifier.setPasteMode(true);
                    textFieldVerifier.verify(textField);
                    textFieldVerifier.setPasteMode(false);
                }
            };

            myExcelPasteToTextFieldAction.putValue(Action.NAME, "ExcelPasteToTextField");
            // The default paste key is stored only when the action is first built. The text area
            // action writes the same field, so whichever of the two is built later sets the key.
            myDefaultPasteActionKey = defaultPasteActionKey;
        }
        return myExcelPasteToTextFieldAction;
    }

    private Action myExcelPasteToTextFieldAction = null;
    private Action myExcelPasteToTextAreaAction = null;

    private Object myDefaultPasteActionKey = null;

    //------- Excel Paste to table

    protected Action getExcelPasteToTableAction() {
        // Builds the table paste action once and caches it; it fills cells to the right of and
        // below the selected cell.
        if (myExcelPasteToTableAction == null) {
            myExcelPasteToTableAction = new AbstractAction() {

                // Gives grouped number formats for data types 0, 1 and 3, like the controller's
                // own createNumberFormat with grouping on, and null for every other type.
                private NumberFormat createNumberFormat(int dataType) throws FormException {
                    switch (dataType) {
                        case 0:
                        case 1:
                        case 3: {

                            NumberFormat numberFormatGroup = NumberFormat.getNumberInstance();
                            numberFormatGroup.setMinimumFractionDigits(0);
                            numberFormatGroup.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
                            numberFormatGroup.setGroupingUsed(true);

                            return numberFormatGroup;
                        }
                        default:
                            return null;
                    }
                }

                // The whole string must be consumed: "12abc" stops at index 2 and throws with
                // "Error at position 2", while an empty string returns null without an exception.
                protected Number parse(String val, NumberFormat nf) throws FormException {
                    ParsePosition pos = new ParsePosition(0);

                    Number num = nf.parse(val, pos);
                    if (pos.getIndex() != val.length()) {
                        throw new FormException("Can't parse '" + val + "'. Error at position "
                                + pos.getIndex() + ".");
                    }
                    return num;
                }

                public void actionPerformed(ActionEvent e) {
                    LogMgr.logDebug("FormItem.getExcelPasteToTableAction().actionPerformed()");

                    // Used both to clear a cell and as the initial value given to the cell editor.
                    String emptyString = "";

                    if (!(e.getSource() instanceof JTable)) {
                        return;
                    }

                    JTable table = (JTable) e.getSource();

                    // Pasting starts at the first selected row and column; with no selection the
                    // action does nothing.
                    int row0 = table.getSelectedRow();
                    int col0 = table.getSelectedColumn();
                    if (row0 == -1 || col0 == -1) {
                        return;
                    }

                    try {
                        Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
                        if (tr == null || !tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                            return;
                        }

                        String data = (String) tr.getTransferData(DataFlavor.stringFlavor);

                        if (data.length() == 0) {
                            return;
                        }
                        //--- Paste (fill the table with data)

                        PasteItemIterator pasteRowIterator = new PasteItemIterator(data, "\n");
                        int row = row0;
                        while (pasteRowIterator.hasNext()) {
                            // When the pasted rows run past the end of the table, a row is
                            // inserted through the table's model, which must be this package's
                            // TableModel.
                            if (row >= table.getRowCount()) {
                                TableModel model = (TableModel) table.getModel();
                                model.insertRow(row);
                            }
                            String rowData = pasteRowIterator.next();
                            PasteItemIterator pasteColumnIterator = new PasteItemIterator(rowData, "\t");
                            int col = col0;

                            // Items beyond the last table column are dropped; rows are never
                            // limited in the same way.
                            while (pasteColumnIterator.hasNext() && col < table.getColumnCount()) {

                                String colData = pasteColumnIterator.next();

                                validateAsciiString(colData);

                                // Clearing first means that a blank item, or a value with no
                                // matching combo entry, leaves the cell empty.
                                table.setValueAt(emptyString, row, col); //--- Clear the contents

                                if (colData.length() < 1) {
                                    ++col;
                                    continue;
                                }
                                //--- Find a matching entry

                                Component cellComponent = table.getCellEditor(row, col).
                                        getTableCellEditorComponent(table, emptyString, false, row, col);

                                // Combo box cells accept only an exact, case-sensitive match with
                                // one of their entries, so "yes" does not match "Yes" and the cell
                                // stays empty.
                                if (cellComponent instanceof JComboBox) {
                                    int totalItem = ((JComboBox) cellComponent).getItemCount();
                                    int i = 0;
                                    for (i = 0; i < totalItem; i++) {
                                        if (colData.equals(((JComboBox) cellComponent).getItemAt(i))) {
                                            table.setValueAt(colData, row, col);
                                            break;
                                        }
                                    }
                                } else {
                                    // The column's data type selects the parser. A value that
                                    // cannot be parsed stops the paste, and the cells already
                                    // written keep their values.
                                    NumberFormat nformat = createNumberFormat((
                                            (TableModel) table.getModel()).getDataType(
                                            col));
                                    if (nformat != null) {
                                        // Numeric cells store a Number, so "1,234.5" becomes
                                        // 1234.5 in a locale that groups with commas.
                                        table.setValueAt(parse(colData, nformat), row,
                                                col);
                                    } else {
                                        // Columns of other types store the pasted text unchanged.
                                        table.setValueAt(colData, row, col);
                                    }
                                }

                                ++col;
                            }
                            ++row;
                        }

                    } catch (EciClientException ex) {
                        LogMgr.log(ex.getMessage(), ex);
                    } catch (Exception ex) {
                        LogMgr.log("Can't paste.", ex);
                    }
                }
            };

            myExcelPasteToTableAction.putValue(Action.NAME, "ExcelPasteToTable");
        }
        return myExcelPasteToTableAction;
    }

    private Action myExcelPasteToTableAction = null;

    //------- Excel Copy from table

    protected Action getExcelCopyFromTableAction() {
        // Builds the table copy action once; it puts the selected cells on the clipboard as
        // tab-separated rows.
        if (myExcelCopyFromTableAction == null) {
            myExcelCopyFromTableAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (!(e.getSource() instanceof JTable)) {
                        return;
                    }

                    JTable table = (JTable) e.getSource();

                    try {
                        int[] rows = table.getSelectedRows();
                        int[] cols = table.getSelectedColumns();

                        // The selection must be one block: rows 2, 3 and 5 give a count of 3 but a
                        // span of 4, so copying is refused. With no selection the array access
                        // throws, and that is also caught and logged.
                        if (table.getSelectedRowCount() != rows[rows.length - 1] - rows[0] + 1
                                || table.getSelectedColumnCount() !=
                                cols[cols.length - 1] - cols[0] + 1) {
                            throw new FormException(
                                    "Pasting non-contiguous selections is not implemented.");
                        }
                        //--- Copy (prepare data to be put to clipboard)

                        StringBuffer buf = new StringBuffer();

                        // Cells are written row by row, tabs go between columns, and every row,
                        // including the last, ends with "\n".
                        for (int rowsIdx = 0; rowsIdx < rows.length; rowsIdx++) {
                            for (int colsIdx = 0; colsIdx < cols.length; colsIdx++) {
                                // A null cell value is written as empty text.
                                Object value = table.getValueAt(rows[rowsIdx], cols[colsIdx]);
                                buf.append(value == null ? "" : value);
                                if (colsIdx < cols.length - 1) {
                                    buf.append("\t");
                                }
                            }
                            buf.append("\n");
                        }

                        // The selection is passed as both the clipboard contents and its owner.
                        StringSelection sel = new StringSelection(buf.toString());
                        Toolkit.
                                getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
                    } catch (Exception ex) {
                        LogMgr.log("Can't copy.", ex);
                    }

                }
            };
            myExcelCopyFromTableAction.putValue(Action.NAME, "ExcelCopyFromTable");
        }
        return myExcelCopyFromTableAction;
    }

    private Action myExcelCopyFromTableAction = null;

    private Object getMapKey(int dataType) {
        return DataType.toString(dataType);
    }


    /**
     * Builds the text area paste action once. Like the text field action, it writes the shared
     * default paste key on first creation.
     */
    protected Action getExcelPasteToTextAreaAction(final Object defaultPasteActionKey) {
        if (myExcelPasteToTextAreaAction == null) {
            myExcelPasteToTextAreaAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    if (e.getSource() instanceof JTextArea) {
                        JTextArea ta = (JTextArea) e.getSource();
                        try {
                            Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);

                            if (tr == null || !tr.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                                return;
                            }

                            String data = (String) tr.getTransferData(DataFlavor.stringFlavor);

                            if (data.length() == 0) {
                                return;
                            }

                            // With an empty delimiter set, next() returns the whole clipboard text
                            // as one item, and hasNext is false after it.
                            PasteItemIterator pasteItemIterator = new PasteItemIterator(data, "");
                            if (pasteItemIterator.hasNext()) {
                                pasteItemIterator.next();
                            }

                            if (pasteItemIterator.hasNext()) {
                                pasteItemIterator.reset();
                                TextAreaIterator textAreaIterator = new TextAreaIterator(ta);

                                while (textAreaIterator.hasNext() && pasteItemIterator.hasNext()) {
                                    JTextArea nextTextArea = textAreaIterator.next();
                                    String nextPasteItem = pasteItemIterator.next();
                                    validateAsciiString(nextPasteItem);
                                    if (nextPasteItem.length() > 0) { //-- in order not to format empty strings
                                        String dataType = (String) nextTextArea.getClientProperty("dataType");
                                        nextTextArea.requestFocus();
                                        nextTextArea.setText(format(nextPasteItem, DataType.toInt(dataType)));
                                    }
                                }

                            } else {
                                // The whole text is checked, then the area's default paste action
                                // runs if a key was given.
                                validateAsciiString(data);
                                if (myDefaultPasteActionKey != null) {
                                    ta.getActionMap().get(myDefaultPasteActionKey).actionPerformed(e);
                                }
                            }

                        } catch (EciClientException ex) {
                            LogMgr.log(ex.getMessage(), ex);
                        } catch (Exception ex) {
                            LogMgr.log("Can't paste.", ex);
                        }
                    }
                }
            };

            myExcelPasteToTextAreaAction.putValue(Action.NAME, "ExcelPasteToTextArea");
            myDefaultPasteActionKey = defaultPasteActionKey;
        }
        return myExcelPasteToTextAreaAction;
    }

    /**
     * Rejects text that FormUtil reports as invalid. The message lists the invalid characters
     * separated by spaces and shows the decorated string trimmed; the paste actions catch this
     * exception type separately and log only its message.
     */
    protected void validateAsciiString(String string) throws EciClientException {
        FormUtil.ValidateAsciiStringResult result = FormUtil.validateAsciiString(string);
        if (!result.isValid()) {
            throw new EciClientException(String.format(
                    "You have entered the following invalid characters: %s\n'%s'\nPlease modify your entry and try again",
                    String.join(" ", result.getInvalidCharacters()),
                    result.getDecoratedString().trim()));
        }
    }

    //--- Utility methods

    protected String format(String val, int dataType) throws FormException {
        // Formats with grouping for numeric types, so "1234.5" becomes "1,234.5" in a locale with
        // comma grouping; for other types the text is returned unchanged.
        NumberFormat nf = createNumberFormat(dataType, true);

        if (nf == null) {
            return val; //--- No formatting
        }

        // An empty string parses to null without an error, and the null then formats as "".
        Number num = parse(val, nf);
        return format(num, nf);
    }

    /**
     * Only data types 0, 1 and 3 get a formatter; each call builds a new instance, so callers may
     * change it freely. Fraction digits are capped at D2A.MAX_FRACTION_DIGIT_ALLOWED, and extra
     * digits are rounded when formatting.
     */
    private NumberFormat createNumberFormat(int dataType, boolean useGrouping) throws FormException {
        switch (dataType) {
            case 0:
            case 1:
            case 3:

                if (useGrouping) {
                    NumberFormat numberFormatGroup = NumberFormat.getNumberInstance();
                    numberFormatGroup.setMinimumFractionDigits(0);
                    numberFormatGroup.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
                    numberFormatGroup.setGroupingUsed(true);
                    return numberFormatGroup;
                }

                NumberFormat numberFormat = NumberFormat.getNumberInstance();

                numberFormat.setMinimumFractionDigits(0);
                numberFormat.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
                numberFormat.setGroupingUsed(false);

                return numberFormat;
            default:
                return null;
        }
    }

    /**
     * Succeeds only when the formatter consumes every character; otherwise the error reports the
     * index where parsing stopped.
     */
    protected Number parse(String val, NumberFormat nf) throws FormException {
        ParsePosition pos = new ParsePosition(0);

        Number num = nf.parse(val, pos);
        if (pos.getIndex() != val.length()) {
            throw new FormException("Can't parse '" + val + "'. Error at position "
                    + pos.getIndex() + ".");
        }
        return num;
    }

    protected String format(Number num, NumberFormat nf) {
        if (num == null) {
            return "";
        }

        // Changes the given formatter so that whole numbers print without a decimal part, for
        // example 12.0 as "12".
        nf.setMinimumFractionDigits(0);
        return nf.format(num.doubleValue());
    }
}
