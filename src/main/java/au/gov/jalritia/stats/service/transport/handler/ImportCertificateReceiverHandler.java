/*
 * Handles the server reply to a certificate fetch. It first checks that the reply is signed, then
 * walks its entries until one named CERTIFICATE. That entry is parsed as one or more X.509
 * certificates, which become the chain of the private key already stored under the alias, and the
 * keystore is saved. Progress on the import action advances by progressInc after parsing and again
 * after saving. The receiver is closed on every path through the loop, and a reply without a
 * CERTIFICATE entry raises EciClientException.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.crypt.ApraKeystore;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.crypt.KeystoreInterface;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.action.ImportCertificateAction;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ImportCertificateReceiverHandler implements ReceiverHandler {
  private static final Logger logger =
    Logger.getLogger(ImportCertificateReceiverHandler.class);

  /**
   * progress is the running percentage shown on the action, and each step adds progressInc; for
   * example, 40 with an increment of 20 becomes 60, then 80.
   */
  private int progress, progressInc;
  private CryptUtil util;
  private String keystorePassword;
  private String keyPassword;
  private String alias;
  private ImportCertificateAction importCertificateAction;

  public ImportCertificateReceiverHandler(int progress, int progressInc,
      CryptUtil util, String keystorePassword, String keyPassword,
      String alias, ImportCertificateAction importCertificateAction)
  {
    this.progress = progress;
    this.progressInc = progressInc;
    this.util = util;
    this.keystorePassword = keystorePassword;
    this.keyPassword = keyPassword;
    this.alias = alias;
    this.importCertificateAction = importCertificateAction;
  }

  public void doReceive(Receiver receiver) throws Exception {
    logger.debug("doReceive() called");

    String name;
    int cryptoOptions = TransportFactory.getCryptoOptions(receiver);
    if (!TransportFactory.isSigned(cryptoOptions))
    {
      throw new EciClientException("The received data was not signed.");
    }
    boolean done = false;

    try {
    // Each entry is read against the trusted anchors, and entries with other names are skipped.
    // The loop ends at the first CERTIFICATE entry, or when getNextEntry returns null.
    while (null != (name =
        receiver.getNextEntry(CryptUtilWrapper.getInstance().getTrustedAnchors())))
    {
      importCertificateAction.setDescription("Install certificate...");
      if (name.equals("CERTIFICATE"))
      {
        byte[] cert = receiver.getDataBytes(CryptUtilWrapper.getInstance().getTrustedAnchors());
        KeystoreInterface keystoreInterface = util.getKeystore(keystorePassword.toCharArray());
        // Replacing the key entry needs the raw KeyStore, and only the ApraKeystore wrapper
        // exposes it through getInternal.
        if (!(keystoreInterface instanceof ApraKeystore)) {
          throw new IllegalStateException("Import certificate should not be actioned with non apra keystores");
        }
        KeyStore ks = ((ApraKeystore)keystoreInterface).getInternal();

        // The key already held under the alias is reused, so the new certificates are paired with
        // it; the same key password both reads the entry and rewrites it.
        PrivateKey newKey = (PrivateKey) ks.getKey(alias, keyPassword.toCharArray());
        CertificateFactory certificatefactory = null;
        try {
          certificatefactory = CertificateFactory.getInstance("X.509");
        } catch (Exception exception) {
          throw new NoSuchProviderException("ERROR: installNewCert failed."
              + exception.getMessage());
        }

        List certificateList = new ArrayList();

        ByteArrayInputStream bytearrayinputstream;
        X509Certificate x509certificate;

        // The bytes may hold several concatenated certificates. generateCertificate consumes one
        // per pass, and the loop stops when no bytes remain; the read order becomes the chain
        // order given to setKeyEntry.
        for (bytearrayinputstream = new ByteArrayInputStream(cert);
            bytearrayinputstream.available() > 0; certificateList
            .add(x509certificate)) {
          x509certificate = (X509Certificate) certificatefactory
          .generateCertificate(bytearrayinputstream);
        }

        X509Certificate certificates[] =
          (X509Certificate[]) certificateList
              .toArray(new X509Certificate[certificateList.size()]);
        importCertificateAction.setPercentComplete(progress += progressInc);
        importCertificateAction.setDescription("Save key store...");
        ks.setKeyEntry(alias, newKey, keyPassword
            .toCharArray(), certificates);

        util.saveKeyStore(keystorePassword.toCharArray(), null);
        importCertificateAction.setPercentComplete(progress += progressInc);
        done = true;
        break;
      }
    }
    } finally {
      receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
    }

    // done is set only after the keystore is saved, so this is reached after the receiver has been
    // closed.
    if (!done) {
      throw new EciClientException("The received data does not contain a certificate.");
    }
  }
}
