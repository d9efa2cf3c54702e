package au.gov.jalritia.stats.forms;

/**
 * This interface defines standard getters and setters that forms can implement to provide
 * reporting attribute name and value pairs that can be captured for reporting purposes.
 */
public interface FormReportingAttributes { 
	
    /**
     * Each setter stores the reporting attribute that its paired getter returns.
     */
    public void setReportingConsolidationType(String consolidationType);

    public String getReportingConsolidationType();

    public void setReportingSub(String subCode);

    public String getReportingSub();

}
