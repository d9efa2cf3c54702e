package au.gov.jalritia.stats.util.helper;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciWindow;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.util.AuskeyPasswordHelper;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Contains helper methods related to applying symmetric keys to encrypt forms
 * and getting signing certificates to sign forms.
 *
 */
public class CryptHelper {

    private static final Logger logger = Logger.getLogger(CryptHelper.class);

    /**
     * The properties are looked up on every call rather than cached, so each read goes through
     * StatsProperties.getInstance().
     */
    private static Properties getProperties() throws StatsException {
        return StatsProperties.getInstance();
    }

    /**
     * Gets the crypto option to be used when applying a symmetric key to
     * encrypt a form.
     *
     * @param keyUsageLevel the level of key available on the hardware e.g SSL,
     * Sign or Sign and Decrypt.
     * @return the crypto option to be used
     */
    public static int getCryptoOptionSender(int keyUsageLevel) {
        //if this is a non dc card then return 2, else return 3
        if (PasswordStore.isNonDCUser()) {
            // keyUsageLevel is not consulted. The result depends only on
            // PasswordStore.isNonDCUser(): 2 for non-DC users, 3 otherwise.
            return 2;
        } else {
            return 3;
        }
        
    }

    /**
     * Gets the crypto option to be used when applying a symmetric key on the
     * receiving side.
     *
     * @param keyUsageLevel the level of key available on the hardware e.g SSL,
     * Sign or Sign and Decrypt
     * @return the crypto option to be used
     */
    public static int getCryptoOptionReceiver(int keyUsageLevel) {
        //if this is a non dc card then return 1, else return 3
        if (PasswordStore.isNonDCUser()) {
            // As with the sender option, keyUsageLevel is ignored. Non-DC users get 1 and everyone
            // else gets 3.
            return 1;
        } else {
            return 3;
        }
        
        
    }

    /**
     * Gets the key and certificates for use in encrypting and signing the form.
     * Non-DC users are prompted for the keystore password; otherwise the
     * AUSkey key and certificates are used when AUSkey is enabled, and the DC
     * key and certificates when it is not.
     *
     * @param keyUsageLevel the key level read from the card.
     * @param parent the parent GUI context used when throwing an exception
     * @return the Key and certificates to be used for signing or encrypting
     * @throws Exception if an exception occurs in retrieving the password
     */
    public static KeyAndCertificates getKeyAndCertificates(int keyUsageLevel,
            EciWindow parent) throws Exception {
        //if the current user is a non dc user
        if (PasswordStore.isNonDCUser()) {
            
            
            //prompt user for keystore password and get keystore password once and store it for the session
            String description = getProperties().getProperty("blank.forms.security.card.description", "crypt.params.passwords.keyStore.select");
            
            // Non-DC users return here, so the AUSkey option is only checked for DC users.
            return getNonDCKeyAndCertificates(description, parent);
        }          
        
        // AUSKey support - return if flag set           
        return OptionsModel.getInstance().isAuskeyEnabled() ? AuskeyPasswordHelper.getAuskeyKeyAndCerts()
                : getDCKeyAndCertificates(keyUsageLevel, parent);
    }

    /**
     * This gets the key and certificates for non dc users.
     * @param description 
     * @param parent
     * @return
     * @throws java.lang.Exception
     */
    public static KeyAndCertificates getNonDCKeyAndCertificates(String description, EciWindow parent) throws Exception {
        // A session password that is still valid skips the dialog. keyPassword stays null
        // throughout, and the alias and key password are passed as null when loading.
        logger.debug("Getting key and certificates for non-DC user.");
        KeyAndCertificates keyAndCerts = null;

        CryptParamDialog cryptParamDialog = null;

        String keystorePassword = null;
        String keyPassword = null;
        int cryptParamDisplay = 32;

        if (PasswordStore.isNonDCNonSecuredActionSessionPasswordValid()) {
            keystorePassword = PasswordStore.getNonDcNonSecuredActionSessionPassword();
        } else {
            //get the password from the user
            cryptParamDialog = new CryptParamDialog(parent, description, cryptParamDisplay);

            // Integer.parseInt throws NumberFormatException if either size property is missing or
            // not a number, before any password is read.
            cryptParamDialog.showDialog(Integer.parseInt(getProperties().getProperty("download.security.width")),
                    Integer.parseInt(getProperties().getProperty("download.security.height")));

                                
            // The dialog entry is only the default. When cipher.keystore.password is set, it is
            // used instead of what the user typed.
            keystorePassword = getProperties().getProperty("cipher.keystore.password", cryptParamDialog.getKeyStorePassword());
            // Saved as the session password, so later calls take the branch above while it stays
            // valid.
            PasswordStore.setNonDcNonSecuredActionSessionPassword(keystorePassword);
            
        }
        keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, null, null);

