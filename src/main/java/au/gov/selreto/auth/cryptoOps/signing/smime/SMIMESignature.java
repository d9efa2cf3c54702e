/*
 * Holds a signed MimeMessage produced by SMIMESignatureFactory together with the signers used, and
 * serialises the message to bytes on request. getEncoded writes the whole message into a byte
 * array and turns any MessagingException into an IOException that keeps the original as its cause.
 */
package au.gov.selreto.auth.cryptoOps.signing.smime;

import au.gov.selreto.auth.cryptoOps.signing.Signature;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Implements Signature interface by wrapping a signed S/MIME message and the signers that produced it. */

class SMIMESignature implements Signature
{
    private final Logger m_logger = LoggerFactory.getLogger(SMIMESignature.class);
    private byte[] m_encoded;
    private MimeMessage m_mimeMessage;
    /**
     * While this is false, getEncoded writes the message afresh into m_encoded.
     */
    private boolean m_mimeIsEncoded;
    private List<Signer> m_signers;

    /**
     * Leaves m_signers null, so getSigners returns null for objects built this way.
     */
    SMIMESignature(MimeMessage msg)
    {
        m_mimeMessage = msg;
        m_mimeIsEncoded = false;
    }

    /**
     * SMIMESignatureFactory uses this form, passing the same list the signing parameters hold.
     */
    SMIMESignature(MimeMessage msg, List<Signer> signers)
    {
        this(msg);
        m_signers = signers;
    }

    @Override
    public byte[] getEncoded() throws IOException
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESignature.getEncoded()");
    	
    	byte[] ret;
    	
    	if(m_mimeIsEncoded == false)
        {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try
			{
				// The ignore list leaves the message-id header out of the written bytes.
				m_mimeMessage.writeTo(os, new String[] { "message-id" });
			}
			catch (MessagingException e)
			{
				// Rethrown as IOException to fit the interface's throws clause, keeping the
				// MessagingException as the cause.
				IOException eout = new IOException();
                eout.initCause(e);
                
                LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger, "Exception occured in SMIMESignature class: " + (Throwable) e);
                LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESignature.getEncoded()");
				throw eout;
			}
            
            m_encoded = os.toByteArray();            
        }
         
    	ret = m_encoded;
    	
    	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESignature.getEncoded()");
        return ret;
    }

    @Override
    public List<Signer> getSigners()
    {
    	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESignature.getSigners()Ljava/util/List<Lau/gov/selreto/auth/cryptoOps/signing/parameters/Signer;>;");
    	
    	// Returns the stored list itself, not a copy.
    	List<Signer> ret = m_signers;
    	
    	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESignature.getSigners()Ljava/util/List<Lau/gov/selreto/auth/cryptoOps/signing/parameters/Signer;>;");
        return ret;
    }
}
