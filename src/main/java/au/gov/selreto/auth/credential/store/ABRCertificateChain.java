package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.exceptions.CertificateChainException;
import au.gov.selreto.auth.exceptions.InvalidP7CException;
import au.gov.selreto.auth.utilities.ABRKeyStoreUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a certificate chain - i.e. it wraps the public certificate chain in X509 and P7C formats,
 * providing access to the user's public certificate.
 */
public class ABRCertificateChain {


    private final Logger m_logger = LoggerFactory
            .getLogger(ABRCertificateChain.class);

    /**
     * These fields are package-private and are set only in the constructor. m_certs is never
     * replaced afterwards, so the copies handed out below reflect the parsed chain.
     */
    X509Certificate[] m_certs;
    byte[] m_P7C;

    /**
     * Parses the given P7C certificate chain into X509 certificates.
     * 
     * @param principalP7C the public certificate chain as a byte array
     * @throws CertificateChainException If the data is missing
     * @throws InvalidP7CException If the data cannot be parsed
     */
    public ABRCertificateChain(byte[] principalP7C) throws CertificateChainException, InvalidP7CException {
    	
    	try {
    		// A new parser is created on every construction, so no parser state is shared between
    		// chains.
    		ABRKeyStoreUtilities parser = new ABRKeyStoreUtilities();
			m_certs = parser.getCertificateChain(principalP7C);
			// The raw bytes are kept only after parsing succeeds, so a constructed object always
			// holds the bytes its certificates came from.
			m_P7C = principalP7C;
		} catch (IOException e) {
			LoggingUtilities.log(Level.ERROR, m_logger, "IOException occurred in ABRCertificateChain: " + e);
			throw new InvalidP7CException(e);
		} catch (CertificateException e) {
			LoggingUtilities.log(Level.ERROR, m_logger, "CertificateException occurred in ABRCertificateChain: " + e);
			throw new InvalidP7CException(e);
		} catch (NullPointerException e) {
			LoggingUtilities.log(Level.ERROR, m_logger, "NullPointerException occurred in ABRCertificateChain: " + e);
			throw new CertificateChainException(e);
		} catch (ClassCastException e) {
			LoggingUtilities.log(Level.ERROR, m_logger, "ClassCastException occurred in ABRCertificateChain: " + e);
			throw new InvalidP7CException(e);
		}
    }


    /**
     * Returns the user's end-entity certificate in X509 form, i.e. the first certificate of the chain.
     * 
     * @return The end-entity certificate
     */
    public java.security.cert.X509Certificate getX509UserCertificate() throws NullPointerException {
		// The first element is taken to be the end-entity certificate. An empty chain throws
		// ArrayIndexOutOfBoundsException here.
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
			"au/gov/selreto/auth/credential/store/ABRCertificateChain.getX509UserCertificate()");
    	
    	// return the end-entity certificate, leaving the rest of the chain alone
    	java.security.cert.X509Certificate result = m_certs[0];
    	
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRCertificateChain.getX509UserCertificate()");
    	
    	return result;
    }

    
    /**
     * Returns this certificate as an X509 certificate chain. This array is a clone of the non-public dataset.
     * 
     * @return An array of certificates
     */
    public java.security.cert.X509Certificate[] getX509CertificateChain() {
    	
		// clone() copies only the array, so callers can reorder or replace entries without
		// affecting this object. The certificate objects themselves are still shared.
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
			"au/gov/selreto/auth/credential/store/ABRCertificateChain.getX509CertificateChain()");

		// clone the public chain so that it can't be modified externally
    	java.security.cert.X509Certificate[] result = m_certs.clone();
    	
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRCertificateChain.getX509CertificateChain()");
    	
    	return result;
    }
    
    /**
     * Returns this certificate as a byte array representing a PKCS#7 SignedData structure.
     * 
     * The data array is a clone of the non-public dataset.
     * 
     * @return PKCS #7 SignedData object
     */
    public byte[] asP7CSignedData() {
    	
		// Cloning a byte array copies every byte, so callers can modify the result freely.
		LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
			"au/gov/selreto/auth/credential/store/ABRCertificateChain.asP7CSignedData()");

		// return a copy so that it can't be modified externally
    	byte[] result = m_P7C.clone();
    	
		LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
				"au/gov/selreto/auth/credential/store/ABRCertificateChain.asP7CSignedData()");
    	
    	return result;
    }
    

}
