/*
 * Median, median absolute deviation and standard deviation over an operand's non-null values,
 * chosen by the Type fixed at construction. Values are converted to double and passed to Apache
 * Commons Math. Each result becomes a single value with scale factor 0 and the operand's data
 * type. fnMad reuses fnMedian on the operand it has already filtered, and fnMad and fnStDev return
 * the null operand when nothing remains.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.math.BigDecimal;

import org.apache.commons.math.stat.descriptive.moment.StandardDeviation;
import org.apache.commons.math.stat.descriptive.rank.Median;

public class Statistical extends baseFunction implements FunctionOneOperand {

	
	public enum Type { MEDIAN, MAD, STDEV }
	
	// store type
	final Type function;
	
	public Statistical(Type function) {
		this.function = function;
	}

	// operator selector
	public static FunctionOneOperand function(Type type) {
		return new Statistical(type);
	}

	// operator execution
	public Operand evaluate(Operand op) throws DVException {
		
		switch (function) {
			case MEDIAN:	return fnMedian(op);
			case MAD: 		return fnMad(op);
			case STDEV: 	return fnStDev(op);
		}
		// Returned for a Type value that has no case above.
		return null;
		
	}

	public Operand fnMedian(Operand op) throws DVException {
		Operand opNew = new Operand();
		
		checkOperandIsNumeric(op, function.name());
		displayOp("Operand 1", op);
		
		op = op.getValuesExcludingNulls();
	
		BigDecimal[] bigDecimals =op.getValues(true);
		double[] values = new double[op.numElements()];
		int valueCount=0;
		for (BigDecimal bd :bigDecimals){
			values[valueCount++]= bd.doubleValue();
		}
		
		Median medianFunction = new Median();
		// Median takes the middle value, or for an even count the midpoint of the two middle ones:
		// {1, 3, 8, 10} gives 5.5.
		double median = medianFunction.evaluate(values);

		int numOfElements = op.numElements();

		if (numOfElements==0){
			return Operand.getNull();
		} else {
			opNew.addValue(BigDecimal.valueOf(median), 0, op.getDataType());
		}
		displayOp(function.name() + " Result", opNew);
		
		return opNew;
	}

	public Operand fnMad(Operand op) throws DVException {
		Operand opNew = new Operand();
		
		checkOperandIsNumeric(op, function.name());
		displayOp("Operand 1", op);
		
		op = op.getValuesExcludingNulls();
		int numOfElements = op.numElements();
		
		if (numOfElements<=0){
			return Operand.getNull();
		}
		
		// MAD is the median of the distances from the median. Example: for {1, 2, 9} the median is
		// 2, the distances are 1, 0 and 7, and the MAD is 1.
		double median = fnMedian(op).getScaledValue().doubleValue();
		double[] absoluteValues = new double[numOfElements];
		for (int i=0; i<numOfElements;i++){
			absoluteValues[i]=Math.abs(op.getScaledValue(i).doubleValue()-median);
		}
		
		Median medianFunction = new Median();
		double mad = medianFunction.evaluate(absoluteValues);

		if (numOfElements==0){
			return Operand.getNull();
		} else {
			opNew.addValue(BigDecimal.valueOf(mad), 0, op.getDataType());
		}
		
		displayOp(function.name() + " Result", opNew);
		
		return opNew;
	}
	public Operand fnStDev(Operand op) throws DVException {
		checkOperandIsNumeric(op, function.name());
		displayOp("Operand 1", op);
		
		op = op.getValuesExcludingNulls();
		if (op.numElements()==0){
			return Operand.getNull();
		}
		double[] values = new double[op.numElements()];
		for (int i=0; i<op.numElements();i++){
			values[i]=op.getScaledValue(i).doubleValue();
		}
		
		// StandardDeviation defaults to the bias-corrected sample form, dividing by n-1. So {2, 4}
		// gives the square root of 2, about 1.414, and a single value gives 0.
		StandardDeviation standardDeviation = new StandardDeviation();
		double result = standardDeviation.evaluate(values);
		// BigDecimal.valueOf uses the shortest decimal form of the double.
		Operand opNew=new Operand(BigDecimal.valueOf(result),0,op.getDataType());
		displayOp(function.name() + " Result", opNew);
		
		return opNew;
	}

}
