/*
 * Changes the passwords that protect the local keystore and, when the user asks, each private key
 * entry in it, as a progress-reporting action. monitoredAction asks for the old and new passwords,
 * opens the keystore with the old one, counts its key entries to size the progress steps, re-keys
 * each entry, then saves the keystore under the new password. The shared PasswordStore singleton,
 * which holds passwords in memory, is updated alongside so later work uses the new values. Only
 * ApraKeystore-backed stores are accepted.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.ApraKeystore;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.crypt.KeystoreInterface;
import au.gov.jalritia.stats.eci.client.ChangePasswordDialog;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciWindowControllerCrypt;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.awt.event.ActionEvent;
import java.security.Key;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.util.Enumeration;

import org.apache.log4j.Logger;

/**
 *
 * Action to change the user password.
 *
 */
public class ChangePasswordAction extends MonitorAction
{
    /** logger */
    private static final Logger logger = Logger.getLogger(ChangePasswordAction.class);

    /** Controller to support actions */
    private EciWindowControllerCrypt cryptController;

    /**
     * Constructor.
     *
     * @param cryptController a reference to the invoking controller
     */
    public ChangePasswordAction(EciWindowControllerCrypt cryptController)
    {
        // Menu text, parent window, progress dialog title and dialog size all come from
        // StatsProperties with built-in defaults; a width or height property that is not an
        // integer makes Integer.parseInt throw here.
        super(
            StatsProperties.get("tools.security.changePassword.text", "Change Password..."),
            cryptController.getWindow(),
            StatsProperties.getInstance().getProperty("changePassword.progress.title", "Change Password Progress"),
            Integer.parseInt(StatsProperties.get("changePassword.progress.width", "410")),
            Integer.parseInt(StatsProperties.get("changePassword.progress.height", "200")));

        this.cryptController = cryptController;
        EciAction.addDescriptionAndIcon(this,
                                        0, // no accelerator key applies
                                        null,
                                        "tools.security.changePassword.description", "tools.security.changePassword.image");
    }

    /** {@inheritDoc} */
    @Override
    public void monitoredAction(ActionEvent actionEvent) throws Exception
    {
        int progress = 0;
        // Twelve steps give an increment of 100 / 12 = 8 by integer division; it sizes only the
        // first two progress updates, before the real key count is known.
        int numberOfSteps = 12; // fixed number of steps applies
        int progressInc = 100 / numberOfSteps;

        setDescription("Prompt for passwords...");

        // Ask for existing and new passwords
        ChangePasswordDialog dialog = new ChangePasswordDialog(cryptController.getWindow());
        dialog.showDialog();

        setPercentComplete(progress += progressInc);

        setDescription("Load Key Store...");

        // Access the key and certificate store using the retrieved password
        CryptUtil cryptUtil = CryptUtilWrapper.getInstance();
        // The old password is the one used to open the store, so the dialog's old password must
        // already match the keystore password.
        KeystoreInterface keystoreInterface = cryptUtil.getKeystore(dialog.getOldPassword());
        // Only an ApraKeystore exposes the underlying KeyStore through getInternal; any other
        // implementation ends the action with an IllegalStateException before anything is changed.
        if (! (keystoreInterface instanceof ApraKeystore))
        {
            throw new IllegalStateException("Change password should not be actioned with non apra keystores");
        }
        KeyStore keyStore = ((ApraKeystore) keystoreInterface).getInternal();
        // Only key entries count towards progress, because trusted certificate entries are never
        // re-keyed below.
        int keyCount = 0;
        for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements(); )
        {
            String alias = (String) aliases.nextElement();
            if (keyStore.isKeyEntry(alias))
            {
                keyCount++;
            }
        }
        // The remaining progress is spread over the keys plus four steps; for example, 3 keys give
        // 7 steps and (100 - 8) / 7 = 13, so progress moves to 21 here and reaches 60 after the
        // three keys.
        numberOfSteps = keyCount + 4;
        progressInc = (100 - progress) / numberOfSteps;

        setPercentComplete(progress += progressInc);

        PasswordStore passwordStore = PasswordStore.getInstance();

        // This is the last cancel check; once entries start being rewritten, the action runs
        // through to the save.
        checkInterrupted();

        // If the user declined to change key passwords, only the keystore password itself changes.
        if (dialog.getChangeKeyPasswords())
        {
            // Obtain the list of aliases
            for (Enumeration aliases = keyStore.aliases(); aliases.hasMoreElements(); )
            {
                String alias = (String) aliases.nextElement();
                if (keyStore.isKeyEntry(alias))
                {
                    setDescription("Change password for key " + alias + "...");

                    // An UnrecoverableKeyException is expected when the old password
                    // doesn't match the key; remaining keys are then left unchanged
                    try
                    {
                        // The certificate chain is read back so the entry can be stored again with
                        // the same key and chain, with only its password changed.
                        Key key = keyStore.getKey(alias, dialog.getOldPassword());
                        Certificate[] chain = keyStore.getCertificateChain(alias);
                        keyStore.setKeyEntry(alias, key, dialog.getNewPassword(), chain);

                        // Change password maintained in memory, if appropriate
                        if ( (passwordStore.getKeyAlias() != null) && (passwordStore.getKeyAlias().equals(alias) &&
                                                                        (passwordStore.getKeyPassword() != null) &&
                                                                        (dialog.getNewPassword() != null)) )
                        {
                            passwordStore.setKeyPassword(String.valueOf(dialog.getNewPassword()));
                        }
                    }
                    catch (java.security.UnrecoverableKeyException e)
                    {
                        setDescription(
                            "  ...password for above key left unchanged because the Old Password doesn't match.");
                        // Keys re-keyed before the failing one keep their new password, because
                        // the save below still writes them.
                        break; // let other keys remain unchanged as well
                    }
                    finally
                    {
                        // Placed in finally so that progress also advances for the key whose
                        // password didn't match.
                        setPercentComplete(progress += progressInc);
                    }
                }
            }
        }

        setDescription("Change Key Store password...");

        // The keystore gets saved / rewritten back again - ensure password change too
        cryptUtil.saveKeyStore(dialog.getOldPassword(), dialog.getNewPassword());

        // Change password maintained in memory, if appropriate
        if ( (passwordStore.getKeyStorePassword() != null) &&
             (dialog.getNewPassword() != null) )
        {
            // Only a keystore password that was already cached in memory is replaced.
            passwordStore.setKeyStorePassword(String.valueOf(dialog.getNewPassword()));
            // Forget previous key and certs
            passwordStore.setKeyAndCerts(null);
        }
    }
}
