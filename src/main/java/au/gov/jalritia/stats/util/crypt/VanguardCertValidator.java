package au.gov.jalritia.stats.util.crypt;

import au.gov.jalritia.stats.D2aServerProperties;
import au.gov.gartania.vanguard._2009._02.ArrayOfSignatureAward;
import au.gov.gartania.vanguard._2009._02.ArrayOfString;
import au.gov.gartania.vanguard._2009._02.AuthenticationPolicy;
import au.gov.gartania.vanguard._2009._02.AwardStatus;
import au.gov.gartania.vanguard._2009._02.Certificate;
import au.gov.gartania.vanguard._2009._02.CredentialGroup;
import au.gov.gartania.vanguard._2009._02.CredentialPolicy;
import au.gov.gartania.vanguard._2009._02.CredentialType;
import au.gov.gartania.vanguard._2009._02.DocumentTypes;
import au.gov.gartania.vanguard._2009._02.ISignatureVerificationService;
import au.gov.gartania.vanguard._2009._02.SignatureAward;
import au.gov.gartania.vanguard._2009._02.SignatureVerificationRequest;
import au.gov.gartania.vanguard._2009._02.SignatureVerificationResponse;
import au.gov.gartania.vanguard._2009._02.SignatureVerificationService;
import au.gov.gartania.vanguard._2009._02.Status;
import au.gov.gartania.vanguard._2009._02.StatusCode;
import au.gov.gartania.vanguard._2009._02.ValidationConditions;
import au.gov.gartania.vanguard._2009._02.ValidationDocument;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceRef;
import javax.xml.ws.soap.AddressingFeature;

import org.apache.commons.codec.binary.Base64;
import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.parse.BasicParserPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Use to validate a Vanguard signature for a logged on user.
 */
public class VanguardCertValidator {
	private static final Logger log = LoggerFactory.getLogger(VanguardCertValidator.class);

	/**
	 * setService assigns this field in every constructor.
	 */
	@WebServiceRef
	private SignatureVerificationService service;

	// SAML assertion extracted from the response
	private Assertion assertion = null;

	// Aribitary txt to be submitted within the request object
	private String issuerString = "https://jalritia.gov.au/d2a";
	// essentially a unique identifier for the request.. accompanies the
	// Assertion
	private String requestID = null;

	/**
	 * This policy name and credential type go into the request's credential policy.
	 */
	private static final String VANGUARD_CREDENTIAL_POLICY = "urn:vanguard.gov.au:X509:PolicyClass:Type1and2";
	private static final String VANGUARD_CREDENTIAL_TYPE = "ABR_User";
	private static final String VANGUARD_CREDENTIAL_CERT_POLICY_OID = "1.2.36.*";

	public static final String VANGUARD_STATUS_LEVEL1_SUCCESS = "urn:oasis:names:tc:SAML:2.0:status:Success";
	public static final String VANGUARD_STATUS_LEVEL1_REQUEST_ERROR = "urn:oasis:names:tc:SAML:2.0:status:Requester";

	public static final String VANGUARD_STATUS_LEVEL2_STALE_REVOCATION = "urn:vanguard.gov.au:SAML:2.0:status:StaleRevocationCheck";
	public static final String VANGUARD_STATUS_LEVEL2_AUTH_FAILED = "urn:oasis:names:tc:SAML:2.0:status:AuthFailed";
	public static final String VANGUARD_STATUS_LEVEL2_EXPIRED = "urn:vanguard.gov.au:SAML:2.0:status:Expired";
	public static final String VANGUARD_STATUS_LEVEL2_REVOKED = "urn:vanguard.gov.au:SAML:2.0:status:Revoked";
	public static final String VANGUARD_STATUS_LEVEL2_POLICY_VIOLATION = "urn:vanguard.gov.au:SAML:2.0:status:AgencyPolicyViolation";

	public static final String VANGUARD_STATUS_SIG_AWARD_SUCCESS = "urn:vanguard.gov.au:SAML:2.0:awardstatus:Success";
	public static final String VANGUARD_STATUS_SIG_AWARD_EXPIRED = "urn:vanguard.gov.au:SAML:2.0:awardstatus:Requester-Expired";
	public static final String VANGUARD_STATUS_SIG_AWARD_REVOKED = "urn:vanguard.gov.au:SAML:2.0:awardstatus:Requester-Revoked";
	public static final String VANGUARD_STATUS_SIG_AWARD_AUTH_FAILED = "urn:vanguard.gov.au:SAML:2.0:awardstatus:Requester-AuthFailed";
	public static final String VANGUARD_STATUS_SIG_AWARD_POLICY_VIOLATION = "urn:vanguard.gov.au:SAML:2.0:awardstatus:Requester-AgencyPolicyViolation";

