package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.FormRevision;
import au.gov.jalritia.stats.business.ValidationResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A FormValidateObject is an object that represents a Form Revision that has been
 * validated. It simply wraps a FormRevision and a List of ValidationResults that
 * resulted from a validation.
 * 
 */
public class FormValidateObject implements Serializable 
{
	/**
	 * Changing this value makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 2948838812468094560L;
	private FormRevision formRevision = null;
	private List<ValidationResult> validationResults = null;
	/**
	 * Standard constructor.
	 */
	public FormValidateObject()
	{
		// Created here so that addValidationResult never meets a null list.
		this.validationResults = new ArrayList<ValidationResult>();
	}
	/**
	 * @param aFormRevision
	 */
	public void setFormRevision(final FormRevision aFormRevision)
	{
		this.formRevision = aFormRevision;
	}
	/**
	 * @return FormRevision
	 */
	public FormRevision getFormRevision()
	{
		return this.formRevision;
	}
	/**
	 * @param aValidationResult
	 */
	public void addValidationResult(final ValidationResult aValidationResult)
	{
		// Null is accepted, and a null entry still counts as an error in hasValidationError.
		this.validationResults.add(aValidationResult);
	}
	/**
	 * @return List of ValidationResults
	 */
	public List<ValidationResult> getValidationResults()
	{
		// Returns the live list. Adding to it or clearing it directly changes what
		// hasValidationError reports.
		return this.validationResults;
	}
	/**
	 * @return true if at least one ValidationResult has been added
	 */
	public boolean hasValidationError()
	{
		// Any entry counts, whatever its content. The null check cannot fail after the constructor
		// unless a subclass replaces the list.
		return (this.validationResults != null && validationResults.size() > 0);
	}
}
