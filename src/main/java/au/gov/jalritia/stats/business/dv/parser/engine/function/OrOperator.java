/*
 * Element-wise OR for LogicalOperator.evaluate. Each call appends one boolean, true when either
 * operand is true at currentItem, so results stay aligned by index.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.parser.Operand;

public class OrOperator extends LogicalOperator implements FunctionTwoOperand {
	protected String getName() {
		return "OR";
	}
	protected Operand executeFunction(Operand resultOperand, int currentItem, Operand leftHandOperand, Operand rightHandOperand) {
		resultOperand.addValue(leftHandOperand.isTrue(currentItem) || rightHandOperand.isTrue(currentItem));
		return resultOperand;
	}
}
