/*
 * Validates XML against a schema and runs XSLT 2 transformations through an external XML engine.
 * The engine's classes come from AltovaXmlClassLoaderSingleton, and every engine method is called
 * by name through reflection. The constructor gets a factory, and from it one validator and one
 * XSLT instance that all later calls reuse, so release() should follow use to hand them back. Each
 * public operation clears lastErrorMessages, then appends the engine's last error text after each
 * step, so getLastErrorMessages() reports only the latest operation. validateXMLUsingExe instead
 * runs the engine's command-line executable and collects its console output.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.StatsProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Works only through reflection, so this class loads even when the engine jar is missing. In that
 * case the class objects and instances stay null and each operation returns false instead of using
 * the engine.
 */
public class AltovaUtil implements XSLTEngine {
    /**
     * Factory from which the validator and XSLT instance are created; null if the engine classes
     * were not loaded or creation failed.
     */
    private Object xmlFactory;
    /**
     * Validator instance reused by every validation call on this object; validateXML and
     * validateXMLUsingExe return false while it is null.
     */
    private Object validator;
    /**
     * XSLT instance reused by every runXSLT call, so settings from an earlier run stay on it
     * unless cleared.
     */
    private Object xslt2Instance;
    /**
     * Decides whether validateXML prints stack traces of failures.
     */
    private boolean verbose;

    // make class objects available
    private Class validatorClass;
    private Class factoryClass;
    private Class xslt2InstanceClass;
    /**
     * Always null; Method.invoke treats a null argument array as no arguments for zero-parameter
     * methods.
     */
    private final Object[] noArguments = null;

    /**
     * The same list object is returned to callers, so later operations clear and refill what a
     * caller already holds.
     */
    private ArrayList<String> lastErrorMessages;

    private static final boolean DEBUG = false;

    /**
     * Store a reference to the classloader and the AltovaXML factory classes
     * and instances
     * 
     * @param v -
     *            true to print stack traces of validation errors
     */
    public AltovaUtil(final boolean v) {
        verbose = v;
        lastErrorMessages = new ArrayList<String>();
        // Loads the jar and engine classes on the first construction in the JVM; later
        // constructions reuse the classes already loaded.
        AltovaXmlClassLoaderSingleton.getInstance();
        validatorClass = AltovaXmlClassLoaderSingleton
                .getIxmlValidatorClass();
        factoryClass = AltovaXmlClassLoaderSingleton
                .getAltovaXmlFactoryClass();
        xslt2InstanceClass = AltovaXmlClassLoaderSingleton.getIxsltClass();

        try {
            // XXX refactor into Singleton
            if (factoryClass != null) {
                // getInstance is static, hence the null target. The validator and XSLT instance
                // both come from this factory object, so it must be obtained first.
                xmlFactory = factoryClass.getMethod("getInstance", (Class[]) null)
                        .invoke(null, noArguments);
                validator = factoryClass
                        .getMethod("getXMLValidatorInstance", (Class[]) null)
                        .invoke(xmlFactory, noArguments);
                xslt2Instance = factoryClass.getMethod("getXSLT2Instance",
                        (Class[]) null).invoke(xmlFactory, noArguments);
            }
        } catch (Exception e) {
            // After a failure the remaining fields stay null. This message lasts only until the
            // next operation clears the list.
            lastErrorMessages
                    .add("Could not initialise AltovaXML. Consult APRA support.");
        }
    }

    /**
     * Call this to let GC proceed, and for users of Altova libraries to free up
     * memory. Thus class should be used in a try { and finally {release() ...
     * }
     */
    public void release() {
        // Releases the validator and XSLT instance before the factory that created them.
        // Exceptions are swallowed so that the garbage-collection request below still runs.
        try {
            // XXX refactor into Singleton
            if (validatorClass != null) {
                validatorClass.getMethod("releaseInstance", (Class[]) null).invoke(
                        validator, noArguments);
            }
            if (xslt2InstanceClass != null) {
                xslt2InstanceClass.getMethod("releaseInstance", (Class[]) null).invoke(
                        xslt2Instance, noArguments);
            }
            if (factoryClass != null) {
                factoryClass.getMethod("releaseInstance", (Class[]) null).invoke(
                        xmlFactory, noArguments);
            }
        } catch (Exception e) {
        }
        System.gc();
    }

