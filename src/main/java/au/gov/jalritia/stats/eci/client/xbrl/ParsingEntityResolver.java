package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * This custom entity resolver intercepts import file parsing calls and returns
 * the correct schema.
 * 
 */
public class ParsingEntityResolver implements EntityResolver {

    private final String instanceDocument;

    private final String nullInstanceDocument; 

    private final String schemaLocation;

    private final boolean showApraTaxonomyErrors;

    public ParsingEntityResolver() throws StatsException {

        StatsProperties myProps = StatsProperties.getInstance();

        // Location of Custom (non-xbrl) Schemas
        schemaLocation = myProps
                .getPropertyEx("xbrl.xbrl20.Import.validation.schemaLocation");

        // File name of the instance document schema
        instanceDocument = myProps
                .getPropertyEx("xbrl.xbrl20.Import.apra.instanceDocument");

        // File name substituted for the instance document schema
        nullInstanceDocument = myProps
                .getPropertyEx("xbrl.xbrl20.Import.apra.nullInstanceDocument");

        // Flag used to suppress Taxonomy errors
        if (myProps.getProperty(
                "xbrl.xbrl20.Import.validation.showApraTaxonomyErrors",
                "false").equalsIgnoreCase("false")) {
            showApraTaxonomyErrors = false;
        } else {
            showApraTaxonomyErrors = true;
        }
    }

    /**
     * Handles resolution of Schema imports.
     */
    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException, IOException {

        // This call intercepts schemas call by the import .xsd and returns a
        // correct version
        String xsdFileName = null;

        // Strip off any paths
        int posForward = systemId.lastIndexOf("/");
        // The filename starts after whichever separator comes last. For "a/b\c.xsd", posForward is
        // 1 and posBackward is 3, so the backslash branch gives "c.xsd". A null systemId throws
        // NullPointerException.
        int posBackward = systemId.lastIndexOf("\\");

        if (posForward >= 0 && posForward > posBackward) {
            xsdFileName = systemId.substring(posForward + 1);
        } else if (posBackward >= 0) {
            xsdFileName = systemId.substring(posBackward + 1);
        } else {
            xsdFileName = systemId;
        }

        // Map Instance document
        if (!showApraTaxonomyErrors && xsdFileName.equalsIgnoreCase(instanceDocument)) {
            xsdFileName = nullInstanceDocument;
        }

        // Prefix the file name with the schema location
        xsdFileName = schemaLocation + "/" + xsdFileName;

        // The schema is looked up on the system classpath, not the filesystem. Returning null
        // tells the parser to fall back to its default resolution of systemId.
        InputStream instrm = ClassLoader.getSystemResourceAsStream(xsdFileName);

        if (instrm == null)
            return null;

        InputSource is = new InputSource(instrm);

        // The requested systemId is kept so that relative imports inside the schema resolve
        // against it, and messages name the requested file.
        is.setSystemId(systemId);

        return is;
    }

}
