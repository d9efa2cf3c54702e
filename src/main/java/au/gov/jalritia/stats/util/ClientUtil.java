package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.LogMgr;

/**
 * Helpers shared by the client's actions.
 */
public class ClientUtil {

    private ClientUtil() {
    }

    /**
     * Logs the out of memory error and stops the JVM at once; no shutdown hooks or finally blocks
     * run.
     */
    public static void outOfMemHalt(OutOfMemoryError ome) {
        LogMgr.logError("D2A is shutting down due to \"Out of Memory Error\".\n" + " Please close unnecessary programs and try again.\n" + " For further assistance please contact the D2A Helpdesk.", ome);
        Runtime.getRuntime().halt(-1);
    }

    /**
     * The name that keys a form's mapping files: the combined form name, then "-" and the
     * reporting consolidation with spaces turned into underscores. An empty or null consolidation
     * adds nothing: "abc100v2" and "Level 2" give "abc100v2-Level_2".
     *
     * @param formNumber the caller's form number (the combined name already identifies the form)
     */
    public static String createUniqueCombinedName(int formNumber, String formCombinedName, String reportingConsolidation) {
        String consolidation = reportingConsolidation == null ? "" : reportingConsolidation;
        return formCombinedName + ("".equals(consolidation) ? "" : "-" + consolidation).replace(' ', '_');
    }
}
