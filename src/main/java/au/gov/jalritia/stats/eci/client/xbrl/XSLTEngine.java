package au.gov.jalritia.stats.eci.client.xbrl;

import java.util.ArrayList;
import java.util.HashMap;

public interface XSLTEngine {
	
	public void release();
	
	public boolean validateXML(String xmlFile, String taxonomyFile);
	/**
	 * Validate XML using an external executable.
	 *
	 * @param xmlFile
	 * @param taxonomyFile
	 * @param exeFile
	 * @return boolean
	 */
	public boolean validateXMLUsingExe(String xmlFile, String taxonomyFile, String exeFile);


	public boolean validateXML(String xmlFile, String taxonomyFile,
			boolean print);


	public boolean runXSLT(String inputFileName, String xsltFileName,
			String outputFileName, HashMap<String, String> params);


	public boolean runXSLT(String inputFileName, String xsltFileName,
			String outputFileName, HashMap<String, String> params,
			boolean quiet);
	
	public ArrayList<String> getLastErrorMessages();

	public String correctFilenameForDocumentFunction(String collectionPart);
	
}
