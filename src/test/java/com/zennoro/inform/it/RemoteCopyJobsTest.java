/*
 * Integration tests drive remote copy operations through the API's remote copy manager, then wait
 * with pollUntil until the polled model shows each change. Setup steps go straight to standIn or
 * standIn2 as brace-wrapped command strings, while the step under test goes through rc, so each
 * test checks that an API call and the poll agree. Helpers such as target, group, groupTarget and
 * secondGroup fetch the model afresh on every call instead of holding objects, which lets the
 * polling lambdas see new state. load must run before any test, and each test uses its own target,
 * group and volume names so tests sharing the arrays do not collide.
 */
package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFileManagerIfc;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.api.TPDRemoteCopyManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRCopyConfigType;
import com.zennoro.inform.data.rc.TPDRCopyGroupRole;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyJournal;
import com.zennoro.inform.data.rc.TPDRemoteCopyLink;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.rc.TPDSysReporterRCVVStats;
import com.zennoro.inform.data.rc.TPDSysReporterStatRCopyLink;
import com.zennoro.inform.data.rc.op.TPDCreateGroupTarget;
import com.zennoro.inform.data.rc.op.TPDCreateRCopy1toN;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDDisasterRecoveryOp;
import com.zennoro.inform.data.rc.op.TPDGetSRStatRCVVOp;
import com.zennoro.inform.data.rc.op.TPDGetSRStatRCopyLinkOp;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupFailover;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupPeriod;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupRestore;
import com.zennoro.inform.data.rc.op.TPDRecoverRCopyFPGVolumeOp;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyAllJournals;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyGroup;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyTarget;
import com.zennoro.inform.data.rc.op.TPDPortPair;
import com.zennoro.inform.data.rc.op.TPDRemoteCopyMode;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyVolume;
import com.zennoro.inform.data.rc.op.TPDSetRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDStopRCopy;
import com.zennoro.inform.data.rc.op.TPDVolumePair;
import com.zennoro.inform.data.stats.TPDRCopyVolumeStatsRecord;
import com.zennoro.inform.data.stats.op.TPDRCopyVolumeStatsParams;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterGroupbyColumn;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Remote copy jobs against the stand-in, through TPDApi's remote copy manager: targets, groups with volumes,
 * start/stop/sync, quorum witness; each read back from the remote copy poll (getrcopy, mapped by getrcopyInd).
 * Targets a job only acts on are set up on the stand-in itself; a target is made to a second stand-in (standin2,
 * 127.0.0.2), linking the two arrays' remote copy IP ports.
 */
class RemoteCopyJobsTest extends StandInTestBase {

    /**
     * Set once in load and shared by the tests and helpers; it stays null until load has run.
     */
    private static TPDRemoteCopyManagerIfc rc;

    @BeforeAll
    static void load() throws Exception {
        // Licences are set first, then remote copy is started, and only then does the API connect
        // and load; rc is taken from api after connectAndLoad.
        standIn.execute("{setstandinlicense remotecopyenabled virtcopyenabled thinprovenabled fileenabled}");
        standIn.execute("{startrcopy}");
        connectAndLoad();
        rc = api.getRemoteCopyManager();
        // The second array gets no virtcopyenabled licence, unlike the first.
        startSecond().execute("{setstandinlicense remotecopyenabled thinprovenabled fileenabled}"); // a pair group makes its remote volumes there
        connectSecondAndLoad();
    }

    private static TPDRemoteCopy rcopy() {
        // Fetched from rc on each call rather than cached; it may be null, which target and group
        // guard against.
        return rc.getRemoteCopy(array);
    }

    /**
     * Returns null when there is no model at all, otherwise whatever findTarget gives, so polling
     * lambdas can wait for a target to appear or vanish.
     */
    private static TPDRemoteCopyTarget target(final String name) {
        TPDRemoteCopy copy = rcopy();
        return copy == null ? null : copy.findTarget(name);
    }

    private static TPDRemoteCopyGroup group(final String name) {
        List<TPDRemoteCopyGroup> groups = rcopy() == null ? null : rcopy().getGroups();
        // Matches the exact name and takes the first hit; a null model, a null group list or no
        // match all give null.
        return groups == null ? null : groups.stream().filter(g -> name.equals(g.getName())).findFirst().orElse(null);
    }

