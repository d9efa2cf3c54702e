package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.BaseHeaderPageable;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.constant.D2A;
import au.gov.jalritia.stats.constant.DataType;
import au.gov.jalritia.stats.forms.BasicLabelUiPrintFix;
import au.gov.jalritia.stats.forms.FieldConflict;
import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.FormUtil;
import au.gov.jalritia.stats.util.Rounding;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TableItem extends BaseItem {
    
    private static final Logger log = Logger.getLogger( TableItem.class) ;    
        
    protected MouseAdapter mouseAdapt;
    
    private final JTable myTable ;

    private final StatsProperties myProps ;

    protected final FormItem myFormItem ;

    private final HashMap<String, JComboBox> myContextComboBoxMap ;

    private final HashMap<Integer, JComboBox> myComboColumnMap ;

    public TableItem(final JTable table, final String XBRLCode, final FormItem formItem)
            throws StatsException {
        super(XBRLCode) ;
        //
        // Force this table to stop editing when you move to another
        // component in the form.
        //
        myTable = table ;
        // This must come after myTable is assigned, because the focus listener setup reads the
        // table through getJTable().
        addStopEditWhenLoseTableFocus();

        myProps = StatsProperties.getInstance() ;

        myFormItem = formItem ;

        // Single-interval selection keeps insert and remove working on one contiguous block.
        getJTable().setSelectionMode( ListSelectionModel.SINGLE_INTERVAL_SELECTION );
        getJTable().setRowHeight( 23 ) ;
        
        myContextComboBoxMap = new HashMap<String, JComboBox>() ;
        myComboColumnMap = new HashMap<Integer, JComboBox>() ;

        //
        // Install key actions - in particular, the Tab key must move the
        // cursor from one cell to the next, not to the next text field as is
        // the default Swing behaviour.
        //
        InputMap inputMap = getJTable().getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        ActionMap actionMap = getJTable().getActionMap();

        // The existing Swing action for the key is fetched before it is replaced, so the wrapper
        // can delegate to the stock behaviour after its own check.
        KeyStroke tab = KeyStroke.getKeyStroke( KeyEvent.VK_TAB, 0, false );
        installKeyAction( inputMap, actionMap, tab,
                getTabAction( actionMap.get( inputMap.get( tab ) ) ) );

        KeyStroke down = KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0, false );
        installKeyAction( inputMap, actionMap, down,
                getDownAction( actionMap.get( inputMap.get( down ) ) ) );

        //
        // Install key actions to transfer data between the clipboard and
        // this table.
        //
        KeyStroke copy = KeyStroke.getKeyStroke( KeyEvent.VK_COPY, 0, false );
        BaseItem.installKeyAction( inputMap, actionMap, copy,
                            formItem.getExcelCopyFromTableAction() ) ;
        copy = KeyStroke.getKeyStroke( KeyEvent.VK_C,
                ActionEvent.CTRL_MASK, false ) ;
        BaseItem.installKeyAction( inputMap, actionMap, copy,
                            formItem.getExcelCopyFromTableAction() ) ;
        KeyStroke paste = KeyStroke.getKeyStroke( 65487, 0, false );
        BaseItem.installKeyAction( inputMap, actionMap, paste,
                            formItem.getExcelPasteToTableAction() ) ;
        paste = KeyStroke.getKeyStroke( KeyEvent.VK_V,
                ActionEvent.CTRL_MASK, false ) ;
        BaseItem.installKeyAction( inputMap, actionMap, paste,
                            formItem.getExcelPasteToTableAction() ) ;
        

        mouseAdapt = new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup( e );
            }

            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup( e );
            }

            private void maybeShowPopup(MouseEvent e)
            {
                // isPopupTrigger is checked on both press and release because platforms differ on
                // which event raises the popup.
                if ( e.isPopupTrigger() )
                {
                    Point p = new Point( e.getX(), e.getY() );
                    int row = getJTable().rowAtPoint( p );
                    int col = getJTable().columnAtPoint( p );
                    if ( row >= 0 && col >= 0 )
                    {
                        // The clicked cell is selected first so that insert and remove act on that
                        // row.
                        getJTable().changeSelection( row, col, false, false );
                        // Remove is offered only when more than one row exists, so the menu never
                        // empties the table.
                        getRemoveRowAction().setEnabled( getJTable().getRowCount() > 1 );
                        getPopupMenu().show( getJTable(), e.getX(), e.getY() );
                    }
                }
            }
        } ;
        table.addMouseListener(mouseAdapt);

        // The table must already be inside a container here. This listener on the parent catches
        // clicks below the last row, where only append is offered.
        table.getParent().addMouseListener(
        new MouseAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                maybeShowPopup( e );
            }

            public void mouseReleased(MouseEvent e)
            {
                maybeShowPopup( e );
            }

            private void maybeShowPopup(MouseEvent e)
            {
                if ( e.isPopupTrigger() )
                {
                    Point p = new Point( e.getX(), e.getY() );
                    int row = getJTable().rowAtPoint( p );
                    int col = getJTable().columnAtPoint( p );
                    if ( row < 0 || col < 0 )
                    {
                        getPopupMenu2().show( getJTable().getParent(), e.getX(), e.getY() );
                    }
                }
            }
        } );

        // A new model replaces any existing one, and the listener is attached to this new model.
        table.setModel( new TableModel(formItem));
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                TableModel tableModel = (TableModel) e.getSource();
                // Only single-cell edits clear a row's validation errors. Inserts, deletes and
                // whole-table changes leave errors in place.
                if (isUpdateCellEvent(e)) {
                    //
                    // clear previous validation errors on this table row,
                    // and then repaint the table so that the renderer reflects
                    // the updated validation error states
                    //
                    tableModel.clearValidationError(e.getFirstRow());
                    // The event fired here has column ALL_COLUMNS, so it does not re-enter this
                    // branch.
                    tableModel.fireTableRowsUpdated(0, tableModel.getRowCount() - 1);
                }
            }
            
            //
            // A table update cell event has a non-negative column variable,
            // where as a change to the whole table (delete/insert/etc) has
            // a column value of TableModelEvent.ALL_COLUMNS.
            //
            private boolean isUpdateCellEvent(TableModelEvent e) {
                // A single-cell update has a real column and a one-row range.
                return (TableModelEvent.UPDATE == e.getType())
                        && (TableModelEvent.ALL_COLUMNS != e.getColumn())
                        && (e.getFirstRow() == e.getLastRow());
            }
        });

    }

    /**
     * Rows are dropped first, then each column's validation items are cleared, then the base
     * state.
     */
    @Override
    public void clear() throws FormException {
        getModel().setRowCount(0);
        List<ValidationItem> validationItems = getModel().getValidationItems();
        for (Iterator<ValidationItem> i = validationItems.iterator(); i
                .hasNext();) {
            ((Item) i.next()).clear();
        }
        super.clear();
    }

    @Override
    public Component getGUI() {
        return getJTable();
    }

    /**
     * Load the table contents from the XML Element passed in. When not
     * importing, the table is cleared before loading takes place.
     */
    @Override
    public void load(final Element element, FieldConflictHandler importConflictHandler)
            throws FormException {
        try {
            // A null handler means a plain load, where existing rows and base state are dropped
            // first. A non-null handler merges into the rows already present.
            if ( importConflictHandler == null )
            {
                getModel().setRowCount(0);
                super.clear();
            }

            //
            // Scan the contents of the table and load all it's
            // rows and columns into this table model
            //
            final int tableContextSeq = getTableContextSeqInt(element.getAttribute("seq")) ;
            final NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                final Node n = children.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    final Element rowEle = (Element) n;
                    if (rowEle.getTagName().equals("group")) {
                        String seq = rowEle.getAttribute("seq");
                        // Groups without a seq are skipped. A non-numeric seq throws, and the
                        // catch below turns that into a FormException that aborts the whole load.
                        if (seq.length() > 0) {
                            int seqNo = Integer.parseInt(seq);
                            if ( importConflictHandler == null )
                            {
                                loadRow(rowEle, tableContextSeq, seqNo);
                            }
                            else
                            {
                                importRow(rowEle, tableContextSeq, seqNo, importConflictHandler) ;
                            }
                        }
                    }
                }
            }

            if ( importConflictHandler == null )
            {
                //
                // Add sufficient blank rows to ensure the minimum number of
                // rows are available in the table model
                //
                final int rowsToAdd = getMinRows() - getModel().getRowCount();
                if (rowsToAdd > 0) {
                    getModel().addBlankRows(rowsToAdd);
                }
            }
        } catch (Exception e) {
            // Every failure, runtime exceptions included, is reported as a FormException naming
            // the table.
            throw new FormException("Can't "
                    + (importConflictHandler == null ? "load" : "import") + " table '"
                    + getKey() + "'.", e);
        }
    }

    /**
     * Returns -1 for a seq that is absent, empty or non-numeric. Only the non-numeric case is
     * logged.
     */
    int getTableContextSeqInt(String tcSeq) {
        if (tcSeq == null || tcSeq.length() == 0) {
            return -1;
        }
        try {
            return Integer.valueOf(tcSeq);
        } catch (NumberFormatException nfe) {
            log.error("Unable to getTableContextSeq for tcSeq=" + tcSeq, nfe);
            return -1;
        }
    }
    
    /**
     * Return the minimum number of rows a loaded table is padded to with
     * blank rows.
     */
    protected int getMinRows() {
        // This reads the table.min.rows property, and an unparseable value falls back to 6. A
        // value of zero or less means no padding.
        try {
            return Integer.parseInt(
                    myProps.getProperty( "table.min.rows", "6" ));
        } catch (Exception e) {
            return 6 ;
        }
    }

    /**
     * Save the table contents, skipping blank rows other than the first.
     */
    @Override
    public void save( Element parent ) throws FormException {
        //<group code="Score Sheet Table" type="Score Sheet Table" data_type="STRING">
        Element tableEle = createChild(parent, "group", true);
        // The hook runs before seq is read, so a subclass can set the seq attribute. When the hook
        // adds none, getTableContextSeqInt yields -1.
        saveUpdateGroupElement(tableEle);
        int tableContextSeq = getTableContextSeqInt(tableEle.getAttribute("seq")) ;
        
        final int rows = getModel().getRowCount();
        final int cols = getModel().getColumnCount();
        int rowSeq = 1;
        for (int row = 0; row < rows; row++) {
            if (row == 0 || !getModel().isBlankRow(row)) {
                Element rowEle = createChild(tableEle, "group", false);
                //<group seq="1">
                rowEle.setAttribute("seq", Integer.toString(rowSeq++));
                if (row == 0 && getModel().isBlankRow(row)) {
                    rowEle.setAttribute("empty", "true");
                }
                for (int col = 0; col < cols; col++) {
                    Element colEle = createChild(rowEle, "item", false);
                    //<item code="S20C32172_14" type="Fees&amp;comm" elements="Trust and nominee fees - LHS" data_type="STRING">4345245</item>
                    colEle.setAttribute("code", getModel().getCode(col));
                    colEle.setAttribute("type", getModel().getXBRLType(col));
                    colEle.setAttribute("data_type", DataType.toString(getModel().getDataType(col)));
                    try {
                        createTextChild(colEle, getStringValueAt(row, col));
                        //derivation & validation
                        getModel().getMetaData(col).save(colEle, tableContextSeq, row+ 1);
                    } catch (Exception e) {
                        // A failure in any cell aborts the whole save. The message gives the row
                        // and column 1-based.
                        throw new FormException("Invalidate format of table cell "
                                + getKey() + ", row " + (row + 1) + ", col "
                                + (col + 1), e);
                    }
                }
            }
        }
        // The base item content is written after the table's row groups.
        super.save(parent);
    }

    /**
     * The originator is ignored here, and only the base item content is written, without the table
     * rows.
     */
    public void save( Element parent, Object originator) throws FormException {
        super.save(parent);
    }

    /**
     * Null or empty values save as "". Text columns save as the raw string. Numeric columns are
     * formatted with grouping and up to 20 fraction digits in the default locale, so 1234567.5
     * saves as "1,234,567.5" where the locale groups with commas.
     */
    protected String getStringValueAt(int row, int col) throws FormException {
        Object o = getModel().getValueAt(row, col);
        String ret;
        if (o == null || o.equals("")) {
            ret = "";
        } else {
            validateAsciiString( o.toString() );
            NumberFormat nf = createNumberFormat(getModel().getDataType(col), true);
            if (nf == null) {
                ret = o.toString();
            } else {
                if (o instanceof Number) {
                    ret = nf.format(o);
                } else {
                    // A non-Number in a numeric column either fails the save or is logged and
                    // written as plain text, depending on checkBeforeSave().
                    if (checkBeforeSave()) {
                        throw new FormException("Invalid number '"
                                + o.toString() + "' (class "
                                + o.getClass().getName() + ").");
                    } else {
                        LogMgr.logError("Invalid number '"
                                + o.toString() + "' (class "
                                + o.getClass().getName() + ").");
                        // output the value as a string if it is not a number
                        ret = o.toString();
                    }
                }
            }
        }
        return ret;
    }

    protected void saveUpdateGroupElement(Element tableEle) throws FormException {
    }

    protected final FormItem getFormItem() {
        return myFormItem;
    }

    protected final JTable getJTable() {
        return myTable;
    }

    public final TableModel getModel() {
        return (TableModel) getJTable().getModel();
    }

    public void addColumn(Object columnName, String dataType, String code,
            String xbrlType, String tooltip) {
        addColumn( columnName,  dataType,  code,
            xbrlType,  tooltip, PRECISION_NULL) ;
    }

    /**
     * Marks a column with no precision of its own.
     */
    protected static final int PRECISION_NULL = -1 ;

    public void addColumn(Object columnName, String dataType, String code,
            String xbrlType, String tooltip, int precision) {
        getModel().addColumn(columnName, DataType.toInt(dataType), code,
                xbrlType, tooltip, precision);
    }

    @Override
    public BaseItem getItem(String rule) {
        try {
            return getModel().getItem(rule);
        } catch (FormException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A missing column is logged, not thrown, and the item is not added.
     */
    public void addItem(String code, BaseItem item) {
        try {
            getModel().addItem(code, item);
        } catch (FormException ex) {
            LogMgr.log("Error: Column doesn't exist. Code = " + code + ". "
                    + item.getKey() + " item is not added", ex);
        }
    }

    public void removeItem(BaseItem item) {
        try {
            getModel().removeItem(item);
        } catch (FormException ex) {
            LogMgr.log("Error: Column doesn't exist. " + item.getKey()
                    + " item is not removed", ex);
        }
    }

    /**
     * Sets the correct cell editors and renderers for each column based on the
     * column's data type. This needs to be done as sometimes a
     * table doesn't have data in it when it is setup as the XML data is loaded
     * after the table has been defined.
     */
    protected void setColumnFormats() {
        TableColumnModel tcm = getJTable().getColumnModel();
        Enumeration e = tcm.getColumns();
        while (e.hasMoreElements()) {
            TableColumn tc = (TableColumn) e.nextElement();
            Object columnName = tc.getIdentifier();

            //
            // Set the cell renderer for the column based on the data type.
            //
            int dataType = 0;
            try {
                // If the column lookup fails before dataType is read, dataType stays 0 and the
                // editor below is chosen for type 0.
                int col = getModel().toColumnIndex(columnName);
                dataType = getModel().getDataType(col);
                int precision = getModel().getPrecision(col);
                String tooltip = getModel().getTooltip(col);
                TableCellRenderer tcr;
                tc.setCellRenderer(tcr = createCellRenderer(dataType, tooltip,
                        precision));
                // The cast holds because createCellRenderer only returns TextRenderer subclasses.
                // Derived columns are shaded lightGray.
                if (getModel().getMetaData(col).derivation != null) {
                    ((TextRenderer) tcr).setBackground(Color.lightGray);
                }
            } catch (Exception ex) {
                LogMgr.log(" Can't get TableCellRenderer for data type '"
                        + DataType.toString(dataType) + "'. Using default.", ex);
            }

            try {
                tc.setCellEditor(getCellEditor(dataType));
            } catch (Exception ex) {
                LogMgr.log(" Can't get TableCellEditor for data type '"
                        + DataType.toString(dataType) + "'. Using default.", ex);
            }
        }
    }



    /**
     * The same combo box is registered under both its context code and its column index.
     */
    public void addComboColumn(String contextCode, JComboBox comboBox, int columnIndex) {
        myContextComboBoxMap.put(contextCode, comboBox);
        myComboColumnMap.put(columnIndex, comboBox);
    }

    private HashMap<String, JComboBox> getContextComboBoxMap() {
        return myContextComboBoxMap;
    }
    
    public HashMap<Integer, JComboBox> getComboColumnMap() {
        return myComboColumnMap;
    }


    private JComboBox getComboBox(String contextCode) {
        return getContextComboBoxMap().get(contextCode);
    }


    /**
     * contextCode must already be registered through addComboColumn. Any datatype other than
     * "TEXT" must be a number string, because it is added as a Double.
     */
    public void addComboColumnContext(String contextCode, String contextDatatype, String contextValue) throws FormException {
        if(!contextDatatype.equals("TEXT")) {
            getComboBox(contextCode).addItem(new Double(contextValue));
        } else {
            getComboBox(contextCode).addItem(contextValue);
        }
    }    
    
    public void addComboRows(int rows) throws FormException {
        // setColumnFormats runs first because it resets every column editor. The combo editors
        // installed below would otherwise be replaced.
        setColumnFormats();
        HashMap<Integer, String> defaultComboValues = null ;
        defaultComboValues = new HashMap<Integer, String>();
        Iterator<Integer> it = getComboColumnMap().keySet().iterator();
        while(it.hasNext()) {
            Integer column = it.next();
            JComboBox currentCombo = getComboColumnMap().get(column);
            // The map key is used as a view column index.
            TableColumn tc = getJTable().getColumnModel().getColumn(column);
            tc.setCellEditor(new DefaultCellEditor(currentCombo));
            String selectedValue = currentCombo.getSelectedItem() == null ? null : currentCombo.getSelectedItem().toString();
            defaultComboValues.put(column, selectedValue);
        }
        getModel().addBlankRows(rows);
    }

    public void addBlankRows(int rows) throws FormException {
        setColumnFormats();
        getModel().addBlankRows(rows);
    }


    /**
     * Create the cell renderer for a column of the given data type.
     */
    protected TableCellRenderer createCellRenderer( int dataType, String tooltip, int precision)
      throws FormException
    {

        NumberFormat nf = createNumberFormat(dataType, true) ;
        if (nf == null) {
            return new TextRenderer(tooltip);
        }

        // Types 1 and 3 get a MonetaryRenderer. Other numeric types get rounded rendering only
        // when the column has a precision.
        if (dataType == 1 || dataType == 3) {
            return new MonetaryRenderer( nf, tooltip, precision );
        }
        if (precision == PRECISION_NULL)
        {
            return new NumberRenderer( nf, tooltip );
        }
        return new RoundedNumberRenderer( nf, tooltip, precision );
    }


    /**
     * Key used to cache the cell editor for a data type.
     */
    protected String getMapKey(int dataType)
    {
        return DataType.toString( dataType );
    }
    
    
    public void clearValidationError(int row) {
        getModel().clearValidationError(row);
    }
    
    public void addValidationError(String ruleText, int row, String contextString) {
        getModel().addValidationError(ruleText, row, contextString);
    }

    /***********************************************************************************
     *
     * Custom Cell Renderers
     *
     **********************************************************************************/
    


    /**
     * To distinguish between Strings and Numbers we need to use a custom renderer as well
     * as a custom editor. The TextRenderer class is used for StringTypes.
     */
    public class TextRenderer extends DefaultTableCellRenderer {
        
        /**
         * Create the text renderer, with some tooltip text
         * @param tooltip string to use for a mouse tooltip
         */
        TextRenderer(String tooltip) {
            super() ;
            setFont( getJTable().getFont() ) ;
            setToolTipText( tooltip );
            myRedBorder =  BorderFactory.createLineBorder( Color.red );
        }

        /**
         * Set the value of the renderer, and the border to be red if the cell
         * is not a seven bit ascii value.
         * @param value something to display, but may not be a string.
         */
        public void setValue( Object value ){

            // Cells follow the table's enabled state.
            setEnabled( getJTable().isEnabled() );
            if (value != null) {
                if (!FormUtil.isSevenBitAscii(value.toString())) {
                    setBorder(myRedBorder);
                }
            }
            super.setValue( value );
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
        {
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // Opaque so that the background colour set below is actually painted.
            setOpaque( true ) ; 
            // set cell's background to lightGray as it is derived
            if (hasFocus && getModel().getMetaData(column).derivation != null){
                setBackground(Color.lightGray);
            }
            if (isSelected && getModel().getMetaData(column).derivation != null){
                setBackground(Color.lightGray);
            }
            
            // This runs after super and setValue, so a row-error border replaces the red non-ASCII
            // border for that cell.
            renderTableErrors(row, column, table.getColumnCount());

            return this;
        }
        
        private void renderTableErrors(int row, int column, int columnCount) {
            // draw rows with errors in red text with a red border around the row
            Color TABLE_ERROR_COLOR = Color.RED;

            boolean isFirstColumn = (column == 0);
            boolean isLastColumn  = (column == columnCount - 1);
            
            // The renderer is shared across cells, so the foreground is reset on every call.
            setForeground(Color.BLACK);
            String selectedContext = getModel().getCurrentSelectedContext();
            // With a selected context, only errors for that context count. Otherwise any error on
            // the row does.
            if (StringUtils.isNotEmpty(selectedContext)) {
                if (getModel().hasError(row, selectedContext)) {
                    setForeground(TABLE_ERROR_COLOR);
                    // Edges are chosen per column so that the row is outlined as one box. With 3
                    // columns the borders are (1,1,1,0), (1,0,1,0) and (1,0,1,1).
                    if (isFirstColumn) {
                        setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, TABLE_ERROR_COLOR));
                    } else if (isLastColumn) {
                        setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, TABLE_ERROR_COLOR));
                    } else {
                        setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, TABLE_ERROR_COLOR));
                    }
                }
            } else {
                if (getModel().hasError(row)) {
                    setForeground(TABLE_ERROR_COLOR);
                    if (isFirstColumn) {
                        setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, TABLE_ERROR_COLOR));
                    } else if (isLastColumn) {
                        setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, TABLE_ERROR_COLOR));
                    } else {
                        setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, TABLE_ERROR_COLOR));
                    }
                } 
            }
        }
        
        private final Border myRedBorder ;

        
    } ;


    /**
     * Handle all errors with respect to a chosen number format...
     */
    public class NumberRenderer extends TextRenderer {
        
        public NumberRenderer( NumberFormat nf, String tooltip ) {
            super( tooltip);
            setHorizontalAlignment( SwingConstants.TRAILING);
            myNumberFormat = nf ;
            myRedBorder =  BorderFactory.createLineBorder( Color.red );
        }
        
        protected NumberFormat getNumberFormat(){
            return myNumberFormat ;
        }
        
        public void setValue( Object value ) {
            Object o = "" ;
            if (value != null) {
                //
                // Format the number we are editing
                //
                if (value instanceof Number) {
                    o = format((Number)value);
                }
                else if (value instanceof String) {
                    o = value; //Default is the garbage input the user had set
                    // Strings are parsed with Double.parseDouble, so grouped text such as "1,000"
                    // stays as typed and gets a red border.
                    if (!value.equals("")) {
                        try {
                            double temp = Double.parseDouble((String) value);
                            o = format(new Double(temp));
                        } catch (NumberFormatException nfe) {
                            setBorder(myRedBorder);
                        }
                    }
                }
                else {
                    // A value of any other class is shown as text with a red border, and logged.
                    LogMgr.log( " Rendering value of unexpected class " +
                            value.getClass().getName(),
                            new FormException("value = "+value.toString())) ;
                    o = value.toString();
                    setBorder(myRedBorder);
                }
            }
            super.setValue( o );
        }

        protected String format(Number num){
            return myFormItem.format(num, getNumberFormat() ) ;
        }

        private final NumberFormat myNumberFormat;

        private final Border myRedBorder ;
    } ;

    /**
     * Display a string representing a number correctly by rounding as needed before display
     */
    public class RoundedNumberRenderer extends NumberRenderer {

        public RoundedNumberRenderer( NumberFormat nf, String tooltip, int precision )
        {
            super( nf, tooltip);
            myPrecision = precision ;
        }

        protected int getPrecision(){
            return myPrecision;
        }

        protected String format(Number num){
            return myFormItem.format(num, getNumberFormat(), getPrecision() ) ;
        }
        private final int myPrecision;
    }
    /**
     * Uses the column precision if one is set, otherwise the form's precision.
     */
    public class MonetaryRenderer extends RoundedNumberRenderer {

        public MonetaryRenderer( NumberFormat nf, String tooltip, int precision )
        {
            super( nf, tooltip, precision);
        }

        /**
         * A column precision of 0 or more wins, and PRECISION_NULL falls back to the form's
         * precision. For example, a precision of 2 gives 2, and -1 gives
         * myFormItem.getPrecision().
         */
        protected int getPrecision(){
            int p = super.getPrecision() ;
            return p > PRECISION_NULL ? p : myFormItem.getPrecision() ;
    }
    
    }

    
    /**
     * Get the editor to use for editing cells of the specified data type. Called
     * when the table is first built, or columns are added to the table
     */
    protected TableCellEditor getCellEditor(int dataType) throws FormException {

        // The editor map is created lazily. A null editor is cached too, via containsKey, so a
        // type with no editor is not rebuilt on every call.
        if ( myCellEditorMap == null ) {
            myCellEditorMap = new HashMap<String, TableCellEditor> ();
        }
        String key = getMapKey(dataType);
        TableCellEditor ret = myCellEditorMap.get(key);
        if ( ret == null && !myCellEditorMap.containsKey(key)){
            switch (dataType) {
            case 2:
                ret = new TextEditor();
                break;
            default:
                NumberFormat nf = createNumberFormat(dataType, false);
                // With no number format there is no editor. setCellEditor(null) then makes the
                // JTable fall back to its default editor for the column class.
                ret = nf == null ? null : new NumberEditor(nf);
                break;
            }
            myCellEditorMap.put(key, ret) ;
        }
        return ret;
    }

    Map<String, TableCellEditor> myCellEditorMap = null ;



    /**
     * Used to edit text. Values that are not 7-bit ascii are rejected.
     */
    public class TextEditor extends DefaultCellEditor {

        public TextEditor(){
            super( getEditorJTextField() ) ;
            // get the initial border
            myDefaultBorder = editorComponent.getBorder() ;
            myRedBorder = BorderFactory.createLineBorder( Color.red );
        }

        @Override
        public boolean stopCellEditing()
        {
            //Check the data, if its not 7-bit ascii we can't enter it...
            Object o = super.getCellEditorValue();
            if (o instanceof String) {
                if (!FormUtil.isSevenBitAscii((String) o)) {
                    editorComponent.setBorder(
                            myRedBorder);
                    // Non-ASCII text keeps the editor open and marks it red.
                    return false;
                }
            }
            editorComponent.setBorder(
                        myDefaultBorder );
            return super.stopCellEditing();
        }
        @Override
        public void cancelCellEditing() {
            // Cancel first tries to stop, so valid text typed so far is committed rather than
            // dropped.
            stopCellEditing() ;
            super.cancelCellEditing() ;
        }

        private final Border myDefaultBorder ;
        private final Border myRedBorder ;
    }

    /**
     * Used to edit a number. Numbers are entered and displayed according to the defined
     * NumberFormat.
     */
    public class NumberEditor extends DefaultCellEditor {

        public NumberEditor( NumberFormat nf){
            super( getEditorJTextField() ) ;
            myNumberFormat = nf ;
            // get the initial border
            myDefaultBorder = editorComponent.getBorder() ;
            myRedBorder = BorderFactory.createLineBorder( Color.red );
           
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            //
            // Pick up the value to edit from the table, and display it formatted
            // as a basic number.
            //
            super.getTableCellEditorComponent(table,
                    value instanceof Number ? myNumberFormat.format((Number)value) : value,
                            isSelected, row, column);
            JTextField t = getEditorJTextField() ;
            t.setOpaque(true);
            
            // The one text field is shared by every editor of this table, so both branches are
            // needed. Otherwise a disabled state left by a derived column would carry over to the
            // next cell.
            if (getModel().getMetaData(column).derivation != null){
            	// derived columns are not editable
            	t.setEnabled(false) ;
            	t.setEditable(false) ;
            }else{
            	t.setEnabled(true) ;
            	t.setEditable(true) ;
            }
            
            return t ;
        }

        public Object getCellEditorValue() {
            //
            // Get the string typed in and then one of two things can happen here.
            // 1. If the string is empty then convert the empty string to a null object
            // 2. If the string is not empty then try to convert the string to a Number
            //    object. If it can't be parsed, the string itself is returned.
            //
            Object o = super.getCellEditorValue();

            // Whitespace-only input becomes null. Text that fails to parse is returned as the
            // original, untrimmed string.
            if (o != null && o instanceof String) {
                String s = ((String)o).trim();
                if (s.length() == 0) {
                    o = null;
                }
                else {
                    try {
                        o = myFormItem.parse(s, myNumberFormat);
                    } catch (Exception e) {
                        // keep the unparsed string
                    }
                }
            }
            
            return o;
        }
        public boolean stopCellEditing()
        {
            Object o = super.getCellEditorValue();
            // Non-empty text must be 7-bit ASCII and accepted by Double.parseDouble. Grouped input
            // such as "1,000" is refused, and whitespace-only text is not empty here, so it is
            // refused as well.
            if (o instanceof String && !((String) o).isEmpty()) {
                //Check the data, if its not 7-bit ascii we can't enter it...
                if (o instanceof String) {
                    if (!FormUtil.isSevenBitAscii((String) o)) {
                        editorComponent.setBorder(
                                myRedBorder);
                        // Returning false keeps the editor open with a red border.
                        return false;
                    }
                }
                try {
                    Double.parseDouble((String) o);
                } catch (NumberFormatException e) {
                    editorComponent.setBorder(
                            myRedBorder);
                    return false;
                }
            }
            editorComponent.setBorder(
                        myDefaultBorder );
            return super.stopCellEditing();
        }
        public void cancelCellEditing() {
            // Cancel first tries to stop, so a valid value typed so far is committed rather than
            // dropped.
            stopCellEditing() ;
            super.cancelCellEditing() ;
        }
        
        private final NumberFormat myNumberFormat ;
        private final Border myDefaultBorder ;
        private final Border myRedBorder ;
    }

    /**
     * Return the single JTextField used for all table editing. This field
     * uses the same font as the table itself.
     */
    protected JTextField getEditorJTextField(){
        // Created once per TableItem and shared by every TextEditor and NumberEditor. Trailing
        // alignment therefore applies to text cells too.
        if ( ourEditorJTextField == null ) {
            ourEditorJTextField = new JTextField() ;
            ourEditorJTextField.setHorizontalAlignment( SwingConstants.TRAILING) ;
            ourEditorJTextField.setFont( getJTable().getFont());
        }
        return ourEditorJTextField;
    }

    private JTextField ourEditorJTextField = null ;



    protected Object[] getBlankRow() {
        Object[] blankRow = getModel().getBlankRow();
        // The array is reallocated only when the column count no longer matches.
        if (myNewRow == null || blankRow.length != myNewRow.length) {
            myNewRow = new Object[blankRow.length];
        }
        // The same array is refilled and returned on every call, so a row handed out earlier is
        // overwritten by the next call.
        System.arraycopy(blankRow, 0, myNewRow, 0, blankRow.length);
        return myNewRow;
    }

    private Object[] myNewRow = null;


    
 
    
    /***********************************************************************************
     *
     * XBRL Import
     *
     **********************************************************************************/


    /**
     * Import one row. Cells of an existing row are reported to the import
     * conflict handler; a new row is added to the table.
     */
    protected void xbrlImport(final Element element, final int seq, FieldConflictHandler importConflictHandler )
            throws FormException {
        try {
            TableModel model = getModel();

            // seq is 1-based. A seq beyond the current row count is appended at the end, not at
            // that position: with 3 rows, seq 10 becomes row index 3.
            int row = seq-1;
            if (row < model.getRowCount()) {
                //
                // row exists, so add all cells to the import conflict handler.
                //
                String tableDescription = getJTable().getToolTipText() ;
                if ( tableDescription == null || tableDescription.length() == 0 ) {
                    tableDescription = getKey() ;
                }

                final NodeList children = element.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    final Node n = children.item(i);
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        final Element itemEle = (Element) n;
                        //
                        // get the column index that matches the xbrl type
                        //
                        int col = model.findXbrlColumnIndex(
                                itemEle.getAttribute("type")) ;
                        if (col >= 0) {
                            String importValue = DomUtil.getText(itemEle);
                            importConflictHandler.add(createFieldConflict(
                                    row, col, importValue)) ;
                        }
                    }
                }
            } else {
                //
                // new row
                //
                //
                // Create the new blank row first.
                //
                Object[] newRow = getBlankRow();

                //
                // Scan the contents of row and load all it's
                // columns into this table model
                //
                final NodeList children = element.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    final Node n = children.item(i);
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        final Element itemEle = (Element) n;
                        //
                        // get the column index that matches the xbrl type
                        // and then fill out that column for the newly added row
                        //
                        int col = model.findXbrlColumnIndex(
                                itemEle.getAttribute("type")) ;
                        if (col >= 0) {
                            //
                            // Get the value parsed for the column
                            //
                            String v = DomUtil.getText(itemEle);
                            //
                            // If the value is a zero length string, leave the
                            // cell blank. Otherwise create a numeric value
                            // based on the cell data type
                            //
                            Object o = null ;
                            if (v.length() > 0) {
                                int dataType = model.getDataType(col);
                                NumberFormat nf = createNumberFormat(dataType, true);
                                if (nf == null) {
                                    o = v ;
                                } else {
                                    // A parse failure here propagates and aborts the import of the
                                    // whole row.
                                    Number num = myFormItem.parse(v, nf) ;
                                    double d = num.doubleValue() ;
                                    int loadScaleFactor = myFormItem.getLoadScaleFactor() ;
                                    // For data types 1 and 3 the value is shifted by the form's
                                    // load scale factor before rounding. For example, 1.5 with
                                    // factor 3 becomes 1500, and 1500 with factor -3 becomes 1.5,
                                    // before Rounding.round is applied. Zero, or a factor of 0,
                                    // leaves the value unchanged.
                                    if ((dataType == 1 || dataType == 3)  &&
                                                loadScaleFactor != 0 && d != 0) {
                                        // first scale factor shifted and then rounded
                                        d = d * Math.pow( 10, loadScaleFactor );
                                        d = Rounding.round( d ) ;
                                        num = new Double( d ) ;
                                    }
                                    o = num;
                                }
                            }
                            newRow[col] = o;
                        }
                    }
                }
                model.addRow(newRow);
            }
        } catch (Exception e) {
            throw new FormException("Can't import XBRL 2.0 into table " + getKey() + ".", e);
        }
    }

    private Number parse(String val, NumberFormat nf) throws FormException {
        ParsePosition pos = new ParsePosition(0);
        Number num = nf.parse(val, pos);
        // The whole string must be consumed. "12x" stops at index 2 and is rejected, and a null
        // result is rejected too.
        if (pos.getIndex() == val.length() && num != null) {
            return num;
        }
        throw new FormException("Can't parse '" + val + "'. Error at position " + pos.getIndex() + ".");
    }

    /**
     * Add a new row to the table by loading the values for this row directly from the 
     * 'element' passed in.
     */
    private void loadRow(final Element element, int tableContextSeq, final int seq)
            throws Exception {
        TableModel model = getModel();

        //
        // Create the blank row that will be filled from the data for this row
        //
        Object[] newRow = getBlankRow();

        //
        // Scan the contents of row and load all it's
        // columns into this table model
        //
        final NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                final Element itemEle = (Element) n;
                //
                // Look up the 'code' in the active column list.
                // If it exists in the list work out the column index
                // to use when loading this cell.
                // If -1 is returned, the column is not found in the table
                // and so we just ignore it.
                //
                int col = model.toColumnIndex(itemEle.getAttribute("code"));
                if (col != -1) {
                    //
                    // Get the value parsed for the column
                    //
                    String v = DomUtil.getText(itemEle);
                    //
                    // If the value is a zero length string, leave the
                    // cell blank. Otherwise create a numeric value
                    // based on the cell data type
                    //
                    Object o = null ;
                    if (v.length() > 0) {
                        int dataType = model.getDataType(col);
                        NumberFormat nf = createNumberFormat(dataType, true);
                        if (nf == null) {
                            o = v ;
                        } else {
                            // A value that does not parse is logged and kept as its original
                            // string, so a bad cell does not abort the load.
                            try {
                                Number num = parse(v, nf) ;
                                double d = num.doubleValue() ;
                                int loadScaleFactor = myFormItem.getLoadScaleFactor() ;
                                if ((dataType == 1 || dataType == 3)  &&
                                           loadScaleFactor != 0 && d != 0) {
                                       // first scale factor shifted and then rounded
                                       d = d * Math.pow( 10, loadScaleFactor );
                                       d = Rounding.round( d ) ;
                                       num = new Double( d ) ;
                                }
                                o = num;
                            }
                            catch (FormException fe){
                               //using string value for storing it instead
                               LogMgr.logError(fe.getMessage());
                               o = v;
                            }
                       }
                    }
                    newRow[col] = o;       
                    
                    // dvElement could be a derivation and/or validation
                    NodeList dvNodes = itemEle.getChildNodes();
                    for (int j = 0; j < dvNodes.getLength(); j++) {
                        Node dvNode = dvNodes.item(j);
                        if (dvNode.getNodeType() == Node.ELEMENT_NODE) {
                            String nodeName = dvNode.getNodeName();
                            Element dvElement = (Element) dvNode;
                            if ("derivation".equalsIgnoreCase(nodeName)) {
                                getModel().getMetaData(col).derivation.load(dvElement, null) ;
                            } else if ("validation".equalsIgnoreCase(nodeName)) {
                                List<ValidationItem> validationItems = getModel().getMetaData(col).validation;
                                if (validationItems != null) {
                                    CDATASection cdata = (CDATASection) DomUtil.getFirstMatchingDecendent(
                                            dvElement, org.w3c.dom.traversal.NodeFilter.SHOW_CDATA_SECTION, null);
                                    // The CDATA text is read even when ruleName is set, so the
                                    // validation element must contain a CDATA section. A non-empty
                                    // ruleName replaces the CDATA text as the key.
                                    String key = cdata.getData();
                                    String ruleName = dvElement.getAttribute("ruleName");
                                    if ( StringUtils.isNotEmpty(ruleName) ) {
                                        key = ruleName;
                                    }
                                    // Every validation item with a matching key is loaded against
                                    // this table context seq and row seq.
                                    for (Iterator<ValidationItem> iter = validationItems.iterator(); iter.hasNext();) {
                                        ValidationItem item = iter.next();
                                        if (item.getKey().equals(key)) {
                                            item.load(dvElement, null, tableContextSeq, seq) ;
                                        }
                                    }
                                }
                             }
                          }
                    }                    
                    
                }
            }
        }
        //
        // Finally we have a complete row of data, add it to the model
        // which in turn ripples through the model and updates the UI JTable
        //
        model.addRow(newRow);
    }
    
    /**
     * Create a list of cells that are used to report imported conflicts to
     * the import dialog.
     */
    private void importRow(Element element, int tableContextSeq, int seq, FieldConflictHandler importConflictHandler)
                                throws Exception {
        TableModel model = getModel();

        int row = seq-1;
        // The row count grows as new rows are appended. With 2 existing rows, importing seq 1, 2
        // and 3 gives conflicts for rows 0 and 1 and appends seq 3 as row 2.
        if (row < model.getRowCount()) {
            //
            // row exists, so do not change anything at all automatically - just
            // add the cells and let the import dialog decide who wins
            //
            String tableDescription = getJTable().getToolTipText() ;
            if ( tableDescription == null || tableDescription.length() == 0 ) {
                tableDescription = getKey() ;
            }

            //
            // Scan the cells of the row and add a conflict for each
            // known column
            //
            final NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                final Node n = children.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    final Element itemEle = (Element) n;
                    //
                    // Look up the 'code' in the active column list.
                    // If it exists in the list work out the column index
                    // to use when loading this cell.
                    // If -1 is returned, the column is not found in the table
                    // and so we just ignore it.
                    //
                    int col = model.toColumnIndex(itemEle.getAttribute("code"));
                    if (col != -1) {
                        String importValue = DomUtil.getText(itemEle);
                        importConflictHandler.add(createFieldConflict(
                                row, col, importValue)) ;
                    }
                }
            }
        } else {
            //
            // new row, just load the row normally
            //
	        loadRow(element, tableContextSeq, seq);
        }
    }

    /**
     * Create a type of FieldConflict for a specific cell value that is different
     * between what was imported and the value in the form. This conflict is
     * then used when displaying the import conflict handler dialog.
     */
    protected FieldConflict createFieldConflict(int row, int col, String importValue)
            throws FormException {
        return new MyCellConflict(row, col, importValue,
                getModel().getDataType(col));
    }

    /**
     * Generate information about a conflict found in the form to an
     * imported value.
     */
    class MyCellConflict extends BaseFieldConflict {

        /**
         * The load scale factor is applied only for data types 1 and 3. A blank current cell
         * resolves automatically in favour of the imported value.
         */
        MyCellConflict(int row, int col, String importedValue, int dataType)
                throws FormException {
            super(myFormItem.getFormDescription(), importedValue, createNumberFormat(
                  dataType, true),
                  dataType == 1 || dataType == 3 ?
                          myFormItem.getLoadScaleFactor() : 0);
            myRow = row;
            myCol = col;
            myModel = getModel();

            //
            // if current form value is blank, automatically 
            // resolve in favour of populating the blank value with the value
            // in the import batch
            //
            setResolution(isBlank( getCurrentFormValue() ));  
        }
        

        public String getDescription() throws FormException {
            return stripHTML(myModel.getColumnName(myCol))
                + " on row " + myRow + " of " +  getTableDescription();
        }
        

        protected String getTableDescription() {
            String s = TableItem.this.getJTable().getToolTipText() ;
            if ( s == null || s.length() == 0 ) {
                s = "Table "+TableItem.this.getKey() ;
            }
            return s ;
        }

        public Object getCurrentFormValue() throws FormException {
            return myModel.getValueAt(myRow, myCol);
        }

        public void resolve() throws FormException {
            // The cell is written only when the imported value was chosen.
            if (isResolutionImportedValue()) {
                myModel.setValueAt(getImportedValue(), myRow, myCol);
            }
        }

        private final int myRow;
        private final int myCol;
        private final TableModel myModel;
    }

    /***********************************************************************************
     *
     * Key Actions
     *
     **********************************************************************************/


    /**
     * Return the tab action for this table; a row is appended when tabbing
     * out of the last cell.
     */
    private Action getTabAction(final Action defaultAction) {
        // The action is built once, so only the default action passed on the first call is ever
        // used.
        if ( myTabAction == null ) {
            myTabAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    boolean isLastCellSelected = getJTable().isCellSelected(
                            getJTable().getRowCount() - 1,
                            getJTable().getColumnCount() - 1);
                    // The row is appended before the default tab action runs, so tabbing out of
                    // the last cell moves into the new row instead of wrapping back to the first
                    // cell.
                    if (isLastCellSelected) {
                        getAppendRowAction().actionPerformed(e) ;
                    }
                    defaultAction.actionPerformed( e ) ;
                }
            } ;
            myTabAction.putValue("Name", "tabAction") ;
        }
        return myTabAction;
    }

    private Action myTabAction = null ;


    /**
     * Return the down arrow action; a row is appended when moving down from
     * the last row.
     */
    private Action getDownAction(final Action defaultAction) {
        if ( myDownAction == null ) {
            myDownAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Are we on the last row, if so add a row
                    boolean isLastRowSelected =
                        (getJTable().getSelectedRow() == getJTable().getRowCount()-1) ;

                    // The row is appended first, so the default down action has a row to move
                    // into.
                    if ( isLastRowSelected ) {
                        getAppendRowAction().actionPerformed( e ) ;
                    }
                    defaultAction.actionPerformed( e ) ;
                }
            } ;
            myDownAction.putValue("Name", "downAction") ;
        }
        return myDownAction;
    }

    private Action myDownAction = null ;



    /***********************************************************************************
     *
     * Popup menu
     *
     **********************************************************************************/

    /**
     * Add a new row to the end of the table
     */
    private Action getAppendRowAction() {
        // This action is shared by the tab key, the down key and both popup menus.
        if (myAppendRowAction == null) {
            myAppendRowAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    //
                    // Append the row via the table model, which in turn
                    // fires an event to tell the table (and all other listeners)
                    // that the rows have changed.
                    //
                    getModel().appendRow();
                }
            };
            myAppendRowAction.putValue(Action.NAME, myProps.getProperty(
                    "table.popup.appendRow.label", "Append Row"));
        }
        return myAppendRowAction;
    }

    private Action myAppendRowAction = null;

    /**
     * Insert a new row at the selected row of the table
     */
    private Action getInsertRowAction() {
        if (myInsertRowAction == null) {
            myInsertRowAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // The popup selects a row before this runs, so selectedRow is a real row.
                    int selectedRow = getJTable().getSelectedRow();
                    getModel().insertRow(selectedRow);
                    getModel().notifyTableRowInserted(selectedRow, getModel().getCurrentSelectedContext());                    
                }
            };
            myInsertRowAction.putValue(Action.NAME, myProps.getProperty(
                    "table.popup.insertRow.label", "Insert Row"));
        }
        return myInsertRowAction;
    }

    private Action myInsertRowAction = null;

    /**
     * Remove the selected row. The action is only enabled when there is more
     * than one row.
     */
    private Action getRemoveRowAction() {
        if (myRemoveRowAction == null) {
            myRemoveRowAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    int selectedRow = getJTable().getSelectedRow();
                    getModel().removeRow(selectedRow);
                    getModel().notifyTableRowDeleted(selectedRow, getModel().getCurrentSelectedContext());
                    // The selection is cleared so that a stale index is not reused after the row
                    // shift.
                    getJTable().clearSelection();
                }
            };
            myRemoveRowAction.putValue(Action.NAME, myProps.getProperty(
                    "table.popup.removeRow.label", "Remove Row"));
        }
        return myRemoveRowAction;
    }

    private Action myRemoveRowAction = null;


    /**
     * Get the popup menu that is on our table.
     */
    private JPopupMenu getPopupMenu() {
        if (myPopupMenu == null) {
            myPopupMenu = new JPopupMenu();
            myPopupMenu.add(getAppendRowAction());
            myPopupMenu.add(getInsertRowAction());
            myPopupMenu.add(getRemoveRowAction());
        }
        return myPopupMenu;
    }

    private JPopupMenu myPopupMenu = null;


    private JPopupMenu getPopupMenu2() {
        if (myPopupMenu2 == null) {
            myPopupMenu2 = new JPopupMenu();
            myPopupMenu2.add(getAppendRowAction());
        }
        return myPopupMenu2;
    }

    private JPopupMenu myPopupMenu2 = null;


    /***********************************************************************************
     *
     * Printable section for tables
     *
     **********************************************************************************/


    public Pageable getPageable(PageFormat format) throws FormException {
        return new TablePageable(format);
    }

    /**
     * Print the table associated with this table item. The number
     * of lines printed on a single page is defined in the table's JTable name.
     * If not defined on the JTable, the number of lines per printed
     * page is read from the properties, defaulting to 20.
     */
    public class TablePageable extends BaseHeaderPageable implements Pageable, Printable {


        TablePageable(PageFormat format) {
            myPageFormat = format;
        }

        /**
         * Uses the JTable name if it parses to a positive number, then the property, then 20. The
         * result is always positive, so 0 marks it as not yet computed.
         */
        protected int getRowsPerPage() {
            if (myRowsPerPage == 0) {
                //
                // Try and read the requested rows per printed page from the table name
                //
                int n = 0;
                try {
                    n = Integer.parseInt(getJTable().getName());
                } catch (Exception e) {
                }

                //
                // Else try and read the rows per page from the properties file
                //
                if (n <= 0) {
                    try {
                        n = Integer.parseInt(StatsProperties.getInstance()
                                .getProperty("table.default.rowsPerPrintedPage",
                                        "20"));
                    } catch (Exception e) {
                    }
                }

                //
                // Otherwise define our maximum as being 20 rows per page
                //
                if (n <= 0) {
                    n = 20;
                }
                myRowsPerPage = n;
            }
            return myRowsPerPage;
        }

        private int myRowsPerPage = 0;

        public int getNumberOfPages() {
            // This is ceiling division: 45 rows at 20 per page give (45 + 19) / 20 = 3 pages. An
            // empty table has 0 pages.
            return (getJTable().getRowCount() + getRowsPerPage() - 1)
                    / getRowsPerPage();
        }

        public PageFormat getPageFormat(int pageIndex)
                throws IndexOutOfBoundsException {
            return myPageFormat;
        }

        public Printable getPrintable(int pageIndex)
                throws IndexOutOfBoundsException {
            return this;
        }

        public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
                throws PrinterException {
            if (pageIndex < 0) {
                return NO_SUCH_PAGE;
            } else if (pageIndex >= getNumberOfPages()) {
                return NO_SUCH_PAGE;
            } else {
                Graphics2D g = (Graphics2D) graphics;

                double scaleX = 1.0;
                double scaleY = 1.0;
                try {
                	StatsProperties props = StatsProperties
                			.getInstance();
                	String scale = props.getProperty(
                			"print.scalefactor.x", "1.0");
                	scaleX = Double.parseDouble(scale);
                	scale = props.getProperty(
                			"print.scalefactor.y", "1.0");
                	scaleY = Double.parseDouble(scale);
                } catch (Exception se) {
                	scaleX = 1.0;
                	scaleY = 1.0;
                }

                //
                // Position the above the top left corner of the printable area
                //
                g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

                //
                // Try and print the header and footer bars and get the height
                // of the header to use.
                // The footer is printed inside the printHeaderAndFooter(...) call
                //
                float headerHeight = printHeaderAndFooter(g,
                        pageFormat.getImageableWidth(),
                        pageFormat.getImageableHeight());
                //
                // translate down to the top left of the printable area, but
                // under the header bar
                //
                g.translate(0, headerHeight);

                //
                // scale the target area to be where we want to put the text
                //
                g.scale(scaleX, scaleY);

                //
                // Print/draw in this scaled area everything *except* the table
                // itself.
                //
                printBeforeTable(g, pageFormat, pageIndex);

                //
                // print the table header and then a segment of it's rows
                //
                printTable(g, pageFormat, pageIndex);

                //
                // Print the any part of the receipt after the table.
                // This default version does nothing for this
                //
                printAfterTable(g, pageFormat, pageIndex);

                //
                // And finish up
                //
                return PAGE_EXISTS;
            }
        }

        /**
         * Print any test or graphical items that occur before the
         * table is actually printed. This method is called in a scaled
         * graphics area.
         */
        protected void printBeforeTable(Graphics2D g, PageFormat pageFormat,
                int pageIndex) throws PrinterException {
            try {
                Container container = SwingUtilities.getAncestorOfClass(
                        Class.forName("javax.swing.JPanel"), getJTable());

                Component[] comps = container.getComponents();
                comps = BasicLabelUiPrintFix.sortComponent(comps);
                Point point = new Point();
                for (int i = 0; i < comps.length; i++) {
                    final Component comp = comps[i];
                    // Scroll panes are skipped because printTable draws the table itself.
                    if ( comp instanceof JScrollPane) {
                        // the scroll pane holding the table is printed by printTable
                        continue;
                    }
                    Point p = comp.getLocation(point);
                    log.debug("TableItem printBeforeTable():comps[" + i + "] = " + comp);
                    if (log.isDebugEnabled() && comp instanceof JLabel) {
                        log.debug("label=" + ((JLabel)comp).getText());
                    }
                    log.debug("loc x=" + p.x + " y=" + p.y + " w=" + comp.getWidth()
                            + " h=" + comp.getHeight());
                    Shape oldclip = g.getClip();
                    g.setClip(p.x, p.y, comp.getWidth(), comp.getHeight());
                    // Each component is printed at its own location, then the translation and clip
                    // are restored for the next one.
                    g.translate(p.x, p.y); // print the component at its own location
                    comp.setSize(comp.getWidth(), comp.getHeight());
                    comp.print(g);
                    g.translate(-p.x, -p.y); // reset translation for the next component
                    g.setClip(oldclip);
                }
            } catch (Exception e) {
                // Any failure, including a table with no JPanel ancestor, surfaces as a
                // PrinterException carrying the stack trace.
                throw new PrinterException(
                        "Can't print components around the JTable.\n"
                                + "Nested exception:\n" + StatsUtil.getStackTrace(e));
            }
        }

        /**
         * Print the set of rows required onto the selected page. This method
         * is called in a scaled graphics area.
         */
        protected void printTable(Graphics2D g, PageFormat pageFormat,
                int pageIndex) throws PrinterException {
            try {
                //
                // Move down to the top of the table, to make the translation and clipping
                // more simple.
                // Find the current location of the JTable, in absolute co-ordinates.
                // Anchor from the top left corner of the table
                //
                Container container = SwingUtilities.getAncestorOfClass(
                                Class.forName("javax.swing.JScrollPane"), getJTable());
                // Anchors drawing at the scroll pane's position within its parent.
                Point p = container.getLocation();
                g.translate(p.x, p.y);

                //
                // Render the table header, clipped to the end of the
                // last column.
                //
                Rectangle lastColRect = getJTable().getTableHeader().getHeaderRect(getJTable().getColumnCount()-1) ;
                // The header is clipped at the right edge of the last column.
                g.setClip(0,0, lastColRect.x + lastColRect.width, lastColRect.height) ;
                getJTable().getTableHeader().print(g) ;

                //
                // Move the graphics viewport down to the top of the table
                // but under the table header.
                // The first row starts at CellRect 0,0, and we need the
                // height of the first row to work out the move.
                //
                int firstRowToPrint = pageIndex * getRowsPerPage();
                Rectangle r0 = getJTable().getCellRect(0, 0, true) ;
                Rectangle r1 = getJTable().getCellRect(firstRowToPrint, 0, true) ;
                // Shift up by the offset of the first row on this page so that row lands just
                // under the header. With 23-pixel rows and 20 rows per page, page 1 starts at row
                // 20, r1.y - r0.y is 460, and the graphics move up 460 pixels less the header
                // height.
                g.translate(0, (r0.y - r1.y) + getJTable().getTableHeader().getSize().height);

                //
                // set the clipping rectangle to be the rectangle of the
                // first column of the first row to print to the last
                // column of the last row to print.
                //
                int lastRowToPrint = firstRowToPrint + getRowsPerPage() - 1;
                // The last page may be short. With 45 rows at 20 per page, page 2 runs from row 40
                // to 59, which is clamped to row 44.
                if (lastRowToPrint >= getJTable().getRowCount()) {
                    lastRowToPrint = getJTable().getRowCount() - 1;
                }

                Rectangle r2 = getJTable().getCellRect(lastRowToPrint,
                                getJTable().getColumnCount() - 1, true);
                // The clip runs from the top-left of the first printed row to the bottom-right of
                // the last printed row, so rows from other pages are hidden even though the whole
                // table is painted.
                g.setClip(r1.x, r1.y, r2.x + r2.width - r1.x, r2.y+r2.height-r1.y);

                //
                // And print the rows now!
                //
                getJTable().print(g);

            } catch (Exception e) {
                throw new PrinterException("Can't print the JTable.\n"
                        + "Nested exception:\n" + StatsUtil.getStackTrace(e));
            }
        }


        /**
         * Print any test or graphical items that occur after the
         * headers and table itself.
         */
        protected void printAfterTable(Graphics2D g, PageFormat pageFormat,
                int pageIndex) throws PrinterException {
        }


        private final PageFormat myPageFormat;
    }

    /**
     * Data types 0, 1 and 3 are numeric and use the default locale with 0 to 20 fraction digits.
     * Grouping is used for display, save and load, but not for the editor. Any other type returns
     * null, which callers treat as text.
     */
    private NumberFormat createNumberFormat(int dataType, boolean useGrouping) throws FormException {
        switch (dataType) {
            case 0:
            case 1:
            case 3: {
                if (useGrouping) {
                    NumberFormat numberFormatGroup = NumberFormat.getNumberInstance();
                    numberFormatGroup.setMinimumFractionDigits(0);
                    numberFormatGroup.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
                    numberFormatGroup.setGroupingUsed(true);
                    return numberFormatGroup;
                } else {
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMinimumFractionDigits(0);
                    numberFormat.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
                    numberFormat.setGroupingUsed(false);
                    return numberFormat;
                }
            }
            default:
                return null;
        }
    }

    private void addStopEditWhenLoseTableFocus() {
        // This is the standard Swing JTable client property that stops editing when the table
        // loses focus.
        getJTable().putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        getJTable().addFocusListener(new FocusListener(){

            public void focusGained(FocusEvent e) {
            }

            // When focus moves to any component outside the table and its descendants, editing is
            // stopped. A null opposite component (focus leaving the window) counts as outside.
            public void focusLost(FocusEvent e) {
                Component component = e.getOppositeComponent();
                if (getJTable() != component && !getJTable().isAncestorOf(component)) {
                    if (getJTable().getCellEditor()!=null) {
                        getJTable().getCellEditor().stopCellEditing();
                    }
                } else {
                    // Focus moving into a child such as the cell editor does not stop editing. The
                    // listener is attached to that child so that focus leaving the editor is
                    // caught as well.
                    if (!Arrays.asList(component.getFocusListeners()).contains(this)) {
                        component.addFocusListener(this);
                    }
                }
            }
            
        });
    }
 
}
