package au.gov.jalritia.stats.eci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import au.gov.jalritia.stats.ProgressDialog;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.util.DomUtil;

import stubs.server.StandInFixture;
import stubs.setup.TestInstallation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.xpath.XPathFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * XBRL > XBRL 2.0 Import, -batchimport and -printTrusteeCerts (EciWindowModelXBRL20, TrusteeCertificates)
 * with the sample instances of stubs/server/data/xbrl20, against the stand-in server. The batch import
 * takes the test installation's keystore key (-storepass, -alias, -keypass), so AUSkey is off; the key
 * the rule lists are fetched with is the one the user gave for the session.
 */
public class Xbrl20JobsTest {

    /**
     * Milliseconds in a day, used to build date ranges around now.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * good is a valid instance; bad holds a date in a form the schema rejects.
     */
    static File good;
    static File bad;
    static String storePassword;

    @BeforeClass
    public static void start() throws Exception {
        StandInFixture.start();
        StandInFixture.requestBlankForms();
        // The one initial keystore password serves as both the store password and the key
        // password.
        storePassword = StatsProperties.get("cipher.keystore.initial.password");
        OptionsModel.getInstance().setAuskeyEnabled(false);
        PasswordStore passwords = PasswordStore.getInstance();
        passwords.setKeyStorePassword(storePassword);
        passwords.setKeyAlias(TestInstallation.KEY_ALIAS);
        passwords.setKeyPassword(storePassword);
        passwords.setKeyAndCerts(StandInFixture.keys);
        passwords.setTimeSet(new Date());
        EntityDetails.getInstance().refresh();
        FormList.getInstance().refresh();
        // Created after the refreshes and not kept; the tests reach the model and window through
        // EciFactory.
        new ExternalD2aEciFactory();
        // Turning a resource URI into a File works only while the resources are plain files on the
        // class path, not entries inside a jar.
        good = new File(Xbrl20JobsTest.class.getResource("/xbrl20/fund-statistics-2024-06-30.xml").toURI());
        bad = new File(Xbrl20JobsTest.class.getResource("/xbrl20/fund-statistics-bad-date.xml").toURI());
    }

