/*
 * Inspects CMS signature blocks and checks signer certificates against two downloaded CRLs. isATO
 * and isABR parse a block through retrieveX509Certificate and getTargetCert to find the first
 * signer's certificate, then test its issuer name. Any failure along that path is logged and
 * reported as false. verifyATOCRLWithRetry wraps verifyATOCRL, which fetches the sub and root CRLs
 * from URLs read through PropertyUtil, optionally through an HTTP proxy, and looks up the
 * certificate serial number in both. A revoked entry surfaces as an IOException, while other
 * failures are retried and, once the attempts run out, treated as a pass.
 */
package au.gov.jalritia.stats.util;

import sydavel.security.components.MessageSecurityException;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLReason;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.security.auth.x500.X500Principal;

import org.apache.log4j.Logger;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;

public class GovIDCryptUtil {

	private static final Logger log = Logger.getLogger(GovIDCryptUtil.class
			.getName());
	/**
	 * Created lazily on the first getInstance call; the private constructor leaves getInstance as
	 * the only way to obtain an instance.
	 */
	private static GovIDCryptUtil instance = null;
	/**
	 * Compared in full against the issuer's RFC 2253 name by issuerIsABR, so attribute order and
	 * spacing must match exactly.
	 */
	private final String AUSKEY_ISSUER_STRING = "CN=Test Australian Business Register CA,OU=Certification Authority,O=Australian Business Register,C=AU";
	/**
	 * Looked for as a substring of the issuer name by issuerIsATO.
	 */
	private final String ATO_ISSUER_STRING = "Australian Taxation Office";

	private GovIDCryptUtil() {
	}

	public static GovIDCryptUtil getInstance() {
		if (instance == null) {
			instance = new GovIDCryptUtil();
		}
		return instance;
	}

	/**
	 * Returns true only when the first signer's certificate has an issuer name containing
	 * ATO_ISSUER_STRING. Parse errors, a block with no signers and a missing certificate are all
	 * caught below and give false.
	 */
	public boolean isATO(byte[] signatureBlock) {
		try {

			X509Certificate certificate = retrieveX509Certificate(signatureBlock);
			if (certificate == null) {
				throw new MessageSecurityException(
						"Failed to check if the certificate is issued by ATO, no X509 certificate found");
			}

			log.info("Certificate Issuer and Subject : "
					+ certificate.getIssuerDN().getName() + " and "
					+ certificate.getSubjectDN().getName());

			return issuerIsATO(certificate);

		} catch (Exception ex) {
			log.error(
					"Failed to check if the certificated is issued by ATO", ex);
		}

		return false;

	}

	/**
	 * Follows the same path as isATO but requires the issuer name to equal AUSKEY_ISSUER_STRING
	 * exactly, with the same false result on any exception.
	 */
	public boolean isABR(byte[] signatureBlock) {
		try {

			X509Certificate certificate = retrieveX509Certificate(signatureBlock);
			if (certificate == null) {
				throw new MessageSecurityException(
						"Failed to check if the certificate is issued by ABR, no X509 certificate found");
			}

			return issuerIsABR(certificate);

		} catch (Exception ex) {
			log.error(
					"Failed to check if the certificated is issued by ABR", ex);
		}

		return false;

	}

	/**
	 * Parses the block as CMS signed data and returns the certificate of the first signer only,
	 * looked up among the certificates embedded in the block; throws when there are no signers.
	 */
	@SuppressWarnings("rawtypes")
	private X509Certificate retrieveX509Certificate(byte[] signatureBlock)
			throws CMSException, IOException, NoSuchAlgorithmException,
			NoSuchProviderException, MessageSecurityException,
			CertStoreException {

		X509Certificate certificate = null;
		CMSSignedDataParser cmsParser = new CMSSignedDataParser(
				new ByteArrayInputStream(signatureBlock));
		// The parser reads the block as a stream, so the signed content has to be consumed before
		// the certificate store and signer infos can be read.
		cmsParser.getSignedContent().drain();

		// Builds a "Collection" store of the embedded certificates and CRLs with the "BC"
		// provider, which must be registered or NoSuchProviderException is thrown.
		CertStore includedCerts = cmsParser.getCertificatesAndCRLs(
				"Collection", "BC");

		SignerInformationStore signerInfos = cmsParser.getSignerInfos();
		Collection allSigners = signerInfos.getSigners();

		if (allSigners == null || allSigners.size() == 0) {
			throw new MessageSecurityException("No signatures found");
		}

		// Only the first signer's certificate is looked up
		Iterator signerIterator = allSigners.iterator();
		SignerInformation signer;
		SignerId sid;
		if (signerIterator.hasNext()) {

			signer = (SignerInformation) signerIterator.next();
			sid = signer.getSID();
			// SignerId is passed where getTargetCert expects an X509CertSelector, so the store
			// returns the certificates matching this signer's identifier.
			certificate = getTargetCert(includedCerts, sid);
			if (certificate == null) {
				throw new MessageSecurityException("No sigining certificate found");
			}

		}

		return certificate;

	}

