package au.gov.jalritia.stats.business.dv.parser.engine;

/**
 * The function names the rule grammar accepts, each with the number of arguments it takes. An
 * expected count of zero means any number of arguments.
 */
public enum Functions {

	SUM(1), ABS(1), AVG(1), MAX(1), MEDIAN(1), MAD(1), MIN(1), ANY(1), ALL(1), COUNT(1), FIRST(1),
	INT(1), ISNULL(1), LAST(1), STDEV(1), LENGTH(1), ISDATE(1), SQRT(1),
	SUBTABLE(2),
	DIV(3), INJECTION(3), SURJECTION(3), BIJECTION(3),
	COND(4),
	ARRAY(0), LIST(0), MAP(0);

	private final int expectedArgs;

	private Functions(int expectedArgs) {
		this.expectedArgs = expectedArgs;
	}

	public int getExpectedArgs() {
		return expectedArgs;
	}
}
