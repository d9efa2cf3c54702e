package au.gov.jalritia.stats.util;

/**
 * Base64 encoding of binary values held as text.
 */
public interface Base64 {

    String encode(byte[] data);

    /**
     * @return the decoded bytes; an empty array for an empty string
     */
    byte[] decode(String data);
}
