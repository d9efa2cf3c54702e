package au.gov.jalritia.stats;

import java.util.prefs.Preferences;

public class D2APreferences {

	/**
	 * returns the last used dialog location, defaults to current directory
	 * @return 
	 */
	public static String getDialogLocation() {
//		Find the preferences for this package
		Preferences userPrefs = Preferences.userNodeForPackage(D2APreferences.class);

//		Retrieve user preferences
		return userPrefs.get(DIALOG_LOCATION, ".");
	}

	public static void saveDialogLocation(String location) {
//		Find the preferences for this package
		Preferences userPrefs = Preferences.userNodeForPackage(D2APreferences.class);

//		save location
		userPrefs.put(DIALOG_LOCATION, location);
	}
	
	/**
	 *  The dialog location preference key
	 */
	private final static String DIALOG_LOCATION = "DialogLocation";
	
}
