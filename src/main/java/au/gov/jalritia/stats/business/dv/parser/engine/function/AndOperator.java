/*
 * Logical AND for one item: appends true to the result only when both operands report isTrue at
 * that index.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.parser.Operand;

public class AndOperator extends LogicalOperator implements FunctionTwoOperand
{

    @Override
    protected String getName() {
        return "AND";
    }

    @Override
    protected Operand executeFunction(Operand resultOperand, int currentItem, Operand leftHandOperand, Operand rightHandOperand) {
        resultOperand.addValue(leftHandOperand.isTrue(currentItem) &&
                rightHandOperand.isTrue(currentItem));
        return resultOperand;
    }

}
