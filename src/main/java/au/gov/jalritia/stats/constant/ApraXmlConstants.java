/*
 * Holds the strings that name tags, attributes and keys for packages, returns, forms, rules,
 * entities, revisions and schema validation. Because this is an interface, every field is
 * implicitly public static final, and an implementing class can use the names without qualifying
 * them. Some constants share one value, and many constant names differ from their values, so code
 * that matches by string sees only the value.
 */
package au.gov.jalritia.stats.constant;

public interface ApraXmlConstants {

	/** Generic constants */
	public static final String RETURN_LIST = "returnList";
	public static final String PARTY_DATA = "partyData";
	public static final String PARTY_RETURN_LIST = "partyReturnList";
	public static final String ENTITY_LIST = "entityList";

	/** Data Constants */
	public static final String PACKAGE = "package";
	public static final String RETURN_PACKAGE = "returnPackage";
	public static final String RETURN = "return";
	public static final String RETURN_ID = "returnId";
	/**
	 * RETURN_NAME and NAME both hold "name", and NOTE and COMMENT both hold "comment", so code
	 * that switches on the value cannot tell either pair apart.
	 */
	public static final String RETURN_NAME = "name";
	public static final String FORM = "form";
	public static final String FORM_LIST = "formList";
	public static final String GROUP = "group";
	public static final String ITEM = "item";

	/** Rule Tags */
	public static final String NOTE = "comment";
	public static final String VALIDATION = "validation";
	public static final String MANDATORY = "mandatory";
	public static final String RULE = "rule";
	public static final String ERROR = "error";
	public static final String RESULT = "result";
	public static final String STATUS = "status";
	public static final String RULE_ID = "ruleId";
	public static final String RULE_NAME = "ruleName";
	public static final String COMMENT = "comment";
	public static final String DERIVATION = "derivation";
	public static final String CODE = "code";
	public static final String GUID = "guid";
	public static final String CONTEXT = "context";

	/** User and system managed attributes for Returns and Packages */
	public static final String SEQ = "seq";
	/**
	 * Names and values differ here; for example, SEQ_RETURN holds "seqNumReturn". Any stored data
	 * carries the value, so renaming the constant changes nothing there, but changing the value
	 * does.
	 */
	public static final String SEQ_RETURN = "seqNumReturn";
	public static final String SEQ_FORM = "seqNumForm";
	/**
	 * The three import source keys differ only in their middle word, so "d2aXmlImportSource" and
	 * "d2aXbrlImportSource" are separate keys from the plain "d2aImportSource".
	 */
	public static final String D2A_IMPORT_SOURCE = "d2aImportSource";
	public static final String D2A_XML_IMPORT_SOURCE = "d2aXmlImportSource";
	public static final String D2A_XBRL_IMPORT_SOURCE = "d2aXbrlImportSource";
	public static final String D2A_CLIENT_VERSION = "d2aClientVersion";

	public static final String ID = "id";
	/**
	 * DRAFT and SUBMITTED hold upper camel case values, "DraftPackage" and "SubmittedPackage",
	 * while their _NAME companions are lower camel case. Java string comparison is case-sensitive,
	 * so the case must be kept as it is.
	 */
	public static final String DRAFT = "DraftPackage";
	public static final String DRAFT_NAME = "draftName";
	public static final String SUBMITTED = "SubmittedPackage";
	public static final String SUBMITTED_NAME = "submittedPackageName";
	public static final String NAME = "name";
	public static final String FREQUENCY_NUMBER = "frequencyNumber";
	public static final String FREQUENCY_UNIT = "frequencyUnit";
	public static final String SUBMITTED_AT_APRA = "submittedAtAPRA";
	public static final String VERSION = "version";
	// ABN of package
	public static final String ABN = "ABN";

	public static final String LEGACY_ID = "legacyID";

	// Entity attributes
	public static final String ENTITY = "entity";
	public static final String PRIMARY_ENTITY = "primaryEntity";
	public static final String ENTITY_NAME = "entityName";
	public static final String PARTY_ID = "partyID";
	public static final String REPORTING_CONSOLIDATION_ID = "reportingConsolidationID";
	public static final String REPORTING_CONSOLIDATION = "reportingConsolidation";
	public static final String REPORTING_SUB = "reportingSub";
	public static final String REPORTING_CONSOLIDATION_TYPE = "reportingConsolidationType";

	// Period for package & return
	public static final String PERIOD = "period";
	/**
	 * Read with java.text date pattern letters, this gives a two-digit day, a short month name, a
	 * four-digit year, an unpadded hour on a 12-hour clock, two-digit minutes and then the AM/PM
	 * marker. The month name and the marker depend on the formatter's locale.
	 */
	public static final String LODGEMENT_DATE_FORMAT = "dd-MMM-yyyy h:mm a";

	// CheckSum
	public static final String CHECKSUM_TXT = "checksum_txt";

	// For on-line display & validation
	public static final String PERIOD_LIST = "periodList";
	public static final String DISPLAY_PERIOD = "displayPeriod";
	// For on-line display
	public static final String SCALE_FACTOR = "scaleFactor";
	public static final String PRECISION = "precision";

	public static final String UNIT = "unit";
	public static final String DECIMAL_PATTERN = "decimalPattern";
	public static final String FORM_TYPE = "formType";
	public static final String FORMAT_NAME = "formatName";
	// Used to hold the DueDate property of form.
	public static final String DUE_DATE = "dueDate";
	public static final String NUMBER = "number";

	// for form authentication.
	public static final String IS_DOWNLOADABLE = "downloadAvail";
	public static final String IS_CONFIRMABLE = "confirmAvail";

