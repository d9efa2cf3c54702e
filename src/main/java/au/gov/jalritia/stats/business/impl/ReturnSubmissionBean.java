package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.ReturnSubmission;

import java.util.Date;

/**
 * A single return submission, identified by party, return and period end date.
 */
public class ReturnSubmissionBean implements ReturnSubmission 
{
	/**
	 * Changing this value makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 2239592799039785600L;
	/*
	 * The system assigned reference to the party, and in this case the organisation.
	 */
	private long partyId;
	/*
	 * The system assigned number to the return; also returned as the submission id.
	 */
	private long returnId;
	/*
	 * The end date of the period spanned by the return.
	 */
	private Date periodEndDate;
	/*
	 * The system assigned id to a return submission
	 */
	private long retSubId;
	/*
	 * The return status code indicating the state of the return 
	 */
	private String returnStatusCde;
	/*
	 * The version number of the return
	 */
	private int retVerNum;
	/*
	 * Allow mapping between the dynamic transaction generated return instance id and the static returnId.
	 */
	private long expRetId;
	/*
	 * The package submission this return belongs to.
	 */
	private long pkgSubId;
	/*
	 * The system assigned number to the package.
	 */
	private long packageId;
	/*
	 * the name of the package
	 */
	private String packageName;
	/*
	 * The name of the return
	 */
	private String returnName;
	/*
	 * Return status assigned at beginning of process for return.
	 */
	private String expectedReturnReturnStatusCde;
	/**
	 * Stored independently of revisedDueDate and lateLodgementInd. Nothing here derives one from
	 * another.
	 */
	private Date origDueDate;
	private Date revisedDueDate;
	/**
	 * Is a Return Revision Late Lodged or not.
	 */
	private String lateLodgementInd;
	/**
	 * Standard constructor
	 */
	public ReturnSubmissionBean()
	{
		// Ids default to 0 and the period end date to null.
		this(0L,0L,null);
	}
	
	/**
	 * Standard constructor.
	 * @param partyId
	 * @param returnId
	 * @param periodEndDate
	 */
	public ReturnSubmissionBean(final long partyId, final long returnId, final Date periodEndDate)
	{
		this.partyId = partyId;
		this.returnId = returnId;
		this.periodEndDate = periodEndDate;
	}
	
	@Override
	public long getPartyId()
	{
		return this.partyId;
	}

	@Override
	public long getSubmissionId()
	{
		// Backed by returnId, so the submission id and the return id are always the same value.
		return this.returnId;
	}

	@Override
	public long getReturnId()
	{
		// Delegates to getSubmissionId, so a subclass override of that method also changes this
		// getter.
		return this.getSubmissionId();
	}

	@Override
	public Date getPeriodEndDate()
	{
		return this.periodEndDate;
	}

	@Override
	public long getRetSubId()
	{
		return this.retSubId;
	}

	@Override
	public String getReturnStatusCde()
	{
		return this.returnStatusCde;
	}

	@Override
	public int getRetVerNum()
	{
		return this.retVerNum;
	}

	@Override
	public long getExpRetId()
	{
		return this.expRetId;
	}

	@Override
	public long getPkgSubId()
	{
		return this.pkgSubId;
	}

	/**
	 * A separate field from returnId. This differs from PackageSubmissionBean, where the package
	 * id is the submission id.
	 */
	@Override
	public long getPackageId()
	{
		return this.packageId;
	}

	@Override
	public String getPackageName()
	{
		return this.packageName;
	}

	@Override
	public String getReturnName()
	{
		return this.returnName;
	}

	@Override
	public String getExpectedReturnReturnStatusCde()
	{
		return this.expectedReturnReturnStatusCde;
	}

	@Override
	public void setPartyId(final long partyId)
	{
		this.partyId = partyId;
	}

	@Override
	public void setSubmissionId(final long returnId)
	{
		this.returnId = returnId;
	}

	/**
	 * Delegates to setSubmissionId; both setters write returnId.
	 */
	@Override
	public void setReturnId(final long returnId)
	{
		this.setSubmissionId(returnId);

	}

	@Override
	public void setPeriodEndDate(final Date periodEndDate)
	{
		this.periodEndDate = periodEndDate;
	}

	@Override
	public void setRetSubId(final long retSubId)
	{
		this.retSubId = retSubId;
	}

	@Override
	public void setReturnStatusCde(final String returnStatusCde)
	{
		this.returnStatusCde = returnStatusCde;		
	}

	@Override
	public void setRetVerNum(final int retVerNum)
	{
		this.retVerNum = retVerNum;				
	}

	@Override
	public void setExpRetId(final long expRetId)
	{
		this.expRetId = expRetId;
	}

	@Override
	public void setPkgSubId(final long pkgSubId)
	{
		this.pkgSubId = pkgSubId;
	}

	@Override
	public void setPackageId(final long packageId)
	{
		this.packageId = packageId;
	}

	@Override
	public void setPackageName(final String packageName)
	{
		this.packageName = packageName;
	}

	@Override
	public void setReturnName(final String returnName)
	{
		this.returnName = returnName;		
	}

	@Override
	public void setExpectedReturnReturnStatusCde(final String expectedReturnStatus)
	{
		this.expectedReturnReturnStatusCde = expectedReturnStatus;
	}

	@Override
	public String getLateLodgementInd() 
	{
		return lateLodgementInd;
	}

	@Override
	public Date getOrigDueDate() 
	{
		return origDueDate;
	}

	@Override
	public Date getRevisedDueDate() 
	{
		return revisedDueDate;
	}

	/**
	 * Stored as a String flag, with no check against a set of allowed values.
	 */
	@Override
	public void setLateLodgementInd(String lateLodgementInd)
	{
		this.lateLodgementInd = lateLodgementInd;
	}

	@Override
	public void setOrigDueDate(Date origDueDate) 
	{
		 this.origDueDate = origDueDate;
	}

	@Override
	public void setRevisedDueDate(Date revisedDueDate) 
	{
		this.revisedDueDate = revisedDueDate;
	}

}
