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
     * @param domain domain of the auth request
     * @param host host address of the auth request
     * @param port port of the auth request
     * @param protocol protocol of the auth request
     * @param prompt prompt of the auth request
     * @param realm realm of the auth request
     * @param url URL of the auth request
     * @param rType a java.net.Authenticator.RequestorType enum
     * 
     * @return false (default) if this class cannot supply authentication information, otherwise true
     */
    protected boolean supportsAuthentication(String domain, InetAddress host, int port, String protocol, String prompt, String realm, URL url, Authenticator.RequestorType rType) {
        // Subclasses should return true only for requests that getPasswordAuthentication can
        // actually answer with the same arguments. Otherwise the caller ends up with null after
        // saying yes.
        return false;
    }
    
    /**
     * Should be used only after supportsAuthentication() has been checked with the same data.
     * 
     * @param domain domain of the auth request
     * @param host host address of the auth request
     * @param port port of the auth request
     * @param protocol protocol of the auth request
     * @param prompt prompt of the auth request
     * @param realm realm of the auth request
     * @param url URL of the auth request
     * @param rType a java.net.Authenticator.RequestorType enum
     * 
     * @return a password authentication structure, or null (default) if none is available
     */
    protected PasswordAuthentication getPasswordAuthentication(String domain, InetAddress host, int port, String protocol, String prompt, String realm, URL url, Authenticator.RequestorType rType) {
        // Returning null means no credentials are offered. This matches java.net.Authenticator,
        // where null means authentication is not available.
        return null;
    }
    
}
