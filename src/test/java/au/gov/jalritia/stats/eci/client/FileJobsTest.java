/*
 * Drives the shared in-process window from MainWindowFixture through the File menu actions. Before
 * each test a fresh return is opened and filled in by fillIn, and the robot's record of answered
 * dialogs is cleared, so a test sees only its own dialogs. A test queues one-time robot answers in
 * the order its action will open the dialogs, then calls perform, which returns when the action is
 * done on the event thread. robot.idle() afterwards shows that every queued answer was used. Files
 * go into the fixture's tmp folder.
 */
package au.gov.jalritia.stats.eci.client;

import static au.gov.jalritia.stats.eci.client.MainWindowFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** File > Save, Save As, Open, Close, Import and Submit on a filled-in return. */
public class FileJobsTest {

    @BeforeClass
    public static void startWindow() throws Exception {
        // start returns at once when the window already exists, so every test class shares one
        // window.
        start();
    }

    @Before
    public void newFilledInReturn() throws Exception {
        openNewReturn();
        fillIn();
        // Clearing after fillIn drops any dialogs recorded while the return was being set up.
        robot.shown.clear();
    }

    @Test
    public void saveAsSaveCloseAndOpenKeepValuesRowsAndComment() throws Exception {
        // The note has a line break so the test checks that it survives a save and a reopen.
        model.setReturnLevelNote("Audited figures\nsecond line");
        File file = new File(tmp, "return-a.xml");
        // The answer is queued first because the chooser opens modally inside the action; with no
        // answer queued, perform would block until its two-minute limit.
        robot.chooseFile(file);
        perform(controller.getFileSaveAsAction());
        assertTrue(robot.idle());
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<return ") && xml.contains("name=\"" + RETURN_NAME + "\"") && xml.contains("Employer"));
        // Save As clears the modified flag, so the typing below is what sets it again.
        assertFalse(model.isModified());

        // File > Save after a change writes the same file
        type("SF_1", "CASH", "1200");
        assertTrue(model.isModified());
        // No chooser is queued: File > Save writes to the file that Save As chose.
        perform(controller.getFileSaveAction());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("1,200"));

        // File > Close, then File > Open of the saved file
        perform(controller.getFileCloseAction());
        assertNull(model.getOpenNode());
        // Answers are used strictly in order, so the Entity Chooser must appear before the file
        // chooser; a dialog that does not fit the head answer is left unanswered.
        robot.press("Entity Chooser", "OK");
        robot.chooseFile(file);
        perform(controller.getFileOpenAction());
        assertTrue(robot.idle());
        assertEquals("1,200", text("SF_1", "CASH"));
        assertEquals("2,500", text("SF_1", "INVEST"));
        assertEquals("Personal", memberTable().getValueAt(1, 0));
        // Row 1 is fillIn's second member row, Personal with count 3.
        assertEquals(3, ((Number) memberTable().getValueAt(1, 1)).intValue());
        assertEquals("Audited figures\nsecond line", model.getReturnLevelNote());
        assertTrue(window.getTitle(), window.getTitle().startsWith(RETURN_NAME));
    }

    @Test
    public void entityChooserLeftWithOkReportsNoUpdate() throws Exception {
        // Carries the dialog out of the answer, which the robot runs on the event thread, so the
        // test thread can read it after the call returns.
        final AtomicReference<EntityChooser> chooser = new AtomicReference<EntityChooser>();
        robot.add(new DialogRobot.Answer() {
            public boolean answer(Window dialog, String text) {
                if (!(dialog instanceof EntityChooser)) {
                    return false;
                }
                chooser.set((EntityChooser) dialog);
                return DialogRobot.press(dialog, "OK");
            }
        });
        // onEdt waits until askForEntity returns, which happens only after the OK pressed by the
        // answer closes the chooser.
        onEdt(new Job() {
            public void run() throws Exception {
                controller.askForEntity();
            }
        });
        assertTrue(robot.shown.toString(), robot.idle());
        assertFalse("Update was not pressed", chooser.get().isUpdated());
    }

    @Test
    public void closeOffersToSaveTheModifiedReturn() throws Exception {
        File file = new File(tmp, "return-b.xml");
        // The return counts as modified because of fillIn, so Close asks; Cancel must stop the
        // close.
        robot.press("Save changes?", "Cancel");
        perform(controller.getFileCloseAction());
        assertNotNull("Cancel keeps the return open", model.getOpenNode());

        // Yes saves first, so a file chooser follows; the close then goes ahead.
        robot.press("Save changes?", "Yes");
        robot.chooseFile(file);
        perform(controller.getFileCloseAction());
        assertNull(model.getOpenNode());
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("2,500"));
    }

    @Test
    public void importMergesAndAsksAboutConflictingValues() throws Exception {
        File saved = new File(tmp, "return-c.xml");
        type("SF_1", "CASH", "7000");
        typeInTable(2, "Other", "4", "60");
        robot.chooseFile(saved);
        // The saved file holds CASH 7000 and a third member row, which the import below must bring
        // in.
        perform(controller.getFileSaveAsAction());

        openNewReturn();
        type("SF_1", "CASH", "1000");
        // openNewReturn closes the forms without asking, but the typing leaves the new return
        // modified, so the import asks first and No skips saving.
        robot.press("Save changes?", "No");
        robot.chooseFile(saved);
        robot.press("Resolve Import Conflicts", "Select All");
        // Both presses go to the same conflict dialog in turn, because the robot clicks later and
        // the dialog stays open for the next round.
        robot.press("Resolve Import Conflicts", "OK");
        perform(controller.getFileImportAction());
        assertTrue(robot.shown.toString(), robot.idle());
        assertFalse(robot.shown("Resolve Import Conflicts").isEmpty());
        // Select All takes the file's 7,000 over the typed 1,000, while INVEST, the same in both,
        // stays 2,500.
        assertEquals("7,000", text("SF_1", "CASH"));
        assertEquals("2,500", text("SF_1", "INVEST"));
        assertEquals("Other", memberTable().getValueAt(2, 0));
    }

    @Test
    public void failedImportOfOtherScaleLeavesLaterEntriesUnscaled() throws Exception {
        // The scale factor and the SF_1 values are changed so that the import of that form fails.
        File file = savedAndRewritten("return-e.xml", xml -> xml.replace("scaleFactor=\"0\"", "scaleFactor=\"3\"").replace(">1,000<", ">x12<"));
        robot.chooseFile(file);
        robot.press("The import file contains invalid data for form SF_1", "Close");
        perform(controller.getFileImportAction());
        assertTrue(robot.shown.toString(), robot.idle());

        type("SF_1", "INVEST", "5");
        // A plain 5 shows that the failed import left no other scale in effect for later typing.
        assertEquals("5", text("SF_1", "INVEST"));
    }

    @Test
    public void openLeavesOutTheFormWhoseDataFailsToLoad() throws Exception {
        // replaceFirst empties only the first scaleFactor, so exactly one form's data is broken.
        File file = savedAndRewritten("return-f.xml", xml -> xml.replaceFirst("scaleFactor=\"0\"", "scaleFactor=\"\""));
        // No save prompt is queued because the file was just saved by Save As, which clears the
        // modified flag.
        perform(controller.getFileCloseAction());
        robot.press("Entity Chooser", "OK");
        robot.chooseFile(file);
        perform(controller.getFileOpenAction());
        assertTrue(robot.idle());
        assertFalse(robot.shown.toString(), robot.shown("The ignored data is for form code SF_1v1").isEmpty());
        // The form with broken data is dropped on open, so only SF_2 remains.
        assertEquals(1, model.getForms().size());
        assertEquals("SF_2", model.getForms().get(0).getCode());
    }

    @Test
    public void mistakesGiveTheCodesMessages() throws Exception {
        File notAReturn = new File(tmp, "not-a-return.xml");
        Files.write(notAReturn.toPath(), "<formList/>".getBytes(StandardCharsets.UTF_8));
        // Queued in the order the Open action shows them: the save prompt for the filled-in
        // return, the entity chooser, the file chooser, then the error.
        robot.press("Save changes?", "No");
        robot.press("Entity Chooser", "OK");
        robot.chooseFile(notAReturn);
        robot.press("Expected root element", "Close");
        perform(controller.getFileOpenAction());
        assertFalse(robot.shown.toString(),
                robot.shown("Invalid file. Expected root element 'return', but got 'formList'.").isEmpty());

        openNewReturn();
        type("SF_1", "CASH", "12x4");
        File file = new File(tmp, "return-d.xml");
        robot.chooseFile(file);
        perform(controller.getFileSaveAsAction());
        // No answer is queued for this message, so it can be recorded only through the robot
        // closing error or progress dialogs by itself.
        assertFalse(robot.shown.toString(), robot.shown("Invalid number '12x4' (class java.lang.String).").isEmpty());
    }

    @Test
    public void submitEndsCompletedOnceTheTrusteeCertificateIsClosed() throws Exception {
        robot.press("Your receipt number is", "Close");
        robot.press("Trustee Certificate", "Close");
        perform(controller.getFileSubmitAction());
        assertTrue(robot.shown.toString(), robot.idle());
        // A null monitored exception means the submit job ended without failing; the temp file
        // count then checks that it also left no temp files.
        assertNull(((MonitorAction) controller.getFileSubmitAction()).getMonitoredActionException());
        assertEquals(0, model.listTempFiles().length);
    }

    /** The open return saved as the file, whose text is then changed as another program might. */
    private File savedAndRewritten(String name, UnaryOperator<String> change) throws Exception {
        File file = new File(tmp, name);
        robot.chooseFile(file);
        perform(controller.getFileSaveAsAction());
        // The whole file is read and written back as UTF-8 with the change applied.
        Files.write(file.toPath(), change.apply(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
