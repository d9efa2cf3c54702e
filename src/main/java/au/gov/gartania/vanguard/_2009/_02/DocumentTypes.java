package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DocumentTypes.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="DocumentTypes">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="Pdf"/>
 *     &lt;enumeration value="Xml"/>
 *     &lt;enumeration value="CMS"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "DocumentTypes")
@XmlEnum
public enum DocumentTypes {

    @XmlEnumValue("Pdf")
    PDF("Pdf"),
    @XmlEnumValue("Xml")
    XML("Xml"),
    CMS("CMS");
    private final String value;

    DocumentTypes(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static DocumentTypes fromValue(String v) {
        for (DocumentTypes c: DocumentTypes.values()) {
            // Case-sensitive: fromValue("pdf") throws IllegalArgumentException, and so does null,
            // since no value equals it.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
