/*
 * Shows a Swing table whose rows, columns or both are labelled by dimension values, and keeps it
 * in step with an XML form document. Cell renderers and editors are chosen per column from the
 * model's data type, precision and derivation metadata. Save writes the table as nested "group"
 * and "item" elements carrying dim1Val and dim2Val labels, and load either rebuilds rows from that
 * shape or, when importing, turns values for existing rows into field conflicts. Row labels and
 * column labels are kept in two ordered lists filled by addRowHeader and addColumn; they must be
 * filled before rows are named, saved or loaded. When a column total is required, the last model
 * row is treated as a read-only total row by every path.
 */
package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.constant.D2A;
import au.gov.jalritia.stats.constant.DataType;
import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.Rounding;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Table item representing a dimension table.
 */
public class DimensionTableItem extends TableItem
{
    /**
     * Set by setTableType from which dimension types are non-null: at most one of the three flags
     * is true, and all stay false when both types are null.
     */
    private boolean isDualDimension;
    private boolean isRowDimension, isColumnDimension;
    /**
     * A required column total makes the last model row a total row for saving, loading, editing
     * and rendering; the row-total flag is read by save and, together with the column flag, by the
     * constructor.
     */
    private boolean isColumnTotalRequired, isRowTotalRequired;
    private String dim1, dim2; // row dimension type, column dimension type
    /**
     * Created by the constructor and installed on the JTable, so every read and write of cell data
     * goes through this model.
     */
    private DimensionTableModel myDimensionTableModel;
    /**
     * Row labels in call order; entry i is shown in column 0 of row i and written as dim1Val for
     * row i, so save and loadRow need an entry for every row they reach.
     */
    private Vector myRowHeaderNames = new Vector();
    /**
     * Holds only columns added with a non-null xbrlType; save reads entry col-1 for dual tables
     * (column 0 holds row labels) and entry col for column-only tables, and loadRow walks it in
     * item order.
     */
    private Vector myColumnHeaderNames = new Vector();
    /**
     * Model indices of columns whose metadata has a derivation, collected by setColumnFormats and
     * used by NumberRenderer to grey those cells.
     */
    private Vector<Integer> derivedCols = new Vector<Integer>();

    public DimensionTableItem (JTable table, String XBRLCode, FormItem formItem, String dim1Type, String dim2Type,
        boolean rowTotal, boolean columnTotal)
        throws StatsException
    {
        super(table, XBRLCode, formItem);
        myDimensionTableModel = new DimensionTableModel(formItem);
        table.setModel (myDimensionTableModel);
        setTableType(dim1Type, dim2Type);
        this.dim1 = dim1Type;
        this.dim2 = dim2Type;
        this.isRowTotalRequired = rowTotal;
        this.isColumnTotalRequired = columnTotal;
        // With both totals the model is told the bottom-right cell belongs to both totals, which
        // makes save write code "empty" for it and loadRow clear it.
        if ((isRowTotalRequired == true) && (isColumnTotalRequired == true))
        {
            getDimensionModel().setIsDualTotalRequired(true);
        }
        // Detaches mouseAdapt, so it no longer receives mouse events from this table.
        table.removeMouseListener (mouseAdapt);
    }

    private DimensionTableModel getDimensionModel ()
    {
        return myDimensionTableModel;
    }
    
    public boolean getIsColumnTotalRequired ()
    {
        return this.isColumnTotalRequired;
    }

    public boolean getIsRowTotalRequired ()
    {
        return this.isRowTotalRequired;
    }
    
    public String getDim1 ()
    {
        return this.dim1;
    }
    public String getDim2 ()
    {
        return this.dim2;
    }

    /**
     * Example: dim1 "A" with dim2 null gives a row-dimension table; with both null no flag is set,
     * so save starts at column 0 and writes no dim attributes.
     */
    private void setTableType (String dim1, String dim2)
    {
    	if ((dim1 != null) && (dim2 != null))
    	{
    		this.isDualDimension = true;
    	}
    	else if ((dim1 != null) && (dim2 == null))
    	{
    		this.isRowDimension = true;
    	}
    	else if ((dim1 == null) && (dim2 != null))
    	{
    		this.isColumnDimension = true;
    	}
    }
    
