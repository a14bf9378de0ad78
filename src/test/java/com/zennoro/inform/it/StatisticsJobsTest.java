package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.tpd.realtime.RealTimeFactory;
import com.hp.tpd.realtime.RealTimeMetricCalculator;
import com.hp.tpd.realtime.RealTimeObjects;
import com.hp.tpd.realtime.store.RealTimeSample;
import com.hp.tpd.realtime.store.SampleStore;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.api.TPDStatsManagerIfc;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.data.ao.TPDRegionIODensityInfo;
import com.zennoro.inform.data.ao.TPDRegionIODensityInfoRecord;
import com.zennoro.inform.data.ao.op.TPDGetRegionIODensity;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.api.TPDFlashCacheManagerIfc;
import com.zennoro.inform.data.array.TPDFlashCacheNodeConfig;
import com.zennoro.inform.data.array.TPDFlashCacheVvSetConfig;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDFlashCacheMode;
import com.zennoro.inform.data.base.TPDFlashCachePolicy;
import com.zennoro.inform.data.base.TPDFlashCacheRaid;
import com.zennoro.inform.data.base.TPDFlashCacheState;
import com.zennoro.inform.data.base.TPDFlashCacheStatus;
import com.zennoro.inform.data.base.op.TPDFlashCacheCapability;
import com.zennoro.inform.data.base.op.TPDFlashCacheCreateOp;
import com.zennoro.inform.data.base.op.TPDFlashCachePolicyOp;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.node.TPDCacheType;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.stats.TPDBasePortStatsRecord;
import com.zennoro.inform.data.stats.TPDDiskStatsRecord;
import com.zennoro.inform.data.stats.TPDLdStatsRecord;
import com.zennoro.inform.data.stats.TPDNodeXcbQueue;
import com.zennoro.inform.data.stats.TPDPortStatsRecord;
import com.zennoro.inform.data.stats.TPDQosStatsRecord;
import com.zennoro.inform.data.stats.TPDResourceUsage;
import com.zennoro.inform.data.stats.TPDStatsRecord;
import com.zennoro.inform.data.stats.TPDVlunStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumeStatsRecord;
import com.zennoro.inform.data.stats.TPDVolumesCmpStatsRecord;
import com.zennoro.inform.data.sysreporter.TPDSysReporterAoMoves;
import com.zennoro.inform.data.sysreporter.TPDSysReporterCpgSpace;
import com.zennoro.inform.data.sysreporter.TPDSysReporterData;
import com.zennoro.inform.data.sysreporter.TPDSysReporterFsCpuStats;
import com.zennoro.inform.data.sysreporter.TPDSysReporterHistogram;
import com.zennoro.inform.data.sysreporter.TPDSysReporterInfo;
import com.zennoro.inform.data.sysreporter.TPDSysReporterPdSpace;
import com.zennoro.inform.data.sysreporter.TPDSysReporterPdSpaceCapacity;
import com.zennoro.inform.data.sysreporter.TPDSysReporterResult;
import com.zennoro.inform.data.sysreporter.TPDSysReporterStatCmp;
import com.zennoro.inform.data.sysreporter.TPDSysReporterStatFlashCache;
import com.zennoro.inform.data.sysreporter.TPDSysReporterStatQos;
import com.zennoro.inform.data.sysreporter.TPDSysReporterStats;
import com.zennoro.inform.data.sysreporter.TPDSysReporterVVSpace;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRAoMovesOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRCpgSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistPdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRHistVlunOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRLdSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRPdSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatCmpOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatCpuOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatLdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatPdOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatPortOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatQosOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatVlunOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRSysSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRVVSpaceOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterDiskType;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterFlashCache;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterGroupbyColumn;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterPortType;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterResolution;
import com.zennoro.inform.data.sysreporter.schedule.TPDReportScheduleManager;
import com.zennoro.inform.data.sysreporter.schedule.TPDReportScheduleTask;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Live statistics, the asynchronous statistics socket and the real-time sampler, the system reporter and the
 * flash cache, through TPDApi against the stand-in array. The stand-in's counters run at a rate set by each
 * object's id and size, so two samples differ.
 */
class StatisticsJobsTest extends StandInTestBase {

    /**
     * Set once in load() and shared by every test; it is used only after the connection is made.
     */
    private static TPDStatsManagerIfc stats;

    @BeforeAll
    static void load() throws Exception {
        standIn.execute("{setstandinlicense srenabled aoenabled qosenabled}"); // the system reporter; AO and QoS
        // Creates the volume, then the host, then the export that joins them; the export needs
        // both to exist, so the order matters.
        standIn.execute("{createvv CPG_R5 st_vol 2048}");
        standIn.execute("{createhost st_host 10000000C9724AB2}");
        standIn.execute("{createvlun st_vol 5 st_host}");
        // Connects only after the setup commands, so the initial load already holds st_vol,
        // st_host and its export.
        connectAndLoad();
        stats = api.getStatsManager();
    }

    private static <T> T only(final List<T> records) {
        assertNotNull(records);
        assertEquals(1, records.size());
        return records.get(0);
    }

