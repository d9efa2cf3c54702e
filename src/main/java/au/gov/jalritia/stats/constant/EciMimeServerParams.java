/*
 * Request keys for OPERATION, ABN and certificate request fields. Most constant names differ from
 * their values, for example EMAIL holds "tbSubmitterName" and PKCS10 holds "taRequest", so the
 * value is what must be sent.
 */
package au.gov.jalritia.stats.constant;

public interface EciMimeServerParams {

	public static final String OPERATION = "OPERATION";
	public static final String ABN = "ABN";

	public static final String CN = "tbSubjectName";
	public static final String EMAIL = "tbSubmitterName";
	public static final String PKCS10 = "taRequest";
	public static final String CHALLENGE = "tbSubjectDN";
	public static final String TEMPLATE = "lbUsageOID";
	public static final String TEMPLATE_TYPE = "d2aUser";
	public static final String CERTIFICATE_KEY = "tbRequestID";

	public static final String CERTIFICATE = "CERTIFICATE";
}
