/*
 * Carries the signer list, signing algorithm and encapsulation flag chosen for one S/MIME signing
 * call. SMIMEParameterFactory builds it after validating its inputs. SMIMESignatureFactory reads
 * the signers and algorithm, and casts to this type to read isEncapsulated. Each getter returns
 * the stored value and writes trace entry and exit lines.
 */
package au.gov.selreto.auth.cryptoOps.signing.smime;

import au.gov.selreto.auth.cryptoOps.signing.parameters.PackagingFormat;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningAlgorithm;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningParameters;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Represents what / how you want something to be signed. */
class SMIMESigningParameters implements SigningParameters
{
    private final Logger m_logger = LoggerFactory.getLogger(SMIMESigningParameters.class);
    /**
     * Stored as given; the type and non-empty checks live in SMIMEParameterFactory, not here.
     */
    private List<Signer> m_signers;
    /**
     * DeterminedBySigners makes the factory take each digest from the signer's credential; any
     * other value supplies one digest for all signers.
     */
    private SigningAlgorithm m_algorithm;
    /**
     * True produces encapsulated signedData; false produces detached multipart/signed.
     */
    private boolean m_isEncapsulated;

    SMIMESigningParameters(List<Signer> signers, SigningAlgorithm algorithm, boolean isEncapsulated)
    {
        m_signers = signers;
        m_algorithm = algorithm;
        m_isEncapsulated = isEncapsulated;
    }

    @Override
    public SigningAlgorithm getSigningAlgorithm()
    {
    	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESigningParameters.getSigningAlgorithm()" );  
        
    	SigningAlgorithm ret = m_algorithm;
    	
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESigningParameters.getSigningAlgorithm()" );
		return ret;
    }

    @Override
    public PackagingFormat getPackagingFormat()
    {
    	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESigningParameters.getPackagingFormat()");
		
		// Fixed to SMIME whatever the constructor received, since this class only describes S/MIME
		// signing.
		PackagingFormat ret = PackagingFormat.SMIME;
		
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESigningParameters.getPackagingFormat()" );
		return ret;
   }

    @Override
    public List<Signer> getSigners()
    {
       	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESigningParameters.getSigners()Ljava/util/List<Lau/gov/selreto/auth/cryptoOps/signing/parameters/Signer;>;" );
       	
       	List<Signer> ret = m_signers;
       	
       	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESigningParameters.getSigners()Ljava/util/List<Lau/gov/selreto/auth/cryptoOps/signing/parameters/Signer;>;" );
        return ret;
    }


    /**
     * Implements the interface method of the same name; SMIMESignatureFactory reaches it through a
     * cast.
     */
    public boolean isEncapsulated()
    {
    	LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering","au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESigningParameters.isEncapsulated()" );
		
    	boolean ret = m_isEncapsulated;
    	
		LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/cryptoOps/signing/smime/SMIMESigningParameters.isEncapsulated()" );
		return ret;
	}
}
