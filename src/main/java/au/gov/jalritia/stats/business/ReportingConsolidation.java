/*
 * Bean contract tying a party to a fund through a consolidation id, type and description, with
 * start and end dates. All ids are boxed Longs, so they may be null.
 */
package au.gov.jalritia.stats.business;

import java.io.Serializable;
import java.util.Date;

/**
 *
 * @DESCRIPTION : RepConsol
 *   The representation of a reporting consolidation.
 *  
 */
public interface ReportingConsolidation extends Serializable
{
    public Long getPartyId();

    public void setPartyId(Long partyId);

    /**
     * ApraFund carries a reporting consolidation type string too.
     */
    public String getReportingConsolidationType();

    public void setReportingConsolidationType(String reportingConsolidationType);

    public String getReportingConsoldationDescription();

    public void setReportingConsoldationDescription(String ver);

    public java.util.Date getStartDate();

    public void setStartDate(java.util.Date startDate);

    public Long getConsolidationId();

    public void setConsolidationId(Long consolidationId);

    public java.util.Date getEndDate();

    public void setEndDate(java.util.Date endDate);

    /**
     * Matches ApraFund.getApraFundId, also a boxed Long.
     */
    public Long getApraFundId();

    public void setApraFundId(Long apraFundId);
}
