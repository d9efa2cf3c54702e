/*
 * Extracts the operands of a rule expression without evaluating it. parse hands the text to the
 * inherited RuleGrammar parser, runs one_line, then moves every operand left on the parser's stack
 * into a new list. The public queries filter that list by FORM or TIME scope key, remove duplicate
 * attributes, count attributes, or derive a date from an operand's TIME scope. The fn... overrides
 * return their stack unchanged and performLogical and performFunction are empty, so nothing is
 * computed while parsing. Each parse call reinitialises parser state held in this instance, so
 * calls on one instance must not overlap.
 */
package au.gov.jalritia.stats.business.dv.parser.engine;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.ScopeKeyTime;
import au.gov.jalritia.stats.constant.ScopeKeyType;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.EmptyStackException;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.apache.log4j.Logger;

public class RuleInterpreterDefault extends RuleGrammar implements RuleInterpreter
{
    private static final Logger log = Logger.getLogger(RuleInterpreterDefault.class);

    @Override
    public List<Operand> getCrossFormAttributes(String ruleText) throws DVException
    {
        // parse builds a new list on every call, so removing entries through the iterator changes
        // only this caller's copy.
        List<Operand> operands = parse(ruleText);
        Iterator<Operand> iter = operands.iterator();
        while(iter.hasNext()) {
            Operand operand = iter.next();
			// Keeps only operands that carry a FORM scope key, in the order parse returned them;
			// for example a, b, c where only b has a FORM scope leaves [b].
			if (!operand.hasScopeKey(ScopeKeyType.FORM.toString())) {
				iter.remove();
			}
        }
        return operands;
    }

    @Override
    public List<Operand> getCrossPeriodAttributes(String ruleText) throws DVException
    {
        List<Operand> operands = parse(ruleText);
        Iterator<Operand> iter = operands.iterator();
        while(iter.hasNext()) {
            Operand operand = iter.next();
			// Same filter as the cross-form query, but on the TIME scope key.
			if (!operand.hasScopeKey(ScopeKeyType.TIME.toString())) {
				iter.remove();
			}
        }
        return operands;
    }

    @Override
	public List<Operand> getUniqueCrossFormAttributes(String ruleText)
			throws DVException {
		List<Operand> operands = getCrossFormAttributes(ruleText);
		// Filtering runs first, so only operands that already have a FORM scope are compared for
		// duplicates.
		return removeDuplicateAttributes(operands);
	}
    
    @Override
	public List<Operand> getUniqueCrossPeriodAttributes(String ruleText)
			throws DVException {
		List<Operand> operands = getCrossPeriodAttributes(ruleText);
		return removeDuplicateAttributes(operands);
	}

	/**
	 * Keeps the first operand of each group that isSameAttribute treats as one attribute and keeps
	 * the original order; for example [A, B, A2], where A2 matches A, gives [A, B]. Each operand
	 * is checked against every kept one, so the cost grows with the square of the list size, and
	 * an empty list gives an empty list.
	 */
	private List<Operand> removeDuplicateAttributes(List<Operand> operands) {
		List<Operand> uniqueOperands = new ArrayList<Operand>();
		
		for(Operand op:operands){
    		boolean isUnique = true;
    		for(Operand uniqueOp : uniqueOperands){
    			if(op.isSameAttribute(uniqueOp)){
    				isUnique = false;
    				break;
    			}
    		}
    		
    		if(isUnique){
    			uniqueOperands.add(op);
    		}
    	}
		return uniqueOperands;
	}

    @Override
    public int getAttributesCount(String ruleText) throws DVException
    {
        // Repeats of the same attribute are each counted, and an expression with no attribute
        // operands gives 0.
        int attributesCount = 0;
        List<Operand> operands = parse(ruleText);
        for (Operand op : operands) {
            if (op.isAttribute()) {
                attributesCount++;
            }
        }
        return attributesCount;
    }

	@Override
	public Date getPastPeriodEndDate(Operand op, Date periodEndDate,
	        String frequencyUnitCode, Long frequencyNumber) throws DVException {
		// ScopeKeyTime works out its date range from the operand's TIME scope value, the frequency
		// and the period end date; the method returns that range's from-date.
		String timeScope = op.getScopeKeyValue(ScopeKeyType.TIME.toString());
		ScopeKeyTime skt = new ScopeKeyTime(timeScope);
		skt.evaluateDates(frequencyUnitCode, frequencyNumber,
		        periodEndDate);
		return skt.getFromDate();
	}
    /*
    -------------------------------------------------------------------------------------------------------------------

    Parser methods

    -------------------------------------------------------------------------------------------------------------------
    */
    private List<Operand> parse(String expression) throws DVException
    {
        log.debug("Evaluate " + expression);
        // reInit appends ';' after this newline, so the grammar sees the expression, then a
        // newline, then a semicolon.
        reInit(expression + "\n");
        try {
            one_line();
        } catch (Exception e) {
            // Any exception from the grammar, not only ParseException, becomes a DVException that
            // carries the expression text, the original message and the cause.
            throw new DVException("error parsing rule expression: (" + expression + ") " + e.getMessage(), e);
        }

        List<Operand> operands = new ArrayList<Operand>();
        Operand op = null;
        // Drains operands until getOperandFromStack throws EmptyStackException; the catch sets op
        // to null, which ends the loop. Operands are listed in the order they come off the stack.
        do {
            try {
                op = getOperandFromStack();
                operands.add(op);
            }  catch (EmptyStackException e) {
                op = null;
            }
        } while (op != null);
        return operands;
    }

    private void reInit(String expression)
    {
        // Must run before one_line for each expression, so the parser reads the new text.
        super.ReInit(new StringReader(expression + ";"));
    }
    /*
        Function behaviour, ie how a function behave depending on the
        number and type of parameters

        fn... methods must be overridden to set the behaviour of operators and
        functions
     */

    public Stack<Operand> fnEqual(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    /**
     * Like fnEqual, each fn... override returns the stack it received without changing it.
     * fnArray, fnList and fnMap also take an argument count, which they ignore.
     */
    public Stack<Operand> fnCount(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnAbs(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnAdd(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnAll(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnAlmostEqual(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnAnd(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnAny(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnArray(Stack<Operand> argStack, double args) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnAvg(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnBijection(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnCond(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnDiv(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnDivide(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnExp(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnFirst(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnGreaterThan(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnGreaterThanOrEqualTo(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnInjection(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnInt(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnIsDate(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnIsNull(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnLast(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnLength(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnLessThan(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnLessThanOrEqualTo(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnList(Stack<Operand> argStack, double args) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnMap(Stack<Operand> argStack, double args) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnMax(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnMedian(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnMad(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnMin(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnMultiply(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnNotEqual(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnOr(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnSquareRoot(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnStDev(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnSubTable(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnSubtract(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnSum(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnSurjection(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }
    Stack<Operand> fnUnary(Stack<Operand> argStack) throws ParseException, DVException { return argStack; }

    /**
     * Both hooks are empty, so logical operators and named functions are parsed but not evaluated
     * here.
     */
    public void performLogical(int logicalType, Stack<Operand> arg) throws DVException {}
    public void performFunction(String functionName, double forThisNumberOfArgs, Stack<Operand> arg) throws DVException {}
}
