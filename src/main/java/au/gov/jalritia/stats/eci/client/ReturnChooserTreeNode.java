/*
 * Labels a node of the return chooser trees from the DOM element it wraps. toString picks a text
 * pattern by the element's tag name and fills it from that element's attributes, and three
 * predicates each pass one fixed tag name to the inherited is method.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.DateISO8601;

import org.w3c.dom.Element;

/**
 * A class for handling elements in the Return Chooser tree.
 * 
 */
public class ReturnChooserTreeNode extends FormChooserTreeNode {

    public ReturnChooserTreeNode(final Element ele) {
        super(ele);
    }

    /**
     * Checks if the return revision is for a return package.
     */
    public boolean isReturnRevisionForPackage() {
        return this.is("returnRevisionPackage");
    }

    /**
     * @return - True if this node is a Return Revision.
     */
    public boolean isReturnRevision() {
        return this.is("returnRevision");
    }

    /**
     * @return - True if this node is a Consolidation.
     */
    public boolean isConsolidation() {
        return this.is("reportingConsolidation");
    }

    /**
     * @param ele
     *            - Tree element
     */
    public String toString(final Element ele) {
        // Branches on the tag name; an unrecognised tag yields "Invalid node type" rather than an
        // exception.
        String tag = ele.getNodeName();
        String ret;
        // getAttribute returns an empty string for a missing attribute, so a node without
        // decorateMessage simply gets no suffix.
        String decorateMessage = ele.getAttribute("decorateMessage");
        if (tag.equals("return")) {
            ret = ele.getAttribute("name") + decorateMessage;
        } else if (tag.equals("period")) {
            ret = "Period ending " + DateISO8601.displayString(ele.getAttribute("displayPeriod")) + decorateMessage;
        }
        else if (tag.equals("form")) {
            String reportingConsolidation = ele.getAttribute("reportingConsolidation");
            // The separator is added only when a consolidation is present; for example, code F1,
            // name Sales and consolidation Group give "F1: Sales - Group".
            if (reportingConsolidation.length() > 0) {
                reportingConsolidation = " - " + reportingConsolidation;
            }
            ret = ele.getAttribute("code") + ": " + ele.getAttribute("name") + reportingConsolidation + decorateMessage;
        } else if (tag.equals("returnRevision")) {
            // The receipt text joins retSubId and retRevisionNum directly; retSubId 123 with
            // retRevisionNum 2 gives "Return receipt 1232 revision 2".
            ret = "Return receipt " + ele.getAttribute("retSubId") + ele.getAttribute("retRevisionNum") + " revision "
                    + ele.getAttribute("retRevisionNum") + decorateMessage;
        } else if (tag.equals("reportingConsolidation")) {
            ret = ele.getAttribute("reportingConsolidation");
        } else if (tag.equals("package")) {
            ret = ele.getAttribute("packageNme");
        } else if (tag.equals("DraftPackage")) {
            ret = ele.getAttribute("draftName");
        } else if (tag.equals("SubmittedPackage")) {
            ret = ele.getAttribute("submittedPackageName");
        } else if (tag.equals("packageRevison")) {
            ret = "Package receipt " + ele.getAttribute("packageReceiptNo") + " revision "
                    + ele.getAttribute("packageLodgementRevisionNum");
        } else if (tag.equals("returnRevisionPackage")) {
            ret = ele.getAttribute("name") + " - Return Receipt " + ele.getAttribute("retSubId") + ele.getAttribute("retRevisionNum")
                    + " revision " + ele.getAttribute("retRevisionNum") + decorateMessage;
        } else {
            ret = "Invalid node type";
        }

        return ret;
    }

    public String toString() {
        // Formats the element this node wraps, through the same tag-based rules.
        return this.toString(getElement());
    }
}
