package au.gov.jalritia.stats.forms;

/**
 * Listener to receive events from the Form.
 */
public interface FormListener {

	/**
	 * Notification that the form has been modified as a result of user
	 * interaction with the GUI.
	 */
	public void modified(boolean modified);

}
