package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.constant.OperandDataType;

import java.util.List;

/**
 * Flattens all arguments into one list. Each argument yields a block padded to maximumRows, and
 * each non-empty block ends with MAP_SEPARATOR.
 */
public class MapComputational extends baseFunction implements FunctionListOperand {
    public Operand evaluate(List<Operand> opList) throws DVException {
    	String MAP_SEPARATOR  = "**MAP_SEPARATOR**";
    	Operand opNew = new Operand();
		Operand op1 = null;
		int maximumRows = calculateMaximumDimension(opList);

		// Arguments are walked last to first, so blocks come out in reverse argument order.
		for(int argIdx = opList.size()-1; argIdx >= 0; argIdx--) {
			op1 = opList.get(argIdx);
			
			// default out any nulls
			op1 = op1.getValuesDefaultNulls();
			int elIdx = 0;
			for(elIdx = 0; elIdx<op1.numElements(); elIdx++) {
				if (OperandDataType.STRING.equals(op1.getDataType())) {
					opNew.addValue(op1.getElement(elIdx).toString());
				} else {
					opNew.addValue(StatsUtil.toString(op1.getElement(elIdx).getScaledValue()));
				}
			}
			
			// Non-attribute operands are padded by repeating their own value. Attribute operands
			// fall through and are padded with empty strings below.
			if (!op1.isAttribute()) {
				// repeat single values if the maximumDimension is bigger
				for(; elIdx<maximumRows; elIdx++) {
					if (OperandDataType.STRING.equals(op1.getDataType())) {
						opNew.addValue(op1.getStringValue());
					} else {
						opNew.addValue(StatsUtil.toString(op1.getScaledValue()));
					}
				}
			}
			
			// add empty (separator) items for maps only if we output something
			if (elIdx>0) { 
				for(; elIdx<maximumRows; elIdx++) {
					opNew.addValue("");
				}
				opNew.addValue(MAP_SEPARATOR);
			}
		}
		
		// nothing was output, so the result is null
		if (opNew.numElements()<=0) {
			return Operand.getNull();
		} else {
			return opNew;
		}
	}

	/**
	 * Counts elements after defaulting nulls, matching what evaluate outputs per argument.
	 */
	private int calculateMaximumDimension(List<Operand> opList) {
		int maximumRows = 0;
		Operand op1;
		// calculate maximum dimension of the MAP
		for(int argIdx = opList.size()-1; argIdx >= 0; argIdx--) {
			op1 = opList.get(argIdx);
			// default out any nulls
			op1 = op1.getValuesDefaultNulls();
			maximumRows = Math.max(op1.numElements(), maximumRows);
		}
		return maximumRows;
	}
}
