/*
 * Bean contract for one revision of a form, gathered into a single object: form code, version and
 * name; the return submission and revision it belongs to; the expected form, consolidation and
 * party it relates to; status and approval indicators; validation, derivation, estimation and
 * party-validation codes, each paired with a date; precision and scale factor; and audit fields.
 */
package au.gov.jalritia.stats.business;

import java.io.Serializable;
import java.util.Date;

public interface FormRevision extends Serializable
{
    public String getActiveStatusInd();

    public void setActiveStatusInd(String activeStatusInd);

    public String getApprovalStatusInd();

    public void setApprovalStatusInd(String approvalStatusInd);

    public long getAuditId();

    public void setAuditId(long auditId);

    public String getBasicValidationCde();

    public void setBasicValidationCde(String basicValidationCde);

    public Date getBasicValidationDte();

    public void setBasicValidationDte(Date basicValidationDte);

    public String getContentEmbargoedInd();

    public void setContentEmbargoedInd(String contentEmbargoedInd);

    public String getDerivationCde();

    public void setDerivationCde(String derivationCde);

    public Date getDerivationDte();

    public void setDerivationDte(Date derivationDte);

    public String getEstimationCde();

    public void setEstimationCde(String estimationCde);

    public Date getEstimationDte();

    public void setEstimationDte(Date estimationDte);

    public String getEstimationUid();

    public void setEstimationUid(String estimationUid);

    public String getFormCde();

    public void setFormCde(String formCde);

    public String getFormStatusCde();

    public void setFormStatusCde(String formStatusCde);

    public String getFormTypeCde();

    public void setFormTypeCde(String formTypeCde);

    public long getFrmRevisionNum();

    public void setFrmRevisionNum(long frmRevisionNum);

    public long getFrmSetId();

    public void setFrmSetId(long frmSetId);

    /**
     * An int, while the form revision number and set id are longs.
     */
    public int getFrmVersNum();

    public void setFrmVersNum(int frmVersNum);

    public String getHardCpyAuthInd();

    public void setHardCpyAuthInd(String hardCpyAuthInd);

    public String getLateLodgmentInd();

    public void setLateLodgmentInd(String lateLodgmentInd);

    public long getNoteId();

    public void setNoteId(long noteId);

    public String getPartyValidationCde();

    public void setPartyValidationCde(String partyValidationCde);

    public Date getPartyValidationDte();

    public void setPartyValidationDte(Date partyValidationDte);

    public int getPrecisionNum();

    public void setPrecisionNum(int precisionNum);

    /**
     * Same int type as ReturnRevision.getRetRevisionNum, and getRetSubId below is a long like
     * ReturnSubmission.getRetSubId, so the two identify the owning return revision directly.
     */
    public int getRetRevisionNum();

    public void setRetRevisionNum(int retRevisionNum);

    public long getRetSubId();

    public void setRetSubId(long retSubId);

    public int getScalefactorNum();

    public void setScalefactorNum(int scalefactorNum);

    /**
     * Fully qualified but the same java.util.Date type as the imported Date used by the other date
     * fields.
     */
    public java.util.Date getUpateTsp();

    public void setUpateTsp(java.util.Date upateTsp);

    public long getUpdateCount();

    public void setUpdateCount(long updateCount);

    public String getUpdateUid();

    public void setUpdateUid(String updateUid);

    public String getValidationCde();

    public void setValidationCde(String validationCde);

    public Date getValidationDate();

    public void setValidationDate(Date validationDate);

    /**
     * A primitive long here while ExpectedForm.getExpectedFormId is a boxed Long, so copying
     * between them must handle null before unboxing.
     */
    public long getExpFrmId();

    public void setExpFrmId(long expFrmId);

    /**
     * Also a primitive long, whereas ReportingConsolidation and ExpectedForm both expose the
     * consolidation id as a boxed Long.
     */
    public long getConsolidationId();

    public void setConsolidationId(long consolidationId);

    /**
     * This value, the description and the fund name repeat values that ReportingConsolidation and
     * ApraFund expose, so a revision can be shown without loading those records.
     */
    public String getRConType();

    public void setRConType(String rConType);

    public String getRepConsolDesc();

    public void setRepConsolDesc(String repConsolDesc);

    public String getApraFundNme();

    public void setApraFundNme(String apraFundNme);

    public long getPartyId();

    public void setPartyId(long partyId);

    public String getFormName();

    public void setFormName(String value);
}
