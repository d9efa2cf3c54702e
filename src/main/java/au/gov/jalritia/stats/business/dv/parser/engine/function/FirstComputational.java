/*
 * Reduces an operand to its first element: executeFunction replaces the elements of opNew with a
 * one-element list holding element 0 of op.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.OperandElement;

import java.util.ArrayList;
import java.util.List;

public class FirstComputational extends Computational implements FunctionOneOperand {

	/*
	 * Returns the first element of an operand.
	 */
	protected Operand executeFunction(Operand opNew, Operand op) throws DVEvaluationException {
		List<OperandElement> listEl = new ArrayList<OperandElement>();
		// Element 0 is requested even when the operand is empty.
		listEl.add(op.getElement(0));
		opNew.setElements(listEl);
        return opNew;
	}

	protected String getName(){
		return "FIRST";
	}
	
	
}