	/**
	 * Retrieve the target certificate from the CertStore that matches the
	 * passed in selector
	 *
	 * @param certStore
	 * @param sid
	 * @return the first X509Certificate matching the selector
	 */
	public X509Certificate getTargetCert(CertStore certStore,
			X509CertSelector sid) throws CertStoreException,
			MessageSecurityException {
		Collection<? extends Certificate> certificates = certStore.getCertificates(sid);
		// When several certificates match, the first in the store's iteration order wins; an empty
		// result throws rather than returning null.
		if (certificates.size() >= 1) {
			return (X509Certificate) certificates.iterator().next();
		}
		throw new MessageSecurityException("No X509 Certificate found...");
	}

	private boolean issuerIsATO(X509Certificate signerCert) {

		X500Principal issuer = signerCert.getIssuerX500Principal();
		// getName() yields the RFC 2253 form, so the check passes when the text appears anywhere
		// in the issuer name, in any attribute.
		if (issuer.getName().contains(ATO_ISSUER_STRING)) {

			return true;
		}
		return false;
	}

	private boolean issuerIsABR(X509Certificate signerCert) {
		X500Principal issuer = signerCert
				.getIssuerX500Principal();
		if (issuer.getName().equals(AUSKEY_ISSUER_STRING)) {
			return true;
		}
		return false;
	}

	/***
	 * Returns the result of the CRL check; IOExceptions (connection errors,
	 * revoked certificates) are passed on, other failures are retried and
	 * true is returned once all retries have failed
	 */

	@SuppressWarnings("rawtypes")
	public boolean verifyATOCRLWithRetry(Collection verifiedSigners)
			throws IOException {
		// The attempt count comes from configuration. A value of 0 skips the loop and returns true
		// at once, and a missing key yields "Not Found", which makes Integer.valueOf throw
		// NumberFormatException.
		int numberOfRetry = Integer.valueOf(PropertyUtil
				.get("connection.failure.retry"));
		int count = 0;
		while (count < numberOfRetry) {
			try {
				return verifyATOCRL(verifiedSigners);

			} catch (IOException e) {

				// IOException covers both connection errors and revoked certificates, so neither
				// is retried and both reach the caller at once.
				throw e;

			} catch (Exception e) {
				log.error("VerifyATOCRL failed", e);
				// With numberOfRetry 3, failures at count 0 and 1 log attempts 2 and 3; the
				// failure at count 2 logs no retry and the loop ends.
				if (count < (numberOfRetry - 1)) {
					log.info("retry ATOCRL check for time: " + (count + 2));
				}
			}
			count++;
		}

		// put warning into log file
		log.warn("ATO CRL check has failed, mainly due to connection issues, please check with ATO, and raise with DEV team");
		log.warn("D2A transaction is still allowed, but CRL check must be addressed");		
		
		// make it valid
		return true;
	}

