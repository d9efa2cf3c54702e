/*
 * Declares the operations an XML processing backend must provide: schema validation of a file
 * (optionally as XBRL, or through an external executable with a catalog), XSLT transformation from
 * an input file to an output file with string parameters and an optional quiet flag, error-message
 * retrieval, filename correction and release.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import java.util.ArrayList;
import java.util.HashMap;

public interface XSLTEngine {
	
	public void release();
	
	public boolean validateXML(String xmlFile, String schemaFile);
	/**
	 * Validate XML using an external executable.
	 *
	 * @param xmlFile
	 * @param schemaFile
	 * @param catalogFile
	 * @return boolean
	 */
	public boolean validateXMLUsingExe(String xmlFile, String schemaFile, String catalogFile);


	public boolean validateXML(String xmlFile, String schemaFile,
			boolean isXBRL);


	public boolean runXSLT(String inputFileName, String xsltFileName,
			String outputFileName, HashMap<String, String> params);


	public boolean runXSLT(String inputFileName, String xsltFileName,
			String outputFileName, HashMap<String, String> params,
			boolean quiet);
	
	public ArrayList<String> getLastErrorMessages();

	public String correctFilenameForDocumentFunction(String fileName);
	
}