    /** A report schedule's next run is on the minute it names, at second 0. */
    @Test
    void reportScheduleNextRunIsOnItsMinute() {
        // Every schedule type uses the same fields (minute 1, hour 3, month 12, day 31), so the
        // one assertion below must hold for each of them.
        for (String type : List.of("hourly", "daily", "later")) {
            TPDReportScheduleTask task = new TPDReportScheduleTask();
            task.setUID("it_schedule_" + type);
            task.setArrayUID(array.getUID());
            task.setType(type);
            task.setMinutes(List.of(1));
            task.setHours(List.of(3));
            task.setMonths(List.of(12));
            task.setDayOfMonths(List.of(31));
            TPDReportScheduleManager.getInstance().createSchedule(task, () -> { }, false);
            // The next run is in epoch milliseconds: minute 1 at second 0 leaves 60 000 ms past
            // the hour, while any leftover seconds or milliseconds would break the equality.
            assertEquals(60_000, task.getNextRun() % 3_600_000, type);
            // Suspends each schedule once it is checked.
            TPDReportScheduleManager.getInstance().suspendSchedule(task);
        }
    }

    /** The counters grew between the two samples, and each read moved whole I/Os of one size (4 to 32 KiB). */
    private static void assertMoved(final TPDStatsRecord first, final TPDStatsRecord second) {
        // Each of the three counters must rise strictly; equal values, for example when two reads
        // fall on the same tick, fail the test.
        assertTrue(second.getTicksAtRead() > first.getTicksAtRead());
        assertTrue(second.getReadStats().getOperations() > first.getReadStats().getOperations());
        assertTrue(second.getWriteStats().getOperations() > first.getWriteStats().getOperations());
        // The average read size must be exactly one of the four sizes: 8192 bytes over 2 reads
        // gives 4096.0 and passes, while mixed sizes such as 4096 + 8192 bytes over 2 reads give
        // 6144.0 and fail.
        double ioSize = second.getReadStats().getBytes() / second.getReadStats().getOperations();
        assertTrue(List.of(4096.0, 8192.0, 16384.0, 32768.0).contains(ioSize), "I/O size " + ioSize);
    }

    /**
     * Casts every row of a report to the expected class; a row of another type throws
     * ClassCastException and fails the test.
     */
    private static <T extends TPDSysReporterData> List<T> records(final TPDSysReporterResult result, final Class<T> type) {
        assertNotNull(result);
        return result.getRecords().stream().map(type::cast).toList();
    }

    @Test
    void volumeStatsMoveBetweenTwoSamples() throws Exception {
        // Reads all volume statistics and expects the one volume, st_vol.
        TPDVolumeStatsRecord first = only(stats.getVolumesStats(array));
        // The short pause lets the counters advance between the two samples.
        Thread.sleep(300);
        TPDVolumeStatsRecord second = only(stats.getVolumesStats(array));
        assertEquals("st_vol", second.getVolumeName());
        assertMoved(first.getRecord(), second.getRecord());
    }

    @Test
    void ldStatsAreThoseOfTheVolumesUserSpace() throws Exception {
        TPDLdStatsRecord first = only(stats.getLdsStats(array));
        Thread.sleep(300);
        TPDLdStatsRecord second = only(stats.getLdsStats(array));
        assertEquals("tp-1-sd-0.0", second.getLdName()); // the LD CPG 1 carved for st_vol's user space
        assertMoved(first.getRecord(), second.getRecord());
    }

    @Test
    void vlunStatsNameTheExport() throws Exception {
        TPDVlunStatsRecord first = only(stats.getVlunsStats(array));
        Thread.sleep(300);
        TPDVlunStatsRecord second = only(stats.getVlunsStats(array));
        assertEquals("st_vol", second.getVolumeName());
        assertEquals("st_host", second.getHostName());
        // The export's id is the LUN it was created with in load().
        assertEquals(5, second.getID());
        assertMoved(first.getRecord(), second.getRecord());
    }

