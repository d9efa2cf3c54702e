/*
 * Bean contract for a return expected from a party, holding its list of ExpectedForm entries; the
 * period end date and period number have getters but no setters.
 */
package au.gov.jalritia.stats.business;

import java.io.Serializable;
import java.util.List;

public interface ExpectedReturn extends Serializable
{
    public Long getExpectedReturnId();
    public Long getReturnId();
    public Long getPartyId();
    public java.util.Date getPeriodEndDate();
    public Long getPeriodNum();
    public List<ExpectedForm> getExpectedForm();

    public void setExpectedForm(List<ExpectedForm> value);
    public void setPartyId(Long value);
    public void setExpectedReturnId(Long value);
    public void setReturnId(Long value);

}
