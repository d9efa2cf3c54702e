/*
 * Turns raw message bytes and S/MIME signing parameters into a signed MIME message. Each signer in
 * the parameters is registered on one Bouncy Castle SMIMESignedGenerator with its key, credential
 * and a digest OID. The message is then wrapped as a body part and signed either encapsulated or
 * as detached multipart/signed. Failures become SigningException, and the result is an
 * SMIMESignature that keeps the signer list.
 */
package au.gov.selreto.auth.cryptoOps.signing.smime;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.cryptoOps.signing.Signature;
import au.gov.selreto.auth.cryptoOps.signing.SignatureFactory;
import au.gov.selreto.auth.cryptoOps.signing.exceptions.SigningException;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningAlgorithm;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningParameters;
import au.gov.selreto.auth.cryptoOps.utils.BouncyCastleProviderInstance;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.security.Provider;
import java.security.cert.CertStore;
import java.security.cert.CollectionCertStoreParameters;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Front end API for generating S/MIME signature objects
 */
public class SMIMESignatureFactory extends SignatureFactory
{
    private final Logger m_logger = LoggerFactory.getLogger(SMIMESignatureFactory.class);

    @Override
    public Signature generateSignature(byte[] message, SigningParameters params) throws SigningException
    {
    	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESignatureFactory.generateSignature()");
    	
    	if(message == null || params == null)
        {
        	IllegalArgumentException iae = new IllegalArgumentException("Non-null parameters required");
        	
        	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESignatureFactory.generateSignature()");
        	throw iae;
        }
 
        SMIMESignedGenerator gen = new SMIMESignedGenerator();

        for (Signer signer : params.getSigners())
        {        
        	// The cast relies on SMIMEParameterFactory having checked every signer; any other
        	// Signer type raises ClassCastException here.
        	AbrSMIMESigner currentSigner = (AbrSMIMESigner)signer;
        	
        	String digestAlgOID = null;

        	if(params.getSigningAlgorithm().equals(SigningAlgorithm.DeterminedBySigners))
        	{
        		// The lookup sits outside the try, so an unknown OID throws
        		// DigestNotSupportedException (code 4500) directly rather than the general
        		// wrapper. Example: a credential whose signature OID is sha256WithRSAEncryption
        		// gets the NIST id_sha256 digest OID.
        		digestAlgOID = SigningAlgorithm.getDigestAlgorithmOIDFromSignatureAlgorithmOID(currentSigner.getSigningCredential().getSigAlgOID());
        	}
        	else
        	{
        		// trust the digest alg associated with the provided signing algorithm
        		digestAlgOID = params.getSigningAlgorithm().getDigestOID();
        	}
        	
        	
        	// The store holds only this signer's own credential, so no issuer certificates are
        	// added.
        	List<ABRCredential> chain = new ArrayList<ABRCredential>();
        	chain.add(currentSigner.getSigningCredential());
        	
            try
			{           
            	CollectionCertStoreParameters ccsp = new CollectionCertStoreParameters(chain);
                CertStore cCertStore = CertStore.getInstance("Collection", ccsp, BouncyCastleProviderInstance.getInstance());
				// Each loop pass adds one signer and its certificate, so two signers give the
				// generator two signer entries and two certificates.
				gen.addSigner(currentSigner.getPrivateKey(), currentSigner.getSigningCredential(), digestAlgOID);
				gen.addCertificatesAndCRLs(cCertStore);
			}
			catch (Exception e)
			{  
				// Any failure here, such as a credential the store or generator rejects, becomes a
				// SigningException with code 4502 and the original cause.
				LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Exception occured in SMIMESignatureFactory: " + e);
				SigningException se = new SigningException("General exception while adding provided Signers", e);
				LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESignatureFactory.generateSignature()");
            	throw se;
			}           
        }
        
        // Make the messages
        MimeMessage mm = new MimeMessage((Session)null);

        try
        {
            // SMIMEUtil wraps the raw bytes as a MIME body part, which becomes the content that is
            // signed.
            MimeBodyPart msg = SMIMEUtil.toMimeBodyPart(message);
            
            Provider provInstance = BouncyCastleProviderInstance.getInstance();

            // Requires params to be an SMIMESigningParameters; another SigningParameters type
            // raises ClassCastException here.
            if(((SMIMESigningParameters) params).isEncapsulated())
            {
                // signed content is carried inside the signature (signedData)
                MimeMultipart mmp = new MimeMultipart();
                // generateEncapsulated yields a single body part holding signedData with the
                // content inside, so it is wrapped in a MimeMultipart before being set on the
                // message.
                mmp.addBodyPart(gen.generateEncapsulated(msg, provInstance));
                mm.setContent(mmp);
            }
            else
            {
                // detached multipart/signed
                mm.setContent(gen.generate(msg, provInstance));
            }
        }
        catch (Exception e)
        {
        	// Errors from building the body part or generating the signature are wrapped the same
        	// way, as a SigningException with code 4502.
        	LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Exception occured in SMIMESignatureFactory: " + e);
        	SigningException se = new SigningException("General exception while generating S/MIME", e);
        	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESignatureFactory.generateSignature()");
        	throw se;
        }
        
        // The returned signature shares the parameters' signer list rather than copying it.
        Signature s = new SMIMESignature(mm, params.getSigners());

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESignatureFactory.generateSignature()");   
        return s;
    }
}
