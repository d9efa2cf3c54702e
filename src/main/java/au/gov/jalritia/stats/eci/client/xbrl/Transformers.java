/*
 * Runs each step of the XBRL mapping pipeline as a single XSLT pass. Every method follows the same
 * pattern. It reads application.home from StatsProperties, falling back to a fixed default, and
 * builds the script path from a property key. It then fills a parameter map, resolves the output
 * path, and calls runXSLT on a newly created XSLTEngine. Engine messages are passed to the
 * optional ProgressDialog by showErrors before and after the run. The engine is then released and
 * the boolean from runXSLT is returned. The static defaults and the DEBUG flag are the only shared
 * state.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsProperties;

import java.io.File;
import java.util.HashMap;

/**
 *
 * Utils for RMC generation. Collection of static functions that run the
 * XBRL mapping transformations through the XSLT engine.
 *
 * Functions:
 *
 * generateMetadataForXBRLInstance transformXBRLToDenorm transformDenormToD2A
 *
 * generateFormListFromD2A
 *
 * generateMetadataForD2AForm transformD2AToXBRL
 *
 * simplifyMappingFile
 *
 */
public class Transformers {

    /**
     * Fallback for application.home when the property is not set, used by every method here.
     */
    private static String TESTING_DEFAULT_APPLICATION_HOME = "E:\\D2A";
    /**
     * Fallback for xbrl.xbrl21.base.dir, read only by the two methods that pass the mapper
     * directory as baseDir.
     */
    private static String TESTING_DEFAULT_BASE_DIR = "E:\\D2A\\lib\\SBR\\mapper";
    /**
     * Handed to every XSLTEngine constructed in this class.
     */
    private static boolean DEBUG = true;

    /**
     *
     * -i:rmcFile.xml -xi:xsl\mapper\ -o:metadata.xml
     *
     * @param rmc source XBRL instance
     * @param outFile generated metadata file
     * @param progress
     * @return
     * @throws Exception
     */
    static boolean generateMetadataForXBRLInstance(File rmc, File outFile, ProgressDialog progress) throws Exception {
        // The assertion is checked only when assertions are enabled; otherwise a null rmc throws
        // NullPointerException at rmc.getAbsolutePath().
        assert rmc != null;
        //Getting parameter...
        StatsProperties properties = StatsProperties.getInstance();
        // Ends with a separator because script paths are formed by appending the property value
        // directly, e.g. home E:\D2A\ plus a relative script path.
        String applicationHome = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + File.separator;
        String baseDir = properties.getProperty("xbrl.xbrl21.base.dir", TESTING_DEFAULT_BASE_DIR);


        if (progress != null) {
            progress.setDescription(" GenerateMetadata");
        }

        // A fresh engine per call means no messages carry over between steps; the showErrors call
        // straight after construction reports anything the constructor recorded.
        XSLTEngine xe = new AltovaUtil(DEBUG);  //DEBUG set to true
        showErrors(xe, progress);
        String script = "";


        // Uses Import step 2; the Import steps here are 2, 4 and 5.
        script = applicationHome + StatsProperties.getInstance().getPropertyEx("xbrl.xbrl21.Import.transform.step2");

        HashMap<String, String> parameters = new HashMap<String, String>();
        // baseDir is the configured mapper directory, not applicationHome as in the Generate
        // steps.
        parameters.put("baseDir", baseDir);


        //Handle relative path file
        String metadataOut = (outFile.isAbsolute() || outFile.getPath().contains(":") || outFile.getPath().startsWith("\\\\")) ?
            outFile.getPath() : (applicationHome + File.separator + outFile);

        // An outFile counts as already located if it is absolute, contains a drive colon or starts
        // with a \\ share prefix; otherwise it is joined under applicationHome, e.g. meta.xml
        // becomes E:\D2A\ + \ + meta.xml.
        boolean result;
        try {
            // The try/finally releases the engine even when runXSLT throws; messages are shown
            // only when it returns.
            result = xe.runXSLT(rmc.getAbsolutePath(), script, metadataOut, parameters, true);
            showErrors(xe, progress);
        } finally {
            // Release happens exactly once per engine, after the final showErrors call has read
            // its messages.
            xe.release();
        }

        return result;
    }

