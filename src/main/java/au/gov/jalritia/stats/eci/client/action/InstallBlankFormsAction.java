/*
 * Installs blank forms from a data file the user picks, under a progress dialog. It first closes
 * any open forms, then gets key and certificates in one of three ways. Non-DC users give a session
 * keystore password; DC users without Auskey fill or reuse the cached PasswordStore; Auskey users
 * get them from the helper. A file receiver built from those keys is passed to
 * DownloadFormsReceiverHandler. After that the entity details and form list are refreshed, and the
 * primary entity is saved when a party return list exists.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.FormD2aNotCompatibleException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.FormList;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.service.transport.ApraDataFileHandler;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.DownloadFormsReceiverHandler;
import au.gov.jalritia.stats.util.AuskeyPasswordHelper;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Installs new blank forms from an ApraDat file on the hard drive.
 */
public class InstallBlankFormsAction extends MonitorAction
{
	private static final Logger logger = Logger.getLogger(InstallBlankFormsAction.class);

    /**
     * Constructs the action to install new blank forms from a file.
     */
    public InstallBlankFormsAction()
    {
        // The progress dialog's parent is the main window from EciFactory, and its title and size
        // come from properties. A non-numeric size throws NumberFormatException.
        super(StatsProperties.get("file.installBlankForms.text",
            "Install New Blank Forms..."),
            EciFactory.getWindow(),

            StatsProperties
                .getInstance().getProperty("form.downloader.title",
                    "Installing New Blank Forms"),
            Integer.parseInt(StatsProperties.get("form.downloader.width", "400")),
            Integer.parseInt(StatsProperties.get("form.downloader.height", "110")));

        EciAction.addDescriptionAndIcon(this, 0,
            null,
            "file.installBlankForms.description",
            "file.installBlankForms.image");
    } // InstallBlankFormsAction constructor

    /**
     * Only OutOfMemoryError is caught at this level. Any other exception, including a failed
     * password check, propagates to the caller, except for the form-compatibility exception
     * handled around doReceive.
     */
    @Override
    public void monitoredAction(ActionEvent actionEvent) throws Exception
    {
        try
        {
            // close any open forms before installing
            EciFactory.getModel().getController().closeFormsAndUpdateUI();
            
            // Passed to the file receiver. It stays 3 except for non-DC users, where it is 1.
            int cryptoOptionReceiver = 3;
            KeyAndCertificates keyAndCerts = null;
            String description = null;
            CryptParamDialog cryptParamDialog = null;
            String keystorePassword = null;
            String keyPassword  = null;
            PasswordStore ps = null;

            // This variable will be updated depending on the current user
            int cryptParamDisplay = 3;

            setDescription("Prompt for security parameters...");

            description = StatsProperties.getInstance()
            .getProperty("blank.forms.security.description",
            "Please enter password");

            // Non-DC users need only the keystore password, which is reused from the session when
            // available and prompted for otherwise.
            if (PasswordStore.isNonDCUser())
            {
                cryptoOptionReceiver = 1;
                cryptParamDisplay = 32;
                description = StatsProperties.get("blank.forms.security.card.description",
                "Please select Keystore password");

                // Check the session variable to see if the user has entered a keystore password.
                if(PasswordStore.isNonDCNonSecuredActionSessionPasswordValid())
                {
                	keystorePassword = PasswordStore.getNonDcNonSecuredActionSessionPassword();
                }
                else
                {
                    // Request password of the user so that the necessary keyAndCerts can be read from the private key in the keystore.
                    cryptParamDialog = new CryptParamDialog(EciFactory.getWindow(), description, cryptParamDisplay);
                    cryptParamDialog.showDialog(Integer.parseInt(StatsProperties.getInstance()
                        .getProperty("download.security.width", "600")),
                        Integer.parseInt(StatsProperties.getInstance()
                        .getProperty("download.security.height", "400")));

                    // A configured keystore password takes priority over the dialog value.
                    // Whichever value wins is then kept as the session password through
                    // PasswordStore.
                    keystorePassword = StatsProperties.getInstance().getProperty("cipher.keystore.password", cryptParamDialog.getKeyStorePassword());
                    PasswordStore.setNonDcNonSecuredActionSessionPassword(keystorePassword);
                }

                // keyPassword is still null at this point, so the store below records a null key
                // password for non-DC users.
                keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, null, null);
                ps = PasswordStore.getInstance();
                ps.setKeyStorePassword(keystorePassword);
                ps.setKeyPassword(keyPassword);
                ps.setKeyAndCerts(keyAndCerts);
                ps.setTimeSet(new Date());

                // Clears the shared instance unless PasswordStore reports that a session password
                // has been entered.
                if(!PasswordStore.getHasNonDcNonSecuredActionSessionPasswordBeenEntered()) PasswordStore.clearInstance();
            }
            else if(!OptionsModel.getInstance().isAuskeyEnabled())
            {
                // DC users without Auskey prompt only when PasswordStore has no keystore password
                // cached. Otherwise the cached values are reused without a dialog.
                ps = PasswordStore.getInstance();

                if (ps.getKeyStorePassword() == null)
                {
                    if (PasswordStore.isDCUserAndDisplayAlias())
                    {
                        cryptParamDisplay = 1;

                        description = StatsProperties.getInstance()
                        .getProperty("blank.forms.security.card.description",
                        "Please select alias");
                    }

                    // request password of the user
                    cryptParamDialog = new CryptParamDialog(getProgressDialog(), cryptParamDisplay);
                    cryptParamDialog.showDialog();

                    // The only progress value set in this method is 10, after the prompt.
                    setPercentComplete(10);
                    setDescription("Load key store...");
                    keystorePassword = StatsProperties.getInstance().getProperty("cipher.keystore.password", cryptParamDialog.getKeyStorePassword());
                    keyPassword = cryptParamDialog.getKeyPassword();
                    String alias = cryptParamDialog.getAlias();

                    try
                    {
                        // Runs before the same-as-keystore substitution below, so it checks the
                        // key password as typed. Its exception ends the run unchanged.
                        PasswordStore.checkKeyPasswordValidity(cryptParamDialog.isKeyPasswordSameAsKeystorePassword(),
                        keyPassword,
                        CryptUtilWrapper.getInstance().getKeyPassword(alias));
                    }
                    catch (EciClientException e)
                    {
                        throw e;
                    }
                    if (cryptParamDialog.isKeyPasswordSameAsKeystorePassword())
                    keyPassword = keystorePassword;

                    // Only this branch loads the keys with an alias and key password. The result
                    // is cached in PasswordStore for later runs of this branch.
                    keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, cryptParamDialog.getAlias(), keyPassword);
                    ps.setKeyStorePassword(keystorePassword);
                    ps.setKeyPassword(keyPassword);
                    ps.setKeyAlias(cryptParamDialog.getAlias());
                    ps.setKeyAndCerts(keyAndCerts);
                    ps.setTimeSet(new Date());
                }
                else
                {
                    // The passwords are cached but the keys were never loaded, so they are loaded
                    // once from the stored values and kept.
                    if (ps.getKeyAndCerts() == null)
                    {
                        ps.setKeyAndCerts(CryptUtilWrapper.getInstance().getKeyAndCertificates(
                            ps.getKeyStorePassword(),
                            ps.getKeyAlias(),
                            ps.getKeyPassword()));
                    }
                    keyAndCerts = ps.getKeyAndCerts();
                }
            }
            else
            {
                // get keyAndCerts from Auskey
                keyAndCerts = AuskeyPasswordHelper.getAuskeyKeyAndCerts();
                // With no Auskey keys the action returns quietly, with no file prompt and no
                // refresh.
                if(keyAndCerts == null) return;
            }