    /** A node's cross-bar queues to the other node, each node's volumes' cache stats, cache memory used within its size. */
    @Test
    void xcbQueuesVolumeCacheStatsAndCacheMemoryUsage() throws Exception {
        // The first node; its cross-bar queues are expected to lead to the other node, number 1.
        TPDControllerNode node = array.getNodes().get(0);
        List<TPDNodeXcbQueue> queues = stats.getXcbQueues(node);
        // The queues are reported in a fixed order, request before response, each with the node it
        // links to.
        assertEquals(List.of("Request 1", "Response 1"), queues.stream().map(q -> q.getQueue().getDescription() + " "
                + q.getLinkToNodeID()).toList());
        // queues.get(1) is the response queue named in the check above; its link statistics must
        // show some reads.
        assertTrue(stats.getNodesLinksStats(node, queues.get(1).getQueue()).getReadStats().getOperations() > 0);
        // One cache statistics record per node, with ids 0 and 1.
        assertEquals(List.of(0L, 1L), stats.getVolumesCmpStats(array).stream().map(r -> r.getID()).toList());
        TPDVolumesCmpStatsRecord record = (TPDVolumesCmpStatsRecord) stats.getVolumeCmpStats(
                api.getProvisioningManager().getVolumeByName(array, "st_vol"));
        assertEquals(List.of("st_vol"), record.getVolumesStats().stream().map(v -> v.getName()).toList());
        for (TPDCacheType type : List.of(TPDCacheType.DATA, TPDCacheType.CONTROL)) {
            // Polls for up to 10 seconds, ignoring NoSuchFieldException, until the cache-memory
            // figures for the type exist.
            await().atMost(10, TimeUnit.SECONDS).ignoreException(NoSuchFieldException.class)
                    .until(() -> stats.getCachedMemoryUsage(array, type) != null);
            TPDResourceUsage usage = stats.getCachedMemoryUsage(array, type);
            // The total must equal the array's memory summed over its nodes for the same cache
            // type.
            assertEquals(array.getNodesTotalMemory(type), usage.getTotal());
            assertTrue(usage.getUsed() > 0 && usage.getFree() > 0, type + " used " + usage.getUsed());
        }
    }

    @Test
    void qosStatsOfTheRuleForAllOthersGrowWithTime() throws Exception {
        TPDQosStatsRecord first = (TPDQosStatsRecord) only(stats.getQosStats(array));
        // Sleeps a little over a second, longer than the 300 ms used for the other counters,
        // before taking the second sample.
        Thread.sleep(1100);
        TPDQosStatsRecord second = (TPDQosStatsRecord) only(stats.getQosStats(array));
        assertEquals("all_others", second.getName());
        assertTrue(second.getIoIssueCount() > first.getIoIssueCount());
        // Bandwidth issues run at eight times the I/O issues: 100 I/Os issued give 800.
        assertEquals(8 * second.getIoIssueCount(), second.getBwIssueCount());
    }

    @Test
    void peerPortStatsHoldDataAndControlCounters() throws Exception {
        List<TPDPortStatsRecord> first = stats.getPeerPortsStats(array);
        Thread.sleep(300);
        List<TPDPortStatsRecord> second = stats.getPeerPortsStats(array);
        // One record per peer port, one on each node, in port order.
        assertEquals(List.of("0:2:1", "1:2:1"), second.stream().map(r -> r.getLpid().toString()).toList());
        // Only the first port's data counters are compared between the two samples; for its
        // control counters, a non-zero read count is enough.
        assertMoved(first.get(0).getDataRecord(), second.get(0).getDataRecord());
        assertTrue(second.get(0).getCtlRecord().getReadStats().getOperations() > 0);
    }

    @Test
    void diskStatsMoveBetweenTwoSamples() throws Exception {
        // Compares the first disk only; the list order is the same in both reads.
        TPDDiskStatsRecord first = stats.getDisksStats(array).get(0);
        Thread.sleep(300);
        TPDDiskStatsRecord second = stats.getDisksStats(array).get(0);
        assertMoved(first.getRecord(), second.getRecord());
    }

    @Test
    void portStatsOfEveryPort() throws Exception {
        List<TPDPort> ports = TPDApi.getStorageArrayByUID(array.getUID()).getAllPorts();
        assertEquals(12, ports.size()); // each node's SAS disk port, FC host, remote copy and peer ports, iSCSI and RC IP ports
        Map<String, TPDBaseObject> records = stats.getPortsStats(ports);
        // The result is keyed by port UID; every port needs a record of the base port-statistics
        // type that carries the same port position, and the whole map is printed on failure.
        assertTrue(ports.stream().allMatch(p -> records.get(p.getUID()) instanceof TPDBasePortStatsRecord r
                && r.getLpid().toString().equals(p.getLpid().toString())), records.toString());
    }

    @Test
    void nodeLinkStatsOfEachNode() throws Exception {
        // One link record per node, with ids 0 and 1.
        assertEquals(List.of(0L, 1L), stats.getNodesLinksStats(array).stream().map(r -> r.getID()).toList());
    }

