package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciClientException;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.FormList;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.util.ClientUtil;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;

/** 
 * Module exporter class to encapsulate most of the mechanics used by the exporters.
 *
 */
public class Exporters {
	
	/** 
	 * Set this to true to skip XBRL validation of the exported instance.
	 */
	private static final boolean FAST = false;
	private static final boolean DEBUG = false;
	
	/**
	 * An IOException on an unwritable file or directory is rethrown as EciClientException with a
	 * message from properties. Any other IOException is rethrown unchanged.
	 */
	public static void export(File outFile, ProgressDialog progress) throws Exception {
		try {
			writeFormAsSbr(outFile, progress);
		} catch (IOException e) {
			// canWrite is also false for a file that does not exist, so a missing target moves on
			// to the directory check.
			if (!outFile.canWrite()) {
				StatsProperties props = StatsProperties.getInstance();
				File dir = outFile.getParentFile();
				if (!dir.canWrite()) {
					throw new EciClientException
					(props.getProperty
							("error.dir.notwritable", "Directory not writable."), e);
				} else {
					throw new EciClientException
					(props.getProperty
							("error.file.notwritable", "File not writable."), e);
				}
			} // if file unwritable
			throw e;
		} catch (OutOfMemoryError ome) {
			ClientUtil.outOfMemHalt(ome);
		}
		
	} // write document
		
	
	/**
	 * Exports the currently displayed form to ECI XBRL format.
	 * @param outFile
	 * @param progress
	 * @throws Exception
	 */
	private static void writeFormAsSbr(File outFile, ProgressDialog progress) throws Exception {
		// Steps: write the form DOM to a temp file, build and save a reverse mapping config,
		// generate metadata, simplify the mapping, transform to XBRL, then validate unless FAST.
		// Progress rises from 10 to 100.
		StatsProperties.getInstance();
		progress.setPercentComplete(10);
		progress.setDescription(" Preparing form data");
		Document doc = EciFactory.getModel().createDocumentForCurrentForm();
		progress.setPercentComplete(20);
		// A null document means no form is selected. A dialog is shown and nothing is written.
		if (doc == null) {
			JOptionPane.showMessageDialog(EciFactory.getWindow(),
					"Select the form you wish to export.",
					"Unable to create document for current form",
					JOptionPane.ERROR_MESSAGE,
					new ImageIcon(StatsProperties.getInstance().getResourceFromPropertyEx("xbrl.xbrl21.Import.image")));
		} else {
		        File tempD2a = saveD2ADocToTemp(progress, doc);
	                progress.setPercentComplete(30);
				// assemble config file on the fly rather than read one in
				MapperConfigBean cfg = assembleReverseConfigFile(progress, tempD2a, outFile);
				if (cfg == null) {
					return;
				}
			// save it out
			File rmc = saveReverseConfigFile(cfg, progress);
	                progress.setPercentComplete(40);
				// generate metadata for the form
			if (Transformers.generateMetadataForD2AForm(tempD2a, new File(cfg.getMetadataURI()), progress)){
			}
	                progress.setPercentComplete(50);
				// simplify mapping file
				if (!Transformers.simplifyMappingFile(rmc, progress)) {
					progress.setDescription("Error: Unable to simplify the mapping file");
					rmc.delete();
					return;
				}
	                progress.setPercentComplete(60);
				if (outFile.exists()) {
					progress.setDescription(" Existing XBRL instance file will be written over");
				}
					// Writes to the instance URI, which is outFile with slashes turned to
					// backslashes. Validation then reads outFile's own path.
					Transformers.transformD2AToXBRL(progress,rmc, new File(cfg.getInstanceURI()));
			    	progress.setPercentComplete(75);
					if (!FAST) {
						Validators.validateXBRL(outFile.getPath(), cfg.getSchemaURI(), progress);
						progress.setPercentComplete(100);
				} // FAST
				rmc.delete();
					
			}
	}

