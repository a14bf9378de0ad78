/*
 * Drives the file manager end to end. It installs and starts file services, then makes and reads
 * back pools, servers, stores, shares, users, quotas, snapshots, antivirus and archive scans,
 * audit settings and user maps, and checks system reporter stats. JUnit gives methods without
 * @Order the default value Integer.MAX_VALUE / 2. The run order is therefore 1, 2, 3, then stop at
 * 99, then the faux tests 100 to 103, then the unordered tests, and removal last at
 * Integer.MAX_VALUE. The unordered tests share fsp_base, vfs_base and fst_base through base().
 * Most checks use named() to re-read fm's lists until a change appears.
 */
package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDFileManagerIfc;
import com.zennoro.inform.api.TPDStatsManagerIfc;
import com.zennoro.inform.data.base.ArrayLocale;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.file.TPDAuthProvider;
import com.zennoro.inform.data.file.TPDFileServiceFeaturesEnum;
import com.zennoro.inform.data.file.TPDFileServices;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.file.TPDFileStore;
import com.zennoro.inform.data.file.TPDFsAntivirusGlobal;
import com.zennoro.inform.data.file.TPDFsAntivirusScan;
import com.zennoro.inform.data.file.TPDFsArchiveScan;
import com.zennoro.inform.data.file.TPDFsArchivePolicy;
import com.zennoro.inform.data.file.TPDFsQuota;
import com.zennoro.inform.data.file.TPDFsQuotaType;
import com.zennoro.inform.data.file.TPDFsSnap;
import com.zennoro.inform.data.file.TPDFsUser;
import com.zennoro.inform.data.file.TPDFtpShare;
import com.zennoro.inform.data.file.TPDNfsAuditOption;
import com.zennoro.inform.data.file.TPDNfsOptions;
import com.zennoro.inform.data.file.TPDNfsShare;
import com.zennoro.inform.data.file.TPDRetentionMode;
import com.zennoro.inform.data.file.TPDSmbShare;
import com.zennoro.inform.data.file.TPDVirtualFileServer;
import com.zennoro.inform.data.file.TPDVirtualIp;
import com.zennoro.inform.data.file.op.TPDCreateFileStoragePool;
import com.zennoro.inform.data.file.op.TPDCreateFileStore;
import com.zennoro.inform.data.file.op.TPDCreateFsSnap;
import com.zennoro.inform.data.file.op.TPDCreateFsUser;
import com.zennoro.inform.data.file.op.TPDCreateFtpShare;
import com.zennoro.inform.data.file.op.TPDCreateNfsShare;
import com.zennoro.inform.data.file.op.TPDCreateSmbShare;
import com.zennoro.inform.data.file.op.TPDCreateVirtualFileServer;
import com.zennoro.inform.data.file.op.TPDCreateVirtualIp;
import com.zennoro.inform.data.file.op.TPDFileStoragePoolOp;
import com.zennoro.inform.data.file.op.TPDGenerateUsermapList;
import com.zennoro.inform.data.file.op.TPDGetFsArchiveFiles;
import com.zennoro.inform.data.file.op.TPDInstallFileService;
import com.zennoro.inform.data.file.op.TPDModifyFtpShare;
import com.zennoro.inform.data.file.op.TPDModifyNfsShare;
import com.zennoro.inform.data.file.op.TPDModifyObjectShare;
import com.zennoro.inform.data.file.op.TPDModifySmbGlobals;
import com.zennoro.inform.data.file.op.TPDModifySmbShare;
import com.zennoro.inform.data.file.op.TPDModifyVirtualIp;
import com.zennoro.inform.data.file.op.TPDRemoveFileService;
import com.zennoro.inform.data.file.op.TPDSetFileShare;
import com.zennoro.inform.data.file.op.TPDSetFsAd;
import com.zennoro.inform.data.file.op.TPDSetFsAntivirusVSE;
import com.zennoro.inform.data.file.op.TPDSetFsArchivePolicy;
import com.zennoro.inform.data.file.op.TPDSetFsAuditPolicy;
import com.zennoro.inform.data.file.op.TPDSetFsAuditSMBAuditOperation;
import com.zennoro.inform.data.file.op.TPDSetFsAuditSMBAuditOperationValue;
import com.zennoro.inform.data.file.op.TPDSetFsAuditSmb;
import com.zennoro.inform.data.file.op.TPDSetFsAuth;
import com.zennoro.inform.data.file.op.TPDSetFsMtu;
import com.zennoro.inform.data.file.op.TPDSetFsNfsv4Domain;
import com.zennoro.inform.data.file.op.TPDSetFsNodeIp;
import com.zennoro.inform.data.file.op.TPDSetFsNtp;
import com.zennoro.inform.data.file.op.TPDSetFsQuota;
import com.zennoro.inform.data.file.op.TPDSetObjectProfile;
import com.zennoro.inform.data.file.op.TPDStartFsArchiveScan;
import com.zennoro.inform.data.file.op.TPDStartStopFileService;
import com.zennoro.inform.data.file.op.TPDStopFsArchiveScan;
import com.zennoro.inform.data.port.op.TPDAddDeleteFsPort;
import com.zennoro.inform.data.provisioning.TPDSysReporterFsFpgStats;
import com.zennoro.inform.data.provisioning.op.TPDGetSRStatFsFpgOp;
import com.zennoro.inform.data.sysreporter.TPDSysReporterFsCpuStats;
import com.zennoro.inform.data.sysreporter.TPDSysReporterFsNetStats;
import com.zennoro.inform.data.sysreporter.TPDSysReporterFsNfsStats;
import com.zennoro.inform.data.sysreporter.TPDSysReporterFsSmbStats;
import com.zennoro.inform.data.sysreporter.TPDSysReporterResult;
import com.zennoro.inform.data.sysreporter.TPDSysReporterStatFsMem;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsCpuOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsMemOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsNetOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsNfsOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsSmbOp;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterGroupbyColumn;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterOp;
import com.zennoro.inform.data.task.TPDArrayTask;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * File services jobs against the stand-in, through TPDApi's file manager: install and start, then a pool, a
 * virtual file server, a store, shares, a user and a quota, a snapshot, antivirus, archiving and the user map,
 * each read back from the file poll. File services are installed first (the jobs after it need them); the pool,
 * server and store the later jobs work on are made on the stand-in itself. Last, the faux file manager's jobs
 * (-DuseFileManagerFaux=true, set and cleared by each test) keep what they make in the library's own store.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FileServicesJobsTest extends StandInTestBase {

    /**
     * One GiB in bytes, held as a long so that 3 * GIB, which is 3,221,225,472, does not overflow
     * int.
     */
    private static final long GIB = 1024L * 1024 * 1024;
    /**
     * Fetched once in load(), while useFileManagerFaux is unset. faux() is the only place that
     * asks api for a manager again.
     */
    private static TPDFileManagerIfc fm;

    @BeforeAll
    static void load() throws Exception {
        // The file services licence is sent to standIn before connectAndLoad.
        standIn.execute("{setstandinlicense fileenabled}");
        connectAndLoad();
        fm = api.getFileManager();
    }

    /**
     * Searches the list that the function fetches from fm, in order, and returns the first item
     * whose name equals wanted. It returns empty when there is no match, including for an empty
     * list. wanted is the receiver of equals, so an item with a null name just fails to match.
     * Each call fetches the list again, which makes the helper safe to call inside a poll.
     */
    private static <T> Optional<T> named(final Function<TPDFileManagerIfc, Iterable<T>> list, final Function<T, String> name,
            final String wanted) {
        for (T t : list.apply(fm)) {
            if (wanted.equals(name.apply(t))) {
                return Optional.of(t);
            }
        }
        return Optional.empty();
    }

    /**
     * Looks up a virtual file server by its vfs name, reading the server list afresh on every
     * call.
     */
    private static Optional<TPDVirtualFileServer> vfs(final String name) {
        return named(m -> m.getVirtualFileServers(array), TPDVirtualFileServer::getVfsName, name);
    }

    /** The pool fsp_base, its server vfs_base and store fst_base, made on the stand-in itself. */
    private static TPDVirtualFileServer base() throws TPDException {
        // Creation depends on vfs_base alone. Once vfs_base exists, every later call sends nothing
        // and only waits for the server and fst_base to be listed.
        if (vfs("vfs_base").isEmpty()) {
            // The order matters: the pool must exist before the server that names it, and both
            // before the store.
            standIn.execute("{createfpg -cpgname CPG_R5 -size 1G fsp_base}");
            standIn.execute("{createvfs -fspname fsp_base vfs_base}");
            standIn.execute("{createfstore -fspname fsp_base -vfsname vfs_base fst_base}");
        }
        // Commands sent to standIn reach fm's lists only after the library loads them, so the
        // helper waits until both the server and the store are listed.
        pollUntil(() -> vfs("vfs_base").isPresent()
                && named(m -> m.getFileStores(array), TPDFileStore::getFstoreName, "fst_base").isPresent());
        // The poll has just seen the server present, so get() has a value to return.
        return vfs("vfs_base").get();
    }

    @Test
    @Order(1)
    void fileServicesInstalled() throws Exception {
        // Installs on ports 0:2:1 and 1:2:1. The same op is reused below to trigger the refusal of
        // a repeat install.
        TPDInstallFileService install = new TPDInstallFileService(List.of("0:2:1", "1:2:1"));
        // The returned long is the array task's id, and it is looked up through the task manager
        // below.
        long task = fm.installFileServices(array, install);
        assertTrue(task > 0, "the array answers the task's id");
        // The installed flag and the task can show up in different polls, so the wait needs both.
        pollUntil(() -> fm.isFileServicesInstalled(array) && api.getTaskManager().getArrayTaskById(array, task) != null);
        TPDArrayTask installing = api.getTaskManager().getArrayTaskById(array, task);
        // Joins the task's name and its type's short description with one space.
        assertEquals("setfs install background_command", installing.getName() + " " + installing.getType().getShortDescription());
        assertEquals(2, fm.getFileServices(array).getFsNodes().size());
        // Installed but not yet started, since starting is test 2.
        assertTrue(fm.isFileServicesStopped(array));
        assertTrue(fm.getFileServiceFeatures(array).hasFeature(TPDFileServiceFeaturesEnum.UserMap));
        // The list of available features must not contain an empty string.
        assertTrue(!fm.getFileServiceFeatures(array).getAvailableFileServiceFeatures().contains(""), "no empty feature");
        // A second install with the same op must throw.
        String again = assertThrows(TPDException.class, () -> fm.installFileServices(array, install)).getMessage();
        // The message is matched against the English catalogue text that api returns for
        // FS_ALREADY_CONFIGURED, not against a fixed string.
        assertTrue(again.contains(api.getUnityCatalog(array.getUID(), ArrayLocale.ENGLISH).get("FS_ALREADY_CONFIGURED")), again);
    }

    @Test
    @Order(2)
    void fileServicesStarted() throws Exception {
        // Starts nodes 0 and 1. The positive return value is the start task's id.
        assertTrue(fm.startFileServices(array, new TPDStartStopFileService(List.of(0, 1))) > 0);
        // Running shows only after a later poll, so the test waits for it.
        pollUntil(() -> fm.isFileServicesRunning(array));
    }

    /**
     * Asserts exactly one record first, so an empty result fails the assertion rather than
     * throwing on get(0). The unchecked cast to T fails only where the caller uses the record as
     * the wrong type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T one(final TPDSysReporterResult result) {
        assertEquals(1, result.getRecords().size());
        return (T) result.getRecords().get(0);
    }

    /**
     * Stamps array's UID on the op and returns the same op, so a new op can be made and set up in
     * one expression.
     */
    private static <T extends TPDSysReporterOp> T on(final T op) {
        op.setArrayUID(array.getUID());
        return op;
    }

    @Test
    @Order(3)
    void systemReporterStatsFollowAPoolOnItsNode() throws Exception {
        // Adds the system reporter licence just before the first stats request.
        standIn.execute("{setstandinlicense srenabled}");
        standIn.execute("{createfpg -cpgname CPG_R5 -size 1G -primarynode 1 fsp_sr}"); // node 1's only pool
        standIn.execute("{createvfs -fspname fsp_sr vfs_sr}");
        standIn.execute("{createfstore -fspname fsp_sr -vfsname vfs_sr fst_sr}");
        // Makes nfs_sr and smb_sr on fst_sr, one share of each kind.
        for (String kind : List.of("nfs", "smb")) {
            standIn.execute("{createfshare " + kind + " -fspname fsp_sr -vfsname vfs_sr -fstorename fst_sr " + kind + "_sr}");
        }
        // The stats op needs the library's own pool object, so the test waits until fsp_sr is
        // listed.
        pollUntil(() -> fm.getFileStoragePool(array, "fsp_sr") != null);
        TPDStatsManagerIfc stats = api.getStatsManager();
        TPDGetSRStatFsFpgOp fpg = on(new TPDGetSRStatFsFpgOp());
        fpg.setFileProvisioningGroupList(List.of(fm.getFileStoragePool(array, "fsp_sr")));
        fpg.setGroupbyColumns(List.of(TPDSysReporterGroupbyColumn.FPG_NAME));
        // Grouping by FPG name over a one-pool list yields one record, and getXitem carries the
        // pool's name.
        TPDSysReporterFsFpgStats pool = one(stats.getSRStats(array, fpg));
        assertEquals("fsp_sr", pool.getXitem());
        // Capacity is counted in 8192-byte blocks, so 1 GiB gives 1,073,741,824 / 8192 = 131,072
        // blocks.
        assertEquals(GIB / 8192, pool.getTotalBlocks(), 0.01);
        assertEquals(1, pool.getCreates(), 0.01); // its one store
        double reads = pool.getNumReads(); // the node runs: the pool reads, the node carries its I/O
        // reads is the base that the node figures below are checked against, so it must be above
        // zero for those checks to mean anything.
        assertTrue(reads > 0);
        TPDGetSRStatFsCpuOp cpu = on(new TPDGetSRStatFsCpuOp());
        cpu.setNodeList(List.of(1));
        // CPU use on node 1 is expected to be a tenth of the pool's reads. For example, 500 reads
        // would give 50.0.
        assertEquals(reads / 10, ((TPDSysReporterFsCpuStats) one(stats.getSRStats(array, cpu))).getUsagePercentage(), 0.01);
        TPDGetSRStatFsMemOp mem = on(new TPDGetSRStatFsMemOp());
        mem.setNodeList(List.of(1));
        // Memory use is expected at a fixed 15 percent, whatever the reads are.
        assertEquals(15, ((TPDSysReporterStatFsMem) one(stats.getSRStatFsMem(array, mem))).getMemusagePct(), 0.01);
        TPDGetSRStatFsNetOp net = on(new TPDGetSRStatFsNetOp());
        net.setNodeFilterList(List.of(1));
        // Transmitted bytes are expected to be reads times 8192. For example, 500 reads give
        // 4,096,000.
        assertEquals(reads * 8192, ((TPDSysReporterFsNetStats) one(stats.getSRStats(array, net))).getTxBytes(), 0.01);
        TPDGetSRStatFsNfsOp nfs = on(new TPDGetSRStatFsNfsOp());
        nfs.setNodeList(List.of(1));
        // NFS v3 reads are expected to be half the pool's reads.
        assertEquals(reads / 2, ((TPDSysReporterFsNfsStats) one(stats.getSRStats(array, nfs))).getV3Read(), 0.01);
        TPDGetSRStatFsSmbOp smb = on(new TPDGetSRStatFsSmbOp());
        smb.setNodeList(List.of(1));
        // One SMB connection is expected, whatever the reads are.
        assertEquals(1, ((TPDSysReporterFsSmbStats) one(stats.getSRStats(array, smb))).getConnections(), 0.01);
    }

    @Test
    void poolCreated() throws Exception {
        // The 2 GiB capacity is given in bytes, 2,147,483,648, and is read back as that exact
        // number.
        long task = fm.createFileStoragePool(array, new TPDCreateFileStoragePool("fsp_create", 2 * GIB, "CPG_R5", "pool", 0));
        assertTrue(task > 0);
        pollUntil(() -> fm.getFileStoragePool(array, "fsp_create") != null);
        TPDFileStoragePool pool = fm.getFileStoragePool(array, "fsp_create");
        assertEquals(2 * GIB, pool.getCapacity());
        assertEquals("pool", pool.getComment());
    }

    @Test
    void poolGrown() throws Exception {
        // The pool is made through standIn at 1 GiB, so only the grow goes through the library.
        standIn.execute("{createfpg -cpgname CPG_R5 -size 1G fsp_grow}");
        pollUntil(() -> fm.getFileStoragePool(array, "fsp_grow") != null);
        TPDFileStoragePoolOp grow = new TPDFileStoragePoolOp();
        // The requested size adds to the current capacity. 1 GiB plus 2 GiB gives the 3 GiB that
        // the poll waits for.
        grow.setRequestedSize(2 * GIB);
        assertTrue(fm.growFileStoragePool(fm.getFileStoragePool(array, "fsp_grow"), grow) > 0);
        pollUntil(() -> fm.getFileStoragePool(array, "fsp_grow").getCapacity() == 3 * GIB);
    }

    @Test
    void poolRemoved() throws Exception {
        standIn.execute("{createfpg -cpgname CPG_R5 -size 1G fsp_remove}");
        pollUntil(() -> fm.getFileStoragePool(array, "fsp_remove") != null);
        // Removal returns a task id. The pool is gone once getFileStoragePool returns null on a
        // later poll.
        assertTrue(fm.removeFileStoragePool(fm.getFileStoragePool(array, "fsp_remove")) > 0);
        pollUntil(() -> fm.getFileStoragePool(array, "fsp_remove") == null);
    }

    @Test
    void virtualFileServerCreated() throws Exception {
        // The pool is not polled for, because the server create only names it.
        standIn.execute("{createfpg -cpgname CPG_R5 -size 1G fsp_vfs}");
        TPDCreateVirtualFileServer create = new TPDCreateVirtualFileServer("vfs_create", "fsp_vfs", "server");
        // Two addresses, both with VLAN tag 10 and a /24 mask. The read-back keeps their order.
        create.setVips(List.of(new TPDVirtualIp(null, null, null, 10, "255.255.255.0", "127.0.0.50"),
                new TPDVirtualIp(null, null, null, 10, "255.255.255.0", "127.0.0.51")));
        assertTrue(fm.createVirtualFileServer(array, create) > 0);
        pollUntil(() -> vfs("vfs_create").isPresent());
        assertEquals("fsp_vfs", vfs("vfs_create").get().getFspName());
        List<TPDVirtualIp> vips = vfs("vfs_create").get().getVips();
        assertEquals(List.of("127.0.0.50", "127.0.0.51"), vips.stream().map(TPDVirtualIp::getAddress).toList());
        // The FQDNs are checked in a separate wait on a fresh read of the server, because the vips
        // list taken above is a snapshot that is not read again.
        await().atMost(java.time.Duration.ofSeconds(30)).until(() -> List.of("vfs_create", "vfs_create")
                .equals(vfs("vfs_create").get().getVips().stream().map(TPDVirtualIp::getFQDN).toList())); // the server's name
        // The VLAN tag comes from that earlier snapshot of the second vip.
        assertEquals(10, vips.get(1).getVlanTag());
        assertEquals("server", vfs("vfs_create").get().getComment());
    }

    @Test
    void fileStoreCreated() throws Exception {
        base();
        // Puts the new store on the pool and server that base() supplied.
        fm.createFileStore(array, new TPDCreateFileStore("fst_create", "fsp_base", "vfs_base", "store"));
        pollUntil(() -> named(m -> m.getFileStores(array), TPDFileStore::getFstoreName, "fst_create").isPresent());
        TPDFileStore store = named(m -> m.getFileStores(array), TPDFileStore::getFstoreName, "fst_create").get();
        assertEquals("vfs_base", store.getVfsName());
        assertEquals("store", store.getComment());
    }

    @Test
    void nfsShareCreated() throws Exception {
        base();
        // An NFS share in directory nfsdir on fst_base for client 10.0.0.5.
        fm.createNfsShare(array, new TPDCreateNfsShare("nfs_create", "fsp_base", "vfs_base", "fst_base", "nfsdir", "nfs",
                new TPDNfsOptions(), List.of("10.0.0.5"), true));
        pollUntil(() -> named(m -> m.getNfsShares(array), TPDNfsShare::getShareName, "nfs_create").isPresent());
        TPDNfsShare share = named(m -> m.getNfsShares(array), TPDNfsShare::getShareName, "nfs_create").get();
        assertEquals("fst_base", share.getFstoreName());
        assertEquals("nfsdir", share.getShareDir());
        // The share is removed, and the test waits for it to go, so fst_base does not keep it.
        fm.removeNfsShare(share);
        pollUntil(() -> named(m -> m.getNfsShares(array), TPDNfsShare::getShareName, "nfs_create").isEmpty());
    }

    @Test
    void nfsShareKeepsItsAuditOptions() throws Exception {
        base();
        TPDNfsOptions options = new TPDNfsOptions();
        // Exactly one audit option is set, and the read-back must list that one alone.
        options.addAuditOption(TPDNfsAuditOption.AUDIT_READ);
        fm.createNfsShare(array, new TPDCreateNfsShare("nfs_audit", "fsp_base", "vfs_base", "fst_base", "auditdir", "nfs",
                options, List.of("10.0.0.5"), true));
        pollUntil(() -> named(m -> m.getNfsShares(array), TPDNfsShare::getShareName, "nfs_audit").isPresent());
        TPDNfsShare share = named(m -> m.getNfsShares(array), TPDNfsShare::getShareName, "nfs_audit").get();
        assertEquals(List.of(TPDNfsAuditOption.AUDIT_READ), share.getOptions().getAuditOperations());
        // Removes this share as well, so fst_base is left without it.
        fm.removeNfsShare(share);
        pollUntil(() -> named(m -> m.getNfsShares(array), TPDNfsShare::getShareName, "nfs_audit").isEmpty());
    }

    @Test
    void smbShareCreated() throws Exception {
        base();
        fm.createSmbShare(array, new TPDCreateSmbShare("smb_create", "fsp_base", "vfs_base", "fst_base", "smbdir", "smb",
                null, null, null, null, null, null, null, true));
        pollUntil(() -> named(m -> m.getSmbShares(array), TPDSmbShare::getShareName, "smb_create").isPresent());
        assertEquals("smb", named(m -> m.getSmbShares(array), TPDSmbShare::getShareName, "smb_create").get().getComment());
    }

    @Test
    void smbShareRemoved() throws Exception {
        base();
        // Made through standIn, so only the remove goes through the library.
        standIn.execute("{createfshare smb -fspname fsp_base -vfsname vfs_base -fstorename fst_base smb_remove}");
        pollUntil(() -> named(m -> m.getSmbShares(array), TPDSmbShare::getShareName, "smb_remove").isPresent());
        fm.removeSmbShare(named(m -> m.getSmbShares(array), TPDSmbShare::getShareName, "smb_remove").get());
        pollUntil(() -> named(m -> m.getSmbShares(array), TPDSmbShare::getShareName, "smb_remove").isEmpty());
    }

    @Test
    void sharesChangedAndRemoved() throws Exception {
        // Uses its own pool, server and store, so the count of four shares per pool below counts
        // only the shares made here.
        standIn.execute("{createfpg -cpgname CPG_R5 -size 1G fsp_shares}");
        standIn.execute("{createvfs -fspname fsp_shares vfs_shares}");
        standIn.execute("{createfstore -fspname fsp_shares -vfsname vfs_shares fst_shares}");
        // Makes nfs_s, smb_s and obj_s through standIn. The FTP share comes next, through the
        // library.
        for (String kind : List.of("nfs", "smb", "obj")) {
            standIn.execute("{createfshare " + kind + " -fspname fsp_shares -vfsname vfs_shares -fstorename fst_shares " + kind + "_s}");
        }
        fm.createFtpShare(array, new TPDCreateFtpShare("fsp_shares", "vfs_shares", "fst_shares", "ftp_s", null, null, null, true, null)); // with ssl
        // Four shares in all: three from standIn and the FTP share.
        pollUntil(() -> fm.getFileStoragePool(array, "fsp_shares") != null
                && fm.getAllFileShares(fm.getFileStoragePool(array, "fsp_shares")).size() == 4);
        TPDFileStoragePool pool = fm.getFileStoragePool(array, "fsp_shares");
        TPDModifyNfsShare nfs = new TPDModifyNfsShare();
        nfs.setShareName("nfs_s"); // the share's name given: still sent as the trailing name
        TPDModifySmbShare smb = new TPDModifySmbShare();
        TPDModifyObjectShare obj = new TPDModifyObjectShare();
        TPDModifyFtpShare ftp = new TPDModifyFtpShare();
        // All four change ops get the same comment, so the poll below can wait for four "changed"
        // shares.
        for (TPDSetFileShare change : List.of(nfs, smb, obj, ftp)) {
            change.setComment("changed");
        }
        // Checked before the modify, so that the ssl assertion after it shows the modify turned
        // ssl on.
        assertFalse(fm.getObjectShares(pool).getFirst().isSsl(), "made without -ssl");
        smb.setAccessBasedEnumeration(true);
        obj.setSsl(true);
        fm.modifyNfsShare(fm.getNfsShares(pool).getFirst(), nfs);
        fm.modifySmbShare(fm.getSmbShares(pool).getFirst(), smb);
        fm.modifyObjectShare(fm.getObjectShares(pool).getFirst(), obj);
        fm.modifyFtpShare(fm.getFtpShares(pool).getFirst(), ftp);
        // All four comments must change before the flag checks.
        pollUntil(() -> fm.getAllFileShares(pool).stream().filter(s -> "changed".equals(s.getComment())).count() == 4);
        assertTrue(fm.getSmbShares(pool).getFirst().getAccessBasedEnumeration() && fm.getObjectShares(pool).getFirst().isSsl()
                && fm.getFtpShares(pool).getFirst().isSsl());
        smb.setAccessBasedEnumeration(false); // each flag turned off again
        obj.setSsl(false);
        // The FTP share's ssl was on from its create, so this turns it off without having turned
        // it on in this test.
        ftp.setSsl(false);
        fm.modifySmbShare(fm.getSmbShares(pool).getFirst(), smb);
        fm.modifyObjectShare(fm.getObjectShares(pool).getFirst(), obj);
        fm.modifyFtpShare(fm.getFtpShares(pool).getFirst(), ftp);
        pollUntil(() -> !fm.getSmbShares(pool).getFirst().getAccessBasedEnumeration() && !fm.getObjectShares(pool).getFirst().isSsl()
                && !fm.getFtpShares(pool).getFirst().isSsl());
        // FTP shares are removed one at a time; the other three kinds are removed pool-wide.
        fm.removeFtpShare(fm.getFtpShares(pool).getFirst());
        fm.removeNfsShares(pool);
        fm.removeSmbShares(pool);
        fm.removeObjectShares(pool);
        pollUntil(() -> fm.getAllFileShares(pool).isEmpty());
    }

    @Test
    void virtualIpsAndSettingsReadBack() throws Exception {
        standIn.execute("{createfpg -cpgname CPG_R5 -size 1G fsp_vip}");
        standIn.execute("{createvfs -fspname fsp_vip vfs_vip}");
        standIn.execute("{createfstore -fspname fsp_vip -vfsname vfs_vip fst_vip}");
        standIn.execute("{createfshare ftp -fspname fsp_vip -vfsname vfs_vip -fstorename fst_vip -shareip 10.0.22.51 ftp_vip}");
        pollUntil(() -> vfs("vfs_vip").isPresent());
        // Both vips are made in this order, and index 0 is later treated as 10.0.22.5.
        for (String address : List.of("10.0.22.5", "10.0.22.51")) {
            fm.createVirtualIp(vfs("vfs_vip").get(), new TPDCreateVirtualIp(null, "vfs_vip", address, "255.255.255.0", 0));
        }
        // getVips can be null until vips are loaded, so it is checked for null before its size is
        // read.
        pollUntil(() -> vfs("vfs_vip").get().getVips() != null && vfs("vfs_vip").get().getVips().size() == 2
                && named(m -> m.getFtpShares(array), TPDFtpShare::getShareName, "ftp_vip").isPresent());
        TPDVirtualFileServer server = vfs("vfs_vip").get();
        assertEquals(List.of("10.0.22.5"), fm.getFreeVfsIps(server).stream().map(TPDVirtualIp::getAddress).toList());
        TPDModifyVirtualIp change = new TPDModifyVirtualIp();
        change.setIpAddress("10.0.22.6");
        assertTrue(fm.modifyVirtualIp(server, server.getVips().get(0), change) > 0);
        pollUntil(() -> "10.0.22.6".equals(vfs("vfs_vip").get().getVips().get(0).getAddress()));
        // Removes the first vip from a fresh read, which leaves one.
        fm.removeVirtualIp(server, vfs("vfs_vip").get().getVips().get(0));
        pollUntil(() -> vfs("vfs_vip").get().getVips().size() == 1);

        // The global settings are sent back to back with no wait between them. A single poll after
        // the last one comes before all of them are read back.
        fm.setFsMtu(array, new TPDSetFsMtu(9000));
        fm.setFsNodeIp(array, new TPDSetFsNodeIp(0, "10.0.23.10", "255.255.255.0", 0));
        fm.setFsNtpServers(array, new TPDSetFsNtp(List.of("10.0.23.1", "10.0.23.2")));
        fm.setFsNfsV4Domain(array, new TPDSetFsNfsv4Domain("example.test"));
        TPDSetFsAd ad = new TPDSetFsAd();
        ad.setDomain("corp.example.test");
        ad.setUser("admin");
        ad.setPassword("secret");
        fm.setFsAd(array, ad);
        TPDModifySmbGlobals smb = new TPDModifySmbGlobals();
        smb.setEnableOpLocks(true);
        smb.setEnableSmbLeases(false);
        fm.setSmbGlobals(array, smb);
        fm.addDeleteFsPort(array, new TPDAddDeleteFsPort("0:3:1", true));
        fm.setObjectProfile(array, new TPDSetObjectProfile(true, 30, 100, List.of("80", "8080"), null, null, null));
        pollUntil(() -> fm.getObjectProfile(array) != null);
        TPDFileServices fs = fm.getFileServices(array);
        assertEquals(9000, fs.getFsNodes().get(0).getMtu());
        assertEquals("10.0.23.10", fs.getFsNodeIps().get(0).getIpAddress());
        assertEquals(List.of("10.0.23.1", "10.0.23.2"), fs.getFsNtpInfo().getServers());
        assertEquals("example.test", fs.getNfsv4Domain());
        // The domain corp.example.test is expected to read back with the NetBIOS name CORP.
        assertEquals("CORP", fs.getFsAd().getNetbios());
        assertTrue(fm.getSmbGlobals(array).getEnableOpLocks() && !fm.getSmbGlobals(array).getEnableSmbLeases());
        // The port 0:3:1 added above must appear in at least one node's NSP list.
        assertTrue(fs.getFsNodes().stream().anyMatch(n -> n.getNspList().contains("0:3:1")));
        assertEquals(List.of("80", "8080"), fm.getObjectProfile(array).getPorts());
        assertEquals(100, fm.getObjectProfile(array).getMaxClients());
        smb.setEnableOpLocks(false); // flags turned off; a partial setting keeps the ports
        fm.setSmbGlobals(array, smb);
        // The first argument false is what the poll reads back as getKeepAlive. Max clients moves
        // from 100 to 200.
        fm.setObjectProfile(array, new TPDSetObjectProfile(false, null, 200, null, null, null, null));
        pollUntil(() -> fm.getObjectProfile(array).getMaxClients() == 200 && !fm.getObjectProfile(array).getKeepAlive()
                && !fm.getSmbGlobals(array).getEnableOpLocks());
        assertEquals(List.of("80", "8080"), fm.getObjectProfile(array).getPorts());
    }

    @Test
    void userCreated() throws Exception {
        // A user with user id 2001, read back by name.
        fm.createFsUser(array, new TPDCreateFsUser("fsu_create", "Secret123", true, 2001L, null, null, null));
        pollUntil(() -> named(m -> m.getFsUsers(array), TPDFsUser::getName, "fsu_create").isPresent());
        assertEquals(2001L, named(m -> m.getFsUsers(array), TPDFsUser::getName, "fsu_create").get().getUserID());
    }

    @Test
    void quotaSet() throws Exception {
        TPDVirtualFileServer server = base();
        // Of the four limits, the second is expected back as the hard capacity and the third as
        // the soft file count.
        fm.setFsQuota(server, new TPDSetFsQuota(TPDFsQuotaType.USER, "fsp_base", "vfs_base", "fsu_quota", 100L, 200L, 10L, 20L));
        pollUntil(() -> named(m -> m.getFsQuotas(array), TPDFsQuota::getKeyName, "fsu_quota").isPresent());
        TPDFsQuota quota = named(m -> m.getFsQuotas(array), TPDFsQuota::getKeyName, "fsu_quota").get();
        assertEquals(200L, quota.getHardCapacity());
        assertEquals(10L, quota.getSoftFile());
        assertEquals(TPDFsQuotaType.USER, quota.getType());
        for (TPDFsQuota q : fm.getFsQuotas(array)) { // the last quota removed: none listed
            // Removes every quota listed on the array, including any made by other tests, before
            // waiting for an empty list.
            fm.removeFsQuota(q);
        }
        pollUntil(() -> fm.getFsQuotas(array).isEmpty());
    }

    @Test
    void snapshotCreated() throws Exception {
        base();
        // The returned name ends in _daily, and the poll then looks up that exact name.
        String snap = fm.createFsSnap(array, new TPDCreateFsSnap(null, "fsp_base", "vfs_base", "fst_base", "daily"));
        assertTrue(snap.endsWith("_daily"), snap);
        pollUntil(() -> named(m -> m.getFsSnaps(array), TPDFsSnap::getName, snap).isPresent());
        assertEquals("fst_base", named(m -> m.getFsSnaps(array), TPDFsSnap::getName, snap).get().getFstoreName());
    }

    @Test
    void antivirusServiceStarted() throws Exception {
        fm.startFsAntivirusService(array);
        // The status is read right after each call, with no poll in between.
        assertEquals(Boolean.TRUE, fm.getFsAntivirusServiceStatus(array));
        fm.stopFsAntivirusService(array);
        assertEquals(Boolean.FALSE, fm.getFsAntivirusServiceStatus(array));
    }

    @Test
    void archivePolicySet() throws Exception {
        TPDVirtualFileServer server = base();
        // The returned task id must be positive. The policy is then found by the server's name.
        long task = fm.setFsArchivePolicy(server, new TPDSetFsArchivePolicy(TPDRetentionMode.ENTERPRISE, null, null, null,
                "30d", "1d", "1y", "2h", null, null, null));
        assertTrue(task > 0);
        pollUntil(() -> named(m -> m.getFsArchivePolicies(array), TPDFsArchivePolicy::getVfsName, "vfs_base").isPresent());
        // 30d, the first duration given, is expected back as the default period.
        assertEquals("30d", named(m -> m.getFsArchivePolicies(array), TPDFsArchivePolicy::getVfsName, "vfs_base").get()
                .getDefaultPeriod());
    }

    @Test
    void userMapEnabled() throws Exception {
        fm.setFsUsermapEnable(array, true);
        // The cached user-map globals are null until loaded, so the wait checks for null before
        // isEnable.
        await().atMost(java.time.Duration.ofSeconds(30)).until(() -> fm.getCachedFsUsermapGlobals(array) != null
                && fm.getCachedFsUsermapGlobals(array).isEnable());
    }

    @Test
    void userMapEntriesLoaded(@TempDir final Path dir) throws Exception {
        // Files.writeString returns the path it wrote, and that path is what the import is given.
        fm.importFsUsermapFile(array, Files.writeString(dir.resolve("map.txt"), "alice==bob\ncarol=>dave\n").toString());
        pollUntil(() -> fm.getFsUsermapEntries(array).size() == 2);
        List<String> entries = new ArrayList<>();
        fm.getFsUsermapEntries(array).forEach(e -> entries.add(e.getName()));
        // Both lists are sorted before the comparison, so the order of the entries does not
        // matter.
        assertEquals(List.of("alice==bob", "carol=>dave"), entries.stream().sorted().toList());
    }

    @Test
    void userMapLineWithoutOperatorIsSkipped(@TempDir final Path dir) throws Exception {
        // Four lines, one of which has neither == nor =>.
        fm.importFsUsermapFile(array, Files.writeString(dir.resolve("map2.txt"),
                "erin==fred\nno operator here\ngina=>hank\nivan==jack\n").toString());
        List<String> expected = List.of("erin==fred", "gina=>hank", "ivan==jack");
        // The poll needs the sorted names to equal the expected three exactly, so it does not pass
        // while the line without an operator is listed.
        pollUntil(() -> {
            List<String> names = new ArrayList<>();
            fm.getFsUsermapEntries(array).forEach(e -> names.add(e.getName()));
            return names.stream().sorted().toList().equals(expected);
        });
    }

    @Test
    @Order(99)
    void fileServicesStopped() throws Exception {
        // At order 99 this runs before the faux tests and before every unordered test.
        assertTrue(fm.stopFileServices(array, new TPDStartStopFileService(List.of(0, 1))) > 0);
        pollUntil(() -> fm.isFileServicesStopped(array));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void fileServicesRemoved() throws Exception {
        // Removal runs from the bottom level up: shares first, then stores, then servers, then
        // pools.
        for (TPDFileStoragePool pool : fm.getFileStoragePools(array)) { // the array removes file services with no pool left
            fm.removeNfsShares(pool);
            fm.removeSmbShares(pool);
            fm.removeObjectShares(pool);
            for (TPDFtpShare share : fm.getFtpShares(pool)) {
                fm.removeFtpShare(share);
            }
        }
        for (TPDFileStore store : fm.getFileStores(array)) {
            fm.removeFileStore(store);
        }
        for (TPDVirtualFileServer server : fm.getVirtualFileServers(array)) {
            fm.removeVirtualFileServer(server);
        }
        for (TPDFileStoragePool pool : fm.getFileStoragePools(array)) {
            fm.removeFileStoragePool(pool);
        }
        // Uninstalls from the same two ports the install used.
        assertTrue(fm.removeFileServices(array, new TPDRemoveFileService(List.of("0:2:1", "1:2:1"))) > 0);
        pollUntil(() -> !fm.isFileServicesInstalled(array));
        // Once file services are uninstalled, getFileServices returns null.
        assertEquals(null, fm.getFileServices(array));
    }

    /** Runs a job with the faux file manager (the property set for its call only). */
    private static <T> T faux(final FauxJob<T> job) throws Exception {
        // The property is set before api is asked for a manager and cleared in finally. A failing
        // job therefore does not leave the property set for later tests. System properties apply
        // to the whole JVM.
        System.setProperty("useFileManagerFaux", "true");
        try {
            return job.run(api.getFileManager());
        } finally {
            System.clearProperty("useFileManagerFaux");
        }
    }

    /**
     * Needed because java.util.function.Function cannot throw checked exceptions.
     */
    private interface FauxJob<T> {
        T run(TPDFileManagerIfc faux) throws Exception;
    }

    @Test
    @Order(100)
    void fauxFileServicesStarted() throws Exception {
        // Starts node 0 only, and reads the running state from the same faux manager.
        boolean running = faux(m -> {
            m.startFileServices(array, new TPDStartStopFileService(List.of(0)));
            return m.isFileServicesRunning(array);
        });
        assertTrue(running);
    }

    @Test
    @Order(101)
    void fauxPoolCreated() throws Exception {
        TPDFileStoragePool pool = faux(m -> {
            // The capacity is expected back as 3 * GIB, which is 3,221,225,472 bytes, and the
            // alternate node as 2.
            m.createFileStoragePool(array, new TPDCreateFileStoragePool("fsp_faux", 3 * GIB, "CPG_R5", null, 3));
            return m.getFileStoragePool(array, "fsp_faux");
        });
        assertEquals(3 * GIB, pool.getCapacity());
        assertEquals(2, pool.getAlternateNode());
    }

    @Test
    void authProvidersSet() throws Exception {
        // The comparison uses list equality, so the providers must read back as LDAP then LOCAL.
        List<TPDAuthProvider> providers = List.of(TPDAuthProvider.LDAP, TPDAuthProvider.LOCAL);
        fm.setFsAuth(array, new TPDSetFsAuth(providers));
        pollUntil(() -> providers.equals(fm.getFileServices(array).getFsAuthProviders()));
    }

    @Test
    @Order(102)
    void fauxVirtualFileServerCreatesItsPool() throws Exception {
        // The server is created without a pool name. It sets a requested size and a CPG instead,
        // and the checks expect a pool named vfs_faux of 1 GiB.
        TPDCreateVirtualFileServer create = new TPDCreateVirtualFileServer("vfs_faux", null, null);
        create.setVips(new ArrayList<>());
        create.setRequestedSize(GIB);
        create.setCpgName("CPG_R5");
        faux(m -> m.createVirtualFileServer(array, create));
        // Read through fm with no poll, once the faux call has returned.
        assertEquals("vfs_faux", vfs("vfs_faux").get().getFspName());
        assertEquals(GIB, fm.getFileStoragePool(array, "vfs_faux").getCapacity());
    }

    @Test
    @Order(103)
    void fauxFileStoreAndSnapshotCreated() throws Exception {
        // Makes the store and the snapshot in one faux call, and returns the snapshot's name for
        // the lookup below.
        String snap = faux(m -> {
            m.createFileStore(array, new TPDCreateFileStore("fst_faux", "fsp_faux", "vfs_faux", "faux"));
            return m.createFsSnap(array, new TPDCreateFsSnap(null, "fsp_faux", "vfs_faux", "fst_faux", "hourly"));
        });
        assertEquals("faux", named(m -> m.getFileStores(array), TPDFileStore::getFstoreName, "fst_faux").get().getComment());
        assertEquals("fst_faux", named(m -> m.getFsSnaps(array), TPDFsSnap::getName, snap).get().getFstoreName());
    }

    /**
     * Builds an antivirus engine entry at the given address, with port 1344 as a string.
     */
    private static TPDFsAntivirusGlobal engine(final String ip) {
        TPDFsAntivirusGlobal vse = new TPDFsAntivirusGlobal();
        vse.setVendorIPAddr(ip);
        vse.setVendorPort("1344");
        return vse;
    }

    @Test
    void antivirusAndArchiveScansRun(@TempDir final Path dir) throws Exception {
        base();
        fm.setFsAntivirusGlobals(array, new TPDSetFsAntivirusVSE(List.of(engine("10.0.23.21"), engine("10.0.23.22"))));
        // Two engines are set and one is removed, so the quarantine check below expects one
        // configured engine.
        fm.removeFsAntivirusGlobals(array, new TPDSetFsAntivirusVSE(engine("10.0.23.21")));
        // Removing an engine that was never set must throw.
        assertThrows(TPDException.class, () -> fm.removeFsAntivirusGlobals(array, new TPDSetFsAntivirusVSE(engine("10.0.23.9"))));
        fm.startFsAntivirusService(array);
        // The returned id is matched against getReportingId in the scan list.
        String id = fm.startFsAntivirusScan(array, "fsp_base", "vfs_base", "fst_base", null, false, null);
        // After this stop the scan is expected in state Paused.
        fm.stopFsAntivirusScan(array, "fsp_base", "vfs_base", "fst_base", true, id);
        TPDFsAntivirusScan scan = fm.getFsAntivirusScans(array, "vfs_base").stream().filter(x -> id.equals(x.getReportingId())).findFirst().get();
        assertEquals("fst_base Paused", scan.getFstoreName() + " " + scan.getState());
        assertEquals("1", fm.getFsAntivirusQuarantine(array, "fsp_base", "vfs_base").getNoOfScanEnginesConfigured());
        assertTrue(fm.startFsArchiveScan(array, new TPDStartFsArchiveScan("fsp_base", "vfs_base", "fst_base", null)) > 0);
        // The scan just started is taken as the first one listed for fst_base.
        TPDFsArchiveScan job = fm.getFsArchiveScans(array, "fsp_base", "vfs_base", "fst_base").get(0);
        // Stops with true, resumes, then stops with false. The results file then reports the scan
        // as stopped.
        fm.stopFsArchiveScan(array, new TPDStopFsArchiveScan(job, true));
        fm.resumeFsArchiveScan(array, job);
        fm.stopFsArchiveScan(array, new TPDStopFsArchiveScan(job, false));
        String scanResults = fm.getFsArchiveScanResults(array, job.getJobId(),
                named(m -> m.getFileStores(array), TPDFileStore::getFstoreName, "fst_base").get());
        // The results path names a local file, which the test deletes after reading it.
        assertEquals("/fsp_base/vfs_base/fst_base: stopped, 0 files validated, 0 skipped\n", Files.readString(Path.of(scanResults)));
        Files.delete(Path.of(scanResults));
        assertTrue(fm.removeFsArchiveScan(array, job) > 0);
        assertTrue(fm.getFsArchiveScans(array, "fsp_base", "vfs_base", "fst_base").isEmpty());
        // The input file lists a.txt and b.txt. The returned task id is used to fetch the results
        // into dir.
        long task = fm.getFsArchiveFiles(array, new TPDGetFsArchiveFiles("fsp_base", "vfs_base", "/fsp_base/vfs_base/fst_base",
                null, Files.writeString(dir.resolve("in.txt"), "a.txt\nb.txt\n").toString()));
        String results = fm.getFsArchiveResults(array, task, dir + "/");
        // The results name is relative to dir, and the second line holds b.txt's outcome.
        assertEquals("/fsp_base/vfs_base/fst_base/b.txt: getfsarchive files done", Files.readAllLines(dir.resolve(results)).get(1));
    }

    @Test
    void auditQuotaArchiveAndUserMapListServed() throws Exception {
        TPDVirtualFileServer server = base();
        // Audits every SMB Logon operation.
        fm.setFsAuditSmb(server, new TPDSetFsAuditSmb(null, null, Map.of(TPDSetFsAuditSMBAuditOperation.Logon,
                TPDSetFsAuditSMBAuditOperationValue.all)));
        fm.setFsAuditPolicy(server, new TPDSetFsAuditPolicy(null, null, "10M", null, null, "csv", "xml", null, null, null));
        // Both audit reads can be null before they are loaded, and the size check guards the reads
        // below.
        pollUntil(() -> fm.getFsAuditPolicy(array, "fsp_base", "vfs_base") != null && fm.getFsAuditSmb(array, "fsp_base", "vfs_base") != null
                && fm.getFsAuditPolicy(array, "fsp_base", "vfs_base").getSize() != null);
        assertEquals(Map.of(TPDSetFsAuditSMBAuditOperation.Logon, TPDSetFsAuditSMBAuditOperationValue.all),
                fm.getFsAuditSmb(array, "fsp_base", "vfs_base").getAuditOperationsMap());
        assertEquals("10M xml", fm.getFsAuditPolicy(array, "fsp_base", "vfs_base").getSize() + " "
                + fm.getFsAuditPolicy(array, "fsp_base", "vfs_base").getClient());
        // The first audit log is expected at smb.csv under the server's .admin/audit directory.
        assertEquals("/fsp_base/vfs_base/.admin/audit/smb.csv", fm.getFsAuditLogList(array, "fsp_base", "vfs_base").get(0).getLogFile());
        for (boolean replica : List.of(true, false)) { // the user and replica on, then off
            // Gives only the replica flag and the user name. The loop waits for each replica state
            // in turn.
            fm.setFsAuditPolicy(server, new TPDSetFsAuditPolicy(null, null, null, null, null, null, null, null, replica, "fsu_audit"));
            pollUntil(() -> "fsu_audit".equals(fm.getFsAuditPolicy(array, "fsp_base", "vfs_base").getUserName())
                    && Boolean.valueOf(replica).equals(fm.getFsAuditPolicy(array, "fsp_base", "vfs_base").getReplicaEnable()));
        }
        // The hard capacity of 300 is the value the restore must bring back.
        fm.setFsQuota(server, new TPDSetFsQuota(TPDFsQuotaType.USER, null, null, "fsu_archive", null, 300L, null, null));
        pollUntil(() -> named(m -> m.getFsQuotas(array), TPDFsQuota::getKeyName, "fsu_archive").isPresent());
        assertEquals("/fsp_base/vfs_base/.admin/Quotas/quotas_fsp_base_vfs_base.exports", fm.archiveFsQuotas(server));
        // Sets the capacity to 999 through standIn, outside the library, so the restore has a
        // change to undo.
        standIn.execute("{setfsquota -username fsu_archive -fspname fsp_base -vfsname vfs_base -hardcapacity 999}");
        pollUntil(() -> named(m -> m.getFsQuotas(array), TPDFsQuota::getKeyName, "fsu_archive").get().getHardCapacity() == 999L);
        // The restore brings back the archived 300.
        fm.restoreFsQuotas(server);
        pollUntil(() -> named(m -> m.getFsQuotas(array), TPDFsQuota::getKeyName, "fsu_archive").get().getHardCapacity() == 300L);
        standIn.execute("{createfsuser -userid 3001 fsu_listed}");
        TPDGenerateUsermapList list = new TPDGenerateUsermapList(TPDFsQuotaType.USER, TPDAuthProvider.LOCAL);
        // Generating the list is a task. Retrieving it with the same op returns a local file path,
        // which is deleted after the check.
        assertTrue(fm.generateUsermapList(array, list) > 0);
        Path users = Path.of(fm.retrieveUsermapList(array, list));
        // Each line has the form name:uid, so fsu_listed, made with id 3001, shows as
        // fsu_listed:3001.
        assertTrue(Files.readAllLines(users).contains("fsu_listed:3001"));
        Files.delete(users);
    }
}
