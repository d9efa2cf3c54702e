/*
 * Contract for engine functions evaluated over a variable-length list of operands.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.List;

public interface FunctionListOperand {
	public Operand evaluate(List<Operand> opList) throws DVException;		
}
