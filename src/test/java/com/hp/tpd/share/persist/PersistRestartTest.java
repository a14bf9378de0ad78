package com.hp.tpd.share.persist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.datastore.impl.TPDLocalPersistStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the stores keep survives a restart: each run is a JVM of its own (main below) on the same data directory,
 * as a server that stops and starts again.
 */
class PersistRestartTest {

    @Test
    void mapsEncryptedMapsAndReportIdsSurviveARestart(@TempDir final Path base) throws Exception {
        assertEquals("- - 1", run(base, "first"));
        assertEquals("kept secret 2", run(base, "second"));
    }

    /** One run: prints the maps' values and the next report id, then stores its own values. */
    public static void main(final String[] args) {
        Map<String, String> map = Persist.findOrCreateHashMap("test");
        @SuppressWarnings("unchecked")
        Map<String, String> secret = Persist.findOrCreateEncryptedMap("test");
        Long id = TPDLocalPersistStore.getInstance().getNextReportId(TPDVolume.class);
        System.out.println(map.getOrDefault("k", "-") + " " + secret.getOrDefault("k", "-") + " " + id);
        map.put("k", "kept");
        secret.put("k", "secret");
        System.exit(0);
    }

    private static String run(final Path base, final String name) throws Exception {
        File out = base.resolve(name + ".out").toFile();
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djetty.base=" + base,
                PersistRestartTest.class.getName()).redirectErrorStream(false).redirectOutput(out).start();
        assertEquals(0, p.waitFor());
        String[] lines = Files.readString(out.toPath(), StandardCharsets.UTF_8).strip().split("\n");
        return lines[lines.length - 1].strip();
    }
}
