/*
 * Pairs a signing credential with its private key so the S/MIME factory can register one signer
 * per instance on the generator. SMIMEParameterFactory.generateSMIMESigner builds instances, and
 * SMIMESignatureFactory reads the credential and key back when signing. Each accessor writes trace
 * entry and exit lines.
 */
package au.gov.selreto.auth.cryptoOps.signing.smime;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.cryptoOps.signing.AbrSigner;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Represents a claimed signer (i.e. an AbrCredential and associated PrivateKey), but doesn't guarantee that the signer has actually signed anything 
 * - that's why it isn't called a SINGLE signer. It's essentially a collection of key signing material. */
class AbrSMIMESigner extends AbrSigner
{
	private final Logger m_logger = LoggerFactory.getLogger(AbrSMIMESigner.class);
    /**
     * Used both as the certificate added to the generator and, when the algorithm is
     * DeterminedBySigners, as the source of the signature algorithm OID.
     */
    private ABRCredential m_abrCertificate;
    private PrivateKey m_privateKey;

    AbrSMIMESigner(ABRCredential cert, PrivateKey key)
    {
        m_abrCertificate = cert;
        m_privateKey = key;
    }

    @Override
    public ABRCredential getSigningCredential()
    {   
    	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/smime/AbrSMIMESigner.getSigningCredential()");
    	
		ABRCredential ret = m_abrCertificate;
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/smime/AbrSMIMESigner.getSigningCredential()"); 
		return ret;
	}


    /**
     * Package-private, so only classes in this package can reach the key; SMIMESignatureFactory
     * passes it to the generator's addSigner.
     */
    PrivateKey getPrivateKey()
    {
    	 LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/smime/AbrSMIMESigner.getPrivateKey()");
    	 
    	 PrivateKey ret = m_privateKey;
    	 
    	 LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/smime/AbrSMIMESigner.getPrivateKey()");
    	 return ret;
    }

    @Override
    public boolean equals(Object obj)
    {
    	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/smime/AbrSMIMESigner.equals()");
    	
		// AbrSigner decides equality entirely; this override only adds trace logging.
		boolean ret = super.equals(obj);
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/smime/AbrSMIMESigner.equals()");
		return ret;
    }

}
