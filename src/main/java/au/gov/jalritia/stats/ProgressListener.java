package au.gov.jalritia.stats;

/**
 * Progress Listener interface to notify progress update visually
 * 
 */
public interface ProgressListener {
	/**
	 * Implementations may throw CancelledException to stop the caller's work.
	 */
	void setDescription(String description) throws CancelledException;

	void setPercentComplete(int percent);
}
