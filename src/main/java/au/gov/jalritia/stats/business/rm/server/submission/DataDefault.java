/*
 * Immutable value for one data element to be substituted into a rule: all four fields are set once
 * in the constructor, and there are no setters.
 */
package au.gov.jalritia.stats.business.rm.server.submission;

public class DataDefault implements Data {

    private String name;
    private String value;
    private String type;
    /**
     * May be null, since the constructor accepts any Long.
     */
    private Long sequenceNumber;

    public DataDefault(String name, String value, String type, Long sequenceNumber) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Long getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getValue() {
        return value;
    }

}
