package au.gov.jalritia.stats.business.dv.parser.engine;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.engine.function.Arithmetic;
import au.gov.jalritia.stats.business.dv.parser.engine.function.Comparison;
import au.gov.jalritia.stats.business.dv.parser.engine.function.Computational;
import au.gov.jalritia.stats.business.dv.parser.engine.function.ComputationalList;
import au.gov.jalritia.stats.business.dv.parser.engine.function.DiscreteMath;
import au.gov.jalritia.stats.business.dv.parser.engine.function.Information;
import au.gov.jalritia.stats.business.dv.parser.engine.function.LogicalOperator;
import au.gov.jalritia.stats.business.dv.parser.engine.function.Mathematical;
import au.gov.jalritia.stats.business.dv.parser.engine.function.Statistical;
import au.gov.jalritia.stats.business.dv.parser.engine.function.baseFunction;

import java.util.List;

/**
 * Maps each Engine method onto a function family and type, then evaluates it with the operands
 * exactly as received. No function object is kept between calls.
 */
public class RuleEngine extends baseFunction implements Engine {

		// return result of an + operation
		public Operand fnAdd(Operand op1, Operand op2) throws DVException {
			 return Arithmetic.function(Arithmetic.Type.ADD).evaluate(op1,op2);
		}

		 // return result of an - operation
		public Operand fnSubtract(Operand op1, Operand op2) throws DVException {
			// Operands reach the function in the order received, so swapping op1 and op2 changes
			// the result here and in fnDivide.
			return Arithmetic.function(Arithmetic.Type.SUBTRACT).evaluate(op1,op2);
		}

		 // return result of an * operation
		public Operand fnMultiply(Operand op1, Operand op2) throws DVException {
			return Arithmetic.function(Arithmetic.Type.MULTIPLY).evaluate(op1,op2);
		}

		// return result of an / operation
		public Operand fnDivide(Operand op1, Operand op2) throws DVException {
			// Unlike fnDiv, no fallback operand is supplied, so a zero or missing divisor is left
			// entirely to the DIVIDE function.
			return Arithmetic.function(Arithmetic.Type.DIVIDE).evaluate(op1,op2);
		}

		// return result of an / operation with a default for a null divide
		public Operand fnDiv(Operand op1, Operand op2, Operand defaultOnNullDivide) throws DVException {
			// The fallback operand is handed to functionDiv untouched. Which divisors make it
			// apply is decided there, not in this class.
			return Arithmetic.functionDiv().evaluate(op1,op2, defaultOnNullDivide);
		}

		// return result of an = operation
		public Operand fnEqual(Operand op1, Operand op2, int formPrecision) throws DVException {
			// formPrecision is forwarded to every comparison, so the outcome can depend on the
			// form's precision as well as on the raw values.
			return Comparison.function(Comparison.Type.EQUAL).evaluate(op1,op2, formPrecision);
		}

		// return result of an <> operation
		public Operand fnNotEqual(Operand op1, Operand op2, int formPrecision) throws DVException {
			return Comparison.function(Comparison.Type.NOT_EQUAL).evaluate(op1,op2, formPrecision);
		}

		// return result of an Almost Equal operation
		public Operand fnAlmostEqual(Operand op1, Operand op2, int formPrecision) throws DVException {
			// ALMOST_EQUAL receives the same precision as EQUAL; any tolerance it uses is chosen
			// inside Comparison.
			return Comparison.function(Comparison.Type.ALMOST_EQUAL).evaluate(op1,op2, formPrecision);
		}

		// return result of an > operation
		public Operand fnGreaterThan(Operand op1, Operand op2, int formPrecision) throws DVException {
			return Comparison.function(Comparison.Type.GREATER_THAN).evaluate(op1,op2, formPrecision);
		}

		// return result of an >= operation
		public Operand fnGreaterThanOrEqualTo(Operand op1, Operand op2, int formPrecision) throws DVException {
			return Comparison.function(Comparison.Type.GREATER_THAN_EQUAL).evaluate(op1,op2, formPrecision);
		}

		// return result of an < operation
		public Operand fnLessThan(Operand op1, Operand op2, int formPrecision) throws DVException {
			return Comparison.function(Comparison.Type.LESS_THAN).evaluate(op1,op2, formPrecision);
		}

		// return result of an <= operation
		public Operand fnLessThanOrEqualTo(Operand op1, Operand op2, int formPrecision) throws DVException {
			return Comparison.function(Comparison.Type.LESS_THAN_EQUAL).evaluate(op1,op2, formPrecision);
		}

		// return result of a logical "AND" operation
		public Operand fnAnd(Operand op1, Operand op2) throws DVException {
			// Logical operators take no precision argument, unlike the comparisons above.
			return LogicalOperator.function(LogicalOperator.Type.AND).evaluate(op1,op2);
		}

		 // return result of a logical "OR" operation
		public Operand fnOr(Operand op1, Operand op2) throws DVException {
			return LogicalOperator.function(LogicalOperator.Type.OR).evaluate(op1,op2);
		}

		 // return result of a "Is Null" operation
		public Operand fnIsNull(Operand op1) throws DVException {
			return Information.function(Information.Type.ISNULL).evaluate(op1);
		}

		 // return result of a "IS DATE" operation
		public Operand fnIsDate(Operand op1) throws DVException {
			return Information.function(Information.Type.ISDATE).evaluate(op1);
		}

