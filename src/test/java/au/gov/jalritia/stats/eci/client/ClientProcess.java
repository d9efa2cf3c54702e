package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsProperties;

import stubs.server.StandInFixture;
import stubs.setup.ClientLauncher;
import stubs.setup.TestInstallation;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The client in a JVM of its own, started as stubs.setup.ClientLauncher starts it (application home first
 * on the class path and as working folder, the run folder's AUSkey store), with the stand-in server of
 * StandInFixture; ClientProbe runs it and reports. java.io.tmpdir is tmp, where its autosaves go.
 */
class ClientProcess {

    private final Process process;
    private final PrintWriter in;
    private final LinkedBlockingQueue<String> reports = new LinkedBlockingQueue<String>();
    /** Every report line so far. */
    final List<String> lines = new ArrayList<String>();

    ClientProcess(File tmp, Map<String, String> env, String... args) throws Exception {
        File runDir = StandInFixture.runDir;
        File home = StandInFixture.home;
        List<String> options = new ArrayList<String>();
        // the stand-in server's URL, as StandInFixture gives it to this JVM
        options.add("-D" + StatsProperties.DEFAULT_ECI_PROPERTIES + "=" + System.getProperty(StatsProperties.DEFAULT_ECI_PROPERTIES));
        options.add("-Djava.io.tmpdir=" + tmp.getPath());
        options.add("-D" + ClientProbe.AUSKEY_PASSWORD + "=" + TestInstallation.AUSKEY_PASSWORD);
        List<String> command = ClientLauncher.command(runDir, home, options, ClientProbe.class.getName());
        for (String arg : args) {
            command.add(arg);
        }
        ProcessBuilder builder = new ProcessBuilder(command).directory(home).redirectErrorStream(true);
        builder.environment().putAll(env);
        process = builder.start();
        in = new PrintWriter(process.getOutputStream(), true);
        Thread reader = new Thread("client output") {
            public void run() {
                try {
                    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
                    for (String line = out.readLine(); line != null; line = out.readLine()) {
                        if (line.startsWith(ClientProbe.PREFIX)) {
                            reports.add(line.substring(ClientProbe.PREFIX.length()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        reader.setDaemon(true);
        reader.start();
    }

    /** The next report that starts with start, skipping others (at most two minutes). */
    String next(String start) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (System.currentTimeMillis() < end) {
            String line = reports.poll(1, TimeUnit.SECONDS);
            if (line != null) {
                lines.add(line);
                if (line.startsWith(start)) {
                    return line.substring(start.length());
                }
            }
        }
        throw new AssertionError("No report " + start + " from the client; had " + lines);
    }

    /** Asks the probe to run a job (ClientProbe.main). */
    void send(String job) {
        in.println(job);
    }

    /** Exit status, once the client ended (at most two minutes). */
    int exitValue() throws Exception {
        if (!process.waitFor(2, TimeUnit.MINUTES)) {
            process.destroyForcibly();
            throw new AssertionError("The client did not end; reports " + lines);
        }
        return process.exitValue();
    }

    /** Ends the client as a crash would. */
    void kill() throws Exception {
        process.destroyForcibly().waitFor();
    }
}
