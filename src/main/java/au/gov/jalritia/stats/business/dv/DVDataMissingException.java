/*
 * Subtype of DVException that passes a message and optional cause upward.
 */
package au.gov.jalritia.stats.business.dv;

public class DVDataMissingException extends DVException {

	public DVDataMissingException(String msg) {
		super(msg);
	}

	public DVDataMissingException(String msg, Throwable e) {
		super(msg, e);
	}

}
