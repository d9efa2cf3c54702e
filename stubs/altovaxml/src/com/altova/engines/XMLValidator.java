/* Stands in for AltovaXML's XML validator, which is proprietary and on no registry.
 * Checks well-formedness and schema validity with the JDK's own JAXP parser and validator. */
package com.altova.engines;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

class XMLValidator implements IXMLValidator {
    private String inputXMLFileName;
    private String schemaFileName;
    private String lastErrorMessage;

    public void setInputXMLFileName(String fileName) {
        inputXMLFileName = fileName;
    }

    public void setSchemaFileName(String fileName) {
        schemaFileName = fileName;
    }

    public boolean isWellFormed() {
        Errors errors = new Errors();
        try {
            SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new File(inputXMLFileName), errors);
        } catch (SAXException | IOException | ParserConfigurationException e) {
            errors.failed(e);
        }
        return errors.result();
    }

    /** Against the schema file set, or without one against the document's xsi:schemaLocation hints. */
    public boolean isValidWithExternalSchemaOrDTD() {
        Errors errors = new Errors();
        try {
            SchemaFactory factory = SchemaFactory.newDefaultInstance();
            factory.setErrorHandler(errors);
            Schema schema = schemaFileName == null ? factory.newSchema() : factory.newSchema(new File(schemaFileName));
            Validator validator = schema.newValidator();
            validator.setErrorHandler(errors);
            validator.validate(new StreamSource(new File(inputXMLFileName)));
        } catch (SAXException | IOException e) {
            errors.failed(e);
        }
        return errors.result();
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public void releaseInstance() {
    }

    /** Collects the errors of one check and leaves them, one a line, as the last error message. */
    private class Errors extends DefaultHandler {
        private final List<String> messages = new ArrayList<String>();

        @Override
        public void error(SAXParseException e) {
            messages.add(e.getSystemId() + ":" + e.getLineNumber() + ":" + e.getColumnNumber() + ": " + e.getMessage());
        }

        @Override
        public void fatalError(SAXParseException e) throws SAXException {
            error(e);
            throw e;
        }

        void failed(Exception e) {
            // a fatal error is already listed when its exception arrives here
            if (messages.isEmpty() || !(e instanceof SAXParseException)) {
                messages.add(e.getMessage());
            }
        }

        boolean result() {
            lastErrorMessage = String.join("\n", messages);
            return messages.isEmpty();
        }
    }
}
