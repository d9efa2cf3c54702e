package au.gov.jalritia.stats.eci.client.xbrl;

import au.gov.jalritia.stats.ProgressDialog;

import java.io.File;

/**
 * <p>
 * Versioning and update functions (refresh and ensure). 
 * </p>
 * <p>
 * Update (refresh) involves a full refresh of taxonomy, mapping engine, mapping files and other related artifacts.
 * </p>
 * <p>
 * Ensure involves verification that (just) the required taxonomy, mapping files and other related artifacts are available and up-to-date.
 * </p>
 * 
 */
public final class VersionAndUpdateController {

    /**
     * Gates only some stderr diagnostics; the "Already there" line prints regardless.
     */
    private static final boolean DEBUG = false;

    /**
     * To download SBR taxonomy, mapping engine and all mapping files
     *
     */
    public static boolean refreshAll(final ProgressDialog progress) {
        // Note ordering of the processing.
        // Failure at one level should not preclude starting. 
        VersionAndUpdateUtil.cleanSBRDirectory(progress);
        // Every step runs even if an earlier one fails; results are kept only for the summary.
        // progress is used without null checks, so it must not be null.
        boolean sbrResult = VersionAndUpdateUtil.updateSbrTaxonomy(progress);
        boolean mapperUpdateResult = VersionAndUpdateUtil.updateMappingEngine(progress);
        boolean associationsResult = VersionAndUpdateUtil.updateAllAssociationFiles(progress);
        if (!associationsResult) {
            progress.setDescription("Some forms do not have SBR mappings available");
        }
        boolean artifactsResult = VersionAndUpdateUtil.updateAllArtifactFiles(progress);
        if (!artifactsResult) {
            progress.setDescription("Some forms do not have SBR mappings available: try again then contact support");
        }
        // If no bean is returned, the version stays empty and the summary shows "succeed ()".
        // Major 3, minor 1, revision 2 gives "3v1-2".
        SbrTaxonomyBean stb = VersionAndUpdateUtil.getCurrentSbrTaxonomyBean(progress);
        String taxonomyVersion = "";
        if (stb != null) {
            taxonomyVersion = stb.getMajorNumber() + "v" + stb.getMinorNumber() + "-" + stb.getRevisionNumber();
        }
        progress.setDescription("Summary of Refresh: ");
        progress.setDescription("  Taxonomy update: " + (sbrResult ? "succeed (" + taxonomyVersion + ")" : "fail"));
        progress.setDescription("  Mapping Engine update: " + (mapperUpdateResult ? "succeed (" + XbrlSystemStatus.getMappingEngineRelease() + ")" : "fail"));
        progress.setDescription("  Association update: " + (associationsResult ? "succeed" : "some forms or versions do not have mappings"));
        progress.setDescription("  Artifact update: " + (artifactsResult ? "succeed" : "at least one fail"));
        // Only the artifact result is returned; taxonomy, engine and association failures show
        // only in the summary.
        return artifactsResult;
    }

    /**
     * To ensure mapping files (associations, artifacts) are up-to-date
     *
     * @return boolean success status
     */
    public static boolean ensureArtifactAreUpToDate(final String form, final String version,
            final ProgressDialog progress) {
        boolean artifactResult = false;
        // The association update runs first, and its failure does not stop the artifact step; it
        // is reported only after that step.
        boolean associationResult = VersionAndUpdateUtil.updateFormAssociationFile(form, version, progress);
        if (DEBUG) {
            System.err.println("Ensure: after update FAB" + form + " " + version);
        }
        try {
            FormAssociationBean fab = new FormAssociationBean(form, version);
            String artifactFile = fab.getArtifactFile();
            if (DEBUG) {
                System.err.println(" and in theory artifact is in " + artifactFile);
            }
            // An existing artifact still goes through updateSingleArtifactFile; this check only
            // logs.
            if ((new File(artifactFile)).exists()) {
                System.err.println("Already there " + artifactFile);

            }
            artifactResult = VersionAndUpdateUtil.updateSingleArtifactFile(progress, fab);
        } catch (Exception e) {
            // Any exception from building the bean or updating the artifact is turned into a false
            // result with the message shown.
            progress.setDescription("   Some problem enusuring artifacts are up-to-date. " + e.getMessage());
            artifactResult = false;
        }
        if (!associationResult) {
            progress.setDescription("Some forms do not have SBR mappings available");
        }
        return artifactResult;
    }

    /**
     * To ensure SBR Taxonomy is up-to-date
     *
     * @return boolean success status
     */
    public static boolean ensureDefinitionTaxonomiesAreUpToDate(FormAssociationBean fab, ProgressDialog progress) {
        // Stays false unless a download runs, succeeds and the reloaded taxonomy meets the
        // minimum, or the loaded taxonomy is already good enough.
        boolean taxonomyDownloadResult = false;
        try {
            String minimumTaxonomy = fab.getMinimumDefinitionalTaxonomy();
            SbrTaxonomyBean stb = new SbrTaxonomyBean();
            if (!stb.isGoodEnough(minimumTaxonomy)) {
                // Prints the loaded version as major.minor-revision, e.g. "3.1-2", unlike the
                // "3v1-2" form in refreshAll.
                progress.setDescription("Form requires at least " + minimumTaxonomy + "; currently loaded is " + stb.getMajorNumber() + "." + stb.getMinorNumber() + "-" + stb.getRevisionNumber());
                taxonomyDownloadResult = VersionAndUpdateUtil.updateSbrTaxonomy(progress);
                // A new bean is built after the download so the check sees the taxonomy as it is
                // now.
                SbrTaxonomyBean stb2 = new SbrTaxonomyBean();
                if (stb2 == null || !stb2.isGoodEnough(minimumTaxonomy)) {
                    progress.setDescription("New taxonomy required but unavailable: Form requires at least " + minimumTaxonomy + "; newly downloaded is " + stb2.getMajorNumber() + "." + stb2.getMinorNumber() + "-" + stb2.getRevisionNumber());
                    return false;
                }
            } else {
                progress.setDescription("  Taxonomy download not required");
                taxonomyDownloadResult = true;
            }
            //otherwise no action is needed.            
        } catch (Exception e) {
            progress.setDescription("   Some download problem " + e.getMessage());
            taxonomyDownloadResult = false;
        }
        if (!taxonomyDownloadResult) {
            progress.setDescription("  Taxonomy download not required");
        }
        return taxonomyDownloadResult;
    }
}
