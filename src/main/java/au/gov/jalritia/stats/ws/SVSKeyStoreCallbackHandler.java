/*
 * Supplies the signing keystore, its private key and its passwords from the Auskey keystore
 * settings in the server properties, filling the base handler's hooks. The same key-password
 * property serves both private-key recovery and "KeyPassword" prompts.
 */
package au.gov.jalritia.stats.ws;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * Handler used by SVS to read the keystore and password under
 * a WS call.
 * 
 *
 */
public class SVSKeyStoreCallbackHandler extends SVSCallbackHandler {

	protected KeyStore getKeystore() throws IOException {

		String keystoreName = serverProperties.getAuskeyKeystorePath();
		String keystoreType = serverProperties.getAuskeyKeystoreType();
		String keystorePassword = serverProperties.getAuskeyKeystorePassword();
		
		return this.loadKeystore(keystoreName, keystoreType, keystorePassword);
	}
	
	protected PrivateKey getPrivateKey(final KeyStore ks, final String alias) throws IOException{
		
		PrivateKey key = null;
		
		try {
			String keyPassword = serverProperties.getAuskeyKeyPassword();
			// If the alias is absent, getKey returns null, and that null becomes the callback's
			// key.
			key = (PrivateKey) ks.getKey(alias, keyPassword.toCharArray() );
		} catch (UnrecoverableKeyException e) {
		    // Every key-recovery failure is rethrown as IOException so it can pass through handle.
		    throw new IOException(e);
		} catch (KeyStoreException e) {
		    throw new IOException(e);
		} catch (NoSuchAlgorithmException e) {
		    throw new IOException(e);
		}
		return key;
	}

	
	protected String getPassword(String type){
	
		String password = null;
		
		// Prompt strings are matched exactly and case-sensitively; a null type matches neither
		// branch.
		if( "KeyStorePassword".equals(type) ){
			
			password = serverProperties.getAuskeyKeystorePassword();
			
		} else if( "KeyPassword".equals(type) ){
			
			password = serverProperties.getAuskeyKeyPassword();
			
		} else {
			
			// Other prompts fall back to the base hook, which returns null, so the callback gets
			// no password.
			password = super.getPassword(type);
			
		}
		
		return password;
	}

}
