/*
 * Tags outgoing messages, and recognises incoming ones, that use signature protocol 2.0, carried
 * in the message metadata under SIGNATURE_PROTOCOL_VERSION. A receiver is switched to that
 * protocol only when the key holds "2.0" and the receiver is a CryptoReceiver.
 */
package au.gov.jalritia.stats.crypt;

import au.gov.jalritia.stats.service.transport.CryptoReceiver;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.service.transport.TransportException;

import org.apache.commons.lang.StringUtils;

public class AuskeyHelper {

    public static void updateRecieverIfAuskey(Receiver receiver) throws Exception {
        if (isAuskeyRequest(receiver)) {
            if (!(receiver instanceof CryptoReceiver)) {
                throw new IllegalStateException("Received a message with proto version 2, but receiver is not a CryptoReceiver");
            }
            CryptoReceiver cryptoReceiver = (CryptoReceiver) receiver;
            // This copies the metadata value, which isAuskeyRequest has just shown to be "2.0",
            // and then turns off forced local verification for this receiver.
            cryptoReceiver.setSignatureProtocolVersion(getProtocolVersion(cryptoReceiver));
            cryptoReceiver.setForceLocalVerification(false);
        }
    }
    
    public static void decorateSenderForAuskey(Sender sender) {
        // mark the message as using signature protocol 2.0
        sender.putMetaData("SIGNATURE_PROTOCOL_VERSION", "2.0");
    }
    
    public static boolean isAuskeyRequest(Receiver receiver) throws Exception {
        String protoVersion = getProtocolVersion(receiver);
        // StringUtils.equals is null-safe, so a message without the key simply yields false.
        return StringUtils.equals(protoVersion, "2.0");
    }
    
    private static String getProtocolVersion(Receiver receiver) throws TransportException {
        
        return (String) receiver.getMetaData().get("SIGNATURE_PROTOCOL_VERSION");
    }
}
