/*
 * Gives the Comparison base its not-equal test: numbers differ only when compareTo is non-zero, so
 * 1.0 and 1.00 count as equal, and strings are compared ignoring case.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import java.math.BigDecimal;

public class NotEqualComparison  extends Comparison implements	ComparisonFunction {

	
	@Override
	protected String getName() {
		return "NOT_EQUAL";
	}                                       

	@Override
	protected boolean isNumericFunction(BigDecimal value1, BigDecimal value2){
		return value1.compareTo(value2)!=0;
	}
	
	@Override
	protected boolean isStringFunction(String value1, String value2){
		return !value1.equalsIgnoreCase(value2);
	}
}
