/*
 * Tracks which table, and which row within it, a form context points at, with -1 meaning no row
 * for both the table row and the combined table row.
 */
package au.gov.jalritia.stats.business.dv.processor.dom;

public class TableContext {
    /**
     * Sentinel row index; both row fields start at this value and the reset methods restore it.
     */
    public static final int NO_ROW=-1;
	private String          tableContext;
	private String          tableName;
	private int             tableRowContext        = NO_ROW;
	private int             comboTableRowContext 	= NO_ROW;

	public String getTableContext() {
		return tableContext;
	}

	public void setTableContext(String tableContext) {
		this.tableContext = tableContext;
	}

	public int getTableRowContext() {
		return tableRowContext;
	}

	public void setTableRowContext(int row) {
		tableRowContext = row;
	}

	public int getComboTableRowContext() {
		return comboTableRowContext;
	}

	public void setComboTableRowContext(int row) {
		this.comboTableRowContext = row;
	}
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public boolean hasTableRowContext() {
		return !hasNoTableRowContext();
	}
	public boolean hasNoTableRowContext() {
		// Any negative row counts as no row, not just NO_ROW; for example -5 gives true and 0
		// gives false.
		return !(tableRowContext >= 0);
	}

	public void resetTableRowContext() {
		tableRowContext = NO_ROW;
	}

	public void resetComboTableRowContext() {
		comboTableRowContext = NO_ROW;
	}

	public boolean equalsTableRowContext(int row) {
		return tableRowContext == row;
	}

	
}
