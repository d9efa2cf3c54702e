/*
 * Code strings for revision types, data edit fail kinds and error types, with two int type codes
 * and one-letter revision flags. REVISION_DRAFT holds "D", the same value as
 * RmServerParams.REVISION_TYPE_D.
 */
package au.gov.jalritia.stats.constant;

public class TypeCode {

	/** Revision Type */
	public static final String NIL = "NIL";
	public static final String BUDGET = "BUDGET";
	public static final String ESTIMATED = "ESTIMATED";
	public static final String ACTUAL = "ACTUAL";

	// Attribute description code for Data Edit fails
	public static final String BASIC_DATA = "BASIC_DATA";
	public static final String DERIVATION = "DERIVATION";
	public static final String ESTIMATION = "ESTIMATION";
	public static final String VALIDATION = "VALIDATION";
	public static final String FORMLESS_FACT = "FORMLESS_FACT";
	public static final String SCRIPTLET = "SCRIPTLET";
	public static final String COHORT_GROUP = "COHORT_GROUP";
	/**
	 * These two are ints, unlike the string codes around them, so they are compared with == rather
	 * than equals.
	 */
	public static final int TYPE_NOT_SPECIFIED = 0;
	public static final int TYPE_COHORT = 1;


	// Error Types
	public static final String DATA = "DATA";
	public static final String SYNTAX = "SYNTAX";
	public static final String EVALUATION = "EVALUATION";
	public static final String SYSTEM = "SYSTEM";

	/** Revision type flags */
	public static final String REVISION_FINAL = "F";
	public static final String REVISION_DRAFT = "D";

}
