package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SignatureVerificationResponse complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SignatureVerificationResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Status" type="{http://vanguard.gartania.gov.au/2009/02}Status" nillable="true"/>
 *         &lt;element name="SignatureAwardList" type="{http://vanguard.gartania.gov.au/2009/02}ArrayOfSignatureAward" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureVerificationResponse", propOrder = {
    "status",
    "signatureAwardList"
})
public class SignatureVerificationResponse {

    // The overall outcome of the call; one SignatureAward per signature follows in the list.
    @XmlElement(name = "Status", required = true, nillable = true)
    protected Status status;
    // Optional element. An absent SignatureAwardList leaves this field null.
    @XmlElement(name = "SignatureAwardList")
    protected ArrayOfSignatureAward signatureAwardList;

    /**
     * Gets the value of the status property.
     * 
     * @return
     *     possible object is
     *     {@link Status }
     *     
     */
    public Status getStatus() {
        return status;
    }

    /**
     * Gets the value of the signatureAwardList property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfSignatureAward }
     *     
     */
    public ArrayOfSignatureAward getSignatureAwardList() {
        return signatureAwardList;
    }

}
