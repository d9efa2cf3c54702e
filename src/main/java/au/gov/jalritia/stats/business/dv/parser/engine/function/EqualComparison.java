/*
 * Equality test for Comparison: numbers compare by value ignoring scale, so 2.0 equals 2.00, and
 * strings match ignoring case.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import java.math.BigDecimal;

public class EqualComparison extends Comparison implements ComparisonFunction {

	protected String getName(){
		return "EQUAL";
	}
	
	@Override
	protected boolean isNumericFunction(BigDecimal bigDecimal1, BigDecimal bigDecimal2) {
		 return bigDecimal1.compareTo(bigDecimal2) == 0;
	}

	@Override
	protected boolean isStringFunction(String string1, String string2) {
		 return string1.equalsIgnoreCase(string2);
	}

}
