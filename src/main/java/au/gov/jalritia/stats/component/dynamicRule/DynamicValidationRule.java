/*
 * Extends the base rule contract with what a dynamic rule needs: an active date range, a delete
 * flag, and an alternate form, text and table context. It also adds three operations that change
 * or duplicate the rule.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import au.gov.jalritia.stats.constant.Criticality;

import java.util.Date;

public interface DynamicValidationRule extends ValidationRule {

    @Override
    long getRuleId();

    @Override
    String getRuleName();

    @Override
    String getFormCode();

    @Override
    int getVersion();

    @Override
    String getRuleText();
    
    @Override
    Criticality getCriticality();
    
    @Override
    String getValidationErrorText();

    @Override
    String getTableCode();

    @Override
    Boolean getCheckAtClient();

    @Override
    String getApplicationLevel();

    @Override
    boolean isPublished();

    @Override
    boolean isTableRule();
    
    void replaceRuleTextWithData(String dataToSwap);
    
    Date getStartDate();

    Date getEndDate();

    boolean isDeleteRule();

    String getAlternateFormCode();

    String getAlternateRuleText();

    String getAlternateTableCode();

    DynamicValidationRule copy();

    /**
     * DynamicValidationRuleDefault implements this as a swap of the primary and alternate form
     * code, rule text and table code.
     */
    void switchRuleContext();

}
