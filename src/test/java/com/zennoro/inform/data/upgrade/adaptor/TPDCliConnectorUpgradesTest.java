package com.zennoro.inform.data.upgrade.adaptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TPDCliConnectorUpgradesTest {

    @TempDir
    Path dir;

    @Test
    void savedCommandOutputBecomesTheHeaderResponse() throws Exception {
        Path file = dir.resolve("1-2-UPGRADE_GETLOG.txt");
        // A saved raw CLI answer: status 0, then one braced group per node.
        Files.writeString(file, "0 {{node0 ok} {node1 ok}}");
        TPDCliConnectorUpgrades conn = new TPDCliConnectorUpgradesReal(null);

        TPDArrayUpgradeCmdHdr hdr = new TPDArrayUpgradeCmdHdr();
        conn.runUpgradeTPDTclCmdFromDiskParserRaw(hdr, file.toString());
        assertEquals(TPDArrayUpgradeCmdHdr.Status.OK, hdr.getStatus());
        assertTrue(hdr.getResp().isStateOK());
        // Each braced group becomes one data entry.
        assertEquals(2, hdr.getResp().getDataList().size());

        TPDArrayUpgradeCmdHdr missing = new TPDArrayUpgradeCmdHdr();
        // A missing file is reported through the header status rather than thrown.
        conn.runUpgradeTPDTclCmdFromDiskParserRaw(missing, dir.resolve("none.txt").toString());
        assertEquals(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR, missing.getStatus());
    }
}
