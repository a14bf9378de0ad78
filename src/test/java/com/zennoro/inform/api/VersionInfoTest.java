package com.zennoro.inform.api;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import com.zennoro.inform.data.base.TPDVersion;

class VersionInfoTest {

    @Test
    void versionInfoPrintsTheBuiltVersion() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            // VersionInfo lives in the unnamed package, so it is reached by name.
            Class.forName("VersionInfo").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(saved);
        }
        String printed = out.toString(StandardCharsets.UTF_8.name());
        // base.fix.build, no patch suffix for patch 0, then the build date the build filled in
        assertTrue(printed.matches("(?s)Version: \\d+\\.\\d+\\.\\d+\\.\\d+\\.\\d+\\.\\d{4}-\\d{2}-\\d{2}\\R"
                + "Source Label: promote-\\d+\\.\\d+\\.\\d+\\.\\d+\\.\\d+\\R"), printed);
    }

    @Test
    void apiVersionComesFromTheBuiltVersionFile() {
        TPDVersion version = TPDApi.getInstance().getVersion();
        assertTrue(version.toString().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"), version.toString());
        assertTrue(version.getBuild().matches("\\d+-\\d{4}-\\d{2}-\\d{2}"), version.getBuild());
        // patch 0: no release
        assertNull(version.getRelease());
    }
}
