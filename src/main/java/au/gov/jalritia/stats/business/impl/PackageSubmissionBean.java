package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.PackageSubmission;

import java.util.Date;

/**
 * A single package submission, identified by party, package and period end date.
 */
public class PackageSubmissionBean implements PackageSubmission 
{
	
	/**
	 * Changing this value makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 853906138792514897L;
	private long partyId;
	/*
	 *  The system assigned number to the package; also returned as the submission id.
	 */
	private long packageId;
	/*
	 *  The end date of the period spanned by the package.
	 */
	private Date periodEndDate;
	/*
	 * The system assigned id to a package submission.
	 */
	private long pkgSubId;
	/*
	 * The name of the package
	 */
	private String packageName;
	
	public PackageSubmissionBean()
	{
		// Ids default to 0 and the period end date to null.
		this(0L, 0L, null);
	}
	
	public PackageSubmissionBean(final long partyId, final long packageId, final Date periodEndDate)
	{
		this.partyId = partyId;
		this.packageId = packageId;
		this.periodEndDate = periodEndDate;
	}
	
	@Override
	public void setPartyId(final long partyId)
	{
		this.partyId = partyId;

	}

	/**
	 * Writes packageId, so the submission id and the package id are always the same value.
	 */
	@Override
	public void setSubmissionId(final long id)
	{
		this.packageId = id;
	}

	@Override
	public void setPackageId(final long packageId)
	{
		// Delegates to setSubmissionId, so a subclass overriding setSubmissionId also changes what
		// this setter does.
		this.setSubmissionId(packageId);
	}

	@Override
	public void setPeriodEndDate(final Date periodEndDate)
	{
		this.periodEndDate = periodEndDate;
	}

	@Override
	public void setPkgSubId(final long pkgSubId)
	{
		this.pkgSubId = pkgSubId;
	}

	@Override
	public void setPackageName(final String packageName)
	{
		this.packageName = packageName;		
	}

	@Override
	public long getPartyId()
	{
		return this.partyId;
	}

	@Override
	public long getSubmissionId()
	{
		return this.packageId;
	}
	
	@Override
	public long getPackageId()
	{
		// Delegates to getSubmissionId, so both getters always agree.
		return this.getSubmissionId();
	}

	@Override
	public Date getPeriodEndDate()
	{
		return this.periodEndDate;
	}

	@Override
	public long getPkgSubId()
	{
		return this.pkgSubId;
	}

	@Override
	public String getPackageName()
	{
		return this.packageName;
	}

}
