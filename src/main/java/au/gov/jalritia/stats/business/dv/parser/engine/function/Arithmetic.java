package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

public abstract class Arithmetic extends baseFunction
{
    protected abstract String getName();
    protected abstract Operand executeFunction(Operand resultOperand, int currentItem, Operand leftHandOperand, Operand rightHandOperand) throws DVEvaluationException;

    public static enum Type { ADD, SUBTRACT, DIVIDE, MULTIPLY };
    /**
     * Returns null for any type not listed.
     */
    public static FunctionTwoOperand function(Type type) {
        switch (type) {
            case ADD:
                return new AddArithmetic();
            case SUBTRACT:
                return new SubtractArithmetic();
            case DIVIDE:
                return new DivideArithmetic();
            case MULTIPLY:
                return new MultiplyArithmetic();
            default:
                return null;
        }
    }

    public static FunctionThreeOperand functionDiv() {
        return new DivArithmetic();
    }

    public final Operand evaluate(Operand op1, Operand op2) throws DVException
    {
        Operand opNew = new Operand();
        displayOp("Operand 1", op1);
        displayOp("Operand 2", op2);

        // Check for similar operand types
        checkOperandSimilarType(op1, op2, getName());

        // null values are calculate to default datatypes (0, (space) or false)
        int longestIndex = Math.max(op1.numElements(), op2.numElements());
        // op1 is padded with default values up to the longer length.
        Operand opValue1 = op1.nullToDefault(longestIndex);

		// there is no need to regard possible null values in op2, so long as its default
        // is available
        op2.nullToDefault(op2.numElements());

        // op2 is padded to the longest length using its first element
        Operand opValue2 = op2.nullToDefault(longestIndex, op2.getElement(0));

        // Produces one result element per index. For example, [1,2,3] ADD [10] pads op2 with its
        // first element and gives [11,12,13].
        for (int i = 0; i < longestIndex; i++) {
            opNew = executeFunction(opNew, i, opValue1, opValue2);
        }

        displayOp(getName() + " Result", opNew);

        return opNew;
    }
}
