package au.gov.jalritia.stats.business.dv.parser.engine;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.List;

/**
 * Operator contract for rules: each method takes operands that are already evaluated and returns
 * the result as a single Operand. Any failure is reported as DVException. These are the
 * operand-based counterparts of the stack-based methods in RuleFunctions.
 */
public interface Engine {

    // return result of an + operation
    public Operand fnAdd(Operand op1, Operand op2) throws DVException;

    // return result of an - operation
    public Operand fnSubtract(Operand op1, Operand op2) throws DVException;

    // return result of an * operation
    public Operand fnMultiply(Operand op1, Operand op2) throws DVException;

    // return result of an / operation
    public Operand fnDivide(Operand op1, Operand op2) throws DVException;

    // return result of an "division with zero divide handling" operation
    public Operand fnDiv(Operand op1, Operand op2, Operand defaultValue) throws DVException;

    // return result of an = operation
    public Operand fnEqual(Operand op1, Operand op2, int formPrecision) throws DVException;

    // return result of an <> operation
    public Operand fnNotEqual(Operand op1, Operand op2, int formPrecision) throws DVException;

    // return result of an Almost Equal operation
    public Operand fnAlmostEqual(Operand op1, Operand op2, int formPrecision) throws DVException;

    // return result of an > operation
    public Operand fnGreaterThan(Operand op1, Operand op2, int formPrecision) throws DVException;

    // return result of an >= operation
    public Operand fnGreaterThanOrEqualTo(Operand op1, Operand op2, int formPrecision) throws DVException;

    // return result of an < operation
    public Operand fnLessThan(Operand op1, Operand op2, int formPrecision) throws DVException;

    // return result of an <= operation
    public Operand fnLessThanOrEqualTo(Operand op1, Operand op2, int formPrecision) throws DVException;

    // return result of a logical "AND" operation
    public Operand fnAnd(Operand op1, Operand op2) throws DVException;

    // return result of a logical "OR" operation
    public Operand fnOr(Operand op1, Operand op2) throws DVException;

    // return result of a "Is Null" operation
    public Operand fnIsNull(Operand op1) throws DVException;

    // return result of a "ISDATE" operation
    public Operand fnIsDate(Operand op1) throws DVException;

    // return result of a "ALL" operation
    public Operand fnAll(Operand op1) throws DVException;

    // return result of a "ANY" operation
    public Operand fnAny(Operand op1) throws DVException;

    // return result of a "COUNT" operation
    public Operand fnCount(Operand op1) throws DVException;

    // return result of a "LENGTH" operation
    public Operand fnLength(Operand op1) throws DVException;

    // return result of a "MEDIAN" operation
    public Operand fnMedian(Operand op1) throws DVException;

    // return result of a "MAD" operation
    public Operand fnMad(Operand op1) throws DVException;

    // return result of a "SQRT" operation
    public Operand fnSqRt(Operand op1) throws DVException;

    // return result of a "STDEV" operation
    public Operand fnStDev(Operand op1) throws DVException;

    // return result of a "ABS" operation
    public Operand fnAbs(Operand op1) throws DVException;

    // return result of a "INT" operation
    public Operand fnInt(Operand op1) throws DVException;

    // return result of a "MAX" operation
    public Operand fnMax(Operand op1) throws DVException;

    // return result of a "MIN" operation
    public Operand fnMin(Operand op1) throws DVException;

    // return result of a "SUM" operation
    public Operand fnSum(Operand op1) throws DVException;

    // return result of a "AVG" operation
    public Operand fnAvg(Operand op1) throws DVException;

    // return result of a "EXP" operation
    public Operand fnExp(Operand op1, Operand op2) throws DVException;

    // return result of a "INJECTION" operation
    public Operand fnInjection(Operand op1, Operand op2, Operand op3) throws DVException;

    // return result of a "Surjection" operation
    public Operand fnSurjection(Operand op1, Operand op2, Operand op3) throws DVException;

    // return result of a "BIJECTION" operation
    public Operand fnBijection(Operand op1, Operand op2, Operand op3) throws DVException;

    // return result of a array operation
    public Operand fnArray(List<Operand> opList) throws DVException;

    // return result of a "LIST"operation
    public Operand fnList(List<Operand> opList) throws DVException;

    // return result of a "MAP" operation
    public Operand fnMap(List<Operand> opList) throws DVException;

    // return result of the Conditional operation
    public Operand fnCond(Operand op1, Operand op2, Operand op3, Operand op4) throws DVException;

    // return result of a "FIRST" operation
    public Operand fnFirst(Operand op1) throws DVException;

    // return result of a "LAST" operation
    public Operand fnLast(Operand op1)throws DVException;

    // return result of a "UNARY" operation
    public Operand fnUnary(Operand op1)throws DVException;

    // return result of a "SUBTABLE" operation
    public Operand fnSubTable(Operand op1, Operand op2, Operand op3)throws DVException;

}
