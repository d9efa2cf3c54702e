/*
 * Keys, operation codes, status codes and message texts for RM requests and replies, held in an
 * interface so each field is implicitly public static final. OPERATION and ABN repeat the names
 * and values in FormServerParams and EciMimeServerParams, so a class implementing more than one of
 * them must qualify those names, as Java rejects an ambiguous unqualified reference.
 */
package au.gov.jalritia.stats.constant;

public interface RmServerParams {
	/**
	 * These are labels for the signature protocol version and its two blocks. The version values
	 * themselves are the "1.0" and "2.0" strings further down.
	 */
	public final static String SIGNATURE_PROTOCOL_VERSION_LABEL = "SIGNATURE_PROTOCOL_VERSION";
	public final static String SIGNATURE_PROTOCOL_TWO_SIG_BLOCK_LABEL = "SIGNATURE_PROTOCOL_TWO_SIG_BLOCK";
	public final static String SIGNATURE_PROTOCOL_TWO_DIGEST_BLOCK_LABEL = "SIGNATURE_PROTOCOL_TWO_DIGEST_BLOCK";

	// RM operations
	public static final String OPERATION = "OPERATION";

	// Entity ABN
	public static final String ABN = "ABN";
	public static final String EMAIL = "EMAIL";
	public static final String DATA = "DATA";
	public static final String RECEIPT_NUMBER = "RECEIPT_NUMBER";

	public static final String SRC_FLAG = "SRC_FLAG";

	public static final String MESSAGE = "MESSAGE";
	public static final String MD5_AS_STRING = "MD5_AS_STRING";
	public static final String XBRL = "XBRL";

	public static final String SUCCESS = "SUCCESS";
	public static final String SUCCESS_MESSAGE = "There are no validation errors or warnings.";
	public static final String NO_DRAFT_AVAILABLE = "NO_DRAFT_AVAILABLE";
	public static final String NO_DRAFT_AVAILABLE_MESSAGE = "There are no draft or submitted returns available to process.";

	
	public static final String PACKAGE_COMPLETED_AND_FINALISED = "PACKAGE_COMPLETED_AND_FINALISED";
	public static final String VALIDATION_ERROR = "VALIDATION_ERROR";
	public static final String FINALISE_ERROR = "FINALISE_ERROR";
	/**
	 * These messages contain embedded line breaks and end with ":\n", so a list of returns
	 * appended after them starts on its own line.
	 */
	public static final String RETURN_PKG_INCOMPLETE_FINALISE_ERROR = "Return package is incomplete. Please save a draft of all the returns \n listed below before submitting the return package:\n";
	public static final String RETURN_PKG_INCOMPLETE_VALIDATE_ERROR = "Return package is incomplete. Please save a draft of at least one \nthe returns listed below before validating the return package:\n";

	public static final String PACKAGE_NOT_COMPLETED = "PACKAGE_NOT_COMPLETED";
	public static final String PACKAGE_SUBMISSION_ID = "PACKAGE_SUBMISSION_ID";

	public static final String PACKAGE_REVISION_NUM = "PACKAGE_REVISION_NUM";

	public static final String PACKAGE_RECEIPT_NUM = "PACKAGE_RECEIPT_NUM";

	public static final String SIGNATURE_PROTOCOL_VERSION_ONE = "1.0";
	public static final String SIGNATURE_PROTOCOL_VERSION_TWO = "2.0";

	public static final String PACKAGE_ID = "PACKAGE_ID";
	public static final String PERIOD_END_DATE = "PERIOD_END_DATE";

	/**
	 * RETURN_STATUS_CDE_RECEIVED holds the same string as StatusCode.RECEIVED, and REVISION_TYPE_D
	 * the same as TypeCode.REVISION_DRAFT.
	 */
	public static final String RETURN_STATUS_CDE_RECEIVED = "RECEIVED";
	public static final String RETURN_STATUS_CDE_LOADING = "LOADING";

	public static final String REVISION_TYPE_D = "D";

	public static final String META_SRC_IP = "META_SRC_IP";
	public static final String META_TRANSACTION_ID = "META_TRANSACTION_ID";
	public static final String META_COMPUTER_NAME = "META_COMPUTER_NAME";
}