	/** Return revision tags stored in the package */

	public static final String RETURN_REVISION = "returnRevision";
	public static final String RETURN_REVISION_FOR_PACKAGE = "returnRevisionPackage";
	public static final String RET_SUB_ID = "retSubId";
	public static final String RET_REVISION_NUM = "retRevisionNum";
	public static final String FRM_SET_ID = "frmSetId";
	public static final String FRM_REVISION_NUM = "frmRevisionNum";
	public static final String LODGEMENT_DATE = "lodgementDate";
	public static final String REVISION_TYPE = "returnRevisionType";
	public static final String NIL_FORM_IND = "nilFormInd";

	/** Package revision Tags */

	public static final String PACKAGE_ID = "packageId";
	public static final String PACKAGE_NME = "packageNme";
	/**
	 * These values spell "Revison", and PACKAGE_SUB_ID holds "packageSubmitionId". Keys are
	 * matched by exact string, so the values must stay as written.
	 */
	public static final String PACKAGE_REVISON = "packageRevison";
	public static final String PACKAGE_REVISON_TYPE = "packageRevisonType";
	public static final String PACKAGE_REVISON_NUM = "packageRevisonNum";
	public static final String PACKAGE_SUB_ID = "packageSubmitionId";
	public static final String PACKAGE_RECEIPT_NO = "packageReceiptNo";
	public static final String PACKAGE_LODGEMENT_DATE = "packageLodgementDate";
	public static final String PACKAGE_REVISION_COMPLETE_IND = "packageRevisionCompleteInd";
	/**
	 * The names say LATEST and IND, but the values say "last" and "Flag", as in
	 * "lastRevisionFinalFlag".
	 */
	public static final String LATEST_REVISION_FINAL_IND = "lastRevisionFinalFlag";
	public static final String LATEST_REVISION_DRAFT_IND = "lastRevisionDraftFlag";
	public static final String PACKAGE_FINALISED_IND = "packageFinalisedInd";
	public static final String PACKAGE_LODGEMENT_REVISION_NUM = "packageLodgementRevisionNum";

	// DataType
	public static final String TYPE = "type";
	/**
	 * DATA_TYPE uses an underscore, "data_type", unlike TYPE and most of the camel case values
	 * here.
	 */
	public static final String DATA_TYPE = "data_type";

	public static final String DECORATE_MESSAGE = "decorateMessage";

	// Prefilled Data
	public static final String RECEIVED_DATA = "receivedData";
	public static final String RECEIVED_DATA_PERIOD = "receivedDataPeriod";
	public static final String RECEIVED_DATA_RETURN = "receivedDataReturn";

	public static final String TRUSTEE_CERTIFICATE_REQUIRED = "trusteeCertificateRequired";
	public static final String SECTOR = "sector";
	
	/** Validation Tags */
	public static final String OUTPUTMETHOD = "xml";
	public static final String SCHEMA = "schema";
	public static final String IMPORT = "import";
	public static final String ELEMENT = "element";
	public static final String ANNOTATION = "annotation";
	public static final String APPINFO = "appinfo";
	public static final String XMLNS = "xmlns";
	/**
	 * These hold prefixed qualified names such as "xmlns:xbrl". A string match on them succeeds
	 * only where the document uses that same prefix.
	 */
	public static final String XMLNS_XBRL = "xmlns:xbrl";
	public static final String XMLNS_HTML = "xmlns:html";
	public static final String NAMESPACE = "namespace";
	public static final String SCHEMA_LOCATION = "schemaLocation";
	public static final String TARGET_NAMESPACE = "targetNamespace";
	public static final String XML_LANG = "xml:lang";
	public static final String XBRL_LABEL = "xbrl:label";
	/**
	 * EMPTY holds lower-case "empty", while ScopeKeyType.EMPTY is upper case.
	 * ScopeKeyType.relaxValueOf("empty") still returns EMPTY, but only because the lookup fails
	 * and falls back to it.
	 */
	public static final String EMPTY = "empty";
	public static final String TRUE = "true";

	/**
	 * These values are the names of ScopeKeyType constants, so relaxValueOf(SCOPE_MONTH) returns
	 * MONTH. SCOPE_FORM, SCOPE_ENTITY, SCOPE_TIME, SCOPE_RPTSUB and SCOPE_CONTYPE give constants
	 * that isValid accepts, and SCOPE_PERIOD through SCOPE_WEEK give ones that isAcceptableTime
	 * accepts.
	 */
	public static final String SCOPE_FORM = "FORM";
	public static final String SCOPE_ENTITY = "ENTITY";
	public static final String SCOPE_TIME = "TIME";
	public static final String SCOPE_PERIOD = "PERIOD";
	public static final String SCOPE_YEAR = "YEAR";
	public static final String SCOPE_QUARTER = "QUARTER";
	public static final String SCOPE_MONTH = "MONTH";
	public static final String SCOPE_WEEK = "WEEK";
	public static final String SCOPE_RPTSUB = "RPTSUB";
	public static final String SCOPE_CONTYPE = "CONTYPE";

	public static final String VALIDATION_RPT = "validationReport";
	public static final String SEVERITY = "severity";

	/**
	 * These are comparison operator tokens, where "<>" means not equal. ">" and "<" are prefixes
	 * of ">=", "<=" and "<>", so a scan that matches by prefix has to try the two-character forms
	 * first.
	 */
	public static final String COND_NOT_EQUALS = "<>";
	public static final String COND_EQUALS = "=";
	public static final String COND_GREATER = ">";
	public static final String COND_GREATER_EQUALS = ">=";
	public static final String COND_LESS = "<";
	public static final String COND_LESS_EQUALS = "<=";
}
