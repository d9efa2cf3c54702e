/*
 * Reads the auto-renew server's XML reply from raw bytes: it validates the reply against a bundled
 * XSD and unmarshals it with JAXB into Responses, then keeps data from the first response only.
 * The caller builds it with the bytes and calls processResponse once. It checks hasReturnedError
 * and only then uses the getters. The getters all read entry 0 of m_requestList, so they need a
 * successful parse that stored data. m_error and m_requestList are the only state shared between
 * processResponse and the accessors.
 */
package au.gov.selreto.auth.cryptoOps;

import au.gov.selreto.auth.autorenew.Responses;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.util.LinkedList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.stream.XMLInputFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/* This class is responsible for reading the response from the auto renew server. It tells the calling method whether or not
 * the server returned successfully along with the P7c
 */

public class CredentialRequestResponse {
    private final Logger m_logger = LoggerFactory.getLogger(CredentialRequestResponse.class);

	private byte[] m_response = null;
	/**
	 * Each processResponse that finds data appends one entry, and the getters read only the first
	 * entry. If no entry was stored, LinkedList.get(0) throws IndexOutOfBoundsException.
	 */
	private List<requestDetails> m_requestList = null;
	/**
	 * Set true by an error element in the first response or by any exception caught in
	 * processResponse. An empty reply, or a first response with neither error nor data, leaves it
	 * false.
	 */
	private boolean m_error = false;

	public CredentialRequestResponse(byte[] in_response) {
		m_response = in_response;
		m_requestList = new LinkedList<requestDetails>();
	}

