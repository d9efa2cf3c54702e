/*
 * Evaluates rule expressions by parsing them with the inherited grammar, whose operator and
 * function hooks pop operands from a shared stack, resolve them through the data source, and push
 * the result computed by the rule engine. evaluateResult stores the form context, runs
 * executeRule, which calls evaluate, writes the numeric or string result onto the rule, and turns
 * every exception into a rule status and a return code. For validation rules,
 * processValidationRuleResult then maps a result of 0 or 1 to FALSE or TRUE, giving a mandatory or
 * confirmation code for FALSE. In SYNTAX mode the hooks push empty operands that carry only a data
 * type, so an expression is type-checked without being computed. attributeValueMap collects every
 * resolved attribute value for the current rule and is reset on each evaluateResult call.
 */
package au.gov.jalritia.stats.business.dv.parser.engine;

import au.gov.jalritia.stats.business.dv.DVDataMissingException;
import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.DVSyntaxException;
import au.gov.jalritia.stats.business.dv.DVTimeScopeException;
import au.gov.jalritia.stats.business.dv.ProcessDataSource;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.OperandElement;
import au.gov.jalritia.stats.business.dv.processor.DvReturnCode;
import au.gov.jalritia.stats.business.dv.processor.FormContext;
import au.gov.jalritia.stats.business.dv.processor.Rule;
import au.gov.jalritia.stats.business.dv.processor.ValidationRule;
import au.gov.jalritia.stats.business.dv.processor.dom.FormContextDefault;
import au.gov.jalritia.stats.business.dv.processor.dom.TableContext;
import au.gov.jalritia.stats.constant.Criticality;
import au.gov.jalritia.stats.constant.DataType;
import au.gov.jalritia.stats.constant.OperandDataType;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * The fn methods override hooks of RuleGrammar, and each leaves exactly one result operand on the
 * stack it received. Instance fields hold per-evaluation state, so one instance must not evaluate
 * two rules at the same time.
 */
public class RuleCalcEngine extends RuleGrammar implements CalcEngine {
	private static final Logger log = Logger.getLogger(RuleCalcEngine.class.getName());

	/**
	 * Holds the single value produced by the last successful evaluate call. getResultType and
	 * executeRule read it, so they rely on evaluate having completed without throwing.
	 */
	private OperandElement resultEl;
	/**
	 * Does the actual arithmetic, comparison and aggregation in EVALUATE mode; this class only
	 * handles the stack and resolves the operands.
	 */
	private Engine engine;
	/**
	 * May be null. In that case operands are used exactly as popped, with no lookup, and nothing
	 * is added to attributeValueMap.
	 */
	private ProcessDataSource dataManager;
	/**
	 * Context used to resolve attributes and to derive comparison precision. It must be set, by
	 * evaluateResult or the deprecated setter, before any expression with a comparison or a
	 * SUBTABLE is evaluated.
	 */
	private FormContext formContext;

	// attributeValueMap is essentially used to return the
	// data (pk) values to the calling process.
	private Map<String, String> attributeValueMap = new HashMap<String, String>();

	/**
	 * SYNTAX pushes placeholder operands that carry only a type, while EVALUATE computes real
	 * values through the engine.
	 */
	public static enum PARSE_MODE {
		SYNTAX, EVALUATE
	};

	/**
	 * EVALUATE is the default, so the single-argument constructor gives a computing engine.
	 */
	private PARSE_MODE mode = PARSE_MODE.EVALUATE;

	public RuleCalcEngine(ProcessDataSource dataManager) {
		engine = new RuleEngine();
		this.dataManager = dataManager;
	}

	/**
	 * Use SYNTAX here to check an expression's types without computing its value.
	 */
	public RuleCalcEngine(ProcessDataSource dataManager, PARSE_MODE mode) {
		this(dataManager);
		this.mode = mode;
	}

	@Override
	public ProcessDataSource getDataManager() {
		return dataManager;
	}

	/**
	 * Appends the ";" statement terminator the grammar expects. Callers also add a newline, so
	 * "a+b" reaches the parser as "a+b\n;".
	 */
	protected void reInit(String expression) {
		super.ReInit(new StringReader(expression + ";"));
	}

	public OperandElement getResult() {
		return resultEl;
	}

