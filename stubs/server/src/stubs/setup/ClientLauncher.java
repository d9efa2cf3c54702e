/* Stand-in for the installed client's start script: prepares the test installation (TestInstallation,
 * standing in for the installer) in the run folder, then starts the client from its application home
 * as an installed client is started, with the run folder's AUSkey store (user/AUSkey) named by the
 * AUSkey library's location properties, so the user's own ~/AUSkey is never used.
 * Run folder: system property d2a.run.dir (default target/d2a-run). d2a.home names another application
 * home to start from, e.g. the folder the installer stand-in installed. Client arguments: this program's
 * arguments, then the system property d2a.args split on spaces. Exits with the client's exit code. */
package stubs.setup;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClientLauncher {

    public static void main(String[] args) throws Exception {
        File runDir = new File(System.getProperty("d2a.run.dir", "target/d2a-run")).getCanonicalFile();
        File home = TestInstallation.prepare(runDir);
        String installed = System.getProperty("d2a.home", "").trim();
        if (installed.length() > 0) {
            home = new File(installed).getCanonicalFile();
        }

        List<String> command = command(runDir, home, new ArrayList<String>(),
                "au.gov.jalritia.stats.eci.client.ExternalD2aEciFactory");
        command.addAll(Arrays.asList(args));
        String extra = System.getProperty("d2a.args", "").trim();
        if (extra.length() > 0) {
            command.addAll(Arrays.asList(extra.split("\\s+")));
        }

        Process client = new ProcessBuilder(command).directory(home).inheritIO().start();
        System.exit(client.waitFor());
    }

    /**
     * The java command that starts mainClass as the installed client in home is started: the run
     * folder's AUSkey store, the JDK's XSLT, the given JVM options, home first on the class path.
     */
    public static List<String> command(File runDir, File home, List<String> jvmOptions, String mainClass) throws Exception {
        List<String> command = new ArrayList<String>();
        command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        File auskeyStore = TestInstallation.auskeyStore(runDir);
        command.add("-D" + TestInstallation.AUSKEY_STORE_PROPERTY + "=" + auskeyStore.getPath());
        command.add("-D" + TestInstallation.AUSKEY_PREFERENCES_PROPERTY + "="
                + new File(auskeyStore.getParentFile(), "preferences.xml").getPath());
        // The JDK's XSLT, as in an installed client: the stand-ins' Saxon on this class path drops CDATA.
        command.add("-Djavax.xml.transform.TransformerFactory=" + javax.xml.transform.TransformerFactory.newDefaultInstance().getClass().getName());
        command.addAll(jvmOptions);
        // The client runs in its home folder, so the classpath is made absolute.
        StringBuilder classpath = new StringBuilder(home.getPath());
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            classpath.append(File.pathSeparator).append(new File(entry).getAbsolutePath());
        }
        command.add("-cp");
        command.add(classpath.toString());
        command.add(mainClass);
        return command;
    }
}
