/*
 * ALMOST_EQUAL comparison: numbers match when their relative difference is within 0.01, and
 * strings match when equal ignoring case.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AlmostEqualComparison extends Comparison implements ComparisonFunction
{
    final BigDecimal ALMOST_FACTOR = new BigDecimal("0.01");

	public AlmostEqualComparison()
	{
        // Turns off the rounding that Comparison applies to MONETARY values, so isNumericFunction
        // gets the raw scaled values.
        this.precisionMode = PrecisionMode.NO_PRECISION;
    }

    @Override
    protected String getName() {
        return "ALMOST_EQUAL";
    }

    @Override
    protected boolean isNumericFunction(BigDecimal value1, BigDecimal value2) {
        BigDecimal differenceValue = calculateDifference(value1, value2);

        // true if the absolute difference is within ALMOST_FACTOR
        return differenceValue.abs().compareTo(ALMOST_FACTOR) <= 0;
    }

    @Override
    protected boolean isStringFunction(String value1, String value2) {
        return value1.equalsIgnoreCase(value2);
    }

    private BigDecimal calculateDifference(BigDecimal value1, BigDecimal value2)
    {
        BigDecimal differenceValue;

        // A zero divisor falls back to value1 itself, so against zero only values within 0.01 of
        // zero match. Otherwise the difference is value1/value2 − 1 at scale 14: 101 against 100
        // gives 0.01 (match), and 102 against 100 gives 0.02 (no match).
        if (value2.compareTo(BigDecimal.ZERO) == 0) {
            differenceValue = value1;
        } else {
            BigDecimal divisionResult = value1.divide(value2, MAX_PRECISION_SCALE, RoundingMode.HALF_UP);
            differenceValue = divisionResult.subtract(BigDecimal.ONE);
        }

        return differenceValue;
    }
}
