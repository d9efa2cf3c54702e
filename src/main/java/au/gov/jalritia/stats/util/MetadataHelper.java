package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.D2aServerProperties;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.service.transport.Receiver;
import au.gov.jalritia.stats.service.transport.Sender;
import au.gov.jalritia.stats.service.transport.TransportException;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/** Utility class for setting and extracting metadata from transport Sender/Receiver objects */
public class MetadataHelper {

	/** Adds data identifying the transaction to the sender metadata */
	public static void addTransactionMetadata(Sender sender, String transactionID) throws UnknownHostException {
		// If the local host cannot be resolved, UnknownHostException is thrown after the
		// transaction ID is already set, so the source IP and computer name stay unset.
		sender.putMetaData("META_TRANSACTION_ID", transactionID);
	    sender.putMetaData("META_SRC_IP", InetAddress.getLocalHost().getHostAddress());
	    sender.putMetaData("META_COMPUTER_NAME",InetAddress.getLocalHost().getHostName());
	}
	
	/** Adds data identifying the application version to the sender metadata */
	public static void addVersionMetadata(Sender sender, String major, String minor) {
	    // validateClientVersion reads these same two keys on the receiving side, so renaming
	    // either one breaks the version check.
	    sender.putMetaData("MA_VERSION", major);
	    sender.putMetaData("MI_VERSION", minor);
	}
	
	/** Reads data identifying the transaction from the receiver metadata and logs it 
	 *  @return The transactionID
	 */
	public static String readAndLogTransactionID(Receiver receiver, Logger log) throws TransportException {
		// Null when the sender put no transaction ID; the log line then shows null.
		String transactionID = (String) receiver.getMetaData().get("META_TRANSACTION_ID");
		log.debug("Handling transaction with ID " + transactionID);
		return transactionID;
	}
	
	/** If the client version is older than the minimum required version, throws a StatsException */
	public static void validateClientVersion(Receiver receiver, D2aServerProperties serverProps)
			throws TransportException, StatsException {
        // Built before any check so that both failing branches throw the same message.
        StatsException upgradeRequiredException = new StatsException(serverProps.getForcedUpgradeMessage());
	    String major = (String) receiver.getMetaData().get("MA_VERSION"),
	           minor = (String) receiver.getMetaData().get("MI_VERSION");
	    // Both parts must be present; a client sending only one of them is also treated as 5.0.
	    if (null == major || null == minor) {
	        //clients that send no version are treated as version 5.0
	        major = "5";
	        minor = "0";
	    } 
	    String minMajor = serverProps.getD2aMajorVersion(),
	           minMinor = serverProps.getD2aMinorVersion();
	    //compare the client version to the server version
	    //NOTE: if the server version number format ever changes, this logic must also change
	    int majorCheck = compareVersionPart(minMajor, major);
	    // Versions compare by numeric value: a minimum major of "5" against a client "4"
	    // throws, and against "6" or "10" passes. The minor part only matters when the majors are equal.
	    if (majorCheck > 0) {
            throw upgradeRequiredException;
	    } else if (majorCheck == 0) {
	        if (compareVersionPart(minMinor, minor) > 0) {
	            throw upgradeRequiredException;
	        }
	    }
	}

	/**
	 * Compares two version parts such as "5", "3.1" or "10" dot by dot, each component by numeric
	 * value without parsing it ("3.1" &lt; "4" &lt; "10"); a missing component counts as 0.
	 */
	public static int compareVersionPart(String a, String b) {
	    String[] x = a.split("\\.");
	    String[] y = b.split("\\.");
	    for (int i = 0; i < Math.max(x.length, y.length); i++) {
	        String p = i < x.length ? x[i].replaceFirst("^0+(?!$)", "") : "0";
	        String q = i < y.length ? y[i].replaceFirst("^0+(?!$)", "") : "0";
	        int c = p.length() != q.length() ? p.length() - q.length() : p.compareTo(q);
	        if (c != 0) {
	            return c;
	        }
	    }
	    return 0;
	}
	
}
