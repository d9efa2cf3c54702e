/*
 * Base for element-wise AND and OR. evaluate pads both operands to the longer length with
 * nullToDefault. It then calls the subclass's executeFunction once per index, passing the same
 * growing result operand through every call.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

public abstract class LogicalOperator extends baseFunction {
	public enum Type { AND, OR }
	
	protected abstract String getName();
	protected abstract Operand executeFunction(Operand resultOperand, int currentItem, Operand leftHandOperand, Operand rightHandOperand) throws DVEvaluationException;
	
	// operator selector
	public static FunctionTwoOperand function(Type type) {
		switch (type) {
			case AND: 	return new AndOperator();
			case OR: 	return new OrOperator();
		}
		// Returned for a Type value that has no case above.
		return null;
	}
	
	// operator execution
	public final Operand evaluate(Operand op1, Operand op2) throws DVException {
		Operand opNew = new Operand();
		
		displayOp("Operand 2", op2);
		displayOp("Operand 1", op1);
		
		// Example: operands of 3 and 1 elements give 3 iterations, and both operands go through
		// nullToDefault with length 3, so each can be read at indices 0 to 2.
		int longestIndex = Math.max(op1.numElements(), op2.numElements());
		Operand opValue1 = op1.nullToDefault(longestIndex);
		Operand opValue2 = op2.nullToDefault(longestIndex);
		
		
		for(int i=0; i<longestIndex; i++) {
			opNew = executeFunction(opNew, i, opValue1, opValue2);
		}
		
		displayOp(getName() + " Result", opNew);
		return opNew;
	}
}
