/*
 * Checks two parts of the upgrade connector. A command answer saved in a file is parsed into the
 * header's response with status OK, while a path with no file sets EXCEPTION_ERROR and the call
 * returns normally. Package properties for the same kit name are looked up separately by each
 * array.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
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
        Files.writeString(file, "0 {{node0 ok} {node1 ok}}");
        // The connector is built with null in place of an upgrade connector, and parsing a saved
        // file still works.
        TPDCliConnectorUpgrades conn = new TPDCliConnectorUpgradesReal(null);

        TPDArrayUpgradeCmdHdr hdr = new TPDArrayUpgradeCmdHdr();
        conn.runUpgradeTPDTclCmdFromDiskParserRaw(hdr, file.toString());
        assertEquals(TPDArrayUpgradeCmdHdr.Status.OK, hdr.getStatus());
        assertTrue(hdr.getResp().isStateOK());
        // The two top-level groups in the saved answer give two entries.
        assertEquals(2, hdr.getResp().getDataList().size());

        TPDArrayUpgradeCmdHdr missing = new TPDArrayUpgradeCmdHdr();
        conn.runUpgradeTPDTclCmdFromDiskParserRaw(missing, dir.resolve("none.txt").toString());
        // The missing file is reported only through the header status.
        assertEquals(TPDArrayUpgradeCmdHdr.Status.EXCEPTION_ERROR, missing.getStatus());
    }

    /** A connector to an array with the given UID and no address: each lookup ends at once, as PING_FAIL. */
    private static TPDCliConnectorUpgrades connector(final String arrayUID) {
        // The anonymous subclass overrides only arrayUID, so each connector reports the UID it was
        // given.
        return new TPDCliConnectorUpgradesReal(new TPDArrayUpgradeConnectorSim(null) {
            @Override
            public String arrayUID() {
                return arrayUID;
            }
        });
    }

    @Test
    void eachArrayLooksUpTheSamePackageNameItself() throws Exception {
        String kit = "OS-3.3.1.648-GA";
        // assertNotSame checks identity, so the two arrays must not be handed the same properties
        // object for one kit name.
        assertNotSame(connector("props-array-1").getUpgradePkgProperties(kit),
                connector("props-array-2").getUpgradePkgProperties(kit));
    }
}