	/**
	 * Never throws: executeRule catches every exception and records it on the rule. The attribute
	 * map is replaced first, so afterwards it holds only the values resolved for this rule.
	 */
	@Override
	public DvReturnCode evaluateResult(FormContext formContext, Rule rule) {
		attributeValueMap = new HashMap<String, String>();
		this.formContext = formContext;
		DvReturnCode code = executeRule(rule);
		if (rule instanceof ValidationRule) {
			code = processValidationRuleResult(code, (ValidationRule) rule);
		}
		return code;
	}

	/**
	 * Lets a caller choose type checking or full evaluation through the mode fixed at
	 * construction.
	 */
	public boolean parse(String expression) throws DVException {
		if (mode == PARSE_MODE.SYNTAX) {
			return validate(expression);
		} else {
			return evaluate(expression);
		}
	}

	/**
	 * Parses the expression and, when a data source exists, resolves a result that has no data of
	 * its own, so that a missing or unknown attribute raises an exception here. It returns true or
	 * throws; no value is kept. DVException is caught before Exception so that its subclasses pass
	 * through with their own type.
	 */
	public boolean validate(String expression) throws DVException {
		reInit(expression + "\n");
		try {
			one_line();
			Operand expressionResult = getOperandFromStack();
			if (expressionResult.hasNoData() && dataManager != null) {
				// Resolve the expression; the result is thrown away
				dataManager.getData(formContext, expressionResult);
			}
		} catch (ParseException x) {
			throw new DVSyntaxException("Parse Exception: " + expression, x);
		} catch (DVException x) {
			throw x;
		} catch (TokenMgrError x) {
			throw new DVSyntaxException("TokenMgrError : " + expression, x);
		} catch (Exception x) {
			throw new DVException("Unexpected exception: " + expression, x);
		}

		return true;
	}

	/**
	 * Parses the expression, takes the single operand left on the stack, resolves it if it still
	 * has no data, and reduces it to one OperandElement in resultEl. Parse and token errors become
	 * DVSyntaxException, DVException subclasses pass through unchanged, and anything else is
	 * wrapped in DVException.
	 */
	protected boolean evaluate(String expression) throws DVException {

		Operand expressionResult = null;
		try {
			log.debug("Evaluate " + expression);
			reInit(expression + "\n");
			one_line();
			expressionResult = getOperandFromStack();
			if (expressionResult.hasNoData() && dataManager != null) {
				expressionResult = dataManager.getData(formContext, expressionResult);
			}
			// A result must be exactly one value. An attribute that resolves to three rows fails
			// here with "3 value returned" followed by the operand's text.
			if (expressionResult.numElements() != 1) {
				throw new DVEvaluationException(expressionResult.numElements() + " value returned\n" + expressionResult.toString());
			}
			// A null numeric result becomes zero, and a null string result becomes an empty
			// string. Callers therefore never see a null value, but they cannot tell null from 0
			// or "".
			if (expressionResult.getDataType().isNumeric()) {
				if (expressionResult.isNull()) {
					resultEl = new OperandElement(BigDecimal.ZERO, 0);
				} else {
					resultEl = new OperandElement(expressionResult.getScaledValue(), 0);
				}
			} else {
				if (expressionResult.isNull()) {
					resultEl = new OperandElement("");
				} else {
					resultEl = new OperandElement(expressionResult.getStringValue(0));
				}
			}
		} catch (ParseException x) {
			throw new DVSyntaxException("Parse Exception: " + expression, x);
		} catch (DVException x) {
			throw x;
		} catch (TokenMgrError x) {
			throw new DVSyntaxException("TokenMgrError : " + expression, x);
		} catch (Exception x) {
			throw new DVException("Unexpected exception: " + expression, x);
		}

		return true;
	}

