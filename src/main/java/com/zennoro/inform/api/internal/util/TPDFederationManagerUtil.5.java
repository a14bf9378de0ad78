package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPeerLink;
import com.zennoro.inform.data.federation.TPDFederationPort;
import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyCluster;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.rc.op.TPDRemoteCopyMode;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TPDFederationManagerUtil {

    /**
     * Arrays below 3.2.2, or with no version, are not federatable.
     */
    private static final TPDVersion FEDERATED_SYSTEM_MIN_VERSION = TPDCalculateUtil
            .makeTpdVersion("3.2.2");

    private Logger logger = null;

    protected TPDDataStoreInterface dataStore = null;

    /**
     * Integer.MAX_VALUE here means no enforced limit. Only the federated system count is bounded,
     * at 4.
     */
    private static final Integer MAX_ALLOWED_FANINS = Integer.MAX_VALUE;

    private static final Integer MAX_CLUSTER_FEDERATED_SYSTEMS = 4;

    private static final Integer MAX_CLUSTER_MIGRATION_SYSTEMS = Integer.MAX_VALUE;

    private static final Integer MAX_CLUSTER_SYSTEMS = Integer.MAX_VALUE;

    /**
     * The getter unboxes this to an int, so it returns 8 virtual ports per port.
     */
    private static final Integer VIRT_PORT_NUMBER = 8;

    private static final Long CACHE_WAIT_SLEEP = 1000L; // 1 second

    /**
     * Generic timer class to timer specific calls
     */
    private class CallTimer {

        /**
         * The clock starts when the timer is constructed, not in start(), so done() reports the
         * time since construction. Both messages are logged at warn level and need a non-null port
         * with a non-null lpid.
         */
        private long stTime = System.currentTimeMillis();

        private String callName;

        private TPDPort port = null;

        public CallTimer(String callName, TPDPort port) {
            this.callName = callName;
            this.port = port;
        }

        public void start() {
            String message = "PORT-"
                    + port.getArrayUID()
                    + "-"
                    + port.getLpid().toString()
                    + "  TIMER(start) " + callName;
            logger.warn(message);
        }

        public void done() {
            String message = "PORT-"
                    + port.getArrayUID()
                    + "-"
                    + port.getLpid().toString()
                    + "  TIMER(done) "
                    + callName
                    + " duration="
                    + (System.currentTimeMillis() - stTime)
                    + "ms";
            logger.warn(message);
        }
    }

    public void addKeyValuePair(TPDConnector conn, String keyRoot, String key,
            String value) throws TPDException {
        // All key/value calls here use the fixed namespace "fed" with "0" and 0L as the remaining
        // arguments, so they only see entries written through this class's namespace.
        conn.addKeyValuePair(keyRoot, "fed", "0", 0L, key, value);
    }

    public void setKeyValuePairs(TPDConnector conn, String keyRoot,
            Map<String, String> kvps) throws TPDException {
        conn.setKeyValuePairs(keyRoot, "fed", "0", 0L, kvps);
    }

    public void removeKeyValuePairs(TPDConnector conn, String keyRoot)
            throws TPDException {
        conn.removeKeyValuePairs(keyRoot, "fed", "0", 0L);
    }

    public Map<String, String> getKeyValuePairs(TPDConnector conn, String keyRoot)
            throws TPDException {
        return conn.getKeyValuePairs(keyRoot, "fed", 0L);
    }

    public Map<String, String> getCachedVolumeKeyValuePairs(TPDConnector conn,
            String keyRoot, String vvNameOrUID) throws TPDException {
        // The argument is first tried as a UID across the whole store, then as a volume name on
        // this connection's array only. The cache is read by the volume's ID, not by the name
        // given.
        TPDVolume volume = (TPDVolume) this.dataStore.get(vvNameOrUID);
        if (volume == null) {
            // try get by name
            volume = this.dataStore.getByName(TPDVolume.class,
                    conn.getArrayUID(), vvNameOrUID);
            if (volume == null) {
                throw new TPDException(TPDI18N.formatWithBundle(
                        "LOCALIZED_API", "Error.VOLUME_NOT_EXIST",
                        vvNameOrUID));
            }
        }
        return conn.getCachedKeyValuePairs(keyRoot, volume.getID());
    }

    /**
     * Returns maximum allowed fan-ins on source and target peer ports.
     *
     * @return
     */
    public int getMaxPeerPortFanIns() {
        return MAX_ALLOWED_FANINS;
    }

    /**
     * Returns maximum allowed number of federated systems on storage array.
     *
     * @return
     */
    public int getMaxFederatedSystems() {
        return MAX_CLUSTER_FEDERATED_SYSTEMS;
    }

    /**
     * Returns maximum allowed number of migration systems on storage array.
     *
     * @return
     */
    public int getMaxMigrationSystems() {
        return MAX_CLUSTER_MIGRATION_SYSTEMS;
    }

    /**
     * Returns maximum allowed number of overall systems on storage array.
     *
     * @return
     */
    public int getMaxClusterSystems() {
        return MAX_CLUSTER_SYSTEMS;
    }

    /**
     * Returns maximum allowed number of virtual ports on ports.
     *
     * @return
     */
    public int getAllowedVirtualPortNumber() {
        return VIRT_PORT_NUMBER;
    }

    public TPDFederationPortPair getPorts(TPDStorageArray stArray,
            List<TPDLpid> lpids, TPDPortType type) {
        // Only the first two lpids are used: index 0 selects the port and index 1 the paired port.
        // Fewer than two, an empty port list, or either port not found all return null.
        if (lpids == null || lpids.size() < 2) {
            return null;
        }

        TPDPort port = null;
        TPDPort pairedPort = null;

        TPDPort p;
        TPDLpid portLpid;

        List<TPDPort> allPorts = stArray.getAllPorts();
        if (TPDCollectionUtil.nullOrEmpty(allPorts)) {
            return null;
        }

        for (int i = 0; i < allPorts.size(); i++) {
            p = allPorts.get(i);
            // TPDPortType.UNKNOWN acts as a wildcard that matches every port type. Any other type
            // skips ports whose type is null or different.
            if ((p == null)
                    || (!type.equals(TPDPortType.UNKNOWN) && (p.getType() == null || !p
                            .getType().equals(type)))) {
                continue;
            }

            portLpid = p.getLpid();

            if (portLpid != null) {
                // Each slot keeps the first matching port, so duplicate lpids on the array do not
                // replace an earlier match. The same port fills both slots if both lpids are
                // equal.
                if ((port == null) && portLpid.equals(lpids.get(0))) {
                    port = p;
                }
                if ((pairedPort == null) && portLpid.equals(lpids.get(1))) {
                    pairedPort = p;
                }
            }
            if ((port != null) && (pairedPort != null)) {
                break;
            }
        }
        if ((port != null) && (pairedPort != null)) {
            return new TPDFederationPortPair(port, pairedPort);
        }

        return null;
    }

    /**
     * Retrieves host mode FC ports with smart SAN enabled and initiators
     * present, mapped to their connected-to count.
     *
     * @param stArray
     * @return
     */
    public Map<String, Integer> getSmartSanPorts(TPDStorageArray stArray) {
        List<TPDFCPort> fcPorts = stArray.getFCPorts();

        if (TPDCollectionUtil.nullOrEmpty(fcPorts)) {
            return null;
        }

        Map<String, Integer> smartSanPortsMap = new HashMap<String, Integer>();
        for (TPDFCPort fcPort : fcPorts) {
            // A port qualifies only in host config mode, with a smart SAN type whose short
            // description is exactly "enabled" (case-sensitive), and with at least one initiator.
            // Returns null rather than an empty map when the array has no FC ports.
            if (fcPort.isConfigModeHost()
                    && fcPort.getSmartSANType() != null
                    && fcPort.getSmartSANType().getShortDescription()
                            .equals("enabled")
                    && !TPDCollectionUtil.nullOrEmpty(fcPort.getInitiators())) {
                smartSanPortsMap.put(fcPort.getName(),
                        fcPort.getConnectedToCount());
            }
        }
        return smartSanPortsMap;
    }

    /**
     * Searches all remote copy clusters and remote copies and returns the
     * component that matches the given component id.
     *
     * @param compUID
     * @return
     */
    private TPDBaseObject findRemoteCopyComponent(String compUID) {
        // Clusters are searched before standalone remote copies, and the first match wins.
        TPDBaseObject component = null;

        IList<TPDRemoteCopyCluster> clusters = this.dataStore
                .get(TPDRemoteCopyCluster.class);
        for (TPDRemoteCopyCluster cluster : clusters) {
            component = cluster.findComponent(compUID);
            if (component != null) {
                return component;
            }
        }

        IList<TPDRemoteCopy> rcopies = this.dataStore
                .get(TPDRemoteCopy.class);
        for (TPDRemoteCopy rcopy : rcopies) {
            component = rcopy.findComponent(compUID);
            if (component != null) {
                return component;
            }
        }

        return null;
    }

    public TPDBaseObject getRemoteCopyObject(String uid) {
        TPDBaseObject obj = this.dataStore.get(uid);
        if (obj == null) {
            return findRemoteCopyComponent(uid);
        }
        return obj;
    }

    /**
     * Returns null both when the array has no remote copy and when it has more than one.
     */
    public TPDRemoteCopy getRemoteCopyForSystem(String arrayUID) {
        IList<TPDRemoteCopy> list = dataStore
                .get(TPDRemoteCopy.class, arrayUID);
        if (list.size() == 1) {
            return list.getFirst();
        }
        return null;
    }

    public TPDRemoteCopyCluster getRemoteCopyCluster(TPDRemoteCopy rcopy) {
        IList<TPDRemoteCopyCluster> clusters = this.dataStore
                .get(TPDRemoteCopyCluster.class);

        if (TPDCollectionUtil.nullOrEmpty(clusters))
            return null;

        for (TPDRemoteCopyCluster cluster : clusters)
            if (cluster.contains(rcopy))
                return cluster;

        return null;
    }

    public TPDRemoteCopyGroup getRemoteCopyGroup(
            TPDRemoteCopy rcopy, String rcGroupName) {

        if (rcopy == null || StringUtils.isEmpty(rcGroupName)) {
            return null;
        }

        // Search for matching group name
        List<TPDRemoteCopyGroup> rcGroups = rcopy.getGroups();
        if (!TPDCollectionUtil.nullOrEmpty(rcGroups)) {
            for (TPDRemoteCopyGroup rcGroup : rcGroups) {
                // The name match ignores case, and the first match in group order is returned.
                if (rcGroup.getName().equalsIgnoreCase(rcGroupName)) {
                    return rcGroup;
                }
            }
        }

        return null;
    }

    public TPDRemoteCopyGroupCombo getRemoteCopyGroupCombo(
            TPDRemoteCopy rcopy, String rcGroupName) {

        // Unlike getRemoteCopyGroup, an empty name is not rejected here. It simply matches no
        // group unless a group has an empty name.
        if (rcopy == null || rcGroupName == null) {
            return null;
        }

        // We need to get the RC cluster object first. i.e. combo is part of
        // RC cluster
        TPDRemoteCopyCluster rcCluster = getRemoteCopyCluster(rcopy);
        if (rcCluster == null) {
            return null;
        }
        List<TPDRemoteCopyGroupCombo> rcGroupCombos = rcCluster
                .getGroupCombo();
        if (rcGroupCombos == null || rcGroupCombos.isEmpty()) {
            return null;
        }

        // Look for matching group name
        for (TPDRemoteCopyGroupCombo rcGroupCombo : rcGroupCombos) {
            TPDRemoteCopyGroup primaryGroup = rcGroupCombo.getPrimary();
            TPDRemoteCopyGroup secondaryGroup = rcGroupCombo
                    .getSecondary1();

            // Matches on either the primary or the secondary1 group name, ignoring case. Combos
            // with only other secondaries are not matched.
            if (
                    (primaryGroup != null
                            && primaryGroup.getName().equalsIgnoreCase(
                                    rcGroupName))
                            || (secondaryGroup != null && secondaryGroup
                                    .getName().equalsIgnoreCase(
                                            rcGroupName))) {
                return rcGroupCombo;
            }
        }

        return null;
    }

    public String getArrayUidFromID(long arrayID) {
        IList<TPDStorageArray> arrays = this.dataStore
                .get(TPDStorageArray.class);
        for (TPDStorageArray array : arrays) {
            // Scans every array in the store, so the cost is linear in the number of arrays, and
            // null is returned when no ID matches.
            if (array.getID() == arrayID) {
                return array.getArrayUID();
            }
        }
        return null;
    }

    /**
     * Maps each volume of the combo's primary group to its remote volume
     * name.
     *
     * @param rcGroupCombo
     * @return
     */
    public Map<String, String> getRcGroupComboVolumeMap(
            TPDRemoteCopyGroupCombo rcGroupCombo) {
        // Keyed by local volume name, so a volume present under several targets keeps the remote
        // name from the last target iterated. A combo with no primary group throws a
        // NullPointerException.
        Map<String, String> volumePairs = new HashMap<String, String>();

        List<TPDRemoteCopyGroupVolume> rcGrpVolumes = rcGroupCombo
                .getPrimary()
                .getAllTargetsVolumes();

        for (TPDRemoteCopyGroupVolume rcGrpVolume : rcGrpVolumes) {
            volumePairs
                    .put(rcGrpVolume.getName(), rcGrpVolume.getRemoteName());
        }

        return volumePairs;
    }

    public Map<String, String> getRcGroupVolumesMap(TPDRemoteCopyGroup rcGroup) {
        Map<String, String> volumePairs = new HashMap<String, String>();

        List<TPDRemoteCopyGroupVolume> rcGrpVolumes = rcGroup
                .getAllTargetsVolumes();

        for (TPDRemoteCopyGroupVolume rcGrpVolume : rcGrpVolumes) {
            volumePairs
                    .put(rcGrpVolume.getName(), rcGrpVolume.getRemoteName());
        }

        return volumePairs;
    }

    /**
     * Checks whether a synchronous combo has a quorum witness IP on every
     * target of both systems and a path managed primary group target.
     *
     * @param rcGroupCombo
     * @return
     */
    public boolean isPeerPersistent(TPDRemoteCopyGroupCombo rcGroupCombo) {

        if (rcGroupCombo == null) {
            return false;
        }

        if (!rcGroupCombo.isSynchronous()) {
            return false;
        }

        List<TPDRemoteCopyTarget> targets = new ArrayList<TPDRemoteCopyTarget>();
        TPDRemoteCopy primaryRC = this
                .getRemoteCopyForSystem(rcGroupCombo.getPrimaryArrayUID());
        if (primaryRC != null) {
            List<TPDRemoteCopyTarget> rcTargets = primaryRC.getTargets();
            if (rcTargets != null) {
                targets.addAll(rcTargets);
            }
        }

        TPDRemoteCopy secondaryRC = this
                .getRemoteCopyForSystem(rcGroupCombo
                        .getSecondary1ArrayUID());
        if (secondaryRC != null) {
            List<TPDRemoteCopyTarget> rcTargets = secondaryRC
                    .getTargets();

            if (rcTargets != null) {
                targets.addAll(rcTargets);
            }
        }

        // If we do not have Qw ip as non-empty for each target, it means this
        // combo is not persistent
        for (TPDRemoteCopyTarget target : targets) {
            if (target == null) {
                continue;
            }

            String ip = target.getQwIp();
            if (ip == null || ip.isEmpty()) {
                return false;
            }
        }

        // Get group target and make sure it is pol path managed.
        List<TPDRemoteCopyGroupTarget> groupTargets = rcGroupCombo.getPrimary()
                .getTargets();
        if (groupTargets != null && groupTargets.size() > 0) {
            TPDRemoteCopyGroupTarget srcTarget = groupTargets.get(0);
            if (srcTarget != null) {
                if (srcTarget.isPolPathManagement()) {
                    return true;
                }
            }
        }

        return false;
    }

    public String getRemoteCopyTargetNameByUid(String targetUid) {
        String targetName = null;
        TPDBaseObject obj = getRemoteCopyObject(targetUid);
        if (obj != null) {
            if (obj instanceof TPDRemoteCopyTarget) {
                targetName = obj.getName();
            }
        }
        return targetName;
    }

    public TPDXlatType getRemoteCopyTargetType(
            TPDRemoteCopy rcopy, String targetName) {
        // This uses getTargets(true), unlike the other lookups, which use getTargets(). The name
        // match is case-sensitive.
        List<TPDRemoteCopyTarget> targets = rcopy
                .getTargets(true);

        if (TPDCollectionUtil.nullOrEmpty(targets))
            return null;

        for (TPDRemoteCopyTarget target : targets)
            if (target.getName().equals(targetName))
                return target.getType();

        return null;
    }

    public List<TPDRemoteCopyTarget> getRemoteCopyTargetsByType(
            TPDRemoteCopy rcopy, String targetSystemName,
            TPDXlatType type) {
        List<TPDRemoteCopyTarget> rcTargets = new ArrayList<TPDRemoteCopyTarget>();
        if (rcopy == null) {
            return rcTargets;
        }

        List<TPDRemoteCopyTarget> allTargets = rcopy.getTargets();
        if (TPDCollectionUtil.nullOrEmpty(allTargets)) {
            return rcTargets;
        }

        for (TPDRemoteCopyTarget target : allTargets) {
            // Targets with no system name are skipped. The type is matched by comparing the target
            // type's short description with type's description, ignoring case. A target with a
            // null type throws a NullPointerException.
            if (!StringUtils.isEmpty(target.getSystemName())) {
                if (target
                        .getSystemName().equalsIgnoreCase(targetSystemName)) {
                    if (target
                            .getType().getShortDescription()
                            .equalsIgnoreCase(type.getDescription())) {
                        rcTargets.add(target);
                    }
                }
            }
        }

        return rcTargets;
    }

    public List<TPDRemoteCopyTarget> getRemoteCopyTargetsToSystem(
            TPDRemoteCopy rcopy, String targetSystemName) {
        List<TPDRemoteCopyTarget> rcTargets = new ArrayList<TPDRemoteCopyTarget>();
        if (rcopy == null) {
            return rcTargets;
        }

        List<TPDRemoteCopyTarget> allTargets = rcopy.getTargets();
        if (TPDCollectionUtil.nullOrEmpty(allTargets)) {
            return rcTargets;
        }

        for (TPDRemoteCopyTarget target : allTargets) {
            if (!StringUtils.isEmpty(target.getSystemName())) {
                if (target
                        .getSystemName().equalsIgnoreCase(targetSystemName)) {
                    rcTargets.add(target);
                }
            }
        }

        return rcTargets;
    }

    public TPDRemoteCopyTarget getRemoteCopyTargetByName(
            String systemUID, String targetName) {
        TPDRemoteCopy rcopy = getRemoteCopyForSystem(systemUID);
        TPDRemoteCopyTarget rcTarget = null;
        if (rcopy == null) {
            return null;
        }

        List<TPDRemoteCopyTarget> allTargets = rcopy.getTargets();
        if (TPDCollectionUtil.nullOrEmpty(allTargets)) {
            return null;
        }

        for (TPDRemoteCopyTarget target : allTargets) {
            // The target name match is case-sensitive, while system names elsewhere are matched
            // ignoring case.
            if (target.getName().equals(targetName)) {
                rcTarget = target;
                break;
            }
        }

        return rcTarget;
    }

    /**
     * Returns false as soon as any group already using the target has a different mode from the
     * requested one. A target with no groups accepts any mode. The mode is matched by comparing
     * its short description, case-insensitively, with the TPDRemoteCopyMode names.
     */
    public boolean isRcTargetModeAllowed(TPDRemoteCopy rcopy,
            TPDRemoteCopyTarget target, TPDXlatType mode) {
        boolean isSync = mode.getShortDescription().equalsIgnoreCase(
                TPDRemoteCopyMode.SYNC.toString());
        boolean isPeriodic = mode.getShortDescription().equalsIgnoreCase(
                TPDRemoteCopyMode.PERIODIC.toString());
        boolean isAsync = mode.getShortDescription().equalsIgnoreCase(
                TPDRemoteCopyMode.ASYNC.toString());

        List<TPDRemoteCopyGroup> groups = rcopy
                .getGroups(target);
        if (TPDCollectionUtil.nullOrEmpty(groups)) {
            return true;
        }

        for (TPDRemoteCopyGroup group : groups) {
            // The returned combo is not used, so this call only spends a cluster scan per group.
            getRemoteCopyGroupCombo(rcopy, group.getName());

            // Ordinary groups are checked against the group's own mode. Synchronous long-distance
            // groups carry a mode per target, so only the group targets whose name matches this
            // target are checked, and only for sync and periodic.
            if (!group.isSynchronousLongDistance()) {
                // This check also handles the asynchronous case.
                if ((isSync && !group.isSynchronous()) ||
                        (isPeriodic && !group.isPeriodic())
                        || (isAsync && !group.isAsynchronous())) {
                    logger.warn("Remote copy target "
                            + target.getName()
                            + " already has group with synchronization mode other than "
                            + mode.toString() + " synchronous mode.");
                    return false;
                }
            } else {
                List<TPDRemoteCopyGroupTarget> targets = group.getTargets();
                for (TPDRemoteCopyGroupTarget groupTarget : targets) {
                    if (target.getName().equals(groupTarget.getName())) {
                        if ((isSync && !groupTarget.isSynchronous()) ||
                                (isPeriodic && !groupTarget.isPeriodic())) {
                            logger.warn("Remote copy target "
                                    + target.getName()
                                    + " already has group with synchronization mode other than "
                                    + mode.toString()
                                    + " synchronous mode.");
                            return false;
                        }
                    }
                }
            }
        }

        return true;
    }

    public Map<String, TPDLpid> getDestinationHostPaths(
            String srcArrayUID, String dstArrayUID,
            TPDFederationCluster fedCluster) throws TPDException {
        return getDestinationHostPaths(srcArrayUID, dstArrayUID, fedCluster,
                null);
    }

    public Map<String, TPDLpid> getDestinationHostPaths(
            String srcArrayUID, String dstArrayUID,
            TPDFederationCluster fedCluster, TPDLpid port)
            throws TPDException {

        Map<String, TPDLpid> hostPathsMap = new HashMap<String, TPDLpid>();

        // Retry a few times while the peer links are not yet available
        List<TPDFederationPeerLink> peerLinks = new ArrayList<TPDFederationPeerLink>();
        int count = 0;
        // Tries at most 3 lookups with a sleep of CACHE_WAIT_SLEEP (1000 ms) after each empty
        // result, so a cluster with no peer links blocks this call for about 3 seconds before an
        // empty map is returned. An interrupt is swallowed and the next attempt starts at once.
        while (count < 3) {
            count++;
            peerLinks = fedCluster
                    .getPeerLinks(srcArrayUID, dstArrayUID);
            if (!peerLinks.isEmpty()) {
                break;
            }

            try {
                Thread.sleep(CACHE_WAIT_SLEEP);
            } catch (InterruptedException e) {
                // ignore
            }
        }

        if (peerLinks.isEmpty()) {
            return hostPathsMap;
        }

        for (TPDFederationPeerLink peerLink : peerLinks) {

            // With a port given, only links whose source array is srcArrayUID and whose host port
            // equals that port are used. Without one, every link between the two arrays
            // contributes, and a WWN seen on several links keeps the host port of the last link
            // iterated.
            if (port != null) {
                if (peerLink.getSrcArrayUID().equals(srcArrayUID) &&
                        peerLink.getHostPort().equals(port)) {
                    hostPathsMap.putAll(getPortPaths(fedCluster,
                            dstArrayUID, peerLink));
                }
            } else {
                hostPathsMap.putAll(getPortPaths(fedCluster, dstArrayUID,
                        peerLink));
            }
        }

        return hostPathsMap;
    }

    /**
     * Builds WWN-to-host-port entries for one peer link: the peer port's WWN as resolved on
     * arrayUID, plus every virtual port WWN. Null or empty WWNs are skipped, and any null argument
     * yields an empty map.
     */
    private Map<String, TPDLpid> getPortPaths(
            TPDFederationCluster fedCluster, String arrayUID,
            TPDFederationPeerLink peerLink) {
        Map<String, TPDLpid> hostPathsMap = new HashMap<String, TPDLpid>();

        if (fedCluster == null || arrayUID == null || peerLink == null) {
            return hostPathsMap;
        }

        if (peerLink.getPeerPort() != null) {
            String peerPortWWN = fedCluster.getPortWWN(
                    arrayUID, peerLink.getPeerPort());
            if (peerPortWWN != null && !peerPortWWN.isEmpty()) {
                // WWNs are upper-cased so keys from different sources collapse to one entry
                // regardless of case. A virtual port sharing a WWN with the peer port overwrites
                // it, though both map to the same host port here.
                hostPathsMap.put(peerPortWWN.toUpperCase(),
                        peerLink.getHostPort());
            }
        }

        if (peerLink.getVirtualPorts() == null) {
            return hostPathsMap;
        }

        for (TPDFederationPort vp : peerLink.getVirtualPorts()) {
            String vPortWWN = vp.getPortWWN();
            if (vPortWWN != null && !vPortWWN.isEmpty()) {
                hostPathsMap.put(vPortWWN.toUpperCase(),
                        peerLink.getHostPort());
            }
        }

        return hostPathsMap;
    }

    public boolean isFederatableArray(TPDStorageArray array) {
        if (array == null) {
            return false;
        }

        TPDVersion version = array.getVersion();

        return (version != null && version
                .greaterThanEquals(FEDERATED_SYSTEM_MIN_VERSION));

    }

}
