/*
 * Keeps two checksums for a return document in one shared instance: the one taken when it was
 * loaded and the latest one. Callers set the initialized checksum first, then call isReturnChanged
 * with the current document or checksum. The Document overloads hash the document through CryptMd5
 * and store the result as a string.
 */
package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.crypt.CryptMd5;

import org.w3c.dom.Document;

public class ReturnChecksumUtil {
	private static ReturnChecksumUtil instance = null;
	
	private String initializedChecksum = null;
	private String latestChecksum = null;
	
	private ReturnChecksumUtil() {
		
	}
	
	/**
	 * Creates the instance on first call, so every caller shares the same two checksum fields.
	 */
	public static ReturnChecksumUtil getInstance() {
		if(instance == null)
			instance = new ReturnChecksumUtil();
		return instance;
	}
	/**
	 * @return Returns the initializedChecksum.
	 */
	public String getInitializedChecksum() {
		return initializedChecksum;
	}
	/**
	 * @param initializedChecksum The initializedChecksum to set.
	 */
	public void setInitializedChecksum(String initializedChecksum) {
		this.initializedChecksum = initializedChecksum;
	}
	
	public void setInitializedChecksum(Document d2aDoc) {
		try{
			byte[] md5 = CryptMd5.calculateDocumentMD5(d2aDoc);
			this.initializedChecksum = CryptMd5.md5ToString(md5);
		}catch(Exception e){
			// The failure is only logged, and the previous initializedChecksum value stays in
			// place.
			LogMgr.logError("failed to set initialized checksum: " + e.getMessage());
		}
	}
	
	/**
	 * @return Returns the latestChecksum.
	 */
	public String getLatestChecksum() {
		return latestChecksum;
	}
	/**
	 * @param latestChecksum The latestChecksum to set.
	 */
	public void setLatestChecksum(String latestChecksum) {
		this.latestChecksum = latestChecksum;
	}
	
	public void setLatestChecksum(Document d2aDoc) {
		try{
			byte[] md5 = CryptMd5.calculateDocumentMD5(d2aDoc);
			this.latestChecksum = CryptMd5.md5ToString(md5);
		}catch(Exception e){
			LogMgr.logError("failed to calculate latest checksum: " + e.getMessage());
		}
	}
	
	public boolean isReturnChanged(String latestChecksum) {
		setLatestChecksum(latestChecksum);
		// A null checksum on either side counts as changed.
		if(this.initializedChecksum != null && latestChecksum != null)
			return !this.initializedChecksum.equals(latestChecksum);
		else
			return true;
	}
	
	public boolean isReturnChanged(Document d2aDoc) {
		setLatestChecksum(d2aDoc);
		// If hashing fails, latestChecksum keeps its earlier value and that value is compared. A
		// null latest against a set initialized checksum returns true.
		return this.initializedChecksum == null || !this.initializedChecksum.equals(latestChecksum);
	}
}
