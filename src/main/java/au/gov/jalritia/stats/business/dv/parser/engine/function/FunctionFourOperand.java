/*
 * Contract for engine functions that take four operands and return one Operand, such as COND.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

public interface FunctionFourOperand {
	public Operand evaluate(Operand op1, Operand op2, Operand op3, Operand op4) throws DVException;		
}
