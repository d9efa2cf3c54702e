/*
 * Starts the client with SbrFixture.start rather than startWithArtefacts, switches on SBR mode and
 * runs the refresh action. It then checks that each of the four update steps reported success,
 * that catalog, mapper script, taxonomy schema, mapping and report-content files now exist under
 * lib/SBR in SbrFixture.home, and that XbrlSystemStatus reads back the releases and list sizes
 * shown on the About box's SBR tab.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.action.xbrl.RefreshTaxonomyAction;

import java.io.File;

import org.junit.Test;

/** XBRL > Refresh taxonomies against the stand-in SBR artefact server; the About box's SBR tab reads the same. */
public class SbrRefreshTaxonomiesTest {

    @Test
    public void installsTaxonomyMapperAssociationsAndArtefacts() throws Exception {
        SbrFixture.start();
        // SBR mode is switched on before the refresh action runs.
        EciFactory.getController().enableSBRMode(true);

        // The third argument is null here, where the other SBR actions are given a file or a
        // folder.
        String shown = SbrFixture.run(new RefreshTaxonomyAction(), EciFactory.getWindow(), null);
        // The shown text is also each failure message, so a failed step reports what the action
        // said.
        assertTrue(shown, shown.contains("Taxonomy update: succeed (1v1-0)"));
        assertTrue(shown, shown.contains("Mapping Engine update: succeed (Stand-in SBR mapper 1.0.0)"));
        assertTrue(shown, shown.contains("Association update: succeed"));
        assertTrue(shown, shown.contains("Artifact update: succeed"));

        File sbr = new File(SbrFixture.home, "lib/SBR");
        assertTrue(new File(sbr, "catalog.xml").isFile());
        assertTrue(new File(sbr, "mapper/Scripts/importStep4.xsl").isFile());
        assertTrue(new File(sbr, "taxonomy/sf/sf_2v1.xsd").isFile());
        assertTrue(new File(sbr, "mapper/Mapping Files/sf/sf_1v1.xml").isFile());
        assertTrue(new File(sbr, "mapper/ReportContent Files/sf_2v1.xml").isFile());

        // what Help > About shows on its SBR tab
        assertEquals("Stand-in SBR taxonomy 1.1-0", XbrlSystemStatus.getApraTaxonomyRelease());
        assertEquals("Stand-in SBR mapper 1.0.0", XbrlSystemStatus.getMappingEngineRelease());
        assertEquals("Stand-in SBR artefact server release 1.0", XbrlSystemStatus.getSbrArtifactServerReleaseInfo());
        // Associations, artefacts and mappings each hold two entries, and the first SBR list file
        // must be sbr_au-data.xsd.
        assertEquals(2, XbrlSystemStatus.getAssociationsList().length);
        assertEquals(2, XbrlSystemStatus.getArtifactList().length);
        assertEquals(2, XbrlSystemStatus.getMappingsList().length);
        assertEquals("sbr_au-data.xsd", XbrlSystemStatus.getSbrList()[0].getName());
    }
}
