package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.PackageRevision;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A PackageValidateObject is an object that represents a Package Revision that has been
 * validated. It simply wraps a PackageRevision and a List of ReturnValidateObjects that
 * resulted from a validation.
 * 
 */
public class PackageValidateObject implements Serializable 
{
	
	/**
	 * Changing this value makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = -1197589114865063511L;
	private PackageRevision packageRevision = null;
	/**
	 * Adding a ReturnValidateObject that has errors does not set hasValidationError; callers must
	 * call setHasValidationError themselves.
	 */
	private List<ReturnValidateObject> returnValidateObjects = null;
	//A flag to "quickly" ascertain if this object has validation errors
	private boolean hasValidationError = false;
	
	/**
	 * Standard constructor.
	 */
	public PackageValidateObject()
	{
		this.returnValidateObjects = new ArrayList<ReturnValidateObject>();
	}
	/**
	 * @param aPackageRevision
	 */
	public void setPackageRevision(final PackageRevision aPackageRevision) 
	{
		this.packageRevision = aPackageRevision;
	}
	
	/**
	 * @return  PackageRevision
	 */
	public PackageRevision getPackageRevision() 
	{
		return packageRevision;
	}
	/**
	 * @param aReturnValidateObject
	 */
	public void addReturnValidateObject(final ReturnValidateObject aReturnValidateObject)
	{
		this.returnValidateObjects.add(aReturnValidateObject);
	}

	/**
	 * @return List of ReturnValidateObject instances
	 */
	public List<ReturnValidateObject> getReturnValidateObjects()
	{
		// Returns the live list, not a copy.
		return returnValidateObjects;
	}

	/**
	 * Only performs default deserialization, so the flag and the list are restored as plain
	 * fields.
	 */
	private void readObject(ObjectInputStream aInputStream)
    throws ClassNotFoundException, IOException {
		aInputStream.defaultReadObject();
	}

	/**
	 * Only performs default serialization. The list elements must themselves be Serializable or
	 * writing fails.
	 */
	private void writeObject(ObjectOutputStream aOutputStream) throws IOException {
		aOutputStream.defaultWriteObject();
	}
	/**
	 * to be set if any of the return is having validation error. 
	 */
	public void setHasValidationError()
	{
		// One-way. No method clears the flag once it is set.
		this.hasValidationError = true;		
	}
	/**
	 * @return boolean
	 */
	public boolean hasValidationError()
	{
		return this.hasValidationError;
	}
}
