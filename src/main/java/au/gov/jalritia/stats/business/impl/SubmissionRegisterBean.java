/*
 * Holds one submission register record as a plain mutable value: a register id, a party id, a
 * period end date kept as a string, and two lists of form codes. Values are set either through the
 * full constructor or through the setters after the empty constructor.
 */
package au.gov.jalritia.stats.business.impl;

import au.gov.jalritia.stats.business.SubmissionRegister;

import java.util.List;

public class SubmissionRegisterBean implements SubmissionRegister {

    private static final long serialVersionUID = 1L;

    private String registerId = null;
    private String partyId = null;
    private String periodEndDate = null;
    /**
     * Both lists are stored and returned as the very references passed in, with no copy, so a
     * change a caller makes to a list after setting it shows through the getter.
     */
    private List<String> formList = null;
    private List<String> dependentFormList = null;

    public SubmissionRegisterBean(
            String registerId,
            String partyId,
            String periodEndDate,
            List<String> formList,
            List<String> dependentFormList) {
        super();
        this.registerId = registerId;
        this.partyId = partyId;
        this.periodEndDate = periodEndDate;
        this.formList = formList;
        this.dependentFormList = dependentFormList;
    }

    /**
     * Leaves every field null, so each getter returns null until its setter is called.
     */
    public SubmissionRegisterBean() {
        super();

    }

    @Override
    public String getPartyId() {
        return partyId;
    }

    @Override
    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    @Override
    public List<String> getFormList() {
        return formList;
    }

    @Override
    public void setFormList(List<String> formList) {
        this.formList = formList;
    }

    @Override
    public void setPeriodEndDate(String periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    @Override
    public String getPeriodEndDate() {
        return periodEndDate;
    }

    @Override
    public void setDependentFormList(List<String> dependentFormList) {
        this.dependentFormList = dependentFormList;
    }

    @Override
    public List<String> getDependentFormList() {
        return dependentFormList;
    }

    @Override
    public void setRegisterId(String registerId) {
        this.registerId = registerId;
    }

    @Override
    public String getRegisterId() {
        return registerId;
    }

}
