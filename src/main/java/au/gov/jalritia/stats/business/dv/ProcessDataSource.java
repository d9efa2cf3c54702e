package au.gov.jalritia.stats.business.dv;

import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.processor.FormContext;
import au.gov.jalritia.stats.constant.OperandDataType;

import java.util.List;

/**
 * Supplies data and data types for operands. Operand holds one shared static instance, set through
 * Operand.setDataManager, and treats any exception from getDataType as an unknown (NULL) type.
 */
public interface ProcessDataSource {

	/**
	 * Get the data for a single operand
	 * 
	 * @param ctx -
	 *            context of the operation being performed
	 * @param operand -
	 *            for which data is required
	 * @return - operand with data attached
	 * @throws DVException
	 */
	public Operand getData(FormContext ctx, Operand operand)
			throws DVException;

	/**
	 * Get the data for a number of operands
	 * 
	 * @param ctx -
	 *            context of the operation being performed
	 * @param operands -
	 *            for which data is required
	 * @return - operands with data attached
	 * @throws DVException
	 */
	public List<Operand> getData(FormContext ctx,
			List<Operand> operands) throws DVException;

	/**
	 * Get the data type for an attribute
	 * 
	 * @param colName
	 * @return
	 * @throws DVException
	 */
	public OperandDataType getDataType(String colName) throws DVException;

}