	public VanguardCertValidator() throws Exception {
		this(D2aServerProperties.getInstance().getAuskeyWSDL());
	}

	public VanguardCertValidator(String wsdlLocation) throws Exception {
		setService(wsdlLocation);
	}

	/**
	 * A name such as a relative resource path is found on the classpath; anything not found there
	 * must parse as a URL or MalformedURLException is thrown.
	 */
	private void setService(String url) throws MalformedURLException {
		// the WSDL is looked up on the classpath first, otherwise the location is used as a URL
		QName qn = new QName("http://vanguard.gartania.gov.au/2009/02", "SignatureVerificationService");
		URL classpathResource = getClass().getClassLoader().getResource(url);
		if (null != classpathResource)
			service = new SignatureVerificationService(classpathResource, qn);
		else
			service = new SignatureVerificationService(new URL(url), qn);
	}

	/**
	 * Validate the signature attached to the byteArray.
	 * 
	 * @param cmsSignature
	 *            the CMS signature to be validated.
	 * @return true if the signature was successfully verified else will an
	 *         exception be thrown.
	 * @throws Exception
	 */
	public boolean validateSignature(byte[] cmsSignature) throws Exception {
		// WS-Addressing is both enabled and required for this port.
		ISignatureVerificationService svs = service.getPort(ISignatureVerificationService.class,
				new AddressingFeature(true, true));
		BindingProvider bp = (BindingProvider) svs;

		Map<String, Object> requestContext = bp.getRequestContext();
		if (requestContext != null) {
			// When the context holds an address that differs from the configured one, it is
			// overwritten. When it holds none, nothing is put in and the port keeps its own
			// address.
			final String oldPoint = (String) requestContext.get("javax.xml.ws.service.endpoint.address");
			final String endPoint = D2aServerProperties.getInstance().getAuskeyAddress();

			if (oldPoint != null && !oldPoint.equals(endPoint)) {
				requestContext.put("javax.xml.ws.service.endpoint.address", endPoint);
				log.debug(String.format("Forced EndPoint: %s.", endPoint));
			} else {
				log.debug(String.format("Used EndPoint: %s.", endPoint));
			}
		}

		SignatureVerificationRequest request = buildRequestObject(cmsSignature);
		// Every call builds a new request with a fresh ID.
		SignatureVerificationResponse response = svs.issueSecurityTokenForSignedMessage(request);
		Status status = response.getStatus();
		StatusCode statusCode = status.getStatusCode();

		// The top-level code must be Success. Any sub-status, even under Success, is a failure
		// carrying the service's message.
		if (!statusCode.getValue().equals(VANGUARD_STATUS_LEVEL1_SUCCESS))
			throw new Exception(status.getStatusMessage());
		StatusCode subStatusCode = statusCode.getSubStatusCode();
		if (subStatusCode != null) {
			throw new Exception(status.getStatusMessage());
		}

		// The field keeps the assertion of the last call that got this far; a call that throws
		// earlier leaves the previous value in place.
		assertion = extractAssertionFromResponse(response);
		if (assertion != null)
			return true;
		return false;
	}

	/**
	 * Creates a request object for submission to the Vanguard web service.
	 * <p>
	 * When this object is submitted the parameters will automatically be
	 * encoded into a soap XML request.
	 * 
	 * @param signature
	 *            byte array of a signed text document.
	 * @return the request object.
	 * @throws Exception
	 */
	private SignatureVerificationRequest buildRequestObject(byte[] signature) throws Exception {
		// Replaced on every request and read back through getRequestID, so one instance should
		// serve one request at a time.
		requestID = UUID.randomUUID().toString();

		ValidationDocument vd = new ValidationDocument();
		vd.setDocumentType(DocumentTypes.CMS);
		// The body is the Base64 text of the CMS bytes, e.g. 3 bytes become 4 characters.
		vd.setBody(Base64.encodeBase64(signature));

		CredentialGroup cg = new CredentialGroup();
		cg.setName(VANGUARD_CREDENTIAL_POLICY);

		CredentialType ct = new CredentialType();
		ct.setName(VANGUARD_CREDENTIAL_TYPE);

		Certificate cert = new Certificate();
		cert.setPolicyOID(VANGUARD_CREDENTIAL_CERT_POLICY_OID);

		CredentialPolicy cp = new CredentialPolicy();
		cp.getCertificate().add(cert);
		cp.getCredentialType().add(ct);
		cp.getCredentialGroup().add(cg);

		// Finally create the authentication policy
		AuthenticationPolicy ap = new AuthenticationPolicy();
		ap.setCredentialPolicy(cp);

		ValidationConditions conds = new ValidationConditions();
		conds.setAuthenticationPolicy(ap);

		// Create GMT time
		GregorianCalendar gcGMT = new GregorianCalendar();
		GregorianCalendar gcLocal = new GregorianCalendar();
		gcGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
		// Calculate the difference
		Long gcDiff = (gcLocal.getTimeInMillis() - gcGMT.getTimeInMillis());
		// Add the difference
		gcGMT.add(Calendar.MILLISECOND, gcDiff.intValue());
		// The issue instant is the current time in GMT, sent with a zone offset of 0.
		XMLGregorianCalendar gregCal = DatatypeFactory.newInstance().newXMLGregorianCalendar(gcGMT);
		// Set the time zone to zero as the calendar is now GMT
		gregCal.setTimezone(0);
		
		ArrayOfString sigRefs = new ArrayOfString();
		// Arbitrary signature reference
		sigRefs.getSignatureReference().add("test.signer");

		SignatureVerificationRequest svr = new SignatureVerificationRequest();
		svr.setIssueInstant(gregCal);
		svr.setValidationDocument(vd);
		svr.setID(requestID);
		// Arbitrary string identifying the application
		svr.setIssuer(issuerString);
		svr.setValidationConditions(conds);
		svr.setSignatureReferences(sigRefs);

		return svr;
	}

