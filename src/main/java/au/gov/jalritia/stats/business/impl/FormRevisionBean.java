/*
 * Holds one form revision's ids, codes, indicator strings and dates as a plain mutable record
 * behind the FormRevision interface, with no logic beyond storing and returning values. Each
 * getter returns whatever its matching setter last wrote, and no setter checks its argument.
 * Several accessor names use abbreviations that differ from the field names, so fields and
 * accessors pair by body, not by spelling. FormValidateObject holds one of these alongside the
 * ValidationResults produced for it.
 */
package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.FormRevision;

import java.util.Date;

public class FormRevisionBean implements FormRevision
{
	private static final long serialVersionUID = 192518734627817266L;
	
	/**
	 * No constructor is declared, so a new bean starts with every long and int field at 0 and
	 * every String and Date field null; callers cannot tell an unset numeric id from a real 0.
	 */
	private long partyId;
	private String formName;
	private String formTypeCode;
	private long formSetId;
	private String apraFundName;
	/**
	 * Read and written through getFrmRevisionNum and setFrmRevisionNum, not through an accessor
	 * named after this field.
	 */
	private long formRevision;
	private int scaleFactor;
	private int precision;
	private String formCode;
	private int formVersionNumber;
	/**
	 * returnSubmissionId and returnRevision are reached through getRetSubId and getRetRevisionNum;
	 * returnRevision is an int while formRevision is a long.
	 */
	private long returnSubmissionId;
	private int returnRevision;
	private String contentEmbargoedInd;
	private String formStatusCode;
	private String activeStatusInd;
	/**
	 * Backs getDerivationCde and setDerivationCde, whose names end in Cde though this field ends
	 * in Code; renaming either side must keep the two in step.
	 */
	private String derivationCode;
	/**
	 * Each Date field keeps the exact object its setter receives, and its getter hands that same
	 * object back, so changing a Date after setting or getting it changes the value this bean
	 * reports.
	 */
	private Date derivationDte;
	private String estimationCde;
	private String approvalStatusInd;
	private Date estimationDte;
	private String estimationUid;
	private String validationCde;
	private Date validationDate;
	private String basicValidationCde;
	private Date basicValidationDte;
	private String hardCpyAuthInd;
	private String lateLodgmentInd;
	private long noteId;
	private long auditId;
	private String partyValidationCde;
	private Date partyValidationDte;
	private long expFormId;
	private long consolidationId;
	private String rConType;
	private String repConsolDesc;
	private long updateCount;
	private Date upateTsp;
	private String updateUid;

	@Override
	public String getActiveStatusInd() 
	{
		return this.activeStatusInd; 
	}

	@Override
	public void setActiveStatusInd(final String activeStatusInd) 
	{
		this.activeStatusInd = activeStatusInd; 
	}

	@Override
	public String getApprovalStatusInd() 
	{
		return this.approvalStatusInd; 
	}

	@Override
	public void setApprovalStatusInd(final String approvalStatusInd) 
	{
		this.approvalStatusInd = approvalStatusInd; 
	}

	@Override
	public long getAuditId()
	{
		return this.auditId; 
	}

	@Override
	public void setAuditId(final long auditId) 
	{
		this.auditId = auditId; 
	}

	@Override
	public String getBasicValidationCde()
	{
		return this.basicValidationCde; 
	}

	@Override
	public void setBasicValidationCde(final String basicValidationCde) 
	{
		this.basicValidationCde = basicValidationCde; 
	}

	@Override
	public Date getBasicValidationDte() 
	{
		return this.basicValidationDte; 
	}

	@Override
	public void setBasicValidationDte(final Date basicValidationDte)
	{
		this.basicValidationDte = basicValidationDte; 
	}

	@Override
	public String getContentEmbargoedInd()
	{
		return this.contentEmbargoedInd; 
	}

	@Override
	public void setContentEmbargoedInd(final String contentEmbargoedInd) 
	{
		this.contentEmbargoedInd = contentEmbargoedInd; 
	}

