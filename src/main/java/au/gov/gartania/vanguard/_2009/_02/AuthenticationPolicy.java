package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AuthenticationPolicy complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AuthenticationPolicy">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CredentialPolicy" type="{http://vanguard.gartania.gov.au/2009/02}CredentialPolicy" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AuthenticationPolicy", propOrder = {
    "credentialPolicy"
})
public class AuthenticationPolicy {

    // Required and nillable, so the element is always written. A null value marshals as
    // CredentialPolicy with xsi:nil rather than being omitted.
    @XmlElement(name = "CredentialPolicy", required = true, nillable = true)
    protected CredentialPolicy credentialPolicy;

    /**
     * Gets the value of the credentialPolicy property.
     * 
     * @return
     *     possible object is
     *     {@link CredentialPolicy }
     *     
     */
    public CredentialPolicy getCredentialPolicy() {
        return credentialPolicy;
    }

    /**
     * Sets the value of the credentialPolicy property.
     * 
     * @param value
     *     allowed object is
     *     {@link CredentialPolicy }
     *     
     */
    public void setCredentialPolicy(CredentialPolicy value) {
        this.credentialPolicy = value;
    }

}
