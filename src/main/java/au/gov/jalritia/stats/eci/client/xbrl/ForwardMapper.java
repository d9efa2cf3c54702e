package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindowModel;
import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.FormChooserTreeNode;
import au.gov.jalritia.stats.eci.client.FormList;
import au.gov.jalritia.stats.eci.client.NotifyableImportException;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.util.ClientUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Date;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

/**
 * Methods to map a single XBRL document to D2A.
 *
 */
public class ForwardMapper {

    private static final boolean DEBUG = false;

    /**
     * Map an XBRL2.1 file to D2A.
     * 
     * @param inXBRLFile
     *            The file to be mapped.
     * @param progress
     *            The progress dialog to write status info into
     * @param forCurrentForm
     *            True if D2A output is to be generated for the currently
     *            displayed form. False otherwise.
     * @return The file to which mapping results are written.
     */
    public static File mapXbrl21InstanceToD2aForm(File inXBRLFile,
            ProgressDialog progress, boolean forCurrentForm) throws Exception {
        // check we have a document to work on
        if (inXBRLFile.getName().length() == 0) {
            progress.setDescription("A blank filename has been supplied. Please select a file or directory.");
            return null;
        }

        if (!inXBRLFile.exists()) {
            progress.setDescription("There is a problem with the file name of the XBRL file: '"
                    + inXBRLFile.getName() + "' does not seem to exist.");
            return null;
        }

        progress.setPercentComplete(0);
        // Created before the header and ABN checks, so failure paths differ in what they return.
        // An unknown ABN, or a missing config bean or config file, returns this file unwritten. A
        // header error or an invalid instance returns null.
        File temp = File.createTempFile("D2A", null);
        progress.setPercentComplete(10);

        // initialize the XBRL Header bean
        SbrInstanceHeaderBean sihb = new SbrInstanceHeaderBean(inXBRLFile);
        progress.setDescription("");

        // A non-empty initialization result is the header bean's error text. It is shown, and the
        // import stops with null.
        if (!StringUtils.isEmpty(sihb.getInitializationResult())) {
            progress.setDescription(sihb.getInitializationResult());
            temp.delete();
            return null;
        }

        // get the header and print it to the progress window.
        progress.setDescription("SBR file has the following details: ");
        sihb.printDetails(progress);
        progress.setDescription("");

        // the ABN given in the incoming XBRL
        String incomingAbn = sihb.getABN();
        // the primary ABN of the entity details
        EntityDetails ed = EntityDetails.getInstance();
        String primaryAbn = ed.getPrimaryABN();
        // the child entities keyed by ABN
        TreeMap entityMap = ed.getChildEntityMapByABN();
        // true if entityMap has ABN as its key
        boolean knowsAboutThisEntity = entityMap.containsKey(incomingAbn);

        // Accept the ABN if it equals the primary ABN after trimming both, or if it is a key of
        // the child map. The map lookup uses the incoming ABN untrimmed, so surrounding spaces can
        // only pass the primary check.
        if (!primaryAbn.trim().equals(incomingAbn.trim()) && !knowsAboutThisEntity) {
            progress.setDescription("ERROR: The ABN number in the incoming XBRL is not known.");
            return temp;
        }

        MapperConfigBean cfg = null;

        // With forCurrentForm, form code and version come from the displayed form; otherwise they
        // come from the SBR header. Either way the code is lower-cased before any lookup, and
        // artifacts are updated before the association bean is built from them.
        if (forCurrentForm) {
            progress.setDescription("  Updating associations and mappings...");
            Form form = EciFactory.getWindow().getCurrentlyDisplayedForm();
            VersionAndUpdateController.ensureArtifactAreUpToDate(form.getCode().toLowerCase(), form.getVersion(),
                    progress);
            FormAssociationBean fab = null;
            try {
                fab = new FormAssociationBean(form.getCode().toLowerCase(), form.getVersion());
            }
            catch (Exception e) {
                fab = null;
            }
            if (fab != null)
                VersionAndUpdateController.ensureDefinitionTaxonomiesAreUpToDate(fab, progress);
            cfg = assembleForwardConfigFileForCurrentForm(progress, inXBRLFile, temp);
        }
        else {
            progress.setDescription("  Updating associations and mappings...");
            VersionAndUpdateController.ensureArtifactAreUpToDate(sihb.getReport_Type_Code().toLowerCase(), sihb
                    .getReport_Version_Text(), progress);
            FormAssociationBean fab = null;
            try {
                fab = new FormAssociationBean(sihb.getReport_Type_Code().toLowerCase(), sihb
                        .getReport_Version_Text());
            }
            catch (Exception e) {
                fab = null;
            }
            if (fab != null)
                VersionAndUpdateController.ensureDefinitionTaxonomiesAreUpToDate(fab, progress);
            cfg = assembleForwardConfigFileForSbrHeader(progress, inXBRLFile, sihb, temp);
        }

        progress.setPercentComplete(20);
        Thread.yield();

        // cfg is null only when FormAssociationBean could not be built inside the assemble method.
        // The temp file is still returned, unwritten.
        if (cfg == null) {
            progress.setDescription("Error: Unable to determine "
                    + " the form and version. Please check file is XBRL 2.1.");
        }
        else {
            File fmc = saveForwardConfigFile(cfg, progress);
            progress.setPercentComplete(30);

            if (fmc == null) {
                progress.setDescription("Error: Unable to create configuration file");
            }
            else {
                // do the validation against the schema
                boolean isValid = Validators.validateXBRL(inXBRLFile.getPath(), cfg.getSchemaURI(), progress);
                progress.setPercentComplete(50);
                // An invalid instance returns null rather than temp. The config file saved above
                // is left on disk, because deletion happens only after both transforms.
                if (!isValid) {
                    progress.setDescription("Unable to import invalid XBRL file. Please correct errors.");
                    temp.delete();
                    return null;
                }

                // generate the metadata for the instance and save to the
                // location in the form map configuration file
                if (Transformers.generateMetadataForXBRLInstance(inXBRLFile, new File(cfg.getMetadataURI()), progress)) {
                }
                progress.setPercentComplete(60);

                // all subsequent transformations are with the simplified
                // version of the mapping file
                if (!Transformers.simplifyMappingFile(fmc, progress)) {
                    progress.setDescription("Error: Unable to simplify the mapping file");
                    temp.delete();
                    return null;
                }
                // Keep this order. The mapping file is simplified before either transform reads
                // fmc, and the denorm file is written before the D2A step.
                progress.setPercentComplete(70);

                // transform the XBRL instance into the denormalised format
                Transformers.transformXBRLToDenorm(progress, fmc, new File(cfg.getDenormURI()));
                progress.setPercentComplete(80);

                // transform the denormalised instance into D2A format
                Transformers.transformDenormToD2A(progress, fmc, new File(cfg.getOutputURI()));
                // delete the forward map configuration file once it has been used
                fmc.delete();
                // The config file is deleted only when both transforms return normally; an
                // exception from either leaves it in the temp directory.
                progress.setPercentComplete(90);

            }
        }
        Thread.yield();
        // Progress stops at 90 here; Importers.doImport sets 100 after importing.
        return temp;
    }

