/*
 * Answers security-runtime callbacks by filling in a keystore, a private key or a password, taking
 * each value from a hook that subclasses supply. handle walks the callbacks in order. getKeystore
 * is abstract, while the default key and password hooks return null, so without an override a
 * private-key callback receives null and a password callback is left unset. loadKeystore is the
 * shared helper subclasses use to open a keystore file.
 */
package au.gov.jalritia.stats.ws;

import au.gov.jalritia.stats.D2aServerProperties;

import com.sun.xml.wss.impl.callback.KeyStoreCallback;
import com.sun.xml.wss.impl.callback.PrivateKeyCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Call backhandler used by SVS to read keystore and passwords
 * on WS event.
 * 
 */
public abstract class SVSCallbackHandler implements CallbackHandler {

	/**
	 * Subclasses read their keystore paths, types and passwords from this, fetched once per
	 * handler instance.
	 */
	D2aServerProperties serverProperties = D2aServerProperties.getInstance();

	public SVSCallbackHandler(){
	}
	
	public void handle(Callback[] callbacks)  throws IOException, UnsupportedCallbackException{


		// Callbacks of any other type are skipped silently; no UnsupportedCallbackException is
		// raised.
		for (Callback callback : callbacks) {
			
			if (callback instanceof KeyStoreCallback) {

				KeyStoreCallback cb = (KeyStoreCallback) callback;
				cb.setKeystore(this.getKeystore());
				
			} else if (callback instanceof PrivateKeyCallback) {

				PrivateKeyCallback cb = (PrivateKeyCallback) callback;
				// The callback's alias is passed in as the second argument of getPrivateKey.
				cb.setKey( this.getPrivateKey( cb.getKeystore() ,cb.getAlias()) );
				
			} else if (callback instanceof PasswordCallback) {
				PasswordCallback cb = (PasswordCallback) callback;
                // The prompt text chooses which password is wanted, e.g. "KeyStorePassword" in a
                // subclass.
                String type = cb.getPrompt();
                String password = this.getPassword(type);
                // A null password leaves the callback untouched, with no password set.
                if( password != null ){
                    cb.setPassword( password.toCharArray() );
                }
			}
		}
		
	
	}

	protected String getPassword(String type){
		return null;
	}
	
	protected PrivateKey getPrivateKey(KeyStore ks, String password) throws IOException{
		return null;
	}
	
	abstract protected KeyStore getKeystore() throws IOException;
	
	public KeyStore loadKeystore(String location, String type,
			String password) throws IOException {

		KeyStore ks = null;
		FileInputStream is = null;
		try {
			is = new FileInputStream(location);
			ks = KeyStore.getInstance(type);
			ks.load(is, password.toCharArray());
		} catch(KeyStoreException e){
            // Checked keystore errors are wrapped in IOException, which is the only checked type
            // handle declares besides UnsupportedCallbackException.
            throw new IOException(e);
		} catch(NoSuchAlgorithmException e){
            throw new IOException(e);
		} catch(CertificateException e){
            throw new IOException(e);
        } finally{
			// Runs on both success and failure; is stays null if opening the file threw.
			if( is != null )
				is.close();
		}
		return ks;
	}	
		
}
