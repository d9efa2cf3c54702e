/*
 * Contract for three-operand engine functions, such as DIV and the discrete-math checks.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

public interface FunctionThreeOperand {
	public Operand evaluate(Operand op1, Operand op2, Operand op3) throws DVException;		
}
