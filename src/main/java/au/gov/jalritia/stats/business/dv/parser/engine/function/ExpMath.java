/*
 * Pads both operands to the longer length, then raises each base to its matching exponent index by
 * index. Each result is cut to at most 14 significant digits.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ExpMath extends baseFunction implements FunctionTwoOperand {

	/*
	 * Raises each value of op1 to the power of the matching value of op2
	 */
	@Override
	public Operand evaluate(Operand op1, Operand op2) throws DVException {

		String functionName = "EXP";
		Operand opNew = new Operand();
		
		displayOp("Operand 2", op2);
		displayOp("Operand 1", op1);
        checkOperandIsNumeric(op1, functionName);
        checkOperandIsNumeric(op2, functionName);
		int longestIndex = Math.max(op1.numElements(), op2.numElements());
		
		Operand opValue1 = op1.nullToDefault(longestIndex);
        Operand opValue2 = op2.nullToDefault(longestIndex);

		
		for (int idx=0; idx< longestIndex; idx++) {
			BigDecimal result = BigDecimal.ZERO;

			BigDecimal value = opValue1.getScaledValue(idx);
			BigDecimal exponent = opValue2.getScaledValue(idx);
			// A positive whole exponent such as 3 or 3.0 takes the exact BigDecimal path; zero,
			// negative or fractional exponents such as 0.5 go through Math.pow on doubles.
			boolean isInt = (exponent.intValue() == exponent.doubleValue());
			if (isInt && (exponent.intValue()>0)) {
				// positive whole exponent: exact BigDecimal power
				result = value.pow(exponent.intValue());
				if (result.scale()>MAX_PRECISION_SCALE) {
					result.precision();
					// The new scale keeps 14 significant digits; 0.5 to the 20th has scale 20 and
					// precision 14, so adj stays 20 and no digits are lost.
					int adj = result.scale()+(MAX_PRECISION_SCALE - result.precision());
					result = result.setScale(adj, RoundingMode.HALF_UP).stripTrailingZeros();
				}
			} else {
				// use a double
				double dresult = Math.pow(value.doubleValue(), exponent.doubleValue());
				// put the result back into BigDecimal
				result = BigDecimal.valueOf(dresult);
				if (result.precision()>MAX_PRECISION_SCALE) {
					// Applies the same 14-significant-digit cut when the double result carries
					// more than 14 digits.
					int adj = result.scale()-(result.precision()-MAX_PRECISION_SCALE);
					result = result.setScale(adj, RoundingMode.HALF_UP).stripTrailingZeros();
				}
			}
			
			opNew.addValue(result,0);
	
		}
				
        return opNew;
	}
	
	
}
