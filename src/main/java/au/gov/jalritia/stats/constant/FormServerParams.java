/*
 * Request keys for the form server, grouped as operation, common and data server keys. OPERATION
 * and ABN repeat the names and values found in RmServerParams and EciMimeServerParams, so a class
 * implementing two of these interfaces must qualify them, or Java reports an ambiguous reference.
 */
package au.gov.jalritia.stats.constant;

public interface FormServerParams {

	// endpoint operations
	public static final String OPERATION = "OPERATION";

	// common params

	public static final String ABN = "ABN";
	public static final String NUMBER_OF_FORMS = "NUMBER_OF_FORMS";

	// data server params

	public static final String EMAIL = "EMAIL";

	public static final String SRC_FLAG = "SRC_FLAG";

	public static final String FORM_CODE = "FORM_CODE";
	public static final String FORM_VERSION = "FORM_VERSION";
	public static final String REQUEST_ABN = "REQUEST_ABN";
	public static final String EXISTING_FORMS = "EXISTIMG_FORMS";
	public static final String LIST_ENTITY = "LIST_ENTITY";
	public static final String PERIOD_END_DATE = "PERIOD_END_DATE";

	public static final String CONSOLIDATION_ID = "CONSOLIDATION_ID";

	public static final String RETURN_ID = "RETURN_ID";
	public static final String RETURN_VERSION = "RETURN_VERSION";

	public static final String PACKAGE_ID = "PACKAGE_ID";

}
