/*
 * Returns the AUSkey key and certificates, reusing the ones in the PasswordStore singleton when a
 * password and key are both held there. Otherwise it shows a dialog whose load-keystore listener
 * opens the keystore with the typed password and lists its aliases. After the user confirms, the
 * chosen key is loaded and the password, alias, key and time are stored together.
 */
package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.CancelledException;
import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.AuskeyPasswordDialog;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.PasswordStore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Asks for the AUSkey password and key, and keeps them in the PasswordStore for the password
 * timeout.
 */
public class AuskeyPasswordHelper {

    private AuskeyPasswordHelper() {
    }

    /**
     * @return the key and certificates of the AUSkey credential the user chose, the cached ones
     *         while the password has not timed out, or null when the user cancels
     */
    public static KeyAndCertificates getAuskeyKeyAndCerts() throws Exception {
        PasswordStore ps = PasswordStore.getInstance();
        // Both the password and the key must be present; either one alone sends the user back to
        // the dialog.
        if (ps.getAuskeyPassword() != null && ps.getKeyAndCerts() != null) {
            return ps.getKeyAndCerts();
        }

        final CryptUtil cryptUtil = CryptUtilWrapper.getInstance();
        // When the configured initial password is empty or null, a fixed fallback is used instead.
        final char[] trustStorePassword = StringUtils.defaultIfEmpty(cryptUtil.getCipherKeystoreInitialPassword(), "1").toCharArray();
        final AuskeyPasswordDialog dialog = new AuskeyPasswordDialog(EciFactory.getWindow());
        dialog.addLoadKeystoreListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    cryptUtil.getKeystore(trustStorePassword, dialog.getAuskeyPassword().toCharArray());
                    dialog.addAliases(new ArrayList<String>(cryptUtil.aliases()));
                    // OK is only enabled once a key is selected in the loaded keystore.
                    dialog.getOKButton().setEnabled(dialog.getSelectedKey() != null);
                } catch (Exception ex) {
                    LogMgr.getFileLogger().warn("Can't load the AUSkey keystore", ex);
                    // Disabling OK on failure stops the user confirming with a keystore that did
                    // not load.
                    dialog.getOKButton().setEnabled(false);
                    dialog.showError(StringUtils.defaultIfEmpty(ex.getMessage(), "The AUSkey keystore could not be loaded."));
                }
            }
        });
        try {
            dialog.showDialog();
        } catch (CancelledException e) {
            return null;
        }

        String auskeyPassword = dialog.getAuskeyPassword();
        // The same password opens the keystore and the private key. If this throws, nothing below
        // runs, so no partial entry is cached.
        KeyAndCertificates keyAndCerts = cryptUtil.getKeyAndCertificates(auskeyPassword, dialog.getSelectedKey(), auskeyPassword);
        ps.setAuskeyPassword(auskeyPassword);
        ps.setKeyAlias(dialog.getSelectedKey());
        ps.setKeyAndCerts(keyAndCerts);
        ps.setTimeSet(new Date());
        return keyAndCerts;
    }
}