    /**
     * This method takes all the context information about the file to be
     * imported and retrieves the necessary details to create the configuration
     * file required in order to perform the operations that follow.
     * 
     * @param progress
     * @param inXBRLFile
     * @param outD2AFile
     * @return the configuration bean or {@code null}
     */
    private static MapperConfigBean assembleForwardConfigFileForCurrentForm(
            ProgressDialog progress, File inXBRLFile, File outD2AFile) throws Exception {

        StatsProperties properties = StatsProperties.getInstance();
        // Every path below is string-concatenated onto this root, which always ends in a
        // separator. With no property set, the root is E:\D2A plus the separator.
        String applicationHome = properties.getProperty("application.home", "E:\\D2A") + File.separator;

        // Create an XSLT engine so we can correct all directory separators.
        XSLTEngine xe = new AltovaUtil(true); // true for force correction of
        // directory separators
        progress.setDescription(" Determining Consolidation");

        Form form = EciFactory.getWindow().getCurrentlyDisplayedForm();
        String formCode = form.getCode().toLowerCase();
        String version = form.getVersion();
        // get the reporting consolidation
        String reportingConsolidation = form.getReportingConsolidation();

        String formCombinedName = formCode + "v" + version;
        // This name keys the denorm, metadata and simplified mapping files, and through
        // saveForwardConfigFile the config file name. formCombinedName is code + "v" + version:
        // "abc100" and "2" give "abc100v2".
        String uniqueCombinedName = ClientUtil.createUniqueCombinedName(100,
                formCombinedName, reportingConsolidation);

        // get the details of the mapping for the form
        FormAssociationBean fab = null;
        try {
            fab = new FormAssociationBean(formCode, version);
        }
        catch (Exception e) {
            // A form with no association data aborts here with null, which the caller reports as
            // an undetermined form and version.
            progress.setDescription("This XBRL cannot be mapped to D2A at the moment.");
            xe.release();
            return null;
        }

        // get the name of the form
        String name = fab.getFormName();
        // A null name becomes blank, but the industry code below needs an underscore in the name.
        // With none, indexOf gives -1 and substring throws, so the blank fallback still ends in an
        // exception. "ABC_DEF" gives industry "abc".
        if (name == null) {
            System.err.println("Programming error: no form name");
            name = ""; // set it to blank
        }

        // get the industry from the name
        if (name.indexOf("_") < 0)
            xe.release();
        String industryCode = name.substring(0, name.indexOf("_")).toLowerCase();

        // get the details of the URIs of all files required
        String instanceUri = inXBRLFile.getPath(); // in the same place
        // Denorm, metadata and simplified mapping paths share one layout: root + directory
        // property + industry + separator + unique name + ".xml". No separator is added after the
        // property, so it must end in one. Root "E:\D2A\", property "denorm\", industry "abc" and
        // name "abc100v2" give E:\D2A\denorm\abc\abc100v2.xml.
        String denormUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.denorm.dir") + industryCode
                + File.separator + uniqueCombinedName + ".xml";
        String mappingUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.mappings.dir")
                + fab.getMappingInfoFile();
        String reportContentUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.reportContent.dir")
                + fab.getReportContentFile();
        String metadataUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.metadata.dir") + industryCode
                + File.separator + uniqueCombinedName + ".xml";
        // The form list path is keyed by the entity's currently selected child ABN, not by the ABN
        // read from the XBRL header.
        String formListUri = applicationHome
                + FormList.getInstance().getFormListPath(
                        EntityDetails.getInstance().getChildABN());
        String smfUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.simplifiedMappings.dir")
                + industryCode + File.separator + uniqueCombinedName + ".xml";
        // Unlike the other directory properties, a separator is inserted after this one.
        String reportingTaxonomy = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.taxonomy.dir")
                + File.separator + fab.getReportingTaxonomy();

        progress.setDescription(" Generating Config File");

        // create the configuration bean and add the details
        MapperConfigBean cfg = new MapperConfigBean();
        cfg.setName(name);
        cfg.setDescription("Configuration file for importing " + uniqueCombinedName
                + " " + DateFormat.getDateInstance().format(new Date()));
        // set the unique name for use in the future
        cfg.setUniqueCombinedName(uniqueCombinedName);
        // Each file location goes through the engine's separator correction so the XSLT document()
        // function can open it. The schema URI below is the exception.
        cfg.setInstanceURI(xe.correctFilenameForDocumentFunction(instanceUri));
        cfg.setDenormURI(xe.correctFilenameForDocumentFunction(denormUri));
        cfg.setOutputURI(xe.correctFilenameForDocumentFunction(outD2AFile
                .getAbsolutePath()));
        cfg.setFormListURI(xe.correctFilenameForDocumentFunction(formListUri));
        cfg.setMappingURI(xe.correctFilenameForDocumentFunction(mappingUri));
        cfg.setReportContentURI(xe.correctFilenameForDocumentFunction(reportContentUri));
        cfg.setMetadataURI(xe.correctFilenameForDocumentFunction(metadataUri));
        cfg.setSimplifiedMappingFile(xe.correctFilenameForDocumentFunction(smfUri));
        cfg.setSchematronURI("");
        cfg.setValidationSchematronURI("");
        cfg.setPostDenormValidationSchematronURI("");
        // Left as a native path; this is what mapXbrl21InstanceToD2aForm passes to
        // Validators.validateXBRL.
        cfg.setSchemaURI(reportingTaxonomy);
        xe.release();
        return cfg;
    }

