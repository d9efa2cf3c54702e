/*
 * Imports a batch of XBRL 2.0 return files through a menu action that runs under MonitorAction's
 * progress dialog. The user picks either one file or a directory, and a directory contributes the
 * .xml files directly inside it. monitoredAction closes open forms, builds the file list, calls
 * setupEncryption to fill the shared PasswordStore, then passes the files and the stored
 * credentials to the model's batchImport. setupEncryption must run first because batchImport's
 * credentials are read from the PasswordStore. Only OutOfMemoryError is caught here; any other
 * exception, including CancelledException, propagates to the caller.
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

import org.apache.log4j.Logger;

/**
 * Action to import large numbers of XBRL 2.0 returns into ECI.
 */
public class BatchXBRLImportAction extends MonitorAction {
    private static final Logger logger = Logger.getLogger(BatchXBRLImportAction.class);

    public BatchXBRLImportAction() {
        // The menu text, dialog title, width and height come from xbrl.batch20.Import properties,
        // with 400 by 110 as the fallback size.
        super(StatsProperties.get("xbrl.batch20.Import.text", "XBRL 2.0 Return Batch Import..."), 
                EciFactory.getWindow(),
                StatsProperties.get("xbrl.batch20.Import.title", "XBRL 2.0 Return Batch Import"),
                Integer.parseInt(StatsProperties.get("xbrl.batch20.Import.width", "400")),
                Integer.parseInt(StatsProperties.get("xbrl.batch20.Import.height", "110")));
        EciAction.addDescriptionAndIcon(this, 0, null, "xbrl.batch20.Import.description", "xbrl.batch20.Import.image");
    }

