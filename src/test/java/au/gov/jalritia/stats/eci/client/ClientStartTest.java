package au.gov.jalritia.stats.eci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import stubs.server.StandInFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/** The installed client started as its start script starts it: up to the main window, -help, a bad option. */
public class ClientStartTest {

    private static File tmp;

    @BeforeClass
    public static void install() throws Exception {
        StandInFixture.start();
        // The temp folder sits inside the run folder and becomes the client's java.io.tmpdir.
        tmp = Files.createTempDirectory(StandInFixture.runDir.toPath(), "tmp").toFile();
    }

    @Test
    public void startShowsTheMainWindowWithItsMenusAndToolbar() throws Exception {
        ClientProcess client = new ClientProcess(tmp, Collections.<String, String>emptyMap());
        assertEquals("File,Tools,Validation,Return Package,XBRL,Test Mode,Help", client.next("MENUS "));
        // next skips reports until it finds the named prefix, so these checks must follow the
        // order ClientProbe prints them: menus, toolbar, title.
        assertEquals(17, Integer.parseInt(client.next("TOOLBAR ")));
        assertTrue(client.next("TITLE ").startsWith("D2A"));
        // Exit goes through the File > Exit action. Status 0 is both reported by the probe's exit
        // hook and returned by the process.
        client.send("exit");
        assertEquals("0", client.next("EXIT "));
        assertEquals(0, client.exitValue());
    }

    @Test
    public void helpShowsTheUsage() throws Exception {
        ClientProcess client = new ClientProcess(tmp, Collections.<String, String>emptyMap(), "-help");
        String usage = client.next("DIALOG ");
        // Dialog text arrives with its line breaks turned into |, which is why the expected usage
        // lines are joined by |.
        assertTrue(usage, usage.contains("D2A usage:|<no args>      normal execution"));
        assertEquals("1", client.next("EXIT "));
        assertEquals(1, client.exitValue());
    }

    @Test
    public void badOptionNamesItWithTheUsage() throws Exception {
        ClientProcess client = new ClientProcess(tmp, Collections.<String, String>emptyMap(), "-bogus");
        String usage = client.next("DIALOG ");
        assertTrue(usage, usage.contains("Invalid command line option: -bogus|D2A usage:|<no args>      normal execution"));
        assertEquals("1", client.next("EXIT "));
        assertEquals(1, client.exitValue());
    }
}
