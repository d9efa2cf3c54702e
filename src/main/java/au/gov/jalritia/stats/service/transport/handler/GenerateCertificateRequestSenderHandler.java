/*
 * Sends a certificate creation request. It carries operation, version and transaction metadata,
 * then five form fields built from the constructor arguments and a fixed usage value, and closes
 * the sender afterwards.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.util.MetadataHelper;

import org.apache.log4j.Logger;

public class GenerateCertificateRequestSenderHandler extends AbstractSenderHandler {

    private static final Logger logger = Logger.getLogger(GenerateCertificateRequestSenderHandler.class);

    private String abn, email, pkcs10sig, challengePhrase, transactionID;
    
    public GenerateCertificateRequestSenderHandler(String abn, String email, String pkcs10sig, String challengePhrase, String transactionID) {
          this.abn = abn;
          this.email = email;
          this.pkcs10sig = pkcs10sig;
          this.challengePhrase = challengePhrase;
          this.transactionID = transactionID;
    }

    @Override
	public void doSend(Sender sender) throws Exception {
    	logger.debug("doSend() called");
    	sender.putMetaData("operation", ServerParamOperation.OPERATION_CREATE_CERTIFICATE.toString());
        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);  
        MetadataHelper.addTransactionMetadata(sender, transactionID);
        // The field names are the server's: abn goes as tbSubjectName, email as tbSubmitterName,
        // pkcs10sig as taRequest and challengePhrase as tbSubjectDN.
        sender.sendData("tbSubjectName", abn);
        sender.sendData("tbSubmitterName", email);
        sender.sendData("taRequest", pkcs10sig);
        sender.sendData("tbSubjectDN", challengePhrase);
        // A constant value, identical for every request from this handler.
        sender.sendData("lbUsageOID", "d2aUser");
        // Closed after all five fields.
        sender.close();
	}
}
