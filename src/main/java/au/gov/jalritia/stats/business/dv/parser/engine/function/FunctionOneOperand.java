/*
 * Contract for engine functions that map a single operand to a result Operand.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

public interface FunctionOneOperand {
	public Operand evaluate(Operand op) throws DVException;		
}
