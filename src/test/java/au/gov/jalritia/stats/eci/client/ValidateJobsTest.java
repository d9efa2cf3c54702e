/*
 * Tests Validate on returns opened through the main window fixture. It checks derived totals, the
 * result stored for each rule in the return's document, and the Validations dialog's messages. It
 * also covers the dialog's Copy to Clipboard, Export and Print buttons. Every answer to the dialog
 * is queued before the action runs, because the action waits on them. Printing is covered only
 * where a CUPS PDF printer is the default. results() reads the rule outcomes back from the model's
 * XML document.
 */
package au.gov.jalritia.stats.eci.client;

import static au.gov.jalritia.stats.eci.client.MainWindowFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Validation > Validate on a filled-in return, and the Copy to Clipboard, Export and Print of its dialog. */
public class ValidateJobsTest {

    /**
     * The title of the Validations dialog, which the queued presses match.
     */
    private static final String TITLE = "Validations";

    @BeforeClass
    public static void startWindow() throws Exception {
        start();
    }

    @Before
    public void clearShown() {
        robot.shown.clear();
    }

    @Test
    public void validateShowsRuleResultsAndItsDialogCopiesExportsAndPrints() throws Exception {
        openNewReturn();
        fillIn();
        // The -5 cash and the 9000 table value give the failed CASH >= 0 and SF_2.D1 results
        // asserted below.
        type("SF_1", "CASH", "-5");
        typeInTable(1, "Personal", "3", "9000");
        // Keeps the Validations dialog the answer saw, so its message text can be read after the
        // action returns.
        final AtomicReference<ValidationDialog> dialog = new AtomicReference<ValidationDialog>();
        // The answers are queued in the order the dialog is worked: copy, export to the CSV file,
        // print where possible, then OK to close it.
        robot.add(new DialogRobot.Answer() {
            public boolean answer(Window d, String text) {
                dialog.set(d instanceof ValidationDialog ? (ValidationDialog) d : null);
                return dialog.get() != null && DialogRobot.press(d, "Copy to Clipboard");
            }
        });
        File csv = new File(tmp, "validation.csv");
        robot.press(TITLE, "Export");
        robot.chooseFile(csv);
        // printed stays null where no CUPS PDF printer is the default, and the print steps are
        // then skipped. Its creation time, less a second, bounds which PDFs count as this job's.
        PrintedPages printed = PrintedPages.available() ? new PrintedPages() : null;
        if (printed != null) {
            printed.answerPrintDialog(TITLE, "Print...");
        }
        robot.press(TITLE, "OK");
        perform(controller.getValidateAction());
        assertTrue(robot.shown.toString(), robot.idle());

        // derivations computed, static and dynamic rules evaluated
        assertEquals("2,495", text("SF_1", "TOTAL"));
        assertEquals("15", text("SF_2", "MEMBERS"));
        Map<String, String> results = results();
        assertEquals("FALSE", results.get("CASH >= 0"));
        assertEquals("TRUE", results.get("INVEST >= 0"));
        assertEquals("TRUE", results.get("SF_1.D1"));
        assertEquals("TRUE", results.get("MEMBERS > 0"));
        assertEquals("FALSE", results.get("SF_2.D1"));
        // The messages separate severity from text with \r\n, as the contains checks below spell
        // out.
        String messages = dialog.get().getValidationMessagesText();
        assertTrue(messages, messages.contains("Error\r\nCash must not be negative."));
        assertTrue(messages, messages.contains("Warning\r\nMember balances exceed the total assets reported on SF_1."));

        // Copy to Clipboard: the text on the clipboard and in the file the action writes
        assertEquals(messages, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        // The copy also writes a text file to the temporary folder. Exactly one is expected, so an
        // earlier copy left there would fail the test.
        File[] copies = tmp.listFiles((d, name) -> name.startsWith("d2aValidationErrorsAndWarnings") && name.endsWith(".txt"));
        assertEquals(1, copies.length);
        assertEquals(messages, FileUtils.readFileToString(copies[0]));

        // Export: one CSV row per message
        List<String> rows = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
        // Three rows: the header, then one row each for the error and the warning.
        assertEquals(rows.toString(), 3, rows.size());
        assertEquals("\"Form Code\",\"Consolidation Name\",\"Error Text\",\"Severity\",\"Confirmed\",\"Confirmation Note\",", rows.get(0));
        assertTrue(rows.toString(), rows.contains("\"SF_1\",\"Fund\",\"Cash must not be negative.\",\"MANDATORY\",\"\",\"\","));

        // Print: pages on the printer, under their title
        if (printed != null) {
            // The page content is decoded as ISO-8859-1, so the title shows as a PDF text string
            // in parentheses.
            String first = PrintedPages.text(printed.pdf(), 1);
            assertTrue(first, first.contains("(Validation Warnings and Errors)"));
        }
    }

    @Test
    public void ruleOnAFormNotInTheReturnIsPending() throws Exception {
        // Only SF_2 is opened, so SF_2.D1, which compares against SF_1, cannot be evaluated and
        // stays PENDING, while SF_2.D2 still evaluates.
        openNewReturn("SF_2");
        typeInTable(0, "Employer", "12", "800");
        perform(controller.getValidateAction());
        assertEquals("PENDING", results().get("SF_2.D1"));
        assertEquals("TRUE", results().get("SF_2.D2"));
    }

    @Test
    public void unparsableNumberGivesTheCodesMessage() throws Exception {
        openNewReturn();
        fillIn();
        // 12x4 cannot be parsed as a number, so validation fails and the progress dialog shows the
        // error text.
        type("SF_1", "CASH", "12x4");
        perform(controller.getValidateAction());
        List<String> progress = robot.shown("Validation Progress");
        assertTrue(robot.shown.toString(), progress.get(0).contains("Invalid number '12x4' (class java.lang.String).\nOperation failed."));
    }

    /** ruleName, or rule text, to result of each validation element of the open return. */
    static Map<String, String> results() throws Exception {
        // LinkedHashMap keeps document order; if a name repeats, the last result wins.
        Map<String, String> results = new LinkedHashMap<String, String>();
        NodeList validations = model.createDocument().getElementsByTagName("validation");
        for (int i = 0; i < validations.getLength(); i++) {
            Element v = (Element) validations.item(i);
            // Rules without a ruleName are keyed by their trimmed text, for example CASH >= 0.
            String name = v.getAttribute("ruleName").length() > 0 ? v.getAttribute("ruleName") : v.getTextContent().trim();
            results.put(name, v.getAttribute("result"));
        }
        return results;
    }
}
