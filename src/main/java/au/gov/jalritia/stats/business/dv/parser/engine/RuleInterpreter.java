package au.gov.jalritia.stats.business.dv.parser.engine;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.Date;
import java.util.List;

/**
 * Resolves one identifier across form or time scopes. Each Unique variant returns the same
 * attributes with duplicate values removed.
 */
public interface RuleInterpreter {


	/*
	 * Function to get all similar Attributes in Form Scopes
	 */
	List<Operand> getCrossFormAttributes(String identifierName) throws DVException;

	/*
	 * Function to get all similar Attributes in Form Scopes with unique values
	 */
	List<Operand> getUniqueCrossFormAttributes(String identifierName) throws DVException;

	/*
	 * Function to get all similar Attributes in TIME Scopes
	 */
	List<Operand> getCrossPeriodAttributes(String identifierName) throws DVException;

	/*
	 * Function to get all similar Attributes in TIME Scopes with unique values
	 */
	List<Operand> getUniqueCrossPeriodAttributes(String identifierName) throws DVException;

	/*
	 * Function to get No of Attributes for a given identifier in Scoped Attributes
	 */
	int getAttributesCount(String identifier) throws DVException;

	/**
	 * op3 is a boxed Long, so it can be null, unlike a primitive.
	 */
	Date getPastPeriodEndDate(Operand op1, Date prevPerEndDate, String op2, Long op3) throws DVException;

}
