/*
 * Groups a form's identity, held in a FormNameCodeVersion, with its dynamic rules and a map of
 * confirmation texts keyed by rule id. The public constructors all pass through to the private
 * one. The form accessors read from the details object, while confirmations are read and written
 * through the map. copyRules gives duplicates that can be switched or rewritten without touching
 * the held rules.
 */
package au.gov.jalritia.stats.component.dynamicRule;

import au.gov.jalritia.stats.util.FormNameCodeVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicValidationRuleFormBean implements DynamicValidationRuleForm {
    private FormNameCodeVersion formDetails;
    private List<DynamicValidationRule> rules;
    private Map<Long, String> confirmations;

    public DynamicValidationRuleFormBean(String formCode, int version, Long consolidationId, String formName,
            List<DynamicValidationRule> rules) {
        // Only this constructor creates its own empty confirmation map; the others keep the map
        // they are given, so addConfirmation then writes into the caller's map.
        this(new FormNameCodeVersion(formName, formCode, version, consolidationId), rules, new HashMap<Long, String>());
    }
    
    public DynamicValidationRuleFormBean(String formCode, String version, String consolidationId, String formName,
            List<DynamicValidationRule> rules, Map<Long, String> confirmations) {
        // Parses version and consolidation id from strings, so a null or non-numeric value throws
        // NumberFormatException; FormNameCodeVersion takes the name before the code.
        this(new FormNameCodeVersion(formName, formCode, Integer.parseInt(version), Long.valueOf(Long.parseLong(consolidationId))), rules, confirmations);
    }

    public DynamicValidationRuleFormBean(String formCode, int version, Long consolidationId, String formName,
            List<DynamicValidationRule> rules, Map<Long, String> confirmations) {
        this(new FormNameCodeVersion(formName, formCode, version, consolidationId), rules, confirmations);
    }

    private DynamicValidationRuleFormBean(FormNameCodeVersion formDetails, List<DynamicValidationRule> rules,
            Map<Long, String> confirmations) {
        this.formDetails = formDetails;
        this.rules = rules;
        this.confirmations = confirmations;
    }

    @Override
    public Long getConsolidationId() {
        return formDetails.getConsolidationId();
    }

    @Override
    public String getFormCode() {
        return formDetails.getCode();
    }

    @Override
    public String getFormName() {
        return formDetails.getName();
    }

    @Override
    public List<DynamicValidationRule> getRules() {
        return rules;
    }

    @Override
    public int getFormVersion() {
        return formDetails.getVersion();
    }

    @Override
    public String getConfirmation(long ruleId) {
        // Returns null when no confirmation was added for the id; the long is boxed to match the
        // Long keys.
        return confirmations.get(ruleId);
    }

    @Override
    public List<DynamicValidationRule> copyRules() {
        // Each rule is duplicated with copy, so neither the new list nor its rules share state
        // with the held ones; a null rule list makes this loop throw NullPointerException, while
        // toString checks for null.
        List<DynamicValidationRule> copiedRules = new ArrayList<DynamicValidationRule>();
        for (DynamicValidationRule rule : rules) {
            DynamicValidationRule copy = rule.copy();
            copiedRules.add(copy);
        }
        return copiedRules;
    }

    @Override
    public void addConfirmation(long ruleId, String errorText) {
        confirmations.put(ruleId, errorText);
    }

    @Override
    public String toString() {
        StringBuffer rulesString = new StringBuffer();
        // Every rule is followed by a comma and a space, the last one included.
        if (rules != null) {
            for (DynamicValidationRule rule : rules) {
                rulesString.append(rule.toString() + ", ");
            }
        }
        return "DynamicValidationRuleFormBean [formDetails=[" + formDetails.toString() + "]," 
        + "rules=[" + rulesString.toString() + "]" +"]";
    }

}
