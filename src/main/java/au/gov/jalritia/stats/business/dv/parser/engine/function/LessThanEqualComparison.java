/*
 * Supplies the less-than-or-equal test to the Comparison base: numbers compare by BigDecimal
 * value, and strings compare lexically, ignoring case.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import java.math.BigDecimal;

public class LessThanEqualComparison extends Comparison implements ComparisonFunction {
  @Override
  protected String getName() {
    return "LESS_THAN_EQUAL";
  }

  @Override
  protected boolean isNumericFunction(BigDecimal value1, BigDecimal value2) {
    // compareTo ignores scale, so 2.0 <= 2.00 holds because the two compare as equal.
    return value1.compareTo(value2) <= 0;
  }

  @Override
  protected boolean isStringFunction(String value1, String value2) {
    return value1.compareToIgnoreCase(value2) <= 0;
  }
}
