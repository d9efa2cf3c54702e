/*
 * Runs the installed client as a separate process and checks where it sends help and web requests.
 * The first test writes a shell script named xdg-open into a bin folder put first on the client's
 * PATH; the script appends the URLs it is given to opened.txt. That list must then match the URLs
 * configured in StatsProperties. The second test gives a PATH with no opener and looks for the
 * failure in the client's log in the fixture home. Both tests share one temp folder made at class
 * start.
 */
package au.gov.jalritia.stats.eci.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import au.gov.jalritia.stats.StatsProperties;

import stubs.server.StandInFixture;
import stubs.setup.TestInstallation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Help > About, Online help (F1, a dialog's Help button) and APRA on the Web in the installed client. The
 * browser is the machine's: on a desktop without a browse service the client hands the URL to xdg-open,
 * which here is a stand-in on the client's PATH that notes the URLs it is given.
 */
public class HelpJobsTest {

    private static File tmp;

    @BeforeClass
    public static void install() throws Exception {
        StandInFixture.start();
        tmp = Files.createTempDirectory(StandInFixture.runDir.toPath(), "tmp").toFile();
    }

    @Test
    public void helpAndWebOpenTheConfiguredPagesInTheBrowser() throws Exception {
        File bin = new File(tmp, "bin");
        File opened = new File(tmp, "opened.txt");
        File opener = new File(bin, "xdg-open");
        // Each call appends its arguments as one line, so opened.txt holds one line per page
        // opened.
        FileUtils.writeStringToFile(opener, "#!/bin/sh\necho \"$@\" >> '" + opened.getPath() + "'\n", StandardCharsets.UTF_8);
        // The file is written as a plain file and must be made executable for the shell to run it.
        opener.setExecutable(true);
        // bin is put ahead of the inherited PATH so this script is found before any installed
        // xdg-open.
        ClientProcess client = new ClientProcess(tmp, Collections.singletonMap("PATH", bin.getPath() + File.pathSeparator + System.getenv("PATH")));
        client.next("TITLE ");
        client.send("help");
        assertEquals("D2A online help...", client.next("F1 "));
        client.next("DONE help");
        client.send("about");
        String about = client.next("ABOUT ");
        assertTrue(about, about.contains("ABN " + TestInstallation.ABN) && about.contains(TestInstallation.EMAIL));
        client.next("DONE about");
        client.send("web");
        client.next("DONE web");
        client.send("exit");
        assertEquals(0, client.exitValue());

        String help = StatsProperties.get("help.mainpage.URL");
        String web = StatsProperties.get("help.apraOnTheWeb.URL");
        // The main help page is expected twice, then the APRA page, in the order the commands were
        // sent.
        assertEquals(Arrays.asList(help, help, web), Files.readAllLines(opened.toPath(), StandardCharsets.UTF_8));
    }

    @Test
    public void noBrowserGivesTheCodesMessage() throws Exception {
        File log = new File(StandInFixture.home, "eciClient.log");
        // The folder named here is never created, so the client finds no opener on its PATH.
        ClientProcess client = new ClientProcess(tmp, Collections.singletonMap("PATH", new File(tmp, "empty").getPath()));
        client.next("TITLE ");
        client.send("web");
        client.next("DONE web");
        client.send("exit");
        assertEquals(0, client.exitValue());
        String text = FileUtils.readFileToString(log, StandardCharsets.UTF_8);
        assertTrue(text, text.contains("unable to launch web browser"));
    }
}
