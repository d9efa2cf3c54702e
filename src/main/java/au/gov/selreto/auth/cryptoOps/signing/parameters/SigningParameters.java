package au.gov.selreto.auth.cryptoOps.signing.parameters;

import java.util.List;

/**
 * Represents what / how you want something to be signed.
 *
 */
public interface SigningParameters
{
    public SigningAlgorithm getSigningAlgorithm();
    public PackagingFormat getPackagingFormat();
    /**
     * SMIMESignatureFactory requires every entry to be an AbrSMIMESigner.
     */
    public List<Signer> getSigners();
    public boolean isEncapsulated();
}
