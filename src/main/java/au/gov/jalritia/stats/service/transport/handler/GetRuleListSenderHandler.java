/*
 * Sends a dynamic rule list request. The primary ABN and source flag come from EntityDetails as
 * metadata. The body carries the child ABN, the return details given to the constructor, and one
 * code, version and consolidation id triple per form. Values from EntityDetails are read when
 * doSend runs, not when the handler is built.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.Version;
import au.gov.jalritia.stats.constant.ServerParamOperation;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.util.FormNameCodeVersion;
import au.gov.jalritia.stats.util.MetadataHelper;

import java.util.List;

import org.apache.log4j.Logger;

public class GetRuleListSenderHandler extends AbstractSenderHandler {

    private static final Logger logger = Logger.getLogger(GetRuleListSenderHandler.class);

    /**
     * Iterated once per send; its order fixes the order of the triples.
     */
    private final List<FormNameCodeVersion> formSet;
    private final String period, returnId, returnVersion, packageId;
    private String transactionID;

  public GetRuleListSenderHandler(List<FormNameCodeVersion> formSet, String period, String returnId, String returnVersion, String packageId, String transactionID) {
      this.formSet=formSet;
      this.period=period;
      this.returnId=returnId;
      this.returnVersion=returnVersion;
      this.packageId=packageId;
      this.transactionID = transactionID;
  }

    @Override
  public void doSend(Sender sender) throws Exception {
    	logger.debug("doSend() called");
        
    	sender.putMetaData("operation", ServerParamOperation.OPERATION_GET_DYNAMIC_RULE_FROM_RULE_LIST.toString());
        MetadataHelper.addVersionMetadata(sender, Version.D2AMAJOR_V, Version.D2AMINOR_V);
        MetadataHelper.addTransactionMetadata(sender, transactionID);
        String primaryAbn = EntityDetails.getInstance().getPrimaryABN();
    	String childAbn = EntityDetails.getInstance().getChildABN();
        // The metadata carries the primary ABN while the body carries the child ABN.
        sender.putMetaData("ABN", primaryAbn);

        String srcFlag = EntityDetails.getInstance().getSourceFlag();
        sender.putMetaData("SRC_FLAG", srcFlag);

    	sender.sendData("ABN", childAbn);    	    	
    	sender.sendData("PERIOD_END_DATE", period);
    	sender.sendData("RETURN_ID", returnId); 
    	sender.sendData("RETURN_VERSION", returnVersion);
    	sender.sendData("PACKAGE_ID", packageId);
    	// Each form sends FORM_CODE, FORM_VERSION and CONSOLIDATION_ID, in that order.
    	for (FormNameCodeVersion formDetails : formSet) {
    		sender.sendData("FORM_CODE", formDetails.getCode());
    		sender.sendData("FORM_VERSION", Integer.toString(formDetails.getVersion()));
    		// longValue() on a null consolidation id throws NullPointerException, which stops the
    		// send before close is reached.
    		sender.sendData("CONSOLIDATION_ID", Long.toString(formDetails.getConsolidationId().longValue()));
    	}

        // Closed only after every form has been sent.
        sender.close();
	}
}
