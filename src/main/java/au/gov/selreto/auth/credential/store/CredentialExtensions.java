package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.exceptions.CertificateChainException;
import au.gov.selreto.auth.exceptions.InvalidP7CException;
import au.gov.selreto.auth.exceptions.KeyStoreInvalidException;
import au.gov.selreto.auth.utilities.ABRKeyStoreUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.bouncycastle.util.encoders.Base64;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents the Credential Extensions field in the Credential Store's XML File. Aimed at containing
 * previous keys during an upgrade or any other information that might need representing in future
 * structure upgrades
 */
 class CredentialExtensions
{
	// previous keys
	private HashMap<X509Certificate, PreviousKey> m_previousKeys = new HashMap<X509Certificate, PreviousKey>();
	
	/**
	 * Set by convertFromDOMElement when any stored previousKey has an expired or unreadable
	 * retention date. Nothing in this class sets it back to false.
	 */
	private boolean m_foundStalePreviousKeys = false;
	
	/**
	 * Holds extension content other than previous keys. After parsing, the previousKey nodes are
	 * removed from it, so the keys live only in m_previousKeys and are rebuilt from there on
	 * write.
	 */
	private Element m_extensionListElement;
	
	private static final int STOREKEY_ITERATION_COUNT = 1024;
	
	
	// Various constant strings pointing to elements/attributes
	private static String NAMESPACE_URI = "http://auth.selreto.gov.au/credential/xsd/SBRCredentialStore";
	private static String EXTENSION_LIST_ELEMENT_NAME = "extensionList";
	private static String PREVIOUS_KEY_ELEMENT_NAME = "previousKey";
	private static String PRIVATE_KEY_ELEMENT_NAME = "protectedPrivateKey";
	private static String PUBLIC_KEY_ELEMENT_NAME = "publicCertificate";
	private static String INTEGRITY_VALUE_ATTRIBUTE_NAME = "integrityValue";
	private static String RETAIN_UNTIL_ATTRIBUTE_NAME = "retainUntil";
	private static String PREVIOUS_KEY_TYPE_ELEMENT_NAME = "previousKeyType";
	
	/**
	 * The pattern has no time zone, so retention dates are written and parsed in the JVM's default
	 * zone. The same formatted text is an input to the integrity value.
	 */
	private static final String DATE_FORMAT_FOR_INTEGRITY_VALUES = "yyyy-MM-dd'T'HH:mm:ss";
	
	private final SimpleDateFormat m_dateFormatter = new SimpleDateFormat(DATE_FORMAT_FOR_INTEGRITY_VALUES);
	
	/**
	 * Creates an empty instance of CredentialExtensions
	 */
	private CredentialExtensions() throws ParserConfigurationException
	{
		// This fresh document owns the extensionList element. Every child element must be created
		// through that same owner document, which is why later code calls getOwnerDocument().
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		Document tempDocument = documentBuilder.newDocument();
		m_extensionListElement = tempDocument.createElementNS(NAMESPACE_URI, EXTENSION_LIST_ELEMENT_NAME);
	}
	
