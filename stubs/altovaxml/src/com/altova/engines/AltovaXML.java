/* Stands in for the AltovaXML command line (AltovaXML.exe), which is proprietary and on no registry.
 * Only what AltovaUtil.validateXMLUsingExe runs: /validate <xml> /schema <xsd> /catalog <catalog.xml>
 * /xbrlConsistency. Validates through the stand-in's validator; the catalog (an OASIS XML catalog)
 * goes to the JDK's catalog resolver. Exit code 0 when valid. The XBRL consistency checks are not made. */
package com.altova.engines;

import java.io.File;

import javax.xml.catalog.CatalogFeatures;

public class AltovaXML {

    public static void main(String[] args) {
        String xml = null;
        String schema = null;
        String catalog = null;
        for (int i = 0; i < args.length - 1; i++) {
            if (args[i].equalsIgnoreCase("/validate")) {
                xml = args[++i];
            } else if (args[i].equalsIgnoreCase("/schema")) {
                schema = args[++i];
            } else if (args[i].equalsIgnoreCase("/catalog")) {
                catalog = args[++i];
            }
        }
        if (xml == null) {
            System.err.println("usage: AltovaXML /validate <xml> [/schema <xsd>] [/catalog <catalog.xml>] [/xbrlConsistency]");
            System.exit(2);
        }
        if (catalog != null && new File(catalog).exists()) {
            System.setProperty(CatalogFeatures.Feature.FILES.getPropertyName(), new File(catalog).toURI().toString());
            System.setProperty(CatalogFeatures.Feature.RESOLVE.getPropertyName(), "continue");
        }
        IAltovaXMLFactory factory = AltovaXMLFactory.getInstance();
        IXMLValidator validator = factory.getXMLValidatorInstance();
        validator.setInputXMLFileName(xml);
        validator.setSchemaFileName(schema);
        boolean valid = validator.isValidWithExternalSchemaOrDTD();
        if (valid) {
            System.out.println(xml + " is valid.");
        } else {
            System.err.println(validator.getLastErrorMessage());
        }
        factory.releaseInstance();
        System.exit(valid ? 0 : 1);
    }
}
