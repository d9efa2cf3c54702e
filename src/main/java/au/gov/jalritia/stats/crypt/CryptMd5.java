/*
 * Computes MD5 digests of a DOM document, serialised through DomUtil.createByte, or of any object,
 * via Java serialisation, and formats a digest as dash-grouped hex. calculateMD5 hashes while
 * writing to the caller's stream; the other digest methods build the bytes in memory first.
 */
package au.gov.jalritia.stats.crypt;

import au.gov.jalritia.stats.util.DomUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

import org.w3c.dom.Document;

public class CryptMd5 {

    /**
     * Converts a byte array to its hex format, with a dash after every two bytes
     */
    public static String md5ToString(byte[] md5) {
        StringBuffer buf = new StringBuffer();
        int i = 0;
        // Bytes are grouped two at a time. For example, bytes 0x0A, 0xFF, 0x01, 0x02 give
        // "0aff-0102", and a 16-byte MD5 gives eight groups of four hex digits.
        final int bytesPerSeparator = 2;
        while (i < md5.length) {
            if (i > 0) {
                buf.append('-');
            }
            int j = i;
            for (i += bytesPerSeparator; j < i; j++) {
                // The & 0xff mask stops negative bytes from being sign-extended. toHexString drops
                // leading zeros, so a value below 0x10 gets a "0" pad to keep two digits per byte.
                String s = Integer.toHexString(md5[j] & 0xff);
                if (s.length() == 1) {
                    buf.append('0');
                }
                buf.append(s);
            }
        }
        return buf.toString();
    }
    
    public static byte[] calculateMD5(OutputStream out, Document doc) throws Exception {
        // Bytes flow through the digest into out, so the caller gets the serialised document and
        // its MD5 in one pass.
        DigestOutputStream dout = new DigestOutputStream(out, MessageDigest.getInstance(Constants.DIGEST_ALOGRITHM));
        // Calculate MD5 checksum:
        DomUtil.createByte(doc, dout);
        // Finalize the digest:
        return dout.getMessageDigest().digest();
    }
    
    public static byte[] calculateDocumentMD5(Document doc) throws Exception {

        MessageDigest md = MessageDigest.getInstance("MD5");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DomUtil.createByte(doc, out);
        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        DigestInputStream _isumIn = new DigestInputStream(in, md);

        // Reading to the end of the stream feeds every byte to md, and the values read are
        // discarded.
        while (_isumIn.read() >= 0) {
            // discard content
        }

        return md.digest();
    }

    static public byte[] calculateObjectMD5(Object o) throws Exception {

        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.reset();
        md5.update(getBytes(o));
        return md5.digest();
    }

    public static byte[] getBytes(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        oos.flush();
        // Closing the ObjectOutputStream flushes any buffered data into bos before toByteArray is
        // called.
        oos.close();
        bos.close();
        return bos.toByteArray();
    }
}
