/*
 * Collects SAX parse errors for one parse in three places: a text buffer, a running count and,
 * when given, "error" elements under a batch log element. The constructor reads two properties
 * that control whether schema errors starting with a configured prefix are dropped. The parser
 * calls error, fatalError and warning. Afterwards the caller reads getErrorCount and
 * getErrorDetails.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.util.DomUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Handler that intercepts parsing log messages.
 */
public class ParsingErrorHandler implements ErrorHandler {

    private Document logDoc;

    private Element batchFileLogElement;

    private int errorCount;

    private StringBuffer errorDetails;

    private String schemaErrorPrefix;

    private boolean showSchemaErrors = false;

    public ParsingErrorHandler(Document logDoc, Element batchFileLogElement) throws StatsException {
        errorCount = 0;
        errorDetails = new StringBuffer();
        this.logDoc = logDoc;
        this.batchFileLogElement = batchFileLogElement;

        // Load some batch properties used to suppress messages.
        StatsProperties myProps = StatsProperties.getInstance();
        String showErrorsText = myProps.getPropertyEx("xbrl.xbrl20.Import.validation.showSchemaErrors");
        schemaErrorPrefix = myProps.getPropertyEx("xbrl.xbrl20.Import.validation.schemaErrorPrefix");
        // Only the exact text "true", in any case, turns on showing prefixed schema errors; any
        // other value keeps them suppressed.
        if ((showErrorsText != null) && (showErrorsText.equalsIgnoreCase("true"))) {
            showSchemaErrors = true;
        }
    }

    /**
     * A suppressed message is neither buffered, logged nor counted, so it never affects
     * getErrorCount. Neither handler method throws, so the handler itself never aborts a parse
     * after a recoverable error.
     */
    public void error(SAXParseException e) throws SAXException {

        String errMessage =  e.getMessage();

        // Suppress schema errors with the configured prefix unless they are
        // to be shown
        if (showSchemaErrors || (!errMessage.startsWith(schemaErrorPrefix))) {
            String msg = "XML parsing error: [Line " + e.getLineNumber()
                + ", Col" + e.getColumnNumber() + "] "
                + errMessage;

            this.errorDetails.append(msg + "\n");

            // Both the document and the log element must be non-null to log; otherwise the message
            // only goes to the buffer and the count.
            if (batchFileLogElement != null && logDoc != null) {
                Element errorElement = logDoc.createElement("error");

                errorElement.setAttribute("type", "parsingError");

                DomUtil.setTextChild(errorElement, msg);

                batchFileLogElement.appendChild(errorElement);
            }

            this.errorCount++;
        }
    }

    /**
     * Fatal errors ignore the prefix filter and are always recorded and counted.
     */
    public void fatalError(SAXParseException e) throws SAXException {

        String errMessage =  e.getMessage();

        String msg = "XML parsing fatal-error: [Line " + e.getLineNumber()
                + ",Col " + e.getColumnNumber() + "] "
                + errMessage;

        this.errorDetails.append(msg + "\n");

        if (batchFileLogElement != null && logDoc != null) {
            Element errorElement = logDoc.createElement("error");

            errorElement.setAttribute("type", "parsingError");

            DomUtil.setTextChild(errorElement, msg);

            batchFileLogElement.appendChild(errorElement);
        }

        this.errorCount++;

    }

    /**
     * Warnings leave both the count and the buffer unchanged.
     */
    public void warning(SAXParseException e) throws SAXException {
        // Warnings are ignored.
    }

    public int getErrorCount() {
        return this.errorCount;
    }

    public String getErrorDetails() {
        return this.errorDetails.toString();
    }
}
