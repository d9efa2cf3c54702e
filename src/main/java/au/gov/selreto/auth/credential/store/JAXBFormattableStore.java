package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.xsd.sbrcredentialstore.CredentialStore;

/**
 * Interface that defines the methods that Formattable stores to implement
 * to allow serialization via JAXB.  Package private interface.
 * 
 */
interface JAXBFormattableStore extends SerializableStore
{
    /**
     * Accessor for store extensions. This accessor is to allow store extensions
     * to be serialized out via JAXB.
     *
     * @return returns the store extensions, if any.
     */
    CredentialStore.StoreExtensions getStoreExtensions();
    
    /**
     * Mutator for the store extensions. This mutator is to allow store
     * extensions to be serialized in via JAXB.
     *
     * @param extensions the store extensions, if any.
     */
    void setStoreExtensions(CredentialStore.StoreExtensions extensions);
}
