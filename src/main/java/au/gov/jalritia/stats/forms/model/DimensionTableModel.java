/*
 * Keeps metadata for the cells of a table's total row, on top of the columns that TableModel
 * manages. addRowTotal registers one RowTotalMetaData per total cell and appends a "Total" row
 * once the expected number is present. addItem and addRowTotalItem find the target column by name
 * and hand it an item, which the metadata keeps as its derivation or adds to its validations.
 * setIsDualTotalRequired must be called before the totals are registered, since it changes how
 * many cells are expected.
 */
package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.forms.FormListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

public class DimensionTableModel extends TableModel {

    private int totalSeq = 0;
	public List myRowTotalMetaData = new ArrayList();
    private boolean isDualTotalRequired;


    
	public void setIsDualTotalRequired(boolean isDualTotalRequired) {
        this.isDualTotalRequired = isDualTotalRequired;
    }

    public boolean getIsDualTotalRequired() {
        return isDualTotalRequired;
    }

    // Row count recorded when the total row was added
    public int getTotalRowSeq(){
        return totalSeq;
    }

	public DimensionTableModel(FormListener listener) {
		super(listener);
	}

	/**
	 * col is 1-based here and in the other getters, so it maps to list index col-1.
	 */
	protected String getRowTotalCode(int col) {
		return getRowTotalMetaData(col).code;
	}

	protected String getRowTotalXBRLType(int col) {
		return getRowTotalMetaData(col).xbrlType;
	}

	protected String getRowTotalColumnName(int col) {
		return getRowTotalMetaData(col).columnName;
	}

	public void addRowTotalItem(Object columnName, String code, BaseItem item) throws FormException {
		// columnName is declared Object, so this calls the Object overload, which matches on
		// columnName rather than on code.
		int col = toRowTotalColumnIndex(columnName);
		getRowTotalMetaData(col).addItem(item);
	}

	public void addItem(Object columnName, String code, BaseItem item) throws FormException {
		int col = toColumnIndex(columnName);
		myMetaData.get(col).addItem(item);
	}

	public void addRowTotal(String columnName, String code, String xbrlType) {
		addRowTotal(new RowTotalMetaData(columnName, code, xbrlType));
	}

	protected RowTotalMetaData getRowTotalMetaData(int col) {
		// Index 0 becomes -1, and a col above the list size is also out of range, so ArrayList
		// throws IndexOutOfBoundsException in both cases.
		return (RowTotalMetaData)myRowTotalMetaData.get(col-1);
	}

	protected void addRowTotal(RowTotalMetaData md) {
		myRowTotalMetaData.add(md);
        // With a dual total the number of row total cells is (column count - 2),
        // otherwise (column count - 1); the total row is added once all are present
        int numOfRowTotalCells = 0;
        // For example, with 5 columns the total row is added on the 4th call, or on the 3rd when a
        // dual total is required.
        numOfRowTotalCells = isDualTotalRequired ? (getColumnCount()-2) : (getColumnCount()-1);
		// The check is an exact match, so the row is added once, by the call that reaches the
		// count, and later calls add no further row.
		if (myRowTotalMetaData.size() == numOfRowTotalCells) {
			String totalRow[] = new String[getColumnCount()];
			for (int i = 0; i < getColumnCount(); i++) {
				String val = (i == 0 ? "Total" : "");
				totalRow[i] = val;
			}
			addRow(totalRow);
            totalSeq = getRowCount();
		}
	}

	protected int toRowTotalColumnIndex(String code) throws FormException {

		for (int i = 1; i <= myRowTotalMetaData.size(); i++) {
			if (getRowTotalMetaData(i).code != null && getRowTotalMetaData(i).code.equals(code)) return i;
		}
		throw new FormException("Invalid column code '" + code + "'.");

	}

	protected int toRowTotalColumnIndex(Object columnName) throws FormException {

		for (int i = 1; i <= myRowTotalMetaData.size(); i++) {
			// The null test is on code, but the match is on columnName.
			if (getRowTotalMetaData(i).code != null && getRowTotalMetaData(i).columnName.equals(columnName)) return i;
		}
		throw new FormException("Invalid column name '" + columnName + "'.");

	}

	protected static class RowTotalMetaData {

		final String code;
		final String xbrlType;
		final String columnName;

		RowTotalMetaData(String columnName, String code, String xbrlType) {
			this.columnName = columnName;
			this.code = code;
			this.xbrlType = xbrlType;
		}

		DerivationItem derivation = null;
		List validation = null;

		public void addItem(BaseItem item) {
			// An item can match both checks; a later derivation replaces an earlier one.
			if (item instanceof DerivationItem) {
				derivation = (DerivationItem) item;
			}
			if (item instanceof ValidationItem) {
				if (validation == null) {
					validation = new ArrayList();
				}
				validation.add(item);
			}
		}

		public void save(Element parent) throws FormException {
			// The derivation is written before the validations, which are written in the order
			// they were added.
			if (derivation != null) {
				derivation.save(parent);
			}
			if (validation != null) {
				for (Iterator i = validation.iterator(); i.hasNext();) {
					((Item)i.next()).save(parent);
				}
			}
		}

	}

}
