/*
 * Imports a batch of SBR .zip files through a menu action that runs under the progress dialog
 * supplied by MonitorAction. The user picks either one file or a directory. A directory
 * contributes the .zip files directly inside it. monitoredAction closes open forms, builds the
 * file list, then calls setupEncryption to fill the shared PasswordStore, and finally passes the
 * files with the stored keystore password, alias and key password to the model's batchImport.
 * setupEncryption must run before batchImport because those credentials are read back from the
 * PasswordStore.
 */
package au.gov.jalritia.stats.eci.client.action.xbrl;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.FileChooserFactory;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.util.AuskeyPasswordHelper;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Date;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class BatchSBRImportAction extends MonitorAction {
    private static final Logger logger = Logger.getLogger(BatchSBRImportAction.class);

    public BatchSBRImportAction() {
        // The menu text, dialog title, width and height all come from xbrl.batch21.Import
        // properties, with 400 by 110 as the fallback size.
        super(StatsProperties.get("xbrl.batch21.Import.text", "SBR (XBRL 2.1) Batch Import..."), 
                EciFactory.getWindow(),
                StatsProperties.get("xbrl.batch21.Import.title", "Batch SBR (XBRL 2.1) Import"),
                Integer.parseInt(StatsProperties.get("xbrl.batch21.Import.width", "400")),
                Integer.parseInt(StatsProperties.get("xbrl.batch21.Import.height", "110")));
        EciAction.addDescriptionAndIcon(this, 0, null, "xbrl.batch21.Import.description", "xbrl.batch21.Import.image");
    }

    public void monitoredAction(ActionEvent actionEvent) throws Exception {
        try {
            // This runs before the chooser appears, so open forms are closed even if the user then
            // cancels the chooser.
            EciFactory.getController().closeFormsAndUpdateUI();
            setDescription("Opening File Chooser...");
            JFileChooser chooser = FileChooserFactory.getInstance().getXMLFileChooser(false);
            // Directories must be selectable because choosing a folder imports the .zip files
            // inside it.
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            // The filter lists directories and any file whose lower-cased name ends in .zip, so
            // DATA.ZIP is shown. A null file is rejected before getName is called.
            chooser.setFileFilter(new FileFilter() {
                    public boolean accept(File file) {
                        if (file != null) {
                            String name = file.getName();
                            return file.isDirectory() || name.toLowerCase().endsWith(".zip");
                        } else {
                            return false;
                        }
                    }
                    public String getDescription() {
                        return "SBR (.zip, directory)";
                    }
                });
            
            chooser.setDialogTitle(StatsProperties.get("xbrl.batch21.Import.title", "Batch SBR Import (XBRL 2.1"));
            int result = chooser.showDialog(EciFactory.getWindow(), StatsProperties.get("import.button.text", "Import"));
            // Any result other than approval, such as cancel or a chooser error, ends the action
            // with a status message and no import.
            if (result != JFileChooser.APPROVE_OPTION) {
                setDescription("No files selected.");
                return;
            }
            File f = chooser.getSelectedFile();
            File[] fileList;
            // A directory is expanded one level only. listFiles does not descend into
            // subdirectories, and the filter also drops any entry that is itself a directory, even
            // one named like x.zip.
            if (f.isDirectory()) {
                fileList = f.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            try {
                                // Each entry is rebuilt from the directory's canonical path to
                                // test isDirectory. If resolving that path throws IOException,
                                // only that entry is skipped rather than the whole listing
                                // failing.
                                String fileName = dir.getCanonicalPath() + File.separator + name;
                                File fAccept = new File(fileName);
                                return !fAccept.isDirectory() && name.toLowerCase().endsWith(".zip");
                            } catch (IOException ioe) {
                                return false;
                            }
                        }
                    });
            } else {
                // A directly chosen file is wrapped in a one-element array without checking its
                // extension, so both branches feed the same batchImport call.
                fileList = new File[1];
                fileList[0] = f;
            }
            setPercentComplete(10);
            // listFiles returns null when the directory cannot be read and an empty array when it
            // holds no .zip files. Both cases stop here, before any password prompt.
            if (fileList == null || fileList.length == 0) {
                setDescription("Import cancelled. No valid files found");
                return;
            }
            String cryptParamDescription = StatsProperties.get("submit.security.description", "Please enter password");
            // Credentials are gathered only once the file list is known to be non-empty.
            PasswordStore ps = setupEncryption();
            setDescription("Importing...");
            setDescription("Please wait a moment while D2A retrieves the latest validation rules...");
            // The three credential arguments come from the PasswordStore filled by
            // setupEncryption, and the three boolean flags are fixed at true, false, false. A
            // false return marks completion with errors.
            if (!EciFactory.getModel().batchImport(getProgressDialog(),
                                                   fileList, 
                                                   ps.getKeyStorePassword(), 
                                                   ps.getKeyAlias(), 
                                                   ps.getKeyPassword(), 
                                                   true,
                                                   false,
                                                   false)) {
                setProgress("Complete (WITH ERRORS).");
            } else {
                setProgress("Sam: SBR Import goes here");
            }
            
        } catch (OutOfMemoryError ome) {
            // An OutOfMemoryError raised during listing, prompting or import is handed to
            // ClientUtil.outOfMemHalt instead of propagating.
            ClientUtil.outOfMemHalt(ome);
        } catch (CancelledException e) {
            // A CancelledException from any step, including setupEncryption, which declares it,
            // closes the progress dialog without a further message.
            closeDialog();
        }
    }

    /**
     * Follows one of three credential paths and returns the PasswordStore singleton. Non-DC users
     * supply only a keystore password, reused from the session when it is still valid. DC users
     * with isAuskeyEnabled false enter keystore password, alias and key password in a dialog;
     * these are checked and written into the store with a timestamp. With isAuskeyEnabled true,
     * key material comes from AuskeyPasswordHelper. Only the DC dialog path writes to the returned
     * store's setters; the other two return it as they found it.
     */
    private PasswordStore setupEncryption()
        throws StatsException, CancelledException, Exception, EciClientException {
          // The value 3 is the default passed to CryptParamDialog. The branches below replace it
          // with 32 for non-DC users, or with 1 when the alias is to be displayed.
          int cryptParamDisplay = 3;
        KeyAndCertificates keyAndCerts = null;
        String keystorePassword = null;
        String keyPassword = null;
        
        PasswordStore ps = PasswordStore.getInstance();
        setDescription("Prompting for key name...");
        CryptParamDialog cryptParamDialog = null;
        
        if (PasswordStore.isNonDCUser()) {
            cryptParamDisplay = 32;
            String description =
                StatsProperties.get("submit.security.nokey.description", "Please enter keystore password");
            // A session password still reported valid skips the dialog. Otherwise the entered
            // value is saved as the session password, so later calls can take the first branch.
            if (PasswordStore.isNonDCNonSecuredActionSessionPasswordValid()) {
                keystorePassword = PasswordStore.getNonDcNonSecuredActionSessionPassword();
            } else {
                cryptParamDialog = new CryptParamDialog(EciFactory.getWindow(), description, cryptParamDisplay);
                cryptParamDialog.showDialog(Integer.parseInt(StatsProperties.getInstance().getProperty("download.security.width", "600")), 
                                            Integer.parseInt(StatsProperties.getInstance().getProperty("download.security.height", "400")));
                // The keystore password typed in the dialog is the fallback argument for the
                // cipher.keystore.password property lookup.
                keystorePassword = StatsProperties.getInstance().getProperty("cipher.keystore.password", cryptParamDialog.getKeyStorePassword());
                PasswordStore.setNonDcNonSecuredActionSessionPassword(keystorePassword);
            }
            // This call runs on both the session branch and the dialog branch, with null alias and
            // key password.
            keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, null, null);
        } else {
            if (!OptionsModel.getInstance().isAuskeyEnabled()) {
                String description = StatsProperties.get("submit.security.description", "");
                // For DC users whose alias should be shown, the dialog switches to display value 1
                // and uses the card description text.
                if (PasswordStore.isDCUserAndDisplayAlias()) {
                    cryptParamDisplay = 1;
                    description = StatsProperties.get("submit.security.card.description", "Please select key name");
                }
                cryptParamDialog = new CryptParamDialog(EciFactory.getWindow(),
                    description, cryptParamDisplay);
                cryptParamDialog.showDialog(
                    Integer.parseInt(StatsProperties.getInstance().getProperty("submit.security.width", "600")),
                    Integer.parseInt(StatsProperties.getInstance().getProperty("submit.security.height", "400"))
                );
                // As on the non-DC path, the dialog's keystore password is the fallback for the
                // cipher.keystore.password property.
                keystorePassword = StatsProperties.get("cipher.keystore.password", cryptParamDialog.getKeyStorePassword());
                keyPassword = null;
                String keyAlias = null;
                keyPassword = cryptParamDialog.getKeyPassword();
                keyAlias = cryptParamDialog.getAlias();
                
                try {
                    // The key password is checked against what CryptUtilWrapper returns for the
                    // chosen alias before the keystore is opened. A failing EciClientException is
                    // rethrown unchanged, so nothing is written to the store.
                    PasswordStore.checkKeyPasswordValidity(
                        cryptParamDialog.isKeyPasswordSameAsKeystorePassword(),
                        keyPassword, 
                        CryptUtilWrapper.getInstance().getKeyPassword(keyAlias)
                    );
                } catch (EciClientException e) {
                    throw e;
                }
                
                // The same-as-keystore substitution happens after the validity check, which has
                // already used the dialog's own key password value.
                if (cryptParamDialog.isKeyPasswordSameAsKeystorePassword()) {
                    keyPassword = keystorePassword;
                }
                keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, keyAlias, keyPassword);
                // The store is written only after getKeyAndCertificates returns, so an exception
                // there leaves the previously stored credentials in place.
                ps.setKeyStorePassword(keystorePassword);
                ps.setKeyPassword(keyPassword);
                ps.setKeyAlias(keyAlias);
                ps.setKeyAndCerts(keyAndCerts);
                ps.setTimeSet(new Date());
            } else {
                keyAndCerts = AuskeyPasswordHelper.getAuskeyKeyAndCerts();
                // A null result aborts with IllegalStateException, which monitoredAction does not
                // catch.
                if (keyAndCerts == null) {
                    throw new IllegalStateException("Unable to get key and certs");
                }
            }
        }
        return ps;
    }
}
