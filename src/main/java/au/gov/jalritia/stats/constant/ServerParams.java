/*
 * String constants for server calls: the operation query prefix, the four JNDI name keys that
 * ServerParamOperation binds to its operations, registration operation names, a date pattern and
 * data server parameter names.
 */
package au.gov.jalritia.stats.constant;

public class ServerParams {

	// constants
	public static final String OPERATION = "operation";
	/**
	 * This equals the prefix that ServerParamOperation.getOperationParam builds, so appending an
	 * operation name here gives the same string.
	 */
	public static final String OPERATION_PARAMETER = "?" + OPERATION + "=";
	public static final String FORM_JNDI_NAME = "formsEJB.jndi.name";
	public static final String RM_JNDI_NAME = "rmEJB.jndi.name";
	public static final String DATA_JNDI_NAME = "dataEjb.jndi.name";
	public static final String MAIL_JNDI_NAME = "eciMimeEjb.jndi.name";

	// operations
	public static final String REGISTER_FORM = "REGISTER_FORM";
	public static final String REGISTER_RETURN = "REGISTER_RETURN";
	public static final String REGISTER_PACKAGE = "REGISTER_PACKAGE";
	/**
	 * In date pattern letters this gives eight digits with no separators: year, month, then day.
	 */
	public static final String DATE_FORMAT = "yyyyMMdd";

	// common params
	public static final String ABN = "ABN";

	// data server params
	public static final String DATE_FROM = "dateFrom";
	public static final String DATE_TO = "dateTo";
	public static final String FRM_SET_ID = "frmSetId";
	public static final String FRM_REV_NUM = "frmRevNum";

	public static final String PACKAGE_REVISION_NUM = "packageRevisionNum";
	public static final String PACKAGE_DATA = "PACKAGE_DATA";
	public static final String FORM_LIST = "FORM_LIST";

	public static final String FORM_DATA = "FORM_DATA";
	public static final String EXTRACT_JAR = "EXTRACT_JAR";

}