	/**
	 * Reads derivationCode, the field written by setDerivationCde; derivationDte, by contrast,
	 * matches its accessor names.
	 */
	@Override
	public String getDerivationCde()
	{
		return this.derivationCode;
	}

	@Override
	public void setDerivationCde(final String derivationCde) 
	{
		this.derivationCode = derivationCde; 
	}

	@Override
	public Date getDerivationDte() 
	{
		return this.derivationDte; 
	}

	@Override
	public void setDerivationDte(final Date derivationDte) 
	{
		this.derivationDte = derivationDte; 
	}

	@Override
	public String getEstimationCde()
	{
		return this.estimationCde; 
	}

	@Override
	public void setEstimationCde(final String estimationCde) 
	{
		this.estimationCde = estimationCde; 
	}

	@Override
	public Date getEstimationDte() 
	{
		return this.estimationDte; 
	}

	@Override
	public void setEstimationDte(final Date estimationDte) 
	{
		this.estimationDte = estimationDte; 
	}

	@Override
	public String getEstimationUid() 
	{
		return this.estimationUid; 
	}

	@Override
	public void setEstimationUid(final String estimationUid) 
	{
		this.estimationUid = estimationUid; 
	}

	/**
	 * formCode, formStatusCode and formTypeCode are each exposed under a name ending in Cde, so
	 * searching for the accessor by field name misses all three.
	 */
	@Override
	public String getFormCde() 
	{
		return this.formCode; 
	}

	@Override
	public void setFormCde(final String formCde) 
	{
		this.formCode = formCde; 
	}

	@Override
	public String getFormStatusCde() 
	{
		return this.formStatusCode; 
	}

	@Override
	public void setFormStatusCde(final String formStatusCde) 
	{
		this.formStatusCode = formStatusCde; 
	}

	@Override
	public String getFormTypeCde()
	{
		return this.formTypeCode; 
	}

	@Override
	public void setFormTypeCde(final String formTypeCde)
	{
		this.formTypeCode = formTypeCde; 
	}

	/**
	 * Returns formRevision; a bean whose setter was never called returns 0 here.
	 */
	@Override
	public long getFrmRevisionNum() 
	{
		return this.formRevision;
	}

	@Override
	public void setFrmRevisionNum(final long frmRevisionNum) 
	{
		this.formRevision = frmRevisionNum; 
	}

	@Override
	public long getFrmSetId()
	{
		return this.formSetId; 
	}

	@Override
	public void setFrmSetId(final long frmSetId) 
	{
		this.formSetId = frmSetId; 
	}

	@Override
	public int getFrmVersNum() 
	{
		return this.formVersionNumber; 
	}

	@Override
	public void setFrmVersNum(final int frmVersNum) 
	{
		this.formVersionNumber = frmVersNum; 
	}

	@Override
	public String getHardCpyAuthInd() 
	{
		return this.hardCpyAuthInd; 
	}

	@Override
	public void setHardCpyAuthInd(final String hardCpyAuthInd) 
	{
		this.hardCpyAuthInd = hardCpyAuthInd; 
	}

	@Override
	public String getLateLodgmentInd() 
	{
		return this.lateLodgmentInd; 
	}

	@Override
	public void setLateLodgmentInd(final String lateLodgmentInd) 
	{
		this.lateLodgmentInd = lateLodgmentInd; 
	}

	@Override
	public long getNoteId() 
	{
		return this.noteId; 
	}

	@Override
	public void setNoteId(final long noteId) 
	{
		this.noteId = noteId; 
	}

	@Override
	public String getPartyValidationCde()
	{
		return this.partyValidationCde;
	}

	@Override
	public void setPartyValidationCde(final String partyValidationCde) 
	{
		this.partyValidationCde = partyValidationCde; 
	}

	@Override
	public Date getPartyValidationDte() 
	{
		return this.partyValidationDte; 
	}

