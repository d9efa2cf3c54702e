/*
 * JAXB-bound enumeration of two credential types, marshalled to XML by constant name.
 */
package au.gov.selreto.auth.autorenew;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "CertificateType")
@XmlEnum
public enum CertificateType {
    U, D;

    public String value() {
        return name();
    }

    /**
     * valueOf throws for null or unrecognised names.
     */
    public static CertificateType fromValue(String v) {
        return valueOf(v);
    }
}
