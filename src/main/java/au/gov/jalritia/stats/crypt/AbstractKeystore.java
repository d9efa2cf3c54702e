/*
 * Base for keystore wrappers, offering a static helper that reads a keystore file of a given type
 * through the Bouncy Castle provider.
 */
package au.gov.jalritia.stats.crypt;

import au.gov.jalritia.stats.StatsException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;

public abstract class AbstractKeystore implements KeystoreInterface {

    public static KeyStore loadKeystore(String filePath, String keystoreType, char[] password) throws Exception {
        // This needs the "BC" provider to be registered. An IOException from load is rethrown as
        // StatsException, and the finally block closes the file either way.
        KeyStore ks = KeyStore.getInstance(keystoreType, "BC");
        InputStream is = new FileInputStream(filePath);
        try {
            ks.load(is, password);
        } catch (IOException e) {
            throw new StatsException("You may have entered the wrong key store password or the file may be corrupted. Can't load KeyStore from " + keystoreType + ".", e);
        } finally {
            is.close();
        }
        return ks;
    }

    
}
