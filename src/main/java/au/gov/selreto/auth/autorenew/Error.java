/*
 * JAXB-mapped error record pairing a numeric identifier with its message text, marshalled in that
 * element order.
 */
package au.gov.selreto.auth.autorenew;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Error", propOrder = {
    "errorId",
    "errorMessage"
})
public class Error {
    // The schema types errorId as positiveInteger and required, but the setter accepts any
    // BigInteger, including null, zero or negative.
    @XmlElement(required = true)
    @XmlSchemaType(name = "positiveInteger")
	protected BigInteger errorId;
    @XmlElement(required = true)
	protected String errorMessage;

	public BigInteger getErrorId() {
		return this.errorId;
	}

	public void setErrorId(final BigInteger value) {
		this.errorId = value;
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	public void setErrorMessage(final String value) {
		this.errorMessage = value;
	}
}
