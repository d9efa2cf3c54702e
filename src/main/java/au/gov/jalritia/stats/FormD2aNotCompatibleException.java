package au.gov.jalritia.stats;

/**
 * Exception for when the adviser's submitting form is not compatible
 * 
 */
public class FormD2aNotCompatibleException extends StatsException {

	private String d2aURL;

	/**
	 * Constructor
	 * 
	 * @param message
	 * @param url
	 */
	public FormD2aNotCompatibleException(final String message, final String url) {
		super(message);
		// Only this constructor sets the URL; the other two leave it null.
		d2aURL = url;
	}

	/**
	 * Constructor
	 * 
	 * @param message
	 * @param t
	 */
	public FormD2aNotCompatibleException(final String message, final Throwable t) {
		super(message, t);
	}

	/**
	 * Constructor
	 * 
	 * @param t
	 */
	public FormD2aNotCompatibleException(final Throwable t) {
		super(t);
	}

	/**
	 * Returns a link to the adviser's D2A
	 * 
	 * @return
	 */
	public String getD2AURL() {
		// Null unless the (message, url) constructor was used.
		return d2aURL;
	}
}
