/*
 * Carries one validation result: ids for the rule, form set, revision, heuristic, note and audit
 * entry, update stamps, status and note fields, and the rule text and form details it was raised
 * against. Most members only store and return a field. The logic sits in a few derived flags that
 * read two string fields. isConfirmed, setConfirmed and isEvaluated all work on the status code
 * through the values CONFIRMED and PENDING, while isLocked reads the revision type.
 * copyConfirmationAndStatus moves the status and note part of another result onto this one.
 */
package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.ValidationResult;

import java.util.Date;

public class ValidationResultBean implements ValidationResult {

    private static final long serialVersionUID = 4340313477457518467L;

    private long valId;
    private long frmRevisionNum;
    private long frmSetId;
    private long valRleId;
    private String severityCde;
    private long updateCount;
    private Date updateTsp;
    private String updateUid;
    private long heuristId;
    private long noteId;
    private String statusCde;
    private String statusUid;
    private Date statusDte;
    private long auditId;
    private String errorTxt;
    private String errorTxtRule;
    private String notesComment;
    /**
     * Backs the getNotesCommentPreviousRevision and setNotesCommentPreviousRevision pair, even
     * though its name is shorter than theirs.
     */
    private String notesCommentPrevious;
    private String validationRuleTxt;
    private String ruleApplicationLevel;
    private String formCde;
    /**
     * Backs getFrmVersNum and setFrmVersNum despite the different spelling.
     */
    private int formVersNum;
    private String criticalityCde;
    private String checkAtClientInd;
    private String revisionType;

    /**
     * Sets valId to 0 explicitly, the same value a long field gets by default; every other field
     * starts at 0 or null.
     */
    public ValidationResultBean() {
        valId = 0;
    }

    public ValidationResultBean(long valId) {
        this.valId = valId;
    }

    @Override
    public void setValId(long valId) {
        this.valId = valId;
    }

    @Override
    public void setFrmRevisionNum(long frmRevisionNum) {
        this.frmRevisionNum = frmRevisionNum;
    }

    @Override
    public void setFrmSetId(long frmSetId) {
        this.frmSetId = frmSetId;
    }

    @Override
    public void setValRleId(long valRleId) {
        this.valRleId = valRleId;
    }

    @Override
    public void setSeverityCde(String severityCde) {
        this.severityCde = severityCde;
    }

    @Override
    public void setUpdateCount(long updateCount) {
        this.updateCount = updateCount;
    }

    @Override
    public void setUpdateTsp(Date updateTsp) {
        this.updateTsp = updateTsp;
    }

    @Override
    public void setUpdateUid(String updateUid) {
        this.updateUid = updateUid;
    }

    @Override
    public void setHeuristId(long heuristId) {
        this.heuristId = heuristId;
    }

    @Override
    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    @Override
    public void setStatusCde(String statusCde) {
        this.statusCde = statusCde;
    }

    @Override
    public void setStatusUid(String statusUid) {
        this.statusUid = statusUid;
    }

    @Override
    public void setStatusDte(Date statusDte) {
        this.statusDte = statusDte;
    }

    @Override
    public void setAuditId(long auditId) {
        this.auditId = auditId;
    }

    @Override
    public void setErrorTxt(String errorTxt) {
        this.errorTxt = errorTxt;
    }

    @Override
    public void setErrorTxtRule(String errorTxtRule) {
        this.errorTxtRule = errorTxtRule;
    }

    @Override
    public void setNotesComment(String notesComment) {
        this.notesComment = notesComment;
    }

    @Override
    public void setNotesCommentPreviousRevision(String notesCommentPrevious) {
        this.notesCommentPrevious = notesCommentPrevious;
    }

    @Override
    public void setValidationRuleTxt(String validationRuleTxt) {
        this.validationRuleTxt = validationRuleTxt;
    }

    @Override
    public void setRuleApplicationLevel(String ruleApplicationLevel) {
        this.ruleApplicationLevel = ruleApplicationLevel;
    }

    @Override
    public void setFormCde(String formCde) {
        this.formCde = formCde;
    }

