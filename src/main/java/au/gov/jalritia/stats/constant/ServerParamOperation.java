/*
 * Lists the remote operations, each bound to one ServerParams key for its form, RM, data or mail
 * EJB. getOperationParam builds the query suffix for an operation, and getJndiLookup returns its
 * key.
 */
package au.gov.jalritia.stats.constant;

public enum ServerParamOperation {
	// get forms
	OPERATION_GET_FORMS_AND_LIST(ServerParams.FORM_JNDI_NAME),
	OPERATION_GET_FORMS(ServerParams.FORM_JNDI_NAME), // get forms
	OPERATION_GET_DYNAMIC_RULE_FROM_RULE_LIST(ServerParams.FORM_JNDI_NAME), // get
																// dynamic
																// rules
	OPERATION_UPGRADE_CHECK(ServerParams.FORM_JNDI_NAME), // upgrade check

	// resource manager operations
	OPERATION_SUBMIT(ServerParams.RM_JNDI_NAME), // submit
	OPERATION_SAVE_DRAFT(ServerParams.RM_JNDI_NAME), // save draft
	OPERATION_VALIDATE_PKG(ServerParams.RM_JNDI_NAME), // validate
													// package
	OPERATION_VIEW_CONFIRMATION(ServerParams.RM_JNDI_NAME), // preview
													// confirmation
	OPERATION_FINALIZE_PKG(ServerParams.RM_JNDI_NAME),
	OPERATION_PRE_FINALIZE_PKG(ServerParams.RM_JNDI_NAME),
	OPERATION_CONFIRM_CONFIRM_ERR(ServerParams.RM_JNDI_NAME),
	/** Data service operations */
	OPERATION_LIST(ServerParams.DATA_JNDI_NAME),
	OPERATION_LIST_RET_PKG(ServerParams.DATA_JNDI_NAME),
	OPERATION_GET(ServerParams.DATA_JNDI_NAME),
	/** Certificate operations */
	OPERATION_CREATE_CERTIFICATE(ServerParams.MAIL_JNDI_NAME),
	OPERATION_FETCH_CERTIFICATE(ServerParams.MAIL_JNDI_NAME);

	private final String jndiLookupName;

	private ServerParamOperation(String jndiLookupName) {
		this.jndiLookupName = jndiLookupName;
	}

	/**
	 * toString is not overridden, so it gives the constant name, and OPERATION_SUBMIT yields
	 * "?operation=OPERATION_SUBMIT". The key used is the lower-case ServerParams.OPERATION, not
	 * the "OPERATION" of the *ServerParams interfaces.
	 */
	public String getOperationParam() {
		return "?" + ServerParams.OPERATION + "=" + this.toString();
	}

	/**
	 * Returns the key string, such as "rmEJB.jndi.name" for the RM operations, not a looked-up
	 * object.
	 */
	public String getJndiLookup() {
		return this.jndiLookupName;
	}

}
