/*
 * A value object for one static validation rule. Its constructors parse a criticality name and "Y"
 * indicator strings into typed fields, and every getter returns a stored field or a fixed value.
 * Unlike the package rule class, it stores the client-check flag from an indicator string, and it
 * reports "F" as its application level. It has no setters, so a constructed rule does not change;
 * the no-argument constructor leaves every reference field null and both flags false.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import au.gov.jalritia.stats.constant.Criticality;

import org.apache.commons.lang.StringUtils;

public class StaticValidationRuleDefault implements StaticValidationRule {

    private long ruleId;
    private String ruleName;
    private String formCode;
    private int version;
    private String ruleText;
    private Criticality criticality;
    private String validationErrorText;
    private String tableCode;
    private boolean published = false;
    /**
     * This flag stays false unless the eleven-argument constructor receives a "Y" indicator.
     */
    private boolean checkAtClient = false;
    private int formVersion = 0;

    public StaticValidationRuleDefault() {
    }

    /**
     * This shorter form leaves version 0, tableCode null, published false and checkAtClient false,
     * so isTableRule returns false.
     */
    public StaticValidationRuleDefault(
            long ruleId,
            String ruleName,
            String formCode,
            String ruleText,
            String criticality,
            String validationErrorText,
            int formVersion) {
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.formCode = formCode;
        this.ruleText = ruleText;
        // The string must match a Criticality constant name exactly: an unknown name throws
        // IllegalArgumentException and null throws NullPointerException.
        this.criticality = Criticality.valueOf(criticality);
        // Null error text is stored as "", so getValidationErrorText never returns null after this
        // constructor or the longer one.
        this.validationErrorText = validationErrorText == null ? "" : validationErrorText;
        this.formVersion = formVersion;
    }

    public StaticValidationRuleDefault(
            long ruleId,
            String ruleName,
            String formCode,
            int version,
            String ruleText,
            String criticality,
            String validationErrorText,
            String tableCode,
            String publishedIndicator,
            String checkAtClientIndicator,
            int formVersion) {
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.formCode = formCode;
        this.version = version;
        this.ruleText = ruleText;
        this.criticality = Criticality.valueOf(criticality);
        this.validationErrorText = validationErrorText == null ? "" : validationErrorText;
        this.tableCode = tableCode;
        // Both indicators compare against "Y" while ignoring case, so "Y" and "y" give true, and
        // null, "N" or anything else gives false.
        this.published = "Y".equalsIgnoreCase(publishedIndicator);
        this.checkAtClient = "Y".equalsIgnoreCase(checkAtClientIndicator);
        this.formVersion = formVersion;
    }

    @Override
    public long getRuleId() {
        return ruleId;
    }

    @Override
    public String getRuleName() {
        return ruleName;
    }

    @Override
    public String getFormCode() {
        return formCode;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public String getRuleText() {
        return ruleText;
    }

    @Override
    public Criticality getCriticality() {
        return criticality;
    }

    @Override
    public String getValidationErrorText() {
        return validationErrorText;
    }

    @Override
    public String getTableCode() {
        return tableCode;
    }

    @Override
    public boolean isTableRule() {
        // The rule is a table rule only when tableCode is non-null and has a non-whitespace
        // character. For example, "  " gives false and "T1" gives true.
        return StringUtils.isNotBlank(tableCode);
    }

    @Override
    public Boolean getCheckAtClient() {
        // The boolean field is autoboxed, so this never returns null.
        return checkAtClient;
    }

    @Override
    public String getApplicationLevel() {
        // This value is fixed for every instance and does not come from any constructor argument.
        return "F";
    }

    @Override
    public boolean isPublished() {
        return published;
    }

    @Override
    public int getFormVersion() {
        return formVersion;
    }

    @Override
    public String toString() {
        return "StaticValidationRuleDefault [checkAtClient=" + checkAtClient + ", criticality="
                + criticality + ", formCode=" + formCode + ", formVersion=" + formVersion
                + ", published=" + published + ", ruleId=" + ruleId + ", ruleName=" + ruleName
                + ", ruleText=" + ruleText + ", tableCode=" + tableCode + ", validationErrorText="
                + validationErrorText + ", version=" + version + "]";
    }
}