    /**
     *
     * Denormalizes an XBRL instance using the xbrl.xbrl21.Import.transform.step4 script.
     *
     * @param progress
     * @param rmc source XBRL instance
     * @param outFile denormalized output file
     * @return
     * @throws Exception
     */
    static boolean transformXBRLToDenorm(ProgressDialog progress, File rmc, File outFile) throws Exception {
        //Getting parameter...
        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + File.separator;
        String baseDir = properties.getProperty("xbrl.xbrl21.base.dir", TESTING_DEFAULT_BASE_DIR);

        if (progress != null) {
            progress.setDescription(" Converting to XBRL (Denormalizing)");
        }

        XSLTEngine xe = new AltovaUtil(DEBUG);  //DEBUG set to true
        showErrors(xe, progress);
        String script = "";


        script = applicationHome + StatsProperties.getInstance().getPropertyEx("xbrl.xbrl21.Import.transform.step4");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("baseDir", baseDir);
        // Passed as the string "false", since every parameter value is a String.
        parameters.put("processDerivedAttributes", "false");

        //Handle relative path file
        String denormOut = (outFile.isAbsolute() || outFile.getPath().contains(":") || outFile.getPath().startsWith("\\\\")) ?
            outFile.getPath() : (applicationHome + File.separator + outFile);

        // The input is passed in absolute form, so a relative rmc is resolved against the process
        // working directory.
        boolean result = xe.runXSLT(rmc.getAbsolutePath(), script, denormOut, parameters, true);
        showErrors(xe, progress);

        xe.release();
        return result;
    }

    /**
     * Converts the denormalized file using Import step 5. baseDir is not read from configuration
     * here and is passed as an empty string. Output resolution follows the same rule as the other
     * steps.
     */
    static boolean transformDenormToD2A(ProgressDialog progress, File rmc, File outFile) throws Exception {
        //Getting parameter...
        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + File.separator;

        if (progress != null) {
            progress.setDescription(" Converting to XBRL");
        }
        XSLTEngine xe = new AltovaUtil(DEBUG);  //DEBUG set to true
        showErrors(xe, progress);
        String script = "";

        script = applicationHome + StatsProperties.getInstance().getPropertyEx("xbrl.xbrl21.Import.transform.step5");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("baseDir", "");
        parameters.put("processDerivedAttributes", "false");

        //Handle for relative path file
        String d2aOut = (outFile.isAbsolute() || outFile.getPath().contains(":") || outFile.getPath().startsWith("\\\\")) ?
             outFile.getPath() : (applicationHome + File.separator + outFile);
        boolean result = xe.runXSLT(rmc.getAbsolutePath(), script, d2aOut, parameters, true);
        showErrors(xe, progress); //Display errors

        xe.release();
        return result;
    }

    /**
     *
     * @param d2aInputFile
     * @param formOut
     * @param subSector
     * @param progress
     * @return
     * @throws Exception
     */
    static boolean generateFormListFromD2A(File d2aInputFile, File formOut ,String subSector, ProgressDialog progress) throws Exception {
        // Builds a form list using Generate step 1, passing subSector to the script. Unlike the
        // Import steps, the input is passed with getPath() rather than getAbsolutePath().
        assert d2aInputFile != null;

         //Getting parameter...
        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + File.separator;
        if (progress != null) {
            progress.setDescription(" Generate FormList");
        }

        XSLTEngine xe = new AltovaUtil(DEBUG);
        showErrors(xe, progress);
        String script = "";

        script = applicationHome + StatsProperties.getInstance().getPropertyEx("xbrl.xbrl21.Generate.transform.step1");

        HashMap<String, String> parameters = new HashMap<String, String>();
        // For the Generate steps, baseDir is applicationHome itself, trailing separator included.
        parameters.put("baseDir", applicationHome);
        parameters.put("subSector", subSector);

        String f = ((formOut.isAbsolute() || formOut.getPath().contains(":") || formOut.getPath().startsWith("\\\\")) ?
                formOut.getPath() : (applicationHome + File.separator + formOut));
        // The input path is passed as given, whether relative or absolute.
        boolean result = xe.runXSLT(d2aInputFile.getPath() , script, f, parameters, true);

        showErrors(xe, progress);
        xe.release();
        return result;
    }

