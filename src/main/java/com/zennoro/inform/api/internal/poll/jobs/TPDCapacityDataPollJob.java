/*
 * Computes capacity figures for one storage array, keyed by domain name and device type, and
 * publishes any change. _runDataPoll wraps the work in started and finished collection events and
 * takes one of two paths. pollFromArray fetches a ready capacity table from the connector, then
 * moves file-pool volume and LD space out of block volume space. pollLocal builds the table itself
 * by summing disks, volumes and LDs into pre-created TPDCapacity cells, then adds compaction and
 * dedup totals. Both paths end in compare, which diffs against the cached list. The table from
 * initializeCapacityTable is the mutable accumulator that every add helper writes into.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.hp.tpd.share.ServerConfig;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.array.TPDDiskChunks;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.capacity.TPDAllocated;
import com.zennoro.inform.data.capacity.TPDBaseVolumes;
import com.zennoro.inform.data.capacity.TPDCapacity;
import com.zennoro.inform.data.capacity.TPDCompaction;
import com.zennoro.inform.data.capacity.TPDCpgs;
import com.zennoro.inform.data.capacity.TPDData;
import com.zennoro.inform.data.capacity.TPDDedup;
import com.zennoro.inform.data.capacity.TPDFree;
import com.zennoro.inform.data.capacity.TPDSystem;
import com.zennoro.inform.data.capacity.TPDVolumes;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.layout.TPDVolumeLdMap;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLdData;
import com.zennoro.inform.data.provisioning.TPDLdUsage;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.TPDVolumeSpace;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedLd;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.datastore.immutable.IList;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * A data poll job for capacity.
 */
