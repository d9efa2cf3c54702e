/*
 * Parses XML into this document and reads values out of it: the first return element's attributes
 * and comment, each form element's code, version, name and the reportingConsolidationID of its
 * first group child, the validation rules under each form with their comment text, and the period
 * date. The stream constructor parses with external entities turned off. inherit then moves the
 * parsed root into this object, so every getter searches this document's own tree. Lookups by tag
 * name search the whole tree and take the first match in document order.
 */
package au.gov.jalritia.stats;

import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRule;
import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRuleDefault;
import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRuleForm;
import au.gov.jalritia.stats.component.dynamicRule.DynamicValidationRuleFormBean;
import au.gov.jalritia.stats.util.DomUtil;
import au.gov.jalritia.stats.util.FormNameCodeVersion;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Utility class to wrap a DOM
 */
public class ApraDocument extends DocumentImpl {
    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(ApraDocument.class.getName());

    public ApraDocument() {}

    public ApraDocument(InputStream is) throws StatsException {
        Document doc;
        try {
            DOMParser parser = new DOMParser();
            parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
            // do not resolve external entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            InputSource source = new InputSource(is);
            if (source == null)
                throw new StatsException("Null org.xml.sax.InputSource(is)");
            parser.parse(source);
            doc = parser.getDocument();
        } catch (Exception e) {
            // Any parser or stream failure, malformed XML included, reaches the caller as a
            // StatsException with the cause kept.
            throw new StatsException("Unable to create a DOM from a InputStream", e);
        }
        inherit(doc);
    }

    public ApraDocument(byte[] xmlData) throws StatsException {
        this(new ByteArrayInputStream(xmlData));
    }


    /**
     * adoptNode moves the root element from the parsed document into this one, and appendChild
     * makes it this document's element. A DOM document holds only one element child, so calling
     * this again on a document that already has a root fails.
     */
    public void inherit(Document doc) {
        Node de = doc.getDocumentElement();
        adoptNode(de);
        appendChild(de);
    }


    public Element getReturn() {
        return getElement("return");
    }

    /**
     * Throws NullPointerException when there is no return element. Throws NumberFormatException
     * when entity is absent (getAttribute then gives an empty string) or is not numeric.
     */
    public Long getPartyId() {
        String partyId = getReturn().getAttribute("entity");
        return Long.parseLong(partyId);
    }

    /**
     * @return all form elements for the document
     */
    public NodeList getFormList() {
        return this.getElementsByTagName("form");
    }

        /**
     * @return list of all form codes for this document
     */
    public List<String> getFormCodes() {

        List<String> forms = new ArrayList<>();
        NodeList formList = getFormList();

        for (int i = 0; i < formList.getLength(); i++) {
            Element form = (Element) formList.item(i);
            forms.add(form.getAttribute("code"));
        }
        return forms;
    }

    /**
     * @return list of all forms for this document
     */
    public List<FormNameCodeVersion> getForms() {
        List<FormNameCodeVersion> forms = new ArrayList<>();
        NodeList formList = getFormList();

        // Every form needs a numeric version and a group child with a numeric
        // reportingConsolidationID; otherwise parsing throws NumberFormatException and no list is
        // returned.
        for (int i = 0; i < formList.getLength(); i++) {
            Element form = (Element) formList.item(i);
            String formCode = form.getAttribute("code");
            String formVersion = form.getAttribute("version");
            String formName = form.getAttribute("name");

            String consolidationId = DomUtil.getFirstChildElement(form, "group").getAttribute("reportingConsolidationID");
            FormNameCodeVersion formDetails = new FormNameCodeVersion(formName, formCode, Integer.parseInt(formVersion), Long.valueOf(Long.parseLong(consolidationId)));
            forms.add(formDetails);
        }
        return forms;
    }

