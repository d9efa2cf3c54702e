/*
 * Evaluates one-operand information functions. The Type passed to the constructor is kept in
 * function, and evaluate switches on it to call the matching fn method; the static function
 * factory only wraps the constructor. ISNULL, ALL and ANY each give one boolean and COUNT gives
 * one number. ISDATE and LENGTH give one value per input element.
 */
package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.DateISO8601;
import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.OperandElement;
import au.gov.jalritia.stats.constant.OperandDataType;

import java.math.BigDecimal;

public class Information extends baseFunction implements FunctionOneOperand {

    public enum Type {ISNULL, ISDATE, ALL, ANY, COUNT, LENGTH}

	/**
	 * Set once at construction; it selects the branch in evaluate and prefixes the debug output.
	 */
	final Type function;
    
    public Information(final Type type) {
        this.function = type;
    }

    /**
     * Supported functions: isnull, isdate, all, any, count, length
     */
    public static FunctionOneOperand function(final Type type) {

        return new Information(type);
    }

    public final Operand fnIsNull(Operand op) {

		displayOp(function.name() + " Operand 1", op);
        // Returns one boolean, which is true when Operand.isEmpty reports no values.
        return new Operand(op.isEmpty());

    }

    public final Operand fnIsDate(Operand op) {

        Operand opNew = new Operand();
        displayOp(function.name() + " Operand 1", op);

        for (OperandElement el : op.getElements()) {
            opNew.addValue(DateISO8601.isDate(el.toString()));
        }

        // An operand with no elements yields a single null DOUBLE instead of an empty result.
        if (opNew.numElements() < 1) {
            opNew.addValue((BigDecimal) null,0,OperandDataType.DOUBLE);
        }

        return opNew;
    }

	/**
	 * all (boolean_operand);
	 */
    public Operand fnAll(Operand op) throws DVException {

        checkOperandIsNumeric(op, function.name());
        displayOp("Operand 1", op);

        // The whole operand decides the result through Operand.isTrue, not a scan of each element.
        if (op.isTrue()) {
            return new Operand(true);
        } else {
            return new Operand(false);
        }

    }

    /**
     * any (boolean_operand);
     */
    public Operand fnAny(Operand op1) throws DVException {

        checkOperandIsNumeric(op1, function.name());
        displayOp("Operand 1", op1);

        // Returns true at the first true element; an operand with no elements gives false.
        for (OperandElement el : op1.getElements()) {
            if (el.isTrue()) {
                return new Operand(true);
            }
        }
        return new Operand(false);
    }

    /**
     * count (generic_operand_list);
     */
    public Operand fnCount(Operand op) throws DVException {

        Operand opNew = new Operand();
        displayOp("Operand 1", op);

        // null values are not counted
        op = op.getValuesExcludingNulls();

        // Counts what is left after nulls are removed, so the values 1, null, 3 give 2.
        opNew.addValue(new BigDecimal(op.numElements()),0,OperandDataType.DOUBLE);
        displayOp(function.name() + " Result", opNew);

        return opNew;
    }

    /**
     * length (generic_operand);
     */
	public Operand fnLength(Operand op1) throws DVException {

        Operand opNew = new Operand();
        displayOp("Operand ", op1);

        int length;
        for (OperandElement el : op1.getElements()) {
            if (el.isNull()) {
                opNew.addValue(OperandElement.NULL, 0, OperandDataType.DOUBLE);
            } else {
                // Numbers are measured on the StatsUtil.toString text of their unscaled value and
                // other types on their string form, so "abc" gives 3; null elements stay null.
                if (el.getDataType().isNumeric()) {
                   length = StatsUtil.toString(el.getUnScaledValue()).length();
                } else {
                    length = el.toString().length();
                }
                opNew.addValue(new BigDecimal(length), 0, OperandDataType.DOUBLE);
            }
        }
        displayOp(function.name() + " Result", opNew);

        return opNew;
    }
	
	public Operand evaluate(Operand op) throws DVException {
		
        switch (function) {
            case ISNULL:
                return fnIsNull(op);
            case ISDATE:
                return fnIsDate(op);
            case ALL:
                return fnAll(op);
            case ANY:
                return fnAny(op);
            case COUNT:
                return fnCount(op);
            case LENGTH:
                return fnLength(op);
            default:
                return null;
        }		
	}

}
