package au.gov.selreto.auth.autorenew;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResponseData", propOrder = {
    "p7CB64",
    "legalName",
    "fingerprint"
})
public class ResponseData {
    // The XML element name "p7cB64" differs in case from the field, while propOrder lists the
    // field name. Renaming the field means updating propOrder too.
    @XmlElement(name = "p7cB64", required = true)
    protected byte[] p7CB64;
    @XmlElement(required = true)
	protected String legalName;
    @XmlElement(required = true)
	protected String fingerprint;

	// Returns the stored array itself, so changes a caller makes to it also change this object.
	public byte[] getP7CB64() {
		return this.p7CB64;
	}

	// Keeps the caller's array without copying it, so later changes to that array also show up
	// here.
	public void setP7CB64(final byte[] value) {
		this.p7CB64 = value;
	}

	/**
	 * Gets the value of the legalName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLegalName() {
		return this.legalName;
	}

	/**
	 * Sets the value of the legalName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLegalName(final String value) {
		this.legalName = value;
	}

	/**
	 * Gets the value of the fingerprint property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFingerprint() {
		return this.fingerprint;
	}

	/**
	 * Sets the value of the fingerprint property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFingerprint(final String value) {
		this.fingerprint = value;
	}

}
