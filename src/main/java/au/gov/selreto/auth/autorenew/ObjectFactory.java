/*
 * JAXB registry that supplies new instances of every type in this package and wraps Requests and
 * Responses as the root elements "requests" and "responses". A JAXBContext built on this package
 * uses it to learn those two global element names. Elements marshalled without these wrappers have
 * no root element name.
 */
package au.gov.selreto.auth.autorenew;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {
    /**
     * Both QNames share the namespace declared for the package, so wrapped roots and their
     * children stay in one namespace.
     */
    private final static QName _Requests_QNAME = new QName(
        "http://auth.sbr.gov.au/AutoRenew", "requests");
    private final static QName _Responses_QNAME = new QName(
        "http://auth.sbr.gov.au/AutoRenew", "responses");

	public ObjectFactory() {
	}

	public Responses createResponses() {
		return new Responses();
	}

	public ResponseData createResponseData() {
		return new ResponseData();
	}

	public Responses.Response createResponsesResponse() {
		return new Responses.Response();
	}

	public Requests.Request createRequestsRequest() {
		return new Requests.Request();
	}

	public Requests createRequests() {
		return new Requests();
	}

	public Error createError() {
		return new Error();
	}

	/**
	 * The null scope makes this a global element, which lets a Requests object be marshalled as a
	 * standalone document.
	 */
	@XmlElementDecl(namespace = "http://auth.sbr.gov.au/AutoRenew", name = "requests")
	public JAXBElement<Requests> createRequests(final Requests value) {
		return new JAXBElement<Requests>(_Requests_QNAME, Requests.class, null,
				value);
	}

	@XmlElementDecl(namespace = "http://auth.sbr.gov.au/AutoRenew", name = "responses")
	public JAXBElement<Responses> createResponses(final Responses value) {
		return new JAXBElement<Responses>(_Responses_QNAME, Responses.class,
				null, value);
	}
}
