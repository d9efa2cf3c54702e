package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="IssueSecurityTokenForSignedMessageResult" type="{http://vanguard.gartania.gov.au/2009/02}SignatureVerificationResponse" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "issueSecurityTokenForSignedMessageResult"
})
@XmlRootElement(name = "IssueSecurityTokenForSignedMessageResponse")
public class IssueSecurityTokenForSignedMessageResponse {

    // The element name is given explicitly because it differs from the field name. The element is
    // optional, so a null result is omitted and the getter can return null.
    @XmlElement(name = "IssueSecurityTokenForSignedMessageResult")
    protected SignatureVerificationResponse issueSecurityTokenForSignedMessageResult;

    /**
     * Gets the value of the issueSecurityTokenForSignedMessageResult property.
     * 
     * @return
     *     possible object is
     *     {@link SignatureVerificationResponse }
     *     
     */
    public SignatureVerificationResponse getIssueSecurityTokenForSignedMessageResult() {
        return issueSecurityTokenForSignedMessageResult;
    }

    /**
     * Sets the value of the issueSecurityTokenForSignedMessageResult property.
     * 
     * @param value
     *     allowed object is
     *     {@link SignatureVerificationResponse }
     *     
     */
    public void setIssueSecurityTokenForSignedMessageResult(SignatureVerificationResponse value) {
        this.issueSecurityTokenForSignedMessageResult = value;
    }

}
