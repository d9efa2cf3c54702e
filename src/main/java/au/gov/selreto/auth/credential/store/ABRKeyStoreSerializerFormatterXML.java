/*
 * Reads and writes an XML credential store through JAXB, checking or producing an integrity value
 * for each credential and for each previous key it keeps. fromStream validates the XML against a
 * bundled schema and verifies every stored integrity value. It then builds credential objects and
 * replaces the current, original and key-lookup maps of the DeprecatedFormattableStore given to
 * the constructor. toStream goes the other way from that same shared store: it converts each
 * current credential back to XML, folds a pending renewal's old key into the renewed credential's
 * extensions, recomputes integrity values and marshals the whole store. Both directions use one
 * iteration count, and each uses a credential's own salt when it has one and the store-wide salt
 * otherwise.
 */
package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.xsd.sbrcredentialstore.CredentialStore;
import au.gov.selreto.auth.cryptoOps.utils.BouncyCastleProviderInstance;
import au.gov.selreto.auth.exceptions.InvalidCredentialTypeException;
import au.gov.selreto.auth.exceptions.KeyStoreLoadException;
import au.gov.selreto.auth.exceptions.KeyStoreWriteException;
import au.gov.selreto.auth.utilities.ABRKeyStoreUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.crypto.EncryptedPrivateKeyInfo;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.ValidationEventLocator;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Serializer formatter bound to one DeprecatedFormattableStore. Apart from that reference and a
 * logger it holds no state, so loading overwrites the store's maps and saving reads whatever they
 * hold at the time of the call.
 */
class ABRKeyStoreSerializerFormatterXML extends ABRKeyStoreSerializerFormatter {
	private final Logger m_logger = LoggerFactory.getLogger(ABRKeyStoreSerializerFormatterXML.class);
	/**
	 * Classpath resource loaded as a Schema in unmarshalStore to validate XML being read; the
	 * marshaller in marshalStore is given no schema, so output is not checked against it.
	 */
	private static final String KEYSTORE_XSD_RESOURCE_NAME = "au/gov/selreto/auth/credential/xsd/SBRCredentialStore.xsd";
	private DeprecatedFormattableStore m_formattableStore;
	/**
	 * Passed to every integrity calculation on load and on save, so the value toStream writes is
	 * computed with the same count that fromStream uses when it checks.
	 */
	private static final int STOREKEY_ITERATION_COUNT = 1024;


	/**
	 * The store is shared, not copied: fromStream writes into it and toStream reads from it.
	 */
	ABRKeyStoreSerializerFormatterXML(DeprecatedFormattableStore formattableStore) {
		m_formattableStore = formattableStore;
	}

