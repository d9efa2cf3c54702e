package au.gov.jalritia.stats.eci.client.xbrl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.ValidatorHandler;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * SaxonUtil validates XML documents against a schema and buffers the error
 * messages.
 * 
 */
public class SaxonUtil implements XSLTEngine {

    // Object members
    private SchemaFactory saxonSchemaFactory; // validating schema parser

    private LocalErrorHandler saxonErrorHandler; // error handler

    private boolean verbose; // a flag to output progress into console

    private static final boolean DEBUG = false; // flag used in debugging

    private ArrayList<String> lastErrorMessages;

    private SaxonUtil(boolean verbose) {
        new LocalErrorHandler();
        lastErrorMessages = new ArrayList<String>();
    }

    public static synchronized XSLTEngine getInstance(boolean verbose) {
        return null;
    }

    @Override
    public void release() {
    }

    /**
     * LocalErrorHandler
     * 
     */
    protected static class LocalErrorHandler implements ErrorHandler {

        /**
         * Only error and fatalError increase this; warnings are recorded as messages but never
         * fail validation.
         */
        private int errorCount = 0;

        private ArrayList<String> lastErrorMessages = new ArrayList<String>();

        @Override
        public void error(SAXParseException ex) {
            String s = "Error: At line " + ex.getLineNumber() + " of "
                    + ex.getSystemId() + ':' + ex.getMessage();
            lastErrorMessages.add(s);
            errorCount++;
        }

        @Override
        public void fatalError(SAXParseException ex) {
            String s = "Fatal: At line " + ex.getLineNumber() + " of "
                    + ex.getSystemId() + ':' + ex.getMessage();
            lastErrorMessages.add(s);
            errorCount++;
        }

        @Override
        public void warning(SAXParseException ex) {
            String s = "Warning: At line " + ex.getLineNumber() + " of "
                    + ex.getSystemId() + ':' + ex.getMessage();
            lastErrorMessages.add(s);

        }

        public int getErrorCount() {
            return errorCount;
        }

        public ArrayList<String> getLastErrorMessages() {
            return lastErrorMessages;
        }

        /**
         * Clears the messages only; errorCount is left as it is.
         */
        public void clear() {
            lastErrorMessages.clear();
        }
    }

    /**
     * Resolver class used for imported schema resolution.
     * 
     */
    protected static class Resolver implements LSResourceResolver {

        // The method that will be called for each import
        @Override
        public LSInput resolveResource(String type, String namespace,
                String publicId, String systemId, String baseURI) {

            // Returning null lets the validator resolve imports in its default way.
            return null;
        }

    }

    //
    // Validate a XML instrument with a XML Model form
    // xmlFile is file name of a XML instrument to be validated
    // schemaFile is the file name of the XML Model
    // return true if the XML instrument is valid
    //
    @Override
    public boolean validateXML(String xmlFile, String schemaFile) {
        return validateXML(xmlFile, schemaFile, false);
    }

    /**
     * catalogFile is not used; this behaves exactly like validateXML(xmlFile, schemaFile).
     */
    public boolean validateXMLUsingExe(String xmlFile, String schemaFile,
            String catalogFile) {

        return validateXML(xmlFile, schemaFile);
    }

    /*
     * Validate a XML instrument with a XML Model form. xmlFile is file name of
     * a XML instrument to be validated, schemaFile is the file name of the XML
     * Model; return true if the XML instrument is valid
     */
    @Override
    public boolean validateXML(String xmlFile, String schemaFile,
            boolean isXBRL) {

        // Reset last error messages
        lastErrorMessages.clear();

        // Reset error queue
        saxonErrorHandler.clear();

        // A flag for output progress info into the standard output
        if (verbose) {
            System.out.println("Validating .... " + xmlFile);
        }

        // Make sure we have schema to check against!!!
        if (schemaFile == null) {
            System.err
                    .println("A XML Schema should be specified by the invoker");
            return false;
        }

        try {
            // Load the schema document and create a new validator.
            Schema schemaGrammar = saxonSchemaFactory
                    .newSchema(new File(schemaFile));

            // Resource resolver for schema imports
            Resolver resolver = new Resolver();

            // Create a ValidatorHandler for any other use ...
            ValidatorHandler schemaValidator = schemaGrammar
                    .newValidatorHandler();
            // The resolver and handler must be set before parsing, or imports and errors would not
            // reach them.
            schemaValidator.setResourceResolver(resolver);
            schemaValidator.setErrorHandler(saxonErrorHandler);

            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            // The validator handler needs namespace-aware SAX events to match elements to schema
            // declarations.
            parserFactory.setNamespaceAware(true);
            // External general and parameter entities are disabled, so the input cannot pull in
            // outside content through entity declarations.
            parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = parserFactory.newSAXParser();

            // Now parse the input XML using the schema validator handler we
            // built
            // above

            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(schemaValidator);
            // Parsing from a URI rather than a stream lets relative references resolve against the
            // file's location, and it fills in the system id used in error messages.
            reader.parse(new InputSource((new File(xmlFile)).toURI().toString()));

            // If there are no errors detected then the document is valid
            boolean succeeded = (saxonErrorHandler.getErrorCount() == 0);

            // This shares the handler's own list, so a later clear() on the handler also empties
            // the list a caller got from getLastErrorMessages.
            lastErrorMessages = saxonErrorHandler.getLastErrorMessages();

            return succeeded;

        } catch (Exception e) {
            // On any exception the result is false, and the handler's messages are not copied into
            // lastErrorMessages.
            System.err.println(e.getMessage());
            return false;
        }
    }

    /**
     * Records whether a transform reported any error or warning.
     * 
     */
    private static class ErrorListenerWithFlag implements ErrorListener {

        /**
         * Once set, this stays true until setHasError(false); messages go only to standard error.
         */
        public boolean hasError = false;

        public void error(TransformerException e) {
            System.err.println(e.getMessageAndLocation());
            hasError = true;
        }

        public void fatalError(TransformerException e) {
            System.err.println(e.getMessageAndLocation());
            hasError = true;
        }

        @Override
        public void warning(TransformerException e) {
            System.err.println(e.getMessageAndLocation());
            hasError = true; // treat xslt warnings as errors
        }

        public boolean getHasError() {
            return hasError;
        }

        public void setHasError(boolean b) {
            hasError = b;
        }
    }

    public boolean runXSLT(String inputFile, String xsltFile, String outFile,
            HashMap<String, String> parameters) {

        // Delegates with outputTransform set to false.
        return runXSLT(inputFile, xsltFile, outFile, parameters, false);
    }

    // Transforms are not performed; always returns false
    public boolean runXSLT(String inputFile, String xsltFile, String outFile,
            HashMap<String, String> parameters, boolean outputTransform) {

        return false;
    }

    public ArrayList<String> getLastErrorMessages() {
        return this.lastErrorMessages;
    }

    /**
     * Only backslashes are changed. For example, "C:\data\a.xml" becomes "C:/data/a.xml", with no
     * scheme added. A null name throws NullPointerException.
     */
    public String correctFilenameForDocumentFunction(String fileName) {
        return fileName.replace('\\', '/');
    }
}
