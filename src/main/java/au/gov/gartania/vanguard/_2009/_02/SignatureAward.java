package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SignatureAward complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SignatureAward">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AwardStatus" type="{http://vanguard.gartania.gov.au/2009/02}AwardStatus"/>
 *         &lt;element name="Assertion" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="SignatureReference" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="OrdinalReference" use="required" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureAward", propOrder = {
    "awardStatus",
    "assertion"
})
public class SignatureAward {

    // Required and nillable, so AwardStatus is always written. When this field is null it goes out
    // as an xsi:nil element rather than being left out.
    @XmlElement(name = "AwardStatus", required = true, nillable = true)
    protected AwardStatus awardStatus;
    // Optional element. A null assertion is left out of the output entirely.
    @XmlElement(name = "Assertion")
    protected String assertion;
    // Optional attribute. Null omits it from the element.
    @XmlAttribute(name = "SignatureReference")
    protected String signatureReference;
    // This is a primitive int, so it can never be absent. An unset value marshals as 0, and an
    // OrdinalReference missing from the input also reads back as 0.
    @XmlAttribute(name = "OrdinalReference", required = true)
    protected int ordinalReference;

    /**
     * Gets the value of the awardStatus property.
     * 
     * @return
     *     possible object is
     *     {@link AwardStatus }
     *     
     */
    public AwardStatus getAwardStatus() {
        return awardStatus;
    }

    /**
     * Sets the value of the awardStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link AwardStatus }
     *     
     */
    public void setAwardStatus(AwardStatus value) {
        this.awardStatus = value;
    }

    /**
     * Gets the value of the assertion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssertion() {
        return assertion;
    }

    /**
     * Sets the value of the assertion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssertion(String value) {
        this.assertion = value;
    }

    /**
     * Gets the value of the signatureReference property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSignatureReference() {
        return signatureReference;
    }

    /**
     * Sets the value of the signatureReference property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSignatureReference(String value) {
        this.signatureReference = value;
    }

    /**
     * Gets the value of the ordinalReference property.
     * 
     */
    public int getOrdinalReference() {
        return ordinalReference;
    }

    /**
     * Sets the value of the ordinalReference property.
     * 
     */
    public void setOrdinalReference(int value) {
        this.ordinalReference = value;
    }

}
