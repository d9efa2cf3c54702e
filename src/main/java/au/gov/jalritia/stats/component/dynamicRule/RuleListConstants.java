/*
 * Holds the string names used for rule-list XML elements and attributes, and the pieces of
 * rule-list file names. Callers must use the values exactly as written, because XML names are case
 * sensitive. ELEMENT_RULE_LIST and RULE_LIST_FILE_NAME_PREFIX hold the same text but are separate
 * constants, so changing one leaves the other as it is. The class has only static constants and no
 * methods.
 */
package au.gov.jalritia.stats.component.dynamicRule;

public class RuleListConstants {

    public static final String ATTRIBUTE_DELETE_STATIC_RULE = "deleteStaticRule";
    public static final String ATTRIBUTE_FORM_CODE = "formCode";
    public static final String ATTRIBUTE_ID = "id";
    public static final String ATTRIBUTE_RULE_NAME = "ruleName";
    public static final String ATTRIBUTE_PACKAGE_ID = "packageId";
    public static final String ATTRIBUTE_PARTY_ID = "partyId";
    public static final String ATTRIBUTE_PERIOD = "period";
    /**
     * The value ends in upper-case "ID", unlike the "Id" in partyId, packageId and returnId, so it
     * cannot be derived from the other names by a pattern.
     */
    public static final String ATTRIBUTE_REPORTING_CONSOLIDATION_ID = "reportingConsolidationID";
    public static final String ATTRIBUTE_RETURN_ID = "returnId";
    public static final String ATTRIBUTE_RETURN_VERSION = "returnVersion";
    public static final String ATTRIBUTE_TABLE_CODE = "tableCode";
    public static final String ATTRIBUTE_TIMESTAMP = "timeStamp";
    public static final String ATTRIBUTE_VERSION = "version";

    public static final String ELEMENT_CONFIRMATION = "confirmation";
    public static final String ELEMENT_CRITICALITY = "criticality";
    public static final String ELEMENT_ERROR_TEXT = "errorText";
    public static final String ELEMENT_FORM = "form";
    public static final String ELEMENT_RETURN = "return";
    public static final String ELEMENT_RULE_LIST = "ruleList";
    public static final String ELEMENT_RULE_TEXT = "ruleText";
    public static final String ELEMENT_VALIDATION_RULE = "validationRule";

    /**
     * The file-name parts are plain fragments. Note that RULE_LIST_FILE_NAME_VERSION_SEPARATOR
     * already includes the "_" of RULE_LIST_FILE_NAME_SEPARATOR.
     */
    public static final String RULE_LIST_FILE_NAME_PREFIX = "ruleList";
    public static final String RULE_LIST_FILE_NAME_SUFFIX = ".xml";
    public static final String RULE_LIST_FILE_NAME_SEPARATOR = "_";
    public static final String RULE_LIST_FILE_NAME_VERSION_SEPARATOR = "_v";

}
