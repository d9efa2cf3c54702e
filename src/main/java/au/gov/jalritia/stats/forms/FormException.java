package au.gov.jalritia.stats.forms;

import au.gov.jalritia.stats.StatsException;

/**
 * Form implementations should use this exception to signal issues that can be
 * surfaced to the GUI.
 */
public class FormException extends StatsException {
	/**
	 * A fixed serial ID keeps serialized instances compatible across class changes.
	 */
	private static final long serialVersionUID = 8172770651876547393L;

	public FormException(String message) {
		super(message);
	}

	public FormException(String message, Throwable parent) {
		super(message, parent);
	}
}
