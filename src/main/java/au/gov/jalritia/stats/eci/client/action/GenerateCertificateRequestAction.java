/*
 * Runs the steps that create a new key pair and send a certificate request for it, while a
 * progress dialog is shown. It prompts for the security parameters and checks them, then loads the
 * keystore. It generates a PKCS#10 request into the internal keystore under the chosen alias,
 * saves the alias map and the keystore, and sends the wrapped request to the server. The transport
 * call gets both handlers, and the receiver handler is given this action. Any exception is logged
 * with a random transaction ID and then rethrown to the caller.
 */
package au.gov.jalritia.stats.eci.client.action;

import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.ApraKeystore;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.crypt.KeyAndCertificates;
import au.gov.jalritia.stats.crypt.KeystoreInterface;
import au.gov.jalritia.stats.eci.client.CryptParamDialog;
import au.gov.jalritia.stats.eci.client.EciAction;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciWindowControllerCrypt;
import au.gov.jalritia.stats.eci.client.MonitorAction;
import au.gov.jalritia.stats.eci.client.OptionsModel;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.service.transport.handler.GenerateCertificateRequestReceiverHandler;
import au.gov.jalritia.stats.service.transport.handler.GenerateCertificateRequestSenderHandler;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import sydavel.security.components.P10Util;

import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.security.KeyStore;
import java.util.Hashtable;
import java.util.UUID;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * Generates a new key pair and sends the resulting certificate request.
 */
public class GenerateCertificateRequestAction extends MonitorAction
{
    /**
     * Footer and header wrapped around the generated request text before it is sent. The CRLF
     * inside each marker puts the request body on lines of its own.
     */
    private static final String END_NEW_CERTIFICATE_REQUEST = "\r\n-----END NEW CERTIFICATE REQUEST-----";
    private static final String BEGIN_NEW_CERTIFICATE_REQUEST = "-----BEGIN NEW CERTIFICATE REQUEST-----\r\n";

    private static final Logger logger =
        Logger.getLogger(GenerateCertificateRequestAction.class);

    /**
     * Supplies the parent window for both the progress dialog and the parameter dialog.
     */
    private EciWindowControllerCrypt cryptController;

    public GenerateCertificateRequestAction(
            EciWindowControllerCrypt cryptController)
    {
        // The label, the progress dialog title and the dialog's width and height come from
        // properties, with the defaults given here. A width or height property that is not numeric
        // makes the constructor throw NumberFormatException.
        super(
            StatsProperties.get("tools.security.generateCertificateRequest.text", "Generate Security Key..."),
            cryptController.getWindow(),
            StatsProperties.get("certificateRequest.generator.title", "Security Key Generation Progress"),
            Integer.parseInt(StatsProperties.get("certificateRequest.generator.width", "400")),
            Integer.parseInt(StatsProperties.get("certificateRequest.generator.height", "200")));

        this.cryptController = cryptController;

        // Passes 0 as the key argument, where the other actions pass a KeyEvent key code.
        EciAction.addDescriptionAndIcon(
            this, 0,
            null,
            "tools.security.generateCertificateRequest.description",
            "tools.security.generateCertificateRequest.image");
    } // constructor

