/* Stands in for AltovaXML (com.altova.engines), which is proprietary and on no registry.
 * Only the members AltovaUtil calls. */
package com.altova.engines;

public interface IXSLT {
    void setInputXMLFileName(String fileName);

    void setXSLTFileName(String fileName);

    void clearExternalParameterList();

    /** The value is an XPath expression, e.g. "'text'" or "\"text\"" for a string. */
    void addExternalParameter(String name, String xpathExpression);

    void enableJavaExtensions(boolean enable);

    boolean execute(String outputFileName);

    String getLastErrorMessage();

    void releaseInstance();
}
