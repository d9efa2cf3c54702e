package au.gov.jalritia.stats.constant;

/**
 * Values are compared as exact strings, so case matters.
 */
public class StatusCode {

	// Lodgement Confirmation status:values for RECEIVED and LOADING status
	public static final String PENDING = "PENDING";
	public static final String NOT_RECEIVED = "NOT_RECEIVED";

	public static final String RECEIVED = "RECEIVED";
	public static final String VALID = "VALID";
	public static final String INVALID = "INVALID";
	public static final String APPROVED = "APPROVED";
	public static final String REJECTED = "REJECTED";
	public static final String CONFIRMED = "CONFIRMED";
	public static final String INCOMPLETE = "INCOMPLETE";
	public static final String EXEMPT = "EXEMPT";

	// Lodgement Confirmation status:values for INITIALISE status
	public static final String INITIALISE = "INITIALISE";

	// values for Submission status
	public static final String SUCCESSFUL = "SUCCESSFUL";
	public static final String FAILED = "FAILED";

	// values for Validation status:
	public static final String CONFIRMATION = "CONFIRMATION";
	/**
	 * CONFIRMATION and MANDATORY are the full words. Criticality carries the letters "C" and "M".
	 */
	public static final String MANDATORY = "MANDATORY";

	// Returned status.
	public static final String NOT_REQUIRED = "NOT_REQUIRED";

	// Return Completion Indicator and Batch Completed Indicator values
	public static final String TRUE = "TRUE";
	/**
	 * Upper case, unlike ApraXmlConstants.TRUE, which is "true".
	 */
	public static final String FALSE = "FALSE";

	// Submitted by
	public static final String HEURISTIC_PASS = "HEURISTIC";

	// PAPER_LOADING Submitted by
	public static final String PAPER_PASS = "OVERRIDDEN";

	// PAPER_LOADING return presubmission flag
	public static final String PAPER_RETURN_IND_PRESUBMITTED = "P";

	// PAPER_LOADING return flag
	public static final String PAPER_RETURN_IND_TRUE = "Y";
	/**
	 * These flags share "Y" and "N" with the internal submission flags below, so a value means
	 * nothing without knowing its field.
	 */
	public static final String PAPER_RETURN_IND_FALSE = "N";

	// Internal Submission Indicator
	public static final String INTERNAL_SUBMISSION_IND_TRUE = "Y";
	public static final String INTERNAL_SUBMISSION_IND_FALSE = "N";

}
