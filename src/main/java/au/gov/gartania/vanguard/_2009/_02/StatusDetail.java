package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for StatusDetail complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="StatusDetail">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="EventCode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="EventSeverity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="EventDescription" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="UserAdvice" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusDetail", propOrder = {
    "eventCode",
    "eventSeverity",
    "eventDescription",
    "userAdvice"
})
public class StatusDetail {

    // Element order on the wire is fixed by propOrder, not by field order: code, severity,
    // description, advice. All four are required and nillable, so each is always written, as
    // xsi:nil when null. A reader must therefore accept nil as well as text in any of them.
    @XmlElement(name = "EventCode", required = true, nillable = true)
    protected String eventCode;
    // Held as a plain string. No set of allowed severities is enforced by this class, so any text
    // passes through unchanged.
    @XmlElement(name = "EventSeverity", required = true, nillable = true)
    protected String eventSeverity;
    @XmlElement(name = "EventDescription", required = true, nillable = true)
    protected String eventDescription;
    // User advice is required just like the other three. An empty string is written as an empty
    // element, while null becomes xsi:nil.
    @XmlElement(name = "UserAdvice", required = true, nillable = true)
    protected String userAdvice;

    /**
     * Gets the value of the eventCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEventCode() {
        return eventCode;
    }

    /**
     * Sets the value of the eventCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEventCode(String value) {
        this.eventCode = value;
    }

    /**
     * Gets the value of the eventSeverity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEventSeverity() {
        return eventSeverity;
    }

    /**
     * Sets the value of the eventSeverity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEventSeverity(String value) {
        this.eventSeverity = value;
    }

    /**
     * Gets the value of the eventDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEventDescription() {
        return eventDescription;
    }

    /**
     * Sets the value of the eventDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEventDescription(String value) {
        this.eventDescription = value;
    }

    /**
     * Gets the value of the userAdvice property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserAdvice() {
        return userAdvice;
    }

    /**
     * Sets the value of the userAdvice property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserAdvice(String value) {
        this.userAdvice = value;
    }

}
