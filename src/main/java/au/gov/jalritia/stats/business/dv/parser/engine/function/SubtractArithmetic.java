/*
 * Subtracts the right operand's scaled value from the left's at one index and appends the
 * difference with scale factor 0.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.constant.OperandDataType;

public class SubtractArithmetic extends Arithmetic implements FunctionTwoOperand {
	
	@Override
	protected String getName() {
		return "SUBTRACT";
	}      

	@Override
	protected Operand executeFunction(
			Operand resultOperand, 
			int currentItem,
			Operand leftHandOperand, 
			Operand rightHandOperand) throws DVEvaluationException {
			// When hasMatching reports the string type for this pair, the call throws before
			// appending anything.
			if ( OperandDataType.STRING.hasMatching(leftHandOperand.getDataType(), rightHandOperand.getDataType()) ) {
				throw new DVEvaluationException("can not execute subtract on string");
			}
			
			OperandDataType dataType = null;
			// The result type is DOUBLE when hasMatching reports DOUBLE for the pair, and MONETARY
			// otherwise. Unlike MultiplyArithmetic, this class does not call resolveDataType.
			if ( OperandDataType.DOUBLE.hasMatching(leftHandOperand.getDataType(), rightHandOperand.getDataType()) ){
				dataType = OperandDataType.DOUBLE;
			}else{
				dataType = OperandDataType.MONETARY;
			}
			
			resultOperand.addValue(leftHandOperand.getScaledValue(currentItem).subtract(rightHandOperand.getScaledValue(currentItem)),0,dataType);
		
		return resultOperand;
	}
}
