package au.gov.jalritia.stats.business;

import java.io.Serializable;
import java.util.Date;

/**
 * This interface is the base for several types of submissions, and reflects
 * the similarities across them.<br>
 */
public interface Submission extends Serializable
{
    /**
     * @param partyId the value used to set the attribute.
     */
    void setPartyId(long partyId);

    /**
     * @param submissionId the value used to set the attribute.
     */
    void setSubmissionId(long submissionId);

    /**
     * @param periodEndDate the value used to set the attribute.
     */
    void setPeriodEndDate(Date periodEndDate);

    /**
     * @return a long value.
     */
    long getPartyId();

    /**
     * @return a long value.
     */
    long getSubmissionId();

    /**
     * @return a java.util.Date value.
     */
    Date getPeriodEndDate();
}
