/*
 * Handles the reply to a certificate request. The reply must be signed and must contain a
 * tbRequestID entry, and that value must be a 14-character number. The number is stored against
 * the alias in the CryptUtilWrapper ID map, which is saved at once. Each check that fails raises
 * EciClientException with a user-facing message, and the receiver is closed in a finally block
 * before the value checks run.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.action.GenerateCertificateRequestAction;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.service.transport.TransportFactory;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import org.apache.log4j.Logger;

public class GenerateCertificateRequestReceiverHandler implements ReceiverHandler {

    private static final Logger logger = Logger.getLogger(GenerateCertificateRequestReceiverHandler.class);

    private GenerateCertificateRequestAction generateCertificateRequestAction;
    private String alias;

    public GenerateCertificateRequestReceiverHandler(String alias, GenerateCertificateRequestAction generateCertificateRequestAction) {
        this.generateCertificateRequestAction = generateCertificateRequestAction;
        this.alias = alias;
    }

    public void doReceive(Receiver receiver) throws Exception {
        logger.debug("doReceive() called");

        //
        // The server's return is required to be signed.
        //
        int cryptoOptions = TransportFactory.getCryptoOptions(receiver);

        // Checked before any entry is read.
        if (!TransportFactory.isSigned(cryptoOptions)) {
            throw new EciClientException("The received data was not signed.");
        }

        String name;
        String sData = "";
        // Set only when tbRequestID is found, which separates a missing entry from one whose value
        // is empty.
        boolean done = false;
        try {
        while (null != (name = receiver.getNextEntry(CryptUtilWrapper.getInstance().getTrustedAnchors()))) {
        	// Updates the progress text once per entry read.
        	generateCertificateRequestAction.setDescription("Read the response from server...");
        	
            // The first tbRequestID entry wins, and any remaining entries are not read before the
            // receiver is closed.
            if (name.equals("tbRequestID")) {
            	sData = receiver.getDataString(CryptUtilWrapper.getInstance().getTrustedAnchors());
            	done = true;
            	break;
            }
        }
        } finally {
            receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
        }

        if (!done) {
            logger.debug("The received data does not contain a valid response (14 digit unique number).");
            throw new EciClientException("The received data does not contain a valid response (14 digit unique number).");
        }

        long nCertReturnKey = 0;

        // Length is checked on the trimmed value, but parseLong below gets the untrimmed string.
        // So " 12345678901234" passes here and then fails parsing.
        if(sData == null || sData.trim().length() != 14){
            logger.debug("The certificate request didn't return a valid response (14 digit unique number).");
        	throw new EciClientException("There is some problem in processing your certificate request. Please contact APRA D2A HelpDesk.");
        }
        try{
        	// A value with a non-digit, such as "1234567890123A", lands in the
        	// NumberFormatException branch.
        	nCertReturnKey = Long.parseLong(sData);
        }catch(NumberFormatException nfe){
            logger.debug("The certificate request received an invalid return. It doesn't contain a 11 digit unique number.");
        	throw new EciClientException("There is some problem in processing your certificate request. The return code doesn't seem to be correct. Please contact APRA D2A HelpDesk.");
        }

        try{
            // The alias maps to String.valueOf of the parsed number, so leading zeros are dropped:
            // "00000000000042" is stored as "42".
            CryptUtilWrapper.getInstance().addToIDMap(alias,String.valueOf(nCertReturnKey));
            CryptUtilWrapper.getInstance().saveIDMap();
        }catch(Exception e){
            logger.debug("Couldn't update AliasMap.");
        	throw new EciClientException("There is some problem in processing your certificate request. Couldn't update AliasMap. Please contact APRA D2A HelpDesk.");
        }
    	return;
    }
}
