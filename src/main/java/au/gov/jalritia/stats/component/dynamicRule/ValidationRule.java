/*
 * A read-only view of a validation rule, extended by StaticValidationRule and implemented by
 * StaticValidationRuleDefault; it declares only getters, so no setter is reachable through this
 * type.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import au.gov.jalritia.stats.constant.Criticality;

public interface ValidationRule {

    long getRuleId();

    String getRuleName();

    String getFormCode();

    int getVersion();

    String getRuleText();

    Criticality getCriticality();

    String getValidationErrorText();

    String getTableCode();

    Boolean getCheckAtClient();

    String getApplicationLevel();

    boolean isPublished();

    boolean isTableRule();

}