	/**
	 * Converts the content of this Extensions instance to a DOM representation. If there are no previous keys
	 * on this instance, the resulting DOM element returned by this method will not contain previousKeyType sub-element
	 *
	 * @return An element representing this Extensions instance as a DOM element. IMPORTANT: This will actually
	 * return a DOM Element with a Document base that is *different* than the Credential Store XML Document it
	 * needs to be inserted into. This DOM Element still needs to be converted to an Element that features in
	 * the Credential Store XML Document that this needs to be included in by using methods like
	 * importNode and appendChild - these methods should exist in the DOM toolkit for the XML toolkit that
	 * is used, please consult the relevant XML toolkit's documentation for more information
	 */
	Element convertToDOMElement()
	{
		// A null return means there is no extensionList to write at all.
		if (m_previousKeys.size() == 0)
		{
			// no previous keys - if the extensions element has child nodes, it must be
			// telling us something else, so we return it
			// if it doesn't have child nodes, there's no point returning it as it won't
			// be adding anything to the XML file, so we return null
			if (m_extensionListElement.hasChildNodes())
				return m_extensionListElement;
			else
				return null;
		}
		
		Element previousKeyTypeElement = m_extensionListElement.getOwnerDocument().createElementNS(NAMESPACE_URI,
				PREVIOUS_KEY_TYPE_ELEMENT_NAME);
		
		for (PreviousKey previousKey : m_previousKeys.values())
		{
			Element previousKeyElement = m_extensionListElement.getOwnerDocument().createElementNS(NAMESPACE_URI,
					PREVIOUS_KEY_ELEMENT_NAME);
			// Both attributes are in NAMESPACE_URI. The reader looks them up with getAttributeNS
			// in that same namespace, so writer and reader must agree on it.
			previousKeyElement.setAttributeNS(NAMESPACE_URI,
					INTEGRITY_VALUE_ATTRIBUTE_NAME,
					new String(Base64.encode(previousKey.getIntegrityValue())));
			previousKeyElement.setAttributeNS(NAMESPACE_URI,
					RETAIN_UNTIL_ATTRIBUTE_NAME,
					previousKey.getRetainUntilInXMLFormat());
			
			Element privateKeyElement = m_extensionListElement.getOwnerDocument().createElementNS(NAMESPACE_URI,
					PRIVATE_KEY_ELEMENT_NAME);
			privateKeyElement.setTextContent(new String(Base64.encode(previousKey.getPrivKey())));
			
			Element publicKeyElement = m_extensionListElement.getOwnerDocument().createElementNS(NAMESPACE_URI,
					PUBLIC_KEY_ELEMENT_NAME);
			publicKeyElement.setTextContent(new String(Base64.encode(previousKey.getPublicCertChain())));
			
			// The public certificate comes before the private key. The reader finds both by name,
			// so this order does not affect parsing.
			previousKeyElement.appendChild(publicKeyElement);
			previousKeyElement.appendChild(privateKeyElement);
			
			previousKeyTypeElement.appendChild(previousKeyElement);
		}
		
		Element extensionListCopy = (Element)m_extensionListElement.cloneNode(true);
		extensionListCopy.appendChild(previousKeyTypeElement);
		
		return extensionListCopy;
	}
	
