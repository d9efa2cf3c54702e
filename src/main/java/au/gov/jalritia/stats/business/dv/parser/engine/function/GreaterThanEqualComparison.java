/*
 * Greater-or-equal test for Comparison: numerically 2.00 >= 2 holds because scale is ignored, and
 * strings compare ignoring case, so "abc" >= "ABC" is true.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import java.math.BigDecimal;

public class GreaterThanEqualComparison extends Comparison implements ComparisonFunction {

	protected String getName(){
		return "GREATER_THAN_EQUAL";
	}
	
	@Override
	protected boolean isNumericFunction(BigDecimal bigDecimal1, BigDecimal bigDecimal2) {
		 return bigDecimal1.compareTo(bigDecimal2) >= 0;
	}

	@Override
	protected boolean isStringFunction(String string1, String string2) {
		 return string1.compareToIgnoreCase(string2) >= 0;
	}

}
