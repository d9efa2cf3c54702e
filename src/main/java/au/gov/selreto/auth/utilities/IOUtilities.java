package au.gov.selreto.auth.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import org.bouncycastle.util.encoders.Base64;

public abstract class IOUtilities {

	public static void dump2file(final String fileName, char[] p8Key ) throws IOException{
		// Write the characters to the file.
		File outputFile = new File(fileName);
		FileWriter fw = new FileWriter( outputFile);
		try {
			fw.write( p8Key );
		} finally {
			fw.close();
		}
	}

	public static void dump2file(final String fileName, byte[] p7certChainBytes) throws IOException{
		// Write the bytes to the file, Base64 encoded.
		byte[] pKey = Base64.encode( p7certChainBytes);
		File outputCertFile = new File(fileName);
		FileOutputStream fs = new FileOutputStream( outputCertFile);
		try {
			fs.write(pKey);
		} finally {
			fs.close();
		}
	}
	
	/**
	 * Utility function to copy a stream into a byte array.
	 * @param stream Source stream.
	 * @return source stream as array of bytes.
	 *
	 * @throws IOException
	 */
	public static byte[] streamToByteArray(InputStream stream) throws IOException {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[10*1096];
		int  bytesRead = stream.read(buffer);				
		while (bytesRead > 0) {
			outputStream.write(buffer, 0, bytesRead);
			bytesRead = stream.read(buffer);
		}
		return outputStream.toByteArray();
	
	}
	
}
