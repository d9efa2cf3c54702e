package au.gov.jalritia.stats.business;

import java.util.Date;

/**
 * Report stored against a workflow rule version for one period. Unlike ValidationRule, the ids
 * here are boxed Long, so null is a legal value for them and callers unboxing them must allow for
 * it.
 */
public interface WorkflowRuleReport {

	/**
	 * Gets the ruleReportId
	 * 
	 * @return Returns a Long
	 */
	public Long getRuleReportId();

	/**
	 * Sets the ruleReportId
	 * 
	 * @param ruleReportId
	 *            The ruleReportId to set
	 */
	public void setRuleReportId(Long ruleReportId);

	/**
	 * Gets the ruleVersionId
	 * 
	 * @return Returns a Long
	 */
	public Long getRuleVersionId();

	/**
	 * Sets the ruleVersionId
	 * 
	 * @param ruleVersionId
	 *            The ruleVersionId to set
	 */
	public void setRuleVersionId(Long ruleVersionId);

	/**
	 * Gets the periodStartDate
	 * 
	 * @return Returns a Date
	 */
	public Date getPeriodStartDate();

	/**
	 * Sets the periodStartDate
	 * 
	 * @param periodStartDate
	 *            The periodStartDate to set
	 */
	public void setPeriodStartDate(Date periodStartDate);

	/**
	 * Gets the periodEndDate
	 * 
	 * @return Returns a Date
	 */
	public Date getPeriodEndDate();

	/**
	 * Sets the periodEndDate
	 * 
	 * @param periodEndDate
	 *            The periodEndDate to set
	 */
	public void setPeriodEndDate(Date periodEndDate);

	/**
	 * Gets the reportDocument
	 * 
	 * @return Returns a String
	 */
	public String getReportDocument();

	/**
	 * Sets the reportDocument
	 * 
	 * @param reportDocument
	 *            The reportDocument to set
	 */
	public void setReportDocument(String reportDocument);

	/**
	 * Gets the reportStatus
	 * 
	 * @return Returns a String
	 */
	public String getReportStatus();

	/**
	 * Sets the reportStatus
	 * 
	 * @param reportStatus
	 *            The reportStatus to set
	 */
	public void setReportStatus(String reportStatus);

}
