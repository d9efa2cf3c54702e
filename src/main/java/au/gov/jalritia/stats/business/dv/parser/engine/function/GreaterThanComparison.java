/*
 * Greater-than test for Comparison: numbers compare by value ignoring scale, and strings compare
 * ignoring case, so "b" is greater than "A".
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import java.math.BigDecimal;

public class GreaterThanComparison extends Comparison implements ComparisonFunction {

	protected String getName(){
		return "GREATER_THAN";
	}

	@Override
	protected boolean isNumericFunction(BigDecimal bigDecimal1, BigDecimal bigDecimal2) {
		 return bigDecimal1.compareTo(bigDecimal2) > 0;
	}

	@Override
	protected boolean isStringFunction(String string1, String string2) {
		 return string1.compareToIgnoreCase(string2) > 0;
	}

}
