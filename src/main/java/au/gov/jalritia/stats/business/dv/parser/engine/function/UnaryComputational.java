/*
 * Negates an operand element by element. Numeric elements keep their scale factor and type with
 * the unscaled value negated, while other elements get a minus sign prefixed to their text.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.OperandElement;

import java.math.BigDecimal;

public class UnaryComputational extends Computational implements FunctionOneOperand {
	
	@Override
	protected Operand executeFunction(Operand opNew, Operand op) throws DVEvaluationException {
		for (OperandElement el:op.getElements()) {
			if (el.getDataType().isNumeric()) {
				BigDecimal val1 = el.getUnScaledValue();
				opNew.addValue(val1.negate(), el.getScaleFactor(), el.getDataType());
			} else {
				// The text is prefixed without parsing: "abc" becomes "-abc" and a string "-5"
				// becomes "--5".
				opNew.addValue("-"+el.toString());
			}
		}		
		
		return opNew;
	}
	
	@Override
	protected String getName() {
		return "UNARY";
	}           
}
