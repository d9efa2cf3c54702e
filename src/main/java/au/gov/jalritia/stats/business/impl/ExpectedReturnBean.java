/*
 * Plain data holder for an ExpectedReturn: its id, party id, period end date, period number,
 * return id and the list of expected forms. Values are stored and returned as given.
 */
package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.ExpectedForm;
import au.gov.jalritia.stats.business.ExpectedReturn;

import java.util.Date;
import java.util.List;

public class ExpectedReturnBean implements ExpectedReturn {
	private Long expectedReturnId;
	private Long partyId;
	private Date periodEndDate;
	private Long periodNum;
	private Long returnId;
	private List <ExpectedForm> expectedForm;

	/**
	 * Leaves every field null, including the form list, until setters are called.
	 */
	public ExpectedReturnBean () {
		
	}
	/**
	 * Sets every field except the expected form list, which stays null until setExpectedForm.
	 */
	public ExpectedReturnBean (Long expectedReturnId, Long partyId,Date periodEndDate, Long periodNum , Long returnId) {
		this.expectedReturnId = expectedReturnId;
		this.partyId = partyId;
		this.periodEndDate = periodEndDate;
		this.periodNum = periodNum;
		this.returnId = returnId;
	}
	
	@Override
	public Long getExpectedReturnId() {
		return expectedReturnId;
	}
	@Override
	public Long getPartyId() {
		return partyId;
	}
	@Override
	public Date getPeriodEndDate() {
		return periodEndDate;
	}
	@Override
	public Long getPeriodNum() {
		return periodNum;
	}
	@Override
	public Long getReturnId() {
		return returnId;
	}
	@Override
	public void setExpectedReturnId(Long expectedReturnId) {
		this.expectedReturnId = expectedReturnId;
	}
	@Override
	public void setPartyId(Long partyId) {
		this.partyId = partyId;
	}
	public void setPeriodEndDate(Date periodEndDate) {
		this.periodEndDate = periodEndDate;
	}
	public void setPeriodNum(Long periodNum) {
		this.periodNum = periodNum;
	}
	@Override
	public void setReturnId(Long returnId) {
		this.returnId = returnId;
	}

	@Override
	public void setExpectedForm(List<ExpectedForm> expectedForm) {
		// Keeps the caller's list itself, so later changes to that list show through
		// getExpectedForm.
		this.expectedForm = expectedForm;
	}

	@Override
	public List<ExpectedForm> getExpectedForm() {
		return expectedForm;
	}

}
