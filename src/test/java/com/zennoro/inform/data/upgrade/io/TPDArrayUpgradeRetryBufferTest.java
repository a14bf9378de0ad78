/*
 * Checks the upgrade retry buffer. From the results recorded per position, it works out which
 * components are still to run. It writes to a file and reads back, it picks the upgrade wrap from
 * the user command, and it returns null for a file changed by hand. An 'O' start result lowers the
 * INIT marker timeout from 120 to 60 minutes.
 */
package com.zennoro.inform.data.upgrade.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMarkerUtil;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap2;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapRevertPatchUpgrade;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TPDArrayUpgradeRetryBufferTest {

    @TempDir
    Path dir;

    @Test
    void retryRunsOnlyWhatTheChainLeftUndone() {
        TPDArrayUpgradeRetryBuffer rb = new TPDArrayUpgradeRetryBuffer();
        // Only 'S' at position 0 is set, so all four components V, U, P and A remain to run.
        rb.setResult('S', 0);
        assertEquals(Arrays.asList('V', 'U', 'P', 'A'), rb.getComponentsToRun());

        // the upgrade completed, then the post checks passed; admithw is still owed
        rb.setResult('C', 3);
        rb.setDegradeFlag(true);
        rb.setStep(TPDArrayUpgradeStep.ID.REBOOT_NODES, TPDArrayUpgradeStep.State.RUNNING);
        String file = dir.resolve("0-0-RETRY_BUFFER.txt").toString();
        TPDArrayUpgradeRetryBuffer.write(rb, file);

        TPDArrayUpgradeRetryBuffer read = TPDArrayUpgradeRetryBuffer.read(file);
        assertEquals("SuuCuuu", read.getStateBuffer());
        // After the write and read, only A remains to run.
        assertEquals(Arrays.asList('A'), read.getComponentsToRun());
        // REBOOT_NODES was left RUNNING before the write, and setFinalStep turns it into
        // COMPLETED.
        read.setFinalStep(TPDArrayUpgradeStep.State.COMPLETED);
        assertEquals(TPDArrayUpgradeStep.State.COMPLETED, read.getSteps().get(TPDArrayUpgradeStep.ID.REBOOT_NODES.ordinal()).getState());
    }

    @Test
    void userCommandPicksTheUpgradeWrap() {
        TPDArrayUpgradeRetryBuffer rb = new TPDArrayUpgradeRetryBuffer();
        rb.setResult('B', 0);
        // 'B' at position 0 picks the revert-patch wrap and its matching op file type.
        TPDArrayUpgradeWrap2 wrap2 = rb.genUpgradeWrap2Object(null);
        assertInstanceOf(TPDArrayUpgradeWrapRevertPatchUpgrade.class, wrap2.getWrap());
        assertEquals(TPDArrayUpgradeUtils.OpFileType.UPGRADE_REVERT_PATCH, wrap2.getOpFileType());
    }

    @Test
    void alteredFileIsRefused() throws Exception {
        String file = dir.resolve("0-0-RETRY_BUFFER.txt").toString();
        TPDArrayUpgradeRetryBuffer.write(new TPDArrayUpgradeRetryBuffer(), file);
        Path path = Path.of(file);
        // A single field in the written JSON text is flipped, and read then returns null instead
        // of a buffer.
        Files.writeString(path, Files.readString(path).replace("\"runPostCheckFlag\":false", "\"runPostCheckFlag\":true"));

        assertNull(TPDArrayUpgradeRetryBuffer.read(file));
    }

    @Test
    void offlineUpgradeGetsTheOfflineStartBudget() {
        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
        // With no retry buffer, INIT gets 120 minutes, or 7,200 seconds; with start result 'O' it
        // gets 60 minutes, or 3,600.
        assertEquals(120 * 60, TPDArrayUpgradeMarkerUtil.getTimeoutSeconds(TPDArrayUpgradeMarkerUtil.Marker.INIT, info, null));

        TPDArrayUpgradeRetryBuffer rb = new TPDArrayUpgradeRetryBuffer();
        rb.setResult('O', 0);
        info.setRetryBuffer(rb);
        assertEquals(60 * 60, TPDArrayUpgradeMarkerUtil.getTimeoutSeconds(TPDArrayUpgradeMarkerUtil.Marker.INIT, info, null));
    }
}
