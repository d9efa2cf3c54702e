/*
 * JAXB binding for a Responses element: a list of response children, each read as an optional
 * error, optional data and a required id attribute. Fields are bound directly, so unmarshalling
 * fills them without setters, and callers read or add entries through the same list that
 * getResponse returns.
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
@XmlType(name = "Responses", propOrder = {
    "response"
})
public class Responses {
    @XmlElement(required = true)
	protected List<Responses.Response> response;

	public List<Responses.Response> getResponse() {
		// The list is created on first read, so callers never get null even when no response
		// element was present.
		if (this.response == null) {
			this.response = new ArrayList<Response>();
		}
		return this.response;
	}

	// Each response carries either an error or the issued data; the element not sent stays null.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
        "error",
        "data"
    })
	public static class Response {
	    protected Error error;
	    protected ResponseData data;
	    @XmlAttribute(required = true)
		protected String id;

		public Error getError() {
			return this.error;
		}

		public ResponseData getData() {
			return this.data;
		}

		public String getId() {
			return this.id;
		}
	}
}
