package au.gov.selreto.auth.cryptoOps;

import au.gov.selreto.auth.credential.store.ABRCredential;
import au.gov.selreto.auth.credential.store.ABRCredentialAccessorImpl;
import au.gov.selreto.auth.credential.store.ABRDeviceCredential;
import au.gov.selreto.auth.credential.store.ABRUserCredential;
import au.gov.selreto.auth.credential.store.CredentialType;
import au.gov.selreto.auth.cryptoOps.signing.AbrSigner;
import au.gov.selreto.auth.cryptoOps.signing.cms.CMSParameterFactory;
import au.gov.selreto.auth.cryptoOps.signing.cms.CMSSignatureFactory;
import au.gov.selreto.auth.cryptoOps.signing.parameters.Signer;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningAlgorithm;
import au.gov.selreto.auth.cryptoOps.signing.parameters.SigningParameters;
import au.gov.selreto.auth.utilities.ABRKeyStoreUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.EncryptedPrivateKeyInfo;

import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * class containing the results of constructing and signing a PKCS#10 certificate request
 * <p/>
 * The class allows both the signed PKCS#10 request and the encrypted private key to be retrieved.
 * <p/>
 */
public class CredentialRequestParameters {

    /**
     * the logger instance
     */
    private final Logger m_logger = LoggerFactory.getLogger(CredentialRequestParameters.class);

    /**
     * the number of iterations used when decrypting the saved credential's private key
     */
    private final static int STOREKEY_ITERATION_COUNT = 1024;

    /**
     * the algorithm of the private key
     */
    private final static String ENCRYPTION_ALGORITHM_NAME = "RSA";

    /**
     * the saved credential
     */
    private final ABRCredential m_credential;

    /**
     * the password of the credential
     */
    private final char[] m_password;

    /**
     * the CMS signed PKCS#10 request encoded as a Base64 string
     */
    private String m_request = null;

    /**
     * the encrypted private key
     */
    private EncryptedPrivateKeyInfo m_privateKeyInfo;

    /**
     * construct the wrapper class
     *
     * @param credential the credential to use when signing
     * @param password   the password to use to save the generated credential
     */
    public CredentialRequestParameters(final ABRCredential credential,
                                       final char[] password) {

        // Both references are stored as passed. No work happens until createRequest() runs.
        this.m_credential = credential;
        // The array is not copied, so clearing it before createRequest() leaves the stored key
        // undecryptable. The same password protects the newly generated key and must also decrypt
        // the existing credential's key.
        this.m_password = password;
    }


    /**
     * creates and signs the request message
     */
    public void createRequest() {

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/cryptoOps/CredentialRequestParameters.createRequest()");

        // Every exception is logged and swallowed here, so a failed call returns normally. Callers
        // must check isValid() or test the getters for null.
        try {

            final RequestOperations requestOperations = new RequestOperations();
            final CredentialType credentialType = m_credential.getCredentialType();
            RequestOperations.CertificateRequest certificateRequest = null;

            // For a credential type other than these two, certificateRequest stays null and the
            // dereference below ends in the catch block.
            if (credentialType.equals(CredentialType.UserCredential)) {
                certificateRequest = requestOperations.generateUserP10Request(((ABRUserCredential) m_credential).getGivenNames(),
                        ((ABRUserCredential) m_credential).getFamilyName(),
                        m_credential.getOrganisationABN(),
                        ((ABRUserCredential) m_credential).getPersonID(),
                        m_password, m_credential.getProtectionSalt());
            }

            if (credentialType.equals(CredentialType.DeviceCredential)) {
                certificateRequest = requestOperations.generateDeviceP10Request(
                        ((ABRDeviceCredential) m_credential).getDeviceName(),
                        m_credential.getOrganisationABN(),
                        m_password, m_credential.getProtectionSalt());
            }

            final PKCS10CertificationRequest request = certificateRequest.getPKCS10CertificationRequest();
            // This is set before the signing steps, so a later failure leaves a key with no
            // request. isValid() requires both.
            m_privateKeyInfo = certificateRequest.getEncryptedPrivateKeyInfo();

            // The request is signed with the existing credential's key, not the newly generated
            // one. Decryption uses that credential's protection salt and STOREKEY_ITERATION_COUNT,
            // which must match how its key was stored.
            final EncryptedPrivateKeyInfo keyInfo = ((ABRCredentialAccessor) (new ABRCredentialAccessorImpl())).protectedPrivateKeyAccess(m_credential);
            final PKCS8EncodedKeySpec keySpec = new ABRKeyStoreUtilities().decryptPrivateKey(m_password, keyInfo.getEncoded(),
                    m_credential.getProtectionSalt(), STOREKEY_ITERATION_COUNT);
            // The BouncyCastle provider must be registered under its name. Otherwise getInstance
            // throws and no request is created.
            final KeyFactory keyFactory = KeyFactory.getInstance(ENCRYPTION_ALGORITHM_NAME, BouncyCastleProvider.PROVIDER_NAME);
            final PrivateKey privateKey = keyFactory.generatePrivate(keySpec);

            // Generate the CMS signer and then the parameter block that is then used, in this case, to generate the initial signature.
            AbrSigner m_signer = CMSParameterFactory.generateCMSSigner(m_credential, privateKey);
            List<Signer> signers = new LinkedList<Signer>();
            signers.add(m_signer);

            SigningParameters signingParameters = CMSParameterFactory.generateCMSParameters(signers, SigningAlgorithm.DeterminedBySigners, false);

            // sign the PKCS#10 request and Base64 encode the signature
            CMSSignatureFactory cmsSignatureFactory = new CMSSignatureFactory();
            final byte[] b64Block = Base64.encode(
                    cmsSignatureFactory.generateSignature(request.getEncoded(), signingParameters).getEncoded());
            // Assigned last, so m_request is non-null only when every earlier step succeeded.
            // Base64 output is ASCII, so converting it with the default charset keeps it
            // unchanged.
            m_request = new String(b64Block).intern();
        } catch (Exception ex) {
            LoggingUtilities.log(LoggingUtilities.Level.ERROR, m_logger,
                    "CredentialRequestParameters constructor, error occurred: " + ex, ex);
        }
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/cryptoOps/CredentialRequestParameters.createRequest()");
    }

    /**
     * returns the encrypted protected key info
     *
     * @return the protected key info
     */
    public EncryptedPrivateKeyInfo getEncryptedPrivateKeyInfo() {

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/cryptoOps/CredentialRequestParameters.getEncryptedPrivateKeyInfo()");
        final EncryptedPrivateKeyInfo privateKeyInfo = m_privateKeyInfo;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/cryptoOps/CredentialRequestParameters.getEncryptedPrivateKeyInfo()");

        return privateKeyInfo;
    }

    /**
     * returns the Base64 encode CMS signed request
     *
     * @return the raw the form of the CMS signed PKCS#10 request encoded as a Base64 string
     */
    public String getCMSMessage() {

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/cryptoOps/CredentialRequestParameters.getCMSMessage()");
        final String message = m_request;
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/cryptoOps/CredentialRequestParameters.getCMSMessage()");

        return message;
    }


    /**
     * Tests if the request has been created.
     *
     * @return true if both the encrypted private key and the signed request are present, false otherwise
     */
    public boolean isValid() {

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering",
                "au/gov/selreto/auth/cryptoOps/CredentialRequestParameters.isValid()");
        // False before createRequest(), after any failure in it, and when only the key was
        // produced.
        final boolean value = (m_privateKeyInfo != null) && (m_request != null);
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ",
                "au/gov/selreto/auth/cryptoOps/CredentialRequestParameters.isValid()");

        return value;
    }
}