    /** The group's other side on the second array, or null. */
    private static TPDRemoteCopyGroup secondGroup(final String group) {
        // Requires the second array's model and group list to be present; the name matched is the
        // given one with .r99999 appended, so rcg_per is looked up as rcg_per.r99999.
        return rc.getRemoteCopy(array2).getGroups().stream()
                .filter(g -> (group + ".r99999").equals(g.getName())).findFirst().orElse(null);
    }

    /** The group's role on the first array and on the second, e.g. "PRIMARY SECONDARY". */
    private static String roles(final String group) {
        // Example: with rcg_pair primary here and its counterpart secondary there, this gives
        // "PRIMARY SECONDARY"; a missing counterpart puts a dash second, while a missing first
        // group throws.
        TPDRemoteCopyGroup second = secondGroup(group);
        return group(group).getRole().name() + " " + (second == null ? "-" : second.getRole().name());
    }

    /** A group (periodic) with one volume to the second array, started there too, made on the stand-in itself. */
    private static void pairGroup(final String group) throws TPDException {
        standIn2.execute("{startrcopy}"); // the targets both ways (left as they are when made before)
        // The back target on standIn2 and the rct_pair target here each get two links, on 0:3:2
        // and 1:3:2, which the volume stats test later reads back as link nodes.
        standIn2.execute("{creatercopytarget -linkslistasstring {NSP 0 3 2 10.0.4.10 NSP 1 3 2 10.0.4.11} rct_back}");
        standIn.execute("{creatercopytarget -linkslistasstring {NSP 0 3 2 10.0.5.10 NSP 1 3 2 10.0.5.11} rct_pair}");
        // The volume is named after the group with _vv appended, so volumeStatsOfAStartedGroupMove
        // can ask for rcg_stat_vv.
        standIn.execute("{createtpvv -snp_cpg CPG_R5 CPG_R5 " + group + "_vv 1024}");
        standIn.execute("{creatercopygroup -targetslist {rct_pair periodic} " + group + "}");
        // Unlike standInGroup, the admit asks for the remote volume to be created automatically,
        // named as the local volume plus .r.
        standIn.execute("{admitrcopyvv -autocreatevv -remotevolume1 " + group + "_vv.r -groupname " + group + " " + group + "_vv}");
        standIn.execute("{startrcopygroup " + group + "}");
        // Asks for an immediate poll of the second array so its side of the group can show up for
        // roles.
        api.getPollingManager().pollNow(array2.getUID());
        // group is checked first because roles dereferences the first array's group.
        pollUntil(() -> group(group) != null && roles(group).equals("PRIMARY SECONDARY"));
    }

    private static TPDRemoteCopyGroupTarget groupTarget(final String group) {
        TPDRemoteCopyGroup g = group(group);
        // Only the first target is read; the cast expects TPDRemoteCopyGroupTarget entries, and an
        // empty target list would throw.
        return g == null ? null : (TPDRemoteCopyGroupTarget) g.getTargets().get(0);
    }

    /** A target made on the stand-in itself, read back. */
    private static TPDRemoteCopyTarget standInTarget(final String name) throws TPDException {
        // Made with no link list, unlike the targets of pairGroup; the value is returned only
        // after the poll shows it, so callers get a non-null target.
        standIn.execute("{creatercopytarget " + name + "}");
        pollUntil(() -> target(name) != null);
        return target(name);
    }

    /** A group to the target with one started volume, made on the stand-in itself, read back. */
    private static TPDRemoteCopyGroup standInGroup(final String name, final String target) throws TPDException {
        // The target comes first because the group names it in its targets list.
        standInTarget(target);
        standIn.execute("{createtpvv -snp_cpg CPG_R5 CPG_R5 " + name + "_vv 1024}");
        standIn.execute("{creatercopygroup -targetslist {" + target + " periodic} " + name + "}");
        // The remote name is the group name plus _rv, with no auto-creation:
        // standInGroup("rcg_stop", "rct_stop") admits rcg_stop_vv with remote name rcg_stop_rv.
        standIn.execute("{admitrcopyvv -remotevolume1 " + name + "_rv -groupname " + name + " " + name + "_vv}");
        standIn.execute("{startrcopygroup " + name + "}");
        // Waits for the started state so callers can stop, sync, dismiss or remove straight away.
        pollUntil(() -> groupTarget(name) != null && groupTarget(name).isStarted());
        return group(name);
    }

