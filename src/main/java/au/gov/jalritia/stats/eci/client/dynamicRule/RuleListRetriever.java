/*
 * Contract for producing per-form dynamic rule sets for a return, whether from the server, a
 * supplied RuleList or the locally stored rule-list file.
 */
package au.gov.jalritia.stats.eci.client.dynamicRule;

import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRuleForm;
import au.gov.jalritia.stats.component.dynamicRule.RuleList;

import java.util.List;

public interface RuleListRetriever {
	public List<DynamicValidationRuleForm> getDynamicRulesFromRuleList() throws Exception;

	/**
	 * Builds rule sets from an already-received RuleList without touching the file system.
	 */
	public List<DynamicValidationRuleForm> getDynamicRulesFromRuleList(RuleList ruleListFromService);

	public List<DynamicValidationRuleForm> getDynamicRulesFromLocalRuleList();

	public String getRuleListFilename();
}
