/*
 * Checks generated XBRL and intermediate files. validateXBRL validates an instance file against a
 * schema through the engine's external validator, using a catalog file under the mapper directory.
 * Three other methods run XSLT check scripts named by xbrl.xbrl21.Import.transform.* properties.
 * Each call creates its own XSLTEngine, sends engine messages to the optional ProgressDialog
 * before and after the run, then releases the engine and returns the engine's boolean.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsProperties;

import java.io.File;
import java.util.HashMap;

public class Validators {

  /**
   * Fallback for application.home when the property is not set.
   */
  private static String TESTING_DEFAULT_APPLICATION_HOME="E:\\D2A";
  private static String TESTING_DEFAULT_BASE_DIR="E:\\D2A\\lib\\SBR\\mapper";
  /**
   * Used by the three XSLT check methods; validateXBRL passes a literal true instead.
   */
  private static boolean DEBUG = true;

  /**
   * Validates the given XBRL instance against the reporting taxonomy schema.
   * @param xbrliFile
   * @param schemaFile
   * @param progress
   */
  static boolean validateXBRL(String xbrliFile, String schemaFile, ProgressDialog progress) {
        // Returns false before any engine is created when no instance path is given.
        if (xbrliFile ==null) {
            if (progress != null) {
                progress.setDescription(" ERROR: The sample XBRL file could not be generated");
            }
            return false;
        } 
        // A path that does not exist also returns false without creating an engine, with a message
        // suggesting missing field values.
        File in = new File(xbrliFile);
        if (in == null || in.exists() == false) {
            if (progress != null) {
                progress.setDescription(" ERROR: The sample XBRL file could not be generated. The data may be missing some necessary fields values.");
            }
            return false;
        }
    //Getting parameter...
    StatsProperties properties = StatsProperties.getInstance();
    if (progress != null) {
      progress.setDescription(" Validating XBRL against Reporting Taxonomy");
    }
    // Messages here go through Transformers.showErrors; the XSLT checks below use this class's own
    // copy, which behaves the same way.
    XSLTEngine xe = new AltovaUtil(true);  // DEBUG set to true
    Transformers.showErrors(xe, progress);

    // base.dir is joined straight onto "catalog.xml", so it must end with a separator: "E:/D2A" +
    // "/" + "lib/SBR/mapper/" gives E:/D2A/lib/SBR/mapper/catalog.xml.
    String catalogFile = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + "/" + properties.getProperty("xbrl.xbrl21.base.dir") + "catalog.xml";
    // Arguments are the instance path, the schema path and the catalog path, in that order.
    boolean result = xe.validateXMLUsingExe(xbrliFile, schemaFile, catalogFile);
    Transformers.showErrors(xe, progress);

    xe.release();
    // Clears the description after validation, which overwrites the last engine message passed to
    // setDescription.
    if (progress != null) {
      progress.setDescription("");
    }
    return result;
  }


    /**
     * Runs the instanceValidation script on rmc and writes the check output to outFile. baseDir is
     * empty and processDerivedAttributes is false.
     */
    static boolean instanceValidation(ProgressDialog progress, File rmc, File outFile) throws Exception {
        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + File.separator;

        if (progress != null) {
            progress.setDescription( " Checking the XBRL");
        }

        XSLTEngine xe = new AltovaUtil(DEBUG); //default with true DEBUG mode
        showErrors(xe, progress);
        String script = "";

        script = applicationHome + StatsProperties.getInstance().getPropertyEx("xbrl.xbrl21.Import.transform.instanceValidation");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("baseDir", "");
        parameters.put("processDerivedAttributes", "false");

        // An outFile counts as located only if it contains a colon or starts with \\; any other
        // path, including one starting with /, is joined under applicationHome.
        String d2aOut = (outFile.getPath().contains(":") || outFile.getPath().startsWith("\\\\")) ?
            outFile.getPath() : (applicationHome + File.separator + outFile);

        boolean result = xe.runXSLT(rmc.getAbsolutePath(), script, d2aOut, parameters, true);
        showErrors(xe, progress);
        xe.release();
        return result;
    }

    /**
     * Runs the denormValidation script on rmc, with the same parameters and output resolution as
     * instanceValidation.
     */
    static boolean denormValidation(ProgressDialog progress, File rmc, File outFile) throws Exception {

        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + File.separator;
        if (progress != null) {
            progress.setDescription( " Checking the Denormalized Instance");
        }

        XSLTEngine xe = new AltovaUtil(DEBUG);
        showErrors(xe, progress);
        String script = "";

        script = applicationHome + StatsProperties.getInstance().getPropertyEx("xbrl.xbrl21.Import.transform.denormValidation");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("baseDir", "");
        parameters.put("processDerivedAttributes", "false");

        String d2aOut = (outFile.getPath().contains(":") || outFile.getPath().startsWith("\\\\")) ?
            outFile.getPath() : (applicationHome + File.separator + outFile);

        boolean result = xe.runXSLT(rmc.getAbsolutePath(), script, d2aOut, parameters, true);
        showErrors(xe, progress);
        xe.release();

        return result;
    }

    /**
     * Runs the postValidation script on rmc, with the same parameters and output resolution as the
     * other two checks.
     */
    static boolean postValidation(ProgressDialog progress, File rmc, File outFile) throws Exception {

        StatsProperties properties = StatsProperties.getInstance();
        String applicationHome = properties.getProperty("application.home", TESTING_DEFAULT_APPLICATION_HOME) + File.separator;
        if (progress != null) {
            progress.setDescription(" Checking the transformed Data");
        }
        XSLTEngine xe = new AltovaUtil(DEBUG);  //DEBUG set to true Altova engine

        showErrors(xe, progress);
        String script = "";


        script = applicationHome + StatsProperties.getInstance().getPropertyEx("xbrl.xbrl21.Import.transform.postValidation");

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("baseDir", "");
        parameters.put("processDerivedAttributes", "false");

        String d2aOut = (outFile.getPath().contains(":") || outFile.getPath().startsWith("\\\\")) ?
            outFile.getPath() : (applicationHome + File.separator + outFile);
        boolean result = xe.runXSLT(rmc.getAbsolutePath(), script, d2aOut, parameters, true);
        showErrors(xe, progress);
        xe.release();

        return result;
    }

    /**
     * Sends each engine message to setDescription in order; it does nothing when the engine is
     * null or has no message list.
     */
    static void showErrors(XSLTEngine xe, ProgressDialog progress) {
        if (xe != null && xe.getLastErrorMessages() != null) {
            for (String message : xe.getLastErrorMessages())
            {
              if (progress != null) {
                progress.setDescription(message);
              }
            }
        }
    }
}
