/*
 * Evaluates the validation rules held in a return DOM and records each outcome as attributes on
 * the validation elements. processReturn walks every form of the return, builds a
 * FormContextDefault for it, sets that context's table and row from the group around each
 * validation element, and has the CalcEngine evaluate the rule text. Outcomes are gathered in a
 * map and written to the DOM only after every form has been processed.
 */
package au.gov.jalritia.stats.business.dv.processor.dom;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.parser.engine.CalcEngine;
import au.gov.jalritia.stats.business.dv.processor.FormContext;
import au.gov.jalritia.stats.business.dv.processor.ValidationRule;
import au.gov.jalritia.stats.util.DomUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ValidationProcessor implements DataProcessor {

    private static final Logger logger = Logger.getLogger(ValidationProcessor.class);
   
    private CalcEngine calcEngine;
    private Document document;
    
    public ValidationProcessor(CalcEngine calcEngine, Document document) { 
        this.calcEngine = calcEngine;
		this.document = document;
    }
    
    @Override
    public void processReturn() throws DVException {
        logger.debug("Processing remaining validations that have not been evaluated.");
        try {
            // A StatsException from these lookups is rethrown as DVException with the same
            // message.
            NodeList allForms = DomUtil.getAllForms(
                    DomUtil.getReturn(document));
            final int allFormsLen =  allForms.getLength();
            // Store all the attribute updates in a map
            // outer map of each xml element in return
            // inner map of each attribute and its associated value
            Map<Element,Map<String,String>> updateAttributeMap = new HashMap<Element,Map<String,String>>();
            for (int frmIdx = 0; frmIdx < allFormsLen; frmIdx++) {
                
                Element elForm = (Element) allForms.item(frmIdx);
                // One context serves every rule of the form, so row and table values set for one
                // rule remain unless reset or overwritten for the next.
                FormContext formContext = new FormContextDefault(elForm);                
                // Forms for which DvDomProcessor.isNilForm returns true get no rule evaluated and
                // no attributes written.
                if (!DvDomProcessor.isNilForm(formContext)){
                    // getElementsByTagName returns every descendant validation element in document
                    // order, including those nested inside table groups.
                    NodeList frmValRulesElements = elForm.getElementsByTagName("validation");
                    int formElements = frmValRulesElements.getLength();
                    for (int rulIdx=0; rulIdx < formElements; rulIdx++){
                        Map<String,String> ruleAttributeMap = new HashMap<String,String>();
                        Element validationRule = (Element)frmValRulesElements.item(rulIdx);
                        // The row is cleared for each rule so a rule outside any table row is not
                        // evaluated at the previous rule's row; table context, table name and
                        // combo row are not cleared here.
                        formContext.resetTableRowContext();
                        Element groupEl = DomUtil.getFirstAncestorWithTag(validationRule, "group");
                        // check to see if the table is empty if so no need to process calculation
                        String seq = groupEl.getAttribute("seq");
                        String empty = groupEl.getAttribute("empty");
                        // Any non-empty value of the group's empty attribute skips evaluation;
                        // only result is written and the status attribute is left as it was.
                        if (StringUtils.isNotEmpty(empty)) {
                            // Validations in an empty group are marked as passed without evaluation
                            ruleAttributeMap.put("result", "TRUE");
                            updateAttributeMap.put(validationRule, ruleAttributeMap);
                        } else {
                                                                            
                        // A seq on the group marks it as a table row; for seq "3" the context row
                        // becomes 3 and the table context and name come from the group's parent
                        // element.
                        if (StringUtils.isNotEmpty(seq)) {
                            formContext.setTableRowContext(Integer.parseInt(seq));
                            Element tableGroup =  (Element)groupEl.getParentNode();
                            formContext.setTableContext(tableGroup.getAttribute("context"));
                            formContext.setTableName(tableGroup.getAttribute("code"));
                            String comboTableSeqStr = tableGroup.getAttribute("seq");
                            // The parent's own seq, when present, gives the row within a combined
                            // table; when absent the combo row keeps its current value.
                            if (! StringUtils.isBlank(comboTableSeqStr)) {     
                                int comboTableSeq = Integer.parseInt(comboTableSeqStr);
                                formContext.setComboTableRowContext(comboTableSeq);
                            }
                        }  
                        ValidationRule rule = new ValidationRule(
                                DomUtil.getText(validationRule));
                        rule.setErrorMessage(validationRule.getAttribute("error"));
                        rule.setCriticality(validationRule.getAttribute("mandatory"));
                        // The status read below is taken from the rule after evaluateResult has
                        // run on this context.
                        calcEngine.evaluateResult(formContext, rule);
                        // A status of "TRUE" clears the status attribute to an empty string;
                        // result then gets the status, with null written as an empty string.
                        if ("TRUE".equals(rule.getStatus())){
                            ruleAttributeMap.put("status", "");
                        }  
                        ruleAttributeMap.put("result", 
                                StringUtils.defaultString(rule.getStatus()));
                        updateAttributeMap.put(validationRule,ruleAttributeMap);
                        
                        }
                    }
                }
            }
            // Write back the updated attributes to the DOM
            for (Map.Entry<Element, Map<String, String>> updateAttribute 
                    : updateAttributeMap.entrySet()) {
                // Because writing waits until all rules are evaluated, no evaluation in this pass
                // sees attributes written for another rule; each element receives every attribute
                // in its inner map.
                Element validationRule = updateAttribute.getKey();
                for (Map.Entry<String, String> ruleAttribute
                        : updateAttribute.getValue().entrySet()) {
                    validationRule.setAttribute(ruleAttribute.getKey(), 
                            ruleAttribute.getValue());
                }
            }
        } catch (StatsException e) {
            throw new DVException(e.getMessage(), e);
        }
    }

	@Override
	public void storeStatus(Element returnElement) {
		// Storing status is not supported by this processor; every call throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

    
}
