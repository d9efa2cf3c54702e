/*
 * Builds URL connections for renewal requests according to an AbrRequester's proxy settings.
 * getInstance picks one of three factories. The direct one opens connections using the JVM's own
 * settings. The proxy one routes them through a fixed HTTP proxy. The authenticated one wraps the
 * proxy factory and, before each connection, registers a callback with the global authenticator to
 * answer a proxy credential challenge. Callers then only call createURLConnection.
 */
package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.credential.xsd.keystoreconfig.AbrRequester;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

abstract class RenewalConnectionFactory
{
    
    static RenewalConnectionFactory getInstance(AbrRequester requester)
    {
        // A null requester is rejected at once rather than treated as having no proxy.
        if (requester == null)
        {
            throw new IllegalArgumentException("Null requester provided.");
        }
        
        // Factory for use with a proxy. Can modify the Authenticator to allow Proxy authentication
        if (requester.isProxyEnabled() == true)
        {            
            // A missing host or port falls back to an empty host and port 0 rather than null, so
            // unboxing proxyPort into create's int parameter cannot throw.
            String proxyHost = "";
            Integer proxyPort = 0;
            
            if (requester.getProxyHost() != null)
            {
                proxyHost = requester.getProxyHost();
            }
            
            if (requester.getProxyPort() != null)
            {
                proxyPort = requester.getProxyPort();
            }
                
            ProxyConnectionFactory proxyFactory = ProxyConnectionFactory.create(proxyHost, proxyPort);
            
            if (requester.isProxyAuthenticationEnabled() == true)
            {
                // Each missing credential part becomes an empty string; the password is turned
                // into a char array that the authenticated factory keeps and later hands to
                // PasswordAuthentication.
                String domain = "";
                String userID = "";
                String password = "";
                
                if ((requester.getProxyAuthenticationDomainName() != null))
                {
                    domain = requester.getProxyAuthenticationDomainName();
                }
                
                if (requester.getProxyAuthenticationUserName() != null)
                {
                    userID = requester.getProxyAuthenticationUserName();
                }
                
                if (requester.getProxyAuthenticationPassword() != null)
                {
                    password = requester.getProxyAuthenticationPassword();
                }
                
                return AuthenticatedProxyConnectionFactory.create(proxyFactory, domain, userID, password.toCharArray());
            }
            
            return proxyFactory;
        }
        
        // Default factory for use with no proxy. The JVM is left to manage proxy configurations.
        return new DefaultConnectionFactory();
    }
    
    protected abstract URLConnection createURLConnection(URL url) throws IOException;
    
    
    private static class DefaultConnectionFactory extends RenewalConnectionFactory
    {       
        @Override
        protected URLConnection createURLConnection(URL url) throws IOException
        {
            return url.openConnection();
        }
    }
    
    /*
     *  Will watch for a proxy authentication request
     */
    private static class AuthenticatedProxyConnectionFactory extends RenewalConnectionFactory
    {   
        private final ProxyConnectionFactory m_factory;
        
        private final String m_userName;
        
        private final char[] m_password;
        
        private AuthenticatedProxyConnectionFactory(ProxyConnectionFactory factory,
                String userName, char[] password)
        {
            m_factory = factory;
            m_userName = userName;
            m_password = password;
        }
        
        static AuthenticatedProxyConnectionFactory create(ProxyConnectionFactory factory
                ,String domain, String userName, char[] password)
        {
            // With a non-empty domain the name becomes the domain, a backslash, then the user, so
            // domain "CORP" and user "svc" give "CORP\svc"; a null or empty domain leaves the user
            // name unchanged.
            String name = userName;
            if ((domain != null) && (domain.equals("") == false))
            {
                name = domain + "\\" + userName;
            }
            
            return new AuthenticatedProxyConnectionFactory(factory, name, password);
        }
                
        @Override
        protected URLConnection createURLConnection(URL url) throws IOException
        {
            // A fresh callback is built on every call but only registered when the global
            // authenticator's queue is empty, so repeated connections made before a challenge
            // arrives do not stack callbacks; the wrapped proxy factory then opens the connection.
            SingleUseProxyAuthenticator authenticator = 
                new SingleUseProxyAuthenticator();
            
            if (ABRGlobalAuthenticator.getGlobalSingleton().getAuthenticatorQueueSize() < 1)
            {
                ABRGlobalAuthenticator.getGlobalSingleton().appendAuthenticator(authenticator);
            }
            
            return m_factory.createURLConnection(url);
        }
        
        private class SingleUseProxyAuthenticator extends ABRAuthenticatorCallback
        {               
            @Override
            protected boolean supportsAuthentication(String host,
                    InetAddress addr, int port, String protocol, String prompt,
                    String scheme, URL url, Authenticator.RequestorType requestorType)
            {
                // Claims only proxy challenges, leaving server authentication requests to other
                // callbacks.
                if(requestorType.equals(Authenticator.RequestorType.PROXY))
                {
                    return true;
                }
                
                return false;
            }

            @Override
            protected PasswordAuthentication getPasswordAuthentication(String host,
                    InetAddress addr, int port, String protocol, String prompt,
                    String scheme, URL url, Authenticator.RequestorType requestorType)
            {
                // Removes itself from the global authenticator before answering, so it supplies
                // credentials once per registration and the next connection may register a new
                // callback.
                ABRGlobalAuthenticator.getGlobalSingleton().removeAuthenticator(this);
                
                return new PasswordAuthentication(m_userName, m_password);
            }
        }
    }
    
    private static class ProxyConnectionFactory extends RenewalConnectionFactory
    {        
        private final Proxy m_proxy;
        
        private ProxyConnectionFactory(Proxy proxy)
        {
            m_proxy = proxy;
        }
        
        static ProxyConnectionFactory create(String proxyHost, int proxyPort)
        {
            // The proxy is always of HTTP type, with its socket address built from the host and
            // port exactly as given.
            Proxy proxy = new Proxy(
                    Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            
            return new ProxyConnectionFactory(proxy);
        }
        
        @Override
        protected URLConnection createURLConnection(URL url) throws IOException
        {
            // Every connection goes through the stored proxy instead of the JVM's default proxy
            // selection.
            return url.openConnection(m_proxy);
        }
    }
}