    @Test
    void targetCreatedWithLinksToSecondArray() throws Exception {
        TPDStorageArray local = TPDApi.getStorageArrayByUID(array.getUID());
        List<TPDRCIPPort> remotePorts = TPDApi.getStorageArrayByUID(array2.getUID()).getRCIPPorts();
        // Each local IP port is paired with the second array's port at the same list index, so
        // both lists must line up in order and the second must be at least as long.
        List<TPDPortPair> pairs = local.getRCIPPorts().stream()
                .map(p -> new TPDPortPair(p, remotePorts.get(local.getRCIPPorts().indexOf(p)))).collect(Collectors.toList());
        rc.create(new TPDCreateRCopy1toN(Map.of(local, List.of(new TPDCreateRCopyTarget("standin2", false, pairs))), null));
        pollUntil(() -> target("standin2") != null);
        assertTrue(target("standin2").isIP());
        assertTrue(target("standin2").isReady());
        // Links are found through the model using the target read from the poll.
        List<TPDRemoteCopyLink> links = rcopy().getLinks(target("standin2"));
        // Each link is rendered as lpid and address and sorted, so the check does not depend on
        // link order.
        assertEquals(List.of("0:3:2 10.0.5.10", "1:3:2 10.0.5.11"), links.stream()
                .map(l -> l.getLpid().toString() + " " + l.getAddress()).sorted().collect(Collectors.toList()));
    }

    @Test
    void remoteCopyStarted() throws Exception {
        // A target is made first; then the whole of remote copy is stopped together with its
        // groups.
        standInTarget("rct_startrc");
        standIn.execute("{stoprcopy -stopgroups}");
        try {
            // Mode id 2 is what the poll shows after the stop command and 1 after rc.start; each
            // is waited for rather than asserted once.
            pollUntil(() -> rcopy().getMode().getID().intValue() == 2);
            rc.start(rcopy());
            pollUntil(() -> rcopy().getMode().getID().intValue() == 1);
        } finally {
            // Restarted in finally so later tests, which share this array, find remote copy
            // running even when a wait fails.
            standIn.execute("{startrcopy}");
        }
    }

    @Test
    void groupCreatedWithVolumeAndStarted() throws Exception {
        standInTarget("rct_create");
        standIn.execute("{createtpvv -snp_cpg CPG_R5 CPG_R5 rcv_create 1024}");
        // The volume must appear in the polled model before it can be fetched as a TPDVolume for
        // the pair.
        pollUntil(() -> api.getProvisioningManager().getVolumeByName(array, "rcv_create") != null);
        TPDVolume local = api.getProvisioningManager().getVolumeByName(array, "rcv_create");
        // One volume pair with no remote volume given, periodic mode and a sync interval of 300,
        // which getSyncInterval later reads back.
        TPDCreateGroupTarget target = new TPDCreateGroupTarget("rct_create", 300,
                List.of(new TPDVolumePair(local, null, true)), null, TPDRemoteCopyMode.PERIODIC, -1);
        // The assertions below expect the remote name to be the local name plus .r, as
        // rcv_create.r.
        rc.create(rcopy(), new TPDCreateRCopyGroup("rcg_create", null, true, false, target));
        pollUntil(() -> groupTarget("rcg_create") != null && groupTarget("rcg_create").isStarted());
        TPDRemoteCopyGroupTarget created = groupTarget("rcg_create");
        assertEquals("rct_create", created.getName());
        assertTrue(created.isPeriodic());
        assertEquals(300, created.getSyncInterval());
        TPDRemoteCopyGroupVolume vv = (TPDRemoteCopyGroupVolume) created.getVolumes().get(0);
        assertEquals("rcv_create", vv.getName());
        assertEquals("rcv_create.r", vv.getRemoteName());
        assertTrue(vv.isSynced());
    }

