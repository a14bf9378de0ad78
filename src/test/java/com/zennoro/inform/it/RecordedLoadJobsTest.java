package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.mimicker.Recorder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Recording an array for the mimicker: the recorder is switched on for a whole JVM (a system property read at
 * class load), so the load runs in a JVM of its own (main below) against this class's stand-in.
 */
class RecordedLoadJobsTest extends StandInTestBase {

    @Test
    void aRecordedInitialLoadCompletesAndDisconnects(@TempDir final Path base) throws Exception {
        File out = base.resolve("recording.out").toFile();
        // The recorder reads its property only at class load, so the flag is passed to a fresh JVM
        // with this test's class path. jetty.base points at the temp dir, and output and errors go
        // to one file so a failure message carries the whole log.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djetty.base=" + base,
                "-D" + Recorder.ENABLE_RECORDING_PROPERTY + "=true", RecordedLoadJobsTest.class.getName(),
                String.valueOf(standIn.getPort())).redirectErrorStream(true).redirectOutput(out).start();
        // A hung child fails the test after two minutes instead of blocking the run. The child's
        // own wait for the load is sixty seconds.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        String log = Files.readString(out.toPath(), StandardCharsets.UTF_8);
        assertEquals(0, p.exitValue(), log);
        assertTrue(log.contains("initial load complete, array standin"), log);
        assertFalse(log.contains("No destination bean specified"), log);
        assertFalse(log.contains("InvocationTargetException"), log); // a getter that refuses ends no copy
        // Disconnecting with true must leave the array store empty.
        assertTrue(log.contains("disconnected, arrays in store: 0"), log);
    }

    /** The recording JVM: connects to the stand-in on the port given, waits for the initial load and disconnects. */
    public static void main(final String[] args) throws Exception {
        TPDApi api = TPDApi.getInstance();
        String uid = api.connect(IP, "admin", "admin", false, Integer.parseInt(args[0]), api.getDefaultEventPort(), "Recorder",
                TPDAuthenticationMethod.CLEAR);
        await().atMost(60, TimeUnit.SECONDS).until(() -> api.isInitialGlobalLoadComplete(IP));
        System.out.println("initial load complete, array " + TPDApi.getStorageArrayByUID(uid).getName());
        api.disconnect(IP, true, "recorded");
        System.out.println("disconnected, arrays in store: " + api.getArrayManager().getAllArrays().size());
        // Ends the JVM even if threads left by the connection still run, so the exit value
        // asserted by the test is this zero.
        System.exit(0);
    }
}
