package au.gov.selreto.auth.credential.store;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;

/**
 * Interface that defines the methods that Formattable stores need to
 * implement to allow serialization to the deprecated store format.
 * Package private interface.
 * 
 */
@Deprecated
interface DeprecatedFormattableStore extends JAXBFormattableStore
{
    // need accessor for the salt otherwise cannot write it to JaxB
    byte[] getSaltRef();
    /**
     * This works with getSaltRef so the salt can be written to and read back from the deprecated
     * JAXB form. Implementers also provide the store extensions that JAXBFormattableStore
     * requires.
     */
    void setSaltRef(byte[] salt);
    
    /*
    * The following accessor/mutator methods allow the mappings between ABRCredentials and
    * store aliases to be written to and read from XML via JAXB.
    */
    
    /**
     * Accessor that returns a <i>reference</i> to the Map with the currently live/current
     * ABRCredentials. This accessor is to allow the internal mapping of ABRCredentials and
     * aliases to be serialized out via JAXB - following serialization by getCurrentCredentials 
     * would be safe if can guarantee that no changes occur to the Map in the interim
     *
     * @return Returns a Map with the currently live/current ABRCredentials;
     */
    Map<String, ABRCredential> getCurrentCredentialsRef();
    
    /**
     * Mutator that does not perform clone of passed in Map. This mutator is to allow
     * the internal mapping of the currently live/current ABRCredentials and aliases to
     * be serialized in via JAXB - following serialization by setCurrentCredentials
     * would be safe if can guarantee that no changes occur to the Map in the interim
     *
     * @param currentCredentials The Map with the currently live/current
     * ABRCredentials.
     */
    void setCurrentCredentialsRef(Map<String, ABRCredential> currentCredentials);
    
    /**
     * Accessor that returns a <i>reference</i> to the Map with the currently live/current
     * aliases. This accessor is to allow the internal mapping of ABRCredentials and
     * aliases to be serialized out via JAXB - following serialization by getCurrentCredentials 
     * would be safe if can guarantee that no changes occur to the Map in the interim
     *
     * @return Returns a <i>reference</i> to the Map with the currently live/current
     * aliases.
     */
    Map<ABRCredential, String> getCurrentAliasesRef();
    
    /**
     * Mutator that does not perform clone of passed in Map. This mutator is to allow
     * the internal mapping of the currently live/current ABRCredentials and aliases to
     * be serialized in via JAXB - following serialization by setCurrentAliases
     * would be safe if can guarantee that no changes occur to the Map in the interim
     *
     * @param currentAliases The Map with the currently live/current
     * aliases.
     */
    void setCurrentAliasesRef(Map<ABRCredential, String> currentAliases);
    
    /**
     * Accessor that returns a <i>reference</i> to the Map with the original
     * ABRCredentials. This accessor is to allow the internal mapping of ABRCredentials and
     * aliases to be serialized out via JAXB - following serialization by getOriginalCredentials 
     * would be safe if can guarantee that no changes occur to the Map in the interim
     *
     * @return Returns a Map with the original ABRCredentials;
     */
    Map<String, ABRCredential> getOriginalCredentialsRef();
    
    /**
     * Mutator that does not perform clone of passed in Map. This mutator is to allow
     * the internal mapping of the original ABRCredentials and aliases to
     * be serialized in via JAXB - following serialization by setOriginalCredentials
     * would be safe if can guarantee that no changes occur to the Map in the interim
     *
     * @param originalCredentials The Map with the original
     * ABRCredentials.
     */
    void setOrigCredentialsRef(Map<String, ABRCredential> originalCredentials);
    
    /**
     * Accessor that returns a <i>reference</i> to the Map with the original
     * aliases. This accessor is to allow the internal mapping of ABRCredentials and
     * aliases to be serialized out via JAXB - following serialization by getOriginalAliases 
     * would be safe if can guarantee that no changes occur to the Map in the interim
     *
     * @return Returns a <i>reference</i> to the Map with the original
     * aliases.
     */
    Map<ABRCredential, String> getOriginalAliasesRef();
    
    /**
     * Mutator that does not perform clone of passed in Map. This mutator is to allow
     * the internal mapping of the original ABRCredentials and aliases to
     * be serialized in via JAXB - following serialization by setOriginalAliases
     * would be safe if can guarantee that no changes occur to the Map in the interim
     *
     * @param originalAliases The Map with the original
     * aliases.
     */
    void setOrigAliasesRef(Map<ABRCredential, String> originalAliases);
        
    /**
     * Accessor that returns a <i>reference</i> to the Map with the current/previous live
     * private keys. This accessor is to allow the internal mapping of private keys and
     * serial numbers to be serialized out via JAXB - following serialization by getCurrentAndPreviousPrivateKeys 
     * would be safe if can guarantee that no changes occur to the Map in the interim
     *
     * @return Returns a reference to the Map of the current and previous live
     * private keys.
     */
    Map<X509Certificate, String> getCurrentAndPreviousPrivateKeys();
    
    /**
     * Mutator that does not perform clone of passed in Map. This mutator is to allow
     * the internal mapping of the previous live/current keys and serial
     * numbers to be serialized in via JAXB - following serialization by setCurrentAndPreviousPrivateKeys
     * would be safe if can guarantee that no changes occur to the Map in the interim
     *
     * @param currentAndPreviousPrivateKeysSerialNumResults The map of previous certificates to serial numbers.
     */
    void setCurrentAndPreviousPrivateKeys(Map<X509Certificate, String> currentAndPreviousPrivateKeysSerialNumResults);
    
    /**
     * Mutator for a flag that denotes whether this store contained a list of stale
     * previous private keys when it was read into memory.
     *
     * @param originalKeyStoreContainedPreviousKeysFlag Whether this store contained a list of
     * stale previous private keys when it was read into memory.
     */
    void setFoundStalePreviousKeys(boolean originalKeyStoreContainedPreviousKeysFlag);
    
    /**
     * Accessor that returns the most recent time when the previous keys were scheduled to be deleted, or null
     * if there isn't such a time defined.
     * @return Returns the most recent time when the previous keys were scheduled to be deleted, or null
     * if there isn't such a time defined.
     */
    Date getPreviousKeyRetainUntilDate();
}
