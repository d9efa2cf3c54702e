/*
 * Builds a forms-download request. The metadata names the get-forms operation and carries the
 * client version, transaction ID, ABN and source flag. The body sends the ABN, followed by one
 * FORM_CODE and FORM_VERSION pair per form. When the handler is called through doDecoratedSend,
 * optional Auskey metadata is added before this doSend runs.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.util.FormNameCodeVersion;
import au.gov.jalritia.stats.util.MetadataHelper;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class DownloadFormsSenderHandler extends AbstractSenderHandler {

    private static final Logger logger = Logger.getLogger(ImportCertificateSenderHandler.class);

    private String					primaryABN;
    private String 					sourceFlag;
    private String					transactionID;
    /**
     * doSend consumes this iterator, so a second send on the same handler sends the ABN with no
     * form pairs.
     */
    private Iterator<FormNameCodeVersion> 	formNameCodeVersions;
    
    public DownloadFormsSenderHandler(String primaryABN, String sourceFlag, Iterator<FormNameCodeVersion> formNameCodeVersions, String transactionID) {
          this.primaryABN = primaryABN;
          this.sourceFlag = sourceFlag;
          this.formNameCodeVersions = formNameCodeVersions;
          this.transactionID = transactionID;
    }

    @Override
	public void doSend(Sender sender) throws Exception {
    	logger.debug("doSend() called");
    	
    	sender.putMetaData("operation", ServerParamOperation.OPERATION_GET_FORMS.toString());
        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);
        MetadataHelper.addTransactionMetadata(sender, transactionID);
    	sender.putMetaData("ABN", primaryABN);
        sender.putMetaData("SRC_FLAG", sourceFlag);
        
    	sender.sendData("ABN", primaryABN);
    	// Pairs go out in iterator order, each FORM_VERSION directly after its FORM_CODE.
    	while (formNameCodeVersions.hasNext()) {
            FormNameCodeVersion ncv = formNameCodeVersions.next();
            sender.sendData("FORM_CODE", ncv.code);
            sender.sendData("FORM_VERSION", Integer.toString(ncv.version));
    	}

        // Closed last, after all data items have been sent.
        sender.close();
	}	
}
