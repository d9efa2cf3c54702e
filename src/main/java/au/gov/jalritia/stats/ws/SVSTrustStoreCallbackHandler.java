/*
 * Supplies the truststore and its password from the Auskey truststore settings in the server
 * properties. Only a "TrustStorePassword" prompt receives a password, and private-key callbacks
 * use the base hook, which yields null.
 */
package au.gov.jalritia.stats.ws;

import java.io.IOException;
import java.security.KeyStore;

/**
 * Handler for SVS to pick up truststore and password
 *
 */
public class SVSTrustStoreCallbackHandler extends SVSCallbackHandler {

	protected KeyStore getKeystore() throws IOException {

		String keystoreName = this.serverProperties.getAuskeyTruststorePath();
		String keystoreType = this.serverProperties.getAuskeyTruststoreType();
		String keystorePassword = this.serverProperties.getAuskeyTruststorePassword();
		
		return this.loadKeystore(keystoreName, keystoreType, keystorePassword);
	}
	
	protected String getPassword(String type){

		String password = null;
		
		if( "TrustStorePassword".equals(type) ){
			
			password = this.serverProperties.getAuskeyTruststorePassword();
			
		} else {

			// Any other prompt gets null from the base hook, so no password is set.
			password = super.getPassword(type);
			
		}
		
		return password;
	}
	
}
