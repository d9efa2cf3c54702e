package au.gov.jalritia.stats.business.rm.server.submission;

/**
 * A single data element used to fill a rule. DataDefault is the value-holder implementation.
 */
public interface Data {

    /** get the name of the data element to be replaced in the rule */
    String getName();

    /** get the value of the data element to be replaced in the rule */
    String getValue();

    /** get the sequence number of the data element to be replaced in the rule */
    Long getSequenceNumber();

    /** get the type of the data element to be replaced in the rule */
    String getType();
    
}