    /**
     * @throws EciClientException if user has not changed default keystore password
     */
    @Override
    public void monitoredAction(ActionEvent actionEvent) throws Exception
    {
        // Created before the try so the catch can log it. The same ID is also sent with the
        // request through the sender handler.
        String transactionID = UUID.randomUUID().toString();
        try
        {
            // Progress goes up by 20 after each of four steps, so the dialog shows 20, 40, 60 and
            // then 80 before the request is sent.
            int progress = 0;
            int numberOfSteps = 5;
            int progressInc = 20;
            int cryptParamDisplay = 15;

            setDescription("Prompt for security parameters...");
            CryptParamDialog cryptParamDialog =
                new CryptParamDialog(
                    cryptController.getWindow(),
                    cryptParamDisplay);
            // Every dialog value read below comes from this call.
            cryptParamDialog.showDialog();

            // check if current keystore password is different from initial password
            String initialPassword = StatsProperties.get(
                "cipher.keystore.initial.password", "changeMe");
            // An equal password stops the run before any key is generated or anything is saved.
            // With no property set, the value compared against is "changeMe".
            if (cryptParamDialog.getKeyStorePassword().equals(initialPassword))
                throw new EciClientException("You must change the key store password from the installation default (which is " + initialPassword + ").");

            // verify email is valid
            String email = cryptParamDialog.getEmail();
            try
            {
                // An address with no "@" is rejected before parsing, so "user.example" fails here.
                // A parse error is turned into the same message by the catch below.
                if (email.indexOf("@") < 0)
                    throw new EciClientException("You entered an invalid email address");
                InternetAddress[] addrList = InternetAddress.parse(email);
                if (addrList == null)
                    throw new EciClientException("You entered an invalid email address");
            }
            catch (AddressException ae)
            {
                throw new EciClientException("You entered an invalid email address");
            }

            String keyName = cryptParamDialog.getAlias();
            // Rejects a null alias and one made only of whitespace, such as "   ".
            if ((keyName == null)||(keyName.trim().length() == 0))
                throw new EciClientException("You cannot have a blank key name");

            progress += 20;
            setPercentComplete(progress);

            setDescription("Load key store...");
            // A configured keystore password takes priority, and the password typed in the dialog
            // is used only when the property is absent.
            String keystorePassword =
                StatsProperties.get("cipher.keystore.password",
                    cryptParamDialog.getKeyStorePassword());
            String keyPassword = cryptParamDialog.getKeyPassword();
            // The key password is replaced when the dialog returned none or the "same as
            // keystore" option is set. Otherwise the dialog value is kept as it is.
            if (keyPassword == null || cryptParamDialog.isKeyPasswordSameAsKeystorePassword()) keyPassword = keystorePassword;
            CryptUtil util = CryptUtilWrapper.getInstance();
            // Loaded with no alias or key password. Only its recipient certificate and verified
            // signers are used, for the send at the end.
            KeyAndCertificates keyAndCerts =
                util.getKeyAndCertificates(
                    keystorePassword, null, null);

            progress += 20;
            setPercentComplete(progress);

            setDescription(StatsProperties.get(
                "certificateRequest.keyGen.message",
                "Generate public/private key pair (may take a minute)..."));
            
            // Subject attributes of the request: the ABN as common name, plus the email. A
            // Hashtable throws NullPointerException on a null value, so a null ABN or email stops
            // the run here.
            Hashtable attrs = new Hashtable();
            attrs.put("commonName", cryptParamDialog.getABN());
            attrs.put("emailAddress", cryptParamDialog.getEmail());

            String keyAlgorithm = StatsProperties.get("cipher.keypair.generation.algorithm");

            // Read with no default. If the property is missing, parseInt receives null and throws
            // NumberFormatException.
            int keySize =
                Integer.parseInt(StatsProperties.getInstance()
                        .getProperty("cipher.asymmetric.key.size"));
            P10Util p10Util = new P10Util();

            KeystoreInterface ks = util.getKeystore(keystorePassword.toCharArray());
            // Only an ApraKeystore exposes the java.security.KeyStore that the request generator
            // takes together with the alias and key password. Any other keystore ends the run with
            // IllegalStateException.
            if (!(ks instanceof ApraKeystore))
            {
                throw new IllegalStateException("Generate certificate should not be actioned with non apra keystores");
            }

            KeyStore internalKeystore = ((ApraKeystore)ks).getInternal();

            ByteArrayOutputStream baos =
                p10Util.generateCertReq(attrs,
                    keyAlgorithm,
                    keySize,
                    internalKeystore,
                    cryptParamDialog.getAlias(),
                    keyPassword);
            // The request bytes are decoded with the platform default charset.
            String signingCertRequest = new String(baos.toByteArray());

            progress += 20;
            setPercentComplete(progress);

            setDescription("Save key store...");
            String sAlias = cryptParamDialog.getAlias();
            // Records the alias with the email and the ABN; the ABN is passed for both of the last
            // two arguments.
            util.addToAliasMap(
                sAlias,
                cryptParamDialog.getEmail(),
                cryptParamDialog.getABN(),
                cryptParamDialog.getABN());

            // The key password is recorded against the alias only when it differs from the
            // keystore password.
            if(!keyPassword.equals(keystorePassword))
            {
                util.updateAliasMap(sAlias, keyPassword);
            }

            // Both the alias map and the keystore are saved before the request is sent, so a
            // failed send still leaves the new alias and key on disk.
            util.saveAliasMap();
            util.saveKeyStore(keystorePassword.toCharArray(),
                    null);

            progress += 20;
            setPercentComplete(progress);

            setDescription("Send certificate requests...");
            String pkcs10sig =
                GenerateCertificateRequestAction.BEGIN_NEW_CERTIFICATE_REQUEST
                    + signingCertRequest
                    + GenerateCertificateRequestAction.END_NEW_CERTIFICATE_REQUEST;

            // The sender carries the ABN, email, wrapped request, challenge phrase and transaction
            // ID. The receiver gets the alias and this action.
            GenerateCertificateRequestSenderHandler senderHandler =
                new GenerateCertificateRequestSenderHandler(
                    cryptParamDialog.getABN(),
                    cryptParamDialog.getEmail(),
                    pkcs10sig,
                    cryptParamDialog.getChallengePhrase(),
                    transactionID);
            GenerateCertificateRequestReceiverHandler receiverHandler =
                new GenerateCertificateRequestReceiverHandler(sAlias, this);

            // The target URL is the configured servlet URL with the create-certificate operation
            // parameter appended. The certificates loaded earlier and the Auskey option are passed
            // along with the call.
            TransportFactory.getInstance().sendReceive(
                new URL(
                    StatsProperties.get("d2a.servletUrl")
                        + ServerParamOperation.OPERATION_CREATE_CERTIFICATE.getOperationParam()),
                senderHandler,
                receiverHandler,
                OptionsModel.getInstance(),
                2,
                4,
                null, null,
                keyAndCerts.recipientsCert,
                keyAndCerts.verifiedSigners,
                OptionsModel.getInstance().isAuskeyEnabled());
        }
        catch (Exception e)
        {
            // The exception is logged with the transaction ID and then rethrown unchanged.
            logger.error("Error in transaction with ID " + transactionID, e);
            throw e;
        }
    } // monitoredAction
    
}
