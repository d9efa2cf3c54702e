/*
 * Parses an SBR instance file into a DOM tree once, in the constructor, and copies its header
 * facts into string fields. Facts are found by scanning every element in document order and
 * matching the tag name after any prefix. The ABN comes from the context that the Report.Type.Code
 * fact points to through its contextRef. Three values are required (ABN, report type code, report
 * version text); if any is empty, or reading fails, the outcome lands in initializationResult
 * instead of an exception. Callers should check getInitializationResult before using printDetails
 * or the getters.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.File;
import java.io.FileInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A bean that reads the header facts of an SBR (XBRL 2.1) instance document.
 * Facts are found by local name whatever their prefix; the first occurrence wins.
 */
public class SbrInstanceHeaderBean {

    /**
     * Local names only; hasLocalName matches them whatever prefix the instance uses.
     */
    private static final String REPORT_TYPE_CODE = "Report.Type.Code";
    private static final String REPORT_VERSION_TEXT = "Report.Version.Text";
    private static final String PERIOD_END_DATE = "Period.End.Date";
    private static final String RETURN_IDENTIFIER_CODE = "Lodgment.ReturnIdentifier.Code";
    private static final String RETURN_VERSION_NUMBER = "Lodgment.ReturnVersion.Number";
    private static final String RETURN_NAME_TEXT = "Lodgment.ReturnName.Text";
    private static final String CONSOLIDATION_TYPE_CODE = "Miscellaneous.ReportingConsolidationType.Code";
    private static final String CONSOLIDATION_IDENTIFIER_CODE = "Miscellaneous.ReportingConsolidationIdentifier.Code";
    private static final String CONSOLIDATION_NAME_TEXT = "Miscellaneous.ReportingConsolidationName.Text";

    /**
     * Empty when the header was read; otherwise the error text to show.
     */
    private String initializationResult = "";

    // Every value is "" when its fact is missing, never null.
    private String abn = "";
    private String reportTypeCode = "";
    private String reportVersionText = "";
    private String periodEndDate = "";
    private String returnIdentifierCode = "";
    private String returnVersionNumber = "";
    private String returnNameText = "";
    private String consolidationTypeCode = "";
    private String consolidationIdentifierCode = "";
    private String consolidationNameText = "";

    /**
     * Reads the header of the given instance. Failures do not throw; they are reported through
     * getInitializationResult.
     */
    public SbrInstanceHeaderBean(File instanceFile) {
        // Any failure, from a missing file to a malformed document, lands in the catch below;
        // fields assigned before the failure keep their values and the rest stay "".
        try {
            Document doc;
            FileInputStream in = new FileInputStream(instanceFile);
            // The stream is closed in the finally block even when parsing throws.
            try {
                doc = DomUtil.getDocumentBuilder().parse(new InputSource(in));
            } finally {
                in.close();
            }
            Element root = doc.getDocumentElement();

            // The element itself is kept, not just its text, because getEntityIdentifier needs its
            // contextRef attribute.
            Element reportTypeFact = findFirst(root, REPORT_TYPE_CODE);
            reportTypeCode = DomUtil.getText(reportTypeFact);
            reportVersionText = getFact(root, REPORT_VERSION_TEXT);
            periodEndDate = getFact(root, PERIOD_END_DATE);
            returnIdentifierCode = getFact(root, RETURN_IDENTIFIER_CODE);
            returnVersionNumber = getFact(root, RETURN_VERSION_NUMBER);
            returnNameText = getFact(root, RETURN_NAME_TEXT);
            consolidationTypeCode = getFact(root, CONSOLIDATION_TYPE_CODE);
            consolidationIdentifierCode = getFact(root, CONSOLIDATION_IDENTIFIER_CODE);
            consolidationNameText = getFact(root, CONSOLIDATION_NAME_TEXT);
            // This runs last because it needs reportTypeFact from above.
            abn = getEntityIdentifier(root, reportTypeFact);

            // Every entry starts with ", " and substring(2) drops the first one: with the type
            // code and version missing, ", Report.Type.Code, Report.Version.Text" becomes
            // "Report.Type.Code, Report.Version.Text". Only these three values are checked; the
            // other facts may be empty without an error.
            StringBuffer missing = new StringBuffer();
            if (abn.length() == 0) {
                missing.append(", entity identifier (ABN)");
            }
            if (reportTypeCode.length() == 0) {
                missing.append(", " + REPORT_TYPE_CODE);
            }
            if (reportVersionText.length() == 0) {
                missing.append(", " + REPORT_VERSION_TEXT);
            }
            if (missing.length() > 0) {
                initializationResult = "ERROR: The SBR file " + instanceFile.getName()
                        + " has no " + missing.substring(2) + ". Please check file is XBRL 2.1.";
            }
        } catch (Exception e) {
            initializationResult = "ERROR: Unable to read the SBR file " + instanceFile.getName()
                    + ": " + e.getMessage();
        }
    }