        PasswordStore ps = PasswordStore.getInstance();
        ps.setKeyStorePassword(keystorePassword);
        ps.setKeyPassword(keyPassword);
        ps.setKeyAndCerts(keyAndCerts);
        ps.setTimeSet(new Date());
        // Unless the session password has been marked as entered, PasswordStore.clearInstance() is
        // called right after the instance was filled.
        if (!PasswordStore.getHasNonDcNonSecuredActionSessionPasswordBeenEntered()) {
            PasswordStore.clearInstance();
        }

        return keyAndCerts;
    }

    /**
     * Prompts only while no keystore password is stored. After that, the stored password, alias
     * and key password are reused.
     */
    public static KeyAndCertificates getDCKeyAndCertificates(int keyUsageLevel, EciWindow parent) throws Exception {
        logger.debug("Getting key and certificates for DC user.");
        KeyAndCertificates keyAndCerts = null;

        PasswordStore ps = PasswordStore.getInstance();

        String keystorePassword = null;
        String keyPassword = null;
        int cryptParamDisplay = 3;
        CryptParamDialog cryptParamDialog = null;

        if (ps.getKeyStorePassword() == null) {
            if (PasswordStore.isDCUserAndDisplayAlias()) {
                cryptParamDisplay = 1;
            }

            cryptParamDialog = new CryptParamDialog(parent, cryptParamDisplay);
            cryptParamDialog.showDialog();
            // Same precedence as the non-DC path: the configured property overrides the dialog
            // entry.
            keystorePassword = getProperties().getProperty("cipher.keystore.password", cryptParamDialog.getKeyStorePassword());
            keyPassword = cryptParamDialog.getKeyPassword();

            String alias = cryptParamDialog.getAlias();
            try {
                // Checked with the key password as typed, before it may be replaced by the
                // keystore password below.
                PasswordStore.checkKeyPasswordValidity(cryptParamDialog.isKeyPasswordSameAsKeystorePassword(),
                        keyPassword,
                        CryptUtilWrapper.getInstance().getKeyPassword(alias));
            } catch (EciClientException e) {
                throw e;
            }

            if (cryptParamDialog.isKeyPasswordSameAsKeystorePassword()) {
                keyPassword = keystorePassword;
            }
            keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(
                    keystorePassword, cryptParamDialog.getAlias(), keyPassword);

            // Storing the keystore password sends later calls to the cached branch.
            ps.setKeyStorePassword(keystorePassword);
            ps.setKeyPassword(keyPassword);
            ps.setKeyAlias(cryptParamDialog.getAlias());
            ps.setKeyAndCerts(keyAndCerts);
            ps.setTimeSet(new Date());
        } else {

            // A password can be stored without keys. In that case the keys are loaded once from
            // the stored values and kept.
            if (ps.getKeyAndCerts() == null) {
                ps.setKeyAndCerts(CryptUtilWrapper.getInstance().getKeyAndCertificates(
                        ps.getKeyStorePassword(),
                        ps.getKeyAlias(),
                        ps.getKeyPassword()));
            }

            keyAndCerts = ps.getKeyAndCerts();
        }

        return keyAndCerts;
    }

}
