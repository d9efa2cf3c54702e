package au.gov.jalritia.stats;

/**
 * Basic root ECI exception.
 * All other ECI exception should extend this class.
 */
public class StatsException extends Exception {
	private static final long serialVersionUID = -3581857512915750154L;

	/**
	 * Checked exception: callers must catch or declare it.
	 */
	public StatsException() {
		super();
	}

	public StatsException(String s) {
		super(s);
	}

	public StatsException(String s, Throwable e) {
		super(s, e);
	}

	public StatsException(Throwable t) {
		super(t);
	}

}
