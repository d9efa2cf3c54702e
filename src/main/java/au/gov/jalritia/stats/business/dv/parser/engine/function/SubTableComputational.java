/*
 * Sums the values in valueColumn whose row in filterColumn equals the string of filterValue. It
 * returns one total with scale factor 0 and valueColumn's type, or 0 when no row matches.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.OperandElement;

import java.math.BigDecimal;

import org.apache.commons.lang.StringUtils;

public class SubTableComputational extends baseFunction implements FunctionThreeOperand {
    public Operand evaluate(Operand valueColumn, Operand filterColumn, Operand filterValue) throws DVException {
    	
    	
    	String functionName="SUBTABLE";
    	
    	displayOp("Operand 3", filterValue);
		displayOp("Operand 2", filterColumn);
		displayOp("Operand 1", valueColumn);

		// The row count comes from filterColumn. Both columns pass through nullToDefault with that
		// count so that each filter row has a value at the same index.
		int numberOfRowToProcess = filterColumn.numElements();
		Operand value = valueColumn.nullToDefault(numberOfRowToProcess);
		Operand filter = filterColumn.nullToDefault(numberOfRowToProcess);
		
		BigDecimal result=BigDecimal.ZERO;
		int index=0;
		for (OperandElement el:filter.getElements()){
			// Case-sensitive equality on toString, where a null filter string becomes empty first.
			// Example: filters A, B, A with values 1, 2, 3 and filter value A give 1 + 3 = 4.
			if (StringUtils.defaultString(filterValue.getStringValue()).equals(el.toString())){
				result=result.add(value.getElement(index).getScaledValue());
			}
			index++;
		}
		
		
		Operand opNew=new Operand(result,0,valueColumn.getDataType());
		
		displayOp(functionName + " Result", opNew);
		return opNew;
    }    
}
