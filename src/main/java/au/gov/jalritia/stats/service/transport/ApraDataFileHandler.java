/*
 * Lets the user pick a data file and opens it as a CryptoReceiver that decrypts and verifies its
 * contents with the given key, certificates and signer list.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

public class ApraDataFileHandler {
	public static Receiver createFileReceiver(JDialog parent, String formsChooserTitle, final int receiverCryptoOptions,
			final PrivateKey decryptionKey, final X509Certificate cert[], final List verifiedSigners)
			throws IOException, CancelledException {

		JFileChooser chooser = FileChooserFactory.getInstance().getApraDatFileChooser(false);

		chooser.setApproveButtonText("Open");
		chooser.setDialogTitle(formsChooserTitle);

		int result = chooser.showOpenDialog(parent);
		// Any result other than approve, including closing the chooser, becomes a
		// CancelledException.
		if (result != JFileChooser.APPROVE_OPTION) {
			throw new CancelledException();
		}
		File f = chooser.getSelectedFile();

		InputStream in = new BufferedInputStream(new FileInputStream(f));
		ObjectInputStream objectIn;
		// The ObjectInputStream constructor reads the stream header, so a file that is not
		// serialized data fails here, and the file stream is closed before the error is rethrown.
		try {
			objectIn = new ObjectInputStream(in);
		} catch (IOException e) {
			in.close();
			throw e;
		}

		// From here on the receiver holds the open stream; true selects the data-crypt path.
		return new CryptoReceiver(objectIn, receiverCryptoOptions, decryptionKey, cert, verifiedSigners,
				true);
	}
}
