/*
 * Supplies the key, certificates and sender and receiver crypto option codes for transport, plus
 * setters configuring the password prompt that verifyPassword uses to obtain those keys.
 */
package au.gov.jalritia.stats.service;

import au.gov.jalritia.stats.crypt.KeyAndCertificates;

public interface CryptService {
    public KeyAndCertificates getKeyAndCerts();
    public int getCryptoOptionSender();
    public int getCryptoOptionReceiver();
    public void setDescription(String description);
    public void setDialogWidth(int width);
    public void setDialogHeight(int height);
    public void setDefaultKeystorePassword(String keystorePassword);
    public void verifyPassword() throws Exception;
    public void setKeyAndCerts(KeyAndCertificates keyAndCerts);
}