    /**
     * This method takes all the context information about the file to be
     * imported and retrieves the necessary details to create the configuration
     * file required in order to perform the operations that follow. This method
     * gets called when not using the form displayed in the UI, but determining
     * what the form is by looking at the SBR header.
     * 
     * @param progress
     * @param inXBRLFile
     * @param sihb
     * @param outD2AFile
     * @return the configuration bean or {@code null}
     */
    private static MapperConfigBean assembleForwardConfigFileForSbrHeader(
            ProgressDialog progress, File inXBRLFile, SbrInstanceHeaderBean sihb,
            File outD2AFile) throws Exception {
        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", "E:\\D2A") + File.separator;

        // Create an XSLT engine so we can correct all directory separators.
        XSLTEngine xe = new AltovaUtil(true); // true for force correction of
        // directory separators
        progress.setDescription(" Determining Consolidation");

        // Code, version and consolidation come from the SBR header here, so the paths follow the
        // lodged document rather than the displayed form. After the unique name, everything is
        // built as in assembleForwardConfigFileForCurrentForm.
        String formCode = sihb.getReport_Type_Code().toLowerCase();
        String version = sihb.getReport_Version_Text();
        // get the reporting consolidation type
        String reportingConsolidation = sihb.getMiscellaneous_ReportingConsolidationType_Code();

        String formCombinedName = formCode + "v" + version;
        // An empty consolidation adds nothing. Otherwise "-" plus the consolidation, with spaces
        // turned into underscores, is appended: "abc100v2" and "Level 2" give "abc100v2-Level_2".
        // A null consolidation is not equal to "" and appends "-null".
        String uniqueCombinedName = formCombinedName
                + ("".equals(reportingConsolidation) ? "" : "-" + reportingConsolidation).replace(' ',
                        '_');

        // get the details of the mapping for the form
        FormAssociationBean fab = null;
        try {
            fab = new FormAssociationBean(formCode, version);
        }
        catch (Exception e) {
            progress.setDescription("This XBRL cannot be mapped to D2A at the moment.");
            xe.release();
            return null;
        }

        // get the name of the form
        String name = fab.getFormName();
        // Same rule as the current-form variant: a blank name still makes the industry lookup
        // below throw.
        if (name == null) {
            System.err.println("Programming error: no form name");
            name = ""; // set it to blank
        }

        // get the industry from the name
        if (name.indexOf("_") < 0)
            xe.release();
        String industryCode = name.substring(0, name.indexOf("_")).toLowerCase();

        // get the details of the URIs of all files required
        String instanceUri = inXBRLFile.getPath(); // in the same place
        String denormUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.denorm.dir") + industryCode
                + File.separator + uniqueCombinedName + ".xml";
        String mappingUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.mappings.dir")
                + fab.getMappingInfoFile();
        String reportContentUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.reportContent.dir")
                + fab.getReportContentFile();
        String metadataUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.metadata.dir") + industryCode
                + File.separator + uniqueCombinedName + ".xml";
        String formListUri = applicationHome
                + FormList.getInstance().getFormListPath(
                        EntityDetails.getInstance().getChildABN());
        String smfUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.simplifiedMappings.dir")
                + industryCode + File.separator + uniqueCombinedName + ".xml";
        String reportingTaxonomy = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.taxonomy.dir")
                + File.separator + fab.getReportingTaxonomy();

        progress.setDescription(" Generating Config File");

        // create the configuration bean and add the details
        MapperConfigBean cfg = new MapperConfigBean();
        cfg.setName(name);
        cfg.setDescription("Configuration file for importing " + uniqueCombinedName
                + " " + DateFormat.getDateInstance().format(new Date()));
        // set the unique name for use in the future
        cfg.setUniqueCombinedName(uniqueCombinedName);
        cfg.setInstanceURI(xe.correctFilenameForDocumentFunction(instanceUri));
        cfg.setDenormURI(xe.correctFilenameForDocumentFunction(denormUri));
        cfg.setOutputURI(xe.correctFilenameForDocumentFunction(outD2AFile
                .getAbsolutePath()));
        cfg.setFormListURI(xe.correctFilenameForDocumentFunction(formListUri));
        cfg.setMappingURI(xe.correctFilenameForDocumentFunction(mappingUri));
        cfg.setReportContentURI(xe.correctFilenameForDocumentFunction(reportContentUri));
        cfg.setMetadataURI(xe.correctFilenameForDocumentFunction(metadataUri));
        cfg.setSimplifiedMappingFile(xe.correctFilenameForDocumentFunction(smfUri));
        cfg.setSchematronURI("");
        cfg.setValidationSchematronURI("");
        cfg.setPostDenormValidationSchematronURI("");
        cfg.setSchemaURI(reportingTaxonomy);
        xe.release();
        return cfg;
    }

