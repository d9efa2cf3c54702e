/* Stands in for AltovaXML (com.altova.engines), which is proprietary and on no registry.
 * Only the members AltovaUtil and AltovaXmlClassLoaderSingleton use. */
package com.altova.engines;

public interface IAltovaXMLFactory {
    IXMLValidator getXMLValidatorInstance();

    IXSLT getXSLT2Instance();

    void releaseInstance();
}
