package au.gov.selreto.auth.credential.store;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;

/**
 * Although the class is abstract, both methods have defaults that decline every request. A
 * subclass has to override both to supply any credentials.
 */
public abstract class ABRAuthenticatorCallback {

    /**
     * Tells whether this callback can supply information for a particular authentication request.
     * This method should be checked before getPasswordAuthentication().
     * 
     * @param host host name of the auth request
     * @param address host address of the auth request
     * @param port port of the auth request
     * @param protocol protocol of the auth request
     * @param prompt prompt of the auth request
     * @param scheme scheme of the auth request
     * @param url URL of the auth request
     * @param requestorType a java.net.Authenticator.RequestorType enum
     * 
     * @return false (default) if this class cannot supply authentication information, otherwise true
     */
    protected boolean supportsAuthentication(String host, InetAddress address, int port, String protocol, String prompt, String scheme, URL url, Authenticator.RequestorType requestorType) {
        // Subclasses should return true only for requests that getPasswordAuthentication can
        // actually answer with the same arguments. Otherwise the caller ends up with null after
        // saying yes.
        return false;
    }
    
    /**
     * Should be used only after supportsAuthentication() has been checked with the same data.
     * 
     * @param host host name of the auth request
     * @param address host address of the auth request
     * @param port port of the auth request
     * @param protocol protocol of the auth request
     * @param prompt prompt of the auth request
     * @param scheme scheme of the auth request
     * @param url URL of the auth request
     * @param requestorType a java.net.Authenticator.RequestorType enum
     * 
     * @return a password authentication structure, or null (default) if none is available
     */
    protected PasswordAuthentication getPasswordAuthentication(String host, InetAddress address, int port, String protocol, String prompt, String scheme, URL url, Authenticator.RequestorType requestorType) {
        // Returning null means no credentials are offered. This matches java.net.Authenticator,
        // where null means authentication is not available.
        return null;
    }
    
}
