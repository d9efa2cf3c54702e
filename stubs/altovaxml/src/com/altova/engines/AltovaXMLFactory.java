/* Stands in for AltovaXML (com.altova.engines), which is proprietary and on no registry.
 * Only the members AltovaUtil uses: schema validation through JAXP, XSLT 2 through Saxon-HE. */
package com.altova.engines;

public class AltovaXMLFactory implements IAltovaXMLFactory {

    public static IAltovaXMLFactory getInstance() {
        return new AltovaXMLFactory();
    }

    public IXMLValidator getXMLValidatorInstance() {
        return new XMLValidator();
    }

    public IXSLT getXSLT2Instance() {
        return new XSLT2();
    }

    public void releaseInstance() {
    }
}
