package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.WorkflowRuleReport;

import java.util.Date;

/**
 * Holds one workflow rule report as a mutable value: report and rule version ids, a reporting
 * period given by start and end dates, the report document as a string and its status. There is
 * only the implicit no-argument constructor, so every field, ids included, is null until its
 * setter runs.
 */
public class WorkflowRuleReportBean implements WorkflowRuleReport {
    private Long ruleReportId;
    private Long ruleVersionId;
    /**
     * Both dates are stored and returned as the same Date objects, with no copy, so mutating one
     * after setting it changes the report.
     */
    private Date periodStartDate;
    private Date periodEndDate;
    private String reportDocument;
    private String reportStatus;

    @Override
    public Long getRuleReportId() {
        return ruleReportId;
    }

    @Override
    public void setRuleReportId(Long ruleReportId) {
        this.ruleReportId = ruleReportId;
    }

    @Override
    public Long getRuleVersionId() {
        return ruleVersionId;
    }

    @Override
    public void setRuleVersionId(Long ruleVersionId) {
        this.ruleVersionId = ruleVersionId;
    }

    @Override
    public Date getPeriodStartDate() {
        return periodStartDate;
    }

    @Override
    public void setPeriodStartDate(Date periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    @Override
    public Date getPeriodEndDate() {
        return periodEndDate;
    }

    @Override
    public void setPeriodEndDate(Date periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    @Override
    public String getReportDocument() {
        return reportDocument;
    }

    @Override
    public void setReportDocument(String reportDocument) {
        this.reportDocument = reportDocument;
    }

    @Override
    public String getReportStatus() {
        return reportStatus;
    }

    @Override
    public void setReportStatus(String reportStatus) {
        this.reportStatus = reportStatus;
    }
}
