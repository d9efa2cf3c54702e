package au.gov.jalritia.stats.business.dv.parser.engine;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.Stack;

/**
 * Stack-based operator set. Each method takes the current operand stack and returns a stack, and
 * performFunction dispatches to them by opName. All methods are package-private and abstract, so
 * only a subclass in this same package can implement them and be concrete.
 */
public abstract class RuleFunctions {

    /*
       * Function to do binary Logical operations
       */
    abstract void performLogical(int opType, Stack<Operand> rpnOpStck) throws DVException;

    /*
       * Function to dispatch a function call depending on the opName
       */
    abstract void performFunction(String opName, double multiParmFuncArgsCount, Stack<Operand> rpnOpStck) throws DVException;

    /*
     * Function to do ADD operations
     */
    abstract Stack<Operand> fnAdd(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do SUBTRACT operations
     */
    abstract Stack<Operand> fnSubtract(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do MULTIPLY operations
     */
    abstract Stack<Operand> fnMultiply(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do DIVIDE operations
     */
    abstract Stack<Operand> fnDivide(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do EQUAL operations
     */
    abstract Stack<Operand> fnEqual(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do ALMOST EQUAL operations
     */
    abstract Stack<Operand> fnAlmostEqual(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do for NOT EQUAL operations
     */
    abstract Stack<Operand> fnNotEqual(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do GREATER THAN operations
     */
    abstract Stack<Operand> fnGreaterThan(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do GREATER THAN or EQUAL operations
     */
    abstract Stack<Operand> fnGreaterThanOrEqualTo(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do LESS THAN or EQUAL operations
     */
    abstract Stack<Operand> fnLessThanOrEqualTo(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do LESS THAN operations
     */
    abstract Stack<Operand> fnLessThan(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do AND operations
     */
    abstract Stack<Operand> fnAnd(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do OR operations
     */
    abstract Stack<Operand> fnOr(Stack<Operand> rpnOpStck) throws ParseException, DVException;


    /*
     * Function to do ALL operations
     */
    abstract Stack<Operand> fnAll(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do ANY operations
     */
    abstract Stack<Operand> fnAny(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do Array operations
     */
    abstract Stack<Operand> fnArray(Stack<Operand> rpnOpStck, double multiParmFuncArgsCount) throws ParseException, DVException;

    /*
     * Function to do Unary operations
     */
    abstract Stack<Operand> fnUnary(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do SUM operations
     */
    abstract Stack<Operand> fnSum(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do IsNull operations
     */
    abstract Stack<Operand> fnIsNull(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do LIST operator
     */
    abstract Stack<Operand> fnList(Stack<Operand> rpnOpStck, double multiParmFuncArgsCount) throws ParseException, DVException;

    /*
     * Function to do MINIMUM operations
     */
    abstract Stack<Operand> fnMin(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do MAXIMUM operations
     */
    abstract Stack<Operand> fnMax(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do LENGTH operations
     */
    abstract Stack<Operand> fnLength(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do Last operations
     */
    abstract Stack<Operand> fnLast(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do ISDATE operations
     */
    abstract Stack<Operand> fnIsDate(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do First operations
     */
    abstract Stack<Operand> fnFirst(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do Exponential Operation
     */
    abstract Stack<Operand> fnExp(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do COUNT operations
     */
    abstract Stack<Operand> fnCount(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do DIV operations
     */
    abstract Stack<Operand> fnDiv(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do INT operations
     */
    abstract Stack<Operand> fnInt(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do Square Root operations
     */
    abstract Stack<Operand> fnSquareRoot(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do MAP operator
     */
    abstract Stack<Operand> fnMap(Stack<Operand> rpnOpStck, double multiParmFuncArgsCount) throws ParseException, DVException;

    /*
     * Function to do ABS operator
     */
    abstract Stack<Operand> fnAbs(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do STDEV operator
     */
    abstract Stack<Operand> fnStDev(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do AVG operator
     */
    abstract Stack<Operand> fnAvg(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do Median operator
     */
    abstract Stack<Operand> fnMedian(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do MAD operator
     */
    abstract Stack<Operand> fnMad(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do INJECTION operator
     */
    abstract Stack<Operand> fnInjection(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do Surjection operator
     */
    abstract Stack<Operand> fnSurjection(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do Bijection operator
     */
    abstract Stack<Operand> fnBijection(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do Conditional (If-Then-Else) operator
     */
    abstract Stack<Operand> fnCond(Stack<Operand> rpnOpStck) throws ParseException, DVException;

    /*
     * Function to do SubTable Operator
     */
    abstract Stack<Operand> fnSubTable(Stack<Operand> rpnOpStck) throws ParseException, DVException;

}
