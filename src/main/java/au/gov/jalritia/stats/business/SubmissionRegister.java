/*
 * Bean contract for a register entry for a party and period, keeping non-dependent and dependent
 * form identifiers in separate lists. Unlike the Submission types, its party id, period end date
 * and register id are all Strings.
 */
package au.gov.jalritia.stats.business;

import java.io.Serializable;
import java.util.List;

public interface SubmissionRegister extends Serializable
{

	
    public String getPartyId();


    public void setPartyId(String partyId);

    /**
     * Forms are non dependent forms.
     */
    public List<String> getFormList();

    /**
     * Forms are non dependent forms.
     */
    public void setFormList(List<String> formList);

    public void setPeriodEndDate(String periodEndDate);


    public String getPeriodEndDate();

    /**
     * Separate from getFormList.
     */
    public void setDependentFormList(List<String> dependentFormList);


    public List<String> getDependentFormList();

    public void setRegisterId(String value);


    public String getRegisterId();
    

}