    public boolean getIsDualDimension ()
    {
        return this.isDualDimension;
    }
    
    public boolean getIsRowDimension ()
    {
        return this.isRowDimension;
    }
    public boolean getIsColumnDimension ()
    {
        return this.isColumnDimension;
    }
    
	protected void setColumnFormats()
	{
		TableColumnModel tcm = getJTable().getColumnModel();

		Enumeration e = tcm.getColumns();
		while(e.hasMoreElements())
		{
			TableColumn tc = (TableColumn) e.nextElement();
			Object columnName = tc.getIdentifier();
			int dataType = 0;
			try
			{
                // Column identifiers are mapped back to model indices, so the lookups below stay
                // right even if the view's columns are reordered.
                int col = getDimensionModel().toColumnIndex(columnName);
                dataType = getDimensionModel().getDataType (col);
                int precision = getDimensionModel().getPrecision (col);
                String tooltip = getDimensionModel().getTooltip (col);
				TableCellRenderer tcr;
				// If the lookup above throws before the data type is read, dataType stays 0 and
				// the editor below is picked for type 0.
				tc.setCellRenderer( tcr = createCellRenderer (dataType, tooltip, precision));
                // The cast holds because every branch of createCellRenderer returns a TextRenderer
                // or one of its subclasses.
                if (getDimensionModel().getMetaData(col).derivation!=null)
                {
                    derivedCols.add(col);
                    ((TextRenderer)tcr).setBackground (Color.lightGray);
                }
			}
			catch (Exception ex)
			{
				LogMgr.log(" Can't get TableCellRenderer for data type '" + DataType.toString(dataType) + "'. Using default.", ex);
			}
			try
			{
				tc.setCellEditor( getCellEditor(dataType));
			}
			catch (Exception ex)
			{
				LogMgr.log(" Can't get TableCellEditor for data type '" + DataType.toString(dataType) + "'. Using default.", ex);
			}
		}
        // Column 0 holds the row labels: drawing it with the header renderer makes it look like a
        // header, and a click count of 1000 keeps ordinary clicking from starting an edit.
        TableColumn tc = getJTable().getColumnModel().getColumn(0);
        TableCellRenderer headerRenderer = getJTable().getTableHeader().getDefaultRenderer();
        tc.setCellRenderer(headerRenderer);

        JTextField rowHeader = new JTextField();
        DefaultCellEditor cellEditor = new DefaultCellEditor(rowHeader);
        cellEditor.setClickCountToStart(1000);
        tc.setCellEditor(cellEditor);
	}

	protected TableCellRenderer createCellRenderer( int dataType, String tooltip, int precision)
		throws FormException
	{ 
        // Trace: a non-numeric type such as 2 gets a null format and so a TextRenderer; type 1
        // gets a MonetaryRenderer; other numeric types get a plain NumberRenderer when precision
        // is -1, else a RoundedNumberRenderer, e.g. type 0 with precision 2.
        NumberFormat nf = createNumberFormat (dataType, true);
        return nf == null ? (TableCellRenderer)new TextRenderer (tooltip)
            : (dataType == 1) ? (TableCellRenderer)new MonetaryRenderer (nf, tooltip, precision)
            : (precision == -1) ? (TableCellRenderer)new NumberRenderer (nf, tooltip)
            : (TableCellRenderer)new RoundedNumberRenderer (nf, tooltip, precision);
    }

    public void addBlankRows (int rows) throws FormException
    {
        super.addBlankRows(rows);
        // New rows arrive blank, so the labels are written again to put names on rows that have a
        // matching header entry.
        nameRowDimensionHeaders();
    }

    public void addRowTotal(String columnName, String code, String xbrlType)
        throws FormException
    {
        // Records the per-column total-row values that save later reads back through
        // getRowTotalCode, getRowTotalXBRLType and getRowTotalColumnName.
        getDimensionModel().addRowTotal(columnName, code, xbrlType);
    }

    public void addRowHeader (String rowHeaderName)
    {
    	// Order matters: the nth call labels model row n-1.
    	myRowHeaderNames.addElement(rowHeaderName);
    }
    
