/*
 * Mutable dynamic validation rule built from string indicators and codes. The constructors turn a
 * Y indicator into true, a criticality name into a Criticality through valueOf, and a null error
 * text into an empty string. Besides its accessors, it can replace its rule text, swap between
 * primary and alternate form, text and table context, and copy itself through the longest
 * constructor. Dates pass through StatsUtil.newDate both when stored and when returned.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.constant.Criticality;

import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class DynamicValidationRuleDefault implements DynamicValidationRule {
    private long ruleId;
    private String ruleName;
    private String formCode;
    private int version;
    private String ruleText;
    private Criticality criticality;
    private String validationErrorText;
    private Date startDate;
    private Date endDate;
    private String tableCode;
    private boolean deleteRule = false;
    private boolean published = false;
    private String alternateFormCode;
    private String alternateRuleText;
    private String alternateTableCode;

    /**
     * Called first by the public constructors; deleteRule and published start false and version
     * starts at 0 unless set later.
     */
    private DynamicValidationRuleDefault() {
    }

    /**
     * Leaves criticality, error text, dates and table code null, so isTableRule is false; copy
     * calls toString on criticality, so it needs a criticality this constructor does not set.
     */
    public DynamicValidationRuleDefault(long ruleId, String ruleName, String formCode, String ruleText) {
        this();
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.formCode = formCode;
        this.ruleText = ruleText;
    }

    public DynamicValidationRuleDefault(long ruleId, String ruleName, String formCode, String ruleText,
            String criticality, String validationErrorText, String deleteRule) {
        this();
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.formCode = formCode;
        this.ruleText = ruleText;
        // A null error text becomes an empty string, so rules built here never return null from
        // getValidationErrorText. deleteRule is true only for Y or y; null or any other value
        // gives false.
        this.validationErrorText = validationErrorText == null ? "" : validationErrorText;
        this.criticality = Criticality.valueOf(criticality);
        this.deleteRule = "Y".equalsIgnoreCase(deleteRule);
    }

    /**
     * Leaves the alternate fields null, so calling switchRuleContext on a table rule built this
     * way sets form code, rule text and table code to null.
     */
    public DynamicValidationRuleDefault(long ruleId, String ruleName, String formCode, int version, String ruleText,
            String criticality, String validationErrorText, Date startDate, Date endDate, String tableCode,
            String deleteRule, String publishedIndicator) {
        this();
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.formCode = formCode;
        this.version = version;
        this.ruleText = ruleText;
        this.criticality = Criticality.valueOf(criticality);
        this.validationErrorText = validationErrorText == null ? "" : validationErrorText;
        this.startDate = StatsUtil.newDate(startDate);
        this.endDate = StatsUtil.newDate(endDate);
        this.tableCode = tableCode;
        this.deleteRule = "Y".equalsIgnoreCase(deleteRule);
        this.published = "Y".equalsIgnoreCase(publishedIndicator);
    }

    public DynamicValidationRuleDefault(long ruleId, String ruleName, String formCode, int version, String ruleText,
            String criticality, String validationErrorText, Date startDate, Date endDate, String tableCode,
            String deleteRule, String publishedIndicator, String alternateFormCode, String alternateRuleText,
            String alternateTableCode) {
        // Fills the shared fields through the twelve-argument constructor, then adds the alternate
        // context; copy uses this constructor so every field is carried.
        this(ruleId, ruleName, formCode, version, ruleText, criticality, validationErrorText, startDate, endDate,
                tableCode, deleteRule, publishedIndicator);
        this.alternateFormCode = alternateFormCode;
        this.alternateRuleText = alternateRuleText;
        this.alternateTableCode = alternateTableCode;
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

    /**
     * Replaces the whole rule text; copy, toString and switchRuleContext all see the new text
     * afterwards.
     */
    @Override
    public void replaceRuleTextWithData(String ruleText) {
        this.ruleText = ruleText;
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
    public Date getStartDate() {
        return StatsUtil.newDate(startDate);
    }

    @Override
    public Date getEndDate() {
        return StatsUtil.newDate(endDate);
    }

    @Override
    public String getTableCode() {
        return tableCode;
    }

    @Override
    public boolean isTableRule() {
        // A null, empty or whitespace-only table code makes this false, which also turns
        // switchRuleContext into a no-op.
        return StringUtils.isNotBlank(tableCode);
    }

    @Override
    public boolean isDeleteRule() {
        return deleteRule;
    }

    /**
     * Fixed for every rule of this class, whatever it was built from.
     */
    @Override
    public Boolean getCheckAtClient() {
        return Boolean.TRUE;
    }

    /**
     * Always C, regardless of the constructor used.
     */
    @Override
    public String getApplicationLevel() {
        return "C";
    }

    @Override
    public boolean isPublished() {
        return published;
    }

    @Override
    public String getAlternateFormCode() {
        return alternateFormCode;
    }

    @Override
    public String getAlternateRuleText() {
        return alternateRuleText;
    }

    @Override
    public String getAlternateTableCode() {
        return alternateTableCode;
    }

    @Override
    public DynamicValidationRule copy() {
        // Rebuilds the rule from its current state. The booleans are written back as Y or N, so
        // the constructor's Y test restores them. The current text and context are carried over,
        // so a switched or rewritten rule copies as switched or rewritten.
        DynamicValidationRule copy = new DynamicValidationRuleDefault(ruleId, ruleName, formCode, version, ruleText,
                criticality.toString(), validationErrorText, startDate, endDate, tableCode, deleteRule ? "Y" : "N",
                published ? "Y" : "N", alternateFormCode, alternateRuleText, alternateTableCode);
        return copy;
    }

    @Override
    public void switchRuleContext() {
        // Only table rules switch. For formCode A with alternateFormCode B, one call leaves A as
        // the alternate and B as the form code, and a second call restores A. If the alternate
        // table code is blank, the switched rule is no longer a table rule, and a later call
        // returns here without swapping back.
        if (!isTableRule()) {
            return;
        }
        // Held in locals because the primary fields are overwritten before the alternates are
        // assigned.
        String originalFormCode = formCode;
        String originalRuleText = ruleText;
        String originalTableCode = tableCode;

        formCode = alternateFormCode;
        ruleText = alternateRuleText;
        tableCode = alternateTableCode;

        alternateFormCode = originalFormCode;
        alternateRuleText = originalRuleText;
        alternateTableCode = originalTableCode;
    }

    @Override
    public String toString() {
        return "DynamicValidationRuleDefault [alternateFormCode=" + alternateFormCode + ", alternateRuleText="
                + alternateRuleText + ", alternateTableCode=" + alternateTableCode + ", criticality=" + criticality
                + ", deleteRule=" + deleteRule + ", endDate=" + endDate + ", formCode=" + formCode + ", published="
                + published + ", ruleId=" + ruleId + ", ruleName=" + ruleName + ", ruleText=" + ruleText
                + ", startDate=" + startDate + ", tableCode=" + tableCode + ", validationErrorText="
                + validationErrorText + ", version=" + version + "]";
    }

}
