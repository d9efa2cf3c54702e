/*
 * Describes one form's dynamic rules together with its code, name, version and consolidation id,
 * plus confirmation texts kept per rule id.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import java.util.List;

public interface DynamicValidationRuleForm {

    Long getConsolidationId();

    String getFormCode();

    String getFormName();

    List<DynamicValidationRule> getRules();

    String getConfirmation(long ruleId);

    int getFormVersion();

    List<DynamicValidationRule> copyRules();

    void addConfirmation(long ruleId, String errorText);

}
