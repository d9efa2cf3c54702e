package au.gov.jalritia.stats.util.crypt;

import sydavel.security.components.DataCrypt;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * <dl><dt><b>Description:</b></dt><dd>A means of decrypting enveloped datastreams.</dd></dl>
 */
public class DecryptedInputStream extends FilterInputStream
{
	private final InputStream myIn;

	public static DecryptedInputStream create(InputStream in, PrivateKey key, X509Certificate cert) throws Exception {
		DataCrypt dc = new DataCrypt(in);
		InputStream dec = dc.unenvelope(key, cert);

		return new DecryptedInputStream(in, dec);
	}

	/**
	 * @param cipherText The input stream that is encrypted, closed together with this stream.
	 * @param plainText The decrypted stream that is read from.
	 */
	private DecryptedInputStream(InputStream cipherText, InputStream plainText) throws Exception {
		super(plainText);
		myIn = cipherText;
	}

	public void close() throws IOException {
		super.close();
		myIn.close();
	}
}
