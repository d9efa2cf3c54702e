package au.gov.jalritia.stats.forms;

import java.util.Map;
import java.util.Set;

/**
 * A validation editor represents a validation error in a particular item's value.
 */
public interface ValidationEditor {

	public String getMessage();
	
	public boolean getIsError();
	
	/**
	 * Confirmation and note are the user's response to this validation result.
	 */
	public boolean getIsConfirmed();
	public void setIsConfirmed(boolean isConfirmed);
	
	public String getNote();
	public void setNote(String note);
	
	/**
	 * Error rows don't refer to a row in a table - just an index that can refer
	 * to a element within a container.
	 */
	public Set<Integer> getErrorRows();
	void setErrorRows(Set<Integer> errorRows);

	/**
	 * Maps a combo context key to error row indexes, in the same container-index sense as
	 * getErrorRows.
	 */
	public Map<String, Set<Integer>> getComboContextMap();
	
	public void setComboContextMap(Map<String, Set<Integer>> comboErrorRowMap);
}
