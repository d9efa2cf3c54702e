package au.gov.jalritia.stats.eci.client;

import static au.gov.jalritia.stats.eci.client.MainWindowFixture.robot;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.print.PrintServiceLookup;

import com.lowagie.text.pdf.PdfReader;

/**
 * The pages a print job of this test produced on the machine's default printer, a CUPS PDF printer
 * (cups-pdf): it writes each job as a PDF file in the folder its settings name for the user.
 */
class PrintedPages {

    private static final File CUPS_PDF_CONF = new File("/etc/cups/cups-pdf.conf");

    private final long since = System.currentTimeMillis() - 1000;

    /** A default printer that is a CUPS PDF printer. */
    static boolean available() {
        return PrintServiceLookup.lookupDefaultPrintService() != null && CUPS_PDF_CONF.isFile();
    }

    /** The next dialog showing textPart: press button, which opens the print dialog; print there. */
    void answerPrintDialog(String textPart, String button) {
        robot.press(textPart, button);
        answerPrintDialog();
    }

    /** The next print dialog: print. */
    void answerPrintDialog() {
        robot.add(new DialogRobot.Answer() {
            public boolean answer(Window dialog, String text) {
                return dialog.getClass().getName().equals("sun.print.ServiceDialog") && DialogRobot.press(dialog, "Print");
            }
        });
    }

    /** The PDF of the job, once it is written (at most a minute). */
    PdfReader pdf() throws Exception {
        File dir = outputDir();
        for (int i = 0; i < 120; i++) {
            File[] pdfs = dir.listFiles((d, name) -> name.endsWith(".pdf") && new File(d, name).lastModified() >= since);
            if (pdfs != null && pdfs.length > 0) {
                Thread.sleep(1000);
                return new PdfReader(pdfs[0].getPath());
            }
            Thread.sleep(500);
        }
        throw new AssertionError("No PDF from the printer in " + dir);
    }

    int pages() throws Exception {
        return pdf().getNumberOfPages();
    }

    /** The text shown on page page (1, 2 ...) of pdf, as written in its content: standard fonts only. */
    static String text(PdfReader pdf, int page) throws Exception {
        return new String(pdf.getPageContent(page), StandardCharsets.ISO_8859_1);
    }

    /** The Out setting of cups-pdf for this user. */
    private static File outputDir() throws Exception {
        String out = "/var/spool/cups-pdf/${USER}";
        for (String line : Files.readAllLines(CUPS_PDF_CONF.toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("Out ")) {
                out = line.substring(4).trim();
            }
        }
        return new File(out.replace("${HOME}", System.getProperty("user.home")).replace("${USER}", System.getProperty("user.name")));
    }
}