	/**
	 * @param progress
	 * @param inD2AFile
	 * @param outXBRLFile
	 * @return the config bean, or null if the form cannot be mapped
	 * @throws Exception
	 */
	private static MapperConfigBean assembleReverseConfigFile(ProgressDialog progress, File inD2AFile, File outXBRLFile) throws Exception {
		StatsProperties properties = StatsProperties.getInstance();
		// application.home defaults to E:\D2A and always gets a trailing separator, so directory
		// properties are appended directly.
		String applicationHome = properties.getProperty("application.home", "E:\\D2A") + File.separator;
		String uri;
		XSLTEngine xe = new AltovaUtil(true);
		// set up the various url fields in the config bean. etc
		progress.setDescription(" Determine Consolidation");
		/**
		 *  name of the reporting consolidation grabbed - may be null
		 */
		Form form = EciFactory.getWindow().getCurrentlyDisplayedForm();
		String formCode = form.getCode().toLowerCase(); // like sharedata.js files which are all lcase
		String version = form.getVersion();
		String reportingConsolidation = form.getReportingConsolidation();
		String formCombinedName = formCode + "v" + version;
		String uniqueCombinedName = ClientUtil.createUniqueCombinedName(100, formCombinedName, reportingConsolidation);
		
		FormAssociationBean fab = null;
		// This call sits outside the try, so its failures propagate to the caller. Failures inside
		// the try return null instead.
		VersionAndUpdateController.ensureArtifactAreUpToDate(formCode, version, progress);
		// then read the associations file for the form's artifact
		try {
			fab = new FormAssociationBean(formCode, version);
			VersionAndUpdateController.ensureDefinitionTaxonomiesAreUpToDate(fab, progress);
			
		String name = fab.getFormName();
		if (name == null) {
			System.err.println("Programming error: no form name");
			name = "";
		}
		// The form name must contain an underscore. The part before it, lower-cased, is the
		// industry code: "ABC_123" gives "abc". A name with no underscore, including the empty
		// fallback, makes substring throw, and the catch then returns null.
		String industryCode = name.substring(0, name.indexOf("_")).toLowerCase();
		
		String d2aFormUri = inD2AFile.getAbsolutePath();
		uri = applicationHome + properties.getPropertyEx("xbrl.xbrl21.mappings.dir") + fab.getMappingInfoFile();
		String mappingUri = uri;
		uri = applicationHome + properties.getPropertyEx("xbrl.xbrl21.reportContent.dir") + fab.getReportContentFile();
		String reportContentUri = uri;
		// construct the Metadata URI, which means industry code needs to be extracted from
		// the associations file
		uri = applicationHome + properties.getPropertyEx("xbrl.xbrl21.metadata.dir") + industryCode + File.separator + formCombinedName + ".xml";
		String metadataUri = uri;
		uri = applicationHome + FormList.getInstance().getFormListPath((EntityDetails.getInstance().getChildABN()));
		String formListUri = uri;
		uri = applicationHome + properties.getPropertyEx("xbrl.xbrl21.simplifiedMappings.dir") + industryCode + File.separator + uniqueCombinedName + ".xml";
		String smfUri = uri;
		uri = applicationHome + properties.getPropertyEx("xbrl.xbrl21.taxonomy.dir") + File.separator +  fab.getReportingTaxonomy();
		String reportingTaxonomy = uri;
		
		progress.setDescription(" Generating Config File");
		MapperConfigBean cfg = new MapperConfigBean();
		cfg.setUniqueCombinedName(uniqueCombinedName);
		cfg.setName(name);	
		cfg.setDescription("Configuration file for exporting " + uniqueCombinedName + " " + DateFormat.getDateInstance().format(new Date()));	
		cfg.setD2AFormURI(xe.correctFilenameForDocumentFunction(d2aFormUri));
		cfg.setInstanceURI(xe.correctFilenameForDocumentFunction(outXBRLFile.getAbsolutePath()));
		cfg.setReportContentURI(xe.correctFilenameForDocumentFunction(reportContentUri));
		cfg.setFormListURI(xe.correctFilenameForDocumentFunction(formListUri));
		cfg.setMappingURI(xe.correctFilenameForDocumentFunction(mappingUri));
		cfg.setMetadataURI(xe.correctFilenameForDocumentFunction(metadataUri));
		cfg.setSimplifiedMappingFile(xe.correctFilenameForDocumentFunction(smfUri));
		// The schema URI is the only one not passed through correctFilenameForDocumentFunction.
		cfg.setSchemaURI(reportingTaxonomy);
		xe.release();
		return cfg;
		} catch (Exception e) {
			// Any failure from reading the associations file onward is reported only through the
			// progress text and gives null.
			progress.setDescription("This form or version cannot be mapped to XBRL at the moment.");
			xe.release();
			return null;
		}
	}

	/**
	 * @param cfg
	 * @param progress 
	 * @return the saved reverse map config file
	 * @throws Exception
	 */
	private static File saveReverseConfigFile(MapperConfigBean cfg, ProgressDialog progress) throws Exception {
		progress.setDescription(" Saving Config File");
		StatsProperties properties = StatsProperties.getInstance();
		String applicationHome = properties.getProperty("application.home", "E:\\D2A") + File.separator;
		// The file name is the unique combined name plus "R.xml". For example, "abc" gives
		// abcR.xml in the temp directory.
		String rmcUri = applicationHome + properties.getPropertyEx("xbrl.xbrl21.temp.dir") + File.separator + cfg.getUniqueCombinedName() + "R.xml";
		File rmc = new File(rmcUri );
		cfg.saveReverseMapConfig(rmc);
		return rmc;
	}
	
		/**
		 * @param progress
		 * @param doc
		 * @return
		 * @throws IOException
		 * @throws TransformerFactoryConfigurationError
		 */
		private static File saveD2ADocToTemp(ProgressDialog progress, Document doc)
				throws IOException, TransformerFactoryConfigurationError {
			progress.setDescription(" Exporting Form to temp file");
			// A null suffix gives the default ".tmp" extension.
			File temp = File.createTempFile("SBR",null);
			FileWriter out = new FileWriter(temp);
			try {
				DomUtil.createWriter(doc, out);
			} finally {
				out.close();
			}
			return temp;
			
		}
}