	@Override
	protected void fromStream(InputStream is) throws KeyStoreLoadException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
				"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.fromStream()");

		BouncyCastleProviderInstance.getInstance(); // Ensure that Bouncy Castle is added as a provider.
		List<CredentialStore.Credentials.Credential> credentialList;
		CredentialStore store;
		Date creationDate;
		ABRCredential credential;
		// Set to true as soon as any one credential reports stale previous keys, not only when
		// every credential does; it is copied into the store after the loop.
		boolean allStalePreviousKeysFound = false;

		// A null stream is reported as a KeyStoreLoadException wrapping a NullPointerException,
		// and the store is left untouched.
		if (is != null) {
			store = unmarshalStore(is);

			m_formattableStore.setStoreExtensions(store.getStoreExtensions());

			credentialList = store.getCredentials().getCredentialGroup();

			m_formattableStore.setSaltRef(store.getSalt());

			// The maps are replaced before any credential is checked. A failure part-way through
			// the loop therefore leaves the store holding only the credentials read before that
			// point, not its earlier contents.
			m_formattableStore.setCurrentCredentialsRef(new HashMap<String, ABRCredential>());
			m_formattableStore.setCurrentAliasesRef(new HashMap<ABRCredential, String>());
			m_formattableStore.setOrigCredentialsRef(new HashMap<String, ABRCredential>());
			m_formattableStore.setOrigAliasesRef(new HashMap<ABRCredential, String>());
			m_formattableStore.setCurrentAndPreviousPrivateKeys(new HashMap<X509Certificate, String>());

			for (int i = 0; i < credentialList.size(); i++) {
				try {
					CredentialStore.Credentials.Credential storedCredential = credentialList.get(i);
					byte[] storedCredentialSalt = null;
					byte[] calcCredentialIntegrityValue = null;

					// Salt choice: a credential without its own salt is checked with the
					// store-wide salt, and that same salt then goes to the factory and to the
					// previous-key checks. For example, a credential with no credentialSalt in a
					// store whose salt is S is verified with S, built with S, and its previous
					// keys are verified with S.
					if (storedCredential.getCredentialSalt() == null) {
						calcCredentialIntegrityValue = ABRKeyStoreUtilities.calculateIntegrityValue(storedCredential,
								m_formattableStore.getSaltRef(), STOREKEY_ITERATION_COUNT);
						storedCredentialSalt = m_formattableStore.getSaltRef();
					} else {
						calcCredentialIntegrityValue = ABRKeyStoreUtilities.calculateIntegrityValue(storedCredential,
								storedCredential.getCredentialSalt(), STOREKEY_ITERATION_COUNT);
						storedCredentialSalt = storedCredential.getCredentialSalt();
					}

					// A mismatch aborts the whole load. Because the throw is inside the try, the
					// catch below rethrows it wrapped in another KeyStoreLoadException.
					if (!Arrays.equals(calcCredentialIntegrityValue, storedCredential.getIntegrityValue())) {
						LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger,
								"This credential does not have the correct integrity value");
						KeyStoreLoadException e = new KeyStoreLoadException(null);
						LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
								"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.fromStream()");
						throw e;
					}

					ABRCredentialFactory factory = new ABRCredentialFactory();
					creationDate = storedCredential.getCreationDate().toGregorianCalendar().getTime();
					// The SHA-1 fingerprint bytes become lowercase hex text, two characters per
					// byte; for example bytes 0x0A and 0xFF give "0aff".
					String asciiFingerprint = new String(Hex.encode(storedCredential.getSha1Fingerprint()), "US-ASCII");
					// convertXmlStringToCredentialType throws for any type code other than "U" or
					// "D", which ends the load through the catch below.
					ABRCredentialFactory.Configuration config = new ABRCredentialFactory.Configuration(
							convertXmlStringToCredentialType(storedCredential.getCredentialType()),
							storedCredential.getName1(),
							storedCredential.getName2(),
							storedCredential.getAbn(),
							new ABRCertificateChain(storedCredential.getPublicCertificate()),
							storedCredential.getLegalName(),
							new EncryptedPrivateKeyInfo(storedCredential.getProtectedPrivateKey()),
							storedCredentialSalt, creationDate, asciiFingerprint, storedCredential.getId(), storedCredential.getCredentialExtensions());

					credential = factory.create(config);

					// This section of code just looks for a previous key and creates a credential extention list object
					// off of the information found.

					if (storedCredential.getCredentialExtensions() != null) {
						// The any slot is cast to a DOM Element, so other content fails with a
						// ClassCastException that the catch turns into a load failure.
						if (storedCredential.getCredentialExtensions().getAny() != null) {

							CredentialExtensions priorExtensionsList = CredentialExtensions.convertFromDOMElement(
									(Element) storedCredential.getCredentialExtensions().getAny());
							Collection<CredentialExtensions.PreviousKey> previousKeyList = priorExtensionsList.getPreviousKeys();

							ABRCertificateChain certChain = null;
							EncryptedPrivateKeyInfo onionWrappedPrivateKey = null;
							// Each previous key is checked with the credential's chosen salt. Its
							// applicant certificate is then mapped to the credential's id, so it
							// can be looked up next to current keys.
							for (CredentialExtensions.PreviousKey currentPreviousKey : previousKeyList) {
								LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger,
										"Checking that the previous key for this credential has the correct integrity value");
								certChain = new ABRCertificateChain(currentPreviousKey.getPublicCertChain());
								onionWrappedPrivateKey = new EncryptedPrivateKeyInfo(currentPreviousKey.getPrivKey());

								// Computed from the retain-until text, the certificate chain and
								// the still-encrypted private key, with the same salt and
								// iteration count used for the credential itself.
								byte[] calcPreviousKeyIntegrityValue = ABRKeyStoreUtilities.calculatePreviousKeyIntegrityValue(
										currentPreviousKey.getRetainUntilInXMLFormat(),
										certChain.getX509CertificateChain(),
										onionWrappedPrivateKey,
										storedCredentialSalt,
										STOREKEY_ITERATION_COUNT);

								if (!Arrays.equals(currentPreviousKey.getIntegrityValue(), calcPreviousKeyIntegrityValue)) {
									LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger,
											"The previous key for this credential does not have the correct integrity value");
									KeyStoreLoadException e = new KeyStoreLoadException(null);
									LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
											"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.fromStream()");
									throw e;
								}
								m_formattableStore.getCurrentAndPreviousPrivateKeys().put(currentPreviousKey.getApplicantCertificate(),
										storedCredential.getId());
							}

							// If the credential extensions have a prior key that is out of date and should be deleted...
							if (priorExtensionsList.hasStalePreviousKeys()) {
								// A credential with stale previous keys sets the store-wide flag.
								// If its extensions then convert to no DOM element at all, the
								// list is dropped and the credential gets null extensions.
								LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger,
										"Found s stale previous key for this credential");

								allStalePreviousKeysFound = true;
								if (priorExtensionsList.convertToDOMElement() == null) {
									priorExtensionsList = null;
								}
							}

							// Extensions are attached only after every previous key in them has
							// passed its integrity check.
							credential.setExtensionsList(priorExtensionsList);

						}
					}

					// The current maps link both ways, id to credential and credential to id. The
					// key map gets the current certificate mapped to the alias, beside
					// previous-key certificates mapped to the id.
					m_formattableStore.getCurrentCredentialsRef().put(storedCredential.getId(), credential);
					m_formattableStore.getCurrentAliasesRef().put(credential, storedCredential.getId());
					m_formattableStore.getCurrentAndPreviousPrivateKeys().put(credential.getX509Certificate(), credential.getAlias());
					// The original maps hold a clone, a different object from the one in the
					// current maps, under the same id.
					ABRCredential origCredential = credential.clone();
					m_formattableStore.getOriginalCredentialsRef().put(storedCredential.getId(), origCredential);
					m_formattableStore.getOriginalAliasesRef().put(origCredential, storedCredential.getId());

				} catch (Exception e) {
					// Any failure for one credential, including the integrity exceptions above,
					// ends the whole load as a KeyStoreLoadException.
					KeyStoreLoadException e2 = new KeyStoreLoadException(e);
					LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
							"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.fromStream()");
					throw e2;
				}
			}

			// The flag is written on every successful load, so a load with no stale keys clears a
			// value left by an earlier load.
			if (allStalePreviousKeysFound) {
				m_formattableStore.setFoundStalePreviousKeys(true);
			} else {
				m_formattableStore.setFoundStalePreviousKeys(false);
			}

		} else {
			KeyStoreLoadException e = new KeyStoreLoadException(new NullPointerException(
					"Input stream to load method was null"));
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
					"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.fromStream()");
			throw e;
		}

		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.fromStream()");
	}

	/**
	 * Builds a schema-aware unmarshaller and parses through a SAX reader that refuses DOCTYPE
	 * declarations, then returns the root CredentialStore. JAXB, SAX and parser-configuration
	 * failures are each wrapped in KeyStoreLoadException.
	 */
	private CredentialStore unmarshalStore(InputStream inputStream) throws KeyStoreLoadException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
				"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.unmarshalStore()");
		CredentialStore store = null;
		try {
			// A context built from a package name binds the generated classes of that package.
			JAXBContext context = JAXBContext.newInstance("au.gov.selreto.auth.credential.xsd.sbrcredentialstore");
			Unmarshaller unmarshaller = context.createUnmarshaller();
			final SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			final Schema xmlSchema = factory.newSchema(ResourceLoader.forClass(getClass()).asURL(KEYSTORE_XSD_RESOURCE_NAME));
			unmarshaller.setSchema(xmlSchema);

			unmarshaller.setEventHandler(new ValidationEventHandler() {
				@Override
				public boolean handleEvent(ValidationEvent event) {
					// Errors and fatal errors are logged with their line and column; warnings pass
					// without any log entry.
					if (event.getSeverity() != ValidationEvent.WARNING) {
						ValidationEventLocator locator = event.getLocator();
						LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger,
								"readStore - xsd validation failed: Line:Col["
										+ locator.getLineNumber() + ":"
										+ locator.getColumnNumber()
										+ "]:" + event.getMessage());
					}
					// Returning true asks JAXB to carry on after the event rather than abort the
					// unmarshal.
					return true;
				}
			});

			// Parse with DOCTYPE declarations refused so that no external entities are resolved.
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// JAXB needs namespace-aware SAX events to match the namespaced elements of the store.
			parserFactory.setNamespaceAware(true);
			// A parser that does not support this feature throws from setFeature. The catches
			// below turn that into a KeyStoreLoadException, so loading fails instead of going
			// ahead without the restriction.
			parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();

			// Passing a SAXSource makes JAXB read through the reader configured above instead of
			// creating its own parser.
			store = (CredentialStore) unmarshaller.unmarshal(new SAXSource(xmlReader, new InputSource(inputStream)));
		} catch (JAXBException e) {
			KeyStoreLoadException e2 = new KeyStoreLoadException(e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
					"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.unmarshalStore()");
			throw e2;
		} catch (SAXException e) {
			// A SAXException here comes from building the schema or the SAX parser, because
			// unmarshal itself reports its failures as JAXBException.
			LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger,
					"readStore - xsd validation failed: " + e);
			KeyStoreLoadException e2 = new KeyStoreLoadException(e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
					"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.unmarshalStore()");
			throw e2;
		} catch (ParserConfigurationException e) {
			KeyStoreLoadException e2 = new KeyStoreLoadException(e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
					"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.unmarshalStore()");
			throw e2;
		}
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.unmarshalStore()");
		return store;
	}

	@Override
	protected void toStream(OutputStream outputStream) throws KeyStoreWriteException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
				"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.toStream()");

		try {
			CredentialStore.Credentials credentials = new CredentialStore.Credentials();
			List<CredentialStore.Credentials.Credential> credentialGroup = credentials.getCredentialGroup();
			// Credentials are written in the iteration order of the current map's values. The
			// array snapshot is indexed up to the map's size, which equals the array length.
			Collection<ABRCredential> credentialsList = m_formattableStore.getCurrentCredentialsRef().values();
			Object[] credentialsListArray = credentialsList.toArray();
			byte[] credentialSalt = null;

			for (int i = 0; i < m_formattableStore.getCurrentCredentialsRef().size(); i++) {
				ABRCredential abrCredential = (ABRCredential) credentialsListArray[i];

				// A NullPointerException from getProtectionSalt falls back to the store-wide salt.
				// credentialSalt is reassigned on every pass, so one credential's salt never
				// carries over to the next.
				try {
					credentialSalt = abrCredential.getProtectionSalt();
					LoggingUtilities.log(LoggingUtilities.Level.INFO, m_logger,
							"writeStore - checked, salt does exist for this credential");
				} catch (NullPointerException e) {
					LoggingUtilities.log(LoggingUtilities.Level.WARNING, m_logger,
							"writeStore - checked, salt does not exist for this credential, adding one");
					credentialSalt = m_formattableStore.getSaltRef();

				}

				// Case where this is a credential that will represent a renewal.
				if (abrCredential.getABRCredentialRequest() != null) {
					// For a renewal, the old private key and chain are recorded as a previous key,
					// salted with the old credential's salt and kept until the store's
					// retain-until date. The renewed credential is written in place of the old one
					// and carries that extension list. It is also written with the old
					// credential's salt, because credentialSalt is not read again after the swap.
					if (abrCredential.getABRCredentialRequest().getRenewedCredential() != null) {
						CredentialExtensions credentialExtensionsList = abrCredential.getExtensionsList();

						// With no existing extensions a fresh list is created, so the previous key
						// has somewhere to go.
						if (credentialExtensionsList == null) {
							credentialExtensionsList = CredentialExtensions.newInstance();
						}

						credentialExtensionsList.addPreviousKey(abrCredential.getProtectedPrivateKey(),
								abrCredential.getX509CertificateChain(),
								m_formattableStore.getPreviousKeyRetainUntilDate(), credentialSalt);

						abrCredential = abrCredential.getABRCredentialRequest().getRenewedCredential();
						abrCredential.setExtensionsList(credentialExtensionsList);
					}
				}

				// Stays null and is passed as null when the credential has no extension list.
				CredentialStore.Credentials.Credential.CredentialExtensions credentialExtensions = null;

				if (abrCredential.getExtensionsList() != null) {
					credentialExtensions = new CredentialStore.Credentials.Credential.CredentialExtensions();
					credentialExtensions.setAny(abrCredential.getExtensionsList().convertToDOMElement());
				}

				ABRKeyStoreUtilities storeUtilities = new ABRKeyStoreUtilities();
				// Identity fields come from the credential's metadata, and the salt is the one
				// chosen above; for a renewal, the metadata is the renewed credential's.
				CredentialStore.Credentials.Credential storedCredential = storeUtilities.convertToCredential(
						abrCredential, abrCredential.getMetaData().getAlias(),
						abrCredential.getMetaData().getPersonID(), abrCredential.getMetaData().getName1(),
						abrCredential.getMetaData().getName2(), abrCredential.getProtectedPrivateKey(), null, credentialSalt, credentialExtensions);

				byte[] calculatedIntegrityValue = null;

				// This follows the salt rule in fromStream: a converted credential without its own
				// salt is hashed with the store salt, the same salt fromStream will use when it
				// recomputes the value.
				if (storedCredential.getCredentialSalt() == null) {
					calculatedIntegrityValue = ABRKeyStoreUtilities.calculateIntegrityValue(storedCredential,
							m_formattableStore.getSaltRef(), STOREKEY_ITERATION_COUNT);
				} else {
					calculatedIntegrityValue = ABRKeyStoreUtilities.calculateIntegrityValue(storedCredential,
							storedCredential.getCredentialSalt(), STOREKEY_ITERATION_COUNT);
				}

				// Set last, after every other field of the stored credential is in place.
				storedCredential.setIntegrityValue(calculatedIntegrityValue);
				credentialGroup.add(storedCredential);
			}

			// Nothing is written until every credential has been converted, so a failure in any
			// one of them throws KeyStoreWriteException before output begins.
			marshalStore(outputStream, credentials);
		} catch (Exception e) {
			KeyStoreWriteException e1 = new KeyStoreWriteException(e);
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
					"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.toStream()");
			throw e1;
		}

		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.toStream()");
	}

	private void marshalStore(OutputStream outputStream, CredentialStore.Credentials credentials)
			throws JAXBException, PropertyException, IOException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
				"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.marshalStore()");
		Marshaller marshaller = JAXBContext.newInstance(
				"au.gov.selreto.auth.credential.xsd.sbrcredentialstore").createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);

		PrintStream stream = new PrintStream(outputStream);

		// The root takes its salt and store extensions from the shared store, the same fields
		// fromStream sets on load.
		CredentialStore store = new CredentialStore();
		store.setSalt(m_formattableStore.getSaltRef());
		store.setStoreExtensions(m_formattableStore.getStoreExtensions());
		store.setCredentials(credentials);

		marshaller.marshal(store, stream);
		// The caller's stream is closed here, so it cannot be written to after toStream returns.
		outputStream.close();
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.marshalStore()");
	}

	/**
	 * Maps the stored type code: "U" gives a user credential, "D" a device credential, and
	 * anything else throws InvalidCredentialTypeException. A null code throws NullPointerException
	 * from equals. When called from fromStream, both end up wrapped by its catch as a
	 * KeyStoreLoadException.
	 */
	private CredentialType convertXmlStringToCredentialType(String cType) throws InvalidCredentialTypeException {
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
				"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.convertXmlStringToCredentialType()");
		if (cType.equals("U")) {
			CredentialType type = CredentialType.UserCredential;
			LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
					"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.convertXmlStringToCredentialType()");
			return type;
		} else {
			if (cType.equals("D")) {
				CredentialType type = CredentialType.DeviceCredential;
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
						"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.convertXmlStringToCredentialType()");
				return type;
			} else {
				InvalidCredentialTypeException e = new InvalidCredentialTypeException(null);
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ",
						"au/gov/selreto/auth/credential/store/ABRKeyStoreSerializerFormatterXML.convertXmlStringToCredentialType()");
				throw e;
			}
		}
	}

}
