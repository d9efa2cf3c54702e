/*
 * Contract for the outcome of a validation rule on a form: it extends ValidationRule with the form
 * code and version, criticality code, client-check indicator, note comments for this and the
 * previous revision, status user and date, error text, revision type and audit fields, plus lock
 * and evaluation queries and a copy operation.
 */
package au.gov.jalritia.stats.business;

import java.io.Serializable;
import java.util.Date;

public interface ValidationResult extends ValidationRule, Serializable
{
    public String getNotesComment();

    /**
     * Keeps the previous revision's comment beside the current one in getNotesComment.
     */
    public String getNotesCommentPreviousRevision();

    public String getFormCde();

    public int getFrmVersNum();

    public String getCriticalityCde();

    public String getCheckAtClientInd();

    public long getUpdateCount();

    public Date getUpdateTsp();

    public String getUpdateUid();

    public long getHeuristId();

    public long getNoteId();

    public String getStatusUid();

    public Date getStatusDte();

    public long getAuditId();

    public String getErrorTxt();

    public String getRevisionType();

    public void setNotesComment(String notesComment);

    public void setNotesCommentPreviousRevision(String notesCommentPreviousRevision);

    public void setFormCde(String formCde);

    public void setFrmVersNum(int frmVersNum);

    public void setCriticalityCde(String criticalityCde);

    public void setCheckAtClientInd(String checkAtClientInd);

    public void setUpdateCount(long updateCount);

    public void setUpdateTsp(Date updateTsp);

    public void setUpdateUid(String updateUid);

    public void setHeuristId(long heuristId);

    public void setNoteId(long noteId);

    public void setStatusUid(String statusUid);

    public void setStatusDte(Date statusDte);

    public void setAuditId(long auditId);

    public void setErrorTxt(String errorTxt);

    public void setRevisionType(String revisionType);

    public boolean isLocked();

    /**
     * Takes another result as its source; which fields it carries over is left to implementing
     * classes.
     */
    public void copyConfirmationAndStatus(ValidationResult result);

    /**
     * A boolean query, separate from isLocked, with no setter in this interface.
     */
    public boolean isEvaluated();
}