		// return result of a "ALL" operation
		public Operand fnAll(Operand op1) throws DVException {
			return Information.function(Information.Type.ALL).evaluate(op1);
		}

		// return result of a "ANY" operation
		public Operand fnAny(Operand op1) throws DVException {
			return Information.function(Information.Type.ANY).evaluate(op1);
		}

		// return result of a "COUNT" operation
		public Operand fnCount(Operand op1) throws DVException {
			return Information.function(Information.Type.COUNT).evaluate(op1);
		}

		// return result of a "LENGTH" operation
		public Operand fnLength(Operand op1) throws DVException {
			return Information.function(Information.Type.LENGTH).evaluate(op1);
		}

		// return result of a "MEDIAN" operation
		public Operand fnMedian(Operand op1) throws DVException {
			return Statistical.function(Statistical.Type.MEDIAN).evaluate(op1);
		}

		// return result of a "MAD" operation
		public Operand fnMad(Operand op1) throws DVException {
			return Statistical.function(Statistical.Type.MAD).evaluate(op1);
		}

		// return result of a "SQRT" operation
		public Operand fnSqRt(Operand op1) throws DVException {
			return Mathematical.function(Mathematical.Type.SQRT).evaluate(op1);
		}

		// return result of a "STDEV" operation
		public Operand fnStDev(Operand op1) throws DVException {
			return Statistical.function(Statistical.Type.STDEV).evaluate(op1);
		}

		// return result of a "ABS" operation
		public Operand fnAbs(Operand op1) throws DVException {
			return Mathematical.function(Mathematical.Type.ABS).evaluate(op1);
		}

		// return result of a "AVG" operation
		public Operand fnAvg(Operand op1) throws DVException {
			// AVG is a Mathematical type even though MEDIAN and STDEV are Statistical, so changes
			// to it belong in Mathematical.
			return Mathematical.function(Mathematical.Type.AVG).evaluate(op1);
		}

		// return result of a "EXP" operation
		public Operand fnExp(Operand op1, Operand op2) throws DVException {
			// EXP is the only two-operand Mathematical function and is built by its own factory
			// method rather than through a Type.
			return Mathematical.functionExp().evaluate(op1, op2);
		}

		// return result of a "MAX" operation
		public Operand fnMax(Operand op1) throws DVException {
			return Mathematical.function(Mathematical.Type.MAX).evaluate(op1);
		}

		// return result of a "MIN" operation
		public Operand fnMin(Operand op1) throws DVException {
			return Mathematical.function(Mathematical.Type.MIN).evaluate(op1);
		}

		// return result of a "INT" operation
		public Operand fnInt(Operand op1) throws DVException {
			return Mathematical.function(Mathematical.Type.INT).evaluate(op1);
		}

		// return result of a "SUM" operation
		public Operand fnSum(Operand op1) throws DVException {
			return Mathematical.function(Mathematical.Type.SUM).evaluate(op1);
		}

		// return result of a "INJECTION" operation
		public Operand fnInjection(Operand op1, Operand op2, Operand op3) throws DVException {
			// All three DiscreteMath checks share one signature and pass op1, op2 and op3 in the
			// same order.
			return DiscreteMath.function(DiscreteMath.Type.INJECTION).evaluate(op1, op2, op3);
		}

		// return result of a "SURJECTION" operation
		public Operand fnSurjection(Operand op1, Operand op2, Operand op3) throws DVException {
			return DiscreteMath.function(DiscreteMath.Type.SURJECTION).evaluate(op1, op2, op3);
		}

		// return result of a "BIJECTION" operation
		public Operand fnBijection(Operand op1, Operand op2, Operand op3) throws DVException {
			return DiscreteMath.function(DiscreteMath.Type.BIJECTION).evaluate(op1, op2, op3);
		}

		// return result of a array operation
		public Operand fnArray(List<Operand> opList) throws DVException {
			// ARRAY, LIST and MAP take the whole operand list, so their arity is whatever the
			// caller collected.
			return ComputationalList.function(ComputationalList.Type.ARRAY).evaluate(opList);
		}

		// return result of an List operation
		public Operand fnList(List<Operand> opList) throws DVException {
			return ComputationalList.function(ComputationalList.Type.LIST).evaluate(opList);
		}

		// return result of a "MAP" operation
		public Operand fnMap(List<Operand> opList) throws DVException {
			return ComputationalList.function(ComputationalList.Type.MAP).evaluate(opList);
		}

		// return result of a conditional operation
		public Operand fnCond(Operand op1, Operand op2, Operand op3, Operand op4) throws DVException {
			// The conditional has its own factory method and passes all four operands in call
			// order.
			return ComputationalList.functionCond().evaluate(op1, op2, op3, op4);
		}

		// return result of a "FIRST" operation
		public Operand fnFirst(Operand op1) throws DVException {
			return Computational.function(Computational.Type.FIRST).evaluate(op1);
		}

		// return result of a "LAST" operation
		public Operand fnLast(Operand op1) throws DVException {
			return Computational.function(Computational.Type.LAST).evaluate(op1);
		}

		// return result of a "UNARY" operation
		public Operand fnUnary(Operand op1) throws DVException {
			return Computational.function(Computational.Type.UNARY).evaluate(op1);
		}

		// return result of a "SUBTABLE" operation
		public Operand fnSubTable(Operand op1, Operand op2, Operand op3) throws DVException {
			// SUBTABLE is built through functionSubTable rather than a Type and takes three
			// operands.
			return Computational.functionSubTable().evaluate(op1, op2, op3);
		}

}