    @Test
    void copiesOfABaseAreOfferedOnceItsRemoteCopySnapshotIsBeingRemoved() throws Exception {
        standInTarget("rct_used");
        standIn.execute("{createtpvv -snp_cpg CPG_R5 CPG_R5 rcv_used 1024}");
        // Two snapshots of one base; only s1 is admitted into a group, and s2 is the one whose
        // offer is checked.
        standIn.execute("{createsv -parentname rcv_used rcv_used_s1}");
        standIn.execute("{createsv -parentname rcv_used rcv_used_s2}");
        standIn.execute("{creatercopygroup -targetslist {rct_used periodic} rcg_used}");
        standIn.execute("{admitrcopyvv -remotevolume1 rcv_used_s1_rv -groupname rcg_used rcv_used_s1}");
        TPDProvisioningManagerIfc prov = api.getProvisioningManager();
        // Waits for both snapshots and for s1 to show as a remote copy volume, since the offer
        // checked below turns on that.
        pollUntil(() -> prov.getVolumeByName(array, "rcv_used_s2") != null
                && prov.getVolumeByName(array, "rcv_used_s1") != null && prov.getVolumeByName(array, "rcv_used_s1").isRemoteCopy());
        // Wrapped in a Function so the two checks differ only in the UIDs passed as being removed;
        // the checked TPDException is rethrown unchecked because Function cannot throw it.
        Function<List<String>, List<String>> offered = removed -> {
            try {
                return prov.getRemoteCopyAllowedVolumes(array, List.of(array.getUID()), null, List.of(), removed,
                        TPDRCopyConfigType.ONE_TO_ONE, false).stream().map(TPDVolume::getName).collect(Collectors.toList());
            } catch (TPDException e) {
                throw new IllegalStateException(e);
            }
        };
        // a copy of a base whose other copy is in a group is not offered, but is once that copy is being removed
        assertFalse(offered.apply(List.of()).contains("rcv_used_s2"));
        // Passing s1's UID as being removed is what lets s2 be offered.
        assertTrue(offered.apply(List.of(prov.getVolumeByName(array, "rcv_used_s1").getUID())).contains("rcv_used_s2"));
    }

    @Test
    void groupStopped() throws Exception {
        // The group comes back already started, so the stop acts on a running group; its first
        // volume's state description must then read Stopped.
        rc.stop(standInGroup("rcg_stop", "rct_stop"), false);
        pollUntil(() -> groupTarget("rcg_stop").isStopped());
        assertEquals("Stopped", ((TPDRemoteCopyGroupVolume) groupTarget("rcg_stop").getVolumes().get(0)).getState()
                .getDescription());
    }

    @Test
    void groupStartedAgain() throws Exception {
        standInGroup("rcg_start", "rct_start");
        // Stopped by a direct command and waited on, so only the restart goes through rc.
        standIn.execute("{stoprcopygroup rcg_start}");
        pollUntil(() -> groupTarget("rcg_start").isStopped());
        rc.start(group("rcg_start"), false);
        pollUntil(() -> groupTarget("rcg_start").isStarted());
    }

    @Test
    void groupSynced() throws Exception {
        TPDRemoteCopyGroup g = standInGroup("rcg_sync", "rct_sync");
        // The iteration is a numeric string captured before the sync so the poll can spot a
        // change.
        String before = ((TPDRemoteCopyGroupVolume) groupTarget("rcg_sync").getVolumes().get(0)).getIteration();
        rc.sync(g, false);
        pollUntil(() -> !before.equals(((TPDRemoteCopyGroupVolume) groupTarget("rcg_sync").getVolumes().get(0)).getIteration()));
        // Example: "4" before the sync must read "5" after; a jump of more than one fails here
        // even though the wait above ended.
        assertEquals(Long.parseLong(before) + 1,
                Long.parseLong(((TPDRemoteCopyGroupVolume) groupTarget("rcg_sync").getVolumes().get(0)).getIteration()));
    }

    @Test
    void stoppedGroupRemoved() throws Exception {
        TPDRemoteCopyGroup g = standInGroup("rcg_remove", "rct_remove");
        // Stopped by command first; g is the object read while the group was still started.
        standIn.execute("{stoprcopygroup rcg_remove}");
        rc.remove(g);
        pollUntil(() -> group("rcg_remove") == null);
    }

    /** A target with a quorum witness made on the stand-in itself (started or not), read back. */
    private static TPDRemoteCopyTarget witnessTarget(final String name, final boolean started) throws TPDException {
        // The witness is created and, if asked, started by command; the wait needs the started
        // flag to match the request, so callers get a settled target either way.
        standIn.execute("{creatercopytarget " + name + "}");
        standIn.execute("{setrcopytarget witness create 10.9.8.7 " + name + "}");
        if (started) {
            standIn.execute("{setrcopytarget witness start " + name + "}");
        }
        pollUntil(() -> target(name) != null && target(name).isQuorumWitnessStarted() == started);
        return target(name);
    }

    @Test
    void quorumWitnessCreated() throws Exception {
        // Created with the false flag, the witness must read as not started once its address
        // appears.
        rc.createQuorumWitness(standInTarget("rct_qwcreate"), "10.9.8.7", false);
        pollUntil(() -> "10.9.8.7".equals(target("rct_qwcreate").getQwIp()));
        assertTrue(target("rct_qwcreate").isQuorumWitnessNotStarted());
    }

