package au.gov.selreto.auth.cryptoOps;

import au.gov.selreto.auth.credential.store.ABRCredential;

import javax.crypto.EncryptedPrivateKeyInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * an ABR class used to allow EncryptedPrivateKeyInfo export to work without
 * methods being exposed outside the framework
 * <p/>
 */
public abstract class ABRCredentialAccessor {

    /**
     * Logger
     */
    private final Logger m_logger = LoggerFactory.getLogger(ABRCredentialAccessor.class);

    /**
     * returns the protectedPrivate key
     *
     * @param credential the object to access
     * @return the encrypted key info
     */
    protected abstract EncryptedPrivateKeyInfo protectedPrivateKeyAccess(ABRCredential credential);

}
