package au.gov.jalritia.stats.constant;

/**
 * The category is the root package, so loggers named below au.gov.jalritia fall under it.
 */
public class LogConstants {
	/**
	 * Log Category.
	 */
	public static final String D2A_LOG_CATEGORY = "au.gov.jalritia";
}
