/*
 * JAXB mapping of a request batch: an ordered list of request elements, each carrying binary
 * content plus id and credentialType attributes. Callers build the batch by adding to the list
 * returned by getRequest.
 */
package au.gov.selreto.auth.autorenew;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Requests", propOrder = {
    "request"
})
public class Requests {
    @XmlElement(required = true)
	protected List<Requests.Request> request;

	// The list is created lazily and returned live; with no setter, adding to the returned list is
	// the only way to fill it.
	public List<Requests.Request> getRequest() {
		if (this.request == null) {
			this.request = new ArrayList<Request>();
		}
		return this.request;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
        "cmsB64"
    })
	public static class Request {
	    // JAXB maps byte[] to base64Binary, so this holds decoded bytes while the XML carries the
	    // base64 text.
	    @XmlElement(required = true)
	    protected byte[] cmsB64;
	    @XmlAttribute(required = true)
		protected String id;
	    // Marshalled as the enum constant's name.
	    @XmlAttribute(required = true)
		protected CertificateType credentialType;

		public byte[] getCmsB64() {
			return this.cmsB64;
		}

		public void setCmsB64(final byte[] value) {
			this.cmsB64 = value;
		}

		public String getId() {
			return this.id;
		}

		public void setId(final String value) {
			this.id = value;
		}

		public CertificateType getCredentialType() {
			return this.credentialType;
		}

		public void setCredentialType(final CertificateType value) {
			this.credentialType = value;
		}
	}
}
