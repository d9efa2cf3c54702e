/*
 * Reads thirteen item values from the sample return, exports each form in the model as its own SBR
 * instance into a fresh folder, and then imports that folder back as one return to check that
 * nothing changed. Each form is shown in the window on the Swing event thread before the export
 * action runs for it. The values captured before export are compared by index with ITEMS after the
 * round trip.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.action.xbrl.SBROpenReturnAction;
import au.gov.jalritia.stats.eci.client.action.xbrl.SBRExportAction;
import au.gov.jalritia.stats.forms.Form;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * XBRL > Generate Sample SBR Form: each form of a return written as an SBR instance that validates against its
 * reporting taxonomy, and that XBRL > Import SBR Return opens with the same values.
 */
public class SbrGenerateSampleTest {

    /**
     * Item paths in the form that SbrFixture.value takes; the SF_2/MEM/1 and SF_2/MEM/2 entries
     * cover two numbered rows under SF_2/MEM.
     */
    private static final String[] ITEMS = { "SF_1/ENAME", "SF_1/EABN", "SF_1/CASH", "SF_1/INVEST", "SF_1/TOTAL", "SF_2/ENAME",
        "SF_2/MEMBERS", "SF_2/MEM/1/CAT", "SF_2/MEM/1/NUM", "SF_2/MEM/1/BAL", "SF_2/MEM/2/CAT", "SF_2/MEM/2/NUM", "SF_2/MEM/2/BAL" };

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesValidInstancesThatImportBackWithTheSameValues() throws Exception {
        SbrFixture.startWithArtefacts();
        File folder = tmp.newFolder("return");
        SbrFixture.openSampleReturn(folder);
        // Values are kept in ITEMS order, so index i here pairs with ITEMS[i] in the final loop.
        List<String> values = new ArrayList<String>();
        for (String item : ITEMS) {
            values.add(SbrFixture.value(item));
        }

        File generated = tmp.newFolder("generated");
        // The loop runs over a copy of the form list, so it is unaffected if the model's own list
        // changes while forms are shown.
        for (final Form form : new ArrayList<Form>(EciFactory.getModel().getForms())) {
            // invokeAndWait blocks until the form is on show, so the export below cannot start
            // first; checked exceptions are wrapped because Runnable.run cannot throw them, and
            // invokeAndWait rethrows them inside an InvocationTargetException.
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    try {
                        EciFactory.getWindow().showFormInReturn(form);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            // For form code SF_1 the file name is sf_1v1.xml, the same pattern as the sample
            // instances used by the other SBR tests.
            File instance = new File(generated, form.getCode().toLowerCase() + "v1.xml");
            String shown = SbrFixture.run(new SBRExportAction(), EciFactory.getWindow(), instance);
            // The shown text is also the failure message, so a failed validation reports what the
            // action said.
            assertTrue(shown, shown.contains(instance.getPath() + " is valid."));
        }

        // Importing the whole generated folder must rebuild exactly two forms.
        SbrFixture.run(new SBROpenReturnAction(), EciFactory.getWindow(), generated);
        assertEquals(2, EciFactory.getModel().getForms().size());
        for (int i = 0; i < ITEMS.length; i++) {
            assertEquals(ITEMS[i], values.get(i), SbrFixture.value(ITEMS[i]));
        }
        // Pins one value outright, with grouping commas, so the round trip cannot pass merely
        // because both sides are blank.
        assertEquals("6,410,000", SbrFixture.value("SF_2/MEM/1/BAL"));
    }
}
