/*
 * Imports SBR instances as a whole return in three shapes: a single file, a folder of instance
 * files, and a zip built from that folder. The taxonomy artefacts are prepared once for the class,
 * and each test then runs SBROpenReturnAction on the window and reads values back from the model.
 * A further case passes another number as SbrFixture.sample's third argument and expects the
 * import to be refused with the unknown-ABN error.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.action.xbrl.SBROpenReturnAction;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** XBRL > Import SBR Return: an instance file, a folder and a zip of instances each open as a return. */
public class SbrImportReturnTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs once before all the tests in the class, so every test shares the client state that this
     * setup leaves.
     */
    @BeforeClass
    public static void refreshTaxonomies() throws Exception {
        SbrFixture.startWithArtefacts();
    }

    @Test
    public void anInstanceFileOpensAsAReturnWithItsValues() throws Exception {
        String shown = SbrFixture.run(new SBROpenReturnAction(), EciFactory.getWindow(),
                SbrFixture.sample("sf_1v1.sample.xml", tmp.getRoot(), null));
        assertTrue(shown, shown.contains("XBRL Conversion completed"));
        // The return name and the XBRL period come from the imported instance.
        assertEquals("Fund Statistics", EciFactory.getModel().getReturnName());
        assertEquals("2024-06-30", EciFactory.getModel().getXBRLPeriod());
        // A single instance gives a one-form return; the folder case below gives two.
        assertEquals(1, EciFactory.getModel().getForms().size());
        assertEquals("1,250,000", SbrFixture.value("SF_1/CASH"));
        assertEquals("8,730,000", SbrFixture.value("SF_1/INVEST"));
        // EABN comes back as plain digits, without the grouping commas that the money amounts get.
        assertEquals("98765432122", SbrFixture.value("SF_1/EABN"));
    }

    @Test
    public void aFolderAndAZipOpenAsOneReturn() throws Exception {
        File folder = tmp.newFolder("return");
        SbrFixture.openSampleReturn(folder);
        assertEquals(2, EciFactory.getModel().getForms().size());
        assertEquals("1,250,000", SbrFixture.value("SF_1/CASH"));
        assertEquals("Defined benefit", SbrFixture.value("SF_2/MEM/2/CAT"));
        assertEquals("2,890,000", SbrFixture.value("SF_2/MEM/2/BAL"));

        // Each file in the folder is zipped flat, with no folder entries, so the zip holds the
        // same instances as the folder.
        File zip = new File(tmp.getRoot(), "return.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        for (File f : folder.listFiles()) {
            out.putNextEntry(new ZipEntry(f.getName()));
            // Files.copy writes the file's bytes into the current entry and leaves the stream open
            // for the next one.
            Files.copy(f.toPath(), out);
        }
        // Closing writes the zip's central directory, without which the archive could not be read.
        out.close();
        SbrFixture.run(new SBROpenReturnAction(), EciFactory.getWindow(), zip);
        // The zip must give the same two forms as the folder.
        assertEquals(2, EciFactory.getModel().getForms().size());
        assertEquals("1,320", SbrFixture.value("SF_2/MEM/1/NUM"));
    }

    @Test
    public void anInstanceForAnotherAbnIsRefused() throws Exception {
        String shown = SbrFixture.run(new SBROpenReturnAction(), EciFactory.getWindow(),
                SbrFixture.sample("sf_1v1.sample.xml", tmp.getRoot(), "53004085616"));
        // The refusal comes back in the shown text, and run returns normally.
        assertTrue(shown, shown.contains("ERROR: The ABN number in the incoming XBRL is not known."));
    }
}