	/**
	 * Constructs a Credential Extensions instance from a given DOM Element Representation of it.
	 * If it cannot construct the object it will throw a KeyStoreInvalidException if it 
	 * logically determines that the Credential Extensions must be invalid
	 * 
	 * @param  extensionsElement An element named "extensionList" from the Credential Store File's
	 * XML Document. If this parameter is null it will return an "empty" CredentialExtensions instance.
	 * Previous keys whose retention date has passed are dropped and flagged as stale.
	 * @return Extensions generated from extensionsElement
	 */
	static CredentialExtensions convertFromDOMElement(
			final Element extensionsElement) throws ParserConfigurationException, KeyStoreInvalidException
	{
		CredentialExtensions theInstance = new CredentialExtensions();
		if (extensionsElement == null)
			return theInstance;
		
		// The changes below are made on a deep clone, so the caller's document keeps its
		// previousKey nodes.
		Element extensionListElement =(Element)extensionsElement.cloneNode(true);
		
		// getTagName returns the qualified name, so a prefixed element such as "x:extensionList"
		// also fails this check.
		if (!extensionListElement.getTagName().equals(EXTENSION_LIST_ELEMENT_NAME))
		{
			throw new KeyStoreInvalidException("Credential Extensions contains an unrecognised element, cannot parse this, "
					+ "it can only contain one element, named: " + EXTENSION_LIST_ELEMENT_NAME, null);
		}
		else
		{
			// This searches all descendants, not only direct children.
			NodeList previousKeys = extensionListElement.getElementsByTagNameNS(NAMESPACE_URI, PREVIOUS_KEY_ELEMENT_NAME);
			for (int counter = 0; counter < previousKeys.getLength(); counter++)
			{
				Element currentPreviousKey = (Element)previousKeys.item(counter);
				try
				{
					String privateKeyValue = getValueOfExpectedElement(currentPreviousKey, PRIVATE_KEY_ELEMENT_NAME);
					String publicCertChainValue = getValueOfExpectedElement(currentPreviousKey, PUBLIC_KEY_ELEMENT_NAME);
					String integrityValueValue = getValueOfExpectedAttribute(currentPreviousKey, INTEGRITY_VALUE_ATTRIBUTE_NAME);
					String retainUntilValue = getValueOfExpectedAttribute(currentPreviousKey, RETAIN_UNTIL_ATTRIBUTE_NAME);
					
					// A key with an expired or unparsable retention date is not loaded. The stale
					// flag tells callers the file held keys that will not be written back.
					if (!isDateExpired(retainUntilValue))
					{
						PreviousKey previousKeyToAdd = theInstance.new PreviousKey(privateKeyValue, 
								publicCertChainValue, retainUntilValue,
								integrityValueValue);
						theInstance.addPreviousKey(previousKeyToAdd);
					}
					else
					{
						theInstance.setStalePreviousKeys(true);
					}
					
				} // end try
				catch (ParseException pEx)
				{
					// date couldn't be parsed - something is wrong with the keystore
					throw new KeyStoreInvalidException("Received an exception while trying to convert "
						+ "a DOM element to Credential Extensions", pEx);
				}
				
			} // end for loop (parsing previous keys)
			
			// Cleaning up previousKeyTypeElement as it's no longer needed if it has no further
			// child nodes
			NodeList previousKeyTypes = extensionListElement.
					getElementsByTagNameNS(NAMESPACE_URI, PREVIOUS_KEY_TYPE_ELEMENT_NAME);
			// Cleanup runs only when exactly one previousKeyType exists. With none or several, the
			// previousKey nodes stay in the held element.
			if ((previousKeyTypes != null) && (previousKeyTypes.getLength() == 1))
			{
				Element keytypeElement = (Element)previousKeyTypes.item(0);
				
				
				// Remove the previousKey nodes; the node list is live, so walk it backwards
				for (int counter = previousKeys.getLength() - 1; counter >= 0; counter--)
				{
					// Every previousKey found must be a direct child of this previousKeyType, or
					// removeChild throws a DOMException. Expired keys are removed here too, so
					// they vanish on the next write.
					keytypeElement.removeChild(previousKeys.item(counter));
				}
				
				// If the previousKeyType element no longer has children, remove it
				if ((!keytypeElement.hasChildNodes()) || (isEmptyNodeWithWhiteSpace(keytypeElement)))
				{
					extensionListElement.removeChild(keytypeElement);
				}
			}
			
			// if there's no other nodes in the extension element, clean up the text node
			if ((!extensionListElement.hasChildNodes()) || (isEmptyNodeWithWhiteSpace(extensionListElement)))
			{
				// Collapses leftover indentation to an empty string. setTextContent replaces all
				// children, and this is reached only when at most a single whitespace text node
				// remains.
				extensionListElement.setTextContent(extensionListElement.getTextContent().trim());
			}
			
			theInstance.m_extensionListElement = extensionListElement;
			
			return theInstance;
		}
	}
	
	/**
	 * True only for exactly one child that is a whitespace text node. Two whitespace text nodes,
	 * or a comment, count as non-empty.
	 */
	private static boolean isEmptyNodeWithWhiteSpace(final Element emptyElement)
	{
		return ((emptyElement.getChildNodes().getLength() == 1) 
				&& (emptyElement.getChildNodes().item(0).getNodeType() == Node.TEXT_NODE)
				&& (emptyElement.getChildNodes().item(0).getNodeValue().trim().length() == 0));
	}
	
	private static boolean isDateExpired(final String dateText)
	{
		XMLGregorianCalendar theDate;
		try
		{
			// Parses the xsd:dateTime lexical form. A value without a zone, like the one
			// DATE_FORMAT_FOR_INTEGRITY_VALUES produces, is converted in the default time zone.
			theDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(dateText);
		}
		catch (DatatypeConfigurationException e)
		{
			// No DatatypeFactory implementation available - we assume that the date in question
			// has expired so we avoid referencing broken keys
			LoggingUtilities.log(LoggingUtilities.Level.ERROR,
					CredentialExtensions.class,
					"Failed to parse the date passed through to isDateExpired: " + dateText);
			// Treating a failure as expired keeps an unreadable entry from being loaded.
			return true;
		}
		catch (IllegalArgumentException iAEx)
		{
			// couldn't parse the date string - log it and assume that the date has passed
			// so we can get rid of the broken key
			LoggingUtilities.log(LoggingUtilities.Level.ERROR,
					CredentialExtensions.class,
					"Failed to parse the date passed through to isDateExpired: " + dateText);
			return true;
		}
		
		Date theTimeObject = theDate.toGregorianCalendar().getTime();
		Date currentTime = new GregorianCalendar().getTime();
		// The test is strict, so at the exact retention instant the key is still kept.
		if (currentTime.after(theTimeObject))
			return true;
		else
			return false;
	}
	
