/*
 * Single-operand numeric functions, chosen by the Type stored at construction and dispatched in
 * evaluate. ABS, INT and SQRT work element by element, while AVG, MAX, MIN and SUM reduce the
 * operand to one value. Aggregates drop nulls first, INT replaces nulls with defaults, and ABS
 * keeps nulls in place. Aggregate and SQRT results use scale factor 0, whereas ABS and INT keep
 * each element's scale factor. EXP needs two operands, so it is served by a separate ExpMath
 * through functionExp.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.OperandElement;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class Mathematical extends baseFunction implements FunctionOneOperand {
	
	public enum Type { ABS, AVG, MAX, MIN, INT, SUM, SQRT }
	
	// store type 
	final Type function;
	public Mathematical(Type function) {
		this.function = function;
	}

	// operator selector 
	public static FunctionOneOperand function(Type type) {
		return new Mathematical(type);
	}
	
	public static FunctionTwoOperand functionExp() {
		return new ExpMath();
	}

	// operator execution 
	public Operand evaluate(Operand op) throws DVException {
		Operand result;
		switch (function) {
			case ABS:	result = fnAbs(op);		break;
			case AVG:	result = fnAvg(op);		break;
			case MAX:	result = fnMax(op);		break;
			case MIN: 	result = fnMin(op);		break;
			case INT: 	result = fnInt(op);		break;
			case SUM: 	result = fnSum(op);		break;
			case SQRT: 	result = fnSqrt(op);		break;
			// Raised for a Type value that has no case above.
			default:	throw new DVException("Unexpected function: " + function);
		}
		
		return result;
	}
	
	public Operand fnAbs(Operand op) throws DVException {
		Operand opNew = new Operand();

		checkOperandIsNumeric(op,function.name());
		displayOp("Operand 1", op);

		// A wholly null operand returns the shared null operand instead of a list of null
		// elements.
		if (op.isNull()) {
			return Operand.getNull();
		}
		
		for (OperandElement value:op.getElements()) {
			if (value.isNull()) {
				opNew.addValue(OperandElement.NULL,0);
			} else {
				// The absolute value is taken on the unscaled value and the element's scale factor
				// is reattached, so positions and scaling are kept.
				opNew.addValue(value.getUnScaledValue().abs(), value.getScaleFactor(), op.getDataType());
			}
		}
		
		displayOp(function.name() + " Result", opNew);
		
		return opNew;
	}
	
	public Operand fnAvg(Operand op) throws DVException {
		checkOperandIsNumeric(op, function.name());
		displayOp("Operand 1", op);
		
		// Nulls are dropped before counting, so {2, null, 4} averages 6 / 2 = 3, not 2.
		op = op.getValuesExcludingNulls(); 
		Double result = avg(op);
		if (result!=null) {
			// The average is computed in double, and BigDecimal.valueOf takes its shortest decimal
			// form.
			return new Operand(BigDecimal.valueOf(result), 0, op.getDataType());
		} else {
			return Operand.getNull();
		}
		
	}
	
	
	public Operand fnMax(Operand op) throws DVException {
		displayOp("Operand 1", op);
		op = op.getValuesExcludingNulls(); 
		
		// Empty after dropping nulls, including all-null input, gives the null operand.
		if (op.numElements()<1) {
			return Operand.getNull();
		}
		
		BigDecimal 	maxValue = op.getScaledValue();
		
		for (OperandElement el:op.getElements()) {
			// Strict > keeps the earlier of two equal values.
			if (el.getScaledValue().compareTo(maxValue) > 0) {
				maxValue = el.getScaledValue();
			}
		}
		Operand opNew = new Operand(maxValue,0, op.getDataType());
		
		displayOp(function.name() + " Result", opNew);
		
		return opNew;		
	}

	public Operand fnMin(Operand op) throws DVException {
		displayOp("Operand 1", op);
		op = op.getValuesExcludingNulls(); 
		
		// Empty after dropping nulls gives the null operand, as in fnMax.
		if (op.numElements()<1) {
			return Operand.getNull();
		}
		
		BigDecimal 	minValue = op.getScaledValue();
		
		for (OperandElement el:op.getElements()) {
			if (el.getScaledValue().compareTo(minValue) < 0){
				minValue = el.getScaledValue();
			}
		}
		Operand opNew = new Operand(minValue,0, op.getDataType());
		
		displayOp(function.name() + " Result", opNew);
		return opNew;		
	}

	public Operand fnInt(Operand op) throws DVException {
		Operand opNew = new Operand();
		checkOperandIsNumeric(op, function.name());
		// Unlike the aggregates, INT defaults nulls instead of dropping them, so the result has
		// one element per input element.
		op = op.getValuesDefaultNulls();
		if (op.numElements()<1) {
			return Operand.getNull();
		}
		
		displayOp("Operand 1", op);
		
		for (OperandElement el:op.getElements()) {
			BigDecimal value = el.getUnScaledValue();
			// FLOOR rounds toward negative infinity on the unscaled value: 2.7 becomes 2 and -2.7
			// becomes -3. The scale factor is then reattached unchanged.
			value = value.setScale(0, RoundingMode.FLOOR);
			opNew.addValue(value,el.getScaleFactor(),op.getDataType());
		}
		
		displayOp(function.name() + " Result", opNew);
		
		return opNew;
	}
	
	public Operand fnSum(Operand op) throws DVException {
		Operand opNew = new Operand();
		displayOp("Operand 1", op);
		
		op = op.getValuesExcludingNulls();
		
		if (op.numElements()<1) {
			return Operand.getNull();
		}
		
		BigDecimal totalSum = BigDecimal.ZERO;
		StringBuffer stringValue = new StringBuffer();
		for (OperandElement el:op.getElements()) {
			if (el.getDataType().isNumeric()) {
				// Numeric elements are summed as scaled values, and other elements are
				// concatenated as text.
				totalSum = totalSum.add(el.getScaledValue());
			} else {
				stringValue.append(el.toString());
			}
		}

		// The operand's own data type picks which accumulator is returned, so {"a","b"} gives "ab"
		// and {1.5, 2} gives 3.5 with scale factor 0.
		if (op.getDataType().isNumeric()){
			opNew.addValue(totalSum,0,op.getDataType());
		} else {
			opNew.addValue(stringValue.toString());
		}
		
		displayOp(function.name() + " Result", opNew);
		
		return opNew;
	}
	
	private Double avg (Operand op) {
		double sumOfValues = 0;
		
		int numValues = op.numElements();
		
		// Zero elements return null, so the division below never divides by zero.
		if (numValues<=0){
			return null;
		}
		for (int idx=0; idx<numValues; idx++){
			Double objVal = op.getScaledValue(idx).doubleValue();
			if (objVal!=null){
				sumOfValues += objVal;
			}
		}
		
		// Divides by the count passed in, which fnAvg has already reduced to non-null values.
		return sumOfValues / numValues;
	}
	
	private static final BigDecimal TWO = BigDecimal.valueOf(2);
	private static final int MAX_PRECISION = 24;
	/**
	 * Every division in fnSqrt rounds to 24 significant digits, and the Newton loop is capped at
	 * twice that, 48 steps.
	 */
	private static final MathContext mc = new MathContext(MAX_PRECISION);
	
	public Operand fnSqrt(Operand op1) throws DVException{

		String functionName = Type.SQRT.toString();
		Operand opNew = new Operand();
		displayOp("Operand 1", op1);
		
		checkOperandIsNumeric(op1, functionName);
		// Any negative element throws before any root is computed.
		checkOperandIsNotNegative(op1, functionName);
							
		int longestIndex = op1.numElements();
		for(int idx=0; idx<longestIndex; idx++) {
			BigDecimal x = op1.getScaledValue(idx);

			/* find first guess */
			BigDecimal y = x.divide(TWO,mc);
			
			// Check for the special case of zero
			boolean done = (x.compareTo(y) == 0); 

			// bound the Newton iterations in case they do not converge
			int maxIterations = mc.getPrecision() * 2;

			// Newton step: y becomes (y + x/y) / 2. Example for x = 9: y starts at 4.5, then goes
			// to 3.25, then 3.0096..., and stops once a step leaves y unchanged at 24 digits. For
			// x = 0, y = 0/2 equals x, so done starts true and x/y is never computed.
			for (int i = 0; !done && i < maxIterations; i++) {
			   // r = (y + x / y) / 2; 
			    BigDecimal r = x.divide(y, mc);
			    r = r.add(y);
			    r = r.divide(TWO, mc);
			    done = (r.compareTo(y) == 0);
			    y = r; 
			}
			
			// Removes trailing zeros left by the 24-digit context, so 3.000…0 becomes 3.
			y = y.stripTrailingZeros();

			opNew.addValue(y, 0);
		}

		return opNew;
    }


	/**
	 * Compares each scaled value as a double. Zero passes, and the message includes the whole
	 * operand.
	 */
	private void checkOperandIsNotNegative(Operand op,String functionName)throws DVEvaluationException {
		int longestIndex = op.numElements();
		for(int idx=0; idx<longestIndex; idx++) {
			if (op.getScaledValue(idx).doubleValue()<0){
				throw new DVEvaluationException("Operand must not be negative for "+functionName+"\nOperand : "+op);
			}
		}
	}
}
