package au.gov.selreto.auth.credential.xsd.sbrcredentialstore;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * generated in the au.gov.selreto.auth.credential.xsd.sbrcredentialstore package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation for XML content. The Java representation
 * of XML content can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups.  Factory methods for each
 * of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: au.gov.selreto.auth.credential.xsd.sbrcredentialstore
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of
     * {@link CredentialStore.Credentials.Credential.CredentialExtensions }
     */
    public CredentialStore.Credentials.Credential.CredentialExtensions createCredentialStoreCredentialsCredentialCredentialExtensions() {
        // @XmlRegistry lets a JAXBContext built from this package discover the nested classes
        // through these methods. Each method returns a new empty instance with every field null.
        return new CredentialStore.Credentials.Credential.CredentialExtensions();
    }

    /**
     * Create an instance of {@link CredentialStore }
     */
    public CredentialStore createCredentialStore() {
        // CredentialStore is the only @XmlRootElement in this package, so it is the type a whole
        // document unmarshals to.
        return new CredentialStore();
    }

    /**
     * Create an instance of {@link CredentialStore.Credentials }
     */
    public CredentialStore.Credentials createCredentialStoreCredentials() {
        return new CredentialStore.Credentials();
    }

    /**
     * Create an instance of {@link CredentialStore.StoreExtensions }
     */
    public CredentialStore.StoreExtensions createCredentialStoreStoreExtensions() {
        return new CredentialStore.StoreExtensions();
    }

    /**
     * Create an instance of {@link CredentialStore.Credentials.Credential }
     */
    public CredentialStore.Credentials.Credential createCredentialStoreCredentialsCredential() {
        return new CredentialStore.Credentials.Credential();
    }

}