    /**
     * This method takes a bean containing the config details and saves the
     * config file. The paths to the necessary files are all within the
     * application directory structure.
     * 
     * @param cfg
     * @param progress
     * @return the saved configuration file
     */
    private static File saveForwardConfigFile(MapperConfigBean cfg,
            ProgressDialog progress) throws Exception {

        // set where the config file is to be stored
        progress.setDescription(" Saving Config File");
        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", "E:\\D2A") + File.separator;
        // The name is the unique combined name plus "F.xml" in the temp directory, e.g.
        // abc100v2F.xml. Two imports of the same form and consolidation therefore use the same
        // path.
        String rmcUri = applicationHome
                + properties.getPropertyEx("xbrl.xbrl21.temp.dir") + File.separator
                + cfg.getUniqueCombinedName() + "F.xml";
        File fmc = new File(rmcUri);

        // ready to save the configuration
        cfg.saveForwardMapConfig(fmc);
        return fmc;
    }

    /**
     * Try to find form from return (code-version-period). Also ensure SBR meta
     * data does not conflict with D2A import file
     * 
     * @param sihb
     * @param inXBRLFile
     * @return the form-level node in input D2A ECI document
     * @throws Exception
     * @throws NotifyableImportException
     * @throws NotBoundException
     * @throws StatsException
     * @throws MalformedURLException
     * @throws RemoteException
     */
    public static FormChooserTreeNode findTreeNodeForDocument(SbrInstanceHeaderBean sihb,
            File inXBRLFile) throws Exception, NotifyableImportException,
            NotBoundException, StatsException, MalformedURLException, RemoteException {
        FormChooserTreeNode formNode = null;
        // get the period node for this return and period
        FormChooserTreeNode periodNode = getFormChooserTreeNodePeriodForData(null,
                sihb.getABN(), sihb.getLodgment_ReturnIdentifier_Code(), sihb
                .getLodgment_ReturnVersion_Number(), sihb.getReport_Type_Code(),
                sihb.getReport_Version_Text(), sihb.getPeriod_End_Date(), sihb
                        .getLodgment_ReturnName_Text(), inXBRLFile.getPath());
        // The period lookup throws instead of returning null, and so does the form lookup. Both
        // nodes are therefore non-null whenever this method returns.
        if (periodNode != null) {
            formNode = getFormChooserTreeNodeFormForData(periodNode, sihb.getABN(), sihb
                    .getLodgment_ReturnIdentifier_Code(), sihb
                    .getLodgment_ReturnVersion_Number(), sihb.getReport_Type_Code(),
                    sihb.getReport_Version_Text(), sihb
                            .getMiscellaneous_ReportingConsolidationType_Code(), sihb
                            .getMiscellaneous_ReportingConsolidationName_Text(), sihb
                            .getLodgment_ReturnName_Text(), inXBRLFile.getPath());
        }
        // Consolidation values are filled in only after the form is found, so the lookup above
        // uses the header values as lodged. The name lookup is the fallback when the ID match
        // fails.
        ensureSihbHasConsolidationTypeCodeAndId(sihb, formNode.getElement());
        assert (formNode == null || formNode.isForm());
        return formNode;
    }

