/*
 * Applies one form's dynamic validation rules to a Form. Rules flagged as delete rules remove
 * existing validation items. All other rules are added as table-level or form-level items through
 * the FormItem obtained for the form. The rule list is read from the DynamicValidationRuleForm
 * once, in the constructor. Deletions always run before additions.
 */
package au.gov.jalritia.stats.eci.client.dynamicRule;

import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRule;
import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRuleForm;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.forms.model.FormItem;

import java.util.List;

import org.apache.log4j.Logger;

public class DynamicRuleLoaderDefault implements DynamicRuleLoader {

	/**
	 * This is the logger for the {@link DynamicRuleLoaderDefault} class.
	 */
	private static final Logger logger = Logger
			.getLogger(DynamicRuleLoaderDefault.class);

	/**
	 * The return form to load the dynamic rules into.
	 */
	private Form form;

	/**
	 * The dynamic rules to be loaded into the form.
	 */
	private DynamicValidationRuleForm formRules;
	
	/**
	 * The rules extracted from the {@link formRules}.
	 */
	private List<DynamicValidationRule> rules;

	/**
	 * The rule list is captured here, so changes made to formRules after construction are not seen
	 * unless getRules returns a live list.
	 */
	public DynamicRuleLoaderDefault(Form form, DynamicValidationRuleForm formRules) {
		this.form = form;
		this.formRules = formRules;
		this.rules= formRules.getRules();

	}

	@Override
	public void applyDynamicRulesToForm() {
		String formCode = form.getCode();

		logger.debug("Processing dynamic rules for " + formCode);
		// An empty list returns before FormItem.getFormItem is called, so a form without dynamic
		// rules is left untouched.
		if (rules.isEmpty()) {
			logger.debug(formCode + " has no rules to be applied.");
			return;
		}
		
		FormItem formItem = FormItem.getFormItem(form);
		// Deletion runs first, then addition, so static items are cleared before dynamic ones are
		// added.
		deleteStaticRulesFromForm(formItem);
		addDynamicRulesToForm(formItem);

		logger.debug("Finished processing " + rules.size() + " rules for "
				+ formCode);
	}

	/**
	 * Skips delete rules. Each remaining rule becomes a table item when it names a table,
	 * otherwise a form item. Its confirmation text is looked up in formRules by rule id.
	 */
	private void addDynamicRulesToForm(FormItem formItem) {
		logger.debug("Processing dynamic rules that need to be added.");
		for (DynamicValidationRule rule : rules) {

			if (!rule.isDeleteRule()) {
				logger.debug("Processing " + rule);

				if (rule.isTableRule()) {
					// The inverted getCheckAtClient value is passed, so a rule checked at the
					// client gives false here.
					formItem.addTableValidationItem(rule.getTableCode(),
							rule.getRuleId(), rule.getRuleName(), rule
									.getRuleText(), rule.getValidationErrorText(), rule.getCriticality().toString(), !rule
									.getCheckAtClient(), formRules.getConfirmation(rule.getRuleId()));
				} else {
					formItem.addFormValidationItem(rule.getRuleId(), rule
							.getRuleName(), rule.getRuleText(), rule.getValidationErrorText(), rule
							.getCriticality().toString(), !rule
							.getCheckAtClient(), formRules.getConfirmation(rule.getRuleId()));
				}
			}

		}
	}

	/**
	 * For a delete rule, the rule text, not the rule id, names the existing validation item to
	 * remove. For table rules it is paired with the table code.
	 */
	private void deleteStaticRulesFromForm(FormItem formItem) {
		logger.debug("Processing static rules that need to be deleted.");

		for (DynamicValidationRule rule : rules) {

			if (rule.isDeleteRule()) {
				logger.debug("Processing " + rule);

				if (rule.isTableRule()) {
					formItem.deleteTableValidationItem(rule.getRuleText(), rule
							.getTableCode());
				} else {
					formItem.deleteFormValidationItem(rule.getRuleText());
				}
			}
		}
	}
}