	/**
	 * Post-processes only successful results, plus time-scope failures, which executeRule has
	 * already reported as success with status TRUE; those are returned unchanged. Other failure
	 * codes skip both branches. A numeric result is read as a boolean: above 1 or below 0 is a
	 * system failure, for example 2 or -1.
	 */
	private DvReturnCode processValidationRuleResult(DvReturnCode code, ValidationRule rule) {

		if ((rule.getException() != null) && (rule.getException() instanceof DVTimeScopeException)) {
			log.warn("Time scope error, rule = " + rule.getExpression());
			return code;
		} else if (code == DvReturnCode.RTN_SUCCESS) {
			// Only reached when executeRule succeeded, so resultEl holds this rule's value. A
			// validation rule whose expression yields text is treated as a system failure rather
			// than as false.
			if (OperandDataType.STRING.equals(getResultType())) {
				// error
				log.warn("unexpected string type result for rule " + rule.getExpression());
				rule.setErrorType("SYSTEM");
				rule.setErrorMessage("Invalid STRING resultType");
				rule.setStatus("FAILED");
				code = DvReturnCode.RTN_FAILED;
			} else {
				if ((rule.getRoundedResult().compareTo(BigDecimal.ONE) > 0) || (rule.getRoundedResult().compareTo(BigDecimal.ZERO) < 0)) {
					log.warn("unexpected value for rule " + rule.getExpression() + " value=" + rule.getRoundedResult());
					rule.setErrorType("SYSTEM");
					rule.setErrorMessage("Invalid Boolean result value: " + rule.getRoundedResult());
					rule.setStatus("FAILED");
					code = DvReturnCode.RTN_FAILED;
				} else if (rule.getRoundedResult().compareTo(BigDecimal.ZERO) == 0) {
					rule.setErrorType("EVALUATION");
					rule.setErrorMessage("false");
					rule.setStatus("FALSE");
					// The criticality is compared with the enum name, ignoring case. Only
					// MANDATORY rules block with RTN_MANDATORY; every other criticality gives
					// RTN_CONFIRMATION.
					if (Criticality.MANDATORY.toString().equalsIgnoreCase(rule.getCriticality())) {
						log.warn("failed on a mandatory rule " + rule.getExpression());
						code = DvReturnCode.RTN_MANDATORY;
					} else {
						code = DvReturnCode.RTN_CONFIRMATION;
					}
				} else {
					rule.setStatus("TRUE");
				}
			}
		}
		log.debug("ValidationRule.evaluate(): rule = " + rule.getExpression() + ", Result = " + code);
		return code;
	}

	/**
	 * Evaluates the rule's expression, stores the result on the rule, and converts each exception
	 * type into an error type, status and return code. The catch clauses run from most to least
	 * specific subclass of DVException, so moving DVException or Exception above them would hide
	 * the specific handling.
	 */
	private DvReturnCode executeRule(Rule rule) {
		DvReturnCode rtnCode = DvReturnCode.RTN_SYS_ERROR;

		try {
			log.debug("Rule.Evaluate: " + rule.getExpression());
			// We evaluate only the expression of the rule to get to the result, to both process the result and be able to store the result in the rule
			evaluate(rule.getExpression());
			// Mark as Evaluated and set the result
			rule.setEvaluated(true);
			// The result type comes from resultEl, which evaluate set just above, so the numeric
			// and string branches follow the expression's actual type.
			if (getResultType().isNumeric()) {
				BigDecimal valueNum = resultEl.getScaledValue();
				// Applies the rule's scale factor and turns 0.0 into 0 etc.
				if (DataType.canScalefactorBeApplied(rule.getDataType())) {
					// For example, a value of 12500 with scale factor 3 becomes 12.500 and then
					// 12.5. A negative scale factor multiplies instead, so 5 with -2 becomes 500,
					// and stripTrailingZeros may show that as 5E+2.
					valueNum = valueNum.scaleByPowerOfTen(-1 * rule.getScalefactor()).stripTrailingZeros();
				}
				rule.setNumericResult(valueNum);
			} else {
				rule.setStringResult(resultEl.toString());
			}
			rtnCode = DvReturnCode.RTN_SUCCESS;
			rule.setStatus("SUCCESSFUL");
		} catch (DVTimeScopeException x) {
			log.debug("DVTimeScopeException " + rule.getExpression());
			rule.setException(x);
			rule.setErrorType("DATA");
			rule.setErrorMessage(x.getMessage());
			rule.setStatus("TRUE"); // For validation rules the outcome is a boolean.
			rtnCode = DvReturnCode.RTN_SUCCESS;
		} catch (DVDataMissingException x) {
			log.debug("DVDataMissingException " + x.getMessage() + "\nexpr=" + rule.getExpression());
			rule.setException(x);
			rule.setErrorType("DATA");
			rule.setErrorMessage(x.getMessage());
			rule.setStatus("PENDING");
			rtnCode = DvReturnCode.RTN_PENDING;
		} catch (DVEvaluationException x) {
			log.warn("DVEvaluationException " + x.getMessage() + "\nexpr=" + rule.getExpression());
			rule.setException(x);
			rule.setErrorType("EVALUATION");
			rule.setErrorMessage(x.getMessage());
			rule.setStatus("FAILED");
			rtnCode = DvReturnCode.RTN_FAILED;
		} catch (DVSyntaxException x) {
			log.warn("DVSyntaxException " + x.getMessage() + "\nexpr=" + rule.getExpression());
			rule.setException(x);
			rule.setErrorType("SYNTAX");
			rule.setErrorMessage(x.getMessage());
			rule.setStatus("FAILED");
			rtnCode = DvReturnCode.RTN_FAILED;
		} catch (DVException x) {
			log.error("DVException " + rule.getExpression(), x);
			rule.setException(x);
			rule.setErrorType("SYSTEM");
			rule.setErrorMessage(x.getMessage());
			rule.setStatus("FAILED");
			rtnCode = DvReturnCode.RTN_SYS_ERROR;
		} catch (Exception x) {
			log.error("Exception " + rule.getExpression(), x);
			rule.setException(x);
			rule.setErrorType("SYSTEM");
			rule.setErrorMessage(x.getMessage());
			rule.setStatus("FAILED");
			rtnCode = DvReturnCode.RTN_SYS_ERROR;
		}
		return rtnCode;
	}

