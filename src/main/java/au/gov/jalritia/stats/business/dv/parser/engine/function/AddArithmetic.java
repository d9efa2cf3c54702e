/*
 * Implements ADD for one item of two operands and appends the sum or concatenation to the result
 * operand. If the left operand is numeric, the two scaled values are added. The result is typed
 * DOUBLE when OperandDataType.DOUBLE.hasMatching accepts both types, otherwise MONETARY. A STRING
 * left operand gives concatenation, for example "ab" and "cd" give "abcd". Any other left type
 * appends nothing for that item.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.constant.OperandDataType;

public class AddArithmetic extends Arithmetic implements FunctionTwoOperand
{
    @Override
    protected String getName()
    {
        return "ADD";
    }

    @Override
    protected Operand executeFunction(Operand resultOperand, int currentItem, Operand leftHandOperand, Operand rightHandOperand) {
        if (leftHandOperand.getDataType().isNumeric()) {// is numeric
            OperandDataType dataType = null;

            // if both values are double then the result will be a double
            if(OperandDataType.DOUBLE.hasMatching(
                    leftHandOperand.getDataType(),
                    rightHandOperand.getDataType())) {
                dataType = OperandDataType.DOUBLE;
            } else {
                dataType = OperandDataType.MONETARY;
            }

            resultOperand.addValue(
                leftHandOperand.getScaledValue(currentItem)
                               .add(rightHandOperand.getScaledValue(currentItem)), 
                0,
                dataType);
        }
        else if (OperandDataType.STRING.equals(leftHandOperand.getDataType())) {
            resultOperand.addValue(
                leftHandOperand.getStringValue(currentItem) +
                rightHandOperand.getStringValue(currentItem)
            );
        }

        return resultOperand;
    }

}
