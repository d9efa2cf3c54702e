/* Stands in for AltovaXML (com.altova.engines), which is proprietary and on no registry.
 * Only the members AltovaUtil and the AltovaXML command stand-in call. */
package com.altova.engines;

public interface IXMLValidator {
    void setInputXMLFileName(String fileName);

    void setSchemaFileName(String fileName);

    boolean isWellFormed();

    boolean isValidWithExternalSchemaOrDTD();

    String getLastErrorMessage();

    void releaseInstance();
}
