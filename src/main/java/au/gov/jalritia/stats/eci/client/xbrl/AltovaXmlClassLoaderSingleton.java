/*
 * Loads the external engine's classes from a jar into a dedicated URLClassLoader and keeps them in
 * static fields, so every user in the JVM shares one loader. The jar path comes from the
 * xbrl.altovaxml.jar.file property, and fixed install locations are tried in turn when that file
 * is missing. The constructor does all loading. getInstance creates the single instance lazily,
 * and each static getter calls getInstance only while its field is null. Once the instance exists,
 * a field left null by a failed load is returned as null with no retry, so callers must handle
 * null.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.StatsProperties;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class AltovaXmlClassLoaderSingleton {

    /*
     * Class loader for the AltovaXML jar and the engine classes loaded from it
     */
    private static URLClassLoader theClassLoader = null;
    /**
     * Loaded in declaration order below. If a later class is not found, the earlier fields keep
     * their loaded values.
     */
    private static Class ixmlValidatorClass = null;
    private static Class altovaXmlFactoryClass = null;
    private static Class ixsltClass = null;
    private static Class iAltovaXmlFactoryClass = null;

    private static boolean DEBUG = false;

    private static AltovaXmlClassLoaderSingleton theSingleton = null;

    /**
     * Public, so a direct call repeats the loading and overwrites the shared static fields.
     */
    public AltovaXmlClassLoaderSingleton() {
        String jarLocation;
        try {
            StatsProperties.getInstance();
			// A failing property lookup falls back to the first fixed location.
			jarLocation = StatsProperties
					.get(
							"xbrl.altovaxml.jar.file",
							"C:\\Program Files\\Altova\\AltovaXML2011\\AltovaXML.jar");
        } catch (Exception e) {
            jarLocation = "C:\\Program Files\\Altova\\AltovaXML2011\\AltovaXML.jar";
        }
        // Each candidate is checked with File.exists in a fixed order. If none exists, the last
        // one is kept and the exists check below leaves every class field null.
        if (!new File(jarLocation).exists()){
            jarLocation = "C:\\Program Files\\Altova\\AltovaXML2011\\AltovaXML.jar";
        }
        if (!new File(jarLocation).exists()){
            jarLocation = "E:\\Program Files\\Altova\\AltovaXML2011\\AltovaXML.jar";
        }
        if (!new File(jarLocation).exists()){
            jarLocation = "C:\\Program Files (x86)\\Altova\\AltovaXML2011\\AltovaXML.jar";
        }
        final String theJar = jarLocation;
        try {
            // let's get an instance of the classloader ..
            final File file = new File(theJar);
            // The URL is built by prefixing file: to the path, so C:\x\e.jar becomes
            // file:C:\x\e.jar.
            final URL jarUrl = new URL("file:" + file.getPath());

            // create the class loader in a privileged block
            if (file.exists()) {
                // Created inside doPrivileged, so the loader is built with this class's own
                // permissions rather than its callers'.
                theClassLoader =
                        (URLClassLoader) AccessController
                                .doPrivileged(new PrivilegedAction() {
                                    public Object run() {
                                        // With only URLs given, the new loader's parent is the
                                        // system class loader.
                                        return new URLClassLoader(
                                                new URL[] { jarUrl });
                                    }
                                });

                // now load the AltovaXML engine classes once
                if (theClassLoader != null) {
                    ixmlValidatorClass =
                            theClassLoader
                                    .loadClass("com.altova.engines.IXMLValidator");
                    altovaXmlFactoryClass =
                            theClassLoader
                                    .loadClass("com.altova.engines.AltovaXMLFactory");
                    ixsltClass =
                            theClassLoader.loadClass("com.altova.engines.IXSLT");
                    iAltovaXmlFactoryClass =
                            theClassLoader
                                    .loadClass("com.altova.engines.IAltovaXMLFactory");
                } else {
                    if (DEBUG){
                        System.err.println("could not get classloader like expecting to: no Jar?");
                    }
                }

            } else {
                if (DEBUG){
                    System.err.println("File does not exist? " + file.getName());
                }
            }
        } catch (final ClassNotFoundException e) {
            // Missing classes are reported on standard error, and the stack trace is shown only
            // when DEBUG is set.
            System.err
                    .println("could not initialize AltovaXML like expecting to: no Jar?");
            if (DEBUG){
                e.printStackTrace();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public static AltovaXmlClassLoaderSingleton getInstance() {
        // Builds the instance on the first call and returns the same one afterwards.
        if (theSingleton == null) {
            theSingleton = new AltovaXmlClassLoaderSingleton();
        }
        return theSingleton;
    }

    /**
     * Answers the class loader instance, initializing it if needed.
     * 
     * @return the URLClassLoader instance or null if it could not be
     *         initialized.
     */
    public static URLClassLoader getClassLoader() {
        // Loads on demand when the loader is still null; it returns null if loading failed.
        if (theClassLoader == null){
            // force initialization if we need it
            getInstance();
       }
        return theClassLoader;
    }

    /**
     * @return the ixmlValidator
     */
    public static Class getIxmlValidatorClass() {
        if (ixmlValidatorClass == null){
            getInstance();
        }
        return ixmlValidatorClass;
    }

    /**
     * @return the altovaXmlFactory
     */
    public static Class getAltovaXmlFactoryClass() {
        if (altovaXmlFactoryClass == null){
            getInstance();
        }
        return altovaXmlFactoryClass;
    }

    /**
     * @return the ixslt
     */
    public static Class getIxsltClass() {
        if (ixsltClass == null){
            getInstance();
        }
        return ixsltClass;
    }
    
    /**
     * @return the iAltovaXmlFactory
     */
    public static Class getiAltovaXmlFactoryClass() {
        if (iAltovaXmlFactoryClass == null){
            getInstance();
        }
        return iAltovaXmlFactoryClass;
    }
    
}
