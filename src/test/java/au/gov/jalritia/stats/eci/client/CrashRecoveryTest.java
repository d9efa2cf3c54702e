package au.gov.jalritia.stats.eci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import stubs.server.StandInFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Autosave of the open return in the installed client, its recovery when the client was killed, and File >
 * Exit removing the autosave files.
 */
public class CrashRecoveryTest {

    /**
     * The environment map given to both processes is empty, unlike HelpJobsTest, which passes a
     * PATH.
     */
    private static final Map<String, String> NO_ENV = Collections.<String, String>emptyMap();
    private static File tmp;

    @BeforeClass
    public static void install() throws Exception {
        StandInFixture.start();
        StandInFixture.requestBlankForms();
        tmp = Files.createTempDirectory(StandInFixture.runDir.toPath(), "tmp").toFile();
    }

    @Test
    public void killedClientReopensItsReturnAndExitRemovesAutosaves() throws Exception {
        ClientProcess first = new ClientProcess(tmp, NO_ENV);
        first.next("TITLE ");
        first.send("new");
        first.next("DONE new");
        first.send("fill");
        first.next("DONE fill");
        first.send("autosave");
        assertEquals("1", first.next("TEMP "));
        first.kill();
        // The first autosave is kept so its deletion can be watched after the restart; an empty
        // listing fails here with ArrayIndexOutOfBoundsException.
        File autosave = autosaves()[0];

        ClientProcess second = new ClientProcess(tmp, NO_ENV);
        second.next("TITLE ");
        second.send("return");
        assertEquals(MainWindowFixture.RETURN_NAME + "|" + MainWindowFixture.PERIOD + "|SF_1,SF_2|1,000", second.next("RETURN "));
        // the start removes the autosaves once the recovered return is on show
        for (int i = 0; i < 100 && autosave.exists(); i++) {
            // At most 100 waits of 100 ms, about ten seconds, before the assertion below decides.
            Thread.sleep(100);
        }
        assertFalse("recovered autosaves are removed", autosave.exists());
        second.send("fill");
        second.next("DONE fill");
        second.send("autosave");
        second.next("TEMP ");
        second.send("exit");
        assertEquals("0", second.next("EXIT "));
        assertEquals(0, second.exitValue());
        // This includes the autosave the second process wrote with its own autosave command.
        assertEquals(0, autosaves().length);
    }

    private static File[] autosaves() {
        // listFiles gives null rather than an empty array if tmp is not a directory.
        return tmp.listFiles((dir, name) -> name.startsWith("D2A") && name.endsWith(".tmp"));
    }
}