        /**
         *
         * @param d2aInputFile: source D2A file
         * @param metadataOut: generated metadata file
         * @param progress
         * @return
         * @throws Exception
         */
    static boolean generateMetadataForD2AForm(File d2aInputFile, File metadataOut, ProgressDialog progress) throws Exception {
        // Generates metadata for a D2A form using Generate step 2, with applicationHome as baseDir
        // and no other parameters.
        assert d2aInputFile != null;
        //Getting parameter...
        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + File.separator;
        if (progress != null) {
            progress.setDescription(" GenerateMetadata");
        }
        XSLTEngine xe = new AltovaUtil(DEBUG);
        showErrors(xe, progress);

        String script = "";
        script = applicationHome + StatsProperties.getInstance().getPropertyEx("xbrl.xbrl21.Generate.transform.step2");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("baseDir", applicationHome);

        String md = ((metadataOut.isAbsolute() || metadataOut.getPath().contains(":") || metadataOut.getPath().startsWith("\\\\")) ?
          metadataOut.getPath() : (applicationHome + File.separator + metadataOut));
        boolean result = xe.runXSLT(d2aInputFile.getPath(), script, md, parameters, true);

        showErrors(xe, progress);
        xe.release();
        return result;
    }

    /**
     *
     * @param progress
     * @param rmc : SBR/mapper/Config_...XBRL;  E:\D2A\lib\SBR\mapper\Config_RMC.xml
     * @param outFile; SBR/mapper/XBRLi_...xml; E:\D2A\lib\SBR\mapper\XBRLi_RMC.xml
     * @return
     * @throws Exception
     */
    static boolean transformD2AToXBRL(ProgressDialog progress, File rmc, File outFile) throws Exception {

        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + File.separator;
        if (progress != null) {
            progress.setDescription(" Converting to XBRL");
        }
        XSLTEngine xe = new AltovaUtil(DEBUG);
        showErrors(xe, progress);

        String script = "";
        script = applicationHome + StatsProperties.getInstance().getPropertyEx("xbrl.xbrl21.Generate.transform.step4");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("baseDir", applicationHome);
        parameters.put("processDerivedAttributes", "false");
        //Handle with relative path
        String xbrliOut = (outFile.isAbsolute() || outFile.getPath().contains(":") || outFile.getPath().startsWith("\\\\")) ?
               outFile.getPath() : (applicationHome + File.separator + outFile);

        boolean result = xe.runXSLT(rmc.getPath(), script, xbrliOut , parameters, true);
        showErrors(xe, progress);
        xe.release();
        return result;
    }

    /**
     * Runs Generate step 3 on rmc and discards the transformed output. Only the boolean and any
     * engine messages are returned.
     */
    static boolean simplifyMappingFile(File rmc, ProgressDialog progress) throws Exception {
        //Getting parameter...
        assert rmc != null;
        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + File.separator;
        if (progress != null) {
            progress.setDescription(" Simplify Mapping File");
        }
        XSLTEngine xe = new AltovaUtil(DEBUG);
        showErrors(xe, progress);

        String script = "";

        script = applicationHome + StatsProperties.getInstance().getPropertyEx("xbrl.xbrl21.Generate.transform.step3");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("baseDir", applicationHome);

        // createTempFile with a null suffix gives a .tmp file in the default temp directory.
        File dummyOut = File.createTempFile("Simple", null);
        boolean result;
        try {
            // The try/finally deletes the temp output even when runXSLT throws; the return value
            // of delete() is ignored.
            result = xe.runXSLT(rmc.getPath(), script, dummyOut.getPath(), parameters, true);
        } finally {
            dummyOut.delete();
        }
        showErrors(xe, progress);
        xe.release();
        return result;
    }

    /**
     * Does nothing when the engine is null or reports no message list; with a null progress the
     * messages are read but not shown. Each message goes to setDescription separately, in list
     * order.
     */
    static void showErrors(XSLTEngine xe, ProgressDialog progress) {
        if (xe != null && xe.getLastErrorMessages() != null) {
            for (String message : xe.getLastErrorMessages()) {
                if (progress != null) {
                    progress.setDescription(message);
                }

            }
        }
    }

}
