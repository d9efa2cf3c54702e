package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciWindowControllerCrypt;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.PasswordStore;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Replaces the main keystore file with a keystore the user picks, after two confirmations, saving
 * it under the main keystore passphrase.
 */
public class UpdateKeystoreAction extends MonitorAction {

  private static final Logger logger = Logger.getLogger(UpdateKeystoreAction.class);

  private EciWindowControllerCrypt cryptController;

  public UpdateKeystoreAction(EciWindowControllerCrypt cryptController) {
    super(StatsProperties.get("tools.security.updateKeystore.text", "Update Keystore..."),
      cryptController.getWindow(), StatsProperties.getInstance().getProperty("updateKeystore.progress.title", "Update Progress"),
      Integer.parseInt(StatsProperties.get("updateKeystore.progress.width", "410")),Integer.parseInt(StatsProperties.get("updateKeystore.progress.height", "200")));
    this.cryptController = cryptController;
  }

  /**
   * Attempts to update the Keystore using another Keystore passed in. The Keystore is stored in the same location as the main Keystore.
   */
  public void monitoredAction(ActionEvent event) throws Exception {

    int progress = 0;
    int numberOfSteps = 5;
    // Five steps give 20 per step, but only four increments are applied, reaching 80; the end sets
    // 100 directly.
    int progressInc = 100 / numberOfSteps;
    setDescription("Loading options dialog...");

    // Warn user duplicate entries will be lost.
    String updateWarning = StatsProperties.getInstance().getProperty("updateKeystore.start.warning", "This will update core entries in your keystore.  Duplicate entries will be lost. " +
          "Do you wish to Continue?");
    Object[] options = {"OK", "CANCEL"};
    int result = JOptionPane.showOptionDialog(null, updateWarning, "Warning", JOptionPane.DEFAULT_OPTION,
        JOptionPane.WARNING_MESSAGE, null, options, options[0]);
    // Any choice but OK, including closing the dialog, cancels before any file is read or written.
    if (result != JOptionPane.OK_OPTION) {
      throw new CancelledException();
    }

    /*
     * Display "Keystore Password Manager Dialog"
     */
    setPercentComplete(progress += progressInc);
    String keystorePassphraseRequest = StatsProperties.getInstance().getProperty("updateKeystore.keystore.request.phrase", "Please enter keystore passphrase.");
    String passphrase = StatsProperties.get("cipher.keystore.password");
    // The passphrase from cipher.keystore.password is kept only when isDCUserAndDisplayAlias() is
    // true; otherwise the value typed in the dialog replaces it.
    if (!PasswordStore.isDCUserAndDisplayAlias()) {
      CryptParamDialog cryptParamDialog = new CryptParamDialog(cryptController.getWindow(), keystorePassphraseRequest, 32);
      cryptParamDialog.showDialog();
      passphrase = cryptParamDialog.getKeyStorePassword();
    }

    setDescription("Updating keystore");
    // Get the Keystore.
    String keystoreFileName = StatsProperties.get("cipher.keystore.path");

    /*
     * Get the Keystore to update from.
     */
    setDescription("Get keystore update");
    // This Frame is for the FileChooser to work properly.
    String fileSelectionTitle = StatsProperties.get("updateKeystore.chooseUpdate.title", "Select keystore update file.");
    // This frame is never made visible; it only serves as the owner of the file chooser.
    JFrame fileSelectionParent = new JFrame(fileSelectionTitle);
    fileSelectionParent.setSize(450, 300);

    JFileChooser fileChooser = new JFileChooser(StatsProperties.get("updateKeystore.update.searchPath", "."));
    fileChooser.setDialogTitle(fileSelectionTitle);

    int returnValue = fileChooser.showOpenDialog(fileSelectionParent);

    // Determine if the selected file should be accepted.
    if (returnValue != JFileChooser.APPROVE_OPTION) {
      // Throw user defined exception to halt the process.
      throw new EciClientException("Operation Cancelled.");
    }

    // Save the selected file.
    File selectedFile = fileChooser.getSelectedFile();
    setPercentComplete(progress += progressInc);
    FileInputStream newKeystoreStream = new FileInputStream(selectedFile);

    // Prompt for the passphrase.
    String updatePassphraseRequest = StatsProperties.getInstance().getProperty("updateKeystore.update.request.phrase", "Please enter update passphrase.");
    CryptParamDialog updateDialog = new CryptParamDialog(cryptController.getWindow(), updatePassphraseRequest, 32);
    updateDialog.showDialog();
    String updatePassphrase = updateDialog.getKeyStorePassword();

    // Create the keystore but don't initialise it yet.
    // Verify the keystore passphrase and load the keys generated.
    KeyStore ks = KeyStore.getInstance(StatsProperties.getInstance().getPropertyEx("cipher.keystore.type"), "BC");

    try {
      // Loading with the update passphrase is what checks that passphrase. Any failure, whether a
      // wrong passphrase or a read error, becomes one EciClientException.
      ks.load (newKeystoreStream, updatePassphrase.toCharArray());
      // Close the update keystore.
      newKeystoreStream.close();
    } catch (Exception e) {
      throw new EciClientException("Incorrect passphrase or IO Update error: " + e.getMessage());
    } finally {
      newKeystoreStream.close();
    }

    // We know we loaded the keystore file successfully, now get the user to confirm the update.
    setPercentComplete(progress += progressInc);
    setDescription("Keystore successfully updated. Saving...");
    // Nothing has been written yet, so declining here leaves the main keystore file as it was.
    result = JOptionPane.showOptionDialog(null, "Keystore update successful.  Do you wish to save the changes?",
        "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
    if (result != JOptionPane.OK_OPTION) {
      throw new CancelledException();
    }

    setPercentComplete(progress += progressInc);
    // The whole loaded update keystore is written over the main keystore file. It is protected
    // with the main passphrase, not the update passphrase.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    ks.store(buffer, passphrase.toCharArray());
    OutputStream os = new FileOutputStream(StatsProperties.getInstance().getResourceFromPropertyEx(keystoreFileName).getPath());
    try {
      buffer.writeTo(os);
    } finally {
      // Close the saved keystore.
      os.close();
    }

    JOptionPane.showMessageDialog(null, "Keystore changes successfully saved");
    setDescription("Keystore successfully updated.");
    // This is set to 100 here because the four increments only reach 80.
    progress = 100;
    setPercentComplete(100);
  }
}