public class TPDCapacityDataPollJob
        extends TPDDataPollJob {

    /**
     * Passes the server, initial-load flag and completion latch straight to TPDDataPollJob; no
     * capacity-specific state is set here.
     */
    public TPDCapacityDataPollJob(final TPDCommInfo server, final boolean initialLoad,
            final CountDownLatch pollDoneSignal) {
        super(server, initialLoad, pollDoneSignal);
    }

    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        // Only CAPACITY is declared, the same component type reported to TPDEventsHandler in
        // _runDataPoll.
        return new TPDEventComponentType[] { TPDEventComponentType.CAPACITY };
    }

    @Override
    protected String getPollerName() {
        return "CapacityPoll";
    }

    @Override
    public void _runDataPoll() {

        // Start is reported before either path runs, and the finally block always sends the
        // matching finishedDataCollection, even when polling throws.
        TPDEventsHandler.getInstance().startedDataCollection(this.arrayUID, TPDEventComponentType.CAPACITY);

        try {
            // The array path needs both the server-wide switch not off and the per-array feature
            // enabled; calculate re-evaluates the same pair to decide whether to add efficiency
            // data.
            if (!ServerConfig.isCapacityFromArrayOff() && TPDFeature.CAPACITY_FROM_ARRAY.isEnabled(this.arrayUID)) {
                this.pollFromArray();
            } else {
                this.pollLocal();
            }
        } finally {
            TPDEventsHandler.getInstance().finishedDataCollection(this.arrayUID, TPDEventComponentType.CAPACITY);
        }
    }

    private void pollFromArray() {

        TPDConnector connector = TPDConnectUtil.getConnector(this.arrayUID);
        // A stop request or a missing connector ends the poll before compare, so the cached
        // capacity data stays as it was.
        if (this.stop || connector == null) {
            return;
        }
        // Rows are domain names and columns are device types, the same shape that
        // initializeCapacityTable builds for the local path.
        Table<String, TPDDevType, TPDCapacity> newCapacityTable = connector.getAllCapacity();
        // stop is checked again after the fetch, so a stop issued during the connector call
        // discards the fetched table.
        if (this.stop || newCapacityTable == null) {
            return;
        }
        // This edits the fetched cells in place, so it has to run before compare flattens and
        // stores them.
        this.separateFileFromBlock(newCapacityTable);
        compare(newCapacityTable);
    }

    private void pollLocal() {

        Table<String, TPDDevType, TPDCapacity> newCapacityTable = calculate();
        // A null table means calculate could not get the array, the connector or the LD list;
        // nothing is compared or stored then.
        if (newCapacityTable == null) {
            return;
        }

        compare(newCapacityTable);
    }

    /**
     * Diffs the new cells against the cached TPDCapacity list. Only when that yields a non-empty
     * notification does it store the new list, queue the notification and send per-domain
     * notifications, in that order.
     */
    private void compare(Table<String, TPDDevType, TPDCapacity> newCapacityTable) {

        this.dataPollersLogger.info(this.fullPollerName + ": START compare");

        try {
            final List<TPDCapacity> newCapacityList = new ArrayList<TPDCapacity>();
            // The compare utility and dataStore.put take lists, so the table is flattened and its
            // row and column keys are dropped.
            newCapacityList.addAll(newCapacityTable.values());

            // get the old data from the cache
            final List<TPDCapacity> cachedCapacity = this.dataStore.get(TPDCapacity.class, this.arrayUID).cloneList();

            // compare
            final TPDDataCompareResult results = TPDResultsUtil.compare(this.arrayUID,
                    TPDNotificationSubType.SYSTEM_CAPACITY, cachedCapacity, newCapacityList, false, true, false);

            // build notification
            final TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(this.arrayUID, results,
                    this.getOldestInitiatingEvent());
            // A null or empty notification means nothing differs from the cache, so the store, the
            // notification queue and the domain notifications are all skipped.
            if (notification == null || notification.isEmpty()) {
                // nothing to update
                return;
            }

            // update data store
            this.dataStore.put(newCapacityList, this.arrayUID);

            // add notification to queue
            this.notifTracker.addNotification(notification);

            // separate notifications
            this.sendDomainNotifications(results);
        } finally {
            // Logged in finally, so the STOP line appears even after an early return or an
            // exception.
            this.dataPollersLogger.info(this.fullPollerName + ": STOP compare");
        }
    }

    /**
     * Builds a second, zeroed table holding only file-storage-pool volume and LD space. For each
     * fetched cell it then takes that space out of block volumes and installs it as file volumes.
     * If the array, connector or compacted LD list is missing it returns early, and the fetched
     * table goes to compare unchanged.
     */
    private void separateFileFromBlock(Table<String, TPDDevType, TPDCapacity> newCapacity) {

        TPDStorageArray array = this.dataStore.get(this.arrayUID);
        if (array == null) {
            return;
        }

        // Initialize a volume table for file domains
        Table<String, TPDDevType, TPDCapacity> fileCapacity = this.initializeCapacityTable(array);

        // All file storage pool related volumes
        Set<String> fileVolumeNames = this.buildFileVolumeNames();
        // Only volumes named by some file pool are read, and each is flagged as file, so all of
        // their space lands in the file volumes of fileCapacity.
        Iterable<TPDVolume> fileVolumes = this.dataStore.getByNames(TPDVolume.class, this.arrayUID, fileVolumeNames);
        this.processVolumes(fileVolumes, fileVolumeNames, fileCapacity);

        TPDConnector connector = TPDConnectUtil.getConnector(this.arrayUID);
        if (connector == null) {
            return;
        }

        // All file storage pool related LDs
        Set<Long> fileLdIDs = this.buildFileLdIDs(connector, fileVolumeNames);
        // Only LDs behind file volumes are requested; every ID is in fileLdIDs, so processLds
        // routes all of them to the file side.
        List<TPDCompactedLd> fileLds = connector.getCompactedLds(fileLdIDs);
        if (fileLds == null) {
            return;
        }
        this.processLds(fileLds, fileLdIDs, fileCapacity);

        // Separate file related provisioning data from all the provisioning data
        newCapacity.cellSet().forEach(cell -> {
            // Cells are paired by the same domain and device-type keys. A fetched key missing from
            // fileCapacity yields null, and modifyOrigCapacityWithFile then leaves that cell
            // alone.
            this.modifyOrigCapacityWithFile(cell.getValue(), fileCapacity.get(cell.getRowKey(), cell.getColumnKey()));
        });
    }

    /**
     * The fetched cell's block volumes have the file figures subtracted, and its file volumes are
     * replaced. The cell is unchanged when either side lacks an allocated or volumes object.
     */
    private void modifyOrigCapacityWithFile(TPDCapacity origCapacity, TPDCapacity fileCapacity) {
        TPDVolumes blockVolumes = this.getVolumesCapacity(origCapacity, true);
        TPDVolumes fileVolumes = this.getVolumesCapacity(fileCapacity, false);

        if (blockVolumes == null || fileVolumes == null) {
            return;
        }

        blockVolumes.subtract(fileVolumes);

        // newFileVolumes is a separate object from the one held in fileCapacity, filled through
        // set from the file figures before it is attached to the fetched cell.
        TPDVolumes newFileVolumes = TPDVolumes.makeInitial();
        newFileVolumes.set(fileVolumes);
        origCapacity.getAllocated().setFileVolumes(newFileVolumes);
    }

    /**
     * Returns null when the capacity or its allocated section is missing; block chooses between
     * the block and file volumes of that section.
     */
    private TPDVolumes getVolumesCapacity(TPDCapacity capacity, boolean block) {
        if (capacity == null) {
            return null;
        }
        TPDAllocated allocated = capacity.getAllocated();
        if (allocated == null) {
            return null;
        }
        if (block) {
            return allocated.getBlockVolumes();
        }
        return allocated.getFileVolumes();
    }

    /**
     * Creates one fresh TPDCapacity per cell. Rows are every known domain plus NAME_NONE and the
     * overall key; columns are the array's available device types plus UNKNOWN, which holds the
     * all-types total for its row. Example: two domains and types FC and SSD give 4 rows by 3
     * columns, so 12 cells.
     */
    private Table<String, TPDDevType, TPDCapacity> initializeCapacityTable(TPDStorageArray array) {
        // build map of device type to domain to capacity object for easy look up later
        final List<TPDDevType> availableDevTypes = array.getAvailableDevTypes();
        // note that we also want to keep track of the overall domain
        Set<String> domainNames = new HashSet<String>(this.dataStore.getNames(TPDDomain.class, this.arrayUID));
        if (domainNames == null) {
            domainNames = new HashSet<String>();
        }
        // Volumes, LDs and CPGs with a null domain are counted under NAME_NONE, so that row has to
        // exist.
        domainNames.add(TPDDomain.NAME_NONE);
        // This row gathers every object whatever its domain; initialize gives its cells a null
        // domain.
        domainNames.add("SYSTEM_###_OVERALL_DOMAIN");

        // setup capacity objects and make indexed maps
        final Table<String, TPDDevType, TPDCapacity> domain2type2capacity = HashBasedTable.create();
        // If the available types already include UNKNOWN, the put after the inner loop replaces
        // that cell with another fresh one, since the table keeps one value per key pair.
        domainNames.forEach(domainName -> {
            availableDevTypes.forEach(
                    devType -> domain2type2capacity.put(domainName, devType, this.initialize(devType, domainName)));
            // also, setup a capacity object for the unknown type
            domain2type2capacity.put(domainName, TPDDevType.UNKNOWN,
                    this.initialize(TPDDevType.UNKNOWN, domainName));
        });
        return domain2type2capacity;
    }

    /**
     * Fills the table in a fixed order. Disks give total, failed, spare, allocated, free and
     * unavailable figures; volumes give block or file base volumes; LDs give system internal, CPG
     * and unmapped space. Compaction and dedup data come last, and only when the array path
     * condition is false. Returns null when the array, connector or compacted LD list is
     * unavailable.
     */
    private Table<String, TPDDevType, TPDCapacity> calculate() {
        this.dataPollersLogger.info(this.fullPollerName + ": START calculate");

        try {
            TPDStorageArray array = this.dataStore.get(this.arrayUID);
            if (array == null) {
                return null;
            }

            // Initialize all capacity obj
            final Table<String, TPDDevType, TPDCapacity> domain2type2capacity = this.initializeCapacityTable(array);

            // All file storage pool related information
            Set<String> fileVolumeNames = this.buildFileVolumeNames();

            // Disk figures do not depend on the file volume names; every disk goes to every domain
            // row.
            this.processDisks(array.getDisks(), domain2type2capacity);

            IList<TPDVolume> volumes = this.dataStore.get(TPDVolume.class, this.arrayUID);
            // All volumes are passed, and the file name set decides per volume whether it counts
            // as file or block.
            this.processVolumes(volumes, fileVolumeNames, domain2type2capacity);

            TPDConnector connector = TPDConnectUtil.getConnector(this.arrayUID);
            if (connector == null) {
                return null;
            }
            // Unlike separateFileFromBlock, all compacted LDs are requested here, so system LDs
            // and block CPG LDs are counted too.
            List<TPDCompactedLd> lds = connector.getCompactedLds();
            if (lds == null) {
                return null;
            }

            // IDs come from the volume-to-LD maps of the file volumes and decide which LDs count
            // toward file volumes.
            Set<Long> fileLDs = this.buildFileLdIDs(connector, fileVolumeNames);

            this.processLds(lds, fileLDs, domain2type2capacity);
            // Same condition as in _runDataPoll, read again at this point.
            final boolean bulkCapFromArraySupported = !ServerConfig.isCapacityFromArrayOff()
                    && TPDFeature.CAPACITY_FROM_ARRAY.isEnabled(this.arrayUID);
            final boolean capEfficiencyFromCpgSupported = TPDValidationUtil.isValidVersion(this.arrayUID,
                    "3.2.1.76", null);

            final Set<String> domainNames = domain2type2capacity.rowKeySet();
            // Arrays that pass the version check get CPG-level compaction and dedup sums; arrays
            // that fail it get sums over thin volumes. When the check passes but there are no
            // domain rows, neither runs.
            if (!bulkCapFromArraySupported) {
                if (capEfficiencyFromCpgSupported && domainNames != null && !domainNames.isEmpty()) {
                    this.setCapacityEfficiencyFromCpgs(domain2type2capacity);
                } else if (!capEfficiencyFromCpgSupported) {
                    this.setCapacityEfficiencyFromVVs(domain2type2capacity, array);
                }
            }
            return domain2type2capacity;
        } finally {
            this.dataPollersLogger.info(this.fullPollerName + ": STOP calculate");
        }
    }

    /**
     * Adds each CPG's virtual and used size into the compaction of its domain's UNKNOWN cell. CPGs
     * with dedup volumes also add written, DDS and DDC sizes and the volume count to that cell's
     * dedup. The same figures are summed in locals and written to the overall UNKNOWN cell at the
     * end. Example: CPGs in domains A and B with virtual sizes 100 and 50 give A 100, B 50 and
     * overall 150.
     */
    private void setCapacityEfficiencyFromCpgs(Table<String, TPDDevType, TPDCapacity> domain2type2capacity) {
        long systemVirtSz = 0L;
        long systemUsedSz = 0L;
        long systemTdvvCount = 0L;
        long systemDedupWritten = 0L;
        long systemDdcSize = 0L;
        long systemDdsSize = 0L;
        long domainDedupWritten;
        long domainDedupDdsSz;
        long domainDedupDdcSz;
        final IList<TPDCpg> cpgs = this.dataStore.get(TPDCpg.class, this.arrayUID);
        for (final TPDCpg cpg : cpgs) {
            // get correct domain (domain null -> NONE)
            final String cpgDomainName = (cpg.getDomain() == null) ? TPDDomain.NAME_NONE : cpg.getDomain();
            // A CPG whose domain has no row is skipped by continue before the system sums, so it
            // counts toward neither its domain nor the overall totals.
            TPDCapacity domainCapacity = domain2type2capacity.get(cpgDomainName, TPDDevType.UNKNOWN);
            if (domainCapacity == null) {
                continue;
            }
            // Add to the domain compaction total
            final TPDCompaction tpdCompactionDomain = domainCapacity.getCompaction();
            // Read, add, then write back, because several CPGs in one domain accumulate into the
            // same TPDCompaction.
            final long domainVirtSz = cpg.getVirtualSize() + tpdCompactionDomain.getVirtualSize();
            final long domainUsedSz = cpg.getUsedSize() + tpdCompactionDomain.getTotalUsedSize();
            tpdCompactionDomain.setVirtualSize(domainVirtSz);
            tpdCompactionDomain.setTotalUsedSize(domainUsedSz);

            // Add to system compaction total
            systemVirtSz += cpg.getVirtualSize();
            systemUsedSz += cpg.getUsedSize();

            // Add to the domain de-duplication total
            final TPDDedup tpdDedupDomain = domainCapacity.getDedup();
            domainDedupWritten = 0L;
            domainDedupDdsSz = 0L;
            domainDedupDdcSz = 0L;
            final long cpgTdvvCount = cpg.getTdvvCount();
            // Only CPGs with at least one dedup volume add dedup figures; a count of zero leaves
            // the domain dedup untouched.
            if (cpgTdvvCount > 0L) {
                domainDedupWritten = cpg.getTDVVWrittenSize() + tpdDedupDomain.getWrittenSize();
                domainDedupDdsSz = cpg.getDdsSize() + tpdDedupDomain.getDdsSize();
                domainDedupDdcSz = cpg.getTotalDDCSize() + tpdDedupDomain.getCollisionDataSize();
                tpdDedupDomain.setWrittenSize(domainDedupWritten);
                tpdDedupDomain.setDdsSize(domainDedupDdsSz);
                tpdDedupDomain.setCollisionDataSize(domainDedupDdcSz);
                tpdDedupDomain.setVolumesCount(cpgTdvvCount + tpdDedupDomain.getVolumesCount());
            }

            // Add to system de-duplication total
            if (cpgTdvvCount > 0L) {
                systemTdvvCount += cpgTdvvCount;
                systemDedupWritten += cpg.getTDVVWrittenSize();
                systemDdsSize += cpg.getDdsSize();
                systemDdcSize += cpg.getTotalDDCSize();
            }
        }

        // set collected compaction and de-duplication totals for the system domain
        final TPDCapacity systemCapacity = domain2type2capacity.get("SYSTEM_###_OVERALL_DOMAIN", TPDDevType.UNKNOWN);
        // The overall totals are set rather than added, so they replace whatever the overall cell
        // held before.
        if (systemCapacity != null) {
            // Compaction totals
            final TPDCompaction tpdCompactionSystem = systemCapacity.getCompaction();
            if (tpdCompactionSystem != null) {
                tpdCompactionSystem.setVirtualSize(systemVirtSz);
                tpdCompactionSystem.setTotalUsedSize(systemUsedSz);
            }
            // Deduplication totals
            final TPDDedup tpdDedupSystem = systemCapacity.getDedup();
            if (tpdDedupSystem != null) {
                tpdDedupSystem.setVolumesCount(systemTdvvCount);
                tpdDedupSystem.setWrittenSize(systemDedupWritten);
                tpdDedupSystem.setDdsSize(systemDdsSize);
                tpdDedupSystem.setCollisionDataSize(systemDdcSize);
            }
        }
    }

    /**
     * For each thin-provisioned volume, adds its virtual total and its used admin plus user space
     * to the compaction of its domain's UNKNOWN cell and to the overall compaction. Missing or
     * non-positive space figures count as 0. Example: virtual total 500, admin used 10 and user
     * used -1 add 500 virtual and 10 used.
     */
    private void setCapacityEfficiencyFromVVs(Table<String, TPDDevType, TPDCapacity> domain2type2capacity,
            final TPDStorageArray array) {
        // The store query selects this array's volumes whose isThinProvisioned attribute equals
        // true.
        final IList<TPDVolume> thinVVs = this.dataStore.get(TPDVolume.class, array.getUID(),
                "isThinProvisioned", true);
        if (thinVVs == null) {
            return;
        }
        TPDCapacity systemCapacity = domain2type2capacity.get("SYSTEM_###_OVERALL_DOMAIN", TPDDevType.UNKNOWN);
        if (systemCapacity == null) {
            systemCapacity = TPDCapacity.makeInitial();
            domain2type2capacity.put("SYSTEM_###_OVERALL_DOMAIN", TPDDevType.UNKNOWN, TPDCapacity.makeInitial());
        }
        final TPDCompaction systemCompaction = systemCapacity.getCompaction();
        for (final TPDVolume vv : thinVVs) {
            // A null volume domain is looked up under NAME_NONE, matching the row added in
            // initializeCapacityTable.
            final String vvDomainName = (vv.getDomain() == null) ? TPDDomain.NAME_NONE : vv.getDomain();
            final long virtSz = (vv.getVirtualSpace() != null)
                    ? ((vv.getVirtualSpace().getTotal() > 0L) ? vv.getVirtualSpace().getTotal() : 0L) : 0L;
            final long usedAdminSize = (vv.getAdminSpace() != null)
                    ? ((vv.getAdminSpace().getUsed() > 0L) ? vv.getAdminSpace().getUsed() : 0L) : 0L;
            final long usedUserSize = (vv.getUserSpace() != null)
                    ? ((vv.getUserSpace().getUsed() > 0L) ? vv.getUserSpace().getUsed() : 0L) : 0L;
            final long usedSz = usedAdminSize + usedUserSize;
            final TPDCapacity domainCapacity = domain2type2capacity.get(vvDomainName, TPDDevType.UNKNOWN);
            // A volume whose domain has no row still adds to the overall compaction below.
            if (domainCapacity != null) {
                final TPDCompaction domainCompaction = domainCapacity.getCompaction();
                domainCompaction.setVirtualSize(domainCompaction.getVirtualSize() + virtSz);
                domainCompaction.setTotalUsedSize(domainCompaction.getTotalUsedSize() + usedSz);
            }
            systemCompaction.setVirtualSize(systemCompaction.getVirtualSize() + virtSz);
            systemCompaction.setTotalUsedSize(systemCompaction.getTotalUsedSize() + usedSz);
        }
    }

    /**
     * Gathers the volume names listed by this array's file storage pools into one set. Names
     * shared by several pools collapse, and with no pools the set is empty, so every volume counts
     * as block.
     */
    private Set<String> buildFileVolumeNames() {
        Set<String> fileVVs = new HashSet<>();

        IList<TPDFileStoragePool> filePools = this.dataStore.get(TPDFileStoragePool.class, this.arrayUID);
        if (filePools != null) {
            filePools.forEach(filePool -> {
                List<String> vvs = filePool.getVvs();
                if (vvs != null && !vvs.isEmpty()) {
                    fileVVs.addAll(vvs);
                }
            });
        }
        return fileVVs;
    }

    /**
     * Calls the connector once per file volume name for its volume-to-LD map and unions the LD
     * IDs; a name with no map adds nothing.
     */
    private Set<Long> buildFileLdIDs(TPDConnector connector, Set<String> fileVolumeNames) {
        Set<Long> fileLDs = new HashSet<>();
        fileVolumeNames.forEach(fileVolumeName -> {
            TPDVolumeLdMap vvLdMap = connector.getVvLdMap(fileVolumeName);
            if (vvLdMap != null) {
                fileLDs.addAll(vvLdMap.getLdIds());
            }

        });
        return fileLDs;
    }

    /**
     * Turns each disk's chunk counts into sizes by multiplying by its chunk size, then spreads
     * them over the table. Example: chunk size 1024, normal usedOK 10, unusedFree 5, unusedUninit
     * 1, spare usedOK 2, unusedFree 3, unusedUninit 0. That gives spare 5120, spareUsed 2048,
     * spareUnused 3072, allocated (10+2+3+0)*1024 = 15360, free 6144, freeInit 5120 and freeUninit
     * 1024.
     */
    private void processDisks(List<TPDSystemDisk> disks,
            Table<String, TPDDevType, TPDCapacity> domain2type2capacity) {
        if (disks == null) {
            return;
        }
        for (final TPDSystemDisk disk : disks) {
            // calculate values for this disk
            final TPDDevType diskDevType = disk.getDevType();
            final long chunkSize = disk.getChunkSize();
            // The total comes from chunk count times chunk size whatever the disk state, so failed
            // disks still count toward total.
            final long totalSize = disk.getTotalChunks() * chunkSize;
            final long failedSize = disk.getFailedCapacity();
            // get normal and spare regions
            final TPDDiskChunks normalCh = disk.getNormalChunks();
            final TPDDiskChunks spareCh = disk.getSpareChunks();
            long spare = 0L;
            long spareUsed = 0L;
            long spareUnused = 0L;
            long free = 0L;
            long freeInit = 0L;
            long freeUninit = 0L;
            long allocated = 0L;
            long unavailable = 0L;
            // A FAILED disk keeps every split figure at 0 and adds only its total and failed
            // capacity.
            if (!disk.getOverallState().equals(TPDOverallState.FAILED)) {
                // A disk that is not LD-allocatable counts all its unused normal and spare chunks
                // as unavailable, with no spare, allocated or free space.
                if (!disk.lsLdAllocateable()) {
                    unavailable += normalCh.getUnusedFree();
                    unavailable += normalCh.getUnusedUninit();
                    unavailable += spareCh.getUnusedFree();
                    unavailable += spareCh.getUnusedUninit();
                    // Scaled here because unavailable is not multiplied again after the branch.
                    unavailable *= chunkSize;
                } else {
                    spare = spareCh.getUsedOK();
                    spareUsed = spareCh.getUsedOK();
                    spare += spareCh.getUnusedFree() + spareCh.getUnusedUninit();
                    allocated = normalCh.getUsedOK() + spareCh.getUsedOK();
                    allocated += spareCh.getUnusedFree() + spareCh.getUnusedUninit();
                    // spareUnused and the free figures are scaled inside the branch, while spare,
                    // spareUsed and allocated hold chunk counts until after it.
                    spareUnused = (spareCh.getUnusedFree() + spareCh.getUnusedUninit()) * chunkSize;
                    free = (normalCh.getUnusedFree() + normalCh.getUnusedUninit()) * chunkSize;
                    freeInit = normalCh.getUnusedFree() * chunkSize;
                    freeUninit = normalCh.getUnusedUninit() * chunkSize;
                }
            }
            // These three are still chunk counts here; for failed or non-allocatable disks they
            // are 0, so the multiply changes nothing.
            spare *= chunkSize;
            spareUsed *= chunkSize;
            allocated *= chunkSize;
            // add disk data to the domain, and type objects affected by this disk
            this.addDiskData(domain2type2capacity, diskDevType, totalSize, failedSize, spare, spareUsed, spareUnused,
                    allocated, free, freeInit, freeUninit, unavailable);
        }
    }

    /**
     * Disks have no domain, so each disk's figures go into every row: the UNKNOWN column and, for
     * a known type, that type's column. Example: one SSD disk of 1000 adds 1000 total to both the
     * UNKNOWN and SSD cells of each row, overall included.
     */
    private void addDiskData(Table<String, TPDDevType, TPDCapacity> domain2type2capacity, TPDDevType diskDevType,
            long totalSize, long failedSize, long spare, long spareUsed, long spareUnused, long allocated, long free,
            long freeInit, long freeUninit, long unavailable) {
        domain2type2capacity.rowKeySet().forEach(domainName -> {

            // apply to overall type only
            this.addDiskData(domain2type2capacity.get(domainName, TPDDevType.UNKNOWN), totalSize, failedSize, spare,
                    spareUsed, spareUnused, allocated, free, freeInit, freeUninit, unavailable);
            // now apply to known disk type, if it's different
            if (diskDevType != TPDDevType.UNKNOWN) {
                // A disk type outside the array's available types finds no cell; the null check in
                // the single-cell overload skips it.
                this.addDiskData(domain2type2capacity.get(domainName, diskDevType), totalSize, failedSize, spare,
                        spareUsed, spareUnused, allocated, free, freeInit, freeUninit, unavailable);
            }
        });
    }

    /**
     * Applies one disk's figures to one cell; spare goes into the allocated system section with an
     * internal part of 0. Each missing section returns early, so once allocated or the free
     * builder is absent, the later figures, unavailable included, are not added.
     */
    private void addDiskData(TPDCapacity capacity, long totalSize, long failedSize, long spareTotal, long spareUsed,
            long spareUnused, long allocated, long free, long freeInit, long freeUninit, long unavailable) {
        if (capacity == null) {
            return;
        }

        capacity.addTotal(totalSize);
        capacity.addFailed(failedSize);

        this.addSystemCapacity(capacity, spareTotal, spareUsed, spareUnused, 0L);

        final TPDAllocated allocatedObj = capacity.getAllocated();
        if (allocatedObj == null) {
            return;
        }
        allocatedObj.addTotal(allocated);

        // TPDFree is updated through a builder made from the current value and then set back on
        // the capacity.
        final TPDFree.Builder freeObj = capacity.getFree().buildFrom();
        if (freeObj == null) {
            return;
        }
        freeObj.addTotal(free);
        freeObj.addInitialized(freeInit);
        freeObj.addUninitialized(freeUninit);
        capacity.setFree(freeObj.build());

        capacity.addUnavailable(unavailable);
    }

    /**
     * With 2SD support the raw total is taken as is. Otherwise the logical total is scaled by the
     * LD settings. RAID ZERO or ONE multiply by set size, so 100 with set size 2 gives 200. RAID
     * FIVE multiplies by setSize+1 before the integer divide, so 300 with set size 3 gives 400. A
     * total of 0 or -1, or any other RAID level, gives 0.
     */
    private long getRawValue(final TPDVolumeSpace space, final TPDLdData ldData, final boolean supports2sd) {
        if (supports2sd) {
            return space.getTotalRaw();
        }
        final long value = space.getTotal();
        if (value == 0L || value == -1L) {
            return 0L;
        }
        final TPDRaid raid = ldData.getRaid();
        final int setSize = ldData.getSetSize();
        if (raid == TPDRaid.ZERO || raid == TPDRaid.ONE) {
            return value * setSize;
        }
        if (raid == TPDRaid.FIVE) {
            return value * (setSize + 1) / setSize;
        }
        return 0L;
    }

    /**
     * Each top-level, non-shadow, non-policy-system volume adds raw user, copy and admin sizes to
     * the block or file base volumes of up to four cells. Those are the overall row and the
     * volume's domain row (NAME_NONE when null), each in UNKNOWN and, for a known type, in the
     * device-type column.
     */
    private void processVolumes(Iterable<TPDVolume> volumes, Set<String> fileVolumeNames,
            Table<String, TPDDevType, TPDCapacity> domain2type2capacity) {
        if (volumes == null) {
            return;
        }
        for (final TPDVolume volume : volumes) {
            // we don't care about shadow (v2v) volumes
            if (volume.isShadowObject() == true) {
                continue;
            }
            // get the volume devtype
            final TPDDevType vvDevType = volume.getDeviceType();
            final String domainName = volume.getDomain();
            final String volumeName = volume.getName();
            // we don't want the sub volumes (child volumes) or system volumes
            if (volume.getParentID() != -1L || volume.isPolicySystem()) {
                continue;
            }
            long user = 0L;
            long copy = 0L;
            long admin = 0L;
            final TPDTpType tpType = volume.getTpType();
            final long userCpgID = volume.getUserCpgID();
            final long copyCpgID = volume.getCopyCpgID();
            final boolean supports2sd = volume.isSupports2SD();
            // BASE volumes without a user CPG give all three sizes, and CPVV volumes without a
            // copy CPG give user only. Every other volume adds zeros to the cells.
            if (tpType == TPDTpType.BASE && userCpgID == -1L) {
                user = this.getRawValue(volume.getUserSpace(), volume.getUserLdSettings(), supports2sd);
                copy = this.getRawValue(volume.getSnapSpace(), volume.getSnapLdSettings(), supports2sd);
                admin = this.getRawValue(volume.getAdminSpace(), volume.getAdminLdSettings(), supports2sd);
            } else if (tpType == TPDTpType.CPVV && copyCpgID == -1L) {
                if (supports2sd && userCpgID == -1L) {
                    user = this.getRawValue(volume.getUserSpace(), volume.getUserLdSettings(), supports2sd);
                } else {
                    user = this.getRawValue(volume.getUserSpace(), volume.getUserLdSettings(), supports2sd);
                }
            }
            // SYSTEM DOMAIN
            // System domain includes ALL volumes.
            this.addVolumeCapacity(domain2type2capacity.get("SYSTEM_###_OVERALL_DOMAIN", TPDDevType.UNKNOWN), user,
                    copy, admin, fileVolumeNames.contains(volumeName));
            if (vvDevType != TPDDevType.UNKNOWN) {
                this.addVolumeCapacity(domain2type2capacity.get("SYSTEM_###_OVERALL_DOMAIN", vvDevType), user, copy,
                        admin, fileVolumeNames.contains(volumeName));
            }
            // SPECIFIC DOMAIN
            if (domainName == null) {
                // A null domain routes to NAME_NONE, the same rule the LD and CPG passes use.
                this.addVolumeCapacity(domain2type2capacity.get(TPDDomain.NAME_NONE, TPDDevType.UNKNOWN), user, copy,
                        admin, fileVolumeNames.contains(volumeName));
                if (vvDevType != TPDDevType.UNKNOWN) {
                    this.addVolumeCapacity(domain2type2capacity.get(TPDDomain.NAME_NONE, vvDevType), user, copy, admin,
                            fileVolumeNames.contains(volumeName));
                }
            } else {
                // A domain name with no row finds null cells and adds nothing at domain level,
                // while the overall row above still counts the volume.
                this.addVolumeCapacity(domain2type2capacity.get(domainName, TPDDevType.UNKNOWN), user, copy, admin,
                        fileVolumeNames.contains(volumeName));
                if (vvDevType != TPDDevType.UNKNOWN) {
                    this.addVolumeCapacity(domain2type2capacity.get(domainName, vvDevType), user, copy, admin,
                            fileVolumeNames.contains(volumeName));
                }
            }
        }
    }

    /**
     * Adds user+copy+admin to the volumes total and to the base volumes breakdown on the file or
     * block side. Example: user 200, copy 50 and admin 10 add 260 to both totals, and 200, 50 and
     * 10 to their own fields. A missing allocated or volumes object adds nothing.
     */
    private void addVolumeCapacity(TPDCapacity capacity, long user, long copy, long admin, boolean file) {
        if (capacity == null) {
            return;
        }
        final TPDAllocated allocated = capacity.getAllocated();
        if (allocated == null) {
            return;
        }
        TPDVolumes volumes = null;
        if (file) {
            volumes = allocated.getFileVolumes();
        } else {
            volumes = allocated.getBlockVolumes();
        }
        if (volumes == null) {
            return;
        }
        final long total = user + copy + admin;
        volumes.addTotal(total);
        // The base breakdown is rebuilt from its current value through the builder and set back,
        // rather than changed in place.
        final TPDBaseVolumes base = TPDBaseVolumes.newBuilder(volumes.getBaseVolumes()).addTotal(total).addAdmin(admin)
                .addCopy(copy).addUser(user).build();
        volumes.setBaseVolumes(base);
    }

    /**
     * System-flagged LDs add their raw size to the allocated system internal space. Other LDs
     * split raw and used raw size into CPG admin, copy and user, or into unmapped volume space, by
     * usage. They then go to the same up-to-four cells as volumes, on the file side when their ID
     * is in fileLDs.
     */
    private void processLds(List<TPDCompactedLd> lds, Set<Long> fileLDs,
            Table<String, TPDDevType, TPDCapacity> domain2type2capacity) {
        if (lds == null) {
            return;
        }
        for (final TPDCompactedLd ld : lds) {
            // get values
            final TPDDevType ldDevType = ld.getDeviceType();
            final String domainName = ld.getDomain();
            final long rawSize = ld.getRawSize();
            final long usedRawSize = ld.getUsedRawSize();
            final long snapBlocks = ld.getSnapBlocks();
            final long thinBlocks = ld.getThinBlocks();
            // if the system flag is set, this is space we cannot use
            // because it is used for internal data.
            if (ld.isSystem()) {
                // SYSTEM DOMAIN
                this.addSystemCapacity(domain2type2capacity.get("SYSTEM_###_OVERALL_DOMAIN", TPDDevType.UNKNOWN), 0L,
                        0L, 0L, rawSize);
                if (ldDevType != TPDDevType.UNKNOWN) {
                    this.addSystemCapacity(domain2type2capacity.get("SYSTEM_###_OVERALL_DOMAIN", ldDevType), 0L, 0L,
                            0L, rawSize);
                }
                // SPECIFIC_DOMAIN
                if (domainName == null) {
                    this.addSystemCapacity(domain2type2capacity.get(TPDDomain.NAME_NONE, TPDDevType.UNKNOWN), 0L, 0L,
                            0L, rawSize);
                    if (ldDevType != TPDDevType.UNKNOWN) {
                        this.addSystemCapacity(domain2type2capacity.get(TPDDomain.NAME_NONE, ldDevType), 0L, 0L, 0L,
                                rawSize);
                    }
                } else {
                    this.addSystemCapacity(domain2type2capacity.get(domainName, TPDDevType.UNKNOWN), 0L, 0L, 0L,
                            rawSize);
                    if (ldDevType != TPDDevType.UNKNOWN) {
                        this.addSystemCapacity(domain2type2capacity.get(domainName, ldDevType), 0L, 0L, 0L, rawSize);
                    }
                }
            } else {
                // else it is a cpg...
                // - cpgUser = user vvs
                // - cpgCopy = snapshot vvs
                long cpgAdmin = 0L;
                long cpgAdminUsed = 0L;
                long cpgCopy = 0L;
                long cpgCopyUsed = 0L;
                long cpgUser = 0L;
                long cpgUserUsed = 0L;
                long unmapped = 0L;
                final TPDLdUsage usage = ld.getUsage();
                // Usages other than the listed cases leave every figure at 0, and those zeros are
                // still passed to addCpgCapacity.
                switch (usage) {
                    case CPG_ADMIN:
                        cpgAdmin = rawSize;
                        cpgAdminUsed = usedRawSize;
                        break;
                    case CPG_DATA:
                    case CPG_USER:
                        // With the feature off, both data and user LDs count entirely as copy, at
                        // the fall-through below.
                        if (TPDFeature.CPG_USER_SPACE_CAPACITY.isEnabled(this.arrayUID)) {
                            // With the feature on, a CPG_USER LD counts entirely as user space.
                            if (usage == TPDLdUsage.CPG_USER) {
                                cpgUser = rawSize;
                                cpgUserUsed = usedRawSize;
                                break;
                            }
                            // A CPG_DATA LD with both thin and snapshot blocks splits used raw
                            // size by block share. Example: raw 1000, used 900, thin 2, snap 1
                            // give temp 900*2/3 = 600. User gets 600 total and used; copy gets 400
                            // total and 300 used. BigInteger keeps the product from overflowing a
                            // long before the divide.
                            if (thinBlocks > 0L) {
                                if (snapBlocks > 0L) {
                                    // NOTE: we assume compression ratio have
                                    // equal impact across snapshot and user vvs
                                    final BigInteger usedRawSizeTmp = BigInteger.valueOf(usedRawSize);
                                    final BigInteger thinBlocksTmp = BigInteger.valueOf(thinBlocks);
                                    final long temp = usedRawSizeTmp.multiply(thinBlocksTmp)
                                            .divide(BigInteger.valueOf(thinBlocks + snapBlocks)).longValue();
                                    cpgUser = temp;
                                    cpgUserUsed = temp;
                                    cpgCopy = rawSize - temp;
                                    cpgCopyUsed = usedRawSize - temp;
                                    break;
                                }
                                // With thin blocks only, used raw size is user space and the
                                // remainder is copy space with 0 used. Example: raw 1000, used 700
                                // give user 700 and copy 300.
                                cpgUser = usedRawSize;
                                cpgUserUsed = usedRawSize;
                                cpgCopy = rawSize - usedRawSize;
                                break;
                            }
                            // With no thin blocks the whole LD is copy space.
                            cpgCopy = rawSize;
                            cpgCopyUsed = usedRawSize;
                            break;
                        }
                        cpgCopy = rawSize;
                        cpgCopyUsed = usedRawSize;
                        break;
                    case VOLUME:
                        // Volume LDs add only their unused raw part, as unmapped space, and no CPG
                        // figures.
                        unmapped = rawSize - usedRawSize;
                        break;
                }

                // An LD behind a file-pool volume is counted in file volumes; every other LD is
                // counted in block volumes.
                final boolean file = fileLDs.contains(ld.getID());
                // SYSTEM DOMAIN
                this.addCpgCapacity(domain2type2capacity.get("SYSTEM_###_OVERALL_DOMAIN", TPDDevType.UNKNOWN),
                        cpgAdmin, cpgAdminUsed, cpgCopy, cpgCopyUsed, cpgUser, cpgUserUsed, unmapped, file);
                if (ldDevType != TPDDevType.UNKNOWN) {
                    this.addCpgCapacity(domain2type2capacity.get("SYSTEM_###_OVERALL_DOMAIN", ldDevType), cpgAdmin,
                            cpgAdminUsed, cpgCopy, cpgCopyUsed, cpgUser, cpgUserUsed, unmapped, file);
                }
                // SPECIFIC DOMAIN
                if (domainName == null) {
                    this.addCpgCapacity(domain2type2capacity.get(TPDDomain.NAME_NONE, TPDDevType.UNKNOWN), cpgAdmin,
                            cpgAdminUsed, cpgCopy, cpgCopyUsed, cpgUser, cpgUserUsed, unmapped, file);
                    if (ldDevType != TPDDevType.UNKNOWN) {
                        this.addCpgCapacity(domain2type2capacity.get(TPDDomain.NAME_NONE, ldDevType), cpgAdmin,
                                cpgAdminUsed, cpgCopy, cpgCopyUsed, cpgUser, cpgUserUsed, unmapped, file);
                    }
                } else {
                    this.addCpgCapacity(domain2type2capacity.get(domainName, TPDDevType.UNKNOWN), cpgAdmin, cpgAdminUsed,
                            cpgCopy, cpgCopyUsed, cpgUser, cpgUserUsed, unmapped, file);
                    if (ldDevType != TPDDevType.UNKNOWN) {
                        this.addCpgCapacity(domain2type2capacity.get(domainName, ldDevType), cpgAdmin, cpgAdminUsed,
                                cpgCopy, cpgCopyUsed, cpgUser, cpgUserUsed, unmapped, file);
                    }
                }
            }
        }
    }

    /**
     * Adds the CPG sums plus unmapped to the volumes total, and unmapped on its own. Each of
     * admin, copy and user data gets total, used and unused = total - used. Example: admin 10,
     * copy 300, user 600 and unmapped 0 add 910 to both cpgs total and volumes total. It stops at
     * the first missing sub-object, so the parts after it are skipped.
     */
    private void addCpgCapacity(TPDCapacity capacity, long cpgAdmin, long cpgAdminUsed, long cpgCopy, long cpgCopyUsed,
            long cpgUser, long cpgUserUsed, long unmapped, boolean file) {
        if (capacity == null) {
            return;
        }
        final long cpgsTotal = cpgAdmin + cpgCopy + cpgUser;
        final long volumesTotal = cpgsTotal + unmapped;

        final TPDAllocated allocated = capacity.getAllocated();
        if (allocated == null) {
            return;
        }
        TPDVolumes volumes = null;
        if (file) {
            volumes = allocated.getFileVolumes();
        } else {
            volumes = allocated.getBlockVolumes();
        }
        if (volumes == null) {
            return;
        }
        volumes.addTotal(volumesTotal);
        volumes.addUnmapped(unmapped);

        final TPDCpgs cpgs = volumes.getCpgs();
        if (cpgs == null) {
            return;
        }
        cpgs.addTotal(cpgsTotal);
        if (cpgs.getAdmin() == null) {
            return;
        }
        // Each data part is rebuilt from its current value through a builder and set back, so
        // repeated calls accumulate.
        final TPDData.Builder admin = TPDData.newBuilder(cpgs.getAdmin());
        admin.addTotal(cpgAdmin);
        admin.addUsed(cpgAdminUsed);
        admin.addUnused(cpgAdmin - cpgAdminUsed);
        cpgs.setAdmin(admin.build());
        if (cpgs.getCopy() == null) {
            return;
        }
        final TPDData.Builder copy = TPDData.newBuilder(cpgs.getCopy());
        copy.addTotal(cpgCopy);
        copy.addUsed(cpgCopyUsed);
        copy.addUnused(cpgCopy - cpgCopyUsed);
        cpgs.setCopy(copy.build());
        if (cpgs.getUser() == null) {
            return;
        }
        final TPDData.Builder user = TPDData.newBuilder(cpgs.getUser());
        user.addTotal(cpgUser);
        user.addUsed(cpgUserUsed);
        user.addUnused(cpgUser - cpgUserUsed);
        cpgs.setUser(user.build());
    }

    /**
     * The system total gets spare plus internal. Disks pass internal 0 and system LDs pass only
     * internal, so a system LD of 4096 adds 4096 to system total and internal and zeros to spare.
     */
    private void addSystemCapacity(TPDCapacity capacity, long spareTotal, long spareUsed, long spareUnused,
            long internal) {
        if (capacity == null) {
            return;
        }
        final TPDAllocated allocated = capacity.getAllocated();
        if (allocated == null) {
            return;
        }
        final TPDSystem system = allocated.getSystem();
        if (system == null) {
            return;
        }
        system.addTotal(spareTotal + internal);
        system.addInternal(internal);
        if (system.getSpare() == null) {
            return;
        }
        final TPDData.Builder spare = TPDData.newBuilder(system.getSpare());
        spare.addTotal(spareTotal);
        spare.addUsed(spareUsed);
        spare.addUnused(spareUnused);
        system.setSpare(spare.build());
    }

    /**
     * Makes a zeroed TPDCapacity for one cell. The overall row gets a null domain and no
     * domain-capacity flag, while every other row, NAME_NONE included, is marked as domain
     * capacity with its name. TPDUidUtil assigns the UID for this array after type and domain are
     * set.
     */
    private TPDCapacity initialize(TPDDevType devType, String domainName) {

        TPDCapacity capacity = TPDCapacity.makeInitial();
        // set the devtype, in cases of FC, NL, SSD, etc
        capacity.setDevType(devType);
        // domain: null if system, else = domain name
        if ("SYSTEM_###_OVERALL_DOMAIN".equals(domainName)) {
            capacity.setDomain(null);
        } else {
            capacity.setDomainCapacity(true);
            capacity.setDomain(domainName);
        }
        // set the key
        TPDUidUtil.setUID(this.arrayUID, capacity);
        // returns initial capacity object for devtype and domain name
        return capacity;
    }

}
