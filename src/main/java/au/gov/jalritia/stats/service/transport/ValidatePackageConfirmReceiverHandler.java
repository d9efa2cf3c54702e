/*
 * Reads the MESSAGE metadata value from a reply and then closes the receiver against the trusted
 * anchors. getMessage returns that value afterwards.
 */
package au.gov.jalritia.stats.service.transport;

import au.gov.jalritia.stats.util.CryptUtilWrapper;

public class ValidatePackageConfirmReceiverHandler implements ReceiverHandler {
    // Message if any
    private String message = null;

    public String getMessage() {
        return message;
    }

    public void doReceive(Receiver receiver) throws Exception {

        message = (String) receiver.getMetaData().get("MESSAGE");

        receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());

    }

}
