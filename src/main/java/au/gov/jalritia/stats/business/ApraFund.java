/*
 * Getter and setter pairs for a record with a Long identifier, a name, an active indicator string
 * and a reporting consolidation type.
 */
package au.gov.jalritia.stats.business;

public interface ApraFund {
    Long getApraFundId();

    void setApraFundId(Long apraFundId);

    String getApraFundName();

    void setApraFundName(String apraFundName);

    String getActiveInd();

    void setActiveInd(String activeInd);

    String getReportingConsolidationType();

    void setReportingConsolidationType(String reportingConsolidationType);
}
