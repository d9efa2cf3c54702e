package au.gov.gartania.vanguard._2009._02;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CredentialPolicy complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="CredentialPolicy">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Certificate" type="{http://vanguard.gartania.gov.au/2009/02}Certificate" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="CredentialType" type="{http://vanguard.gartania.gov.au/2009/02}CredentialType" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *         &lt;element name="CredentialGroup" type="{http://vanguard.gartania.gov.au/2009/02}CredentialGroup" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CredentialPolicy", propOrder = {
    "certificate",
    "credentialType",
    "credentialGroup"
})
public class CredentialPolicy {

    // The lists are written in propOrder: all Certificate elements, then CredentialType, then
    // CredentialGroup, however they were added.
    @XmlElement(name = "Certificate", nillable = true)
    protected List<Certificate> certificate;
    @XmlElement(name = "CredentialType", nillable = true)
    protected List<CredentialType> credentialType;
    // Each list is nillable, so null entries are kept and written as xsi:nil elements.
    @XmlElement(name = "CredentialGroup", nillable = true)
    protected List<CredentialGroup> credentialGroup;

    /**
     * Gets the value of the certificate property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the certificate property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCertificate().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Certificate }
     * 
     * 
     */
    public List<Certificate> getCertificate() {
        // Created on first access, so callers never see null and an absent element reads as an
        // empty list.
        if (certificate == null) {
            certificate = new ArrayList<Certificate>();
        }
        return this.certificate;
    }

    /**
     * Gets the value of the credentialType property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the credentialType property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCredentialType().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CredentialType }
     * 
     * 
     */
    public List<CredentialType> getCredentialType() {
        // Same lazy creation: the getter never returns null.
        if (credentialType == null) {
            credentialType = new ArrayList<CredentialType>();
        }
        return this.credentialType;
    }

    /**
     * Gets the value of the credentialGroup property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the credentialGroup property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCredentialGroup().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CredentialGroup }
     * 
     * 
     */
    public List<CredentialGroup> getCredentialGroup() {
        // Same lazy creation: the getter never returns null.
        if (credentialGroup == null) {
            credentialGroup = new ArrayList<CredentialGroup>();
        }
        return this.credentialGroup;
    }

}
