package au.gov.jalritia.stats.business.dv.parser.engine;

import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.Operand;

import java.util.Date;
import java.util.List;

/**
 * Collects the attributes a rule text refers to, by form or time scope. Each Unique variant returns the same
 * attributes with duplicate values removed.
 */
public interface RuleInterpreter {


	/*
	 * Function to get all similar Attributes in Form Scopes
	 */
	List<Operand> getCrossFormAttributes(String ruleText) throws DVException;

	/*
	 * Function to get all similar Attributes in Form Scopes with unique values
	 */
	List<Operand> getUniqueCrossFormAttributes(String ruleText) throws DVException;

	/*
	 * Function to get all similar Attributes in TIME Scopes
	 */
	List<Operand> getCrossPeriodAttributes(String ruleText) throws DVException;

	/*
	 * Function to get all similar Attributes in TIME Scopes with unique values
	 */
	List<Operand> getUniqueCrossPeriodAttributes(String ruleText) throws DVException;

	/*
	 * Function to get No of Attributes referred to in a given rule text
	 */
	int getAttributesCount(String ruleText) throws DVException;

	/**
	 * frequencyNumber is a boxed Long, so it can be null, unlike a primitive.
	 */
	Date getPastPeriodEndDate(Operand op, Date periodEndDate, String frequencyUnitCode, Long frequencyNumber) throws DVException;

}
