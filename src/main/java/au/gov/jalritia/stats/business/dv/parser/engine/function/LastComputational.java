/*
 * Reduces an operand to its last element, which becomes the only element of opNew.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.OperandElement;

import java.util.ArrayList;
import java.util.List;

public class LastComputational extends Computational implements FunctionOneOperand {

	/*
	 * Returns the last element of an operand.
	 */
	protected Operand executeFunction(Operand opNew, Operand op) throws DVEvaluationException {
		// Math.max keeps the index at zero for an empty operand, so index -1 is never requested;
		// an operand with five elements gives index 4.
		OperandElement el = op.getElement(Math.max(op.numElements()-1, 0));
		List<OperandElement> listEl = new ArrayList<OperandElement>();
		listEl.add(el);
		opNew.setElements(listEl);
        return opNew;
	}

	protected String getName(){
		return "LAST";
	}
	
	
}