	/**************************************************************************
	 * returns true as soon as a certificate is found that is not revoked,
	 * false if the collection is empty; throws IOException for a revoked
	 * certificate or in case of connection error to ATO
	 *************************************************************************/
	@SuppressWarnings({ "rawtypes", "resource" })
	private boolean verifyATOCRL(Collection verifiedSigners)
			throws MessageSecurityException, IOException {

		// These are declared outside the loop and the try so that the finally block can close the
		// streams.
		DataInputStream instreamSub = null;
		URLConnection connectionsub = null;
		URLConnection connectionroot = null;
		DataInputStream instreamRoot = null;

		try {

			Iterator signerIterator = verifiedSigners.iterator();

			while (signerIterator.hasNext()) {

				CertificateFactory certificateFactory = CertificateFactory
						.getInstance("X509");

				X509Certificate certificate = (X509Certificate) signerIterator
						.next();

				// Both CRLs are downloaded again for every signer, because the URLs and
				// connections are built inside the loop.
				URL urlsub = new URL(PropertyUtil.get("ato.sub.ca.url"));
				URL urlroot = new URL(PropertyUtil.get("ato.root.ca.url"));

				if (PropertyUtil.get("use.proxy").equalsIgnoreCase("true")) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP,
							new InetSocketAddress(
									PropertyUtil.get("proxy.ip"),
									Integer.valueOf(PropertyUtil
											.get("proxy.port"))));

					if (PropertyUtil.get("proxy.user") != null) {
						Authenticator authenticator = new Authenticator() {
							public PasswordAuthentication getPasswordAuthentication() {
								return (new PasswordAuthentication(PropertyUtil
										.get("proxy.user"), PropertyUtil.get(
										"proxy.password").toCharArray()));
							}
						};

						// Authenticator.setDefault is JVM-wide, so these credentials are offered
						// to any connection in the process that asks for authentication, not only
						// these two.
						Authenticator.setDefault(authenticator);
					}

					log.debug("Use proxy for ATO CRL check");

					connectionsub = urlsub.openConnection(proxy);
					connectionroot = urlroot.openConnection(proxy);

				} else {

					log.debug("Skip proxy for ATO CRL check");

					connectionsub = urlsub.openConnection();
					connectionroot = urlroot.openConnection();
				}

				// must have connection timeout and closing of inputstream(s)
				connectionsub.setConnectTimeout(Integer.valueOf(PropertyUtil
						.get("ato.connection.timeout")));
				connectionroot.setConnectTimeout(Integer.valueOf(PropertyUtil
						.get("ato.connection.timeout")));
				connectionsub.setReadTimeout(Integer.valueOf(PropertyUtil
						.get("ato.connection.timeout")));
				connectionroot.setReadTimeout(Integer.valueOf(PropertyUtil
						.get("ato.connection.timeout")));

				// getInputStream opens the connection, so a refused connection or a timeout
				// surfaces here as an IOException and bypasses the retry logic in
				// verifyATOCRLWithRetry.
				instreamSub = new DataInputStream(
						connectionsub.getInputStream());

				instreamRoot = new DataInputStream(
						connectionroot.getInputStream());

				// A CRL that fails to parse throws CRLException, which the generic catch turns
				// into MessageSecurityException, so that case is retried.
				X509CRL crlsub = (X509CRL) certificateFactory
						.generateCRL(instreamSub);

				X509CRL crlroot = (X509CRL) certificateFactory
						.generateCRL(instreamRoot);

				if (crlsub == null || crlroot == null)
					throw new MessageSecurityException("Failed to ATO CRL check");

				// The same serial number is looked up in both lists; the certificate's issuer is
				// not compared with either CRL issuer.
				X509CRLEntry revokedSubCertificate = crlsub
						.getRevokedCertificate(certificate.getSerialNumber());
				X509CRLEntry revokedRootCertificate = crlroot
						.getRevokedCertificate(certificate.getSerialNumber());

				
				if (revokedSubCertificate != null
						|| revokedRootCertificate != null) {

					// The sub CA list takes precedence, so when both lists revoke the serial only
					// the sub CA message is raised.
					if (revokedSubCertificate != null) {
						String errorMessage = "Can't process request. Sub CA CRL Certificate Revoked";
						raiseRevokedCertificationError(revokedSubCertificate,
								errorMessage);

					} else if (revokedRootCertificate != null) {
						String errorMessage = "Can't process request. Root CA CRL Reason: "
								+ "Certificate Revoked";
						raiseRevokedCertificationError(
								revokedRootCertificate, errorMessage);
					}
				} else {
					return true;
				}
			}

		} catch (IOException e) {
			log.error("IOException while verify ATO CRL", e);
			// Rethrown unchanged, including the revocation IOException from
			// raiseRevokedCertificationError, which the caller does not retry.
			throw e;

		} catch (Exception e) {
			log.error("Failed to check CRL", e);
			// Any other failure is replaced by a MessageSecurityException without the cause, so
			// the detail is only in the log line above; verifyATOCRLWithRetry treats it as
			// retryable.
			throw new MessageSecurityException("Failed ATO CRL Check");
		} finally {
			if (instreamSub!=null)
			{
				try {
					instreamSub.close();
				} catch (IOException e) {
					log.error("Failed to close instreamSub", e);
				}
			}
			
			if (instreamRoot!=null)
			{
				try {
					instreamRoot.close();
				} catch (IOException e) {
					log.error("Failed to close instreamRoot", e);
				}
			}
		}
		// Reached only when verifiedSigners is empty, since each loop iteration either returns
		// true or throws.
		return false;
	}

	/**
	 * Logs the CRL entry details with the message, then always throws an IOException carrying only
	 * the message, so the details appear only in the log.
	 */
	private void raiseRevokedCertificationError(
			X509CRLEntry revokedRootCertificate, String errorMessage)
			throws IOException {
		String revokedCertDetails = getRevokedSubCertificate(revokedRootCertificate);
		log.warn(errorMessage + " : " + revokedCertDetails);
		throw new IOException(errorMessage);
	}

	/**
	 * Formats the entry's revocation date, reason and issuer into one string for logging;
	 * getRevocationReason returns null when the entry has no reason code, which prints as "null".
	 */
	private String getRevokedSubCertificate(X509CRLEntry revokedSubCertificate) {
		Date revocationDate = revokedSubCertificate.getRevocationDate();
		CRLReason revocationReason = revokedSubCertificate
				.getRevocationReason();
		X500Principal certificateIssuer = revokedSubCertificate
				.getCertificateIssuer();

		String revokedCertDetails = "{revocationDate: " + revocationDate
				+ ", revocationReason: " + revocationReason
				+ ", certificateIssuer: " + certificateIssuer;
		return revokedCertDetails;
	}
}
