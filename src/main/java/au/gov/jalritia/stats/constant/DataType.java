/*
 * Maps data type names to int codes by their index in ourDataTypeValidValues. It answers category
 * questions by looking the name up in a smaller array through StatsUtil.indexOf, where a result of
 * zero or more counts as found.
 */
package au.gov.jalritia.stats.constant;

import au.gov.jalritia.stats.StatsUtil;

public class DataType {

	// Needs to match constants defined below
	private static final String[] ourDataTypeValidValues = { "DOUBLE", "MONETARY", "TEXT", "ABSOLUTE" };
	private static final String[] ourApplyScalefactor = { "MONETARY", "ABSOLUTE" };
	private static final String[] ourIsNumeric = { "MONETARY", "DOUBLE", "ABSOLUTE" };
	private static final String[] ourIsPositiveNumeric = { "ABSOLUTE" };

	private static final int MIN = 0;

	public static final int DOUBLE = 0;
	public static final int MONETARY = 1;
	public static final int TEXT = 2;
	public static final int ABSOLUTE = 3;

	private static final int MAX = 3;

	public static boolean canScalefactorBeApplied(String dataType) {
		return ( StatsUtil.indexOf(dataType, ourApplyScalefactor) >= MIN );
	}

	public static boolean isNumeric(String dataType) {
		return ( StatsUtil.indexOf(dataType, ourIsNumeric) >= MIN );
	}

	public static boolean isPositiveNumeric(String dataType) {
		return ( StatsUtil.indexOf(dataType, ourIsPositiveNumeric) >= MIN );
	}

	public static boolean isValid(String dataType) {
		return ( StatsUtil.indexOf(dataType, ourDataTypeValidValues) >= MIN );
	}

	public static boolean isNotValid(String dataType) {
		return !isValid(dataType);
	}

	/**
	 * A name that is not found becomes TEXT, so toInt("STRING") gives 2, and toString(2) then
	 * yields "TEXT" rather than the name passed in.
	 */
	public static int toInt(String dataType) {
		int ret = StatsUtil.indexOf(dataType, ourDataTypeValidValues);
		// unknown data types are treated as text
		if (ret == -1) {
			ret = TEXT;
		}
		return ret;
	}

	public static String toString(int dataType) {
		// Codes outside 0 to 3 return a message instead of throwing; for example, toString(4)
		// returns "Invalid dataType 4".
		return ( (dataType < MIN || dataType > MAX) ? ("Invalid dataType " + dataType) : ourDataTypeValidValues[dataType] );
	}
}
