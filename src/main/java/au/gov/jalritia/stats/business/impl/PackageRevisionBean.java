package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.PackageRevision;

import java.util.Date;

/**
 * A revision of a package submission.
 */
public class PackageRevisionBean extends PackageSubmissionBean implements PackageRevision 
{

	/**
	 * Changing this value makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 2627127135284823713L;
	/* 
	 * The package revision number.
	 */
	private int packageRevisionId;
	/*
	 * The date of lodgement.
	 */
	private Date lodgementDate;
	/*
	 * The return submission that initiated this package revision.
	 */
	private long initiatedByRetSubId;
	/*
	 * The return revision number that initiated this package revision.
	 */
	private int initiatedByRetRevisionNum;
	/*
	 * Whether the package is being lodged for the first time or revised.
	 */
	private String revisionType;
	/*
	 * The flag used to indicate if the packageRevision has been completed.
	 */
	private String packageRevisionCompleteInd;
	/*
	 * The package receipt description.
	 */
	private String packageReceiptTxt;
	/*
	 * The email address of the person submitting the package.
	 */
	private String submitterEmailTxt;
	/*
	 * The package revision number at the time of lodgement.
	 */
	private int pkgLodgementRevisionNum;
	/**
	 * Standard constructor.
	 * @param partyId
	 * @param packageId
	 * @param periodEndDate
	 */
	public PackageRevisionBean(final long partyId, final long packageId, final Date periodEndDate)
	{
		// Party, package id and period end date are held by PackageSubmissionBean. This class adds
		// only the revision fields.
		super(partyId, packageId, periodEndDate);
	}
	/**
	 * Standard constructor.
	 */
	public PackageRevisionBean()
	{
		// Leaves party and package ids at 0 and the period end date null, so callers must set them
		// before use.
		this(0,0,null);
	}
	@Override
	public void setPkgRevisionNum(final int packageRevisionId)
	{
		// Stores into packageRevisionId. Despite that name, the value is exposed as the revision
		// number.
		this.packageRevisionId = packageRevisionId;
	}
	@Override
	public void setLodgementDate(final Date lodgementDate)
	{
		this.lodgementDate = lodgementDate;
	}
	@Override
	public void setInitiatedByRetSubId(final long initiatedByReturnSubmissionId)
	{
		this.initiatedByRetSubId = initiatedByReturnSubmissionId;
	}
	@Override
	public void setInitiatedByRetRevisionNum(final int initiatedByReturnRevisionId)
	{
		this.initiatedByRetRevisionNum = initiatedByReturnRevisionId;
	}
	@Override
	public void setRevisionType(final String revisionType)
	{
		this.revisionType = revisionType;
	}
	@Override
	public void setPackageRevisionCompleteInd(final String packageRevisionCompleteInd)
	{
		this.packageRevisionCompleteInd = packageRevisionCompleteInd;
	}
	@Override
	public void setPackageReceiptTxt(final String packageReceipt)
	{
		this.packageReceiptTxt = packageReceipt;
	}
	/**
	 * Kept apart from the revision number. Nothing here keeps the two equal or ordered.
	 */
	@Override
	public void setPkgLodgementRevisionNum(final int packageLodgementRevisionNum)
	{
		this.pkgLodgementRevisionNum = packageLodgementRevisionNum;
	}
	@Override
	public void setSubmitterEmailTxt(final String submitterEmail)
	{
		this.submitterEmailTxt = submitterEmail;
	}
	@Override
	public int getPkgRevisionNum()
	{
		// An int, while the inherited ids are long.
		return this.packageRevisionId;
	}
	@Override
	public Date getLodgementDate()
	{
		return this.lodgementDate;
	}
	@Override
	public long getInitiatedByRetSubId()
	{
		return this.initiatedByRetSubId;
	}
	@Override
	public int getInitiatedByRetRevisionNum()
	{
		return this.initiatedByRetRevisionNum;
	}
	@Override
	public String getRevisionType()
	{
		return this.revisionType;
	}
	@Override
	public String getPackageRevisionCompleteInd()
	{
		return this.packageRevisionCompleteInd;
	}
	@Override
	public String getPackageReceiptTxt()
	{
		return this.packageReceiptTxt;
	}
	@Override
	public int getPkgLodgementRevisionNum()
	{
		return this.pkgLodgementRevisionNum;
	}
	@Override
	public String getSubmitterEmailTxt()
	{
		return this.submitterEmailTxt;
	}
}
