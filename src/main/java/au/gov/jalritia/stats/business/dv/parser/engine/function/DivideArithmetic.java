/*
 * Divides the left operand by the right at one item index and appends the quotient to the result
 * operand; string operands are rejected and a zero divisor becomes a DVEvaluationException.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.constant.OperandDataType;

import java.math.RoundingMode;

public class DivideArithmetic extends Arithmetic implements FunctionTwoOperand {

	@Override
	protected String getName(){
		return "DIVIDE";
		
	}
	
	@Override
	protected Operand executeFunction(Operand resultOperand, int currentItem, Operand leftHandOperand,
			Operand rightHandOperand) throws DVEvaluationException {

		if (OperandDataType.STRING.hasMatching(leftHandOperand.getDataType(), rightHandOperand.getDataType())) {
			throw new DVEvaluationException ("can not execute divide on string");
		}
 
		try {
		    // The quotient is rounded HALF_UP to MAX_PRECISION_SCALE (14) decimal places, so 1
		    // divided by 3 gives 0.33333333333333; BigDecimal.divide throws ArithmeticException on
		    // a zero divisor.
		    resultOperand.addValue(leftHandOperand.getScaledValue(currentItem).divide(
			            rightHandOperand.getScaledValue(currentItem), MAX_PRECISION_SCALE, RoundingMode.HALF_UP),0,
					resolveDataType(leftHandOperand, rightHandOperand));
		} catch (ArithmeticException ex) {
			throw new DVEvaluationException ("Division by zero" + 
		"\nOperand 1 " + leftHandOperand.toString() +
		"\nOperand 2 " + rightHandOperand.toString() + "\n");
			
		}
		
		return resultOperand;
		
	}
	
}