	/**
	 * The right operand is on top of the stack, so it is popped first, and op1 and op2 keep source
	 * order. In syntax mode a comparison always yields a DOUBLE placeholder, matching the numeric
	 * 0 or 1 used for booleans. Comparisons take the form's precision from formContext.
	 */
	@Override
	public Stack<Operand> fnEqual(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack, OperandDataType.DOUBLE);
		} else {
			argStack.push(engine.fnEqual(op1, op2, getFormPrecisionForComparison()));
		}
		return argStack;
	}

	/**
	 * In syntax mode the count is always typed as DOUBLE, whatever the operand's own type.
	 */
	@Override
	public Stack<Operand> fnCount(Stack<Operand> argStack) throws DVException {
		// Note: This function  checks for data type of the operand irrespective of the change. 
		// If its required to check the data type of operand, make change accordingly.
		Operand op = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,OperandDataType.DOUBLE);
		} else {
			argStack.push(engine.fnCount(op));
		}
		return argStack;
	}

	/**
	 * The result type follows the operand, so ABS of a string-typed operand stays string-typed in
	 * syntax mode.
	 */
	@Override
	Stack<Operand> fnAbs(Stack<Operand> argStack) throws DVException {
		Operand op = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack, op.getDataType());
		} else {
			Operand resultOp = engine.fnAbs(op);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * In syntax mode both operands must have similar types, or a DVEvaluationException names each
	 * attribute and its type. The other binary arithmetic hooks check types the same way.
	 */
	@Override
	Stack<Operand> fnAdd(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleSyntaxMode4BinaryOperations(argStack, op1, op2);
		} else {
			Operand resultOp = engine.fnAdd(op1, op2);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnAll(Stack<Operand> argStack) throws DVException {
		Operand op = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack, op.getDataType());
		} else {
			Operand resultOp = engine.fnAll(op);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnAlmostEqual(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack, OperandDataType.DOUBLE);
		} else {
			Operand resultOp = engine.fnAlmostEqual(op1, op2, getFormPrecisionForComparison());
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * The result type is taken from the left operand only; AND and OR do not compare operand types
	 * in syntax mode.
	 */
	@Override
	Stack<Operand> fnAnd(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack, op1.getDataType());
		} else {
			Operand resultOp = engine.fnAnd(op1, op2);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * Unlike ALL, ANY is always typed DOUBLE in syntax mode.
	 */
	@Override
	Stack<Operand> fnAny(Stack<Operand> argStack) throws DVException {
		Operand op = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,OperandDataType.DOUBLE);
		} else {
			Operand resultOp = engine.fnAny(op);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * All the operands are popped and resolved together, and their types are checked in both modes
	 * before the engine is called. The placeholder takes the type of the first list entry, which
	 * is the operand that was on top of the stack.
	 */
	@Override
	Stack<Operand> fnArray(Stack<Operand> argStack, double args) throws DVException {
		List<Operand> opList = getOperandList(argStack, args);

		if (operandListItemsNotAllSameType(opList)) {
			throw new DVEvaluationException("Not all data types the same");
		}
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,opList.get(0).getDataType());
		} else {
			Operand resultOp = engine.fnArray(opList);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnAvg(Stack<Operand> argStack) throws DVException {
		Operand op = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op.getDataType());
		} else {
			Operand resultOp = engine.fnAvg(op);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * Three operands are popped from the top down and reassigned so that op1 is the earliest
	 * argument. The syntax-mode type comes from op3, the last argument.
	 */
	@Override
	Stack<Operand> fnBijection(Stack<Operand> argStack) throws DVException {
		Operand op3 = getOperand(argStack);
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op3.getDataType());
		} else {
			argStack.push(engine.fnBijection(op1, op2, op3));
		}
		return argStack;
	}

	/**
	 * COND takes four operands; its syntax-mode result type follows the first argument.
	 */
	@Override
	Stack<Operand> fnCond(Stack<Operand> argStack) throws DVException {
		Operand op4 = getOperand(argStack);
		Operand op3 = getOperand(argStack);
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnCond(op1, op2, op3, op4);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * DIV takes three operands, unlike the two-operand divide operator handled by fnDivide below.
	 */
	@Override
	Stack<Operand> fnDiv(Stack<Operand> argStack) throws DVException {
		Operand op3 = getOperand(argStack);
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnDiv(op1, op2, op3);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * Division operator: op1 is the dividend and op2 the divisor, both in source order.
	 */
	@Override
	Stack<Operand> fnDivide(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleSyntaxMode4BinaryOperations(argStack, op1, op2);
		} else {
			Operand resultOp = engine.fnDivide(op1, op2);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * The exponent operator pops the exponent first, leaving op1 as the base.
	 */
	@Override
	Stack<Operand> fnExp(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleSyntaxMode4BinaryOperations(argStack, op1, op2);
		} else {
			Operand resultOp = engine.fnExp(op1, op2);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnFirst(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnFirst(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnGreaterThan(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack, OperandDataType.DOUBLE);
		} else {
			Operand resultOp = engine.fnGreaterThan(op1, op2, getFormPrecisionForComparison());
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnGreaterThanOrEqualTo(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,OperandDataType.DOUBLE);	
		} else {
			Operand resultOp = engine.fnGreaterThanOrEqualTo(op1, op2, getFormPrecisionForComparison());
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnInjection(Stack<Operand> argStack) throws DVException {
		Operand op3 = getOperand(argStack);
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op3.getDataType());
		} else {
			argStack.push(engine.fnInjection(op1, op2, op3));
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnInt(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnInt(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * ISDATE and ISNULL produce numeric 0 or 1, so in syntax mode they are typed DOUBLE whatever
	 * their input.
	 */
	@Override
	Stack<Operand> fnIsDate(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,OperandDataType.DOUBLE);
		} else {
			Operand resultOp = engine.fnIsDate(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnIsNull(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,OperandDataType.DOUBLE);
		} else {
			Operand resultOp = engine.fnIsNull(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnLast(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnLast(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * The length is numeric, so it is typed DOUBLE even when the operand is a string.
	 */
	@Override
	Stack<Operand> fnLength(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,OperandDataType.DOUBLE);
		} else {
			Operand resultOp = engine.fnLength(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnLessThan(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack, OperandDataType.DOUBLE);
		} else {
			Operand resultOp = engine.fnLessThan(op1, op2, getFormPrecisionForComparison());
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnLessThanOrEqualTo(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack, OperandDataType.DOUBLE);
		} else {
			Operand resultOp = engine.fnLessThanOrEqualTo(op1, op2, getFormPrecisionForComparison());
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * Same flow as fnArray: the operands are popped in stack order, resolved in bulk, and must all
	 * share one type.
	 */
	@Override
	Stack<Operand> fnList(Stack<Operand> argStack, double args) throws DVException {
		List<Operand> opList = getOperandList(argStack, args);
		if (operandListItemsNotAllSameType(opList)) {
			throw new DVEvaluationException("Not all data types the same");
		}
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,opList.get(0).getDataType());
		} else {
			Operand resultOp = engine.fnList(opList);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * Same flow as fnArray, but the engine builds a map from the list.
	 */
	@Override
	Stack<Operand> fnMap(Stack<Operand> argStack, double args) throws DVException {
		List<Operand> opList = getOperandList(argStack, args);

		if (operandListItemsNotAllSameType(opList)) {
			throw new DVEvaluationException("Not all data types the same");
		}
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,opList.get(0).getDataType());
		} else {
			Operand resultOp = engine.fnMap(opList);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnMax(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnMax(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnMedian(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnMedian(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnMad(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnMad(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnMin(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnMin(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnMultiply(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleSyntaxMode4BinaryOperations(argStack, op1, op2);
		} else {
			Operand resultOp = engine.fnMultiply(op1, op2);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnNotEqual(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,OperandDataType.DOUBLE);
		} else {
			Operand resultOp = engine.fnNotEqual(op1, op2, getFormPrecisionForComparison());
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnOr(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnOr(op1, op2);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnStDev(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnStDev(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * The keys and values are resolved against a clone of the context with the table row set to
	 * NO_ROW, so they are read across the table rather than at the current row. The caller's
	 * formContext is left unchanged. Keys is popped first, so it is the last argument and values
	 * is the one before it.
	 */
	@Override
	Stack<Operand> fnSubTable(Stack<Operand> argStack) throws DVException {
		// A clone is needed because setting the row context on formContext itself would change how
		// every later operand in the expression is resolved.
		FormContext contextForFunction = FormContextDefault.clone(formContext);
		contextForFunction.setTableRowContext(TableContext.NO_ROW);
		// These calls use the two-argument getOperand, so keys and values are not cloned, unlike
		// the operands of the other hooks.
		Operand keys = getOperand(argStack, contextForFunction);
		Operand values = getOperand(argStack, contextForFunction);
		// Converts the current row into an element index. For example, row context 3 gives index
		// 2, and row context 0 gives -1, which becomes 1.
		int row = formContext.getTableRowContext() - 1;
		row = Math.abs(row);
		// The key element at that index is turned into text and wrapped in a new operand, which is
		// used as the filter for the values.
		Operand filterKey = new Operand(keys.getElement(row).toString());
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,filterKey.getDataType());
		} else {
			Operand resultOp = engine.fnSubTable(values, keys, filterKey);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnSquareRoot(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnSqRt(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnSubtract(Stack<Operand> argStack) throws DVException {
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleSyntaxMode4BinaryOperations(argStack, op1, op2);
		} else {
			Operand resultOp = engine.fnSubtract(op1, op2);
			argStack.push(resultOp);
		}
		return argStack;
	}

	/**
	 * Pushes an operand with no data, only a type, so that the hooks applied later can still check
	 * types without real values.
	 */
	private void handleResultInSyntaxMode(Stack<Operand> argStack, OperandDataType resultantDataType) {
		Operand resultant = new Operand();
		resultant.setDataType(resultantDataType);
		argStack.push(resultant);
	}

	/**
	 * The map is used only for the error message. Two operands with the same attribute share one
	 * map entry, so the message can show fewer entries than there are operands.
	 */
	private void handleSyntaxMode4BinaryOperations(Stack<Operand> argStack, Operand... opArray) throws DVEvaluationException, DVException {
		List<Operand> opList = Arrays.asList(opArray);
		Operand op1 = opList.get(0);
		// If every operand is similar in type, the first operand's type becomes the result type.
		if (operandListItemsNotAllSameType(opList)) {
			Map<String, String> opDataTypeMap = new HashMap<>();
			for (Operand op : opList) {
				opDataTypeMap.put(op.getAttribute(), String.valueOf(op.getDataType()));
			}
			throw new DVEvaluationException("In the operand list : " + opDataTypeMap + " all the data types are not the same.");
		} else {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		}
	}

	@Override
	Stack<Operand> fnSum(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if (isSyntaxMode()) {
			handleResultInSyntaxMode(argStack,op1.getDataType());
		} else {
			Operand resultOp = engine.fnSum(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	@Override
	Stack<Operand> fnSurjection(Stack<Operand> argStack) throws DVException {
		Operand op3 = getOperand(argStack);
		Operand op2 = getOperand(argStack);
		Operand op1 = getOperand(argStack);
		// Like BIJECTION, the result type in syntax mode follows the last argument.
		if(isSyntaxMode()){
			handleResultInSyntaxMode(argStack,op3.getDataType());	
		}
		else{
			argStack.push(engine.fnSurjection(op1, op2, op3));
		}
		return argStack;
	}

	/**
	 * Unary operators keep their operand's type in syntax mode.
	 */
	@Override
	Stack<Operand> fnUnary(Stack<Operand> argStack) throws DVException {
		Operand op1 = getOperand(argStack);
		if(isSyntaxMode()){
			handleResultInSyntaxMode(argStack,op1.getDataType());
		}
		else{
			Operand resultOp = engine.fnUnary(op1);
			argStack.push(resultOp);
		}
		return argStack;
	}

	private boolean isSyntaxMode(){
		return PARSE_MODE.SYNTAX.equals(mode);
	}

	/**
	 * Reads the type of the last evaluated result and so needs evaluate to have completed.
	 */
	public OperandDataType getResultType() {
		return resultEl.getDataType();
	}
	
	/**
	 * Compares every operand with the first one using isSimilarType; comparing the first with
	 * itself is harmless. A null or empty list counts as all the same type.
	 */
	private boolean operandListItemsNotAllSameType(List<Operand> opList) throws DVException {
		if (opList != null && !opList.isEmpty()) {
			Operand firstOperand = opList.get(0);

			for (Operand op : opList) {
				if (!firstOperand.isSimilarType(op)) {
					return true;
				}
			}

			return false;
		}
		return false;
	}

	/**
	 * Pops args operands; the double count is compared against an int index, so 3.0 pops three.
	 * The list is in pop order, with the top of the stack first.
	 */
	private List<Operand> getOperandList(Stack<Operand> argStack, double args) throws DVException {
		List<Operand> opList = new ArrayList<Operand>();

		for (int argIdx = 0; argIdx < args; ++argIdx) {
			opList.add(argStack.pop());
		}

		// Without a data source the popped operands are returned unresolved and nothing is
		// recorded in the attribute map.
		if (dataManager == null) {
			return opList;
		}

		try {
			// Will resolve either directly or in bulk
			opList = dataManager.getData(formContext, opList);
		} catch (DVDataMissingException e) {
			// When the evaluation options allow missing data, the exception is swallowed and the
			// popped, unresolved list is used as it is.
			if (getEvaluationOptionsFromStack().failOnMissingData()) {
				throw e;
			}
		}

		log.debug("getOperandList - addAttributeValueList");
		// Every operand that has an attribute is recorded, whether or not it was resolved.
		for (Operand op : opList) {
			addAttributeValueMap(op);
		}

		// We are returning in the order of addition
		return opList;
	}

	/**
	 * Resolves one operand against the given context. Operands that already carry data are
	 * returned before the attribute map is updated, so only operands that went through a lookup
	 * are recorded.
	 */
	private Operand getOperand(Stack<Operand> argStack, FormContext passFormContext) throws DVException {
		Operand op = argStack.pop();

		if (dataManager == null) {
			return op;
		}

		if (op.hasData()) {
			// Value on hand
			return op;
		}

		// Is scoped attribute
		try {
			op = dataManager.getData(passFormContext, op);
		} catch (DVDataMissingException e) {
			// If the evaluation options do not ask to fail, the unresolved operand is kept and
			// evaluation goes on without its data.
			if (getEvaluationOptionsFromStack().failOnMissingData()) {
				throw e;
			}
		}
		addAttributeValueMap(op);
		return op;
	}

	/**
	 * Resolves against the instance formContext and returns a clone. Without the clone, a change
	 * to the returned operand's scaled value would also change the same operand held elsewhere,
	 * for example in the data source.
	 */
	private Operand getOperand(Stack<Operand> argStack) throws DVException {
		Operand result = getOperand(argStack, formContext);
		if (result != null) {
			// This REQUIRED as scaledValue belong to an operand and can be
			// changed for one and then affect them all.
			return result.clone();
		} else {
			return null;
		}
	}

	@Override
	public void performLogical(int logicalType, Stack<Operand> argStack) throws DVException {
		// The token kinds AND to LESS_THAN_OR_EQUAL_TO map to the logical and comparison
		// functions. Any other kind leaves the stack untouched without an error.
		switch (logicalType) {
		case AND:
			fnAnd(argStack);
			break;

		case OR:
			fnOr(argStack);
			break;

		case EQUAL_TO:
			fnEqual(argStack);
			break;

		case ALMOST_EQUAL_TO:
			fnAlmostEqual(argStack);
			break;

		case NOT_EQUAL_TO:
			fnNotEqual(argStack);
			break;

		case GREATER_THAN:
			fnGreaterThan(argStack);
			break;

		case GREATER_THAN_OR_EQUAL_TO:
			fnGreaterThanOrEqualTo(argStack);
			break;

		case LESS_THAN:
			fnLessThan(argStack);
			break;

		case LESS_THAN_OR_EQUAL_TO:
			fnLessThanOrEqualTo(argStack);
			break;

		default:
			break;
		}
	}

	/**
	 * The function name must match a Functions constant exactly, including case. The argument
	 * count is truncated to an int, and it is checked before any operand is popped, so a wrong
	 * count leaves the stack untouched.
	 */
	@Override
	public void performFunction(String functionName, double dblNumberOfArgs, Stack<Operand> argStack) throws DVException {
		int numberOfArgs = (int) dblNumberOfArgs;

		Functions f = null;
		try {
			f = Functions.valueOf(functionName);
			checkArguments(f, numberOfArgs);
			switch (f) {
			case SUM:
				fnSum(argStack);
				break;
			case ARRAY:
				fnArray(argStack, numberOfArgs);
				break;
			case ABS:
				fnAbs(argStack);
				break;
			case AVG:
				fnAvg(argStack);
				break;
			case MAX:
				fnMax(argStack);
				break;
			case MEDIAN:
				fnMedian(argStack);
				break;
			case MAD:
				fnMad(argStack);
				break;
			case MIN:
				fnMin(argStack);
				break;
			case ANY:
				fnAny(argStack);
				break;
			case ALL:
				fnAll(argStack);
				break;
			case COND:
				fnCond(argStack);
				break;
			case LIST:
				fnList(argStack, numberOfArgs);
				break;
			case MAP:
				fnMap(argStack, numberOfArgs);
				break;
			case INJECTION:
				fnInjection(argStack);
				break;
			case SURJECTION:
				fnSurjection(argStack);
				break;
			case BIJECTION:
				fnBijection(argStack);
				break;
			case COUNT:
				fnCount(argStack);
				break;
			case DIV:
				fnDiv(argStack);
				break;
			case FIRST:
				fnFirst(argStack);
				break;
			case INT:
				fnInt(argStack);
				break;
			case ISNULL:
				fnIsNull(argStack);
				break;
			case LAST:
				fnLast(argStack);
				break;
			case STDEV:
				fnStDev(argStack);
				break;
			case LENGTH:
				fnLength(argStack);
				break;
			case ISDATE:
				fnIsDate(argStack);
				break;
			case SUBTABLE:
				fnSubTable(argStack);
				break;
			case SQRT:
				fnSquareRoot(argStack);
				break;
			default:
				throw new DVException("Unimplemented Function " + functionName + "\n");
			}
		} catch (IllegalArgumentException e) {
			if (f != null) {
				throw e;
			}
			throw new DVException("Invalid Function " + functionName + "\n");
		}
	}

	/**
	 * An expected count of zero or less means the function accepts any number of arguments.
	 * Otherwise the counts must match; for example, 3 given where 2 are expected fails with "3
	 * arguments provided to X() when 2 was expected".
	 */
	private void checkArguments(Functions function, int providedArgs) throws DVException {
		int expectedArgs = function.getExpectedArgs();
		if (expectedArgs > 0) {
			if (expectedArgs != providedArgs) {
				throw new DVEvaluationException(providedArgs + " arguments provided to " + function + "() when " + expectedArgs + " was expected\n");
			}
		}
	}

	/**
	 * Combines the form's scale factor and precision: scale factor 3 with precision 2 gives -1,
	 * and scale factor 0 with precision 2 gives 2. The result is passed to every comparison in the
	 * engine.
	 */
	protected int getFormPrecisionForComparison() {
		return (-1 * formContext.getScaleFactor()) + formContext.getPrecision();
	}

	/**
	 * Needed only when parse is called directly; evaluateResult sets the context itself.
	 */
	@Deprecated
	public void setFormContext(FormContext formContext) {
		this.formContext = formContext;
	}
	
	/**
	 * returns the attribute value map 
	 * @return Map
	 */
	@Override
	public Map<String, String> getAttributeValueMap() {
		// Returns the live map, which is replaced, not cleared, on the next evaluateResult call. A
		// reference taken earlier therefore keeps the earlier rule's values.
		return attributeValueMap;
	}

	/**
	 * adds the given operand to attribute value map if attribute is present.
	 * @param operand
	 */
	private void addAttributeValueMap(Operand operand) {
		if (StringUtils.isNotBlank(operand.getFullAttribute())) {
			attributeValueMap.put(operand.getFullAttribute(), operand.getValueAsString());
		}
	}
}
