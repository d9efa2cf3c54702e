/*
 * Reads a response stream looking for a FORM_LIST entry, parses it into a ReturnList and exposes
 * the result through getMyPreviouslySubmittedReturns. Reading stops at the first FORM_LIST entry,
 * and the receiver is closed in a finally block. A missing list is reported as EciClientException
 * after closing. The request identifier given to the constructor is only stored and handed back,
 * defaulting to the current time.
 */
package au.gov.jalritia.stats.service.transport.handler;

import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.ReturnList;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.ReceiverHandler;
import au.gov.jalritia.stats.util.CryptUtilWrapper;

import java.io.InputStream;
import java.util.Calendar;

import org.apache.log4j.Logger;

public class DownloadPreviouslySubmittedReturnReceiverHandler implements ReceiverHandler {

    private static final Logger logger = Logger.getLogger(DownloadPreviouslySubmittedReturnReceiverHandler.class);
    /**
     * May be null; getMostRecentIdentifier fills it in on first request.
     */
    private Calendar mostRecentRequestIdentifier = null;
	ReturnList myPreviouslySubmittedReturns = null;
	
	public DownloadPreviouslySubmittedReturnReceiverHandler(Calendar mostRecentRequestIdentifier) {
		this.mostRecentRequestIdentifier = mostRecentRequestIdentifier;
	}

    public void doReceive(Receiver receiver) throws Exception {
        logger.debug("doReceive() called");

        // Reset on each receive and created only when a FORM_LIST entry arrives.
        myPreviouslySubmittedReturns = null;

        String name;
        try {
        while (null != (name = receiver.getNextEntry(CryptUtilWrapper.getInstance().getTrustedAnchors()))) {
            if (name.equals("FORM_LIST")) {
                InputStream in = receiver.getData(CryptUtilWrapper.getInstance().getTrustedAnchors());
                try {
                    ReturnList returns = new ReturnList();
                    returns.refresh(in);
                    // Assigned only after refresh returns. A parse failure therefore leaves the
                    // field null, and the exception propagates.
                    myPreviouslySubmittedReturns = returns;
                } finally {
                    in.close();
                }
                // Later entries are left unread, and the finally block closes the receiver.
                break;
            }
        }
        } finally {
            receiver.close(CryptUtilWrapper.getInstance().getTrustedAnchors());
        }

        if (myPreviouslySubmittedReturns == null) {
            throw new EciClientException("The received data does not contain a list of previously submitted data.");
        }
    }
    
	/**
	 * Creates the Calendar at most once and stores it, so repeated calls return the same instance.
	 */
	public Calendar getMostRecentIdentifier() {
		//
		// If no identifier was given, create a new one dated now
		//
		if ( mostRecentRequestIdentifier == null ) {
			mostRecentRequestIdentifier = Calendar.getInstance();
		}

		return mostRecentRequestIdentifier;
	}

	/**
	 * Null until a doReceive has found a FORM_LIST entry. It is also null after a failed receive,
	 * because doReceive clears it first.
	 */
	public ReturnList getMyPreviouslySubmittedReturns() {
		return myPreviouslySubmittedReturns;
	}

}
