/*
 * Base for one-operand functions: evaluate passes the input to displayOp, lets the subclass's
 * executeFunction fill a fresh result operand, then passes the result to displayOp and returns it.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

public abstract class Computational extends baseFunction implements FunctionOneOperand
{
    protected abstract String getName();
    protected abstract Operand executeFunction(Operand opNew, Operand op) throws DVEvaluationException;

	public static enum Type { FIRST, LAST, UNARY, SUBTABLE };

	/**
	 * SUBTABLE has no case here and yields null; its function comes from functionSubTable as a
	 * three-operand function.
	 */
	public static FunctionOneOperand function(Type type)
	{
		switch (type)
		{
			case FIRST:
				return new FirstComputational();
			case LAST:
				return new LastComputational();
			case UNARY:
				return new UnaryComputational();
			default:
				return null;
		}
	}

	public static FunctionThreeOperand functionSubTable()
	{
		return new SubTableComputational();
	}

	public Operand evaluate(Operand op) throws DVException
    {
        Operand opNew = new Operand();

        displayOp("Operand 1", op);

        opNew = executeFunction(opNew, op);

        displayOp(getName() + " Result", opNew);

        return opNew;
    }
}
