// Stands in for the regulator's D2A server: its own run of the validation rules of a return lodged with it.
package stubs.server;

import au.gov.jalritia.stats.business.dv.processor.dom.DvDomProcessor;
import au.gov.jalritia.stats.util.DomUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Runs the rules of a return document as the client sent it (its derivations and validations) through the
 * project's DvDomProcessor, with the server's current rule list standing for the dynamic rules: a
 * validation the client sent under a ruleName gets the server's rule text (and loses a confirmation made
 * for other text), one the server no longer lists is dropped, and a listed one the client did not send is
 * added where the client's rule loader puts it (the form's group, or each row of its table). Every
 * validation that does not come out TRUE is a failure; it is an error when its criticality is MANDATORY,
 * a warning otherwise. A rule of the form itself (no ruleName) counts as a warning only when the client
 * sent it confirmed, as the client lets only warnings be confirmed.
 */
class RuleCheck {

    /** One rule that failed on one form, once however many table rows failed it. */
    static class Failure {
        String formCode;
        String formName;
        String consolidationId;
        String ruleId;
        String ruleText;
        String message;
        boolean error;
        boolean confirmed;
        String note;
    }

    private RuleCheck() {
    }

    /** Evaluates the return document in place and gives its failures in document order. */
    static List<Failure> run(Document data, Element ruleList) throws Exception {
        NodeList forms = data.getDocumentElement().getElementsByTagName("form");
        for (int i = 0; i < forms.getLength(); i++) {
            Element form = (Element) forms.item(i);
            Element formRules = ruleList == null ? null : FormStore.findElement(ruleList, "form", "formCode", form.getAttribute("code"));
            applyServerRules(form, formRules);
        }
        new DvDomProcessor(data).evaluateRules();

        Map<String, Failure> failures = new LinkedHashMap<String, Failure>();
        for (int i = 0; i < forms.getLength(); i++) {
            Element form = (Element) forms.item(i);
            Element group = DomUtil.getFirstChildElement(form, "group");
            Element formRules = ruleList == null ? null : FormStore.findElement(ruleList, "form", "formCode", form.getAttribute("code"));
            NodeList validations = form.getElementsByTagName("validation");
            for (int j = 0; j < validations.getLength(); j++) {
                Element validation = (Element) validations.item(j);
                String result = validation.getAttribute("result");
                if ("TRUE".equals(result)) {
                    continue;
                }
                String text = ruleText(validation);
                String key = form.getAttribute("code") + "/" + group.getAttribute("reportingConsolidationID") + "/" + text;
                boolean confirmed = "confirmed".equalsIgnoreCase(validation.getAttribute("status"));
                Failure failure = failures.get(key);
                if (failure == null) {
                    failure = new Failure();
                    failure.formCode = form.getAttribute("code");
                    failure.formName = form.getAttribute("name");
                    failure.consolidationId = group.getAttribute("reportingConsolidationID");
                    failure.ruleId = validation.getAttribute("ruleId");
                    failure.ruleText = text;
                    Element rule = formRules == null || validation.getAttribute("ruleName").length() == 0 ? null
                            : FormStore.findElement(formRules, "validationRule", "ruleName", validation.getAttribute("ruleName"));
                    if (rule != null) {
                        failure.message = childText(rule, "errorText");
                        failure.error = "MANDATORY".equals(childText(rule, "criticality"));
                    } else {
                        failure.message = "The rule " + text + " is not met.";
                        failure.error = !confirmed;
                    }
                    if (!"FALSE".equals(result)) {
                        failure.message += " (the rule could not be evaluated)";
                    }
                    failure.confirmed = !failure.error;
                    failure.note = "";
                    failures.put(key, failure);
                }
                // a warning failing in several table rows counts as confirmed only when each row is
                failure.confirmed &= confirmed;
                Element comment = DomUtil.getFirstChildElement(validation, "comment");
                if (confirmed && comment != null && failure.note.length() == 0) {
                    failure.note = DomUtil.getText(comment);
                }
            }
        }
        return new ArrayList<Failure>(failures.values());
    }

    /** Puts the server's dynamic rules of one form in place of those the client sent. */
    private static void applyServerRules(Element form, Element formRules) {
        List<Element> validations = elements(form.getElementsByTagName("validation"));
        for (Element validation : validations) {
            String name = validation.getAttribute("ruleName");
            if (name.length() > 0 && (formRules == null || FormStore.findElement(formRules, "validationRule", "ruleName", name) == null)) {
                validation.getParentNode().removeChild(validation);
            }
        }
        if (formRules == null) {
            return;
        }
        for (Element rule : elements(formRules.getElementsByTagName("validationRule"))) {
            String text = childText(rule, "ruleText");
            boolean sent = false;
            for (Element validation : validations) {
                if (validation.getAttribute("ruleName").equals(rule.getAttribute("ruleName")) && validation.getParentNode() != null) {
                    sent = true;
                    if (!text.equals(ruleText(validation))) {
                        setRuleText(validation, text);
                        validation.setAttribute("status", "");
                    }
                }
            }
            if (!sent) {
                Element group = DomUtil.getFirstChildElement(form, "group");
                String table = rule.getAttribute("tableCode");
                List<Element> targets = new ArrayList<Element>();
                if (table.length() == 0) {
                    targets.add(group);
                } else {
                    Element tableGroup = FormStore.findElement(group, "group", "code", table);
                    for (Node row = tableGroup == null ? null : tableGroup.getFirstChild(); row != null; row = row.getNextSibling()) {
                        if (row instanceof Element && row.getNodeName().equals("group")) {
                            targets.add((Element) row);
                        }
                    }
                }
                for (Element target : targets) {
                    Element validation = (Element) target.appendChild(target.getOwnerDocument().createElement("validation"));
                    validation.setAttribute("status", "");
                    validation.setAttribute("result", "");
                    validation.setAttribute("ruleId", rule.getAttribute("id"));
                    validation.setAttribute("ruleName", rule.getAttribute("ruleName"));
                    setRuleText(validation, text);
                }
            }
        }
    }

    /** The rule of a validation element: its own text, without that of its comment. */
    private static String ruleText(Element validation) {
        StringBuilder text = new StringBuilder();
        for (Node n = validation.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(n.getNodeValue());
            }
        }
        return text.toString().trim();
    }

    private static void setRuleText(Element validation, String text) {
        for (Node n = validation.getFirstChild(); n != null;) {
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                validation.removeChild(n);
            }
            n = next;
        }
        validation.insertBefore(validation.getOwnerDocument().createCDATASection(text), validation.getFirstChild());
    }

    private static String childText(Element parent, String name) {
        Element child = DomUtil.getFirstChildElement(parent, name);
        return child == null ? "" : child.getTextContent().trim();
    }

    private static List<Element> elements(NodeList list) {
        List<Element> elements = new ArrayList<Element>();
        for (int i = 0; i < list.getLength(); i++) {
            elements.add((Element) list.item(i));
        }
        return elements;
    }
}
