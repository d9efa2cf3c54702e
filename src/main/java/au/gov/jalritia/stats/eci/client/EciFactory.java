/*
 * Keeps one registered instance in a static field, set by each subclass constructor, to which the
 * static getters delegate for the current model, window and controller. After reset(), or before
 * any instance is built, those getters throw NullPointerException.
 */
package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.StatsProperties;

public abstract class EciFactory {

    protected static EciFactory ourInstance = null;


    protected EciFactory() {
        // A second construction logs an error but still replaces the registered instance.
        if (ourInstance != null) {
            LogMgr.logError("EciFactory not initialised.");
        }
        ourInstance = this;
    }

    public static EciWindowModel getModel() {
        return ourInstance.getCurrentModel();
    }

    public static EciWindow getWindow() {
        return ourInstance.getCurrentWindow();
    }

    public static EciWindowController getController() {
        return ourInstance.getCurrentController();
    }

    protected abstract EciWindowModel getCurrentModel();

    protected abstract EciWindow getCurrentWindow();

    protected abstract EciWindowController getCurrentController();

    /**
     * Joins application.home and err.path, defaulting to "." and "System.err", for example
     * "./System.err".
     */
    protected static String getErrorPath() {
        StatsProperties props = StatsProperties.getInstance();
        return props.getProperty("application.home", ".") + "/" + props.getProperty("err.path", "System.err");
    }

    public static void reset() {
        ourInstance = null;
    }

}
