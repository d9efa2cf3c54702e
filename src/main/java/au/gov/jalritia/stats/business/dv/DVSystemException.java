/*
 * DVException subtype that only forwards its message and optional cause.
 */
package au.gov.jalritia.stats.business.dv;

public class DVSystemException extends DVException {

	public DVSystemException(String msg) {
		super(msg);
	}

	public DVSystemException(String msg, Throwable e) {
		super(msg, e);
	}

}
