package au.gov.jalritia.stats.forms;

/**
 * Implemented by form implementations that have a RETURN_ID parameter value.
 */
public interface FormReturnId {

	/**
	 * Used by the application environment to pass the form an identifier. This is the internal
	 * ID of the saved form that is used to determine if the form should be exported back into
	 * XBRL.
	 * 
	 * Must be called either interactively after the user agrees to the saving
	 * of the form, or imediately after saving in non-interactive mode.
	 *  
	 */
	public void setReturnId(String recordId) throws FormException;

	/**
	 * Must return null if no RECORD_ID was set.
	 */
	public String getReturnId() throws FormException;

}
