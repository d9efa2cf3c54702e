package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.utilities.LoggingUtilities;

import javax.crypto.EncryptedPrivateKeyInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>Package:</b> au.gov.selreto.auth.credential.store<br>
 * <b>Class:</b> ABRCredentialImpl<br>
 * <b>Description:</b> Holds the metadata, certificate chain and protected private
 * key of a credential.
 */
class ABRCredentialImpl {

  /**
   * Holds references only. Nothing is copied or checked, so null metadata, chain or key are kept
   * as given and returned by the getters.
   */
  private final Logger m_logger = LoggerFactory.getLogger(ABRCredentialImpl.class);
  /** Metadata describing the credential. */
  private CredentialMetaData m_metaData = null;
  /** Points to the X.509 certificate and chain elements. */
  private ABRCertificateChain m_certChain = null;
  /** Points to the private key information. */
  private EncryptedPrivateKeyInfo m_pInfo = null;

  /**
   * <b>Description:</b> Constructor allowing the explicit settings of the private
   * key, some metadata and the applicable certificates.
   * @param metaData An instance describing the purpose and use of the credential.
   * @param certChain The certificate chain for the credential.
   * @param pInfo The private key information.
   */
  protected ABRCredentialImpl(CredentialMetaData metaData,
                              ABRCertificateChain certChain,
                              EncryptedPrivateKeyInfo pInfo) {
    // The factory calls this twice per credential: first with metadata whose integrity value is
    // null, then with the final metadata.
    m_metaData = metaData;
    m_certChain = certChain;
    m_pInfo = pInfo;
  }
  /**
   * <b>Description:</b> Constructor allowing the wrapping of one impl into another
   * instance.
   * @param impl The instance whose metadata and certificate chain are taken over.
   * @param pInfo The private key information.
   */
  protected ABRCredentialImpl(ABRCredentialImpl impl,
                              EncryptedPrivateKeyInfo pInfo) {
    // Shares the other instance's metadata and chain objects rather than copying them, so only the
    // key differs. A null impl throws NullPointerException.
    m_metaData = impl.getMetaData();
    m_certChain = impl.getX509CertificateChain();
    m_pInfo = pInfo;
  }
  
  /**
   * Returns the encrypted form only; nothing in this class decrypts it.
   */
  protected EncryptedPrivateKeyInfo getProtectedPrivateKey() {
	  LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
	  "au/gov/selreto/auth/credential/store/ABRCredentialImpl.getProtectedPrivateKey()");
	  EncryptedPrivateKeyInfo temp =  m_pInfo;
	  LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
	      "au/gov/selreto/auth/credential/store/ABRCredentialImpl.getProtectedPrivateKey()");
	  return temp;
  }
  
  protected ABRCertificateChain getX509CertificateChain() {
	  LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
	  "au/gov/selreto/auth/credential/store/ABRCredentialImpl.getX509CertificateChain()");
	  ABRCertificateChain temp =  m_certChain;
	  LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
	      "au/gov/selreto/auth/credential/store/ABRCredentialImpl.getX509CertificateChain()");
	  return temp;
  }
    
  protected CredentialMetaData getMetaData() {
	  LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", 
	  "au/gov/selreto/auth/credential/store/ABRCredentialImpl.getMetaData()");
	  CredentialMetaData temp =  m_metaData;
	  LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", 
	      "au/gov/selreto/auth/credential/store/ABRCredentialImpl.getMetaData()");
	  return temp;
  }
}
