package au.gov.jalritia.stats.util.crypt;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.util.Base64;
import au.gov.jalritia.stats.util.Base64Impl;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import org.apache.log4j.Logger;

/**
 *<dl><dt><b>Title:</b></dt><dd>Symmetrical keyBytes encryption algorithm.</dd></dl>
 *<dl><dt><b>Description:</b></dt><dd>This class provides symmetrical keyBytes encoding
 * capabilities.<p/>
 *
 * See the {@link #initialiseEngine(String) startUp} method to
 * change the initialisation seed.<p/>
 *
 * This class is 'not' thread safe.<p/>
 *
 * Do not call any of the cipher methods twice unless your absolutely
 * certain that all resources allocated have completed execution.</dd></dl>
 */
public class SymmetricCrypt
{
    private static final String CHARACTER_ENCODING = "UTF8";
    private static final String ENCRYPTION_ALGORITHM_BLOWFISH = "Blowfish";
    private static final String ENCRYPTION_CYPHER_BLOWFISH = "Blowfish/ECB/PKCS5Padding";
    private static final Logger log = Logger.getLogger( SymmetricCrypt.class.getName() );
    private Cipher myCipher;
    private Key myKey;

    /**
     * Entry point for decrypting keyBytes.
     *
     * @param base64Input The input String.
     * @return The decrypted String, or an empty string if the decryption failed.
     */
    public static String decrypt( String base64Input ) {
        SymmetricCrypt crypt = SymmetricCrypt.getInstance();
        return crypt.decryptString( base64Input ).trim();
    }


    /**
    * Entry point for encrypting strings.
    *
    * @param input The input string to encrypt.
    * @return The encrypted string, or an empty string if the encryption failed.
    */
    public static String encrypt( String input ) {
        SymmetricCrypt crypt = SymmetricCrypt.getInstance();
        return crypt.encryptString( input ).trim();
    }


    /**
     * Entry point for getting an instance of the engine.
     *
     * @return The an instance of the encryption engine.
     */
    private static SymmetricCrypt getInstance() {
        return new SymmetricCrypt();
    }


    private SymmetricCrypt() {
        initialiseEngine( "SYMMETRIC_SEED_PLACEHOLDER" );
    }


    /**
     * Decrypts the provided String, returning a decrypted version of the string.<p/>
     *
     * @param input The input String.
     * @return An unencrypted version of the String, if decryption fails an empty string
     * is returned.
     */
    private String decryptString( String input ) {
        initCipher( Cipher.DECRYPT_MODE );
        Base64 base64Decoder = new Base64Impl();
        byte[] rawCyrptString = base64Decoder.decode( input );
        if ( rawCyrptString.length == 0 )
            return "";
        byte[] decryptText = null;
        try {
            decryptText = myCipher.doFinal( rawCyrptString );
        }
        catch ( IllegalBlockSizeException e ) {
            log.error( "illegal block size encoding", e );
            return "";
        }
        catch ( BadPaddingException e ) {
            log.error( "bad encrypt padding ", e );
            return "";
        }
        try {
            return new String( decryptText, CHARACTER_ENCODING );
        }
        catch ( UnsupportedEncodingException e ) {
            log.error( "UnsupportedEncodingException ", e );
            return "";
        }
    }


    /**
     * Encrypts the provided clear text String.
     *
     * @param input The input String.
     * @return An encrypted String representation of the input String.
     */
    private String encryptString( String input ) {
        initCipher( Cipher.ENCRYPT_MODE );
        byte[] plainText = null;
        try {
            plainText = input.getBytes( CHARACTER_ENCODING );
        }
        catch ( UnsupportedEncodingException e ) {
            log.error( "UnsupportedEncodingException ", e );
            return "";
        }

        Base64 base64Decoder = new Base64Impl();
        try {
            return base64Decoder.encode( myCipher.doFinal( plainText ) );
        }
        catch ( IllegalBlockSizeException e ) {
            log.error( "illegal block size encoding", e );
            return "";
        }
        catch ( BadPaddingException e ) {
            log.error( "bad encrypt padding ", e );
            return "";
        }
    }


