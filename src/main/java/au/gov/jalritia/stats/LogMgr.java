package au.gov.jalritia.stats;

import java.io.IOException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Logging manager. The log level and log file are read from the properties
 * file.
 * 
 */
public class LogMgr {

	/**
	 * The static block below sets this same named logger's level as well as the root's.
	 */
	private static final Logger logger = Logger.getLogger("eciClient");
	static {

		String level = "";
		String logFile = "";
		String logPath = "";

		System.out.println("logMgr initialising... ");

		try {
			// Properties must be loaded before getInstance() below. setPropertiesURL only loads on
			// its first call, so an earlier load with another path wins. Any failure here exits
			// the JVM with -1.
			StatsProperties.setPropertiesURL("eci.properties");

			StatsProperties props = StatsProperties.getInstance();
			level = props.getProperty("log.level", "INFO");
			logFile = props.getProperty("log.path", "eciClient.log");
			logPath = props.getProperty("application.home", ".") + "/"
					+ logFile;
		} catch (StatsException e1) {
			System.err.println("system error founding properties");
			e1.printStackTrace();
			System.exit(-1);
		}

		// Level.toLevel falls back to INFO for a missing or unrecognised level string.
		Logger.getRootLogger().setLevel(Level.toLevel(level, Level.INFO));
		Logger.getLogger("eciClient").setLevel(Level.toLevel(level, Level.INFO));

		try {
			// get logger
			RollingFileAppender rollingFile = new RollingFileAppender(
					new PatternLayout("%d %-5p: %m%n"),
					logPath);
			// Keeps one backup, so at most the current log file and one rolled file exist.
			rollingFile.setMaxBackupIndex(1);

			// Add the appender to
			// root logger so that anything in the API could use it.
			Logger.getRootLogger().addAppender(rollingFile);
		} catch (IOException e) {
			System.err.println("system error setup logger");
			e.printStackTrace();
			System.exit(-1);
		}

		System.out.println("Complete: logging as "
				+ Level.toLevel(level, Level.INFO) + " to " + logPath);
	}

	/**
	 * DEBUG is the only level that never raises a dialog. INFO, WARN and ERROR messages each open
	 * an ErrorDialog.
	 */
	private static enum ERROR_LEVEL {
		DEBUG(false), INFO(true), ERROR(true), WARN(true);
		private boolean raiseToErrorDialog;

		private ERROR_LEVEL(boolean raiseToErrorDialog) {
			this.raiseToErrorDialog = raiseToErrorDialog;
		}
	}

	private LogMgr() {
	}

	public static void log(String msg) {
		logger.info(msg);

		// will show dialog based on error level!
		showLogInDialog(ERROR_LEVEL.INFO, msg, null);
	}

	public static void log(String msg, Throwable e) {
		logger.info(msg, e);

		// will show dialog based on error level!
		showLogInDialog(ERROR_LEVEL.INFO, msg, e);
	}

	public static void logDebug(final String msg) {
		logger.debug(msg);

		// will show dialog based on error level!
		showLogInDialog(ERROR_LEVEL.DEBUG, msg, null);
	}

	public static void logDebug(final String msg, final Throwable t) {
		logger.debug(msg, t);

		// will show dialog based on error level!
		showLogInDialog(ERROR_LEVEL.DEBUG, msg, null);
	}

	public static void logError(String msg) {
		logger.error(msg);

		// will show dialog based on error level!
		showLogInDialog(ERROR_LEVEL.ERROR, msg, null);
	}

	public static void logError(String msg, Throwable t) {
		logger.error(msg, t);

		// will show dialog based on error level!
		showLogInDialog(ERROR_LEVEL.ERROR, msg, t);
	}

	public static void logWarning(String msg) {
		logger.warn(msg);

		// will show dialog based on error level!
		showLogInDialog(ERROR_LEVEL.WARN, msg, null);
	}

	public static void logWarning(String msg, Throwable t) {
		logger.warn(msg, t);

		// will show dialog based on error level!
		showLogInDialog(ERROR_LEVEL.WARN, msg, t);
	}

	/**
	 * passes through call to logger
	 * 
	 * @return
	 */
	public static boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	protected static void showLogInDialog(ERROR_LEVEL level,
			String errorMessage, Throwable exception) {
		// Errors while building or showing the dialog are only logged, so a log call never throws
		// from here.
		if (!level.raiseToErrorDialog)
			return;

		try {
			ErrorDialog errorDialog = new ErrorDialog();
			errorDialog.setError(errorMessage, exception);
			errorDialog.showDialog();
		} catch (Exception e) {
			logger.error("error showing dialog error!", e);
		}
	}

	public static Logger getFileLogger() {
		return logger;
	}

}