    /**
     * The ABN is the entity identifier of the context the Report.Type.Code fact refers to, or
     * the first entity identifier in the document when that context is not found.
     */
    private static String getEntityIdentifier(Element root, Element fact) {
        if (fact != null) {
            String contextRef = fact.getAttribute("contextRef");
            // getElementsByTagName("*") returns every descendant element in document order.
            NodeList contexts = root.getElementsByTagName("*");
            for (int i = 0; i < contexts.getLength(); i++) {
                Element context = (Element) contexts.item(i);
                // The first context with a matching id that has an identifier wins; a matching
                // context without one is passed over and the scan goes on.
                if (hasLocalName(context, "context") && contextRef.equals(context.getAttribute("id"))) {
                    Element identifier = findFirst(context, "identifier");
                    if (identifier != null) {
                        return DomUtil.getText(identifier);
                    }
                }
            }
        }
        // This fallback takes the first identifier anywhere in the document, which may belong to a
        // different context than the report type fact.
        return getFact(root, "identifier");
    }

    private static String getFact(Element root, String localName) {
        return DomUtil.getText(findFirst(root, localName));
    }

    /**
     * The first descendant element with the given local name, or null.
     */
    private static Element findFirst(Element root, String localName) {
        // Elements are visited in document order, so a nested match is found before any later
        // sibling. Each call scans the whole tree again.
        NodeList elements = root.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element e = (Element) elements.item(i);
            if (hasLocalName(e, localName)) {
                return e;
            }
        }
        return null;
    }

    /**
     * The document is parsed without namespace awareness, so the prefix is stripped from the tag
     * name.
     */
    private static boolean hasLocalName(Element e, String localName) {
        String name = e.getTagName();
        // With no colon, indexOf gives -1 and the whole name is compared; "tns:Period.End.Date"
        // becomes "Period.End.Date". Only the text up to the first colon is removed.
        return name.substring(name.indexOf(':') + 1).equals(localName);
    }

    /**
     * Writes the header details to the progress dialog, one per line.
     */
    public void printDetails(ProgressDialog progress) {
        // Empty values print as blanks, so a missing form gives "  Form:  v".
        progress.setDescription("  ABN: " + abn);
        progress.setDescription("  Return: " + returnNameText + " (code " + returnIdentifierCode
                + ") v" + returnVersionNumber);
        progress.setDescription("  Form: " + reportTypeCode + " v" + reportVersionText);
        progress.setDescription("  Period ending: " + periodEndDate);
        progress.setDescription("  Reporting consolidation: " + consolidationNameText + " (type "
                + consolidationTypeCode + ", ID " + consolidationIdentifierCode + ")");
    }

    /**
     * An empty result means the three required values were found.
     */
    public String getInitializationResult() {
        return initializationResult;
    }

    public String getABN() {
        return abn;
    }

    public String getReport_Type_Code() {
        return reportTypeCode;
    }

    public String getReport_Version_Text() {
        return reportVersionText;
    }

    public String getPeriod_End_Date() {
        return periodEndDate;
    }

    public String getLodgment_ReturnIdentifier_Code() {
        return returnIdentifierCode;
    }

    public String getLodgment_ReturnVersion_Number() {
        return returnVersionNumber;
    }

    public String getLodgment_ReturnName_Text() {
        return returnNameText;
    }

    public String getMiscellaneous_ReportingConsolidationType_Code() {
        return consolidationTypeCode;
    }

    public void setMiscellaneous_ReportingConsolidationType_Code(String code) {
        // Null is stored as "" so the no-null rule on the fields holds for values set after
        // reading.
        consolidationTypeCode = code == null ? "" : code;
    }

    public String getMiscellaneous_ReportingConsolidationIdentifier_Code() {
        return consolidationIdentifierCode;
    }

    public void setMiscellaneous_ReportingConsolidationIdentifier_Code(String code) {
        // Same null-to-"" mapping as the consolidation type setter.
        consolidationIdentifierCode = code == null ? "" : code;
    }

    public String getMiscellaneous_ReportingConsolidationName_Text() {
        return consolidationNameText;
    }

}