    @Test
    void quorumWitnessStarted() throws Exception {
        // Begins from a witness that exists but is not started.
        rc.startQuorumWitness(witnessTarget("rct_qwstart", false));
        pollUntil(() -> target("rct_qwstart").isQuorumWitnessStarted());
    }

    @Test
    void quorumWitnessStopped() throws Exception {
        // Begins from a witness that is already started.
        rc.stopQuorumWitness(witnessTarget("rct_qwstop", true));
        pollUntil(() -> target("rct_qwstop").isQuorumWitnessNotStarted());
    }

    @Test
    void startedQuorumWitnessRemoved() throws Exception {
        rc.removeQuorumWitness(witnessTarget("rct_qwremove", true));
        // Removal is judged by the quorum status description, not by the witness address.
        pollUntil(() -> "Not configured".equals(target("rct_qwremove").getQuorumStatus().getDescription()));
    }

    @Test
    void targetDisabled() throws Exception {
        // Disabling is checked by the state description, not by isReady.
        rc.disable(standInTarget("rct_disable"));
        pollUntil(() -> "Disabled".equals(target("rct_disable").getState().getDescription()));
    }

    @Test
    void targetEnabled() throws Exception {
        standIn.execute("{creatercopytarget -disabled rct_enable}");
        // -disabled makes the target start out not ready; the null check is needed since early
        // polls may not show it yet.
        pollUntil(() -> target("rct_enable") != null && !target("rct_enable").isReady());
        rc.enable(target("rct_enable"));
        pollUntil(() -> target("rct_enable").isReady());
    }

    @Test
    void volumeDismissedFromStoppedGroup() throws Exception {
        standInGroup("rcg_dismiss", "rct_dismiss");
        standIn.execute("{stoprcopygroup rcg_dismiss}");
        pollUntil(() -> groupTarget("rcg_dismiss").isStopped());
        TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
        // The removal is built from the polled group volume of a stopped group.
        modify.setRemoveVolumes(List.of(new TPDRemoveRCopyVolume(
                (TPDRemoteCopyGroupVolume) groupTarget("rcg_dismiss").getVolumes().get(0))));
        rc.modify(group("rcg_dismiss"), modify, false);
        pollUntil(() -> groupTarget("rcg_dismiss").getVolumes().isEmpty());
    }

    @Test
    void targetLinkDismissed() throws Exception {
        standIn.execute("{creatercopytarget -linkslistasstring {NSP 0 3 2 10.0.9.1 NSP 1 3 2 10.0.9.2} rct_links}");
        // Both links must be present before one is picked.
        pollUntil(() -> target("rct_links") != null && rcopy().getLinks(target("rct_links")).size() == 2);
        // Picked by address so the removed link does not depend on list order; get() throws if
        // none matches.
        TPDRemoteCopyLink first = rcopy().getLinks(target("rct_links")).stream()
                .filter(l -> l.getAddress().equals("10.0.9.1")).findFirst().get();
        TPDModifyRCopyTarget modify = new TPDModifyRCopyTarget();
        modify.setRemoveLinks(List.of(first));
        rc.modify(target("rct_links"), modify);
        pollUntil(() -> rcopy().getLinks(target("rct_links")).size() == 1);
        // The one link left must be the other address.
        assertEquals("10.0.9.2", rcopy().getLinks(target("rct_links")).get(0).getAddress());
    }

