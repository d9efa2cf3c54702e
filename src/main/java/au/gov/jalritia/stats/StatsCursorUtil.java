package au.gov.jalritia.stats;

import java.awt.Cursor;

/**
 * Get cursor type for friendlier application integration
 * 
 */
public class StatsCursorUtil {

	public static Cursor getDefaultCursor() {
		return Cursor.getDefaultCursor();
	}

	/**
	 * Returns one shared cursor created when the class loads.
	 */
	public static Cursor getWaitCursor() {
		return ourWaitCursor;
	}

	// Variables...
	private static Cursor ourWaitCursor = Cursor
			.getPredefinedCursor(Cursor.WAIT_CURSOR);
}
