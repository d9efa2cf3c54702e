package au.gov.jalritia.stats.eci.client.pdfprint;

import java.util.Map;

/**
 * Generator for forms that cannot be printed to PDF; it throws an
 * exception with an appropriate message instead of generating XML.
 */
public class NoPrintITextXMLGenerator extends ITextXMLGenerator {

    /**
     * ITextReturnProcessor throws the same message before reaching this, whenever the configured
     * class name contains NoPrintITextXMLGenerator.
     */
    @Override
    public String generateXML(Map oMap, Map oBorderMapList, boolean bNilForm) throws PDFPrintException {
        throw new PDFPrintException("The option to Print PDF is currently unavailable for the selected form(s).");
    }
}
