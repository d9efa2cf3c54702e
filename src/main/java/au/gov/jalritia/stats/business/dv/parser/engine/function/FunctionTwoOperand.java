/*
 * Contract for two-operand engine functions, also holding the 14-digit precision limit that DIVIDE
 * and EXP use.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

public interface FunctionTwoOperand {

    int MAX_PRECISION_SCALE = 14;
    
    public Operand evaluate(Operand op1, Operand op2) throws DVException;    
}
