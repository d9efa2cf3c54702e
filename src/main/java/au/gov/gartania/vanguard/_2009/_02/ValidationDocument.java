package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ValidationDocument complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ValidationDocument">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Body" type="{http://www.w3.org/2001/XMLSchema}base64Binary"/>
 *       &lt;/sequence>
 *       &lt;attribute name="DocumentType" use="required" type="{http://vanguard.gartania.gov.au/2009/02}DocumentTypes" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationDocument", propOrder = {
    "body"
})
public class ValidationDocument {

    // xs:base64Binary maps to byte[], which JAXB encodes on write and decodes on read; for
    // example, 3 bytes become 4 characters. The array is stored and returned without copying, so
    // later changes to it by a caller show up here.
    @XmlElement(name = "Body", required = true, nillable = true)
    protected byte[] body;
    // The schema requires this attribute, but nothing in this class prevents it from being null.
    @XmlAttribute(name = "DocumentType", required = true)
    protected DocumentTypes documentType;

    /**
     * Gets the value of the body property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getBody() {
        return body;
    }

    /**
     * Sets the value of the body property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setBody(byte[] value) {
        this.body = value;
    }

    /**
     * Gets the value of the documentType property.
     * 
     * @return
     *     possible object is
     *     {@link DocumentTypes }
     *     
     */
    public DocumentTypes getDocumentType() {
        return documentType;
    }

    /**
     * Sets the value of the documentType property.
     * 
     * @param value
     *     allowed object is
     *     {@link DocumentTypes }
     *     
     */
    public void setDocumentType(DocumentTypes value) {
        this.documentType = value;
    }

}
