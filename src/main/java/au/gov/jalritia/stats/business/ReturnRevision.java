/*
 * Extends ReturnSubmission with per-revision data: revision number, receipt text, lodgement date,
 * note and audit ids, internal-submission and paper-return indicators, a status code, submission
 * method, submitter email, certificate subject text and revision type.
 */
package au.gov.jalritia.stats.business;

import java.util.Date;

public interface ReturnRevision extends ReturnSubmission
{

    public void setRetRevisionNum(int retRevisionNum);

    public void setReceiptTxt(String receiptTxt);

    public void setLodgementDate(Date lodgementDate);

    public void setNoteId(Long noteId);

    public void setInternalSubmissionInd(String internalSubmissionInd);

    /**
     * Held apart from the inherited getReturnStatusCde and getExpectedReturnReturnStatusCde, so
     * one revision object carries three status codes.
     */
    public void setReturnRevisionReturnStatusCde(String returnRevisionReturnStatusCde);

    public void setAuditId(long auditId);

    public void setSubmissionMethodCde(String submissionMethodCde);

    public void setSubmitterEmailTxt(String submitterEmailTxt);

    public void setCertificateSubjectTxt(String certificateSubjectTxt);

    public void setPaperReturnInd(String paperReturnInd);

    public void setRevisionType(String revisionType);

    /**
     * An int, the same type FormRevision uses for its return revision number.
     */
    public int getRetRevisionNum();

    public String getReceiptTxt();

    public Date getLodgementDate();

    public long getNoteId();

    public String getInternalSubmissionInd();

    public String getReturnRevisionReturnStatusCde();

    public long getAuditId();

    public String getSubmissionMethodCde();

    public String getSubmitterEmailTxt();

    public String getCertificateSubjectTxt();

    public String getPaperReturnInd();

    public String getRevisionType();
}
