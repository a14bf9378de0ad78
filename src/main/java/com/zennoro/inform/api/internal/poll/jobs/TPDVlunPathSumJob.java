/*
 * Builds one path summary per group of active VLUNs, using the active VLUNs and host paths already
 * held in the data store rather than asking the array. _runDataPoll brackets update() with start
 * and finish events; update() calls calculateNew(), which gathers the active VLUNs and a
 * host-to-path map and hands both to getVlunsPathSum(). That method groups VLUNs by
 * makeVlunPathSumUID() and counts paths per group. update() then compares the result with the
 * stored summaries, and only a non-empty notification leads to a store write and a tracked
 * notification.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDRCopyVolumeAccess;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVlunFC;
import com.zennoro.inform.data.provisioning.TPDVlunISCSI;
import com.zennoro.inform.data.provisioning.TPDVlunPathSum;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

/**
 * 
 * VLUN path sum
 *
 */
public class TPDVlunPathSumJob extends TPDDataPollJob {

    public TPDVlunPathSumJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal) {
        super(server, initialLoad, pollDoneSignal);
    }

    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[] { TPDEventComponentType.VLUN_PATH_SUM };
    }

    @Override
    protected String getPollerName() {
        return "VlunPathSum";
    }

    @Override
    public void _runDataPoll() {

        // Tell the event handler we're starting.
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.VLUN_PATH_SUM);

        try {
            // The finally block sends the finish event even when update() throws, so each start
            // event is matched.
            update();

        } finally {
            // Tell the event handler we're done.
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.VLUN_PATH_SUM);
        }
    }

    private void update() {

        final List<TPDVlunPathSum> newPathSums = calculateNew();
        // A null result means a stop was requested or the array failed the version check; in both
        // cases the stored summaries are left exactly as they were.
        if (stop || newPathSums == null) return;

        final IList<TPDVlunPathSum> cachedPathSums = dataStore.get(TPDVlunPathSum.class, arrayUID);

        final TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.VLUN_PATH_SUM, cachedPathSums, newPathSums);
        final TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, null);

        // An unchanged result produces an empty notification, so unchanged summaries are not
        // rewritten.
        if (notification != null && !notification.isEmpty()) {

            // Save new data
            if (!newPathSums.isEmpty()) {
                dataStore.put(newPathSums, arrayUID);
            } else {
                // An empty result means no active VLUNs remain, so the stored summaries are
                // cleared by parent instead of calling put with an empty list.
                dataStore.removeByParent(TPDVlunPathSum.class, arrayUID);
            }

            // Track notification
            notifTracker.addNotification(notification);
        }
    }

    @Nullable
    private List<TPDVlunPathSum> calculateNew() {

        if (stop) return null;

        // Requires 2.3.1
        if (!TPDValidationUtil.isValidVersion(arrayUID, "2.3.1", null)) return null;

        // Both inputs come from the store, so the summaries can only be as current as the cached
        // active VLUNs and host paths.
        final IList<TPDVlun> active = TPDDataStoreHelper.getActiveVluns(arrayUID);
        final Multimap<String, String> host2paths = makeHost2PathMap();

        return getVlunsPathSum(host2paths, active);
    }

    private Multimap<String, String> makeHost2PathMap() {

        // HashMultimap keeps a set of values per key, so a path name repeated for one host is
        // counted once.
        final Multimap<String, String> host2paths = HashMultimap.create();

        final IList<TPDHostPath> paths = dataStore.get(ImmutableList.of(TPDFCHostPath.class, TPDISCSIHostPath.class), arrayUID);

        for (final TPDHostPath path : paths) {

            String hostName = path.getHostName();
            if (hostName == null) hostName = "";

            if (path instanceof TPDFCHostPath) {

                final TPDFCHostPath fcPath = (TPDFCHostPath) path;

                // Convert to uppercase hex for FC
                final String wwn = fcPath.getHostWWN().toString(16).toUpperCase();
                // The WWN becomes hex without leading zeros, so BigInteger 255 gives "FF". Both
                // this map and the VLUN map below are used only for their sizes, so the two hex
                // formats never need to match each other.
                host2paths.put(hostName, wwn);

            } else if (path instanceof TPDISCSIHostPath) {

                final TPDISCSIHostPath iscsiPath = (TPDISCSIHostPath) path;
                final String iscsiName = iscsiPath.getISCSIName();
                host2paths.put(hostName, iscsiName);
            }
        }

        return host2paths;
    }

    private List<TPDVlunPathSum> getVlunsPathSum(Multimap<String, String> host2paths, final IList<TPDVlun> active) {

        final Multimap<String, String> vlunHostPath = HashMultimap.create();
        final Multimap<String, TPDLpid> vlunLpid = HashMultimap.create();
        final Map<String, AtomicInteger> availPaths = new HashMap<>();
        final Map<String, AtomicInteger> healthyPaths = new HashMap<>();

        // The first pass tallies, per summary UID, the distinct host-side names, the distinct
        // LPIDs and the path counts; several VLUNs can share one UID.
        for (final TPDVlun vlun : active) {

            final String UID = vlun.makeVlunPathSumUID();

            if (vlun.getPortType() == TPDPortType.FC) {
                final TPDVlunFC fc = (TPDVlunFC) vlun;

                final BigInteger wwn = fc.getWWN();
                if (wwn != null) {
                    // A null WWN or iSCSI name is skipped, so that VLUN still counts as an
                    // available path but adds nothing to the host LUN count.
                    vlunHostPath.put(UID, wwn.toString(16));
                }

            } else {
                final TPDVlunISCSI iscsi = (TPDVlunISCSI) vlun;
                final String iscsiName = iscsi.getISCSIName();
                if (iscsiName != null) {
                    vlunHostPath.put(UID, iscsiName);
                }
            }

            // LPID
            final TPDLpid lpid = vlun.getLpid();
            if (lpid != null) {
                vlunLpid.put(UID, lpid);
            }

            availPaths.computeIfAbsent(UID, u -> new AtomicInteger(0));
            healthyPaths.computeIfAbsent(UID, u -> new AtomicInteger(0));
            availPaths.get(UID).incrementAndGet();

            // Healthy
            if (vlun.getOverallState() == TPDOverallState.NORMAL) {
                healthyPaths.get(UID).incrementAndGet();
            }
        }

        final Map<String, TPDVlunPathSum> pathSumsMap = new HashMap<>();

        for (final TPDBaseObject obj : active) {
            final TPDVlun vlun = (TPDVlun) obj;
            final String UID = vlun.makeVlunPathSumUID();

            // computeIfAbsent builds each summary from the first VLUN met for its UID and ignores
            // the rest. Descriptive fields such as domain, host device name and the remote copy
            // flag therefore come from that first VLUN only, while the counts cover the whole
            // group.
            pathSumsMap.computeIfAbsent(UID, u -> {
                final TPDVlunPathSum pathSum = new TPDVlunPathSum(UID, arrayUID);

                pathSum.setID(vlun.getID());
                pathSum.setDomain(vlun.getDomain());
                pathSum.setVolumeName(vlun.getVolumeName());
                pathSum.setHostName(vlun.getHostName());
                pathSum.setMultiPathType(vlun.getMultiPathType());
                pathSum.setFailedPathPolicy(vlun.getFailedPathPolicy());
                pathSum.setMonitorInterval(vlun.getMonitorInterval());
                pathSum.setHostDeviceName(vlun.getHostDeviceName());

                if (vlun.getRemoteCopyAccess() != TPDRCopyVolumeAccess.NOT_APPLICABLE) {
                    pathSum.setRemoteCopy(true);
                }

                // Host ports
                String hostName = vlun.getHostName();
                if (hostName == null) hostName = "";

                final Collection<String> pathsList = host2paths.get(hostName);
                if (pathsList != null) {
                    // Host ports is the number of distinct FC WWNs or iSCSI names recorded for the
                    // VLUN's host name, whether or not any VLUN uses them.
                    pathSum.setHostPorts(pathsList.size());
                } else {
                    pathSum.setHostPorts(0);
                }

                // Virtual paths from host
                final Collection<String> vPathList = vlunHostPath.get(UID);
                if (vPathList != null) {
                    // Host LUNs is the number of distinct host-side names among the VLUNs in this
                    // group.
                    pathSum.setHostLuns(vPathList.size());
                } else {
                    pathSum.setHostLuns(0);
                }

                // System ports
                final Collection<TPDLpid> lpidList = vlunLpid.get(UID);
                if (lpidList != null) {
                    // System ports is the number of distinct LPIDs in the group, judged by TPDLpid
                    // equality; VLUNs without an LPID add nothing.
                    pathSum.setSystemPorts(lpidList.size());
                } else {
                    pathSum.setSystemPorts(0);
                }

                pathSum.setAvailablePaths(availPaths.get(UID).get());
                pathSum.setHealthyPaths(healthyPaths.get(UID).get());

                return pathSum;
            });
        }

        // The returned order follows HashMap iteration, not the order of the active list.
        return TPDCollectionUtil.copy(pathSumsMap.values());
    }
}
