package au.gov.gartania.vanguard._2009._02;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ValidationConditions complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ValidationConditions">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="ValidationMethod" type="{http://vanguard.gartania.gov.au/2009/02}ValidationMethods" default="PublishedList" minOccurs="0"/>
 *         &lt;element name="AuthenticationPolicy" type="{http://vanguard.gartania.gov.au/2009/02}AuthenticationPolicy"/>
 *         &lt;element name="ClaimsRequested" type="{http://vanguard.gartania.gov.au/2009/02}ArrayOfClaim" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ValidationConditions", propOrder = {
    "validationMethod",
    "authenticationPolicy",
    "claimsRequested"
})
public class ValidationConditions {

    // The default applies only when reading. An element that is present but empty unmarshals as
    // PUBLISHED_LIST, while an absent element leaves this field null. On write, null is not
    // replaced by the default; the element is simply omitted.
    @XmlElement(name = "ValidationMethod", defaultValue = "PublishedList")
    protected ValidationMethods validationMethod;
    // Required and nillable, so a null policy is written as xsi:nil rather than left out.
    @XmlElement(name = "AuthenticationPolicy", required = true, nillable = true)
    protected AuthenticationPolicy authenticationPolicy;
    // Optional element. Null leaves ClaimsRequested out of the message.
    @XmlElement(name = "ClaimsRequested")
    protected ArrayOfClaim claimsRequested;

    /**
     * Gets the value of the validationMethod property.
     * 
     * @return
     *     possible object is
     *     {@link ValidationMethods }
     *     
     */
    public ValidationMethods getValidationMethod() {
        return validationMethod;
    }

    /**
     * Sets the value of the validationMethod property.
     * 
     * @param value
     *     allowed object is
     *     {@link ValidationMethods }
     *     
     */
    public void setValidationMethod(ValidationMethods value) {
        this.validationMethod = value;
    }

    /**
     * Gets the value of the authenticationPolicy property.
     * 
     * @return
     *     possible object is
     *     {@link AuthenticationPolicy }
     *     
     */
    public AuthenticationPolicy getAuthenticationPolicy() {
        return authenticationPolicy;
    }

    /**
     * Sets the value of the authenticationPolicy property.
     * 
     * @param value
     *     allowed object is
     *     {@link AuthenticationPolicy }
     *     
     */
    public void setAuthenticationPolicy(AuthenticationPolicy value) {
        this.authenticationPolicy = value;
    }

    /**
     * Gets the value of the claimsRequested property.
     * 
     * @return
     *     possible object is
     *     {@link ArrayOfClaim }
     *     
     */
    public ArrayOfClaim getClaimsRequested() {
        return claimsRequested;
    }

    /**
     * Sets the value of the claimsRequested property.
     * 
     * @param value
     *     allowed object is
     *     {@link ArrayOfClaim }
     *     
     */
    public void setClaimsRequested(ArrayOfClaim value) {
        this.claimsRequested = value;
    }

}