    /**
     * Validate a source XML file against a schema from the associated catalog.
     * 
     * @param xmlFile
     *            the source XML file
     * @param schemaFile
     *            the schema file
     * @return true if the validation passes, false if not or if an untrapped
     *         error occurs
     */
    public boolean validateXML(final String xmlFile, final String schemaFile) {
        return validateXML(xmlFile, schemaFile, false);
    }

    /**
     * Returns false with an empty message list when no validator exists. Otherwise it sets the
     * input file, sets the schema only when one is given, and runs the well-formedness and schema
     * checks in turn.
     */
    public boolean validateXML(final String xmlFile,
            final String schemaFile, final boolean isXBRL) {

        lastErrorMessages.clear();
        if (validator == null) {
            return false;
        }
        try {

            validatorClass.getMethod("setInputXMLFileName",
                    Class.forName("java.lang.String")).invoke(validator,
                    xmlFile);

            if (schemaFile != null) {
                validatorClass.getMethod("setSchemaFileName",
                        Class.forName("java.lang.String"))
                        .invoke(validator, schemaFile);
            }

            // check for well-formedness
            Boolean well_formed = (Boolean) validatorClass.getMethod(
                    "isWellFormed", (Class[]) null).invoke(validator,
                            (Object[]) null);
            // Collected before the schema check so each check's message is kept separately.
            updateValidatorErrorList();

            // validate against schema
            final Boolean valid =
                    (Boolean) validatorClass.getMethod(
                            "isValidWithExternalSchemaOrDTD", (Class[]) null)
                            .invoke(validator, noArguments);

            updateValidatorErrorList();

            // Both checks always run, so a file that is not well formed still gets schema
            // messages. The result is true only when both are true; well-formed but invalid gives
            // false.
            return (well_formed.booleanValue() && valid.booleanValue());

        } catch (Exception e) {
            if (verbose) {
                e.printStackTrace();
            }
        }

        // Reached only after an exception from reflection or the engine.
        return false;

    }

    /**
     * @see au.gov.jalritia.stats.eci.client.xbrl.XSLTEngine#runXSLT(java.lang.String,
     *      java.lang.String, java.lang.String, java.util.HashMap)
     */
    public boolean runXSLT(final String inputFile,
            final String xsltFile, final String outFile,
            final HashMap<String, String> parameters) {

        // Delegates with verbose set to false.
        return runXSLT(inputFile, xsltFile, outFile, parameters, false);
    }

