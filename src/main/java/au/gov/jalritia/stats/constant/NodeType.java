/*
 * Maps node type names to int codes 0 to 11 by their index in ourValidValues, found through
 * StatsUtil.indexOf, where a result of zero or more counts as found. The int constants must stay
 * in the same order as that array for toInt and toString to agree.
 */
package au.gov.jalritia.stats.constant;

import au.gov.jalritia.stats.StatsUtil;

public class NodeType {

	// Needs to match constants defined below
	private static final String[] ourValidValues = { "SIMPLE_NODE", "CONSTANT", "FUNCTION_MANY", "FUNCTION_ONE",
			"FUNCTION_TWO", "FUNCTION_THREE", "IDENTIFIER", "OPERATION", "OPERATOR", "SCOPED_IDENTIFIER",
			"SCOPED_SCRIPTLET", "SCRIPTLET" };

	private static final int MIN = 0;

	public static final int SIMPLE_NODE = 0;
	public static final int CONSTANT = 1;
	public static final int FUNCTION_MANY = 2;
	public static final int FUNCTION_ONE = 3;
	public static final int FUNCTION_TWO = 4;
	public static final int FUNCTION_THREE = 5;
	public static final int IDENTIFIER = 6;
	public static final int OPERATION = 7;
	public static final int OPERATOR = 8;
	public static final int SCOPED_IDENTIFIER = 9;
	public static final int SCOPED_SCRIPTLET = 10;
	public static final int SCRIPTLET = 11;

	private static final int MAX = 11;

	public static boolean isValid(String value) {
		return ( StatsUtil.indexOf(value, ourValidValues) >= MIN );
	}

	/**
	 * An unknown name comes back as -1 rather than a default, so callers must check the result
	 * before using it. Passing it on, toString(-1) gives "Invalid nodeType -1".
	 */
	public static int toInt(String value) {
		int ret = StatsUtil.indexOf(value, ourValidValues);
		if (ret == -1) {
			ret = -1;
		}
		return ret;
	}

	public static String toString(int value) {
		return ( (value < MIN || value > MAX) ? ("Invalid nodeType " + value) : ourValidValues[value] );
	}
}
