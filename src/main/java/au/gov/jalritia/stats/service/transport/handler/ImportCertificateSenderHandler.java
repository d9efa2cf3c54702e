/*
 * Builds the request that asks the server for a certificate. It sends the operation, version and
 * transaction metadata, then the request ID that CryptUtil maps to the given alias, and finally
 * closes the sender.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.crypt.CryptUtil;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.util.MetadataHelper;

import org.apache.log4j.Logger;

public class ImportCertificateSenderHandler extends AbstractSenderHandler {
  private static final Logger logger =
    Logger.getLogger(ImportCertificateSenderHandler.class);

  private CryptUtil util;
  private String alias;
  private String transactionID;

  public ImportCertificateSenderHandler(CryptUtil util, String alias, String transactionID)
  {
    this.util = util;
    this.alias = alias;
    this.transactionID = transactionID;
  }

  public void doSend(Sender sender) throws Exception
  {
    logger.debug("doSend() called");

    sender.putMetaData("operation", ServerParamOperation.OPERATION_FETCH_CERTIFICATE.toString());
    MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);
    MetadataHelper.addTransactionMetadata(sender, transactionID);

    // The mapped ID travels as its text form under the tbRequestID data key.
    sender.sendData("tbRequestID", String.valueOf(util.getIDFromMap(alias)));

    sender.close();
  }

}