    /**
     * Initialise the required ciphering algorithim.
     *
     * @param mode the cipher mode [encrypt|decrypt] as
     * defined by the JCE implementation.<p/>
     */
    private void initCipher( int mode ) {
        try {
            myCipher.init( mode, myKey );
        }
        catch ( InvalidKeyException e ) {
            log.error( "invalid key requested " + mode, e );
        }
    }


    /**
    * Initialise the engine, using the specified keyBytes as an initialisation seed.<p/>
    *
    * This method must be called prior to performing any enciphering or deciphering
    * duties.
    *
    * @param seed The initialisation seed.
    */
    private void initialiseEngine( String seed ) {
        try {
            KeyGenerator keyGenerator = KeyGenerator.getInstance( ENCRYPTION_ALGORITHM_BLOWFISH );
            // SHA1PRNG seeded before first use gives the same key in every run, on every platform.
            SecureRandom random = SecureRandom.getInstance( "SHA1PRNG" );
            random.setSeed( seed.getBytes( CHARACTER_ENCODING ) );
            keyGenerator.init( 128, random );
            myKey = keyGenerator.generateKey();
            myCipher = Cipher.getInstance( ENCRYPTION_CYPHER_BLOWFISH );
        }
        catch ( UnsupportedEncodingException ue ) {
            log.error( "encoding unsupported " + ENCRYPTION_CYPHER_BLOWFISH, ue );
        }
        catch ( NoSuchAlgorithmException ne ) {
            log.error( "unsupported Algorithm " + ENCRYPTION_ALGORITHM_BLOWFISH, ne );
        }
        catch ( NoSuchPaddingException se ) {
            log.error( "unsupported Algorithm " + ENCRYPTION_CYPHER_BLOWFISH, se );
        }
    }


    // TEST HARNESS
    // usage:
    //   encrypt    java au.gov.jalritia.stats.util.crypt.SymmetricCrypt <string arg1> <string arg2> <string arg3> ...
    //   decrypt    java au.gov.jalritia.stats.util.crypt.SymmetricCrypt -dec <string arg1> <string arg2> <string arg3> ...
    /**
     * Test harness for encrypting a known value using the symmetric encryption algorithm.
     *
     */
    public static void main( String[] args ) throws StatsException {

        if ( args.length < 1 ) {
            System.out.println( "\nInvalid usage. Specify either:"
                                + "\n\t   -dec"
                                + "\n    or at least one string argument to encrypt."
                                );
            System.exit( 0 );
        }
        else if ( args[0].equalsIgnoreCase( "-dec" ) ) {

            System.out.println();
            for ( int i = 1; i < args.length; i++ ) {
                String value = args[i];
                String crypt = SymmetricCrypt.decrypt( value );

                String space20 = "                    ";

                String number = Integer.toString( i ) + ".";
                if ( number.length() < 4 ) {
                    number = ( number + space20 ).substring( 0, 4 );
                }

                if ( value.length() < 20 ) {
                    value = ( value + space20 ).substring( 0, 20 );
                }

                System.out.println( number + " " + value + " ==>  " + crypt );
            }
        }
        else {
            System.out.println();
            for ( int i = 0; i < args.length; i++ ) {
                String value = args[i];
                String crypt = SymmetricCrypt.encrypt( value );

                String space20 = "                    ";

                String number = Integer.toString( i + 1 ) + ".";
                if ( number.length() < 4 ) {
                    number = ( number + space20 ).substring( 0, 4 );
                }

                if ( value.length() < 20 ) {
                    value = ( value + space20 ).substring( 0, 20 );
                }

                System.out.println( number + " " + value + " ==>  " + crypt );
            }

        }
    }
}
