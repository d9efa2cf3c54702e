package au.gov.selreto.auth.credential.store;

/**<p>
 * Represents a {@code KeyStore} in terms of operations and data which could be performed/exposed by the API locally
 * to {@code au.gov.selreto.auth.credential.store.ABRKeyStore} API compiled classes.
 * </p>
 */
public interface SerializableStore {
    /**
     * Gets the configuration for a KeyStore.
     * @return The keystore configuration
     */
    ABRConfig getConfig();
}
