/*
 * Installs one process-wide java.net.Authenticator and routes each authentication challenge to a
 * queue of registered callbacks. Loading the class creates the single instance and sets it as the
 * JVM default; callers then add and remove ABRAuthenticatorCallback objects at any time. When a
 * connection asks for credentials, every callback is asked whether it supports the request, and
 * the answer from the last one that does is returned, falling back to the base Authenticator when
 * that answer is null.
 */
package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.utilities.LoggingUtilities;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A global authenticator that will intercept all authentication requests and manage them.
 */
public final class ABRGlobalAuthenticator extends Authenticator 
{
    
    private final Logger m_logger = LoggerFactory.getLogger(ABRGlobalAuthenticator.class);
    /**
     * A concurrent queue lets callbacks be added or removed from other threads while
     * getPasswordAuthentication iterates over it, without a ConcurrentModificationException.
     */
    private final Queue<ABRAuthenticatorCallback> m_callbacks = new ConcurrentLinkedQueue<ABRAuthenticatorCallback>();

    /**
     * Must stay above the static block: static initializers run in text order, so moving it below
     * would make getGlobalSingleton return null and the install call throw.
     */
    private static final ABRGlobalAuthenticator m_globalInstance = new ABRGlobalAuthenticator();

    static
    {
        // Runs once, when the class is first initialized, so any code that touches this class
        // replaces whatever default authenticator was set before.
        getGlobalSingleton().install();
    }

    private ABRGlobalAuthenticator()
    {
        //Empty Constructor for Global Singleton
    }

    /**
     * Throws instead of copying so the single instance stays the only one.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException 
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.clone()");
                
        CloneNotSupportedException ret_exp=new CloneNotSupportedException("Singleton object");
                
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.clone()");                
                
        throw(ret_exp);
    }

    public static ABRGlobalAuthenticator getGlobalSingleton() 
    {
        return m_globalInstance;
    }

    protected int getAuthenticatorQueueSize()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.getAuthenticatorQueueSize()");
                
        // Counts duplicates, since the same callback may be appended more than once.
        int ret_var =  m_callbacks.size();
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.getAuthenticatorQueueSize()");                
                
        return ret_var;
    }

    private void install() 
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.install()");
                
        try 
        {
            // Catches Throwable so a refusal, such as a SecurityException from a security manager,
            // is only logged as a warning and class loading still completes.
            Authenticator.setDefault(this);
        } 
        catch (Throwable e) 
        {
            m_logger.warn("__GlobalAuthenticator could not be set.", e);
        }

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.install()");                
                
    }

    public boolean appendAuthenticator(ABRAuthenticatorCallback callback) 
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.appendAuthenticator()");       
        
        if (callback == null)
        {    
          IllegalArgumentException ret_exp= new IllegalArgumentException("Null authenticators aren't supported.");
          
          LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.appendAuthenticator()");                
                
          throw(ret_exp);
        }

        // The queue is unbounded, so offer always returns true; null is rejected above because
        // ConcurrentLinkedQueue does not accept null elements.
        boolean ret_var = m_callbacks.offer(callback);

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.appendAuthenticator()");                
                
        return ret_var;
    }

    public boolean removeAuthenticator(ABRAuthenticatorCallback callback) 
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.removeAuthenticator()");
                
        if (callback == null)
        {
            IllegalArgumentException ret_exp= new IllegalArgumentException("Null authenticators aren't supported.");
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting with exception ", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.removeAuthenticator()");                           
            throw(ret_exp);
        }

        // Removes only the first equal entry, so a callback appended twice must be removed twice.
        boolean ret_var = m_callbacks.remove(callback);

        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.removeAuthenticator()");                
                
        return ret_var;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() 
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.getPasswordAuthentication()");
                
        
        // All request details are captured up front and passed unchanged to each callback.
        final String host = getRequestingHost();
        final InetAddress address = getRequestingSite();
        final int port = getRequestingPort();
        final String protocol = getRequestingProtocol();
        
        final String prompt = getRequestingPrompt();
        final String scheme = getRequestingScheme();
        final URL url = getRequestingURL();
        final RequestorType requestorType = getRequestorType();
        PasswordAuthentication pa = null;

        // The last callback that supports the request supplies the authentication
        for (ABRAuthenticatorCallback callback : m_callbacks) 
        {
            if (callback.supportsAuthentication(host, address, port, protocol, prompt, scheme, url, requestorType)) 
            {
                // A later supporting callback overwrites earlier results, even with null: if A
                // returns credentials and B, which also supports the request, returns null, pa
                // ends null and the base class is consulted.
                pa = callback.getPasswordAuthentication(host, address, port, protocol, prompt, scheme, url, requestorType);
            }

        }

        if (pa != null)
        {
            LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.getPasswordAuthentication()");                
                
            return pa;
        }

        // The base Authenticator returns null here, which tells the connection that no credentials
        // are available.
        PasswordAuthentication passwordAuthenticationReturnVal = super.getPasswordAuthentication();
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRGlobalAuthenticator.getPasswordAuthentication()");                
                
        return passwordAuthenticationReturnVal;
        
    }

}
