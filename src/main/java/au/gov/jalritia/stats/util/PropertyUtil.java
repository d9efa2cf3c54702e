/*
 * Loads settings lazily from the file named by the d2a_ear_properties_location system property
 * into one static Properties table and answers lookups from that table.
 */
package au.gov.jalritia.stats.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertyUtil {
	private static Properties properties = new Properties();
	private static final Logger log = Logger.getLogger(PropertyUtil.class.getName());

	/**
	 * Loads on first use and returns "Not Found" for a key that is absent or has an empty value.
	 * If loading failed, the table stays empty and each later call tries the file again.
	 */
	public static String get(String key) {
		if (properties.isEmpty()) loadPropertyFile();
		return properties.getProperty(key, "").isEmpty() ? "Not Found"
				: properties.getProperty(key);
	}

	private static void loadPropertyFile() {
		// When this system property is unset, nothing is loaded and every lookup returns "Not
		// Found".
		String propertyFileLocation = System.getProperty("d2a_ear_properties_location");
		if (propertyFileLocation == null) {
			log.error("Property file location is not set");
			return;
		}
		InputStream input = null;
		try {
			input = new FileInputStream(propertyFileLocation);
			properties.load(input);			
		} catch (FileNotFoundException e) {
			log.error("Failed to load property files",e);
		} catch (IOException e) {
			log.error("Failed to load property files",e);
		} finally {
			   	     
		        try {
					if (input != null)
						input.close();
				} catch (IOException e) {
					log.error("Failed to close property files",e);
				}
		}
	}
}