	@Override
	public void setPartyValidationDte(final Date partyValidationDte) 
	{
		this.partyValidationDte = partyValidationDte; 
	}

	/**
	 * precision and scaleFactor are plain ints with no range check; a negative or very large value
	 * set here comes back unchanged from the getter.
	 */
	@Override
	public int getPrecisionNum() 
	{
		return this.precision;
	}

	@Override
	public void setPrecisionNum(final int precisionNum) 
	{
		this.precision = precisionNum; 
	}

	@Override
	public int getRetRevisionNum()
	{
		return this.returnRevision; 
	}

	@Override
	public void setRetRevisionNum(final int retRevisionNum) 
	{
		this.returnRevision = retRevisionNum; 
	}

	@Override
	public long getRetSubId() 
	{
		return this.returnSubmissionId;
	}

	@Override
	public void setRetSubId(final long retSubId) 
	{
		this.returnSubmissionId = retSubId; 
	}

	/**
	 * The lower-case f in Scalefactor is fixed by the interface this method overrides.
	 */
	@Override
	public int getScalefactorNum()
	{
		return this.scaleFactor; 
	}

	@Override
	public void setScalefactorNum(final int scalefactorNum) 
	{
		this.scaleFactor = scalefactorNum; 
	}

	@Override
	public Date getUpateTsp()
	{
		return this.upateTsp; 
	}

	@Override
	public void setUpateTsp(final Date upateTsp) 
	{
		this.upateTsp = upateTsp; 
	}

	@Override
	public long getUpdateCount() 
	{
		return this.updateCount; 
	}

	@Override
	public void setUpdateCount(final long updateCount) 
	{
		this.updateCount = updateCount; 
	}

	@Override
	public String getUpdateUid()
	{
		return this.updateUid;
	}

	@Override
	public void setUpdateUid(final String updateUid) 
	{
		this.updateUid = updateUid; 
	}

	@Override
	public String getValidationCde() 
	{
		return this.validationCde; 
	}

	@Override
	public void setValidationCde(final String validationCde)
	{
		this.validationCde = validationCde; 
	}

	@Override
	public Date getValidationDate() 
	{
		return this.validationDate; 
	}

	@Override
	public void setValidationDate(final Date validationDate) 
	{
		this.validationDate = validationDate; 
	}

	/**
	 * expFormId is exposed as ExpFrmId; like the other ids it reads 0 until set.
	 */
	@Override
	public long getExpFrmId() 
	{
		return this.expFormId; 
	}

	@Override
	public void setExpFrmId(final long expFrmId)
	{
		this.expFormId = expFrmId; 
	}

	@Override
	public long getConsolidationId() 
	{
		return this.consolidationId; 
	}

	@Override
	public void setConsolidationId(final long consolidationId) 
	{
		this.consolidationId = consolidationId; 
	}

	@Override
	public String getRConType() 
	{
		return this.rConType; 
	}

	@Override
	public void setRConType(final String rConType) 
	{
		this.rConType = rConType; 
	}

	@Override
	public String getRepConsolDesc() 
	{
		return this.repConsolDesc;
	}

	@Override
	public void setRepConsolDesc(final String repConsolDesc) 
	{
		this.repConsolDesc = repConsolDesc; 
	}

	/**
	 * apraFundName is exposed as ApraFundNme and is null until set.
	 */
	@Override
	public String getApraFundNme() 
	{
		return this.apraFundName; 
	}

	@Override
	public void setApraFundNme(final String apraFundNme) 
	{
		this.apraFundName = apraFundNme; 
	}

	@Override
	public long getPartyId() 
	{
		return this.partyId; 
	}

	@Override
	public void setPartyId(final long partyId) 
	{
		this.partyId = partyId; 
	}

	/**
	 * Reads the field without the this prefix used elsewhere; the result is the same, since no
	 * parameter or local shadows formName here.
	 */
	@Override
	public String getFormName() 
	{
		return formName;
	}

	@Override
	public void setFormName(final String formName) 
	{
		this.formName = formName;
	}
}
