/* Stands in for AltovaXML's XSLT 2.0 engine, which is proprietary and on no registry.
 * Hands the transformation on to Saxon-HE (s9api). */
package com.altova.engines;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.s9api.Xslt30Transformer;
import net.sf.saxon.s9api.XsltCompiler;

class XSLT2 implements IXSLT {
    private final Processor processor = new Processor(false);
    private final Map<QName, XdmValue> parameters = new HashMap<QName, XdmValue>();
    private String inputXMLFileName;
    private String xsltFileName;
    private String lastErrorMessage;

    public void setInputXMLFileName(String fileName) {
        inputXMLFileName = fileName;
        lastErrorMessage = null;
    }

    public void setXSLTFileName(String fileName) {
        xsltFileName = fileName;
        lastErrorMessage = null;
    }

    public void clearExternalParameterList() {
        parameters.clear();
        lastErrorMessage = null;
    }

    public void addExternalParameter(String name, String xpathExpression) {
        lastErrorMessage = null;
        try {
            parameters.put(new QName(name), processor.newXPathCompiler().evaluate(xpathExpression, null));
        } catch (SaxonApiException e) {
            lastErrorMessage = "Parameter " + name + ": " + e.getMessage();
        }
    }

    /** Saxon-HE has no reflexive Java extension functions, so there is nothing to switch on. */
    public void enableJavaExtensions(boolean enable) {
        lastErrorMessage = null;
    }

    public boolean execute(String outputFileName) {
        lastErrorMessage = null;
        final List<String> errors = new ArrayList<String>();
        try {
            XsltCompiler compiler = processor.newXsltCompiler();
            compiler.setErrorReporter(error -> {
                if (!error.isWarning()) {
                    errors.add(error.getLocation().getSystemId() + ":" + error.getLocation().getLineNumber() + ": " + error.getMessage());
                }
            });
            Xslt30Transformer transformer = compiler.compile(new StreamSource(new File(xsltFileName))).load30();
            transformer.setStylesheetParameters(parameters);
            transformer.transform(new StreamSource(new File(inputXMLFileName)), processor.newSerializer(new File(outputFileName)));
            return true;
        } catch (SaxonApiException e) {
            if (errors.isEmpty()) {
                errors.add(e.getMessage());
            }
            lastErrorMessage = String.join("\n", errors);
            return false;
        }
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    /**
     * releaseInstance does nothing in this stub, unlike AltovaXML, where it releases the object's
     * connection to the engine.
     */
    public void releaseInstance() {
    }
}