    /**
     * Our meta data consolidation type and ID values may conflict with D2A
     * import file. Missing values are taken from the attributes of the given
     * element.
     * 
     * @param sihb
     * @param e
     */
    private static void ensureSihbHasConsolidationTypeCodeAndId(SbrInstanceHeaderBean sihb,
            Element e) {
        // An empty ID is taken from the element when the header has a type or a name. An empty
        // type is taken from it when the header has a name. Non-empty header values are never
        // overwritten. DOM getAttribute returns "" for a missing attribute, so a value can stay
        // empty. The getters must not return null.
        if (sihb.getMiscellaneous_ReportingConsolidationIdentifier_Code().length() == 0
                && sihb.getMiscellaneous_ReportingConsolidationType_Code().length() > 0) {
            String code = "";
            // look up the reportingConsolidationID code in the hierarchy
            code = e.getAttribute("reportingConsolidationID");
            sihb.setMiscellaneous_ReportingConsolidationIdentifier_Code(code);
        }
        // The ID can still be empty here only if the block above did not run or found no
        // attribute. This block reads the same attribute, so in the latter case it changes
        // nothing.
        if (sihb.getMiscellaneous_ReportingConsolidationIdentifier_Code().length() == 0
                && sihb.getMiscellaneous_ReportingConsolidationName_Text().length() > 0) {
            String code = "";
            // look up the reportingConsolidationID code in the hierarchy
            code = e.getAttribute("reportingConsolidationID");
            sihb.setMiscellaneous_ReportingConsolidationIdentifier_Code(code);
        }
        if (sihb.getMiscellaneous_ReportingConsolidationType_Code().length() == 0
                && sihb.getMiscellaneous_ReportingConsolidationName_Text().length() > 0) {
            String code = "";
            // look up the reportingConsolidationType code in the hierarchy
            code = e.getAttribute("reportingConsolidationType");
            sihb.setMiscellaneous_ReportingConsolidationType_Code(code);
        }
    }