	private static String getValueOfExpectedElement(final Element callingElement, final String expectedElementName) 
			throws KeyStoreInvalidException
	{
		// This searches descendants. With several matches, the first in document order wins after
		// an error is logged.
		NodeList nodeList =  callingElement.getElementsByTagNameNS(NAMESPACE_URI, expectedElementName);
		if (nodeList.getLength() == 0)
			throw new KeyStoreInvalidException("Couldn't find an expected element", null);
		if (nodeList.getLength() > 1)
		{
			LoggingUtilities.log(LoggingUtilities.Level.ERROR,
					CredentialExtensions.class,
					"Found multiple " + expectedElementName +  " elements, where there should only be one. Using the first one in the list");
		}
		Element expectedElement = (Element)nodeList.item(0);
		return expectedElement.getTextContent();
	}
	
	private static String getValueOfExpectedAttribute(final Element callingElement, final String expectedAttributeName) 
			throws KeyStoreInvalidException
	{
		// DOM getAttributeNS returns an empty string, not null, for an absent attribute, which is
		// why the length is tested.
		String expectedAttributeValue = callingElement.getAttributeNS(NAMESPACE_URI, expectedAttributeName);
		// convertToDOMElement sets them unprefixed, so the stored file holds them in no namespace
		if (expectedAttributeValue.length() == 0)
			expectedAttributeValue = callingElement.getAttributeNS(null, expectedAttributeName);
		if (expectedAttributeValue.length() == 0)
		{
			// a missing attribute and an empty one are both rejected
			throw new KeyStoreInvalidException("Couldn't find an expected attribute", null);
		}
		else
			return expectedAttributeValue;
	}
	
	PreviousKey getPreviousKey(X509Certificate certificate)
	{
		if (certificate == null)
			return null;
		
		// Lookup relies on X509Certificate equality, which compares encoded forms, so a different
		// object holding the same certificate still matches.
		if (m_previousKeys.containsKey(certificate))
			return m_previousKeys.get(certificate);
		else
			return null;
	}
	
	// Creates an empty Extensions instance
	static CredentialExtensions newInstance() throws ParserConfigurationException
	{
		return new CredentialExtensions();
	}
	
	
	/**
	 * Creates an instance of a Previous Key object from a previous private key and public cert(s)
	 * and adds it to this instance.
	 * 
	 * @param privateKey The private key object from the previous key
	 * @param publicCertChain The public certificate(s) from the old key
	 */
	void addPreviousKey(EncryptedPrivateKeyInfo privateKey, X509Certificate[] publicCertChain,
			Date retainUntil, byte[] integrityInput) 
					throws IOException, IllegalArgumentException, GeneralSecurityException, 
						DatatypeConfigurationException
	{
		// The retention date enters the integrity value as text in
		// DATE_FORMAT_FOR_INTEGRITY_VALUES, the same text written to the retainUntil attribute.
		// publicCertChain must hold at least one certificate, since index 0 becomes the map key.
		byte[] integrityValue =  ABRKeyStoreUtilities.calculatePreviousKeyIntegrityValue(m_dateFormatter.format(retainUntil), publicCertChain, 
				privateKey, integrityInput, STOREKEY_ITERATION_COUNT);
		
		// we want this to replace any existing Key with the same cert chain
		m_previousKeys.put(publicCertChain[0], new PreviousKey(privateKey, publicCertChain, retainUntil, integrityValue));
	}
	
	
	
	Collection<PreviousKey> getPreviousKeys()
	{
		// This is a read-only view, not a copy, so it reflects later additions.
		return Collections.unmodifiableCollection(m_previousKeys.values());
	}
	
	private void addPreviousKey(PreviousKey previousKeyObject)
	{
		// Keyed by the first certificate decoded from the stored chain. If decoding fails the key
		// is null, and a second undecodable entry replaces the first.
		m_previousKeys.put(previousKeyObject.getApplicantCertificate(), previousKeyObject);
	}
	
	boolean hasStalePreviousKeys()
	{
		return m_foundStalePreviousKeys;
	}
	
	private void setStalePreviousKeys(boolean hasStalePreviousKeys)
	{
		m_foundStalePreviousKeys = hasStalePreviousKeys;
	}
	