    @Test
    public void importOpensTheReturnWithItsValuesAndRefusesAnInvalidInstance() throws Exception {
        EciWindowModel model = EciFactory.getModel();
        model.closeForms();
        // The import result is opened as the model's return, in place of the forms closed above.
        model.open(new EciWindowModelXBRL20().xbrlSchema2ImportFile(new Progress(), 16, good, null, null, false), "xbrl2.1");
        Document opened = model.createDocument();
        assertEquals("Fund Statistics 2024-06-30", model.getReturnName() + " " + model.getXBRLPeriod());
        assertEquals("250,000", value(opened, "form[@code='SF_1']/group/item[@code='CASH']"));
        assertEquals("Defined benefit", value(opened, "form[@code='SF_2']//group[@code='MEM']/group[@seq='2']/item[@code='CAT']/text()"));
        assertEquals("450,000", value(opened, "form[@code='SF_2']//group[@code='MEM']/group[@seq='2']/item[@code='BAL']/text()"));

        try {
            // An invalid instance must throw NotifyableImportException; reaching fail() means it
            // was accepted.
            new EciWindowModelXBRL20().xbrlSchema2ImportFile(new Progress(), 16, bad, null, null, false);
            fail();
        } catch (NotifyableImportException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("XBRL document was not valid:\n\nXML parsing error: [Line 20"));
            assertTrue(e.getMessage(), e.getMessage().contains("'30/06/2024' is not a valid value for 'date'"));
        }
    }

    @Test
    public void batchImportSubmitsSavesPackagedReturnsAsDraftAndLogsEveryFile() throws Exception {
        File log = useLog("batch.xml");
        Progress progress = new Progress();
        // -doNotSubmit -keepoutput
        assertFalse(batchImport(progress, true, true, good, bad));
        assertEquals("notSubmitted", value(log, "batchImport[1]/batchFile[1][@status='success']/submission/@receiptNo"));
        assertTrue(value(log, "batchImport[1]/batchFile[2][@status='validationError']/error[1]").contains("'30/06/2024'"));
        assertTrue(progress.texts.toString(), progress.texts.contains(bad.getName() + ": XBRL document was not valid - refer to import log for details"));
        assertTrue(new File(StandInFixture.home, "xbrl/work").list().length > 0);

        // submitted, and return 102 of package 501 saved as draft
        File packaged = new File(StandInFixture.runDir, "fund-quarterly-2024-09-30.xml");
        // The second instance is built from good by replacing its code, return name and period, so
        // it is imported as a different return.
        Files.write(packaged.toPath(), new String(Files.readAllBytes(good.toPath()), StandardCharsets.UTF_8)
                .replace("code=\"101\"", "code=\"102\"").replace(">Fund Statistics<", ">Fund Quarterly Statistics<")
                .replace("2024-06-30", "2024-09-30").getBytes(StandardCharsets.UTF_8));
        // Both files are valid and are submitted this time, so the run reports true.
        assertTrue(batchImport(new Progress(), false, false, good, packaged));
        for (int i = 1; i <= 2; i++) {
            // Each entry is read under batchImport[2], because the log still holds the first run
            // as batchImport[1].
            String file = "batchImport[2]/batchFile[" + i + "][@status='success']/submission/";
            assertTrue(value(log, file + "@receiptNo"), value(log, file + "@receiptNo").length() > 0);
            // The checksum must be eight groups of four lowercase hex digits, joined by hyphens.
            assertTrue(value(log, file + "@checksum"), value(log, file + "@checksum").matches("[0-9a-f]{4}(-[0-9a-f]{4}){7}"));
        }
    }

    @Test
    public void trusteeCertificatesPrintOnePerSuccessfulBatchEntryInTheRange() throws Exception {
        // A log of its own, so the printing counts only the entries of the run below.
        useLog("print-batch.xml");
        assertFalse(batchImport(new Progress(), false, false, good, bad));
        Date now = new Date();

        Progress progress = new Progress();
        // The range from a day before now to a day after covers the run just made; only good
        // succeeded, hence one certificate.
        assertTrue(TrusteeCertificates.batchPrintCerts(progress, new Date(now.getTime() - DAY), new Date(now.getTime() + DAY)));
        assertTrue(progress.texts.toString(), progress.texts.contains("Printed 1 trustee certificates"));

        progress = new Progress();
        // A range that starts tomorrow holds no entries, so the call returns false.
        assertFalse(TrusteeCertificates.batchPrintCerts(progress, new Date(now.getTime() + DAY), new Date(now.getTime() + 2 * DAY)));
        assertTrue(progress.texts.toString(), progress.texts.contains("No returns found in specified date range"));
    }

    private static File useLog(String name) {
        File log = new File(StandInFixture.runDir, name);
        // The batch import takes its log path from this property.
        StatsProperties.getInstance().setProperty("xbrl.batch20.Import.logFile", log.getPath());
        return log;
    }

    /** Closes the open return, as the batch import's callers do, and imports the files. */
    private static boolean batchImport(Progress progress, boolean keepOutput, boolean doNotSubmit, File... files) throws Exception {
        EciFactory.getModel().closeForms();
        // The store password is passed as both keystore and key password, with the test
        // installation's alias.
        return new EciWindowModelXBRL20().batchImport(progress, files, storePassword, TestInstallation.KEY_ALIAS, storePassword,
                false, keepOutput, doNotSubmit);
    }

    /** The text of an XPath below the document's root. */
    private static String value(Document doc, String path) throws Exception {
        return XPathFactory.newInstance().newXPath().evaluate("/*/" + path, doc);
    }

    private static String value(File file, String path) throws Exception {
        return value(DomUtil.getDocumentBuilder().parse(file), path);
    }

    /** The progress dialog of the jobs, not shown; keeps the texts it was given. */
    static class Progress extends ProgressDialog {
        /**
         * Every description, in call order, repeats included.
         */
        final List<String> texts = new ArrayList<String>();

        Progress() throws Exception {
            super(EciFactory.getWindow(), false, null);
        }

        @Override
        public void setDescription(String description) {
            // The text is recorded before the dialog's own handling runs.
            texts.add(description);
            super.setDescription(description);
        }
    }
}
