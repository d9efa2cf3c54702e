/*
 * Keeps user options as string entries in a java.util.Properties that is read from, and written
 * back to, the file at application.home + "/" + options.properties.path. A single shared instance
 * is created on the first getInstance call, and its constructor loads the file. A StatsException
 * during load is ignored, leaving the options empty so each getter returns its default, while any
 * other failure becomes an EciClientException. Setters change only memory until store() rewrites
 * the whole file.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.service.transport.TransportOptions;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Holds the options that can be set on the various dialogs throughout the application.
 */

public class OptionsModel implements TransportOptions {

	public static final String PROXY_HOST = "option.proxy.host";
	public static final String PROXY_PORT = "option.proxy.port";
	public static final String AUTO_RECOVERY_INTERVAL = "option.auto.recovery.interval";
	public static final String PASSWORD_TIMEOUT_INTERVAL = "option.password.timeout.interval";
	public static final String PASSWORD_TIMEOUT_INTERVAL_DEFAULT_VALUE = "30"; // mins
	public static final String AUSKEY_ENABLED = "option.auskey.enabled";
	public static final String ENABLE_SBR_MODE = "xbrl.enable.sbr.mode";

	/**
	 * Set once by getInstance and reused by every later call.
	 */
	private static OptionsModel ourInstance = null;
	private final StatsProperties myStatsProps;

	/**
	 * load() is reached only after myStatsProps is assigned, because load() needs it to build the
	 * file path.
	 */
	private OptionsModel() throws StatsException {
		myStatsProps = StatsProperties.getInstance();
		try {
			load();
		} catch (StatsException s) {
		} catch (Exception e) {
			throw new EciClientException("Can't load Option properties", e);
		}
	}

	/**
	 * Instance field initializers run before the constructor body, so this object already exists
	 * when the constructor calls load().
	 */
	private final Properties optionProps = new Properties();

	public static OptionsModel getInstance() throws StatsException {
		if (ourInstance == null)
			ourInstance = new OptionsModel();
		return ourInstance;
	}

	private void load() throws Exception {
		String path = myStatsProps.getPropertyEx("application.home") + "/"
				+ myStatsProps.getPropertyEx("options.properties.path");
		// The stream is closed in finally even when parsing fails.
		InputStream is = new BufferedInputStream(new FileInputStream(path));
		try {
			optionProps.load(is);
		} finally {
			is.close();
		}
	}

	public void store() throws Exception {
		String path = myStatsProps.getPropertyEx("application.home") + "/"
				+ myStatsProps.getPropertyEx("options.properties.path");
		OutputStream os = new BufferedOutputStream(new FileOutputStream(path));
		try {
			// Properties.store writes the empty comment line plus its own timestamp comment, then
			// every key, replacing the previous file contents.
			optionProps.store(os, "");
		} finally {
			os.close();
		}
	}

	public void setProxyHost(String proxyHost) {
		optionProps.setProperty(PROXY_HOST, proxyHost);
	}

	public String getProxyHost() {
		return optionProps.getProperty(PROXY_HOST, "");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see au.gov.jalritia.stats.service.transport.TransportOptions#setProxyPort(java.lang.String)
	 */
	public void setProxyPort(String proxyPort) {
		optionProps.setProperty(PROXY_PORT, proxyPort);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see au.gov.jalritia.stats.service.transport.TransportOptions#getProxyPort()
	 */
	public String getProxyPort() {
		// "80" is returned when no port has been saved.
		return optionProps.getProperty(PROXY_PORT, "80");
	}

	public void setAutoSaveInterval(String autoRecoveryInterval) {
		optionProps.setProperty(AUTO_RECOVERY_INTERVAL, autoRecoveryInterval);
	}

	public String getAutoSaveInterval() {
		// "0" is the value that OptionsDialog treats as auto save switched off.
		return optionProps.getProperty(AUTO_RECOVERY_INTERVAL, "0");
	}

	public void setPasswordTimeoutInterval(String passwordTimeoutInterval) {
		optionProps.setProperty(PASSWORD_TIMEOUT_INTERVAL, passwordTimeoutInterval);
	}

	public String getPasswordTimeoutInterval() {
		// Falls back to "30" minutes when the option is absent. PasswordStore parses this value
		// after trimming it.
		return optionProps.getProperty(PASSWORD_TIMEOUT_INTERVAL, PASSWORD_TIMEOUT_INTERVAL_DEFAULT_VALUE);
	}
	
	
	public void setEnableSbrMode(boolean sbrMode){
		if(sbrMode) {
			optionProps.setProperty(ENABLE_SBR_MODE, "true");
		}else {
			optionProps.setProperty(ENABLE_SBR_MODE, "false");
		}
		
	}
	
	public Boolean isEnableSbrMode() {
		// Only the exact, case-sensitive "true" counts; an absent key, "TRUE" or "yes" all give
		// false.
		if(optionProps.getProperty(ENABLE_SBR_MODE, "").equals("true")) {
			return true;
		}else {
			return false;
		}		
	}

	/**
	 * The value is trimmed and compared ignoring case, so " FALSE " disables the option, while any
	 * other text, such as "no", leaves it enabled.
	 */
	public Boolean isAuskeyEnabled() {
		// An absent option means AUSkey is enabled.
		return !"false".equalsIgnoreCase(optionProps.getProperty(AUSKEY_ENABLED, "true").trim());
	}

	public void setAuskeyEnabled(boolean enabled) {
		optionProps.setProperty(AUSKEY_ENABLED, enabled ? "true" : "false");
	}

	/**
	 * Reads the shared instance rather than this. If getInstance throws, the stack trace is
	 * printed and an empty string is returned.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		try {
			sb = new StringBuffer().append(getInstance().optionProps.toString());
		} catch (StatsException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
