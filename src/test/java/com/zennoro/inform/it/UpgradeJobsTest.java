package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.zennoro.inform.comm.tcl.socket.TPDSocketGlobals;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.upgrade.adaptor.StoreServUpgradeParms;
import com.zennoro.inform.data.upgrade.adaptor.TPDCliConnectorUpgrades;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeCmdHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeInfo;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeStatusHdr;
import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeCheckpoint;
import com.zennoro.inform.data.upgrade.io.TPDArrayUpgradeUtilsIO;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdListStagedPackages;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdPkgProperties;
import com.zennoro.inform.data.upgrade.tpd.TPDCmdUpgradeCheckResults;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrap;
import com.zennoro.inform.data.upgrade.wrap.TPDArrayUpgradeWrapRevertPatchUpgrade;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * OS-upgrade jobs against the stand-in, each through the upgrade manager's wrap, its command and monitor threads and
 * the upgrade connector to the array's command socket (ping first): the pre-check (checkupgrade), a patch from a
 * staged kit (doupdate, upgradesys_state), reverting the last patch (upgradesysactual -revertversion, upgradesysload)
 * and admitting hardware (an array task), an online update through its phases, and a full offline update through
 * the upgrade chain; each ends with its final checkpoint (written under the fixed service-processor path
 * /sp/data/StoreServUpgrades).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpgradeJobsTest extends StandInTestBase {

    /**
     * Upgrade jobs run as their caller runs them: with the connection's reset on a changed OS version paused (else the
     * next socket the connection opens after a patch or an update sees the new version and shuts the pool for a while,
     * under the job).
     */
    @BeforeAll
    static void load() throws Exception {
        // Every upgrade job runs the system ping first, so an unreachable array skips the whole
        // class instead of failing each job.
        assumeTrue(TPDArrayUpgradeUtils.ping(IP), "every upgrade job first runs the system ping, which fails here");
        connectAndLoad();
        // Fifteen minutes covers every job here, including the online and offline updates that
        // change the OS version on purpose.
        TPDSocketGlobals.instance.setPauseVersionChangeReset(TimeUnit.MINUTES.toMillis(15));
    }

    @AfterAll
    static void resumeVersionChangeReset() {
        // Later test classes need the version-change reset back.
        TPDSocketGlobals.instance.unPauseVersionChangeReset();
    }

    /** Starts a pre-check (of a staged kit) and waits until its monitor has ended; answers the final checkpoint. */
    private static TPDArrayUpgradeCheckpoint runPreCheck(final TPDArrayUpgradeWrap wrap) throws Exception {
        // The kit must be staged first: a pre-check of a kit that is not staged ends FAIL.
        standIn.execute("{stagestandinkit OS-3.3.1.700-GA}");
        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
        info.setStoreServUpgradeParms(new StoreServUpgradeParms());
        // The timestamp identifies this job: its operation data and its checkpoint are both looked
        // up by it.
        info.setTimestamp(System.currentTimeMillis());
        // Polls 1 s apart keep the job within the 60 s wait below.
        info.setSleepTime(1);
        TPDArrayUpgradeCmdHdr hdr = (TPDArrayUpgradeCmdHdr) wrap.start(info);
        assertEquals(TPDArrayUpgradeCmdHdr.Status.SSMC_CMD_STARTED, hdr.getStatus());
        await().atMost(60, TimeUnit.SECONDS)
                .until(() -> !((TPDArrayUpgradeStatusHdr) wrap.getOperationStatus()).isRunning());
        List<TPDBaseObject> checks = wrap.getOperationData(info.getTimestamp());
        // Both checks are expected, in this order.
        assertEquals(List.of("disks", "tasks"), checks.stream()
                .map(c -> ((TPDCmdUpgradeCheckResults) c).getTestName()).collect(Collectors.toList()));
        // The checkpoint is only final once the monitor has ended, which the wait above ensures.
        return TPDArrayUpgradeUtilsIO.getCheckpointStop(info.getTimestamp(), IP, 1, 0);
    }

    /** Starts an upgrade job (sleep 1 s between its polls) and waits until its monitor has ended; answers its info. */
    private static TPDArrayUpgradeInfo run(final TPDArrayUpgradeWrap wrap, final String target) throws Exception {
        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
        info.setStoreServUpgradeParms(new StoreServUpgradeParms());
        info.setTimestamp(System.currentTimeMillis());
        // A null target is passed on as it is; admithw and the revert take no target version.
        info.setTargetVersionStr(target);
        info.setSleepTime(1);
        wrap.start(info);
        // The 120 s bound has to cover the online update, whose monitor polls every 30 s.
        await().atMost(120, TimeUnit.SECONDS)
                .until(() -> !((TPDArrayUpgradeStatusHdr) wrap.getOperationStatus()).isRunning());
        return info;
    }

    @Test
    void admithwRunsToItsEndOverTheArraysDisks() throws Exception {
        TPDArrayUpgradeWrap wrap = api.getUpgradeManager().getWrapAdmithw(array);
        TPDArrayUpgradeCheckpoint end = TPDArrayUpgradeUtilsIO.getCheckpointStop(run(wrap, null).getTimestamp(), IP, 1, 0);
        assertEquals(TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS, end.getFinalRC());
        assertTrue(end.getArrayCommandData().contains("4 disks in the system"), end.getArrayCommandData());
    }

    /** The array's version as the upgrade connector reads it now. */
    private static TPDVersion arrayVersion() throws Exception {
        // The version is read through the upgrade connector, so it reflects that connection's view
        // after a restart.
        return ((TPDStorageArray) api.getUpgradeManager().getTPDCliConnectorUpgrades(array).getConnUpgrades().getArray())
                .getVersion();
    }

    /** Waits until the array runs that build (the connection restarts when it sees the OS version changed). */
    private static void awaitBuild(final String build) {
        // The connection restarts when it sees a changed OS version, so reads may throw until it
        // is back.
        await().atMost(30, TimeUnit.SECONDS).ignoreExceptions().until(() -> build.equals(arrayVersion().getBuild()));
    }

    @Test
    void patchFromAStagedKitIsInstalled() throws Exception {
        standIn.execute("{stagestandinkit OS-3.3.1.648-P32}");
        TPDArrayUpgradeInfo info = run(api.getUpgradeManager().getWrapPatchUpgrade(array), "OS-3.3.1.648-P32");
        assertEquals(TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS,
                TPDArrayUpgradeUtilsIO.getCheckpointStop(info.getTimestamp(), IP, 1, 0).getFinalRC());
        // Patches come back as one comma-separated string.
        assertTrue(List.of(arrayVersion().getPatches().split(",")).contains("P32"), arrayVersion().getPatches());
        // The state suffix moves from .staged to .installed once the kit is applied.
        assertEquals(".installed", stagedKits().get("OS-3.3.1.648-P32"));
        assertEquals("3.3.1.648-P32", checkScripts()); // the kit brought its upgrade check scripts
    }

    /** The version of the array's upgrade check scripts, as the upgrade connector reads it (getversion). */
    private static Object checkScripts() throws Exception {
        return api.getUpgradeManager().getTPDCliConnectorUpgrades(array).getUtypePatchVersion().getMessageArgs()[0];
    }

    /** The kits in the staging directory: name -> state suffix. */
    private static Map<String, String> stagedKits() throws Exception {
        // toMap throws on a duplicate kit name.
        return ((TPDArrayUpgradeCmdHdr) api.getUpgradeManager().getTPDCliConnectorUpgrades(array).getUpgradeStagedPackages2())
                .getDataList().stream().map(k -> (TPDCmdListStagedPackages) k)
                .collect(Collectors.toMap(TPDCmdListStagedPackages::getPkgName, TPDCmdListStagedPackages::getPkgSuffixName));
    }

    /** The last patch (applied behind the library's back) is reverted: the array runs without it again. */
    @Test
    void lastPatchIsReverted() throws Exception {
        standIn.execute("{stagestandinkit OS-3.3.1.648-P40}");
        standIn.execute("{doupdate /common/staging/OS-3.3.1.648-P40 0 0 all}");
        TPDArrayUpgradeInfo info = run(new TPDArrayUpgradeWrapRevertPatchUpgrade(
                api.getUpgradeManager().getTPDCliConnectorUpgrades(array)), null);
        assertEquals(TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS,
                TPDArrayUpgradeUtilsIO.getCheckpointStop(info.getTimestamp(), IP, 1, 0).getFinalRC());
        assertFalse(List.of(arrayVersion().getPatches().split(",")).contains("P40"), arrayVersion().getPatches());
        // The revert sets the kit back to .staged rather than removing it.
        assertEquals(".staged", stagedKits().get("OS-3.3.1.648-P40")); // it may be applied again
    }

    @Test
    void stagedKitIsListedWithItsProperties() throws Exception {
        standIn.execute("{stagestandinkit OS-3.3.1.700-GA}");
        TPDCliConnectorUpgrades conn = api.getUpgradeManager().getTPDCliConnectorUpgrades(array);
        assertEquals(".staged", stagedKits().get("OS-3.3.1.700-GA"));
        // toMap throws on a duplicate property key.
        Map<String, String> properties = ((TPDArrayUpgradeCmdHdr) conn.getUpgradePkgProperties("OS-3.3.1.700-GA"))
                .getDataList().stream().map(p -> (TPDCmdPkgProperties) p)
                .collect(Collectors.toMap(TPDCmdPkgProperties::getKey, TPDCmdPkgProperties::getValue));
        assertEquals("3.3.1.700", properties.get("version"));
        assertEquals("update", properties.get("type"));
    }

    /**
     * An online update of a staged kit, through its phases (the kit unpacked, the nodes rebooted one by one) as the
     * array reports them: its monitor polls every 30 s, so about a minute. Then the array runs the kit's version.
     */
    @Test
    @Order(Integer.MAX_VALUE - 1)
    void onlineUpdateRunsThroughItsPhases() throws Exception {
        standIn.execute("{stagestandinkit OS-3.3.1.705-GA}");
        // This must finish within run's 120 s bound, at about a minute.
        TPDArrayUpgradeInfo info = run(api.getUpgradeManager().getWrapSimpleUpgrade(array), "OS-3.3.1.705-GA");
        assertEquals(TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS,
                TPDArrayUpgradeUtilsIO.getCheckpointStop(info.getTimestamp(), IP, 1, 0).getFinalRC());
        // The checkpoint can say SUCCESS before the connection reads the new build.
        awaitBuild("705");
        assertEquals(".installed", stagedKits().get("OS-3.3.1.705-GA"));
    }

    /**
     * A full offline update to a staged kit through the upgrade chain (pre-checks, the update, post-checks, admithw):
     * the update ends once its monitor has seen the nodes reboot (their uptime starts again). Last: the array then
     * runs another version than the patches of the other tests are for. About a minute (the chain's fixed polls).
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void offlineUpdateRunsThroughTheChain() throws Exception {
        standIn.execute("{stagestandinkit OS-3.3.1.710-GA}");
        TPDArrayUpgradeInfo info = new TPDArrayUpgradeInfo();
        info.setStoreServUpgradeParms(new StoreServUpgradeParms());
        info.setTimestamp(System.currentTimeMillis());
        info.setTargetVersionStr("OS-3.3.1.710-GA");
        // The 'O' state user and the "offline" type are what route this through the offline path
        // of the chain.
        info.setStateUser('O');
        info.setUpgradeType("offline");
        info.setSleepTime(1);
        TPDArrayUpgradeWrap wrap = api.getUpgradeManager().getWrapChain(array);
        wrap.start(info);
        // A longer bound than run's 120 s, because the chain's polls are fixed and do not use the
        // 1 s sleep time.
        await().atMost(170, TimeUnit.SECONDS)
                .until(() -> !((TPDArrayUpgradeStatusHdr) wrap.getOperationStatus()).isRunning());
        assertEquals(TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS,
                TPDArrayUpgradeUtilsIO.getCheckpointStop(info.getTimestamp(), IP, 1, 0).getFinalRC());
        // This leaves the array on 710, which is why this test is ordered last.
        awaitBuild("710");
    }

    @Test
    void preCheckRunsOnArray() throws Exception {
        TPDArrayUpgradeWrap wrap = api.getUpgradeManager().getWrapPreCheck(array, "online", "OS-3.3.1.700-GA");
        assertEquals(TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS, runPreCheck(wrap).getFinalRC());
    }

    /** A pre-check of a kit that is not staged is refused: it ends failed, its log says why, and the next job runs. */
    @Test
    void preCheckOfAKitNotStagedFails() throws Exception {
        TPDArrayUpgradeWrap wrap = api.getUpgradeManager().getWrapPreCheck(array, "online", "OS-3.3.1.799-GA");
        // No target is given; the kit to check comes from the wrap.
        TPDArrayUpgradeInfo info = run(wrap, null);
        assertEquals(TPDArrayUpgradeCheckpoint.FinalRC.FAIL,
                TPDArrayUpgradeUtilsIO.getCheckpointStop(info.getTimestamp(), IP, 1, 0).getFinalRC());
        // The refused check is reported as the first entry, named "kit".
        TPDCmdUpgradeCheckResults check = (TPDCmdUpgradeCheckResults) wrap.getOperationData(info.getTimestamp()).get(0);
        assertEquals("kit", check.getTestName());
        // A failed pre-check must not block the next job on the same array.
        TPDArrayUpgradeWrap next = api.getUpgradeManager().getWrapPreCheck(array, "online", "OS-3.3.1.700-GA");
        assertEquals(TPDArrayUpgradeCheckpoint.FinalRC.SUCCESS, runPreCheck(next).getFinalRC());
    }

    /** A task active on the array fails the array's tasks check for now: the pre-check ends with CONTINUE. */
    @Test
    void preCheckWithActiveTaskEndsTemporarilyFailed() throws Exception {
        // Non-digits are stripped from the reply and the second number is taken as the task id.
        String task = standIn.execute("{updatesnapspace vv0}").replaceAll("[^0-9 ]", "").trim().split("\\s+")[1];
        try {
            TPDArrayUpgradeWrap wrap = api.getUpgradeManager().getWrapPreCheck(array, "online", "OS-3.3.1.700-GA");
            TPDArrayUpgradeCheckpoint end = runPreCheck(wrap);
            assertEquals(TPDArrayUpgradeCheckpoint.FinalRC.CONTINUE, end.getFinalRC());
        } finally {
            // The task is cancelled in finally so that later pre-checks do not see it active and
            // end with CONTINUE.
            standIn.execute("{canceltask " + task + "}");
        }
    }
}
