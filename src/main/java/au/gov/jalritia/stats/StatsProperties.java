package au.gov.jalritia.stats;

import au.gov.jalritia.stats.util.crypt.SymmetricCrypt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Manages properties and provides some useful methods
 *
 */
public class StatsProperties extends java.util.Properties {
	private static final org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(StatsProperties.class.getName());

	/** the loader that will be used to load any other resources */
	private ClassLoader myLoader = ClassLoader.getSystemClassLoader();
	/** Version UID */
	private static final long serialVersionUID = -3767462653273765512L;
	public static final String DEFAULT_ECI_PROPERTIES = "eci.properties";

	/** We use a singleton! */
	private static StatsProperties ourInstance = null;

	/** Protected constructor */
	protected StatsProperties() {
	}

	/** Loads the properties from the given properties resource, or from a file of that name if no such resource exists.
	 * @param props the name of the properties resource or file
	 * @throws StatsException
	 */
	protected StatsProperties(String props) throws StatsException {
		// The classpath is tried first, then a file path. A missing file fails at openStream and
		// is reported as "Can't find resource".
		try {
			URL myPropsURL = ClassLoader.getSystemClassLoader().getResource(props);
			InputStream stream =  null;
			if (myPropsURL == null) {
				try {
					File file = new File(props);
					myPropsURL = file.toURI().toURL();
					if (myPropsURL == null) {
						throw new StatsException("Can't find resource '" + props + "'");
					}
					stream =  myPropsURL.openStream();
				} catch (Exception ex) {
					throw new StatsException("Can't find resource '" + props + "'", ex);
				}
			} else {
				stream =  myPropsURL.openStream();
			}
			try {
				load(stream);
			} finally {
				stream.close();
			}
		} catch (IOException ex) {
			throw new StatsException("Can't load properties from " + props, ex);
		}
	}

	public StatsProperties(URL props) throws StatsException {
		// Prints the source URL to stdout, which happens before logging is set up.
		System.out.println(String.format("using properties from %s", props.toString()));
		loadPropertiesFromURL(props, this);
	}

	private void loadPropertiesFromURL(URL url, Properties target) throws StatsException {
		try {
			InputStream stream = url.openStream();
			// The stream is closed even if load fails, and all failures are wrapped in
			// StatsException.
			try {
				target.load(stream);
			} finally {
				stream.close();
			}
		} catch (Exception ex) {
			throw new StatsException("Can't load properties from " + url, ex);
		}
	}

	public static StatsProperties setPropertiesURL() throws StatsException {
		if (ourInstance == null) {
			setPropertiesURL(DEFAULT_ECI_PROPERTIES);
		}
		return ourInstance;
	}

	/** Gets the properties object to access the properties */
	public static StatsProperties setPropertiesURL(String props) throws StatsException {
		// Only the first call loads. Later calls return the existing singleton whatever path they
		// are given.
		if (ourInstance == null) {
			URL propsUrl = ClassLoader.getSystemClassLoader().getResource(props);
			if (propsUrl == null) { // check if it's a file
				// getFileURL does not check that the file exists; a missing file only fails when
				// loading.
				propsUrl = getFileURL(props);
			}
			setPropertiesURL(propsUrl);

			// A system property named "eci.properties" gives a file path whose entries replace
			// matching keys from the base file. It applies only on the first load.
			String override = System.getProperty(DEFAULT_ECI_PROPERTIES);
			if (override != null && override.trim().length() > 0) {
				URL overrideURL = getFileURL(override);
				Properties ovr = new Properties();
				System.out.println(String.format("Overriding properties from %s.",overrideURL.toString()));
				// Loaded into a separate Properties and then copied with putAll, so override
				// values win.
				ourInstance.loadPropertiesFromURL(overrideURL, ovr);
				ourInstance.putAll(ovr);
			}
		}
		return ourInstance;
	}

