/*
 * DVException subtype whose two constructors forward message and optional cause unchanged.
 */
package au.gov.jalritia.stats.business.dv;

public class DVEvaluationException extends DVException {

	public DVEvaluationException(String msg) {
		super(msg);
	}

	public DVEvaluationException(String msg, Throwable e) {
		super(msg, e);
	}

}
