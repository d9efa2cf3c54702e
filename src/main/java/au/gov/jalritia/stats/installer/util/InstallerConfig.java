/*
 * Exposes the settings read from installer.cfg through one lazily created shared instance that
 * passes each key lookup to a TextFileConfig built from that file name.
 */
package au.gov.jalritia.stats.installer.util;

import java.io.IOException;

public class InstallerConfig {
	
	private static String configFile = "installer.cfg";
	private static InstallerConfig config;
	private TextFileConfig txtConfig;

	private InstallerConfig() throws IOException {
		init();
	}
	
	/**
	 * Synchronized so that concurrent first calls build only one instance; if the constructor
	 * throws, config stays null and the next call tries again.
	 */
	public static synchronized InstallerConfig getInstance() throws IOException {
		if (config == null) {
			config = new InstallerConfig();
		}
		return config;
	}

	public String getProperty(String key) {
		return txtConfig.getProperty(key);
	}
	
	private void init() throws IOException {
		txtConfig = new TextFileConfig(configFile);
	}
}