    @Test
    void iscsiStatsOfTheIscsiPorts() throws Exception {
        // Before any login, the statistics list one record for each iSCSI port.
        assertEquals(List.of("0:3:1", "1:3:1"), stats.getIscsiStats(array).stream().map(r -> r.getLpid().toString()).toList());

        // an initiator logs in on 0:3:1 (the stand-in plays it): its host's path is on that port, which holds the
        // session
        String iqn = "iqn.1998-01.com.example:st";
        // The login comes before the host is created, so the host is later matched to the session
        // already open on 0:3:1.
        standIn.execute("{loginstandiniscsi 0:3:1 " + iqn + "}");
        standIn.execute("{createhost -iscsi st_iscsi " + iqn + "}");
        // Looks the array up again on each call, so every poll sees the port objects refreshed
        // since the last one.
        Callable<TPDISCSIPort> port = () -> TPDApi.getStorageArrayByUID(array.getUID()).getISCSIPorts().stream()
                .filter(p -> "0:3:1".equals(p.getLpid().toString())).findFirst().get();
        // Forces a poll, then waits until the port holds exactly one session and the new host's
        // only path is on that port.
        pollUntil(() -> port.call().getSessions() != null && port.call().getSessions().size() == 1
                && List.of("0:3:1").equals(api.getHostManager().getHostPaths(api.getHostManager().getHost(array,
                        "st_iscsi")).stream().map(h -> String.valueOf(h.getPort())).toList()));
        assertEquals(iqn, port.call().getSessions().get(0).getIscsiName());
        assertEquals(List.of("0:3:1 " + iqn), stats.getIscsiSessionStats(array).stream()
                .map(r -> r.getLpid() + " " + r.getIscsiName()).toList());
        assertEquals(List.of("0:3:1 " + iqn), stats.getIscsiSessionStats(port.call()).stream()
                .map(r -> r.getLpid() + " " + r.getIscsiName()).toList());

        // a host made before its initiator logs in: its path is then on that port too, and its export active there
        standIn.execute("{createhost -iscsi st_iscsi2 " + iqn + "2}");
        // The export is made before the login, so it turns active only once the initiator logs in
        // below.
        standIn.execute("{createvlun st_vol 6 st_iscsi2}");
        standIn.execute("{loginstandiniscsi 0:3:1 " + iqn + "2}");
        TPDProvisioningManagerIfc prov = api.getProvisioningManager();
        Callable<TPDHost> host = () -> api.getHostManager().getHost(array, "st_iscsi2");
        // Waits until the port lists st_iscsi2 among its host paths and that host has path sums
        // for its exports.
        pollUntil(() -> api.getHostManager().getHostPaths(port.call()).stream()
                .anyMatch(h -> "st_iscsi2".equals(h.getHostName())) && !prov.getVlunsPathSum(host.call()).isEmpty());
        // The host's first export must be active only on the port the initiator logged into.
        assertEquals(List.of("0:3:1"), prov.getActiveVluns(prov.getVluns(host.call(), false).cloneList().get(0))
                .stream().map(v -> v.getLpid().toString()).toList());
        standIn.execute("{removevlun st_vol 6 st_iscsi2}"); // the other tests count the one export
    }

    @Test
    void asynchronousStatsComeFromTheStatisticsSocket() throws Exception {
        // Asks for both commands at once and waits up to 30 seconds for the answers, which are
        // keyed by command name.
        Map<String, TPDCliResponse> answers = stats.getStats(array, "getstatvvc", "getstatld").get(30, TimeUnit.SECONDS);
        assertTrue(answers.get("getstatvvc").isStateOK());
        // One data line for the one volume, and on the next line one for the one LD.
        assertEquals(1, answers.get("getstatvvc").getDataList().size());
        assertEquals(1, answers.get("getstatld").getDataList().size());
    }

    @Test
    void realTimeSamplerStoresASample() throws Exception {
        List<Map<String, RealTimeSample>> samples = new CopyOnWriteArrayList<>();
        // Each sample is keyed by the name given to getstatvvc in the map, here "vv", and stored
        // in the list that this test reads.
        RealTimeFactory.getInstance().createSampler("st_sampler", array, 1, Map.of("getstatvvc", "vv"),
                new CollectingStore(samples));
        try {
            // The sampler is deleted in finally, even after a timeout, so it does not keep polling
            // during later tests.
            await().atMost(30, TimeUnit.SECONDS).until(() -> !samples.isEmpty());
        } finally {
            RealTimeFactory.getInstance().deleteSampler("st_sampler");
        }
        // The first stored sample's "vv" entry holds a single row, for the array's one volume.
        assertEquals(1, samples.get(0).get("vv").getData().size());
    }

    /** A store that fails once does not end the sampler's polling: the next sample is stored. */
    @Test
    void realTimeSamplerKeepsPollingAfterTheStoreFailsOnce() throws Exception {
        List<Map<String, RealTimeSample>> samples = new CopyOnWriteArrayList<>();
        RealTimeFactory.getInstance().createSampler("st_sampler_fail", array, 1, Map.of("getstatvvc", "vv"),
                new CollectingStore(samples, new AtomicInteger(1)));
        try {
            await().atMost(30, TimeUnit.SECONDS).until(() -> !samples.isEmpty());
        } finally {
            RealTimeFactory.getInstance().deleteSampler("st_sampler_fail");
        }
    }

    @Test
    void systemReporterInfoTellsItsDatabaseUse() throws Exception {
        TPDSysReporterInfo info = (TPDSysReporterInfo) stats.getSystemReporterInfo(array);
        long used = Long.parseLong(info.getUsed());
        assertTrue(used >= 4 * 64); // a sample of each of the 4 disks at least
        // Integer division truncates the percentage: used 305 of total 1000 gives 30.
        assertEquals(used * 100 / Long.parseLong(info.getTotal()), Long.parseLong(info.getPctUsed()));
    }

