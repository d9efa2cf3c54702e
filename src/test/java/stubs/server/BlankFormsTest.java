package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.eci.client.EntityDetails;
import au.gov.jalritia.stats.eci.client.FormList;

import stubs.setup.TestInstallation;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class BlankFormsTest {

    @Test
    public void formsAndListsLandAndJarsTheClientHasAreLeftOut() throws Exception {
        StandInFixture.start();
        File download = new File(StandInFixture.home, "lib/download");
        // Only SF_2v1.jar is removed, so its install message shows that a jar missing locally is
        // fetched.
        new File(download, "SF_2v1.jar").delete();

        List<String> first = StandInFixture.requestBlankForms();
        assertTrue(first.toString(), first.contains("Installing SF_2v1.jar..."));
        assertTrue(new File(download, "SF_1v1.jar").isFile());
        assertTrue(new File(download, TestInstallation.ABN + "/formList.xml").isFile());
        assertTrue(new File(download, TestInstallation.ABN + "/partyList.xml").isFile());
        EntityDetails.getInstance().refresh();
        assertEquals(TestInstallation.ENTITY_NAME + " Trust", EntityDetails.getInstance().getChildEntityMapByABN().get(TestInstallation.CHILD_ABN));
        FormList.getInstance().refresh();
        assertEquals(TestInstallation.ENTITY_NAME, FormList.getInstance().getEntityName());
        // the entity's own sector is the innermost of SUPER > SUPER_FUND
        assertEquals("Superannuation fund", FormList.getInstance().getMostSpecificSectorName());

        List<String> second = StandInFixture.requestBlankForms();
        assertTrue(second.toString(), second.contains("Installing " + TestInstallation.ABN + "/formList.xml..."));
        // The whole message text is searched, so any jar name at all would fail this.
        assertTrue(second.toString(), !second.toString().contains(".jar"));
    }
}
