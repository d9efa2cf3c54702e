/*
 * Holds the key and certificates used to encrypt a submission, with the crypto option codes and
 * settings for the credential dialog. verifyPassword picks one of three paths from the user type
 * held in PasswordStore and the Auskey option: a keystore-password dialog, a full alias and
 * key-password dialog, or the Auskey helper. Each path sets keyAndCerts, and the two dialog paths
 * also cache passwords in PasswordStore with a timestamp. Subclasses override init to call the
 * setters, and callers then read the key and option codes through the getters.
 */
package au.gov.jalritia.stats.service.impl;

import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.service.CryptService;
import au.gov.jalritia.stats.util.AuskeyPasswordHelper;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.awt.Frame;
import java.util.Date;

public abstract class CryptServiceImpl implements CryptService {
    /**
     * An empty string means the password typed in the dialog is used; any other value replaces
     * what the user typed.
     */
    private String defaultKeystorePassword = "";
    private String description = "Please enter password";
    private KeyAndCertificates keyAndCerts = null;

    // crypto option codes passed to the transport layer
    private int cryptoOptionSender = 3;
    /**
     * verifyPassword switches the sender code to 2 for non-DC users, and the change stays for
     * later getter calls on this instance.
     */
    private int cryptoOptionReceiver = 4;

    private Frame parentView = null;
    private int width = 600;
    private int height = 400;

    public CryptServiceImpl(Frame parent) {
        parentView = parent;
    }
    protected void init() {}
    public KeyAndCertificates getKeyAndCerts() {
        return keyAndCerts;
    }
    public void setKeyAndCerts(KeyAndCertificates keyAndCerts) {
        this.keyAndCerts = keyAndCerts;
    }
    public int getCryptoOptionSender() {
        return cryptoOptionSender;
    }
    public int getCryptoOptionReceiver() {
        return cryptoOptionReceiver;
    }
    public void setDescription(String desc) {
        this.description = desc;
    }
    public void setDialogWidth(int width) {
        this.width = width;
    }
    public void setDialogHeight(int height) {
        this.height = height;
    }
    public void setDefaultKeystorePassword(String keystorePwd) {
        this.defaultKeystorePassword = keystorePwd;
    }

    /**
     * The display code starts at 3 and the description at whatever was set before; non-DC users
     * get code 34 with "Please enter keystore password", and DC users shown an alias list get code
     * 1 with "Please select key name", overriding any earlier setDescription.
     */
    public void verifyPassword() throws Exception {
        // display mode code for the crypt parameter dialog
        int cryptParamDisplay = 3;
        if (PasswordStore.isNonDCUser()) {
            cryptoOptionSender = 2;
            cryptoOptionReceiver = 4;
            cryptParamDisplay = 34;
            description = "Please enter keystore password";
        }else if(PasswordStore.isDCUserAndDisplayAlias()){
            cryptParamDisplay = 1;
            description = "Please select key name";
        }

        PasswordStore ps = PasswordStore.getInstance();
        if ( PasswordStore.isNonDCUser()){
            CryptParamDialog cryptParamDialog = new CryptParamDialog(parentView, description, cryptParamDisplay);
            cryptParamDialog.showDialog(width, height);

            String keystorePassword="";
            if (defaultKeystorePassword != null && defaultKeystorePassword.equals("")) {
                keystorePassword = cryptParamDialog.getKeyStorePassword(); //entered by user
            } else {
                keystorePassword = defaultKeystorePassword;  // use default
            }

            // Non-DC users supply only the keystore password, so alias and key password are passed
            // as null.
            keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, null, null);

            ps.setKeyStorePassword(keystorePassword);
            ps.setKeyAndCerts(keyAndCerts);
            ps.setTimeSet(new Date());

        }else if(!OptionsModel.getInstance().isAuskeyEnabled()){

            CryptParamDialog cryptParamDialog = new CryptParamDialog(parentView, description, cryptParamDisplay);
            cryptParamDialog.showDialog(width, height);

            String keystorePassword="";
            if (defaultKeystorePassword != null && defaultKeystorePassword.equals("")) {
                keystorePassword = cryptParamDialog.getKeyStorePassword(); //entered by user
            } else {
                keystorePassword = defaultKeystorePassword;  // use default
            }
            String keyPassword = cryptParamDialog.getKeyPassword();
            String alias = cryptParamDialog.getAlias();

            //check validity of key/keystore password combination
            PasswordStore.checkKeyPasswordValidity(cryptParamDialog.isKeyPasswordSameAsKeystorePassword(),
                    keyPassword,
                    CryptUtilWrapper.getInstance().getKeyPassword(alias));

            // The validity check above receives the key password as typed; only after it is the
            // key password replaced by the keystore password when the dialog says they are the
            // same.
            if (cryptParamDialog.isKeyPasswordSameAsKeystorePassword()) {
                keyPassword = keystorePassword;
            }

            keyAndCerts = CryptUtilWrapper.getInstance().getKeyAndCertificates(keystorePassword, alias, keyPassword);

            ps.setKeyStorePassword(keystorePassword);
            ps.setKeyPassword(keyPassword);

            // Only DC users get the alias and loaded keys cached; others have just the passwords
            // and the time stored.
            if(PasswordStore.isDCUser()){
                ps.setKeyAlias(alias);
                ps.setKeyAndCerts(keyAndCerts);
            }

            ps.setTimeSet(new Date());
        } else {
            // The Auskey path shows no dialog and updates nothing in PasswordStore; the keys come
            // from the helper and may be null.
            keyAndCerts = AuskeyPasswordHelper.getAuskeyKeyAndCerts();
            if (keyAndCerts == null) {
                return;
            }
        }
    }
}
