/*
 * Runs each test speaker as its own Java process, launched from a single source file, with its
 * output written to one log file per IP. This gives tests a real HTTP server on a loopback
 * address. start must return before ask or output are useful, and close stops every process this
 * instance started.
 */
package com.quavidex.wifierduo;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Speaker stand-ins (stubs/speaker) for a test, one process each; close() stops them. */
public class Speakers implements AutoCloseable {
    private final List<Process> processes = new ArrayList<>();

    /** Starts the speaker name on ip with the stand-in's options (e.g. "--unset") and waits for it. */
    public Speakers start(String name, String ip, String... options) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
                "stubs/speaker/SpeakerStandIn.java", "--ip", ip, "--name", name));
        // Extra options are passed unchanged after the name.
        cmd.addAll(Arrays.asList(options));
        processes.add(new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log(ip)).start());
        // Polls the speaker's port 80 every 100 ms, at most 200 times (about 20 s), and returns as
        // soon as a connection opens.
        for (int i = 0; i < 200; i++) {
            try (Socket ignored = new Socket(ip, 80)) {
                return this;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException(name + " did not start");
    }

    /** What the speaker on ip printed: each command it got and each change of its state. */
    public static String output(String ip) throws Exception {
        return new String(Files.readAllBytes(log(ip).toPath()), StandardCharsets.UTF_8);
    }

    private static File log(String ip) {
        // The log goes in the folder named by the buildDir system property, or "target" if it is
        // unset, for example target/speaker-127.0.0.2.log.
        return new File(System.getProperty("buildDir", "target"), "speaker-" + ip + ".log");
    }

    /** Asks the speaker on ip itself, as the app does: the reply text. */
    public static String ask(String ip, String command) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + ip + "/cgi-bin/httpapi.cgi?command="
                + command).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void close() throws Exception {
        for (Process p : processes) {
            // Waits for each process to end so its address and port are free for the next test.
            p.destroy();
            p.waitFor();
        }
    }
}
