package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.ReturnRevision;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A ReturnValidateObject is an object that represents a Return Revision that has been
 * validated. It simply wraps a ReturnRevision and a List of FormValidateObjects that
 * resulted from a validation.
 * 
 */
public class ReturnValidateObject implements Serializable 
{

	/**
	 * Changing this value makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = -6904694910495891685L;
	private ReturnRevision returnRevision = null;
	/**
	 * Adding a FormValidateObject with errors does not set hasValidationError; callers must call
	 * setHasValidationError themselves.
	 */
	private List<FormValidateObject> formValidateObjects = null;
	//A flag to "quickly" ascertain if this object has validation errors
	private boolean hasValidationError = false;
	/**
	 * Standard constructor.
	 */
	public ReturnValidateObject()
	{
		// Created here so that addFormValidateObject never meets a null list.
		this.formValidateObjects = new ArrayList<FormValidateObject>();
	}
	/**
	 * @param aReturnRevision
	 */
	public void setReturnRevision(final ReturnRevision aReturnRevision) 
	{
		this.returnRevision = aReturnRevision;
	}
	/**
	 * @return ReturnRevision
	 */
	public ReturnRevision getReturnRevision() 
	{
		return returnRevision;
	}
	/**
	 * @param aFormValidateObject
	 */
	public void addFormValidateObject(final FormValidateObject aFormValidateObject)
	{
		this.formValidateObjects.add(aFormValidateObject);
	}
	/**
	 * @return a List of FormValidateObject instances
	 */
	public List<FormValidateObject> getFormValidateObjects()
	{
		// Returns the live list, not a copy.
		return formValidateObjects;
	}
	/**
	 * to be set if any of the FormRevision is having validation error. 
	 */
	public void setHasValidationError()
	{
		// One-way. No method clears the flag once it is set.
		this.hasValidationError = true;		
	}
	/**
	 * @return true if a validation error has been flagged
	 */
	public boolean hasValidationError()
	{
		return this.hasValidationError;
	}
}