	/**
	 * Never throws checked exceptions to the caller. Every failure inside the try is logged and
	 * turned into m_error, so callers must check hasReturnedError after this call.
	 */
	public void processResponse() {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.processResponse()");

        String requestResponse = new String(m_response);
    	// The logged length counts characters decoded with the platform default charset, which can
    	// differ from the byte count for non-ASCII replies.
    	LoggingUtilities.log(Level.INFO, m_logger, "XML Response length -> " + requestResponse.length());
		try {
			// A zero-length array skips parsing entirely: the method only logs, and the list stays
			// empty with m_error false.
			if (m_response.length != 0) {
				LoggingUtilities.log(Level.INFO, m_logger, "Auto-renew => ***BEGIN XML RESPONSE***\n" + requestResponse + "\n******END XML******" );
				
				// Lets unmarshal the XML response so we can get hold of our data.
				JAXBContext context = null;
				Unmarshaller                unmarshaller = null;
				JAXBElement<Responses> responsesElement = null;
				try {
					// Security.addProvider returns -1 and changes nothing if a provider of that
					// name is already installed, so repeated calls do not stack providers.
					Security.addProvider(new BouncyCastleProvider());
					// Building the context from a package name needs that package to hold the
					// JAXB-generated ObjectFactory or a jaxb.index. A JAXBException here falls to
					// the outer catch and sets m_error.
					context = JAXBContext.newInstance ("au.gov.selreto.auth.autorenew");
					unmarshaller = context.createUnmarshaller();
	
					SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
					Schema schema = schemaFactory.newSchema(getClass().getClassLoader().getResource("au/gov/selreto/auth/credential/xsd/autorenew.xsd"));
	
					unmarshaller.setSchema(schema);
					// The handler returns true, which asks the unmarshaller to keep going. Schema
					// violations are therefore only logged at INFO and do not by themselves mark
					// the reply as failed.
					unmarshaller.setEventHandler(new ValidationEventHandler() {

						@Override
						public boolean handleEvent(ValidationEvent event) {
			                String level = null;
			                switch (event.getSeverity()) {
			                    case ValidationEvent.FATAL_ERROR:
			                        level = "FATAL";
			                        break;
			                    case ValidationEvent.ERROR:
			                        level = "ERROR";
			                        break;
			                    case ValidationEvent.WARNING:
			                        level = "WARNING";
			                        break;
			                    default:
			                        level = "OTHER";
			                }
			                ValidationEventLocator locator = event.getLocator();
			                LoggingUtilities.log(Level.INFO, m_logger, "Auto-renew XML Validation ", level, " -> Line:Col[", locator.getLineNumber(), ":", locator.getColumnNumber(),
			                        "]:", event.getMessage());
			                return true;
						}
						
					});
				}
				catch (SAXException saxEx) {
					// If the schema cannot be built, the unmarshaller already exists but has no
					// schema set. Parsing then continues without validation instead of failing.
					LoggingUtilities.log(Level.WARNING, m_logger, "CredentialRequestResponse - xsd validation failed: " + saxEx);
				}
				ByteArrayInputStream bis = new ByteArrayInputStream(m_response);
				// Read the response with DTDs and external entities switched off
				XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
				xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
				xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				// Passing Responses.class as the declared type binds the root element to Responses
				// whatever its name, and wraps the result in a JAXBElement.
				responsesElement = unmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(bis), Responses.class);

				List<Responses.Response> responseList = responsesElement.getValue().getResponse();
				// This exception is caught by the outer catch below, which logs it and sets
				// m_error, leaving the list empty.
				if (responseList.size() == 0) {
					IllegalStateException e = new IllegalStateException("No responses provided.");
			        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting with exception " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.processResponse()");
					throw e;
				}

				// Only the first response is examined. Any further responses in the list are
				// ignored, whether they hold errors or data.
				if (responseList.get(0).getError() != null) {
					LoggingUtilities.log(Level.ERROR, m_logger, "CredentialRequestResponse - auto renew response contained error: " + responseList.get(0).getError().getErrorId() + " " + responseList.get(0).getError().getErrorMessage() );
					m_error = true;
				}
				else {
					// When the first response has neither an error nor data, nothing is stored and
					// m_error stays false. Calling a getter afterwards then throws.
					if (responseList.get(0).getData() != null) {
						m_error = false;

						// JAXB already decodes the base64Binary element into raw bytes. The line
						// that stores the entry encodes those bytes back to Base64 text for
						// getP7c.
						byte[] p7cBytes = responseList.get(0).getData().getP7CB64();
						String id = responseList.get(0).getId();
						String legalName = responseList.get(0).getData().getLegalName();
						boolean hasLegalName = false;
						// The fingerprint arrives as hex and is stored as Base64. For example,
						// "0A0B" decodes to bytes 0x0A 0x0B, which encode to "Cgs=".
						String fingerPrint = new String(Base64.encode(Hex.decode(responseList.get(0).getData().getFingerprint()))).intern();

						// The flag mirrors whether the legal name element was present. A present
						// but empty name still counts as true.
						if (legalName != null) {
							hasLegalName = true;
						}
						m_requestList.add(new requestDetails(id, new String(Base64.encode(p7cBytes)).intern(), legalName, fingerPrint, hasLegalName));
					}
				}
			}
			else {
				LoggingUtilities.log(Level.ERROR, m_logger, "CredentialRequestResponse - processResponse, there was no request response for auto renew");
			}
		} catch (Exception e) {
			// This catches the empty-response IllegalStateException, parse and unmarshal failures,
			// and a null fingerprint or P7C reaching the decoders. Any of these leaves the list
			// without a new entry.
			LoggingUtilities.log(Level.ERROR, m_logger, "CredentialRequestResponse - processResponse, error occurred: " + e );
			m_error = true;
		}
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.processResponse()");
	}

	/**
	 * This is true when the first response carried an error element or processing failed. Empty
	 * responses leave it false.
	 */
	public boolean hasReturnedError() {
	    LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.hasReturnedError()");
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.hasReturnedError()");
		return m_error;
	}

	/**
	 * Returns the Base64 text of the P7C bytes from the first stored entry. It needs a prior
	 * processResponse that stored data, or get(0) throws.
	 */
	public String getP7c() {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.getP7c()");
        String rc = m_requestList.get(0).getp7();
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.getP7c()");
        return rc;
	}

	/**
	 * Can return null when the reply carried no legal name. Use hasLegalName to tell that case
	 * apart from a real name.
	 */
	public String getLegalName() {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.getLegalName()");
        String rc = m_requestList.get(0).getLegalName();
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.getLegalName()");
        return rc;
	}

	/**
	 * Returns the id attribute of the first response exactly as unmarshalled, which may be null if
	 * the reply had none.
	 */
	public String getRequestId() {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.getRequestId()");
        String rc = m_requestList.get(0).getId();
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.getRequestId()");
        return rc;
	}

	/**
	 * Returns the fingerprint in Base64 form, not the hex form sent by the server.
	 */
	public String getFingerPrint() {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.getFingerPrint()");
        String rc = m_requestList.get(0).getFingerPrint();
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.getFingerPrint()");
        return rc;
	}

	public boolean hasLegalName() {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.hasLegalName()");
        boolean rc = m_requestList.get(0).hasLegalName();
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse.hasLegalName()");
        return rc;
	}

	/**
	 * Non-static inner class holding one parsed response. It is written only through its
	 * constructor and read by the outer getters.
	 */
	private class requestDetails {
		private final Logger m_logger = LoggerFactory.getLogger(requestDetails.class);

		private String m_id = "";
		private String m_p7 = "";
		private String m_legalName = "";
		private String m_fingerPrint = "";
		private boolean m_hasLegalName = false;

		/**
		 * The constructor replaces the "" defaults with the given arguments, so id and legalName
		 * can be null here.
		 */
		protected requestDetails(String id, String p7c, String legalName, String fingerPrint, boolean hasLegalName) {
			m_id = id;
			m_p7 = p7c;
			m_legalName = legalName;
			m_fingerPrint = fingerPrint;
			m_hasLegalName = hasLegalName;
		}

		protected String getId() {
	        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse$requestDetails.getId()");
	        String rc = m_id;
	        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse$requestDetails.getId()");
	        return rc;
		}

		protected String getp7() {
	        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse$requestDetails.getp7()");
	        String rc = m_p7;
	        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse$requestDetails.getp7()");
	        return rc;
		}

		protected String getLegalName() {
	        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse$requestDetails.getLegalName()");
	        String rc = m_legalName;
	        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse$requestDetails.getLegalName()");
	        return rc;
		}

		protected String getFingerPrint() {
	        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse$requestDetails.getFingerPrint()");
	        String rc = m_fingerPrint;
	        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse$requestDetails.getFingerPrint()");
	        return rc;
		}

		protected boolean hasLegalName() {
	        LoggingUtilities.log(Level.TRACE, m_logger, "Entering" , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse$requestDetails.hasLegalName()");
	        boolean rc = m_hasLegalName;
	        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting " , "au/gov/selreto/auth/cryptoOps/CredentialRequestResponse$requestDetails.hasLegalName()");
	        return rc;
		}
	}
}
