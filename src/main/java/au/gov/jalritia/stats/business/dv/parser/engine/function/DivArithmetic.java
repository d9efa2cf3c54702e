package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.math.BigDecimal;

/**
 * DIV (object_1, object_2, substitute_value)
 * 
 * Divides object_1 by object_2; where object_2 is null or zero the result
 * is substitute_value.
 */
public class DivArithmetic extends baseFunction implements FunctionThreeOperand {

	@Override
	public Operand evaluate(Operand op1, Operand op2, Operand defaultOnNullDivide) throws DVException {

		String functionName = "DIV";
		displayOp("Operand 1", op1);
		displayOp("Operand 2", op2);
		displayOp("Operand 3", defaultOnNullDivide);

        checkOperandIsNumeric(op1, functionName);
        checkOperandIsNumeric(op2, functionName);
        
        // A single substitute serves every position where the denominator is null or zero.
        if (defaultOnNullDivide.numElements() > 1 ) {
			throw new DVEvaluationException ("The division substitution operand must only have one value");
		}
       
		// Both operands are padded to the longer length.
		int longestIndex = Math.max(op1.numElements(), op2.numElements());
		
		Operand opValue1 = op1.nullToDefault(longestIndex);
        op2.nullToDefault(op2.numElements());
        Operand opValue2 = op2.nullToDefault(longestIndex, op2.getElement(0));

		for (int i=0; i<longestIndex; i++) {
			// The numerator becomes the substitute and the denominator one, so DIVIDE returns the
			// substitute. For example, 5/0 with substitute 7 becomes 7/1 = 7.
			if (opValue2.getElement(i).isNull() || BigDecimal.ZERO.compareTo(opValue2.getElement(i).getUnScaledValue()) == 0) {
				// if denominator is zero or null then we should not evaluate this 
				// so we insert a default value
				opValue1.getElement(i).setValue(defaultOnNullDivide.getScaledValue(),0);
				opValue2.getElement(i).setValue(BigDecimal.ONE,0);
			}
		}
        
        return Arithmetic.function(Arithmetic.Type.DIVIDE).evaluate(opValue1, opValue2);

    }

}
