/*
 * Round-trips a value through SymmetricCrypt: the encrypted text is not empty, does not show the
 * plain value, and decrypts back to it, while an empty string decrypts to empty.
 */
package au.gov.jalritia.stats.util.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SymmetricCryptTest {

    @Test
    public void decryptsWhatItEncrypted() {
        String encrypted = SymmetricCrypt.encrypt("12345678901");
        assertFalse(encrypted.isEmpty());
        assertFalse(encrypted.contains("12345678901"));
        assertEquals("12345678901", SymmetricCrypt.decrypt(encrypted));
        assertEquals("", SymmetricCrypt.decrypt(""));
    }
}
