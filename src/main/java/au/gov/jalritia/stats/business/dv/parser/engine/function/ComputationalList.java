/*
 * Base for list functions: evaluate feeds each operand of the list, in order, to the subclass's
 * executeFunction, which adds to a single result operand. function maps ARRAY, LIST and MAP to
 * their classes, and functionCond returns a CondComputational as a four-operand function.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.List;

public abstract class ComputationalList extends baseFunction implements FunctionListOperand
{
    protected abstract String getName();
    protected abstract Operand executeFunction(Operand opNew, Operand op) throws DVEvaluationException;

    public static enum Type { ARRAY, LIST, MAP };

    public static FunctionListOperand function(Type type) {
        switch (type) {
            case ARRAY:
                return new ArrayComputational();
            case LIST:
                return new ListComputational();
            case MAP:
                return new MapComputational();
            default:
                return null;
        }
    }

    public static FunctionFourOperand functionCond() {
        return new CondComputational();
    }

	@Override
    public Operand evaluate(List<Operand> opList) throws DVException
    {
		Operand opNew = new Operand();

        for (Operand op : opList) {
            opNew = executeFunction(opNew, op);
        }
	
        // When nothing was added, including for an empty list, Operand.getNull() is returned
        // instead of an empty operand.
        if (opNew.numElements() <= 0) {
            return Operand.getNull();
        } else {
            return opNew;            
        }
    }
}