    private static <T extends TPDSysReporterOp> T window(final T op) {
        // Current time in epoch seconds; the op's time fields are set as strings of seconds.
        long now = System.currentTimeMillis() / 1000;
        op.setArrayUID(array.getUID());
        op.setResolution(TPDSysReporterResolution.HIRES);
        // The window starts three 300-second samples back, 900 seconds before now.
        op.setBeginTimeSeconds(String.valueOf(now - 3 * 300));
        op.setEndTimeSeconds(String.valueOf(now));
        return op;
    }

    private static List<TPDSystemDisk> disks(final int... ids) throws Exception {
        List<TPDSystemDisk> all = TPDApi.getStorageArrayByUID(array.getUID()).getDisks();
        // Keeps the array's disks whose id is among those given, in the array's order rather than
        // the order of the ids.
        return all.stream().filter(d -> java.util.Arrays.stream(ids).anyMatch(id -> id == d.getID())).toList();
    }

    @Test
    void systemReporterDiskStatsSumTheDisksAsked() throws Exception {
        TPDGetSRStatPdOp op = window(new TPDGetSRStatPdOp());
        op.setSystemDisksList(disks(1, 2));
        op.setDiskSpeeds(List.of(new TPDDevSpeed(15))); // the stand-in's disks' speed
        List<TPDSysReporterStats> rows = records(stats.getSRStats(array, op), TPDSysReporterStats.class);
        assertEquals(3, rows.size()); // one row per 5-minute sample in the 15 minutes asked
        // disk n runs 10 + 7n reads a second and half as many writes
        assertEquals(17 + 24, rows.get(0).getIopsRead(), 0.001);
        // Disk 1 reads 10 + 7 = 17 a second and disk 2 reads 24, 41 in all; writes add half again,
        // so the total is 41 × 1.5 = 61.5.
        assertEquals((17 + 24) * 1.5, rows.get(0).getIopsTotal(), 0.001);
    }

