/*
 * Names the digest algorithm that CryptMd5.calculateMD5 hands to MessageDigest.
 */
package au.gov.jalritia.stats.crypt;

public interface Constants {

    String DIGEST_ALOGRITHM = "MD5";

}
