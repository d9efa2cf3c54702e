package au.gov.jalritia.stats.business;

import java.util.Date;

/**
 * setPkgSubId, setPackageId and setPackageName have the same signatures as in PackageSubmission,
 * so one class can implement both. Bean properties follow the short accessor names, such as
 * retVerNum, expRetId and origDueDate, not the parameter names. Ids are primitive long, so unset
 * values read 0.
 */
public interface ReturnSubmission extends Submission
{

    /**
     * @param retSubId the value used to set the attribute.
     */
    void setRetSubId(long retSubId);

    /**
     * @param returnStatusCde the value used to set the attribute.
     */
    void setReturnStatusCde(String returnStatusCde);

    /**
     * @param returnId the value used to set the attribute.
     */
    void setReturnId(long returnId);

    /**
     * @param returnVersionNum the value used to set the attribute.
     */
    void setRetVerNum(int returnVersionNum);

    /**
     * @param expectedReturnId the value used to set the attribute.
     */
    void setExpRetId(long expectedReturnId);

    /**
     * @param packageSubmissionId the value used to set the attribute.
     */
    void setPkgSubId(long packageSubmissionId);

    /**
     * @param packageId the value used to set the attribute.
     */
    void setPackageId(long packageId);

    /**
     * @param packageName the value used to set the attribute.
     */
    void setPackageName(String packageName);

    /**
     * @param returnName the value used to set the attribute.
     */
    void setReturnName(String returnName);

    /**
     * @param expectedReturnReturnStatusCde the value used to set the attribute.
     */
    void setExpectedReturnReturnStatusCde(String expectedReturnReturnStatusCde);

    /**
     * @param originalReturnDueDate the value used to set the attribute.
     */
    void setOrigDueDate(Date originalReturnDueDate);

    /**
     * @param revisedReturnDueDate the value used to set the attribute.
     */
    void setRevisedDueDate(Date revisedReturnDueDate);

    /**
     * @param lateReturnLodgementIndicator the value used to set the attribute.
     */
    void setLateLodgementInd(String lateReturnLodgementIndicator);

    /**
     * @return a long value.
     */
    long getRetSubId();

    /**
     * @return a String value.
     */
    String getReturnStatusCde();

    /**
     * @return a long value.
     */
    long getReturnId();

    /**
     * @return a int value.
     */
    int getRetVerNum();

    /**
     * @return a long value.
     */
    long getExpRetId();

    /**
     * @return a long value.
     */
    long getPkgSubId();

    /**
     * @return a String value.
     */
    String getReturnName();

    /**
     * @return a long value.
     */
    long getPackageId();

    /**
     * @return a String value.
     */
    String getPackageName();

    /**
     * @return a String value.
     */
    String getExpectedReturnReturnStatusCde();

    /**
     * @return a java.util.Date value.
     */
    Date getOrigDueDate();

    /**
     * @return a java.util.Date value.
     */
    Date getRevisedDueDate();

    /**
     * @return a String value.
     */
    String getLateLodgementInd();
}
