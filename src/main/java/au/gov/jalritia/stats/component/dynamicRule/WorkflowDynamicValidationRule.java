/*
 * Extends the dynamic rule with four workflow values: a status, a rule version id, an end-dated
 * indicator and a period end date. The constructor passes its first fifteen arguments straight to
 * the parent and stores the last four here. These four fields have setters, so they can change
 * after construction. copy builds a new instance from the parent getters plus these fields'
 * current values, and toString prints these fields before the parent's text.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import java.util.Date;

public class WorkflowDynamicValidationRule extends DynamicValidationRuleDefault {

    private String ruleStatus;
    private long ruleVersionId;
    private String endDatedInd;
    private Date periodEndDate;

    /**
     * Constructor - construct the parent class and add the workflow fields.
     */
    public WorkflowDynamicValidationRule(
            long ruleId,
            String ruleName,
            String formCode,
            int version,
            String ruleText,
            String criticality,
            String validationErrorText,
            Date startDate,
            Date endDate,
            String tableCode,
            String deleteRule,
            String publishedIndicator,
            String alternateFormCode,
            String alternateRuleText,
            String alternateTableCode,
            String ruleStatus,
            long ruleVersionId,
            String endDatedInd,
            Date periodEndDate) {

        // The parent constructor must run first, so the workflow fields are assigned only after it
        // returns.
        super(
                ruleId,
                ruleName,
                formCode,
                version,
                ruleText,
                criticality,
                validationErrorText,
                startDate,
                endDate,
                tableCode,
                deleteRule,
                publishedIndicator,
                alternateFormCode,
                alternateRuleText,
                alternateTableCode);

        // Now set additional fields
        this.ruleStatus = ruleStatus;
        this.ruleVersionId = ruleVersionId;
        this.endDatedInd = endDatedInd;
        this.periodEndDate = periodEndDate;

    }

    /**
     * Because ruleStatus can change after construction, copy uses whatever value is current when
     * it is called.
     */
    public void setRuleStatus(String ruleStatus) {
        this.ruleStatus = ruleStatus;
    }

    public String getRuleStatus() {
        return this.ruleStatus;
    }

    /**
     * Generates a copy of this object.
     *
     * @return a copy of this object.
     */
    @Override
    public WorkflowDynamicValidationRule copy() {
        // The parent reports the delete and published flags as booleans, but the constructor takes
        // indicator strings, so each flag is turned back into "Y" or "N".
        String deleteRule = isDeleteRule() ? "Y" : "N";
        String publishedIndicator = isPublished() ? "Y" : "N";
        // getCriticality().toString() throws NullPointerException when the criticality is null.
        // periodEndDate is passed as a reference, so the copy and the original share the same
        // mutable Date object.
        final WorkflowDynamicValidationRule copy = new WorkflowDynamicValidationRule(getRuleId(), getRuleName(), getFormCode(),
                getVersion(), getRuleText(), getCriticality().toString(), getValidationErrorText(), getStartDate(), getEndDate(),
                getTableCode(), deleteRule, publishedIndicator, getAlternateFormCode(), getAlternateRuleText(),
                getAlternateTableCode(), ruleStatus, ruleVersionId, endDatedInd, periodEndDate);
        return copy;
    }

    @Override
    public String toString() {
        // The four workflow fields are printed first, then the parent's own toString text is added
        // after " extends ".
        return "WorkflowDynamicValidationRule [ruleStatus=" + ruleStatus + ", ruleVersionId="
                + ruleVersionId + ", endDatedInd=" + endDatedInd + ", periodEndDate="
                + periodEndDate + "] extends " + super.toString();
    }

    public void setRuleVersionId(long ruleVersionId) {
        this.ruleVersionId = ruleVersionId;
    }

    public long getRuleVersionId() {
        return ruleVersionId;
    }

    public void setPeriodEndDate(Date periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    public void setEndDatedInd(String endDatedInd) {
        this.endDatedInd = endDatedInd;
    }

    public String getEndDatedInd() {
        return endDatedInd;
    }
}
