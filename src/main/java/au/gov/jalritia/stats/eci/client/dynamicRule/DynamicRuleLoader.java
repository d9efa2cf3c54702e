/*
 * Contract for applying dynamic validation rules to a form.
 */
package au.gov.jalritia.stats.eci.client.dynamicRule;

public interface DynamicRuleLoader {

	public void applyDynamicRulesToForm();

}
