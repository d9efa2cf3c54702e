package au.gov.selreto.auth.provider;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* An ABR Credential specific cryptographic Service Provider for
* the purpose of providing the custom ABRKeyStoreSpi Key Store
* behaviour.  No other Cryptographic services are implemented.
*/
public final class ABRProvider extends Provider {

	private final Logger m_logger = LoggerFactory.getLogger(ABRProvider.class);

	/**
	 *  Serialiser Version ID
	 */
	private static final long serialVersionUID = 1L;

	
	/**
	 * Provider name
	 */
	public static final String NAME = "ABRProvider";

	
	/**
	 * Provider version
	 */
	public static final Double VERSION = 1.0;

	
	/**
	 * Provider info
	 */
	public static final String INFO = "A java cryptographic service provider for the ABR custom keystore implementation. No other "
			+ "cryptographic" + "functions are supplied by this provider.";

	
    /**
     * Constructor for the ABRProvider (a Security Provider instance) that
     * registers the ABR Custom Java Key Store.
     */
    public ABRProvider() {
        super(NAME, VERSION, INFO);

        AccessController.doPrivileged (new PrivilegedAction<Object>() {
        	public Object run () {
        		put("KeyStore.ABR", "au.gov.selreto.auth.credential.store.ABRKeyStoreSpi");
        		put("KeyStore.ABR ImplementedIn", "Software");
        		return null;
        	}
        });
    }

}