    public void nameRowDimensionHeaders()
    {
    	for (int i = 0; i < myRowHeaderNames.size(); i++)
    	{
    		// Writes through the JTable into view column 0, the label column set up in
    		// setColumnFormats.
    		getJTable().setValueAt(myRowHeaderNames.elementAt(i), i, 0);
    	}
    }

    public void addColumn (Object columnName, String dataType, String code, String xbrlType, String tooltip)
    {
    	// Columns without an xbrlType get no entry, so list positions match model columns only
    	// when every earlier column also had one.
    	if( xbrlType != null)
    	{
        	myColumnHeaderNames.add( columnName);
    	}
    	// PRECISION_NULL means no fixed rounding, as createCellRenderer reads it.
    	super.addColumn( columnName, dataType, code, xbrlType, tooltip, PRECISION_NULL);
    }

    public void addItem (Object columnName, String code, BaseItem item)
    {
        try
        {
            // A code that names no column is logged rather than thrown, so the item is simply left
            // out.
            getDimensionModel().addItem (columnName, code, item);
        }
        catch (FormException ex)
        {
            LogMgr.log("Error: Column doesn't exist. Code = " + code + ". " + item.getKey() + " item is not added", ex);
        }
    }

    public void save (Element parent) throws FormException
    {
        // The outer group carries the dim1/dim2 type attributes; each kept row becomes a child
        // group and each cell an item inside it.
        Element tableEle = createChild(parent, "group", true);
        saveUpdateGroupElement (tableEle);
        int rows = getDimensionModel().getRowCount();
        int cols = getDimensionModel().getColumnCount();
        // seq counts saved rows, not model rows: with row 0 filled, row 1 blank and row 2 filled,
        // rows 0 and 2 are written as seq 1 and 2.
        int rowSeq = 1;

        for (int row = 0; row < rows; row++)
        {
            // Row 0 is always written, even blank, and is then marked empty="true", so the table
            // element never ends up without a row group.
            if (row == 0 || ! getDimensionModel().isBlankRow(row))
            {   // Don't save empty rows except first row
                Element rowEle = createChild(tableEle, "group", false);
                rowEle.setAttribute("seq", Integer.toString(rowSeq++));
                if (row == 0 && getDimensionModel().isBlankRow(row))
                {
                    rowEle.setAttribute("empty", "true");
                }
                // Row and dual tables skip column 0 because it holds the row label, which is
                // written as dim1Val instead.
                int startColumn = ((isRowDimension == true) || (isDualDimension == true)) ? 1 : 0;
                for (int col = startColumn; col < cols; col++)
                {
                    Element colEle = createChild(rowEle, "item", false);
                    // The last row of a column-totalled table takes its code and type from the
                    // total-row entries rather than from the column.
                    if (getIsColumnTotalRequired () && row == (rows - 1))
                    {
                        if (getDimensionModel().getIsDualTotalRequired() && col == getDimensionModel().getColumnCount() - 1)
                        {
                            colEle.setAttribute("code", "empty");
                        }
                        else
                        {
                            colEle.setAttribute("code", getDimensionModel().getRowTotalCode (col));
                            colEle.setAttribute("type", getDimensionModel().getRowTotalXBRLType(col));
                            if (isDualDimension == true) 
                            {
                                colEle.setAttribute("dim2Val", getDimensionModel().getRowTotalColumnName(col));
                                colEle.setAttribute("col", String.valueOf(col));
                            }
                        }
                    }
                    else
                    {
                        colEle.setAttribute("code", getDimensionModel().getCode(col));
                        colEle.setAttribute("type", getDimensionModel().getXBRLType(col));
                        if ((isDualDimension == true) && ((getIsColumnTotalRequired () == true) || (getIsRowTotalRequired () == true)))
                        {
                            colEle.setAttribute("col", String.valueOf(col));
                        }
                    }
                    colEle.setAttribute("data_type",
                            DataType.toString(getDimensionModel().getDataType (col)));
                    // This test is true for every row except the total row, so the total row gets
                    // no dim1Val or dim2Val from the header lists.
                    if ((getIsColumnTotalRequired () == false || (getIsColumnTotalRequired () == true && row != rows - 1)) ||
                        !getIsColumnTotalRequired ())
                    {
                        if ((isRowDimension == true) || (isDualDimension == true))
                        {
                            colEle.setAttribute("dim1Val", (String) myRowHeaderNames.elementAt(row));
                        }
                        // A column header named "Total" gets no dim2Val, since it is not a value
                        // of the column dimension.
                        if ((isDualDimension == true) && ((String) myColumnHeaderNames.elementAt(col - 1)).equals("Total") == false)
                        {
                            colEle.setAttribute("dim2Val", (String) myColumnHeaderNames.elementAt(col - 1));
                        }
                        if (isColumnDimension == true)
                        {
                        	// Column-only tables start at column 0, so the header index equals the
                        	// model column here.
                        	colEle.setAttribute("dim2Val", (String) myColumnHeaderNames.elementAt(col));
                        }
                    }
                    try
                    {
                        createTextChild(colEle, getStringValueAt(row, col));
                        // Repeats the total-row test above to pick whose metadata adds its child
                        // elements to the item.
                        if (getIsColumnTotalRequired () && row == rows - 1)
                        {
                            if (getDimensionModel().getIsDualTotalRequired() && col == getDimensionModel().getColumnCount() - 1)
                            {
                                colEle.setAttribute("code", "empty");
                            }
                            else
                            {
                                getDimensionModel().getRowTotalMetaData(col).save(colEle);
                            }
                        }
                        else
                        {
                            // Passes row+1, the 1-based model row, which can differ from the seq
                            // written above when blank rows were skipped.
                            getDimensionModel().getMetaData(col).save(colEle, -1,  row+1);
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure in a cell is rethrown with the table key, row and column so
                        // the bad cell can be found.
                        throw new FormException("Invalidate format of table cell " + getKey()
                            + ", row " + row + ", col " + col, e);
                    }
                }
            }
        }
        // Runs after the whole table element is built, passing this item along.
        super.save(parent, this);
    }

    public void load (Element element, FieldConflictHandler importConflictHandler) throws FormException
    {
        try
        {
            // A plain load replaces the table, so rows and superclass state are cleared first; an
            // import keeps what is there.
            if (importConflictHandler == null)
            {   // not import
                getDimensionModel().setRowCount(0);
                super.clear();
            }

            // Load or import each row group
            NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node n = children.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element rowEle = (Element)n;
                    if (rowEle.getTagName().equals("group"))
                    {
                        String seq = rowEle.getAttribute("seq");
                        // Groups without a seq attribute are skipped; a non-numeric seq makes
                        // parseInt throw, and that is wrapped by the catch below.
                        if (seq.length() > 0)
                        {
                            int seqNo = Integer.parseInt(seq);
                            if (importConflictHandler == null)
                            {   // not import
                                loadRow(rowEle, seqNo);
                            }
                            else
                            {   // importing
                                importRow(rowEle, seqNo, importConflictHandler);
                            }
                        }
                    }
                }
            }
            if (importConflictHandler == null)
            { // not import
                int rowsToAdd = getMinRows() - getDimensionModel().getRowCount();
                if (rowsToAdd > 0)
                {
                    getDimensionModel().addBlankRows(rowsToAdd);
                }
            }
        }
        catch (Exception e)
        {
            // Every failure, parse and index errors included, is reported as a FormException
            // naming the table and whether it was loading or importing.
            throw new FormException("Can't " + (importConflictHandler == null ? "load" : "import") + " table '" + getKey() + "'.", e);
        }
    }

    private void importRow(Element element, int seq, FieldConflictHandler importConflictHandler) throws Exception
    {
        // seq is 1-based, so seq 1 refers to model row 0.
        TableModel model = getDimensionModel();
        int row = seq-1;

        // Values for rows already present are not written into the table; each becomes a field
        // conflict for the handler to resolve.
        if (row < model.getRowCount())
        { 
            String tableDescription = getJTable().getToolTipText();
            if (tableDescription == null || tableDescription.length() == 0)
            {
                tableDescription = getKey();
            }
            NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node n = children.item(i);
                if (n.getNodeType() == Node.ELEMENT_NODE)
                {
                    Element itemEle = (Element) n;
                    // Import matches cells by their code attribute for every table type; an item
                    // whose code names no column gets -1 and is ignored.
                    int col = model.toColumnIndex(itemEle.getAttribute("code"));
                    if (col != -1)
                    {
                        String importValue = DomUtil.getText(itemEle);
                        importConflictHandler.add(createFieldConflict(row, col, importValue));
                    }
                }
            }
        }
        else
        {
            // A row past the current end is loaded as new, e.g. seq 5 into a 3-row table is built
            // by loadRow and added through the model's addRow.
            loadRow(element, seq);
        }
    }

    protected void saveUpdateGroupElement (Element tableEle) throws FormException
    {
        // Example: a row-dimension table writes only dim1, a column-dimension table only dim2, and
        // a dual table writes both.
        if ((isRowDimension == true) || (isDualDimension == true))
        {
            tableEle.setAttribute("dim1", dim1);
        }
        if ((isDualDimension == true) || (isColumnDimension == true))
        {
            tableEle.setAttribute("dim2", dim2);
        }
    }

    private void loadRow (Element element, int seq) throws Exception
    {
        TableModel model = getDimensionModel();
        // Cells with no matching item stay as getBlankRow filled them.
        Object[] newRow = getBlankRow();
        // The total row is recognised by comparing seq with the model's total-row seq, and it is
        // labelled "Total" rather than with a row header.
        if (getIsColumnTotalRequired () == true && seq == getDimensionModel().getTotalRowSeq())
        {   // total row - add total label
        	newRow[0] = "Total";
        }
        else
        {   
            // Column-only tables have no row labels, so column 0 is left as the blank row gave it.
            if ((isRowDimension == true) || (isDualDimension == true)) 
            {   // add row name
                newRow[0] = this.myRowHeaderNames.elementAt(seq-1);
            }
        }

        NodeList children = element.getChildNodes();
        // Counts item elements, including ones coded "empty", so items must arrive in the same
        // order save wrote them for name lookups to land on the right column.
        int columnHeaderIndex = 0;
        for (int i = 0; i < children.getLength(); i++)
        {
            Node n = children.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                Element itemEle = (Element)n;
        		int col;
        		if (getIsColumnTotalRequired () == true && seq == getDimensionModel().getTotalRowSeq())
        		{   // total row - non-totalled column names
        			// The "empty" cell is the bottom-right cell shared by both totals; it maps to
        			// no column and its last cell is cleared.
        			if (itemEle.getAttribute("code").equals("empty") == false)
                    {
        				col = getDimensionModel().toColumnIndex(myColumnHeaderNames.elementAt(columnHeaderIndex));
                    }
        			else
        			{
        				col = -1;
        				newRow[getDimensionModel().getColumnCount() - 1] = null;
        			}
        		}
        		else
        		{
        			if (getIsDualDimension () == true)
        			{   // dual dimension - get column for name
        				col = getDimensionModel().toColumnIndex(myColumnHeaderNames.elementAt(columnHeaderIndex));
        			}
        			else
        			{   // row dimension - get column for code
        				col = getDimensionModel().toColumnIndex(itemEle.getAttribute("code"));
        			}
        		}
                columnHeaderIndex++;
                if (col != -1)
        		{
                    String v = DomUtil.getText(itemEle);
                    Object o = null;
                    // Empty text loads as null; text for a type without a number format is kept as
                    // a String.
                    if (v.length() > 0)
                    {
                        int dataType = model.getDataType (col);
                        NumberFormat nf = createNumberFormat(dataType, true);
                        if (nf == null)
                        {
                            o = v;
                        }
                        else
                        {
                            Number num = myFormItem.parse(v, nf);
                            double d = num.doubleValue();
                            int loadScaleFactor = myFormItem.getLoadScaleFactor();
                            // Only type 1 values are rescaled, and zero is skipped. Example: 12.5
                            // with a load scale factor of 2 becomes 1250.0 before rounding.
                            if (dataType == 1 && loadScaleFactor != 0 && d != 0)
                            { // rescale
                                d *= Math.pow(10, loadScaleFactor);
                                d = Rounding.round(d);
                                num = new Double(d);
                            }
                            o = num;
                        }
                    }
                    newRow[col] = o;
        		
                    NodeList vdNodes = itemEle.getChildNodes ();
                    for (int j = 0; j < vdNodes.getLength(); j++)
                    {
                        Node vdn = vdNodes.item (j);
                        if (vdn.getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element vdEle = (Element) vdn;
                            if (vdn.getNodeName ().equalsIgnoreCase ("derivation"))
                            {
                                // Derivations on the total row belong to the total-row metadata,
                                // not to the column's own metadata.
                                if (seq == getDimensionModel().getTotalRowSeq ())
                                {
                                    getDimensionModel().getRowTotalMetaData(col).derivation.load(vdEle, null);
                                }
                                else
                                {
                                    getDimensionModel().getMetaData(col).derivation.load(vdEle, null);
                                }
                            }
                            else if (vdn.getNodeName ().equalsIgnoreCase ("validation"))
                            {
                                // The rule text is read from the validation element and matched
                                // against each ValidationItem of the column; every item whose rule
                                // is equal loads its state for this seq.
                                List l = getDimensionModel().getMetaData(col).validation;
                                if (l != null)
                                {
                                    CDATASection cdata = (CDATASection) DomUtil.getFirstMatchingDecendent(vdEle, 8, null);
                                    String rule = cdata.getData ();
                                    for (Iterator vi = l.iterator(); vi.hasNext();)
                                    {
                                        ValidationItem item = (ValidationItem) vi.next();
                                        if (item.getRule ().equals (rule))
                                        {
                                            item.load(vdEle, null, -1, seq);
                                        }
                                    }
                                }

                            }
                        }
                    }

        		}
            }
        }
        // The row is added only after all its items are read, so a failure part way adds nothing
        // for this row.
        getDimensionModel().addRow(newRow);
    }

    protected int getMinRows ()
    {
        // load pads the table up to this count, so with this definition it adds no rows.
        return getDimensionModel().getRowCount();
    }

    public void addRowTotalItem(Object columnName, String code, BaseItem item)
    {
        try
        {
            // Same as addItem but binds the item to the total row; an unknown column is logged and
            // the item left out.
            getDimensionModel().addRowTotalItem (columnName, code, item);
        }
        catch (FormException ex)
        {
            LogMgr.log("Error: Column doesn't exist. Code = " + code + ". " + item.getKey() + " item is not added", ex);
        }
    }

    public void addComboRows(int rows) throws FormException
    {              
        // Formats are applied first so the combo editors set below replace the per-type editors on
        // those columns.
        setColumnFormats();
        HashMap defaultComboValues = null;        
        defaultComboValues = new HashMap();
        
        for(Iterator it = getComboColumnMap().keySet().iterator(); it.hasNext(); )
        {
        	Integer column = (Integer)it.next();
        	JComboBox currentCombo = getComboColumnMap().get(column);
        	// The map key is used as a view column index.
        	TableColumn tc = getJTable().getColumnModel().getColumn(column);
        	tc.setCellEditor(new DimensionComboCellEditor(currentCombo));
        	String selectedValue = (String)currentCombo.getSelectedItem();                    
            defaultComboValues.put(column, selectedValue);             
        }
        
        getModel().addBlankRows(rows);
        nameRowDimensionHeaders();
    }
      
    /**
     * Uses the column's combo box for ordinary rows, but when a column total is required the total
     * row gets a disabled grey text field, so its value cannot be picked from the list.
     */
    public class DimensionComboCellEditor extends DefaultCellEditor 
    {
    	JComboBox currentCombo;
    	
    	public DimensionComboCellEditor(JComboBox currentCombo)
    	{
    		super(currentCombo);
    		this.currentCombo = currentCombo;    		
    	}
    	    	
        public Component getTableCellEditorComponent(JTable table, Object value,
			      boolean isSelected, int row, int column) 
    	{
        	super.getTableCellEditorComponent(table, value,	isSelected, row, column);
        	
	        if (getIsColumnTotalRequired () == true)
	        {
	        	if (row == getDimensionModel().getRowCount() - 1)
	        	{      		
	        		JTextField t = getEditorJTextField();
	        		t.setBackground (Color.lightGray);
	        		t.setEnabled(false);
	        		t.setEditable(false);
	        		return t;
	        	}
	        	else
	        	{
	        		return this.currentCombo;
	        	}
        	}
	        else
	        {
	        	return this.currentCombo;	        	
	        }
        }
    }
    
	protected TableCellEditor getCellEditor (int dataType) throws FormException
	{
		// The cache is keyed by getMapKey, and containsKey lets a null result be cached too, so
		// types with no editor are not worked out again.
		if (myCellEditorMap == null)
        {
            myCellEditorMap = new HashMap();
        }
		String key = getMapKey (dataType);
        TableCellEditor ret = myCellEditorMap.get (key);
        if (ret == null && (! myCellEditorMap.containsKey (key)))
        {
			switch( dataType)
			{
				case 2:
					ret = new TextEditor();
					break;

				default:
                    // Grouping is turned off so the edited text has no separators; stopCellEditing
                    // checks it with Double.parseDouble, which would reject a value like "1,234".
                    NumberFormat nf = createNumberFormat (dataType, false);
                    // A null editor leaves the column to the JTable's default editor for its
                    // column class.
                    ret = (nf == null) ? null : (TableCellEditor) new NumberEditor (nf);
			}
            myCellEditorMap.put (key, ret);
		}
		return ret;
    }

    public class NumberEditor extends DefaultCellEditor
    {
        private final NumberFormat myNumberFormat;
        private final Border myDefaultBorder;
        private final Border myRedBorder;

        public NumberEditor (NumberFormat nf)
        {
            super (getEditorJTextField());
            myNumberFormat = nf;
            myDefaultBorder = editorComponent.getBorder();
            myRedBorder = BorderFactory.createLineBorder(Color.red);
        }

        public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column)
        {
			// Number values are shown with the ungrouped format so they can be edited and parsed
			// back.
			JTextField t = (JTextField) super.getTableCellEditorComponent (table, value instanceof Number ? myNumberFormat.format ((Number)value) : value,
				isSelected, row, column);
			// One editor component serves every row, so the non-total rows must be reset to white
			// and editable after the total row has locked it.
			if (getIsColumnTotalRequired () == true)
			{
				if (row == getDimensionModel().getRowCount() - 1)
				{
					t.setBackground (Color.lightGray);
					t.setEnabled(false);
					t.setEditable(false);
				}
				else
				{
					t.setBackground (Color.white);
					t.setEnabled(true);
					t.setEditable(true);
				}
			}
			return t;
        }
        /**
         * Text that Double.parseDouble rejects, such as "12a" or empty text, gets a red border and
         * returns false so editing stays open; valid text clears the border and commits.
         */
        public boolean stopCellEditing ()
        {
            Object o = super.getCellEditorValue ();
            if (o instanceof String)
            {
                try
                {
                    Double.parseDouble ((String)o);
                }
                catch (NumberFormatException e)
                {
                    editorComponent.setBorder(myRedBorder);
                    return false;
                }
            }
            editorComponent.setBorder(myDefaultBorder);
            return super.stopCellEditing();
        }
        
        public void cancelCellEditing ()
        {
            // stopCellEditing runs first, so parseable text is committed through the normal stop
            // path and unparseable text gets the red border before the cancel is fired.
            stopCellEditing();
            super.cancelCellEditing();
        }
    }
   
    public class NumberRenderer extends TextRenderer
    {
        private final NumberFormat myNumberFormat;
        private final Border myRedBorder;

        public NumberRenderer (NumberFormat nf, String tooltip)
        {
            super (tooltip);
            setHorizontalAlignment(SwingConstants.TRAILING);
            myNumberFormat = nf;
            myRedBorder = BorderFactory.createLineBorder(Color.red);
        }

        protected NumberFormat getNumberFormat ()
        {
            return myNumberFormat;
        }

        /**
         * Null shows as empty text; a String is parsed and reformatted, e.g. "1234.5" shows with
         * grouping, and if parsing fails it is shown as typed with a red border unless it is
         * empty.
         */
        public void setValue (Object value)
        {
            Object o = "";
            if (value != null)
            {
                if (value instanceof Number)
                {
                    o = format ((Number)value);
                }
                else if (value instanceof String)
                {
                    try
                    {
                        Number num = getNumberFormat().parse ((String)value);
                        o = format (num);
                    }
                    catch (ParseException e)
                    {
                        o = value;
                        if (! value.equals(""))
                        {
                            setBorder(myRedBorder);
                        }
                    }
                }
                else
                {
                    // Values of any other class are logged, shown through toString and outlined in
                    // red.
                    LogMgr.log(" Rendering value of unexpected class " + value.getClass().getName(), new FormException("value = " + value.toString()));
                    o = value.toString();
                    setBorder(myRedBorder);
                }
            }
            super.setValue (o);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				   boolean hasFocus, int row, int column)
        {
        	// With a column total the last row is drawn grey and opaque and other rows white, then
        	// any derived column is drawn grey whatever its row.
        	if (getIsColumnTotalRequired ())
        	{
        		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column );
        		final Color bg = Color.lightGray;
    
        		if (row == getDimensionModel().getRowCount() - 1)
        		{
        			setOpaque(true);
        			setBackground (bg);
        		}
    			else
    			{
    				setBackground (Color.white);
    			}
    			for (int i=0; i<derivedCols.size(); i++)
    			{
    				if (column==derivedCols.elementAt(i))
    				setBackground (bg);
    			}
    			return this;
        	}
        	else
        	{
        		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        	}        	
        }
        
        protected String format (Number num)
        {
            // Formatting is left to the form item so every table on the form shows numbers the
            // same way.
            return myFormItem.format(num, getNumberFormat());
        }
    }

    public class RoundedNumberRenderer extends NumberRenderer
    {
        private final int myPrecision;

        public RoundedNumberRenderer(NumberFormat nf, String tooltip, int precision)
        {
            super (nf, tooltip);
            myPrecision = precision;
        }

        protected int getPrecision()
        {
            return myPrecision;
        }

        protected String format(Number num)
        {
            // Same as the parent but also passes the fixed precision to the form item.
            return myFormItem.format(num, getNumberFormat(), getPrecision());
        }
    }


    public class MonetaryRenderer extends RoundedNumberRenderer
    {
        public MonetaryRenderer(NumberFormat nf, String tooltip, int precision)
        {
            super(nf, tooltip, precision);
        }

        protected int getPrecision()
        {
            // A precision of -1 falls back to the form item's precision; e.g. 2 stays 2, while -1
            // takes whatever the form sets.
            int p = super.getPrecision();
            return p > -1 ? p : myFormItem.getPrecision();
        }
    }
    
    /**
     * Create a NumberFormat suitable for a specified data type.
     * @param dataType. The data type code.
     * @param useGrouping. True if thousands-grouping is used, false otherwise.
     * @return NumberFormat. A NumberFormat for the specified data type, or null for non-numeric types.
     */
    private NumberFormat createNumberFormat (int dataType, boolean useGrouping)
    	throws FormException
    {
        // Types 0, 1 and 3 get a new locale number format with no minimum fraction digits and at
        // most D2A.MAX_FRACTION_DIGIT_ALLOWED, differing only in grouping; every other type
        // returns null, which callers treat as text.
        switch (dataType)
        {
            case 0: //fall-through
            case 1:
            case 3:
                if (useGrouping)
                {
                    NumberFormat numberFormatGroup = NumberFormat.getNumberInstance();
                    numberFormatGroup.setMinimumFractionDigits(0);
                    numberFormatGroup.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
                    numberFormatGroup.setGroupingUsed(true);
                    return numberFormatGroup;
                }
                else
                {
                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                    numberFormat.setMinimumFractionDigits(0);
                    numberFormat.setMaximumFractionDigits(D2A.MAX_FRACTION_DIGIT_ALLOWED);
                    numberFormat.setGroupingUsed(false);
                    return numberFormat;
                }
            default: return null;
        }
    }
}