    public void monitoredAction(ActionEvent actionEvent) throws Exception {
        try {
            // This runs before the chooser appears, so open forms are closed even if the user then
            // cancels the chooser.
            EciFactory.getController().closeFormsAndUpdateUI();
            setDescription("Opening File Chooser...");
            JFileChooser chooser = FileChooserFactory.getInstance().getXMLFileChooser(false);
            // No filter is added here beyond what getXMLFileChooser configured. Directories must
            // be selectable because a folder imports its .xml files.
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            chooser.setDialogTitle(StatsProperties.get("xbrl.batch20.Import.title", "XBRL 2.0 Return Batch Import"));
            int result = chooser.showDialog(EciFactory.getWindow(), StatsProperties.get("import.button.text", "Import"));
            // Any result other than approval ends the action with a status message and no import.
            if (result != JFileChooser.APPROVE_OPTION) {
                setDescription("No files selected.");
                return;
            }
            File f = chooser.getSelectedFile();
            File[] fileList;
            if (f.isDirectory()) {
                fileList = f.listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            try {
                                String fileName = dir.getCanonicalPath() + File.separator + name;
                                File fAccept = new File(fileName);
                                // The suffix test is case-sensitive, so a.xml is kept but A.XML is
                                // skipped. Entries that are directories are dropped even if named
                                // like x.xml, and an IOException while resolving the canonical
                                // path skips only that entry.
                                return !fAccept.isDirectory() && name.endsWith(".xml");
                            } catch (IOException ioe) {
                                return false;
                            }
                        }
                    });
            } else {
                // A directly chosen file is used as a one-element array without any extension
                // check.
                fileList = new File[1];
                fileList[0] = f;
            }
            setPercentComplete(10);
            // A null result from listFiles, meaning an unreadable directory, and an empty listing
            // both stop here, before any password prompt.
            if (fileList == null || fileList.length == 0) {
                setDescription("Import cancelled. No valid files found");
                return;
            }
            String cryptParamDescription = StatsProperties.get("submit.security.description", "Please enter password");
            // Credentials are gathered only once the file list is known to be non-empty.
            PasswordStore ps = setupEncryption();
            setDescription("Importing...");
            setDescription("Please wait a moment while D2A retrieves the latest validation rules...");
            // The keystore password, alias and key password come from the PasswordStore filled by
            // setupEncryption. Only a false return sets a message here; success sets none.
            if (!EciFactory.getModel().batchImport(getProgressDialog(),
                                                   fileList, 
                                                   ps.getKeyStorePassword(), 
                                                   ps.getKeyAlias(), 
                                                   ps.getKeyPassword(), 
                                                   true,
                                                   false,
                                                   false)) {
                setProgress("Complete (WITH ERRORS).");
            }
        } catch (OutOfMemoryError ome) {
            ClientUtil.outOfMemHalt(ome);
        }
    }

    /**
     * Follows one of three credential paths and returns the PasswordStore singleton. Non-DC users
     * supply only a keystore password, reused from the session when still valid. DC users with
     * isAuskeyEnabled false enter keystore password, alias and key password; these are validated
     * and stored with a timestamp. With isAuskeyEnabled true, key material comes from
     * AuskeyPasswordHelper. Only the DC dialog path calls the store's setters.
     */
    private PasswordStore setupEncryption()
        throws StatsException, CancelledException, Exception, EciClientException {
          // The value 3 is the default passed to CryptParamDialog. It becomes 32 for non-DC users,
          // or 1 when the alias is displayed.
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
            // A valid session password skips the dialog. Otherwise the newly entered value becomes
            // the session password for later calls.
            if (PasswordStore.isNonDCNonSecuredActionSessionPasswordValid()) {
                keystorePassword = PasswordStore.getNonDcNonSecuredActionSessionPassword();
            } else {
                cryptParamDialog = new CryptParamDialog(EciFactory.getWindow(), description, cryptParamDisplay);
                cryptParamDialog.showDialog(Integer.parseInt(StatsProperties.getInstance().getProperty("download.security.width", "600")), 
                                            Integer.parseInt(StatsProperties.getInstance().getProperty("download.security.height", "400")));
                // The dialog's keystore password is the fallback for the cipher.keystore.password
                // property.
                keystorePassword = StatsProperties.getInstance().getProperty("cipher.keystore.password", cryptParamDialog.getKeyStorePassword());
                PasswordStore.setNonDcNonSecuredActionSessionPassword(keystorePassword);
            }
            // This call runs on both the session and dialog branches, with null alias and key
            // password.
            keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, null, null);
        } else {
            if (!OptionsModel.getInstance().isAuskeyEnabled()) {
                String description = StatsProperties.get("submit.security.description", "");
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
                keystorePassword = StatsProperties.get("cipher.keystore.password", cryptParamDialog.getKeyStorePassword());
                keyPassword = null;
                String keyAlias = null;
                keyPassword = cryptParamDialog.getKeyPassword();
                keyAlias = cryptParamDialog.getAlias();
                
                try {
                    // Validation uses the dialog's key password and the one CryptUtilWrapper holds
                    // for the alias. A rethrown EciClientException leaves the store untouched.
                    PasswordStore.checkKeyPasswordValidity(
                        cryptParamDialog.isKeyPasswordSameAsKeystorePassword(),
                        keyPassword, 
                        CryptUtilWrapper.getInstance().getKeyPassword(keyAlias)
                    );
                } catch (EciClientException e) {
                    throw e;
                }
                
                // The substitution happens after validation, so the check above saw the dialog's
                // own key password value.
                if (cryptParamDialog.isKeyPasswordSameAsKeystorePassword()) {
                    keyPassword = keystorePassword;
                }
                keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, keyAlias, keyPassword);
                // The store is written only after getKeyAndCertificates returns without throwing.
                ps.setKeyStorePassword(keystorePassword);
                ps.setKeyPassword(keyPassword);
                ps.setKeyAlias(keyAlias);
                ps.setKeyAndCerts(keyAndCerts);
                ps.setTimeSet(new Date());
            } else {
                keyAndCerts = AuskeyPasswordHelper.getAuskeyKeyAndCerts();
                // A null result raises IllegalStateException, which monitoredAction does not
                // catch.
                if (keyAndCerts == null) {
                    throw new IllegalStateException("Unable to get key and certs");
                }
            }
        }
        return ps;
    }
}
