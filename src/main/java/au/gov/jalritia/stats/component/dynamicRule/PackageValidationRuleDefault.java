/*
 * A value object for one validation rule. Each constructor turns raw inputs (a criticality name, a
 * "Y" published indicator, error text that may be null) into typed fields, and the getters return
 * those fields unchanged. There are no setters, so the state is fixed once construction ends. The
 * no-argument constructor leaves every reference field null. Two answers are fixed rather than
 * stored: getCheckAtClient is always false and getApplicationLevel is always "D".
 */
package au.gov.jalritia.stats.component.dynamicRule;

import au.gov.jalritia.stats.constant.Criticality;

import org.apache.commons.lang.StringUtils;

public class PackageValidationRuleDefault implements PackageValidationRule {

    private long ruleId;
    private String ruleName;
    private String formCode;
    private int version;
    private String ruleText;
    private Criticality criticality;
    private String validationErrorText;
    private String tableCode;
    /**
     * These defaults are what the seven-argument constructor leaves behind, because it never sets
     * published, version or tableCode: they stay false, 0 and null.
     */
    private boolean published = false;
    private int formVersion = 0;

    public PackageValidationRuleDefault() {
    }

    /**
     * In this shorter form tableCode stays null, so isTableRule returns false, and the rule is
     * never published.
     */
    public PackageValidationRuleDefault(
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
        // Enum.valueOf needs the exact constant name. An unknown name throws
        // IllegalArgumentException and null throws NullPointerException, so construction fails
        // instead of storing a bad criticality.
        this.criticality = Criticality.valueOf(criticality);
        // Null error text becomes "", so after either argument constructor getValidationErrorText
        // never returns null.
        this.validationErrorText = validationErrorText == null ? "" : validationErrorText;
        this.formVersion = formVersion;
    }

    public PackageValidationRuleDefault(
            long ruleId,
            String ruleName,
            String formCode,
            int version,
            String ruleText,
            String criticality,
            String validationErrorText,
            String tableCode,
            String publishedIndicator,
            int formVersion) {
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.formCode = formCode;
        this.version = version;
        this.ruleText = ruleText;
        this.criticality = Criticality.valueOf(criticality);
        this.validationErrorText = validationErrorText == null ? "" : validationErrorText;
        this.tableCode = tableCode;
        // Only "Y" in any case counts as published: "y" gives true, while null, "N" or any other
        // text gives false.
        this.published = "Y".equalsIgnoreCase(publishedIndicator);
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
        // A rule counts as a table rule only when its table code holds a non-whitespace character.
        // For example, null, "" and "  " all give false, while "T1" gives true.
        return StringUtils.isNotBlank(tableCode);
    }

    @Override
    public Boolean getCheckAtClient() {
        // This value is fixed and boxed to Boolean.FALSE; no constructor takes a client indicator.
        return false;
    }

    @Override
    public String getApplicationLevel() {
        return "D";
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
        return "PackageValidationRuleDefault [criticality=" + criticality
                + ", formCode=" + formCode + ", formVersion=" + formVersion + ", published="
                + published + ", ruleId=" + ruleId + ", ruleName=" + ruleName + ", ruleText="
                + ruleText + ", tableCode=" + tableCode + ", validationErrorText="
                + validationErrorText + ", version=" + version + "]";
    }
}