			// Prompt user for file containing apra form definitions
			setDescription("Prompting user for file containing New Blank Forms...");
            
            // The receiver is given the crypto option chosen above, along with the key, the
            // signing certificates and the verified signers.
            Receiver receiver =
                ApraDataFileHandler.createFileReceiver(
                    getProgressDialog(),
                    StatsProperties.get(
                        "file.installBlankForms.title.text",
                        "Select ApraDat file containing New Blank Forms"),
                        cryptoOptionReceiver,
                    keyAndCerts.key,
                    keyAndCerts.signingCerts,
                    keyAndCerts.verifiedSigners);

            ReceiverHandler receiverHandler =
                new DownloadFormsReceiverHandler(keyAndCerts, this);

            // A form-compatibility failure is shown as an error dialog instead of being thrown,
            // and the refresh below still runs.
            try
            {
                receiverHandler.doReceive(receiver);
            }
            catch(FormD2aNotCompatibleException efe)
            {
                JOptionPane.showMessageDialog(
                    EciFactory.getWindow(),
                    efe.getMessage() + " You need to download the latest version of D2A!",
                    "Warning",
                    JOptionPane.ERROR_MESSAGE);
            }

            // ensure entity details panel is refreshed
            String primaryABN = EntityDetails.getInstance().getPrimaryABN();
            // Selects the primary ABN's entity again, then refreshes the entity details and form
            // list so they show the newly installed forms.
            EntityDetails.getInstance().selectChildEntity(primaryABN);
            EntityDetails.getInstance().refresh();
            FormList.getInstance().refresh();

            // When a party return list exists, the primary entity is given the entity name from
            // the form list and saved right away.
            if(FormList.getInstance().isExistsPartyReturnList())
            {
                String primaryEntityName = FormList.getInstance().getEntityName();
                EntityDetails.getInstance().setPrimaryEntity(primaryABN, primaryEntityName);

                // save the primary entity change immediately.
                EntityDetails.getInstance().savePrimaryEntity();
            }
        }
        catch (OutOfMemoryError ome)
        {
            // Out-of-memory errors go to the client's halt helper.
            ClientUtil.outOfMemHalt(ome);
        }
    } // monitoredAction
}
