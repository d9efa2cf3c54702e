/*
 * DVException subtype with message-only and message-plus-cause constructors, nothing more.
 */
package au.gov.jalritia.stats.business.dv;

public class DVTimeScopeException extends DVException {

	public DVTimeScopeException(String msg) {
		super(msg);
	}

	public DVTimeScopeException(String msg, Throwable e) {
		super(msg, e);
	}

}