	/** Generates an URL for a given file string / URL. 
	 * @param props file location as string, not URL format
	 * @return
	 * @throws StatsException if cannot get the URL from the Filename
	 */
	private static URL getFileURL(String props) throws StatsException {
		File file = new File(props);
		URL url = null;
		try {
			url = file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new StatsException("Can't find resource '" + props + "' MalformedURLException", e);
		}
		if (url == null) {
			throw new StatsException("Can't find resource '" + props + "'");
		}
		return url;
	}

	/** Gets the properties object to access the properties
	 * @param props the URL of the properties file, overides the default search path.
	 * @throws StatsException
	 */
	private static StatsProperties setPropertiesURL(URL props) throws StatsException {
		if (ourInstance == null) {
			ourInstance = new StatsProperties(props);
		}
		return ourInstance;
	}

	/** Gets the properties singleton.
	 * You should call setPropertiesURL() before the first call to the get() methods.
	 */
	public static StatsProperties getInstance() {
		// Does not load anything or throw. It returns null, so get() and callers fail with
		// NullPointerException.
		if (ourInstance == null) {
			log.fatal("setPropertiesURL() must be called before the first getInstance() call.");
		}
		return ourInstance;
	}

	/**
	 * Shorthand for getting the properties singleton and then getting its property
	 * @param propertyKey The key, a string.
	 * @return The property value, as a string.
	 */
	public static String get(String propertyKey) {
		return getInstance().getProperty(propertyKey);
	}

	/**
	 * Shorthand for getting the properties singleton and then getting its property.
	 * @param key The key, a string.
	 * @param defaultValue a default value to be returned if no value exists in the properties
	 * @return The property value, as a string.
	 */
	public static String get(String key, String defaultValue) {
		return getInstance().getProperty(key, defaultValue);
	}

	/**
	 * @param loader the loader that will be used to load any other resources
	 * @see #getClassLoader()
	 */
	public void setClassLoader(ClassLoader loader) {
		myLoader = loader;
	}
	/**
	 *  @return the loader that will be used to load any other resources - defaults to ClassLoader.getSystemClassLoader()
	 * @see #setClassLoader(ClassLoader)
	 */
	public ClassLoader getClassLoader() {
		return myLoader;
	}

	/** Gets the URL for a named resource, such as a image, ini file etc. The resources will be loaded using the 'loader' 
	 * 	member which can be set using setClassLoader(ClassLoader).
	 * @param path the path of the url
	 * @return the URL of the resource
	 * @throws StatsException - if the resource does not exist
	 */
	public URL getResourceEx(String path) throws StatsException {
		// myLoader only affects resource lookups. Loading the properties always uses the system
		// class loader.
		URL url = getClassLoader().getResource(path);
		if (url == null) {
			throw new StatsException("Can't find resource named '" + path + "'");
		}
		return url;
	}

	public URL getResourceFromPropertyEx(String property) throws StatsException 
	{
		return getResourceEx(getPropertyEx(property));
	}
	
	public String getPropertyEx(String name) throws StatsException 
	{
		// Unlike getProperty, this throws for a missing key instead of returning null.
		String prop = super.getProperty(name);
		if (prop == null) {
			throw new StatsException(String.format("Can't find property named '%s'", name));
		}
		return prop;
	}

	/**
	 * Stored values are decrypted, but the default is returned as given, without decryption.
	 */
	public String getEncryptedProperty(String key, String defaultValue) {
		String prop = super.getProperty(key);
		if (prop == null) {
			return defaultValue;
		}
		return SymmetricCrypt.decrypt(prop);
	}

	public String getEncryptedProperty(String key) {
		String prop = super.getProperty(key);
		if (prop == null) {
			return null;
		}
		return SymmetricCrypt.decrypt(prop);
	}

	public String getEncryptedPropertyEx(String key) throws StatsException {
		String prop = super.getProperty(key);
		if (prop == null) {
			throw new StatsException("Can't find property named '" + key);
		}
		return SymmetricCrypt.decrypt(prop);
	}
}
