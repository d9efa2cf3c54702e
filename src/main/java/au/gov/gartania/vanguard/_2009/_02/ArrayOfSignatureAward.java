package au.gov.gartania.vanguard._2009._02;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ArrayOfSignatureAward complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ArrayOfSignatureAward">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="SignatureAward" type="{http://vanguard.gartania.gov.au/2009/02}SignatureAward" maxOccurs="unbounded" minOccurs="0" nillable="true"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ArrayOfSignatureAward", propOrder = {
    "signatureAward"
})
public class ArrayOfSignatureAward {

    // nillable allows null entries in the list, written as xsi:nil elements. An empty list writes
    // no SignatureAward elements at all.
    @XmlElement(name = "SignatureAward", nillable = true)
    protected List<SignatureAward> signatureAward;

    /**
     * Gets the value of the signatureAward property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the signatureAward property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSignatureAward().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link SignatureAward }
     * 
     * 
     */
    public List<SignatureAward> getSignatureAward() {
        // Created on first access, so callers never see null and an absent element reads as an
        // empty list.
        if (signatureAward == null) {
            signatureAward = new ArrayList<SignatureAward>();
        }
        return this.signatureAward;
    }

}
