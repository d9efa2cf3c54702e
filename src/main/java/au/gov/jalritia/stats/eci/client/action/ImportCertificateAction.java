/*
 * Installs certificates for a key alias the user chooses, under a progress dialog. It prompts for
 * the alias and passwords, checks the key password, loads the keystore and places the passwords in
 * the shared PasswordStore. It then runs a transport receive, whose sender and receiver handlers
 * do the fetch or the file install. PasswordStore is cleared only after the receive returns
 * normally. Any exception is logged with a random transaction ID and rethrown, and in that case no
 * clear is done.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciWindowControllerCrypt;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.eci.client.PasswordStore;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.handler.ImportCertificateReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.ImportCertificateSenderHandler;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.Date;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Installs certificates for the key alias chosen by the user.
 */
public class ImportCertificateAction extends MonitorAction
{
    private static final Logger logger = Logger.getLogger(ImportCertificateAction.class);
    /**
     * Supplies the parent window for the progress dialog and the parameter dialog.
     */
    private EciWindowControllerCrypt cryptController;

    /**
     * Initializes the object
     *
     * @param cryptController controller supplying the parent window
     */
    public ImportCertificateAction(EciWindowControllerCrypt cryptController)
    {
        super(StatsProperties.get("tools.security.installCertificate.text", "Install Certificate..."),
              cryptController.getWindow(),
              StatsProperties.get("certificateInstall.title",
                                  "Certificate Installation Progress"),
              Integer.parseInt(StatsProperties.get("certificateInstall.width",
                                                   "400")),
              Integer.parseInt(StatsProperties.get("certificateInstall.height",
                                                   "200")));

        this.cryptController = cryptController;

        EciAction.addDescriptionAndIcon(this,
                                        KeyEvent.VK_I, null,
                                        "tools.security.installCertificate.description",
                                        "tools.security.installCertificate.image");
    } // constructor

      /**
       * @throws Exception any failure, after it has been logged with the
       *                   transaction ID
       */
      @Override
      public void monitoredAction(ActionEvent actionEvent)
          throws Exception
      {
        // Created before the try so the catch can log it. It is also given to the sender handler.
        String transactionID = UUID.randomUUID().toString();
        try
        {
          // progresses the installation of the certificate
          int progress = 0;
  
          // number of different steps to show user progress
          int numberOfSteps = 5;
  
          // 100 / 5 gives 20, so progress is 20 after the dialog and 40 after the keystore loads.
          // The receiver handler is then given 40 and 20 to go on from.
          int progressInc = 100 / numberOfSteps;
  
          // The dialog value changes from 3 to 1 only when PasswordStore reports a DC user with
          // alias display.
          int cryptParamDisplay = 3;
  
          if (PasswordStore.isDCUserAndDisplayAlias())
          {
            cryptParamDisplay = 1;
          }
  
          CryptUtil util = CryptUtilWrapper.getInstance();
  
          CryptParamDialog cryptParamDialog =
              new CryptParamDialog(cryptController.getWindow(),
                                   cryptParamDisplay);
          setDescription("Prompt for security parameters...");
  
          cryptParamDialog.showDialog();
  
          progress += progressInc;
          setPercentComplete(progress);
          String alias = cryptParamDialog.getAlias();
  
          setDescription("Load key store...");
  
          // A configured keystore password takes priority over the one typed in the dialog.
          String keystorePassword = StatsProperties.getInstance().getProperty("cipher.keystore.password", cryptParamDialog.getKeyStorePassword());
          String tempKeyPassword = cryptParamDialog.getKeyPassword();
  
          try
          {
            // Runs before the same-as-keystore substitution below, so it sees the key password as
            // typed, together with the password stored for the alias. An EciClientException from
            // it ends the run unchanged.
            PasswordStore.checkKeyPasswordValidity(cryptParamDialog.isKeyPasswordSameAsKeystorePassword(),
                                                   tempKeyPassword,
                                                   CryptUtilWrapper.getInstance().getKeyPassword(alias));
          }
          catch (EciClientException e)
          {
            throw e;
          }
  
          // From this point, a key password set to follow the keystore password is replaced by the
          // keystore password.
          if (cryptParamDialog.isKeyPasswordSameAsKeystorePassword())
            tempKeyPassword = keystorePassword;
  
          String keyPassword = tempKeyPassword;
  
          // Loaded with no alias. Only the recipient certificate and verified signers are passed
          // to the transport call.
          KeyAndCertificates keyAndCerts =
              util.getKeyAndCertificates(keystorePassword,
                                         null,
                                         null);
  
          progress += progressInc;
          setPercentComplete(progress);
  
          // Both passwords and a timestamp are stored in the shared PasswordStore. The alias and
          // the loaded key and certificates are added only for DC users.
          PasswordStore ps = PasswordStore.getInstance();
          ps.setKeyStorePassword(keystorePassword);
          ps.setKeyPassword(keyPassword);
  
          if (PasswordStore.isDCUser())
          {
            ps.setKeyAlias(alias);
            ps.setKeyAndCerts(keyAndCerts);
          }
          ps.setTimeSet(new Date());
  
          setDescription("Import certificates...");
          ImportCertificateSenderHandler senderHandler =
              new ImportCertificateSenderHandler(util, alias,
                                                 transactionID);
          // The receiver gets the progress reached so far, the step size, both passwords and the
          // alias, so it can install into the keystore and update this action's progress.
          ImportCertificateReceiverHandler receiverHandler =
              new ImportCertificateReceiverHandler(progress,
                                                   progressInc,
                                                   util,
                                                   keystorePassword,
                                                   keyPassword,
                                                   alias,
                                                   this);
  
          // The URL is the servlet URL plus the fetch-certificate operation. The progress dialog
          // is the parent for the file chooser titled here.
          TransportFactory.getInstance().receive(new URL(StatsProperties.get("d2a.servletUrl") +
                                                         ServerParamOperation.OPERATION_FETCH_CERTIFICATE.getOperationParam()),
                                                 getProgressDialog(),
                                                 StatsProperties.get("certificateInstall.fileDialog.title",
                                                                     "Install Certificate From File"),
                                                 senderHandler,
                                                 receiverHandler,
                                                 OptionsModel.getInstance(),
                                                 2,
                                                 4,
                                                 null,
                                                 null,
                                                 keyAndCerts.recipientsCert,
                                                 keyAndCerts.verifiedSigners);
  
          // Reached only when the receive returns normally. On an exception, the stored passwords
          // are left in place.
          PasswordStore.clearInstance();
        }
        catch (Exception e)
        {
          // The exception is logged with the transaction ID and then rethrown unchanged.
          logger.error("Error in transaction with ID " + transactionID, e);
          throw e;
        }
      }
}
