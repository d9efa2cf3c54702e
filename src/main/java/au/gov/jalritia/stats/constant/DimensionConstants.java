/*
 * Key strings for two dimension slots and their values, three upper-case dimension codes and a
 * column key.
 */
package au.gov.jalritia.stats.constant;

public interface DimensionConstants {
	public static final String DIM1 = "dim1";
	public static final String DIM2 = "dim2";
	public static final String DIM1Val = "dim1Val";
	public static final String DIM2Val = "dim2Val";
	public static final String GEOG = "GEOG";
	public static final String COB = "COB";
	public static final String CURRENCY = "CURRENCY";
	public static final String COL = "col";
}
