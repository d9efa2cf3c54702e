package au.gov.jalritia.stats.util;

/**
 * Base64 over the JDK codec. Decoding ignores line breaks, as older encoders wrote them.
 */
public class Base64Impl implements Base64 {

    public String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
