/*
 * Builds S/MIME signers and parameter objects, so callers outside the package can obtain the
 * package-private AbrSMIMESigner and SMIMESigningParameters types. generateSMIMEParameters checks
 * its inputs before building, which lets SMIMESignatureFactory cast each signer without a further
 * check.
 */
package au.gov.selreto.auth.cryptoOps.signing.smime;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.cryptoOps.signing.AbrSigner;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningAlgorithm;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningParameters;

import java.security.PrivateKey;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Utility class allowing easy creation of default or common ABR credentials, signers, and signing parameters. */
public abstract class SMIMEParameterFactory
{
    private final Logger m_logger = LoggerFactory.getLogger(SMIMEParameterFactory.class);

   /**
    * Makes no argument checks, so a null credential or key is stored as given.
    */
   public static AbrSigner generateSMIMESigner(ABRCredential abrCredential, PrivateKey privateKey)
    {
        return new AbrSMIMESigner(abrCredential, privateKey);
    }

    
    public static SigningParameters generateSMIMEParameters(List<Signer> abrSMIMESigners, SigningAlgorithm signAlg, boolean isEncapsulated)
    {
        if(abrSMIMESigners == null || signAlg == null)
        {
            throw new IllegalArgumentException("Non-null parameters required");
        }
        if(abrSMIMESigners.size() == 0)
        {
            throw new IllegalArgumentException("Require at least one signer");
        }
        // A null element also fails instanceof and is rejected here.
        for(Signer signer : abrSMIMESigners)
        {
            if(!(signer instanceof AbrSMIMESigner))
            {
                throw new IllegalArgumentException("Signers are not appropriate type");
            }
        }

        // The list is kept by reference, so later changes to it reach the parameters.
        return new SMIMESigningParameters(abrSMIMESigners, signAlg, isEncapsulated);
    }
}
