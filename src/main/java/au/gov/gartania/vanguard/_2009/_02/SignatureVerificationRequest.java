package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for SignatureVerificationRequest complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SignatureVerificationRequest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Issuer" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="ValidationDocument" type="{http://vanguard.gartania.gov.au/2009/02}ValidationDocument"/>
 *         &lt;element name="SignatureReferences" type="{http://vanguard.gartania.gov.au/2009/02}ArrayOfString" minOccurs="0"/>
 *         &lt;element name="ValidationConditions" type="{http://vanguard.gartania.gov.au/2009/02}ValidationConditions" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="ID" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="IssueInstant" use="required" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureVerificationRequest", propOrder = {
    "issuer",
    "validationDocument",
    "signatureReferences",
    "validationConditions"
})
public class SignatureVerificationRequest {

    // Issuer and ValidationDocument are required and nillable. A null here is written as xsi:nil
    // instead of dropping the element.
    @XmlElement(name = "Issuer", required = true, nillable = true)
    protected String issuer;
    @XmlElement(name = "ValidationDocument", required = true, nillable = true)
    protected ValidationDocument validationDocument;
    // SignatureReferences and ValidationConditions are optional. When null they are left out of
    // the message.
    @XmlElement(name = "SignatureReferences")
    protected ArrayOfString signatureReferences;
    @XmlElement(name = "ValidationConditions")
    protected ValidationConditions validationConditions;
    // Optional attribute, and null omits it. The accessors are named getID and setID, not getId
    // and setId, which matters to code that looks them up by name.
    @XmlAttribute(name = "ID")
    protected String id;
    // The schema declares this attribute required, but nothing in this class stops the field from
    // being null. It holds an xs:dateTime, so its time zone is whatever the calendar carries.
    @XmlAttribute(name = "IssueInstant", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar issueInstant;

    /**
     * Gets the value of the issuer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * Sets the value of the issuer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIssuer(String value) {
        this.issuer = value;
    }

    /**
     * Gets the value of the validationDocument property.
     * 
     * @return
     *     possible object is
     *     {@link ValidationDocument }
     *     
     */
    public ValidationDocument getValidationDocument() {
        return validationDocument;
    }

    /**
     * Sets the value of the validationDocument property.
     * 
     * @param value
     *     allowed object is
     *     {@link ValidationDocument }
     *     
     */
    public void setValidationDocument(ValidationDocument value) {
        this.validationDocument = value;
    }

    /**
     * Gets the value of the signatureReferences property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfString }
     *     
     */
    public ArrayOfString getSignatureReferences() {
        return signatureReferences;
    }

    /**
     * Sets the value of the signatureReferences property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfString }
     *     
     */
    public void setSignatureReferences(ArrayOfString value) {
        this.signatureReferences = value;
    }

    /**
     * Gets the value of the validationConditions property.
     * 
     * @return
     *     possible object is
     *     {@link ValidationConditions }
     *     
     */
    public ValidationConditions getValidationConditions() {
        return validationConditions;
    }

    /**
     * Sets the value of the validationConditions property.
     * 
     * @param value
     *     allowed object is
     *     {@link ValidationConditions }
     *     
     */
    public void setValidationConditions(ValidationConditions value) {
        this.validationConditions = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getID() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setID(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the issueInstant property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getIssueInstant() {
        return issueInstant;
    }

    /**
     * Sets the value of the issueInstant property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setIssueInstant(XMLGregorianCalendar value) {
        this.issueInstant = value;
    }

}