    @Test
    void systemReporterLinksCarryTheWritesOfAStartedGroup() throws Exception {
        // System reporter stats need their own licence, added here on top of those set in load.
        standIn.execute("{setstandinlicense srenabled}");
        standIn.execute("{creatercopytarget -linkslistasstring {NSP 0 3 2 10.0.7.1 NSP 1 3 2 10.0.7.2} rct_sr}");
        standIn.execute("{createtpvv -snp_cpg CPG_R5 CPG_R5 rcv_sr 1024}");
        standIn.execute("{creatercopygroup -targetslist {rct_sr periodic} rcg_sr}");
        standIn.execute("{admitrcopyvv -remotevolume1 rcv_sr.r -groupname rcg_sr rcv_sr}");
        standIn.execute("{startrcopygroup rcg_sr}");
        pollUntil(() -> groupTarget("rcg_sr") != null && groupTarget("rcg_sr").isStarted());
        TPDGetSRStatRCopyLinkOp links = new TPDGetSRStatRCopyLinkOp();
        links.setArrayUID(array.getUID());
        links.setTargetFilterList(List.of("rct_sr"));
        links.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.TARGET_NAME));
        // Link rows are filtered to rct_sr and grouped by target name, so exactly one row is
        // expected.
        List<?> linkRows = api.getStatsManager().getSRStats(array, links).getRecords();
        TPDGetSRStatRCVVOp volumes = new TPDGetSRStatRCVVOp();
        volumes.setArrayUID(array.getUID());
        volumes.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.VV_NAME)); // of every group
        // Volume rows span every group, so the rcv_sr row is found by its xitem; get() throws if
        // it is missing.
        TPDSysReporterRCVVStats volume = api.getStatsManager().getSRStats(array, volumes).getRecords().stream()
                .map(TPDSysReporterRCVVStats.class::cast).filter(v -> v.getXitem().equals("rcv_sr")).findFirst().get();
        TPDSysReporterStatRCopyLink link = (TPDSysReporterStatRCopyLink) linkRows.get(0);
        assertEquals(List.of(1, "rct_sr"), List.of(linkRows.size(), link.getXitem()));
        // the target's links carry the volume's writes, which the remote volume takes; hourly samples
        assertTrue(link.getTotalKBps() > 0);
        // The link rate must match the volume's local write rate and, below, its remote write
        // rate, within 0.01.
        assertEquals(volume.getLocalSysreporterStats().getIoKBpsWrite(), link.getTotalKBps(), 0.01);
        assertEquals(link.getTotalKBps(), volume.getRemoteSysreporterStats().getIoKBpsWrite(), 0.01);
        // Example: a rate of 2.5 KB per second gives 9000 KB over the sample, within 1.
        assertEquals(link.getTotalKBps() * 3600, link.getTotalKBytes(), 1);
        assertTrue(volume.getTpdSysReporterRCVVSyncTime().getSyncTime() < 60); // synced when started
    }

    @Test
    void volumeStatsOfAStartedGroupMove() throws Exception {
        pairGroup("rcg_stat");
        TPDRCopyVolumeStatsParams params = new TPDRCopyVolumeStatsParams();
        params.setGroupNames(List.of("rcg_stat"));
        params.setNames(List.of("rcg_stat_vv")); // the names follow the list options; the volume on each link
        List<TPDRCopyVolumeStatsRecord> first = api.getStatsManager().getRemoteCopyVolumesStats(rcopy(), params);
        // One record per link, so the volume appears once on 0:3:2 and once on 1:3:2, both IP
        // links of rct_pair.
        assertEquals(List.of("rcg_stat_vv rct_pair Periodic PRIMARY 0:3:2 IP", "rcg_stat_vv rct_pair Periodic PRIMARY 1:3:2 IP"),
                first.stream().map(r -> r.getName() + " " + r.getTargetName() + " " + r.getTargetMode().getDescription()
                + " " + r.getGroupRole().name() + " " + r.getLinkNode() + " " + r.getLinkType().getDescription()).toList());
        // Waits until the first record's remote write operation count grows past the count read
        // before.
        pollUntil(() -> api.getStatsManager().getRemoteCopyVolumesStats(rcopy(), params).get(0).getRemoteRecord()
                .getWriteStats().getOperations() > first.get(0).getRemoteRecord().getWriteStats().getOperations());
        // The group filter is dropped and target plus port 1:3:2 given, so only that link's record
        // is left.
        params.setGroupNames(null);
        params.setTargetNames(List.of("rct_pair"));
        params.setPorts(List.of(TPDLpid.build(1, 3, 2)));
        assertEquals(List.of("rcg_stat_vv 1:3:2"), api.getStatsManager().getRemoteCopyVolumesStats(rcopy(), params)
                .stream().map(r -> r.getName() + " " + r.getLinkNode()).toList());
        // A group name that matches nothing gives null, not an empty list.
        params.setGroupNames(List.of("rcg_none"));
        assertNull(api.getStatsManager().getRemoteCopyVolumesStats(rcopy(), params));
    }

    @Test
    void targetRemoved() throws Exception {
        // Removed with both flags false on a target that has no group.
        rc.remove(standInTarget("rct_remove_t"), false, false);
        pollUntil(() -> target("rct_remove_t") == null);
    }

    @Test
    void remoteCopyStoppedWithItsGroups() throws Exception {
        standInGroup("rcg_stoprc", "rct_stoprc");
        try {
            // Stopping with the first flag true is expected to stop the group as well, which the
            // group target then shows.
            rc.stop(rcopy(), new TPDStopRCopy(true, false));
            pollUntil(() -> rcopy().getMode().getID().intValue() == 2);
            assertTrue(groupTarget("rcg_stoprc").isStopped());
        } finally {
            // Remote copy is restarted and the group removed in finally, so later tests find
            // remote copy running.
            standIn.execute("{startrcopy}");
            standIn.execute("{removercopygroup rcg_stoprc}");
        }
    }

    /** The sync iteration of the group target's (first) volume, or null. */
    private static String iteration(final TPDRemoteCopyGroupTarget target) {
        // An empty volume list gives null, so polls can compare with "1".equals(...) without
        // throwing.
        return target.getVolumes().isEmpty() ? null : ((TPDRemoteCopyGroupVolume) target.getVolumes().get(0)).getIteration();
    }

    /** The period set and a sync of a pair's group show on its secondary group too. */
    @Test
    void pairPeriodAndSyncReachTheSecondary() throws Exception {
        pairGroup("rcg_per");
        TPDModifyRCopyGroup modify = new TPDModifyRCopyGroup();
        // The period is set for the rct_pair target of the group and then a sync is requested,
        // both on the first array.
        modify.setPeriods(List.of(new TPDRCopyGroupPeriod("rct_pair", 600)));
        rc.modify(group("rcg_per"), modify, false);
        rc.sync(group("rcg_per"), false);
        // Polls the second array at once so its copy of the group can show the new period.
        api.getPollingManager().pollNow(array2.getUID());
        pollUntil(() -> "1".equals(iteration(groupTarget("rcg_per")))
                && ((TPDRemoteCopyGroupTarget) secondGroup("rcg_per").getTargets().get(0)).getSyncInterval() == 600);
        TPDRemoteCopyGroupTarget second = (TPDRemoteCopyGroupTarget) secondGroup("rcg_per").getTargets().get(0);
        // List.of boxes each value and a Long never equals an Integer, so the expected interval is
        // written 600L.
        assertEquals(List.of(600L, "1"), List.of(second.getSyncInterval(), iteration(second)));
    }

    @Test
    void pairFailedOverRecoveredAndRestored() throws Exception {
        pairGroup("rcg_pair");
        // The primary side is stopped by command before failover is asked for on the second
        // array's group.
        standIn.execute("{stoprcopygroup rcg_pair}");
        // The same secondary object read here is passed to failover, recover and restore in turn.
        TPDRemoteCopyGroup secondary = secondGroup("rcg_pair");
        rc.failover(new TPDRCopyGroupFailover(secondary, false, false, false, false, false));
        api.getPollingManager().pollNow(array2.getUID());
        // After failover both sides read as primaries, the second one reversed.
        pollUntil(() -> roles("rcg_pair").equals("PRIMARY PRIMARY_REV"));
        rc.recover(new TPDDisasterRecoveryOp(secondary, false, false));
        api.getPollingManager().pollNow(array2.getUID());
        // After recovery the roles are both reversed and the group is started again.
        pollUntil(() -> roles("rcg_pair").equals("SECONDARY_REV PRIMARY_REV") && groupTarget("rcg_pair").isStarted());
        rc.restore(new TPDRCopyGroupRestore(secondary, false, false, false));
        api.getPollingManager().pollNow(array2.getUID());
        // Restore brings the roles back to the pair's starting state.
        pollUntil(() -> roles("rcg_pair").equals("PRIMARY SECONDARY"));
        assertTrue(groupTarget("rcg_pair").isStarted());
    }

    /** The first array's journals, "name size" each; empty for none. */
    private static List<String> journals() {
        List<TPDRemoteCopyJournal> journals = rcopy().getJournals();
        // A null journal list becomes an empty one so polls can compare lists with equals.
        return journals == null ? List.of() : journals.stream().map(j -> j.getName() + " " + j.getSize()).toList();
    }

    private static void modifyJournals(final TPDModifyRCopyJournal modify) throws TPDException {
        // Fills in the first array's UID and wraps the single change in an all-journals request.
        modify.setSystemUID(array.getUID());
        TPDModifyRCopyAllJournals all = new TPDModifyRCopyAllJournals();
        all.setAllJournals(List.of(modify));
        rc.modifyRemoteCopyJournal(all);
    }

    /**
     * A started pair's switchover swaps its roles and keeps it started, its file pool (with its server) is recovered on
     * the new primary side and forgotten on the old; a journal is made, renamed and resized, removed.
     */
    @Test
    void pairSwitchedOverAndJournalsModified() throws Exception {
        pairGroup("rcg_swo");
        // File services are installed on both arrays before a pool tied to rcg_swo is made.
        standIn.execute("{setfs install}");
        standIn2.execute("{setfs install}");
        standIn.execute("{createfpg -cpgname CPG_R5 -size 1G -remotecopygroup rcg_swo fsp_swo}");
        standIn.execute("{createvfs -fspname fsp_swo vfs_swo}");
        // The switchover is asked for on the first array's group; roles are then read from both
        // arrays.
        rc.switchover(new TPDRCopyGroupFailover(List.of(group("rcg_swo"))));
        api.getPollingManager().pollNow(array2.getUID());
        pollUntil(() -> roles("rcg_swo").equals("SECONDARY_REV PRIMARY_REV") && groupTarget("rcg_swo").isStarted());
        TPDFileManagerIfc fm = api.getFileManager();
        // Recovery is run against the second array's name for the group and that array's UID.
        TPDRecoverRCopyFPGVolumeOp volumes = new TPDRecoverRCopyFPGVolumeOp("rcg_swo.r99999");
        volumes.setArrayUID(array2.getUID());
        rc.recoverVolumes(volumes); // the pool alone
        api.getPollingManager().pollNow(array2.getUID());
        // After recoverVolumes the pool exists on the second array with no file server yet.
        pollUntil(() -> fm.getFileStoragePool(array2, "fsp_swo") != null && fm.getVirtualFileServers(array2, "fsp_swo").isEmpty());
        rc.recoverFpg(secondGroup("rcg_swo")); // with its server
        // forgetFpg on the first array's group must report exactly one entry.
        assertEquals(1, rc.forgetFpg(group("rcg_swo")).size());
        api.getPollingManager().pollNow(array2.getUID());
        // The first array no longer has the pool, while the second holds it with one server and
        // ties it to its own group name.
        pollUntil(() -> fm.getFileStoragePool(array, "fsp_swo") == null && fm.getVirtualFileServers(array2, "fsp_swo").size() == 1
                && "rcg_swo.r99999".equals(fm.getFileStoragePool(array2, "fsp_swo").getRemoteCopyGroup()));

        // Each journal step builds a fresh modify and waits for journals() to match before the
        // next, since each step names the journal the previous one left.
        TPDModifyRCopyJournal modify = new TPDModifyRCopyJournal();
        modify.setAddJournals(List.of(new TPDCreateRCopyJournal("jrnl1", 2048)));
        modifyJournals(modify);
        pollUntil(() -> journals().equals(List.of("jrnl1 2048")));
        modify = new TPDModifyRCopyJournal();
        // Rename and resize happen in one TPDSetRCopyJournal, from jrnl1 at 2048 to jrnl2 at 4096.
        modify.setSetJournals(List.of(new TPDSetRCopyJournal("jrnl1", "jrnl2", 4096)));
        modifyJournals(modify);
        pollUntil(() -> journals().equals(List.of("jrnl2 4096")));
        modify = new TPDModifyRCopyJournal();
        modify.setRemoveJournals(List.of(new TPDRemoveRCopyJournal("jrnl2")));
        modifyJournals(modify);
        pollUntil(() -> journals().isEmpty());
    }

    @Test
    void groupMadeOnTheSecondArrayIsNamedOnTheFirstByTheSecondsId() throws Exception {
        // Remote copy is started on both arrays here, whatever earlier tests left behind.
        standIn.execute("{startrcopy}");
        standIn2.execute("{startrcopy}");
        standIn2.execute("{creatercopytarget -linkslistasstring {NSP 0 3 2 10.0.4.10 NSP 1 3 2 10.0.4.11} rct_id_back}");
        standIn.execute("{creatercopytarget -linkslistasstring {NSP 0 3 2 10.0.5.10 NSP 1 3 2 10.0.5.11} rct_id}");
        // The group is made on standIn2 by command, and its reply must begin with "0 ".
        assertTrue(standIn2.execute("{creatercopygroup -targetslist {rct_id_back periodic} rcg_id}").startsWith("0 "));
        pollUntil(() -> group("rcg_id.r99997") != null); // standin2's id: the last five digits of its serial 1699997
    }
}
