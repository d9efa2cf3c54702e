/*
 * Device credential that adds a readable device name on top of ABRCredential, built from the same
 * implementation object as any other credential.
 */
package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.utilities.LoggingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a device credential. 
 */
public class ABRDeviceCredential extends ABRCredential
{
    private final Logger m_logger = LoggerFactory.getLogger(ABRDeviceCredential.class);
    private final static long serialVersionUID = 1L;

    /**
     * Package-private, so only code in this package can create device credentials.
     */
    ABRDeviceCredential(final ABRCredentialImpl argImpl)
    {
        super(argImpl);
    }

    /**
     * Get human friendly device name.
     */
    public String getDeviceName()
    {
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Entering", "au/gov/selreto/auth/credential/store/ABRDeviceCredential.getDeviceName()");
                
        // The device name is the metadata's first name field; no other field is consulted.
        String ret_var = getMetaData().getName1();
        
        LoggingUtilities.log(LoggingUtilities.Level.TRACE, m_logger, "Exiting ", "au/gov/selreto/auth/credential/store/ABRDeviceCredential.getDeviceName()");                
                
        return ret_var;
    }


}
