/*
 * Plain data holder for an ExpectedForm: its id, the expected return it belongs to, its form code,
 * consolidation id, original and revised due dates, mandatory and late lodgement indicators, form
 * type and status codes, and four processing codes for basic validation, derivation, estimation
 * and validation. Every accessor stores or returns the field as given, with no checks or defaults.
 */
package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.ExpectedForm;

import java.util.Date;

public class ExpectedFormBean implements ExpectedForm {

	/**
	 * Wrapper Long ids stay null until set, which keeps an unset id apart from 0.
	 */
	private Long expectedFormId;
	private Long expectedReturnId;
	private String formCode;
	private Long consolidationId;
	/**
	 * The field name starts with a capital letter but is reached through getOriginalDueDate and
	 * setOriginalDueDate like the other fields.
	 */
	private Date OriginalDueDate;
	private String mandatoryFormInd;
	private String formTypeCode;
	private String formStatusCode;
	private Date revisedDueDate;
	private String lateLodgementInd;
    /**
     * The four processing codes are held as plain strings; no value is checked here.
     */
    private String basicValidationCode;
    private String derivationCode;
    private String estimationCode;
    private String validationCode;
    
	@Override
	public Long getExpectedFormId() {
		return expectedFormId;
	}
	@Override
	public void setExpectedFormId(Long expectedFormId) {
		this.expectedFormId = expectedFormId;
	}
	@Override
	public Long getExpectedReturnId() {
		return expectedReturnId;
	}
	@Override
	public void setExpectedReturnId(Long expectedReturnId) {
		this.expectedReturnId = expectedReturnId;
	}
	@Override
	public String getFormCode() {
		return formCode;
	}
	@Override
	public void setFormCode(String formCode) {
		this.formCode = formCode;
	}
	@Override
	public Long getConsolidationId() {
		return consolidationId;
	}
	@Override
	public void setConsolidationId(Long consolidationId) {
		this.consolidationId = consolidationId;
	}
	@Override
	public Date getOriginalDueDate() {
		// Returns the stored Date object itself, so changes a caller makes to it show in this
		// bean; the revised due date behaves the same way.
		return OriginalDueDate;
	}
	@Override
	public void setOriginalDueDate(Date originalDueDate) {
		// No this qualifier is needed because the field name differs in case from the parameter.
		OriginalDueDate = originalDueDate;
	}
	@Override
	public String getMandatoryFormInd() {
		return mandatoryFormInd;
	}
	@Override
	public void setMandatoryFormInd(String mandatoryFormInd) {
		this.mandatoryFormInd = mandatoryFormInd;
	}
	@Override
	public String getFormTypeCode() {
		return formTypeCode;
	}
	@Override
	public void setFormTypeCode(String formTypeCode) {
		this.formTypeCode = formTypeCode;
	}
	@Override
	public String getFormStatusCode() {
		return formStatusCode;
	}
	@Override
	public void setFormStatusCode(String formStatusCode) {
		this.formStatusCode = formStatusCode;
	}
	@Override
	public Date getRevisedDueDate() {
		return revisedDueDate;
	}
	@Override
	public void setRevisedDueDate(Date revisedDueDate) {
		this.revisedDueDate = revisedDueDate;
	}
	@Override
	public String getLateLodgementInd() {
		return lateLodgementInd;
	}
	@Override
	public void setLateLodgementInd(String lateLodgementInd) {
		this.lateLodgementInd = lateLodgementInd;
	}
	@Override
	public String getBasicValidationCode() {
		return basicValidationCode;
	}
	@Override
	public void setBasicValidationCode(String basicValidationCode) {
		this.basicValidationCode = basicValidationCode;
	}
	@Override
	public String getDerivationCode() {
		return derivationCode;
	}
	@Override
	public void setDerivationCode(String derivationCode) {
		this.derivationCode = derivationCode;
	}
	@Override
	public String getEstimationCode() {
		return estimationCode;
	}
	@Override
	public void setEstimationCode(String estimationCode) {
		this.estimationCode = estimationCode;
	}
    @Override
    public String getValidationCode() {
        return validationCode;
    }
    @Override
    public void setValidationCode(String validationCode) {
        this.validationCode = validationCode;
    }
	
}
