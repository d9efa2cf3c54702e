/*
 * Multiplies two operands at one index. It appends the product of the scaled values at currentItem
 * with scale factor 0 and the type given by resolveDataType.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.constant.OperandDataType;

public class MultiplyArithmetic extends Arithmetic implements FunctionTwoOperand {

	@Override
	protected String getName() {
		return "MULTIPLY";
	}           

	@Override
	protected Operand executeFunction(
			Operand resultOperand, 
			int currentItem,
			Operand leftHandOperand, 
			Operand rightHandOperand) throws DVEvaluationException {

		// When hasMatching reports the string type for this pair, the call throws before anything
		// is appended, so no partial product is left in resultOperand.
		if ( OperandDataType.STRING.hasMatching(leftHandOperand.getDataType(), rightHandOperand.getDataType()) ) {
			throw new DVEvaluationException("can not execute multiply on string");
		}
		
		resultOperand.addValue( leftHandOperand.getScaledValue(currentItem).multiply(rightHandOperand.getScaledValue(currentItem)),0,  resolveDataType(leftHandOperand, rightHandOperand));
		return resultOperand;
	}
}