    /**
     * @see au.gov.jalritia.stats.eci.client.xbrl.XSLTEngine#runXSLT(java.lang.String,
     *      java.lang.String, java.lang.String, java.util.HashMap, boolean)
     */
    public boolean runXSLT(final String inputFile, final String xsltFile,
            final String outFile,
            final HashMap<String, String> parameters,
            final boolean verbose) {

        lastErrorMessages.clear();
        try {
            // With a null outFile no directory is prepared, and null is passed to execute below.
            if (outFile != null) {
                final File of = new File(outFile);
                // The absolute form is used so that a bare file name resolves to the working
                // directory.
                final File directoryPath = of.getAbsoluteFile().getParentFile();
                // Missing parent directories are created, and the run stops before the engine is
                // used if the directory still does not exist.
                if (!directoryPath.exists()) {
                    directoryPath.mkdirs();
                    if (!directoryPath.exists()) {
                        directoryPath.mkdirs();
                    }
                }
                if (!directoryPath.exists()) {
                    System.err.println("Unable to create output directory "
                            + directoryPath.getPath());
                    return false;
                }
            }

            /* Specify input document and check if file is OK */
            Class[] stringTypes = new Class[1];
            // One String parameter-type array is shared by every lookup of a single-String engine
            // method.
            stringTypes[0] = Class.forName("java.lang.String");
            Method m =
                    xslt2InstanceClass.getMethod("setInputXMLFileName",
                            stringTypes);
            m.invoke(xslt2Instance, inputFile);
            // Checked after each step so messages build up in the order the steps ran.
            updateTransformerErrorList();

            /* Specify transformation */
            m = xslt2InstanceClass.getMethod("setXSLTFileName", stringTypes);
            m.invoke(xslt2Instance, xsltFile);
            updateTransformerErrorList();

            /* Clear external parameters to prevent error in second run */
            m = xslt2InstanceClass.getMethod("clearExternalParameterList", (Class[]) null);
            // Needed because the same XSLT instance serves every call on this object.
            m.invoke(xslt2Instance, (Object[]) null);
            updateTransformerErrorList();

            if (parameters != null) {
                for (final String key : parameters.keySet()) {
                    // Each value is wrapped in double quotes before it is passed, and keys pass
                    // unchanged. For example, the value abc is sent as "abc" with the quotes
                    // included, and a null value becomes null inside quotes.
                    final String s = "\"" + parameters.get(key) + "\"";

                    Class[] parameterTypes = new Class[2];
                    parameterTypes[0] = Class.forName("java.lang.String");
                    parameterTypes[1] = Class.forName("java.lang.String");
                    Object[] argList = new Object[2];
                    argList[0] = key;
                    argList[1] = s;
                    xslt2InstanceClass.getMethod("addExternalParameter",
                            parameterTypes).invoke(xslt2Instance, argList);
                    updateTransformerErrorList();
                }
            }

            /* Enable Java extensions */
            xslt2InstanceClass.getMethod("enableJavaExtensions",
                    boolean.class).invoke(xslt2Instance, Boolean.TRUE);
            updateTransformerErrorList();

            Thread.yield();

            /* Execute transformation */
            final boolean succeeded = ((Boolean) xslt2InstanceClass
                    .getMethod("execute", stringTypes).invoke(xslt2Instance,
                            outFile));

            Thread.yield();

            updateTransformerErrorList();

            // Returns the engine's own success flag even if error messages were collected along
            // the way.
            return succeeded;
        } catch (final Exception e) {
            // Every failure prints a stack trace whatever the verbose flag, then falls through to
            // return false.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    private void updateValidatorErrorList() throws IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        // Appends the validator's last message only when it is non-null and non-empty, so steps
        // without errors add nothing.
        final Object o = validatorClass.getMethod("getLastErrorMessage", (Class[]) null)
                .invoke(validator, noArguments);
        if (o != null && ((String) o).length() > 0) {
            lastErrorMessages.add((String) o);
        }
    }

    /**
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     * @throws IllegalAccessException
     */
    private void updateTransformerErrorList() throws IllegalAccessException,
            InvocationTargetException, NoSuchMethodException {
        // Same rule as for the validator, but reads the XSLT instance's last message.
        final Object o = xslt2InstanceClass.getMethod("getLastErrorMessage",
                (Class[]) null).invoke(xslt2Instance, noArguments);
        if (o != null && ((String) o).length() > 0) {
            lastErrorMessages.add((String) o);
        }
    }

    /**
     * @see au.gov.jalritia.stats.eci.client.xbrl.XSLTEngine#getLastErrorMessages()
     */
    public ArrayList<String> getLastErrorMessages() {
        // Returns the live list, not a copy.
        return lastErrorMessages;
    }

    /**
     * @see au.gov.jalritia.stats.eci.client.xbrl.XSLTEngine#validateXMLUsingExe(java.lang.String,
     *      java.lang.String, java.lang.String)
     */
    public boolean validateXMLUsingExe(final String xmlFile,
            final String schemaFile, final String catalogFile) {

        // The in-process validator must exist even though validation runs in a separate process;
        // otherwise a message is added and false returned.
        lastErrorMessages.clear();
        if (validator == null) {
            lastErrorMessages
                    .add("Unable to validate XBRL: AltovaXML not found in location set in eci.properties");
            return false;
        }
        InputStream stderr = null;
        BufferedReader br = null;
        InputStream stdout = null;
        Process p = null;
        StatsProperties.getInstance();
        // Uses the configured executable path first, then tries two fixed install locations in
        // turn. If none exists, the last candidate is still used and starting the process fails.
        String altovaXmlExe =
                StatsProperties.get("xbrl.altovaxml.exe.file",
                        "C:\\Program Files\\Altova\\AltovaXML2011\\AltovaXML.exe");
        if (!new File(altovaXmlExe).exists()){
            altovaXmlExe = "E:\\Program Files\\Altova\\AltovaXML2011\\AltovaXML.exe";
        }
        if (!new File(altovaXmlExe).exists()){
            altovaXmlExe = "C:\\Program Files (x86)\\Altova\\AltovaXML2011\\AltovaXML.exe";
        }
        String errLine = null;
        try {
            Thread.yield(); // let the GUI update

            // invoke AltovaXML validation via the command line
            ProcessBuilder pb = new ProcessBuilder(altovaXmlExe,"/validate",xmlFile,"/schema",schemaFile,"/catalog",catalogFile,"/xbrlConsistency");
            // Merging standard error into standard output lets one read loop drain all output, so
            // the child cannot stall on a full, unread pipe.
            pb.redirectErrorStream(true);
            p = pb.start();
            // Setup to extract results
            Thread.yield();
            stderr = p.getErrorStream();
            stdout = p.getInputStream();
        } catch (final Exception err) {
            // Reports the configured property value, which may differ from the path actually
            // tried.
            lastErrorMessages.add("Unable to locate AltovaXml.exe at "
                    + StatsProperties
                            .get("xbrl.altovaxml.exe.file"));
            if (p != null) {
                p.destroy();
            }

            return false;
        }
        // now grab results
        try {
            // Standard error is merged into standard output, which is read in full. Lines from both
            // go into lastErrorMessages, so a passing run also leaves the tool's normal output there.
            InputStreamReader isr = new InputStreamReader(stdout);
            br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                lastErrorMessages.add(line);
            }
            if (br != null) {
                br.close();
            }
            if (isr != null) {
                isr.close();
            }
            isr = new InputStreamReader(stderr);
            br = new BufferedReader(isr);
            while ((errLine = br.readLine()) != null) {
                lastErrorMessages.add(errLine);
            }
            if (stdout != null) {
                stdout.close();
            }
            if (stderr != null) {
                stderr.close();
            }
            if (br != null) {
                br.close();
            }
            if (isr != null) {
                isr.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
            try {
                if (stdout != null) {
                    stdout.close();
                }
                if (stderr != null) {
                    stderr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (final IOException ee) {
            }
        }

        try {
            // Waits only after the output has been read to the end; an interrupt destroys the
            // process and reports failure.
            p.waitFor();
        } catch (final InterruptedException e) {
            p.destroy();
            return false;
        }

        // Exit code 0 counts as a pass. The output lines collected above stay in lastErrorMessages
        // either way.
        boolean result = (p != null) && (p.exitValue() == 0);

        if (p != null) {
            // Frees the process's resources once its exit value has been read.
            p.destroy();
        }
        return result;
    }

    /**
     * Altova requires URIs in the document() function to use directory separator
     * characters corresponding to the operating system.
     * 
     * @see au.gov.jalritia.stats.eci.client.xbrl.XSLTEngine#correctFilenameForDocumentFunction(java.lang.String)
     */
    public String correctFilenameForDocumentFunction(String fileName) {
        // Turns every forward slash into the OS's separator. For example, on Windows C:/data/f.xml
        // becomes C:\data\f.xml. A null fileName throws NullPointerException.
        return fileName.replace('/', File.separatorChar);
    }


}
