/*
 * Prints the shared window's return, which is opened and filled in once for the whole class; the
 * robot's record is cleared before each test. The Print test and the certificate's Print button
 * run only when PrintedPages reports a printer, and the Print test reads the printed output back
 * as a PDF. Print PDF falls back to saving the file through the offered dialog. checksum()
 * computes the MD5 of the return as model.write produces it, and this value must appear in the PDF
 * and the certificate.
 */
package au.gov.jalritia.stats.eci.client;

import static au.gov.jalritia.stats.eci.client.MainWindowFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import au.gov.jalritia.stats.NullOutputStream;
import au.gov.jalritia.stats.crypt.CryptMd5;

import java.io.File;
import java.io.OutputStreamWriter;
import java.security.DigestOutputStream;
import java.security.MessageDigest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

/** File > Print, File > Print PDF and Tools > Trustee Certificate with its Print, on a filled-in return. */
public class PrintJobsTest {

    @BeforeClass
    public static void openReturn() throws Exception {
        start();
        openNewReturn();
        fillIn();
    }

    @Before
    public void clearShown() {
        robot.shown.clear();
    }

    @Test
    public void printSendsThePagesWithHeaderPageNumbersAndFooterToThePrinter() throws Exception {
        // assumeTrue marks the test as skipped, not failed, on machines without that printer.
        assumeTrue("a CUPS PDF printer is the default printer", PrintedPages.available());
        PrintedPages printed = new PrintedPages();
        printed.answerPrintDialog();
        perform(controller.getFilePrintAction());
        assertTrue(robot.shown.toString(), robot.idle());
        PdfReader pdf = printed.pdf();
        // The printer output has five pages, with the header naming the form and a page count of
        // 5.
        assertEquals(5, pdf.getNumberOfPages());
        String first = PrintedPages.text(pdf, 1);
        assertTrue(first, first.contains("(SF_1: Fund Assets)") && first.contains("(Page 1 of 5)"));
        assertTrue(first, first.contains("(Authentication Code: ") && first.contains("(Printed: "));
        assertTrue(PrintedPages.text(pdf, 5).contains("(Page 5 of 5)"));
    }

    @Test
    public void printPdfOffersToSaveThePdfItCannotShow() throws Exception {
        File saved = new File(tmp, "return.pdf");
        robot.press("Can't find Acrobat Reader to open the PDF file.  Do you want to save the PDF output file?", "OK");
        robot.chooseFile(saved);
        perform(controller.getFilePrintPDFAction());
        assertTrue(robot.shown.toString(), robot.idle());
        PdfReader pdf = new PdfReader(saved.getPath());
        assertTrue(pdf.getNumberOfPages() >= 2);
        String first = PrintedPages.text(pdf, 1);
        // The saved PDF has no page total, so it reads "Page 1 of " where the printout reads "Page
        // 1 of 5".
        assertTrue(first, first.contains("(SF_1: Fund Assets)") && first.contains("(Page 1 of )"));
        assertTrue(first, first.contains("(Authentication Code: " + checksum() + ")"));
    }

    @Test
    public void trusteeCertificateShowsTheChecksumAndPrints() throws Exception {
        assertTrue(controller.getPrintTrusteeCertificateAction().isEnabled());
        // The queue order matches the dialogs: the key for the trustee ABN, then Print... on the
        // certificate when a printer exists, then Close.
        robot.press("Please choose a key for the Trustee's ABN.", "OK");
        PrintedPages printed = null;
        if (PrintedPages.available()) {
            printed = new PrintedPages();
            printed.answerPrintDialog("Trustee Certificate", "Print...");
        }
        robot.press("Trustee Certificate", "Close");
        perform(controller.getPrintTrusteeCertificateAction());
        assertTrue(robot.shown.toString(), robot.idle());
        // This takes the first answered dialog whose text names the certificate and throws if
        // there is none.
        String certificate = robot.shown("Trustee Certificate").get(0);
        // PERIOD 2024-06-30 appears on the certificate as 30-Jun-2024.
        assertTrue(certificate, certificate.contains(RETURN_NAME + " for period ending 30-Jun-2024"));
        assertTrue(certificate, certificate.contains(checksum()));
        if (printed != null) {
            assertTrue(printed.pages() >= 1);
        }
    }

    /** MD5 of the return as File > Save writes it, as the certificate and the printouts show it. */
    private static String checksum() throws Exception {
        // NullOutputStream discards the bytes while the digest takes in everything written through
        // it.
        DigestOutputStream out = new DigestOutputStream(new NullOutputStream(), MessageDigest.getInstance("MD5"));
        model.write(new OutputStreamWriter(out));
        return CryptMd5.md5ToString(out.getMessageDigest().digest());
    }
}