	/**
	 * Represents a Previous Key (as it appears in the previousKeyType XML type in the Credential
	 * Store File's XML Document)
	 */
	class PreviousKey
	{
		private byte[] m_integrityValue;
		private Date m_retainUntil;
		private byte[] m_privKey;
		private byte[] m_publicCertChain;
		
		
		/**
		 * Create a PreviousKey from the EncryptedPrivateKeyInfo object and the public cert(s) - the
		 * public certificates need to be encoded before writing them to a byte array to be used by
		 * this class
		 */
		PreviousKey(EncryptedPrivateKeyInfo privateKey, X509Certificate[] pubCert,
				Date expiry, final byte[] integrityValue) throws IOException, CertificateEncodingException
		{
			// The private key is kept only in encoded form. The certificates become P7C bytes
			// here, and these are the same bytes written to and read from the XML.
			m_privKey = privateKey.getEncoded();
			
			ABRKeyStoreUtilities theKeyStoreUtilities = new ABRKeyStoreUtilities();
			
			
			m_publicCertChain = theKeyStoreUtilities.convertToP7CSignedData(pubCert);
			m_retainUntil = expiry;
			m_integrityValue = integrityValue;
		}
		
		PreviousKey(String privKey, String pubCertChain, String retainUntil, 
				String integrityValue) throws ParseException
		{
			m_privKey = Base64.decode(privKey);
			m_publicCertChain = Base64.decode(pubCertChain);
			// DateFormat.parse reads only as much text as the pattern needs, so any trailing zone
			// or fraction in the stored value is ignored.
			m_retainUntil = m_dateFormatter.parse(retainUntil);
			m_integrityValue = Base64.decode(integrityValue);
		}
		
		byte[] getPrivKey()
		{
			return m_privKey;
		}
		
		byte[] getPublicCertChain()
		{
			return m_publicCertChain;
		}
		
		/**
		 * Decodes the stored chain on every call. It returns null after logging when decoding
		 * fails, so callers must check for null.
		 */
		X509Certificate[] getPublicCertAsX509CertificateChain()
		{
			try
			{
				/* Get the chain of certificates stored with the previous key,
					 * containing at a minimum the customer certificate
					 */
					return new ABRCertificateChain(m_publicCertChain).getX509CertificateChain();


			} // End Try()
			catch (CertificateChainException e)
			{
				
				LoggingUtilities.log( LoggingUtilities.Level.ERROR, 
						this.getClass(),
						"Received an exception while trying to create a Certificate chain from Previous Keys public certificate",
						e);
		
			}
			catch (InvalidP7CException e)
			{
				LoggingUtilities.log( LoggingUtilities.Level.ERROR,
						this.getClass(),
						"Received an exception while trying to create a Certificate chain from Previous Keys public certificate",
						e);

			}
			
			// something went wrong, no chain is available
			return null;
		}
		
		
		/**
		 * Decodes the chain on every call, and index 0 is taken as the applicant certificate, the
		 * same value used as the map key. It returns null when decoding fails.
		 */
		X509Certificate getApplicantCertificate()
		{
			try
			{
				/* Get the chain of certificates stored with the previous key,
					 * containing at a minimum the customer certificate
					 */
					X509Certificate[] previousKeyCertChain = new ABRCertificateChain(m_publicCertChain).getX509CertificateChain();

					// the first certificate in the chain is taken as the subject
					return previousKeyCertChain[0];


			} // End Try()
			catch (CertificateChainException e)
			{

				LoggingUtilities.log( LoggingUtilities.Level.ERROR,
						this.getClass(),
						"Received an exception while trying to create a Certificate chain from Previous Keys public certificate",
						e);

			}
			catch (InvalidP7CException e)
			{

				LoggingUtilities.log(LoggingUtilities.Level.ERROR,
						this.getClass(),
						"Received an exception while trying to create a Certificate chain from Previous Keys public certificate",
						e);
				
			}
			// something went wrong, no certificate is available
			return null;
		}
		
		Date getRetainUntil()
		{
			return m_retainUntil;
		}
		
		String getRetainUntilInXMLFormat()
		{
			return m_dateFormatter.format(m_retainUntil);
		}
		
		byte[] getIntegrityValue()
		{
			return m_integrityValue;
		}
	}
}
