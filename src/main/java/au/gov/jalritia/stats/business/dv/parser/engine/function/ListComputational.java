/*
 * Turns an operand's elements into a list operand. Nulls are first replaced by defaults. Then each
 * string element is added as text, and every other element is added as its scaled value with scale
 * factor 0.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.OperandElement;
import au.gov.jalritia.stats.constant.OperandDataType;

import org.apache.commons.lang.StringUtils;

public class ListComputational extends ComputationalList implements FunctionListOperand {
    @Override
    protected Operand executeFunction(Operand opNew, Operand op) throws DVEvaluationException {
        op = op.getValuesDefaultNulls();
        for (OperandElement el:op.getElements()) {
			if (OperandDataType.STRING.equals(el.getDataType())) {
				// StringUtils.defaultString puts in "0" only when toString returns null. Any other
				// text, including an empty one, is kept as is.
				opNew.addValue(StringUtils.defaultString(el.toString(),"0"));
			} else {
				opNew.addValue(el.getScaledValue(), 0);
			}
        }
    	return opNew;
	}
    protected String getName() {
		return "LIST";
	}
}