	/**
	 * As a single signature was sent a single check is made to the return
	 * array.
	 * 
	 * @param svr
	 *            the response of the validation service.
	 * @return returns an Assertion class.
	 * @throws Exception
	 */
	private Assertion extractAssertionFromResponse(SignatureVerificationResponse svr) throws Exception {
		ArrayOfSignatureAward awardList = svr.getSignatureAwardList();
		// Only an empty list is rejected; awards after the first are ignored.
		List awards = awardList.getSignatureAward();
		if (awards.isEmpty())
			throw new Exception("No signature awards returned from validation service.");

		// Only the first award is checked
		SignatureAward sa = (SignatureAward) awards.get(0);
		AwardStatus as = sa.getAwardStatus();
		// A null award status falls to the else branch and is reported with the fallback message.
		if (as != null && as.getAwardStatusCode().equals(VANGUARD_STATUS_SIG_AWARD_SUCCESS)) {
			String assertionString = sa.getAssertion();
			// initialise the OpenSAML library
			DefaultBootstrap.bootstrap();

			// Parse the string assertion into an object
			BasicParserPool ppMgr = new BasicParserPool();
			// Namespace awareness lets the unmarshaller be looked up by the root element's
			// qualified name.
			ppMgr.setNamespaceAware(true);
			// The assertion text is parsed as characters, so no byte encoding is involved.
			Document inCommonMDDoc = ppMgr.parse(new StringReader(assertionString));
			Element rootEl = inCommonMDDoc.getDocumentElement();
			UnmarshallerFactory unmarshallerFactory = Configuration.getUnmarshallerFactory();
			// The root element must be a SAML 2.0 Assertion, or the cast below throws
			// ClassCastException.
			Unmarshaller unmarshaller = unmarshallerFactory.getUnmarshaller(rootEl);
			assertion = (Assertion) unmarshaller.unmarshall(rootEl);

			return assertion;
		} else {
			// All other status codes are effectively a failure
			throw new Exception(as != null ? as.getStatusMessage() : "No award status returned from validation service.");
		}
	}

	/**
	 * 
	 * @return the Assertion property.
	 */
	public Assertion getSAMLAssertionFromResponse() {
		return assertion;
	}

	/**
	 * Unique identifier for the request.
	 * 
	 * @return the request identifier.
	 */
	public String getRequestID() {
		return requestID;
	}

	/**
	 * Let's take a look at the authenticated credentials that were inbound with
	 * this assertion:
	 * 
	 * @param assertion
	 *            the assertion whose attributes are printed.
	 * @throws Exception
	 */
	public void dumpReturnedAttributesToSTDOUT(Assertion assertion) throws Exception {
		// We're processing attributes, so obtain the attribute statement
		List attributeStatements = assertion.getAttributeStatements();
		// iterate over each of the attribute statements
		Iterator<AttributeStatement> asIt = attributeStatements.iterator();
		// Each attribute's friendly name and the text of each value go to standard output rather
		// than the logger.
		while (asIt.hasNext()) {
			AttributeStatement as = asIt.next();
			// the list of attributes contained in this statement
			List<Attribute> attributes = as.getAttributes();
			// iterate over each of the attributes within this statement
			for (Attribute att : attributes) {
				// print out each aval in the attribute value list
				System.out.println("Found attribute: " + att.getFriendlyName());
				List<XMLObject> values = att.getAttributeValues();
				// iterate over each of the values within this attribute
				for (XMLObject obj : values) {
					System.out.println("Attribute Value: " + obj.getDOM().getTextContent());
				}
			}
		}
	}
}
