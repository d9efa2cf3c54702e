package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.ReturnRevision;

import java.util.Date;

/**
 * A revision of a return submission.
 */
public class ReturnRevisionBean extends ReturnSubmissionBean implements ReturnRevision 
{

	/**
	 * Changing this value makes instances serialized before the change unreadable.
	 */
	private static final long serialVersionUID = 979171607619438870L;
	/*
	 * The note assigned to this revision.
	 */
	private long noteId;
	/*
	 * The certificate subject of the submitter for the purposes of auditing.
	 */
	private String certificateSubjectTxt;
	/*
	 * Indicates if the revision was an internal submission.
	 */
	private String internalSubmissionInd;
	/*
	 * The audit record assigned to this revision.
	 */
	private long auditId;
	/*
	 * The date of lodgement.
	 */
	private Date lodgementDate;
	/*
	 * Indicates if the return was lodged on paper.
	 */
	private String paperReturnInd;
	/**
	 * The system assigned reference to the receipt for a return submission.
	 */
	private String receiptTxt;
	/*
	 * The return revision number.
	 */
	private int retRevisionNum;
	/*
	 * Status code that is to be assigned to returnSubmission when package revision is completed.
	 */
	private String returnRevisionReturnStatusCde;
	/*
	 * The method used by the returnSubmission submitter to submit the return.
	 */
	private String submissionMethodCde;
	/*
	 * The email address of the person submitting the Return.
	 */
	private String submitterEmailTxt;
	/*
	 * How the return revision entered the system.
	 */
	private String revisionType;

	
	/**
	 * Standard constructor
	 * @param partyId
	 * @param returnId
	 * @param periodEndDate
	 */
	public ReturnRevisionBean(final long partyId, final long returnId, final Date periodEndDate)
	{
		// Party, return id and period end date are stored by ReturnSubmissionBean.
		super(partyId, returnId, periodEndDate);		
	}
	
	/**
	 * Standard constructor
	 */
	public ReturnRevisionBean()
	{
		// Ids default to 0 and the period end date to null.
		this(0L,0L,null);
	}

	@Override
	public long getAuditId()
	{
		// A primitive, so 0 is returned when no audit id was set.
		return this.auditId;
	}

	@Override
	public String getCertificateSubjectTxt()
	{
		return this.certificateSubjectTxt;
	}

	@Override
	public String getInternalSubmissionInd()
	{
		return this.internalSubmissionInd;
	}

	@Override
	public Date getLodgementDate()
	{
		return this.lodgementDate;
	}

	@Override
	public long getNoteId()
	{
		return this.noteId;
	}

	@Override
	public String getPaperReturnInd()
	{
		return this.paperReturnInd;
	}

	@Override
	public String getReceiptTxt()
	{
		return this.receiptTxt;
	}

	@Override
	public int getRetRevisionNum() 
	{
		return this.retRevisionNum;
	}

	/**
	 * Kept separate from the inherited returnStatusCde. Nothing in this class copies one into the
	 * other.
	 */
	@Override
	public String getReturnRevisionReturnStatusCde()
	{
		return this.returnRevisionReturnStatusCde;
	}

	@Override
	public String getSubmissionMethodCde()
	{
		return this.submissionMethodCde;
	}

	@Override
	public String getSubmitterEmailTxt()
	{
		return this.submitterEmailTxt;
	}

	@Override
	public String getRevisionType()
	{
		return this.revisionType;
	}

	@Override
	public void setAuditId(final long auditId)
	{
		this.auditId = auditId;		
	}

	@Override
	public void setCertificateSubjectTxt(final String certificateSubjectTxt)
	{
		this.certificateSubjectTxt = certificateSubjectTxt;		
	}

	@Override
	public void setInternalSubmissionInd(final String internalSubmissionInd)
	{
		this.internalSubmissionInd = internalSubmissionInd;
	}

	@Override
	public void setLodgementDate(final Date lodgmentDate)
	{
		this.lodgementDate = lodgmentDate;
	}

	/**
	 * Takes a boxed Long that is unboxed on assignment; null is stored as 0,
	 * the same value as when no note id was set.
	 */
	@Override
	public void setNoteId(final Long noteId)
	{
		this.noteId = (noteId == null) ? 0L : noteId.longValue();
	}

	@Override
	public void setPaperReturnInd(final String paperReturnInd)
	{
		this.paperReturnInd = paperReturnInd;		
	}

	@Override
	public void setReceiptTxt(final String receiptTxt)
	{
		this.receiptTxt = receiptTxt;		
	}

	/**
	 * Independent of any package revision number. Nothing here links the two.
	 */
	@Override
	public void setRetRevisionNum(final int retRevisionNum)
	{
		this.retRevisionNum = retRevisionNum;
	}

	@Override
	public void setReturnRevisionReturnStatusCde(final String returnRevisionReturnStatusCde)
	{
		this.returnRevisionReturnStatusCde = returnRevisionReturnStatusCde;
	}

	@Override
	public void setSubmissionMethodCde(final String submissionMethodCde)
	{
		this.submissionMethodCde = submissionMethodCde;
	}

	@Override
	public void setSubmitterEmailTxt(final String submitterEmailTxt)
	{
		this.submitterEmailTxt = submitterEmailTxt;		
	}

	/**
	 * Stored as given, with no check against a set of allowed values.
	 */
	@Override
	public void setRevisionType(final String retRevisionTyp) 
	{
		revisionType = retRevisionTyp;		
	}
}