    @Test
    void systemReporterDiskHistogramByDisk() throws Exception {
        TPDGetSRHistPdOp op = window(new TPDGetSRHistPdOp());
        op.setSystemDisksList(disks(3));
        // Grouping by disk id gives one row per disk, here the single row for disk 3.
        op.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.PDID));
        TPDSysReporterHistogram row = only(records(stats.getSRHistogram(array, op), TPDSysReporterHistogram.class));
        assertEquals("3", row.getXitem());
        // disk 3 runs 31 reads a second, all within the window of service times shown, and all of one size (32 KiB)
        assertEquals(31, row.getTimeRead().stream().mapToDouble(Double::doubleValue).sum(), 0.05);
        // The size buckets in the row start at getSizeFromIndex(), so bucket 6 is found by
        // shifting: with a start of 2 it is element 4 of the list.
        assertEquals(31, row.getSizeKBRead().get(6 - row.getSizeFromIndex()), 0.001);
    }

    @Test
    void systemReporterSpaceOfTheSystemAndItsCpgs() throws Exception {
        // The system-wide space report has one row per sample, three in the window.
        assertEquals(3, stats.getSRSpace(array, window(new TPDGetSRSysSpaceOp())).getRecords().size());
        TPDGetSRCpgSpaceOp op = window(new TPDGetSRCpgSpaceOp());
        op.setCpgFilterList(List.of(api.getProvisioningManager().getCpgByName(array, "CPG_R5")));
        List<TPDSysReporterCpgSpace> rows = records(stats.getSRSpace(array, op), TPDSysReporterCpgSpace.class);
        // Every row must be for CPG_R5, the only CPG in the filter.
        assertTrue(rows.stream().allMatch(r -> r.getXitem().endsWith(":CPG_R5")));
        TPDSysReporterCpgSpace last = rows.get(rows.size() - 1);
        assertEquals(2048, last.getUserUsed()); // st_vol's MiB
        // The last row is the latest sample; with four disks of 1048576 MiB each and st_vol using
        // 2048, the free space is 4194304 − 2048 = 4192256.
        assertEquals(4 * 1048576 - 2048, last.getTotalFree());
    }

    @Test
    void systemReporterExportLdPortAndCpuQueries() throws Exception {
        TPDGetSRStatVlunOp vlun = window(new TPDGetSRStatVlunOp());
        vlun.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.VV_NAME, TPDSysReporterGroupbyColumn.LUN));
        TPDSysReporterStats export = only(records(stats.getSRStats(array, vlun), TPDSysReporterStats.class));
        assertEquals("st_vol:5", export.getXitem());
        // LUN 5 reads at 10 + 7 × 5 = 45 a second.
        assertEquals(10 + 7 * 5, export.getIopsRead(), 0.001); // LUN 5 runs as object 5
        // Without grouping, the export histogram has one row per sample: three.
        assertEquals(3, stats.getSRHistogram(array, window(new TPDGetSRHistVlunOp())).getRecords().size());
        TPDGetSRStatLdOp ld = window(new TPDGetSRStatLdOp());
        ld.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.LD_NAME));
        assertEquals("tp-1-sd-0.0", only(records(stats.getSRStats(array, ld), TPDSysReporterStats.class)).getXitem());
        TPDGetSRStatPortOp port = window(new TPDGetSRStatPortOp());
        port.setPortTypesFilter(List.of(TPDSysReporterPortType.peer));
        port.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.PORT_N));
        // Peer ports grouped by node number give one row for each node, in node order.
        assertEquals(List.of("0", "1"), records(stats.getSRStats(array, port), TPDSysReporterStats.class).stream()
                .map(TPDSysReporterStats::getXitem).toList());
        List<TPDSysReporterFsCpuStats> cpu = records(stats.getSRStatCpu(array, window(new TPDGetSRStatCpuOp())),
                TPDSysReporterFsCpuStats.class);
        assertEquals(3, cpu.size());
        // For each sample, usage and idle share the CPU between them, so they add up to 100
        // percent.
        assertEquals(100, cpu.get(0).getUsagePercentage() + cpu.get(0).getIdlePercentage(), 0.01);
    }

    /** The rows of a VM's VVols: on the second array, so that the VM's volumes leave this one's as they are. */
    @Test
    void systemReporterRowsOfTheVmsAskedFor() throws Exception {
        // Starts the second array; the base class disconnects it and closes it after the class.
        startSecond();
        for (String command : List.of("{setstandinlicense srenabled}", "{createvvset st_sc}",
                "{setvvolsc -modifyflag create st_sc}", "{createstandinvm st_sc st_vm CPG_R5 64 st_vm_cfg st_vm_data}",
                "{createvv CPG_R5 st_other 64}", "{createhost st_esx 10000000C9724AB3}",
                "{createvlun st_vm_data 7 st_esx}", "{createvlun st_other 8 st_esx}")) {
            // Each setup command's reply must start with "0 "; the failing command is named in the
            // message.
            assertTrue(standIn2.execute(command).startsWith("0 "), command);
        }
        connectSecondAndLoad();
        // The second array holds exactly one VM, and it is wrapped in a list to serve as the
        // filter.
        List<TPDVirtualMachine> vm = List.of(only(api.getProvisioningManager().getVirtualMachines(array2).cloneList()));
        TPDGetSRVVSpaceOp space = window(new TPDGetSRVVSpaceOp());
        // window() has set the first array's UID, so it is replaced here with the second array's.
        space.setArrayUID(array2.getUID());
        space.setVmFilterList(vm);
        space.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.VV_NAME));
        // Both of the VM's volumes must appear, and st_other must not; sorting makes the result
        // independent of row order.
        assertEquals(List.of("st_vm_cfg", "st_vm_data"), records(stats.getSRSpace(array2, space),
                TPDSysReporterVVSpace.class).stream().map(TPDSysReporterData::getXitem).sorted().toList());
        TPDGetSRStatVlunOp vlun = window(new TPDGetSRStatVlunOp());
        vlun.setArrayUID(array2.getUID());
        vlun.setVmFilterList(vm);
        vlun.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.VV_NAME, TPDSysReporterGroupbyColumn.LUN));
        // Only the VM's data volume exported as LUN 7 passes the VM filter; st_other's LUN 8 is
        // left out.
        assertEquals("st_vm_data:7", only(records(stats.getSRStats(array2, vlun), TPDSysReporterStats.class))
                .getXitem());
    }

    @Test
    void systemReporterSpaceCacheQosAndAoMoves() throws Exception {
        // A volume set holding st_vol, with a QoS limit of 10 IOPS, gives the QoS report below a
        // rule to show.
        standIn.execute("{createvvset sq_set st_vol}");
        standIn.execute("{setqos -targettype vvset -maxlimitiops 10 sq_set}");
        // A second CPG is created as tier 0 and CPG_R5 as tier 1, so adaptive moves go from CPG_R5
        // up to sq_fast.
        standIn.execute("{createcpg sq_fast}");
        standIn.execute("{createaocfg -tier0cpg sq_fast -tier1cpg CPG_R5 sq_ao}");
        TPDGetSRVVSpaceOp vv = window(new TPDGetSRVVSpaceOp());
        vv.setVvFilterList(List.of(api.getProvisioningManager().getVolumeByName(array, "st_vol")));
        vv.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.VV_NAME));
        TPDSysReporterVVSpace volume = only(records(stats.getSRSpace(array, vv), TPDSysReporterVVSpace.class));
        assertEquals("st_vol", volume.getXitem());
        assertEquals(2048, volume.getVirtualSizeMB());
        assertEquals(2048, volume.getUserUsed());
        TPDGetSRVVSpaceOp cpg = window(new TPDGetSRVVSpaceOp());
        cpg.setUsrCpgFilterList(List.of(api.getProvisioningManager().getCpgByName(array, "CPG_R5")));
        // Summary data folds every volume in CPG_R5 into one row, whose user space is the base for
        // the move figure.
        cpg.setSummaryData(true);
        long used = only(records(stats.getSRSpace(array, cpg), TPDSysReporterVVSpace.class)).getUserUsed();
        TPDGetSRAoMovesOp ao = new TPDGetSRAoMovesOp(); // AO moves 1% an hour of the slower tier's space up
        ao.setArrayUID(array.getUID());
        long now = System.currentTimeMillis() / 1000;
        ao.setBeginTimeSeconds(String.valueOf(now - 900));
        ao.setEndTimeSeconds(String.valueOf(now));
        TPDSysReporterAoMoves move = (TPDSysReporterAoMoves) only(stats.getSRAoMoves(array, ao).getRecords());
        assertEquals(List.of(1, 0), List.of(move.getSrcTier(), move.getDstTier()));
        // used is in MiB: << 20 makes bytes, / 100 takes 1 %, and / 4 takes the 900-second quarter
        // hour. With used 2048 this gives 2147483648 / 100 / 4 = 5368709.12.
        assertEquals((used << 20) / 100.0 / 4, move.getMovedBytes(), 0.01);

        TPDGetSRLdSpaceOp ld = window(new TPDGetSRLdSpaceOp());
        ld.setCpgFilterList(List.of(api.getProvisioningManager().getCpgByName(array, "CPG_R5")));
        ld.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.LD_NAME));
        assertEquals("tp-1-sd-0.0", only(records(stats.getSRSpace(array, ld), TPDSysReporterData.class)).getXitem());
        // Adding an SSD filter to the same query must return no rows.
        ld.setDiskType(List.of(TPDSysReporterDiskType.SSD)); // the stand-in's disks are NL
        assertEquals(0, stats.getSRSpace(array, ld).getRecords().size());
        TPDGetSRPdSpaceOp pd = window(new TPDGetSRPdSpaceOp());
        pd.setSystemDisksList(disks(1, 2));
        pd.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.PDID));
        List<TPDSysReporterPdSpace> pds = records(stats.getSRSpace(array, pd), TPDSysReporterPdSpace.class);
        assertEquals(List.of("1", "2"), pds.stream().map(TPDSysReporterData::getXitem).toList());
        // Each disk holds a quarter of the CPG's user space, by integer division: 2048 / 4 = 512.
        assertEquals(used / 4, pds.get(0).getNormalUsedOK()); // the LDs spread over the 4 disks
        // A disk's used plus clean available space is its whole 1048576.
        assertEquals(1048576, pds.get(0).getNormalUsedOK() + pds.get(0).getNormalAvailClean());
        pd.setCapacity(true);
        // In capacity mode the rows are of the capacity type, one for each of the two disks.
        assertEquals(2, records(stats.getSRSpace(array, pd), TPDSysReporterPdSpaceCapacity.class).size());

        TPDGetSRStatCmpOp cmp = window(new TPDGetSRStatCmpOp());
        cmp.setNodeList(List.of(1));
        cmp.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.NODE));
        TPDSysReporterStatCmp cache = only(records(stats.getSRStatCmp(array, cmp), TPDSysReporterStatCmp.class));
        assertEquals("1", cache.getXitem());
        // Node 1's cache read hit rate is a fixed 90 %.
        assertEquals(90, cache.getReadHitPercent(), 0.001);
        // Free pages plus clean pages of node 1 add up to 65536.
        assertEquals(65536, cache.getPageFree() + cache.getPageClean(), 0.001);
        TPDSysReporterFlashCache flash = window(new TPDSysReporterFlashCache());
        flash.setNodeList(List.of(1));
        TPDSysReporterStatFlashCache fc = records(stats.getSRStats(array, flash), TPDSysReporterStatFlashCache.class).get(0);
        // The flash-cache report's read rate for node 1 must equal the cache report's.
        assertEquals(cache.getReadPsec(), fc.getReadsPerSec(), 0.001);
        assertEquals(0, fc.getFmpUsedPct(), 0.001); // no flash cache
        TPDGetSRStatQosOp qos = window(new TPDGetSRStatQosOp());
        qos.setVvsetNameFilterList(List.of("sq_set"));
        qos.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.TARGET_NAME));
        TPDSysReporterStatQos rule = only(records(stats.getSRStats(array, qos), TPDSysReporterStatQos.class));
        assertEquals("sq_set", rule.getTargetName());
        assertEquals(10, rule.getMaxLimitIops());
        long id = api.getProvisioningManager().getVolumeByName(array, "st_vol").getID(); // runs 10 + 7 id reads a second
        // The rule covers only st_vol, so its total is the volume's reads times 1.5; with id 2
        // that is 24 × 1.5 = 36.
        assertEquals((10 + 7 * id) * 1.5, rule.getIopsTotal(), 0.001);
        // Everything above the limit of 10 IOPS is rejected: with a total of 36, 26 are rejected.
        assertEquals(rule.getIopsTotal() - 10, rule.getTotalIoRejected(), 0.001);
    }

    @Test
    void regionIoDensityOfACpgsVolumes() throws Exception {
        TPDGetRegionIODensity op = new TPDGetRegionIODensity(api.getProvisioningManager().getCpgByName(array, "CPG_R5"));
        TPDRegionIODensityInfo info = stats.getRegionIODensityStats(op);
        TPDRegionIODensityInfoRecord row = (TPDRegionIODensityInfoRecord) only(info.getRecords());
        // The one region row spans st_vol's 2048 MiB, that is 2048 << 20 = 2147483648 bytes.
        assertEquals(2048L << 20, row.getSpaceBytes());
        assertTrue(info.getEndTime() >= info.getStartTime());
    }

    @Test
    void flashCacheMaximumComesFromTheNodes() throws Exception {
        assertEquals(TPDFlashCacheCapability.CAPABLE, api.getFlashCacheManager().getFlashCacheCapability(array.getUID()));
        // The maximum is summed over the two nodes, at 384 × 1024 each, giving 786432.
        assertEquals(2 * 384 * 1024, api.getFlashCacheManager().getMaxFlashCacheSize(array.getUID()));
    }

    @Test
    void flashCacheCreatedShowsInItsStateUntilRemoved() throws Exception {
        TPDFlashCacheManagerIfc fc = api.getFlashCacheManager();
        fc.createFlashCache(array.getUID(), new TPDFlashCacheCreateOp(64, TPDFlashCacheMode.SIMULATION, TPDFlashCacheRaid.RAID0));
        // The state is read, then the cache removed before any assertion, so a failing check
        // leaves no flash cache behind for the other tests.
        TPDFlashCacheState state = fc.getFlashCacheStateDirectFromArray(array.getUID());
        fc.removeFlashCache(array.getUID());
        assertEquals(TPDFlashCacheStatus.NORMAL, state.getStatus());
        assertEquals(TPDFlashCacheMode.SIMULATION, state.getConfiguredMode());
        assertEquals(64, state.getFlashCacheSizeInGiB());
        assertEquals(List.of("0", "1"), state.getNodeConfigs().stream().map(TPDFlashCacheNodeConfig::getNodeId).toList());
        // The 64 GiB are split over two nodes: 32 GiB each, that is 32 × 1024 = 32768 MiB.
        assertEquals(32 * 1024, state.getNodeConfigs().get(0).getSizeInMiB()); // split over the two nodes
        // After removal, the array reports no configured mode.
        assertEquals(TPDFlashCacheMode.NOT_CONFIGURED, fc.getFlashCacheStateDirectFromArray(array.getUID()).getConfiguredMode());
    }

    @Test
    void flashCachePolicyForTheSystemAndAVolumeSet() throws Exception {
        standIn.execute("{createvvset st_set st_vol}");
        TPDFlashCacheManagerIfc fc = api.getFlashCacheManager();
        // Enables the system-wide policy first, then disables it for st_set only; the state must
        // show both.
        fc.setFlashCachePolicy(array.getUID(), TPDFlashCachePolicyOp.makeGlobalPolicyEnableOp());
        fc.setFlashCachePolicy(array.getUID(), TPDFlashCachePolicyOp.makeVvSetPolicyDisableOp(List.of("st_set")));
        TPDFlashCacheState state = fc.getFlashCacheStateDirectFromArray(array.getUID());
        assertEquals(TPDFlashCachePolicy.ENABLED, state.getSysPolicy());
        // Exactly one volume set must carry its own policy, and it is st_set.
        TPDFlashCacheVvSetConfig set = only(state.getVvSetConfigs());
        assertEquals("st_set", set.getName());
        assertEquals(TPDFlashCachePolicy.DISABLED, set.getPolicy());
    }

    /** The caller's store: it keeps each sample the sampler adds. */
    private record CollectingStore(List<Map<String, RealTimeSample>> samples, AtomicInteger failuresLeft)
            implements SampleStore {
        /**
         * Starts the counter at 0, so this store never fails.
         */
        CollectingStore(final List<Map<String, RealTimeSample>> samples) {
            this(samples, new AtomicInteger());
        }

        @Override
        public void initializeStore(final String samplerUID) {
        }

        @Override
        public void addSamples(final long time, final String samplerUID, final String arrayUID,
                final Map<String, RealTimeSample> componentResponseMap) throws TPDException {
            // getAndUpdate returns the old count and lowers it without going below 0: with 1, the
            // first call sees 1 and throws, and later calls see 0 and store.
            if (failuresLeft.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                throw new TPDException("store is busy");
            }
            samples.add(componentResponseMap);
        }

        @Override
        public Map<Long, Map<RealTimeObjects, TPDSysReporterData>> getLatestRecord(final String samplerUID,
                final String component, final RealTimeMetricCalculator calculator, final List<RealTimeObjects> objects) {
            // Returns no records; the tests only read what addSamples collected.
            return Map.of();
        }

        @Override
        public Map<Long, Map<RealTimeObjects, TPDSysReporterData>> getAllRecords(final String samplerUID,
                final String component, final RealTimeMetricCalculator calculator, final List<RealTimeObjects> objects) {
            return Map.of();
        }

        @Override
        public void deleteAllSamples(final String samplerUID, final String component) {
        }

        @Override
        public void deleteAllSamples(final String samplerUID) {
        }
    }
}
