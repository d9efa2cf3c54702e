package au.gov.jalritia.stats.business.dv.processor.dom;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsUtil;
import au.gov.jalritia.stats.business.dv.DVException;
import au.gov.jalritia.stats.business.dv.ProcessDataSource;
import au.gov.jalritia.stats.business.dv.parser.Operand;
import au.gov.jalritia.stats.business.dv.parser.engine.CalcEngine;
import au.gov.jalritia.stats.business.dv.processor.DocumentDomManager;
import au.gov.jalritia.stats.business.dv.processor.DvReturnCode;
import au.gov.jalritia.stats.business.dv.processor.FormContext;
import au.gov.jalritia.stats.business.dv.processor.Rule;
import au.gov.jalritia.stats.constant.DataType;
import au.gov.jalritia.stats.util.DomServerUtil;
import au.gov.jalritia.stats.util.DomUtil;

import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DerivationProcessor implements DataProcessor {
    private static final Logger log = Logger.getLogger(DerivationProcessor.class);

    /**
     * Sorted so form-level derivations are evaluated before table-row ones. A node added twice is
     * kept once.
     */
    private Set<Node> derivationToProcess = new TreeSet<Node>(new DerivationComparator());
    private CalcEngine calcEngine;
    private Document document;

    public DerivationProcessor(CalcEngine calcEngine, Document document) {
        this.calcEngine = calcEngine;
        this.document = document;

    }

    @Override
    public void storeStatus(Element returnElement) {
        log.debug("Populating derivation to process " + returnElement.getAttribute("returnId"));

        // populate derivation to process
        NodeList derivationNL = returnElement.getElementsByTagName("derivation");

        int derivationCount = derivationNL.getLength();

        // Only derivations under a group with empty="true" are skipped here. Any other value is
        // dropped later in processFormDerivation.
        for (int i = 0; i < derivationCount; i++) {
            // Derivations in an empty row are not processed.
            if (!isEmptyRow(derivationNL.item(i))) {
                derivationToProcess.add(derivationNL.item(i));
            }
        }

    }


    @Override
    public void processReturn() throws DVException {

        try {
            Element returnEl = DomUtil.getReturn(document);
            NodeList allForms = DomUtil.getAllForms(returnEl);

            int allFormsLen = allForms.getLength();

            // Passes repeat until a full pass completes nothing, because a derivation may depend
            // on values derived on another form. The loop ends because every completed or
            // empty-row derivation leaves derivationToProcess, and failures do not count as
            // progress.
            for (boolean isComplete = false; !isComplete;) {
                isComplete = true;
                for (int idx = 0; idx < allFormsLen; idx++) {
                    Element formEl = (Element) allForms.item(idx);

                    // A fresh context per form per pass, so row context never carries across
                    // forms.
                    FormContext formContext = new FormContextDefault(formEl);

                    // skip nil returns.
                    if (DvDomProcessor.isNilForm(formContext)) {
                        continue;
                    }

                    if (processForm(formEl, formContext) > 0) {
                        isComplete = false; // at least one derivation has been
                        // completed, remaining derivations
                        // may be dependant on this
                    }

                }
            }

        } catch (StatsException e) {
            throw new DVException(e.getMessage(), e);
        } finally {
            derivationToProcess.clear();
            // After this call the processor cannot be reused. storeStatus would then fail on the
            // null set.
            derivationToProcess = null;
        }


    }

    /*
     * Process form - this includes looping around derivations on form f - on
     * every inner iteration, the derivation should be processed - define rule -
     * fill formContext information from the derivation - evaluate rule - update
     * DOM
     */

    private int processForm(Element form, FormContext formContext) throws DVException {

        int totalCompleted = 0;
        int newlyCompleted;


        // Identify derivations to process on this form
        do {
            // Rebuilt on each round from derivationToProcess, so completed derivations are not
            // evaluated again. The round stops once nothing new completes.
            Set<Node> processDerivation = getDerivationOnCurrentForm(form);

            log.debug("Processing " + processDerivation.size() + "/" + derivationToProcess.size()
                    + " derivations on form " + formContext + ".");
            newlyCompleted = processFormDerivation(form, formContext, processDerivation);
            totalCompleted += newlyCompleted;

            log.debug("processed " + newlyCompleted + "/" + totalCompleted);
        } while (newlyCompleted > 0);
        return totalCompleted;
    }


    private int processFormDerivation(Element form, FormContext formContext,
            Set<Node> processDerivation) throws DVException {

        int completedDerivations = 0;
        Element attributeItem;
        // This iterates a separate set, so removing from derivationToProcess inside the loop is
        // safe for iteration.
        for (Node derivationItem : processDerivation) {

            Element derivation = (Element) derivationItem;
            attributeItem = (Element) derivation.getParentNode();

            // Re-init row context to empty
            formContext.resetTableRowContext();
            Element groupEl;

            try {
                // get the first group element which is an ancestor of the derivation item
                groupEl = DomUtil.getFirstAncestorWithTag(derivation, "group");

                // Derivations in an empty row are dropped without evaluation.
                if (StringUtils.isNotEmpty(groupEl.getAttribute("empty"))) {
                    this.derivationToProcess.remove(derivation);
                    derivation.setAttribute("status", StringUtils.EMPTY);
                    continue;
                }
            } catch (StatsException e) {
                log.error("derivation's group form not found", e);
                // The derivation stays pending and is retried each pass, but it never counts as
                // progress.
                continue;
            }

            // This mutates and returns the same context.
            formContext = getRowContext(formContext, groupEl);

            // Calculate deriv
            String dataValue = null;
            Rule rule = createDerivationRule(formContext, derivation, attributeItem);
            DvReturnCode rtnCode = this.calcEngine.evaluateResult(formContext, rule);


            // A failed derivation stays pending so a later pass can retry it after its inputs are
            // derived.
            if (rtnCode.equals(DvReturnCode.RTN_SUCCESS)) {
                derivationToProcess.remove(derivation);

                derivation.setAttribute("status", rule.getStatus());
                derivation.setAttribute("error", rule.getErrorMessage());
                completedDerivations++;

                // Update DOM, if status is success ie. no error caught:
                dataValue = setDataValue(attributeItem, dataValue, rule);


                // Caching the new value lets later derivations and form aggregation read it
                // without searching the Document.
                Operand opNew = DomServerUtil.opAddValue(null, attributeItem, dataValue,
                        formContext.getScaleFactor());

                ProcessDataSource processData = calcEngine.getDataManager();

                // Update the cache with newly inserted derivation value - the
                // derived value will be used by the remaining derivations on
                // the
                // form, and on the form aggregation of the this derived value
                if (processData instanceof DocumentDomManager) {
                    ((DocumentDomManager) processData).addNewDerivationValueInCache(formContext,
                            opNew);
                }

            } else {

                derivation.setAttribute("status", rule.getStatus());
                derivation.setAttribute("error", rule.getErrorMessage());
            }

        }

        return completedDerivations;

    }

    private Set<Node> getDerivationOnCurrentForm(Element form) {
        Set<Node> resultSet = new TreeSet<Node>(new DerivationComparator());

        for (Node node : derivationToProcess) {
            try {
                Element parentForm = DomUtil.getFirstAncestorWithTag(node, "form");

                // Matched by the nearest "form" ancestor. A derivation outside any form is never
                // processed.
                if (parentForm != null && parentForm.equals(form)) {
                    resultSet.add(node);
                }
            } catch (StatsException e) {
                log.error("error to get form for derivation node", e);
            }
        }

        return resultSet;
    }

    /**
     * Returns null when a numeric rule has no result; the item text is then left as it was. Types
     * that allow a scale factor store the rounded result.
     */
    private String setDataValue(Element attributeItem, String dataValue, Rule rule) {
        if (DataType.isNumeric(rule.getDataType())) {
            if (rule.getNumericResult() != null) {
                if (DataType.canScalefactorBeApplied(rule.getDataType())) {
                    dataValue = StatsUtil.toString(rule.getRoundedResult());
                } else {
                    dataValue = StatsUtil.toString(rule.getNumericResult());
                }

                DomUtil.setTextChild(attributeItem, dataValue);

            }
        } else if (rule.getException() != null) {
            // When the calculation failed, set the item to blank.
            DomUtil.setTextChild(attributeItem, "");

        } else {
            dataValue = rule.getStringResult();

            DomUtil.setTextChild(attributeItem, dataValue);

        }
        return dataValue;
    }

    private Rule createDerivationRule(FormContext formContext, Element derivation,
            Element attributeItem) {
        Rule rule = new Rule(DomUtil.getText(derivation));
        rule.setScalefactor(formContext.getScaleFactor());
        rule.setDataType(attributeItem.getAttribute("data_type"));
        return rule;
    }


    private FormContext getRowContext(FormContext formContext, Element groupEl) {

        // An empty seq means the group is not a table row, so the context stays form-level after
        // the reset. A non-numeric seq throws NumberFormatException.
        String seq = groupEl.getAttribute("seq");
        if (StringUtils.isNotEmpty(seq)) {
            formContext.setTableRowContext(Integer.parseInt(seq));

            // Set table context required for repeating rows.
            Element tableGroup = (Element) groupEl.getParentNode();
            formContext.setTableContext(tableGroup.getAttribute("context"));
            formContext.setTableName(tableGroup.getAttribute("code"));

            String comboTableSeqStr = tableGroup.getAttribute("seq");

            // is combination table row
            if (StringUtils.isNotBlank(comboTableSeqStr)) {
                int comboTableSeq = Integer.parseInt(comboTableSeqStr);
                formContext.setComboTableRowContext(comboTableSeq);
            }
        }

        return formContext;
    }

    /**
     * Derivations in an empty row are not processed.
     *
     * @param node the derivation node to check for empty row
     * @return true if the node is inside an empty row
     */
    private boolean isEmptyRow(Node node) {
        try {
            // get the first group element which is an ancestor of the derivation item
            Element parentEl =
                    DomUtil.getFirstAncestorWithTagAndAttr(node, "group",
                            "empty", String.valueOf(true));

            if (parentEl == null) {
                return false;
            }
        } catch (StatsException e) {
            return false;
        }

        return true;
    }

}
