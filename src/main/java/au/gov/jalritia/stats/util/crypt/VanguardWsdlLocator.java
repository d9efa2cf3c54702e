/*
 * Holds one process-wide WSDL location that can be set only once; lookups return it, or the
 * caller's default if it was never set.
 */
package au.gov.jalritia.stats.util.crypt;

public final class VanguardWsdlLocator {
	private String location;
	private static VanguardWsdlLocator instance;

	private VanguardWsdlLocator() {
		throw new UnsupportedOperationException();
	}

	private VanguardWsdlLocator(String location) {
		this.location = location;
	}

	/**
	 * A second call throws, so the first location stays fixed.
	 */
	public synchronized static void initialise(String location) {
		if (instance != null)
			throw new IllegalStateException("Already initialised");
		instance = new VanguardWsdlLocator(location);
	}

	public synchronized static String getLocation(String defaultValue) {
		if (instance == null)
			return defaultValue;

		return instance.location;
	}

}
