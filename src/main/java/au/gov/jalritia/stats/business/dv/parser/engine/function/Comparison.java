/*
 * Base for comparison functions: function maps a Type to its concrete class. evaluate compares two
 * operands item by item and folds the results into one boolean operand. Subclasses supply
 * isNumericFunction and isStringFunction. The first operand's data type picks numeric or string
 * comparison, and numeric values are rounded according to precisionMode before comparing.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.constant.OperandDataType;

import java.math.BigDecimal;
import java.math.RoundingMode;

public abstract class Comparison extends baseFunction implements ComparisonFunction
{
    protected abstract String getName();
    protected abstract boolean isNumericFunction(BigDecimal value1, BigDecimal value2);
    protected abstract boolean isStringFunction(String value1, String value2);

	public enum Type
	{
		EQUAL, ALMOST_EQUAL, NOT_EQUAL,
		GREATER_THAN, GREATER_THAN_EQUAL,
		LESS_THAN, LESS_THAN_EQUAL
	}

	static enum PrecisionMode {NO_PRECISION, FORM_PRECISION, FIXED_CENTS_PRECISION};

    public static ComparisonFunction function(Type type)
	{
        switch (type) {
            case EQUAL:
                return new EqualComparison();
            case ALMOST_EQUAL:
                return new AlmostEqualComparison();
            case NOT_EQUAL:
                return new NotEqualComparison();
            case GREATER_THAN:
                return new GreaterThanComparison();
            case GREATER_THAN_EQUAL:
                return new GreaterThanEqualComparison();
            case LESS_THAN:
                return new LessThanComparison();
            case LESS_THAN_EQUAL:
                return new LessThanEqualComparison();
            default:
                return null;
        }
    }

	/**
	 * By default MONETARY values are rounded to the caller's formPrecision. FIXED_CENTS_PRECISION
	 * rounds them to 2 places, and NO_PRECISION, set by AlmostEqualComparison, leaves them as they
	 * are.
	 */
	protected PrecisionMode precisionMode = PrecisionMode.FORM_PRECISION;

    @Override
    public final Operand
			evaluate(Operand op1, Operand op2, int formPrecision) throws DVException
    {
        Operand opNew = new Operand();

        checkOperandSimilarType(op1, op2, this.getName());

        // validate op1 and op2, can have only 1 value in both or the same
        // number of value in both (there can be a nullvalue)
        if (op1.numElements() > 1 && op2.numElements() > 1 && op1.numElements() != op2.numElements()) {
            // Lengths must match unless one side has a single value: 3 against 1 or 3 against 3
            // pass, but 3 against 2 is rejected here.
            throw new DVEvaluationException(
                    "Comparisons between operands with a different number of values\n" +
                    "are only allowed if one of the operands has a single value.\n" +
                    op1 + "\n" +
					op2
            );
        }

        // Both operands are brought to the longer length through nullToDefault with their default
        // first element, so a single value such as 5 is compared with each item of [3,5,7].
        int longestIndex = Math.max(op1.numElements(), op2.numElements());
        Operand opValue1 = op1.nullToDefault(longestIndex, op1.getDefaultElement(0));
        Operand opValue2 = op2.nullToDefault(longestIndex, op2.getDefaultElement(0));

        for (int i = 0; i < longestIndex; i++) {
            // Only opValue1's type picks the branch; checkOperandSimilarType has already checked
            // that the two operands match.
            if (opValue1.getDataType().isNumeric()) {

				BigDecimal value1 = getNumericValue(opValue1, i, formPrecision);
				BigDecimal value2 = getNumericValue(opValue2, i, formPrecision);

				opNew.addValue(isNumericFunction(value1, value2));
            } else {
                String value1 = opValue1.getStringValue(i);
                String value2 = opValue2.getStringValue(i);

                opNew.addValue(isStringFunction(value1, value2));
            }
        }

        // The per-item booleans are then collapsed through opNew.isTrue() into a single-value
        // operand, so callers get one result however many items were compared.
        displayOp(getName() + " Result", opNew);

        // convert false null to false
        return new Operand(opNew.isTrue());
    }

	private BigDecimal getNumericValue(Operand opValue, int index, int formPrecision)
	{
		BigDecimal value = opValue.getScaledValue(index);

		if (precisionMode != PrecisionMode.NO_PRECISION)
		{
			if (precisionMode == PrecisionMode.FORM_PRECISION)
			{
				// In FORM_PRECISION mode non-monetary values stay unrounded; with formPrecision 0,
				// MONETARY values 10.4 and 10.0 both become 10 and compare equal.
				if ( ! opValue.getDataType().equals(OperandDataType.MONETARY))
					return value;

				value = applyFormPrecision(value, formPrecision);
			}
			else if (precisionMode == PrecisionMode.FIXED_CENTS_PRECISION &&
									opValue.getDataType() == OperandDataType.MONETARY)
			{
				value = applyFormPrecision(value, 2);
			}
		}

		return value;
	}

	/**
	 * HALF_UP rounding: 2.345 at 2 places becomes 2.35.
	 */
	private BigDecimal applyFormPrecision(BigDecimal value, int decimalPlace)
	{
		// ONLY utilise formPrecision on MONETARY operand
		value = value.setScale(decimalPlace, RoundingMode.HALF_UP);
		return value;
	}
}