    @Override
    public void setFrmVersNum(int formVersNum) {
        this.formVersNum = formVersNum;
    }

    @Override
    public void setCriticalityCde(String criticalityCde) {
        this.criticalityCde = criticalityCde;
    }

    @Override
    public void setCheckAtClientInd(String checkAtClientInd) {
        this.checkAtClientInd = checkAtClientInd;
    }

    @Override
    public void setRevisionType(String revisionType) {
        this.revisionType = revisionType;
    }

    @Override
    public long getValId() {
        return valId;
    }

    @Override
    public long getFrmRevisionNum() {
        return frmRevisionNum;
    }

    @Override
    public long getFrmSetId() {
        return frmSetId;
    }

    @Override
    public long getValRleId() {
        return valRleId;
    }

    @Override
    public String getSeverityCde() {
        return severityCde;
    }

    @Override
    public long getUpdateCount() {
        return updateCount;
    }

    @Override
    public Date getUpdateTsp() {
        return updateTsp;
    }

    @Override
    public String getUpdateUid() {
        return updateUid;
    }

    @Override
    public long getHeuristId() {
        return heuristId;
    }

    @Override
    public long getNoteId() {
        return noteId;
    }

    @Override
    public String getStatusCde() {
        return statusCde;
    }

    @Override
    public String getStatusUid() {
        return statusUid;
    }

    @Override
    public Date getStatusDte() {
        return statusDte;
    }

    @Override
    public long getAuditId() {
        return auditId;
    }

    @Override
    public String getErrorTxt() {
        return errorTxt;
    }

    @Override
    public String getErrorTxtRule() {
        return errorTxtRule;
    }

    @Override
    public String getNotesComment() {
        return notesComment;
    }

    @Override
    public String getNotesCommentPreviousRevision() {
        return notesCommentPrevious;
    }

    @Override
    public String getValidationRuleTxt() {
        return validationRuleTxt;
    }

    @Override
    public String getRuleApplicationLevel() {
        return ruleApplicationLevel;
    }

    @Override
    public String getFormCde() {
        return formCde;
    }

    @Override
    public int getFrmVersNum() {
        return formVersNum;
    }

    @Override
    public String getCriticalityCde() {
        return criticalityCde;
    }

    @Override
    public String getCheckAtClientInd() {
        return checkAtClientInd;
    }

    @Override
    public String getRevisionType() {
        return revisionType;
    }
    
    @Override
    public boolean isLocked() {
        // Exact, case-sensitive match: a revision type of F locks the result, while f or null does
        // not.
        return "F".equals(revisionType);
    }
    
    @Override
    public boolean isConfirmed() {
        // A null status is never confirmed, and the comparison below is case-sensitive, so a
        // status of confirmed in lower case reads as not confirmed.
        if (statusCde == null) {
            return false;
        }
        return statusCde.equals("CONFIRMED");
    }

    @Override
    public void setConfirmed(boolean confirmed) {
        // Setting true overwrites any status, null or PENDING included, with CONFIRMED.
        if (confirmed) {
            statusCde = "CONFIRMED";
        }
        else if ("CONFIRMED".equalsIgnoreCase(statusCde)) {
            statusCde = "PENDING";
        }
        
    }

    /**
     * Copies seven values from the given result: error text, status code, status date, status
     * user, note id, and the current and previous note comments. Each one overwrites this result's
     * value even when it is null, and rule, form, severity and update fields are left unchanged.
     * The argument must not be null, since a getter is called on it straight away.
     */
    @Override
    public void copyConfirmationAndStatus(ValidationResult result) {
        setErrorTxt(result.getErrorTxt());
        setStatusCde(result.getStatusCde());
        setStatusDte(result.getStatusDte());
        setStatusUid(result.getStatusUid());
        setNoteId(result.getNoteId());
        setNotesComment(result.getNotesComment());
        setNotesCommentPreviousRevision(result.getNotesCommentPreviousRevision());
    }

    @Override
    public boolean isEvaluated() {
        // True for every status except exactly PENDING, so both a null status and a CONFIRMED one
        // count as evaluated.
        return !"PENDING".equals(statusCde);
    }

}
