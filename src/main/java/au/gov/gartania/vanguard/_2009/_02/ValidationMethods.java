package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ValidationMethods.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="ValidationMethods">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="PublishedList"/>
 *     &lt;enumeration value="Any"/>
 *     &lt;enumeration value="RealTime"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ValidationMethods")
@XmlEnum
public enum ValidationMethods {

    /**
     * The XML text, not the constant name, travels on the wire: PUBLISHED_LIST is written as
     * "PublishedList".
     */
    @XmlEnumValue("PublishedList")
    PUBLISHED_LIST("PublishedList"),
    @XmlEnumValue("Any")
    ANY("Any"),
    @XmlEnumValue("RealTime")
    REAL_TIME("RealTime");
    private final String value;

    ValidationMethods(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the exact, case-sensitive XML text. "ANY", "publishedlist" or null each fall through
     * the loop and throw IllegalArgumentException carrying the input.
     */
    public static ValidationMethods fromValue(String v) {
        for (ValidationMethods c: ValidationMethods.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
