package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for AwardStatus complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="AwardStatus">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="AwardStatusCode" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="StatusMessage" type="{http://www.w3.org/2001/XMLSchema}string" nillable="true"/>
 *         &lt;element name="StatusDetail" type="{http://vanguard.gartania.gov.au/2009/02}StatusDetail" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AwardStatus", propOrder = {
    "awardStatusCode",
    "statusMessage",
    "statusDetail"
})
public class AwardStatus {

    // Both string elements are required and nillable, so null is written as xsi:nil instead of
    // dropping the element.
    @XmlElement(name = "AwardStatusCode", required = true, nillable = true)
    protected String awardStatusCode;
    @XmlElement(name = "StatusMessage", required = true, nillable = true)
    protected String statusMessage;
    // Optional, so a null StatusDetail omits the element entirely.
    @XmlElement(name = "StatusDetail")
    protected StatusDetail statusDetail;

    /**
     * Gets the value of the awardStatusCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAwardStatusCode() {
        return awardStatusCode;
    }

    /**
     * Sets the value of the awardStatusCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAwardStatusCode(String value) {
        this.awardStatusCode = value;
    }

    /**
     * Gets the value of the statusMessage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStatusMessage() {
        return statusMessage;
    }

    /**
     * Sets the value of the statusMessage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStatusMessage(String value) {
        this.statusMessage = value;
    }

    /**
     * Gets the value of the statusDetail property.
     * 
     * @return
     *     possible object is
     *     {@link StatusDetail }
     *     
     */
    public StatusDetail getStatusDetail() {
        return statusDetail;
    }

    /**
     * Sets the value of the statusDetail property.
     * 
     * @param value
     *     allowed object is
     *     {@link StatusDetail }
     *     
     */
    public void setStatusDetail(StatusDetail value) {
        this.statusDetail = value;
    }

}