    /**
     * Find the period-level node for the given return and period.
     * 
     * @param batchFileLogElement
     * @param abn
     * @param returnCode
     * @param returnVersion
     * @param formCode
     * @param formVersion
     * @param period
     * @param returnName
     * @param fileName
     * @return the period node
     * @throws Exception
     * @throws NotifyableImportException
     * @throws NotBoundException
     * @throws StatsException
     * @throws MalformedURLException
     * @throws RemoteException
     */
    private static FormChooserTreeNode getFormChooserTreeNodePeriodForData(
            Element batchFileLogElement, String abn, String returnCode, String returnVersion,
            String formCode, String formVersion, String period, String returnName,
            String fileName) throws Exception, NotifyableImportException,
            NotBoundException, StatsException, MalformedURLException, RemoteException {
        EntityDetails ed = EntityDetails.getInstance();
        // An empty child ABN after selection is treated as the ABN matching none of the entities
        // this user can submit for.
        ed.selectChildEntity(abn);
        if (ed.getChildABN().equals("")) {
            throw new NotifyableImportException(fileName,
                    "ABN of import file does not correspond to an"
                            + " ABN of an entity you can submit returns for.");
        }

        EciWindowModel model = EciFactory.getModel();
        // The form list is refreshed and the model updated before the period lookup. These model
        // changes persist even when the lookup fails and throws below.
        FormList.getInstance().refreshFormList();
        model.setABN(ed.getChildABN());
        model.setEntityName(ed.getChildEntityName());
        model.setXBRLPeriod(period);
        model.setReturnId(returnCode);
        model.setReturnName(returnName);
        model.setReturnVersion(returnVersion);

        // The period is read back from the model, so both the lookup and the error message use
        // whatever form setXBRLPeriod stored.
        FormChooserTreeNode periodNode = FormList.getInstance().findPeriod(returnName,
                returnVersion, model.getXBRLPeriod());
        if (periodNode == null) {
            throw new NotifyableImportException(fileName,
                    "Cannot open import " + returnName + " (code " + returnCode
                            + ") v" + returnVersion
                            + " for the period ending "
                            + EciFactory.getModel().getXBRLPeriod() + "\n"
                            + "because there is a mismatch between this data"
                            + " and your list of valid returns.");
        }
        return periodNode;
    }

    /**
     * Get a form node (if it exists).
     * 
     * @param periodNode
     * @param abn
     * @param returnCode
     * @param returnVersion
     * @param formCode
     * @param formVersion
     * @param consolidationId
     * @param consolidationName
     * @param returnName
     * @param fileName
     * @return form node
     * @throws Exception
     * @throws NotifyableImportException
     * @throws NotBoundException
     * @throws StatsException
     * @throws MalformedURLException
     * @throws RemoteException
     */
    private static FormChooserTreeNode getFormChooserTreeNodeFormForData(
            FormChooserTreeNode periodNode, String abn, String returnCode,
            String returnVersion, String formCode, String formVersion,
            String consolidationId, String consolidationName, String returnName,
            String fileName) throws Exception, NotifyableImportException,
            NotBoundException, StatsException, MalformedURLException, RemoteException {
        FormList.getInstance();
        // Match on consolidation ID first, then on consolidation name. The import is rejected only
        // when both miss.
        FormChooserTreeNode formNode = FormList.findForm(periodNode, formCode, formVersion,
                consolidationId);
        if (formNode == null) {
            FormList.getInstance();
            formNode = FormList.findFormUsingConsolidationName(periodNode, formCode,
                    formVersion, consolidationName);
            if (formNode == null) {
                throw new NotifyableImportException(fileName,
                        "The form was not found in your list of valid forms for code "
                                + formCode + "v" + formVersion + " "
                                + "for reporting consolidation " + consolidationName
                                + " (ID = " + consolidationId + ")" + "in return "
                                + returnName + " v" + returnVersion + " for the period ending "
                                + EciFactory.getModel().getXBRLPeriod() + ".");
            }
        }
        return formNode;
    }

}
