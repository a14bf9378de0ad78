/*
 * Checks upgrade helpers. A staged package name becomes a version. The upgrade state stays at
 * START over repeated status reads while every node is still old. A header given its own list
 * keeps its entries. Each array's stage timestamp is read from its own tracking file. The last
 * test puts two arrays in the data store and writes a tracking entry for each by IP. It removes
 * the files, their folders and the arrays again in finally.
 */
package com.zennoro.inform.data.upgrade.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.translator.TclResponseState;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradesysStatus;
import com.zennoro.inform.datastore.TPDDataStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TPDArrayUpgradeUtilsTest {

    @Test
    void stagedPackageNameGivesTheTargetVersion() {
        // The tag after the build lands in release when it is MU2, and in patches when it is P05.
        TPDVersion mu = TPDArrayUpgradeUtils.stagedToTPDVersion("OS-3.3.1.648-MU2");
        assertEquals("3.3.1", mu.getBase());
        assertEquals("648", mu.getBuild());
        assertEquals("MU2", mu.getRelease());
        assertEquals("P05", TPDArrayUpgradeUtils.stagedToTPDVersion("OS-3.3.1.648-P05").getPatches());
        // A name without the OS- prefix gives null.
        assertNull(TPDArrayUpgradeUtils.stagedToTPDVersion("3.3.1.648"));
    }

    @Test
    void allOldNodesStayAtStartOverRepeatedStatusReads() {
        ArrayList<TPDBaseObject> nodes = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            TPDCmdUpgradesysStatus node = new TPDCmdUpgradesysStatus();
            node.setNodeUpgradeState(TPDCmdUpgradesysStatus.NodeUpgradeState.OLD);
            nodes.add(node);
        }
        TPDArrayUpgradeCmdHdr hdr = new TPDArrayUpgradeCmdHdr();
        // The response and the header both hold the same list of two old nodes.
        hdr.setResp(new TPDCliResponse(TclResponseState.OK));
        hdr.getResp().setDataList(nodes);
        hdr.setDataList(nodes);
        TPDArrayUpgradeStateNew state = new TPDArrayUpgradeStateNew();
        state.upgradesysStatus(hdr);
        // A second read of the same status must not move the state past START.
        state.upgradesysStatus(hdr);
        assertEquals(TPDArrayUpgradeState.State.START, state.getState());
    }

    @Test
    void headerKeepsItsEntriesWhenGivenItsOwnList() {
        TPDArrayUpgradeCmdHdr hdr = new TPDArrayUpgradeCmdHdr();
        hdr.setDataList(List.of(new TPDCmdUpgradesysStatus(), new TPDCmdUpgradesysStatus()));
        // Setting the list that the header already holds must keep its two entries.
        hdr.setDataList(hdr.getDataList());
        assertEquals(2, hdr.getDataList().size());
    }

    /** Two arrays known by their IP and serial, each with its own tracking file: each gets its own stage timestamp. */
    @Test
    void eachArrayGetsTheStageTimestampOfItsOwnTrackingFile() {
        // The library is started so that TPDDataStore is ready for the arrays put below.
        TPDApi.getInstance();
        List<TPDStorageArray> arrays = new ArrayList<>();
        try {
            for (int i = 1; i <= 2; i++) {
                TPDStorageArray array = new TPDStorageArray("log-utils-test-" + i);
                array.setIpAddress("192.0.2." + i);
                array.setSerialNumber("LOGUTILSTEST" + i);
                TPDDataStore.getInstance().put(array);
                arrays.add(array);
                // The timestamps end in 01 and 02, so a mix-up between the two IPs shows in the
                // asserts.
                TPDArrayUpgradeLogUtils.setLogInfo("192.0.2." + i,
                        TPDArrayUpgradeLogUtils.LOG_TRACKING_CURRENT_LOG_TIMESTAMP, "2020-01-02-03-04-0" + i);
            }
            assertEquals("2020-01-02-03-04-01", TPDArrayUpgradeLogUtils.getTPDUpgradeStageDirTimestamp("192.0.2.1"));
            assertEquals("2020-01-02-03-04-02", TPDArrayUpgradeLogUtils.getTPDUpgradeStageDirTimestamp("192.0.2.2"));
        } finally {
            for (TPDStorageArray array : arrays) {
                // Each tracking file is found by IP and the name logTracker.txt, and its folder is
                // deleted after it, since File.delete removes only an empty folder.
                File tracking = new File(TPDArrayUpgradeUtils.genUpgradeLogTrackingFile(array.getIpAddress(), "logTracker.txt"));
                tracking.delete();
                tracking.getParentFile().delete();
                // The arrays are taken back out of the shared store so later tests do not see
                // them.
                TPDDataStore.getInstance().remove(array);
            }
        }
    }
}
