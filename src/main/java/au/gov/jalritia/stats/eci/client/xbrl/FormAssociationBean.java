/*
 * Reads one associations XML file and keeps the attributes of its root element as strings. The
 * export code uses these values to locate mapping, report-content and taxonomy files for a form.
 * The two-argument constructor builds the file path from properties, the form code and the
 * version, then passes it to the File constructor, which does the parsing. An attribute missing
 * from the root element yields an empty string, as DOM getAttribute returns.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.StatsProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Form association bean containing associations data
 * between the client and j2ee server
 */
public class FormAssociationBean {
	private String formName;
	private String version;
	private String minimumDefinitionalTaxonomy;
	private String reportingTaxonomy;
	private String artifactFile;
	private String mappingInfoFile;
	private String reportContentFile;
	
	/**
	 * Constructor for form association bean for given form code and version
	 */
	public FormAssociationBean(String form, String version) throws Exception {
		// For form abc_def and version 2 the path is home/dir/abc/abc_defv2.xml, using the text
		// before the first underscore as a subdirectory. A form code with no underscore makes
		// substring throw.
		this(new File(StatsProperties.get("application.home", "E:\\D2A")
				+ "/" 
				+ StatsProperties.get("xbrl.xbrl21.associations.dir")
				+ "/"
				+ form.substring(0, form.indexOf('_')).toLowerCase()
				+ "/"
				+ form.toLowerCase()
				+ "v" 
				+ version
				+ ".xml"));
	}

	/**
	 * Constructor for form association bean for given associations file
	 */
	public FormAssociationBean(File file) throws Exception {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			if (in == null) {
				System.err
						.println("Problem opening association file "
								+ file
										.getAbsolutePath());
			}
			InputSource is = new InputSource(in);
			DOMParser parser = new DOMParser();
			// Parse failures propagate to the caller, which in the exporter marks the form as not
			// mappable.
			parser.parse(is);
			Document doc = parser.getDocument();			
			if (doc != null) {
				Element documentElement = doc.getDocumentElement();
				formName = documentElement.getAttribute("form");
				version = documentElement.getAttribute("version");
				minimumDefinitionalTaxonomy = documentElement.getAttribute("minimumDefinitionalTaxonomy");
				reportingTaxonomy = documentElement.getAttribute("reportingTaxonomy");
				artifactFile = documentElement.getAttribute("artifactFile");
				mappingInfoFile = documentElement.getAttribute("mappingInfoFile");
				reportContentFile = documentElement.getAttribute("reportContentFile");
			} else {
				System.err
						.println("Association XML document emtpy");
			}
			// Closed here on success; the finally block closes again and ignores any error,
			// covering the failure path.
			in.close();
		} catch (Exception e) {
			throw e;
		} finally {
			if (in != null) {
			try {
				in.close();
			} catch (Exception e) {}
		}
		}
	}

	public String getFormName() {
		return formName;
	}

	public String getVersion() {
		return version;
	}

	public String getMinimumDefinitionalTaxonomy() {
		return minimumDefinitionalTaxonomy;
	}

	public String getReportingTaxonomy() {
		return reportingTaxonomy;
	}
	
	public String getArtifactFile() {
		return artifactFile;
	}
	
	public String getReportContentFile() {
		return reportContentFile;
	}

	public String getMappingInfoFile() {
		return mappingInfoFile;
	}
}
