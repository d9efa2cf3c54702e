/*
 * ARRAY list function: appends every element of each source operand to the result, so [1,2] and
 * [3] give [1,2,3].
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

public class ArrayComputational extends ComputationalList implements FunctionListOperand
{
    @Override
    protected Operand executeFunction(Operand opNew, Operand op) throws DVEvaluationException {
        // append all elements of the source operand to the result
        opNew.addElements(op.getElements());
        return opNew;
    }

    @Override
    protected String getName()
    {
        return "ARRAY";
    }

}