    /**
     * Joins the trimmed text of direct text and CDATA children only, skipping nested elements: <c>
     * a <b>x</b> b </c> gives "ab". A null node gives an empty string.
     */
    public static String getData(Node node) {
        if (node == null)
            return "";
        StringBuffer value = new StringBuffer();
        if (node.hasChildNodes()) {
            NodeList nl = node.getChildNodes();
            for (int i = 0; i < nl.getLength(); ++i) {
                Node n = nl.item(i);
                if (n.getNodeType() == Node.TEXT_NODE
                        || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                    value.append(n.getNodeValue().trim());
                }
            }
        }
        return value.toString();
    }

    public String getReturnComment() {
        // Only the first comment element in the whole document is tried. If it is not a direct
        // child of the return element the result is empty, even when the return element has a
        // comment child further on.
        Node commentNode = getElementByName(getReturn(), "comment");
        return getData(commentNode);
    }

    public String getAttributeValue(String attrName) {
        return DomUtil.getAttributeValue(getReturn(), attrName);
    }

    public String toString() {
        return DomUtil.createString(this);
    }

    private Element getElement(String element) {
        NodeList nl = getElementsByTagName(element);
        if (nl != null && nl.item(0) != null)
            return (Element) nl.item(0);

        return null;
    }

    private Element getElementByName(Element parent, String tagName) {
        Element element = getElement(tagName);
        if (element == null) {
            log.warn("Element with name '" + tagName + "' not found");
            return null;
        }
        // This is a reference comparison: the match counts only if its parent is the very node
        // passed in.
        if (element.getParentNode() == parent)
            return element;

        return null;
    }

    /**
     * @return dynamic rules defined for all forms in group
     */
    public List<DynamicValidationRuleForm> getDynamicRules() {
        List<DynamicValidationRuleForm> ruleList = new ArrayList<>();
        // One map collects comments from the rules of every form and is handed to each form bean,
        // keyed by rule id. A repeated id keeps the last comment seen.
        Map<Long, String> confirmations = new HashMap<>();
        NodeList forms = getFormList();

        for (int i = 0; i < forms.getLength(); i++) {
            Element form = (Element) forms.item(i);
            String formCode = form.getAttribute("code");
            String formVersion = form.getAttribute("version");
            String formName = form.getAttribute("name");
            String consolidationId = DomUtil.getFirstChildElement(form, "group").getAttribute("reportingConsolidationID");

            List<Element> ruleElements = getDynamicValidationRules(form);
            List<DynamicValidationRule> rules = new ArrayList<>();
            for (Element rule : ruleElements) {
                // The id is known to be non-empty here, but a non-numeric id still throws
                // NumberFormatException.
                long ruleId = Long.parseLong(rule.getAttribute("ruleId"));
                String ruleName = rule.getAttribute("ruleName");
                String ruleText = DomUtil.getText(rule);
                rules.add(new DynamicValidationRuleDefault(ruleId, ruleName, formCode, ruleText));

                Element note = DomUtil.getFirstChildElement(rule, "comment");
                String confirmation = DomUtil.getText(note);
                if (StringUtils.isNotEmpty(confirmation))
                    confirmations.put(ruleId, confirmation);
            }
            DynamicValidationRuleForm formRules = new DynamicValidationRuleFormBean(formCode, formVersion, consolidationId, formName, rules, confirmations);
            ruleList.add(formRules);
        }
        return ruleList;
    }

    private List<Element> getDynamicValidationRules(Element form) {
        List<Element> ruleElements = new ArrayList<>();
        // getElementsByTagName finds validation elements at any depth under the form, not only
        // direct children.
        NodeList rules = form.getElementsByTagName("validation");
        for (int i = 0; i < rules.getLength(); i++) {
            Element ruleElement = (Element) rules.item(i);
            String ruleId = ruleElement.getAttribute("ruleId");
            // Exclude old dynamic rules that are missing an Id
            if (StringUtils.isNotEmpty(ruleId))
                ruleElements.add(ruleElement);
        }
        return ruleElements;
    }

    /**
     * @return period end date or null if not parseable
     */
    public Date getPeriodEndDate() {
        String periodEndDate = getAttributeValue("period");
        try {
            // Only ParseException maps to null; any other exception from the parse reaches the
            // caller.
            return DateISO8601.parse(periodEndDate);
        } catch (ParseException e) {
            return null;
        }
    }

}
