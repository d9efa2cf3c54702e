/*
 * Opens the sample return, blanks SF_1's INVEST item in the model's document, reopens it with SF_1
 * on show, and then imports a sample SF_1 instance whose CASH amount has been changed. Because
 * CASH in the instance now differs from the form, the conflict dialog must appear. The assertions
 * then show that the form kept its own CASH, that the blank INVEST took the imported value, and
 * that SF_2 was left alone.
 */
package au.gov.jalritia.stats.eci.client.xbrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.action.xbrl.SBRImportFormAction;
import au.gov.jalritia.stats.forms.Form;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** XBRL > Import SBR Form: one instance into the form on show, through the conflict dialog where values differ. */
public class SbrImportFormTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fillsBlankItemsAndAsksWhereValuesDiffer() throws Exception {
        SbrFixture.startWithArtefacts();
        File folder = tmp.newFolder("return");
        SbrFixture.openSampleReturn(folder);

        // the return with SF_1's investments blank, SF_1 on show
        Document doc = EciFactory.getModel().createDocument();
        // XPath evaluate returns null when nothing matches, and the cast then leaves invest null.
        Element invest = (Element) XPathFactory.newInstance().newXPath().evaluate(
                "//form[@code='SF_1']/group/item[@code='INVEST']", doc, XPathConstants.NODE);
        // An empty text child makes INVEST blank in the document before it is reopened.
        DomUtil.setTextChild(invest, "");
        // Reopening from the edited document makes the blank INVEST the form's own value; the
        // window is then pointed at the open node and SF_1 is shown in the return.
        EciFactory.getModel().open(doc);
        // Only SF_1 is shown, because it is the form the imported instance belongs to.
        for (final Form form : EciFactory.getModel().getForms()) {
            if (form.getCode().equals("SF_1")) {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        try {
                            EciFactory.getWindow().show(EciFactory.getModel().getOpenNode());
                            EciFactory.getWindow().showFormInReturn(form);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
        // Checks the precondition: without an empty INVEST, the later check could not tell an
        // imported value from a kept one.
        assertEquals("", SbrFixture.value("SF_1/INVEST"));

        // A copy of the sample SF_1 instance in the temporary root, with null as the third
        // argument, the same as the plain import in SbrImportReturnTest.
        File instance = SbrFixture.sample("sf_1v1.sample.xml", tmp.getRoot(), null);
        // Changing 1250000 to 1300000 makes the instance disagree with the form's CASH of
        // 1,250,000, and that disagreement is what raises the dialog.
        FileUtils.write(instance, FileUtils.readFileToString(instance, StandardCharsets.UTF_8).replace(">1250000<", ">1300000<"),
                StandardCharsets.UTF_8);
        String shown = SbrFixture.run(new SBRImportFormAction(), EciFactory.getWindow(), instance);
        assertTrue(shown, shown.contains("Resolve Import Conflicts"));
        // The absence of WITH ERRORS means the import itself reported no failures.
        assertFalse(shown, shown.contains("WITH ERRORS"));
        // the dialog's choice for a filled item is the form's own value; a blank item takes the imported one
        assertEquals("1,250,000", SbrFixture.value("SF_1/CASH"));
        // INVEST was blank, so it takes the instance's 8,730,000 without any conflict.
        assertEquals("8,730,000", SbrFixture.value("SF_1/INVEST"));
        // Only an SF_1 instance was imported, so SF_2 keeps its earlier member count.
        assertEquals("1,320", SbrFixture.value("SF_2/MEM/1/NUM"));
    }
}
