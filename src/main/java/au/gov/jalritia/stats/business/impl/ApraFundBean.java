/*
 * Plain data holder for an ApraFund: an id, a name, an active indicator and a reporting
 * consolidation type, each set and read through accessors with no checks or conversion.
 */
package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.ApraFund;

public class ApraFundBean implements ApraFund{
	private Long apraFundId;
	private String apraFundName;
	private String activeInd;
	private String reportingConsolidationType;
	
	
	/**
	 * Leaves every field null until its setter is called.
	 */
	public ApraFundBean() {
		
	}

	@Override
	public Long getApraFundId() {
		return apraFundId;
	}

	@Override
	public void setApraFundId(Long apraFundId) {
		this.apraFundId = apraFundId;
	}

	@Override
	public String getApraFundName() {
		return apraFundName;
	}

	@Override
	public void setApraFundName(String apraFundName) {
		this.apraFundName = apraFundName;
	}

	@Override
	public String getActiveInd() {
		return activeInd;
	}

	@Override
	public void setActiveInd(String activeInd) {
		this.activeInd = activeInd;
	}

	@Override
	public String getReportingConsolidationType() {
		return reportingConsolidationType;
	}

	@Override
	public void setReportingConsolidationType(String reportingConsolidationType) {
		this.reportingConsolidationType = reportingConsolidationType;
	}

}
