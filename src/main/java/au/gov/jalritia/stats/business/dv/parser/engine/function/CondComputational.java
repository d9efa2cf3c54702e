package au.gov.jalritia.stats.business.dv.parser.engine.function;

import au.gov.jalritia.stats.business.dv.DVEvaluationException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.OperandElement;
import au.gov.jalritia.stats.constant.OperandDataType;

import java.math.BigDecimal;

/**
 * FUNCTION COND(result_values, criteria_columns, comparators, matching_values)
 */
public class CondComputational extends baseFunction implements FunctionFourOperand {

	/**
	 *	FUNCTION COND(result_values, criteria_columns, comparators, matching_values)
	 *	----------------------------------------------------------------------------	
	 *	
	 *	Output
	 * 	- returns values from result_values, which match the criteria defined in criteria_columns, 
	 * 	compared by the respective comparators against the matching_values
	 * 
	 * Description 
	 * - For each row in the criteria_columns, 
	 * 		If for every column the comparator compares TRUE against the matching value
	 *			return the respective row from result_values 
	 * 	
	 * Notes:
	 * 	- The NUMBER of criteria_columns rows must be equal to number of rows in result_values
	 * 	- The NUMBER of columns in criteria_columns must be equal to the number of rows in matching values		
	 * 	- The DIMENSION of criteria_columns must be equal to 	
	 * 			(DIMENSION of matching_values * DIMENSION of result_values) 
	 * 			when counted using columns
	 * 	- The criteria values must either be a string or a numeric data type
	 */
	@Override
	public Operand evaluate(Operand opResultValues,
			Operand opCriteriaColumns, 
			Operand opCriteriaOperation, 
			Operand opMatchingValues) throws DVException {

		String functionName = "COND";
		Operand opNew = new Operand();

        checkOperandIsNumeric(opResultValues, functionName);
        
        // Result values are replaced by their nulls-defaulted form before counting, so the row
        // count below comes from that form.
        opResultValues = opResultValues.getValuesDefaultNulls();
		displayOp("Operand 4", opMatchingValues);
		displayOp("Operand 3", opCriteriaOperation);
		displayOp("Operand 2", opCriteriaColumns);
		displayOp("Operand 1", opResultValues);

		// Each matching value defines one criteria column and each result value one row.
		int columns = opMatchingValues.numElements();
		int rows = opResultValues.numElements();

		// The criteria operand must hold exactly rows*columns elements, so the indexing below
		// cannot run past it. For example, 2 matching values and 3 result values need 6 criteria
		// elements.
		if (opCriteriaColumns.numElements() != (rows*columns)) {
			throw new DVEvaluationException("COND dimension does not match\n" + 
					"match " + columns + " dimension of " + rows + " values (=" + rows*columns + ")" +
							" against " + opCriteriaColumns.numElements() + " matching columns" + 
							"\n" + 
							"\ndimension " + opMatchingValues +  
							"\nvalues " + opResultValues +  
							"\nmatching " + opCriteriaColumns);
		}

		
		OperandElement []conditionValue = new OperandElement[columns];
		OperandElement [][] condArray = new OperandElement[columns+1][rows+1];

		// columns
		for (int col = 0; col < columns; col++) {
			conditionValue[col] = opMatchingValues.getElement(col);
			// rows
			for (int row = 0; row < rows; row++) {
				// Criteria are stored column by column. With rows=3, column 0 is at indexes 0-2
				// and column 1 at indexes 3-5.
				condArray[col][row] = opCriteriaColumns.getElement((col*rows)+row);
			}
		}

		for (int row = 0; row < rows; row++) {

			boolean rowValid = true;
			for (int col = 0; col < columns; col++) {

				// A single comparator applies to every column. With more than one element, column
				// col uses element col, so that list needs at least one element per column.
				String operator = opCriteriaOperation.getStringValue();
				if (opCriteriaOperation.numElements() > 1) {
					operator = opCriteriaOperation.getElement(col).toString();	
				} 

				// A row is kept only when every column matches, and the first failing column ends
				// the check.
				if (!operatorCondComparator(condArray[col][row], operator, conditionValue[col])) {
					rowValid = false;
					break;
				}
			}

			if (rowValid) {
				// A null numeric result is emitted as zero and a non-numeric result as its string.
				// Rows that fail add nothing, so the output may be empty.
				if (opResultValues.getDataType().isNumeric()) {
					if (opResultValues.getElement(row).isNull()) {
						opNew.addValue(BigDecimal.ZERO,0,opResultValues.getDataType());
					} else {
						opNew.addValue(opResultValues.getScaledValue(row),0,opResultValues.getDataType());
					}
				} else {
					opNew.addValue(opResultValues.getElement(row).toString()) ;
				}

			}
		}

        return opNew;
        
    }
	
	/**
	 * A null element on the left, or a missing element on either side, compares false instead of
	 * throwing. Only string or numeric left values are accepted.
	 */
	private boolean operatorCondComparator(OperandElement opElementThis, String operator, OperandElement opElementThat) throws DVEvaluationException {

		if (opElementThis == null) {
			return false;
		} 

		if (opElementThis.isNull()) {
			return false;
		} 

		if (opElementThat == null) {
			return false;
		} 
		
		if (!OperandDataType.STRING.equals(opElementThis.getDataType()) && !opElementThis.getDataType().isNumeric()) {
			throw new DVEvaluationException ("COND OPERAND (" + opElementThis.getDataType() + ") has unknown type"); 
		}
		
		if ("=".equals(operator)) {
			return (opElementThis.compareTo(opElementThat) == 0);
		} 

		if ("<>".equals(operator)) {
			return (opElementThis.compareTo(opElementThat) != 0);
		} 
		
		if (">".equals(operator)) {
			return (opElementThis.compareTo(opElementThat) > 0);
		} 

		if (">=".equals(operator)) {
			return ((opElementThis.compareTo(opElementThat) == 0) || 
					(opElementThis.compareTo(opElementThat) > 0));
		} 
		 
		if ("<".equals(operator)) {
			return (opElementThis.compareTo(opElementThat) < 0);
		} 

		if ("<=".equals(operator)) {
			return ((opElementThis.compareTo(opElementThat) == 0) || 
					(opElementThis.compareTo(opElementThat) < 0));
		} 
		 
		// Operators must match exactly, so any other text, including surrounding spaces, ends the
		// evaluation.
		throw new DVEvaluationException ("COND OPERAND " + operator + "does not match"); 
	}
	
}
