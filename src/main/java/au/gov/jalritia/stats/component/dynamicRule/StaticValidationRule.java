/*
 * Narrows ValidationRule for rules that also carry a form version. It redeclares each inherited
 * getter with @Override, which changes no contract, and adds getFormVersion, which
 * StaticValidationRuleDefault answers from a stored int.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import au.gov.jalritia.stats.constant.Criticality;

public interface StaticValidationRule extends ValidationRule {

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

    int getFormVersion();
}
