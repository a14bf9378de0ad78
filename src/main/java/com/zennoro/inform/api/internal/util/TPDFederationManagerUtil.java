/*
 * Groups federation helpers around one shared cache: checking and configuring FC ports for host or
 * peer roles, pairing ports with their partners, building peer links and zoning recommendations,
 * validating peer links against live peer data, and keeping hosts on a source array whose paths
 * point at destination arrays. Most changing operations follow one order: send a command through a
 * TPDConnector, trigger a notification poll, then poll the data store once a second until the
 * change shows up or a timeout passes. Port changes run in one worker thread per port, and callers
 * join every thread before gathering the errors into one TPDMultipleException. Shared mutable
 * state is limited to the per-array map of volumes chosen for migration and the lazily loaded map
 * of persisted federation clusters, each paired with its own ReentrantLock. Remote copy lookups,
 * migration serialization into chunked key/value pairs, CPG space estimates and zone type
 * classification read the same cache.
 */
package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPeerLink;
import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.TPDPeerPath;
import com.zennoro.inform.data.federation.op.TPDCreateClusterMember;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDVirtPort;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDApiUtil;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.definition.operation.host.TPDCreateHostDef;
import com.zennoro.inform.api.definition.operation.port.TPDControlPortFCDef;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.tracker.TPDFederationTracker;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.federation.TPDFedPortInfo;
import com.zennoro.inform.data.federation.TPDFedSystem;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederationPort;
import com.zennoro.inform.data.federation.TPDFederationPortsMap;
import com.zennoro.inform.data.federation.TPDFederationZoneElement;
import com.zennoro.inform.data.federation.TPDFederationZoneType;
import com.zennoro.inform.data.federation.TPDFederationZones;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.op.TPDAddMigrationSource;
import com.zennoro.inform.data.federation.op.TPDBaseFederationOp;
import com.zennoro.inform.data.federation.op.TPDSetFederationOp;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.op.TPDAddPath;
import com.zennoro.inform.data.host.op.TPDCreateHost;
import com.zennoro.inform.data.host.op.TPDRemovePath;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.oiu.OIUPort;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.opdef.TPDParamPersonaList;
import com.zennoro.inform.data.opdef.TPDParamXlatList;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDZoneMember;
import com.zennoro.inform.data.port.op.TPDControlPortFC;
import com.zennoro.inform.data.port.op.TPDResetPort;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDCpgSnapGrow;
import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDCreateCpg;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.rc.TPDRemoteCopyCluster;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupCombo;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupTarget;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroupVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.rc.op.TPDRemoteCopyMode;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.impl.TPDLocalPersistStore;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.util.TPDStringUtil;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Federation manager support api
 *
 * Host and host-path handling for federation: checking and comparing host
 * paths, creating and updating inform hosts on destination arrays, and waiting
 * for changes to show up in the cache.
 */
public class TPDFederationManagerUtil {

    /**
     * Error code attached to the TPDException that getEstimatedUsableSpace throws when the
     * connector returns an estimate that is not yet present, so callers can tell a not-ready
     * result from other failures.
     */
    public static int ERROR_DATA_NOT_READY = -100;
    // ********************************************************************************//
    // Instance Variables
    // ********************************************************************************//
    private Logger logger = null;
    
    /**
     * Single shared instance, created on the first getInstance call; the constructor is private,
     * so no other instance can be built outside this class.
     */
    private static TPDFederationManagerUtil instance = null;

    /**
     * Cache handle taken from TPDDataStore.getInstance() in the constructor. Lookups, puts and
     * removals of clusters, ports, hosts, paths and migrations go through it, except
     * waitForObjectToAppear, which asks TPDDataStore.getInstance() again on each pass.
     */
    protected TPDDataStoreInterface dataStore = null;
    //Persisted federation clusters
    private Map<String, TPDFederationCluster> persistedClusters = null;
    /**
     * Guards persistedClusters: the getter and the finder hold it across the lazy load and the
     * lookup, and the remover holds it across the map and persist-store removal, so loads and
     * lookups do not interleave.
     */
    ReentrantLock persistedClustersLock = new ReentrantLock();

    /**
     * Shared Jackson mapper, used only by toJsonString to turn a migration into JSON before it is
     * split into key/value chunks.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    
    //The min version which can be added successfully to ssmc system.
    private static final TPDVersion SSMC_SYSTEM_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.1.3");

    /**
     * Minimum array version that isFederatedSystem, isFederatableArray and
     * getFederatedSystemMinVersion compare against; hasFederationLicenseAndVersion requires it on
     * top of a licence flag.
     */
    private static final TPDVersion FEDERATED_SYSTEM_MIN_VERSION = TPDCalculateUtil
            .makeTpdVersion("3.2.2");
    //The min version which can support import schedule.
    private static final TPDVersion IMPORT_SCHEDULER_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.3.1");
    //The min version which can migrate non-3par volumes.
    public static final TPDVersion OIU_NON3PARSOURCE_DESTINATION_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.2.2.390");
    //The min version from which the removeld subtask is no longer required.
    private static final TPDVersion REMOVELD_OP_NOT_REQUIRED_VERSION = TPDCalculateUtil.makeTpdVersion("3.3.1");

    //volumes selected to migrate on this system. arrayUID -> volume name array
    private static HashMap<String/*arrayUID*/, List<String>/*volume names*/> migrateVolumesMap = new HashMap<String, List<String>>();
    /**
     * Guards every read and write of the static migrateVolumesMap. The lock is an instance field
     * while the map is static; this holds together because getInstance hands out one instance, so
     * all callers go through the same lock.
     */
    ReentrantLock migrateVolumesMapLock = new ReentrantLock();

    /**
     * Fan-in limit returned by getMaxPeerPortFanIns and compared with the cached peer count in
     * reachMaxiumFanIns.
     */
    private static final Integer MAX_ALLOWED_FANINS = Integer.MAX_VALUE;
    /**
     * Cap on federated systems per cluster, exposed only through getMaxFederatedSystems; the
     * migration and overall limits below are exposed the same way through their own getters.
     */
    private static final Integer MAX_CLUSTER_FEDERATED_SYSTEMS = 4;
    private static final Integer MAX_CLUSTER_MIGRATION_SYSTEMS = Integer.MAX_VALUE;
    private static final Integer MAX_CLUSTER_SYSTEMS = Integer.MAX_VALUE;

    /**
     * Virtual port count tied to every peer port: createControlPorts requests this many, checkPort
     * and waitForPortToUpdate expect exactly this many, validatePeerLink requires at least this
     * many, and getVirtualPortWWN derives this many zone WWNs from one peer WWN.
     */
    private static final Integer VIRT_PORT_NUMBER = 8;
    //constants used in waiting for the cache.
    private static final Long MAX_CACHE_WAIT = 60000L;

    /** Time in milliseconds to sleep between cache checks. */
    private static final Long CACHE_WAIT_SLEEP = 1000L;
    //constants used in waiting for ports in the cache.
    private static final long MAX_PORT_CACHE_WAIT = 120000;

    /**
     * Binds the logger and the shared data store once; every later method assumes dataStore has
     * been set here.
     */
    private TPDFederationManagerUtil() {
        logger = Logger.getLogger(TPDFederationManagerUtil.class);
        dataStore = TPDDataStore.getInstance();
    }

    /**
     * Lazily builds the singleton. The static synchronized modifier already locks the class
     * object, so the inner synchronized block takes the same monitor again, which is reentrant and
     * adds no second lock; every call after the first returns the same object.
     */
    public static synchronized TPDFederationManagerUtil getInstance() {
        synchronized (TPDFederationManagerUtil.class) {
            if (instance == null) {
                instance = new TPDFederationManagerUtil();
            }
        }
        return instance;
    }

    /*
     * Get lock of migrate volumes for specified array, and check if the list contains any element of volumeNames,
     * throw an exception if yes, otherwise add them.
     */
    public void checkAndAddMigrateVolumes(List<String> volumeNames, String arrayUID) throws TPDException {
        // Nothing happens for a null or empty name list or an empty array UID. Under the lock, an
        // array with no stored names skips the conflict check; otherwise the first requested name
        // already present throws VOLUME_MIGRATED before anything is added, so a failed call leaves
        // the stored list unchanged. Example: stored [v1], request [v2, v1] throws on v1 and v2 is
        // not recorded.
        if (!TPDCollectionUtil.nullOrEmpty(volumeNames) && !StringUtils.isEmpty(arrayUID)) {
            migrateVolumesMapLock.lock();
            try {
                List<String> migrateVolumeNames = migrateVolumesMap.get(arrayUID);
                if (TPDCollectionUtil.nullOrEmpty(migrateVolumeNames)) {
                    migrateVolumeNames = new ArrayList<String>();
                } else {
                    for (String volumeName : volumeNames) {
                        if (migrateVolumeNames.contains(volumeName)) {
                            throw new TPDException(TPDI18N.formatWithBundle(
                                    "LOCALIZED_API",
                                    "Error.VOLUME_MIGRATED",
                                    volumeName));
                        }
                    }
                }
                // Reached only when no conflict was found; the list is put back even when it is
                // the existing one, which also creates the entry for an array seen for the first
                // time.
                migrateVolumeNames.addAll(volumeNames);
                migrateVolumesMap.put(arrayUID, migrateVolumeNames);
            } finally {
                migrateVolumesMapLock.unlock();
            }
        }
    }

    /**
     * Same merge as checkAndAddMigrateVolumes but tolerant: names already recorded are skipped
     * instead of rejected, so repeating a call changes nothing. Example: stored [v1], request [v1,
     * v2] leaves [v1, v2] and raises no error.
     */
    public void addMigrateVolumes(List<String> volumeNames, String arrayUID) throws TPDException {
        if (!TPDCollectionUtil.nullOrEmpty(volumeNames) && !StringUtils.isEmpty(arrayUID)) {
            migrateVolumesMapLock.lock();
            try {
                List<String> migrateVolumeNames = migrateVolumesMap.get(arrayUID);
                if (TPDCollectionUtil.nullOrEmpty(migrateVolumeNames)) {
                    migrateVolumeNames = new ArrayList<String>();
                }
                for (String volumeName : volumeNames) {
                    if (!migrateVolumeNames.contains(volumeName)) {
                        migrateVolumeNames.add(volumeName);
                    }
                }
                migrateVolumesMap.put(arrayUID, migrateVolumeNames);
            } finally {
                migrateVolumesMapLock.unlock();
            }
        }
    }

    /**
     * Drops the whole entry for the array while holding the lock; an empty UID returns before the
     * lock is taken.
     */
    public void removeAllMigrateVolumesForArray(String arrayUID) throws TPDException {
        if (StringUtils.isEmpty(arrayUID)) {
            return;
        }
        migrateVolumesMapLock.lock();
        try {
            migrateVolumesMap.remove(arrayUID);
        } finally {
            migrateVolumesMapLock.unlock();
        }
    }

    /**
     * Removes the given names while holding the lock. The early return inside try still runs the
     * finally block, so the lock is released. An emptied list stays in the map, and the other
     * methods treat an empty list the same as a missing one.
     */
    public void removeMigrateVolumes(List<String> volumeNames, String arrayUID) {
        if (!TPDCollectionUtil.nullOrEmpty(volumeNames) && !StringUtils.isEmpty(arrayUID)) {
            migrateVolumesMapLock.lock();
            try {
                List<String> migrateVolumeNames = migrateVolumesMap.get(arrayUID);
                if (TPDCollectionUtil.nullOrEmpty(migrateVolumeNames)) {
                    return;
                }
                for (String volumeName : volumeNames) {
                    if (migrateVolumeNames.contains(volumeName)) {
                        migrateVolumeNames.remove(volumeName);
                    }
                }
                // update migrate volume map
                migrateVolumesMap.put(arrayUID, migrateVolumeNames);
            } finally {
                migrateVolumesMapLock.unlock();
            }
        }
    }

    /**
     * True only when the array has at least one of the licence flags tested by
     * hasFederationLicense and its version reaches FEDERATED_SYSTEM_MIN_VERSION; getAvailablePorts
     * uses it to decide whether an array may offer peer pairs and report fan-in.
     */
    public Boolean hasFederationLicenseAndVersion(TPDStorageArray stArray) {
        return hasFederationLicense(stArray) && isFederatedSystem(stArray);
    }

    /**
     * A missing licence object counts as no licence; otherwise any one of isPeerMotionEnabled,
     * isOnlineImportEnabled or isStorageFederationEnabled is enough.
     */
    public Boolean hasFederationLicense(TPDStorageArray stArray) {
        return stArray.getLicense() == null ? false
                : stArray.getLicense().isPeerMotionEnabled()
                        || stArray.getLicense().isOnlineImportEnabled()
                        || stArray.getLicense().isStorageFederationEnabled();
    }

    public Boolean hasOnlineImportLicense(TPDStorageArray stArray) {
        return stArray.getLicense() == null ? false : stArray.getLicense().isOnlineImportEnabled();
    }

    /**
     * Same test as hasFederationLicense but without the online import flag.
     */
    public Boolean hasPMStorageFedLicense(TPDStorageArray stArray) {
        return stArray.getLicense() == null ? false
                : stArray.getLicense().isPeerMotionEnabled()
                        || stArray.getLicense().isStorageFederationEnabled();
    }

    public static TPDVersion getFederatedSystemMinVersion() {
        return FEDERATED_SYSTEM_MIN_VERSION;
    }

    /**
     * Version threshold check only; isFederatableArray applies the same threshold but first
     * returns false for a null array or a null version.
     */
    public boolean isFederatedSystem(TPDStorageArray stArray) {
        return stArray.getVersion().greaterThanEquals(FEDERATED_SYSTEM_MIN_VERSION);
    }

    /**
     * Each version gate here compares the array version with one fixed threshold constant;
     * isRemoveldRequired is the only one that tests for a version below its threshold.
     */
    public boolean isImportScheduleSupported(TPDStorageArray stArray) {
        return stArray.getVersion().greaterThanEquals(IMPORT_SCHEDULER_MIN_VERSION);
    }
    
    public boolean isOIUNon3PARMigrationSupported(TPDStorageArray stArray) {
        return stArray.getVersion().greaterThanEquals(OIU_NON3PARSOURCE_DESTINATION_MIN_VERSION);
    }

    public boolean isRemoveldRequired(TPDStorageArray stArray) {
        return stArray.getVersion().lessThan(REMOVELD_OP_NOT_REQUIRED_VERSION);
    }

    public IList<TPDFederation> getFederations() {
        return dataStore.get(TPDFederation.class);
    }

    /**
     * Returns the first cached federation stored under the array UID, or null when the cache holds
     * none for it.
     */
    public TPDFederation getFederation(String arrayUID) {
        IList<TPDFederation> federations = dataStore.get(TPDFederation.class, arrayUID);
        if (TPDCollectionUtil.nullOrEmpty(federations)) {
            return null;
        }

        return federations.getFirst();
    }

    /**
     * Validates all four ports of the member's host and peer pairs before changing anything, then
     * configures ports that need a new mode and finally resets ports that only need to come back
     * online. A null connector or member returns without doing anything.
     */
    public void configureSystemPorts(TPDConnector conn, TPDCreateClusterMember createClusterMember) throws TPDMultipleException {
        if (conn == null || createClusterMember == null) {
            return;
        }
        List<TPDFCPort> hostPorts = new ArrayList<TPDFCPort>();
        List<TPDFCPort> peerPorts = new ArrayList<TPDFCPort>();
        List<TPDFCPort> resetPorts = new ArrayList<TPDFCPort>();

        List<TPDException> exceptionList = new ArrayList<TPDException>();
        TPDFederationPortPair hostPortPair = createClusterMember.getHostPortPair();
        TPDFederationPortPair peerPortPair = createClusterMember.getPeerPortPair();
        TPDStorageArray array = createClusterMember.getStorageArray();
        // checkPort throws on the first bad port, so the remaining checks are skipped and the list
        // below ends up holding a single exception; no port is touched when any check fails.
        try {
            // Either pair may be null, and a null pair is simply not checked or configured.
            if (hostPortPair != null) {
                checkPort(hostPortPair.getPort().getLpid(), array, hostPorts, resetPorts, false);
                checkPort(hostPortPair.getPairedPort().getLpid(), array, hostPorts, resetPorts, false);
            }
            if (peerPortPair != null) {
                checkPort(peerPortPair.getPort().getLpid(), array, peerPorts, resetPorts, true);
                checkPort(peerPortPair.getPairedPort().getLpid(), array, peerPorts, resetPorts, true);
            }
        } catch (TPDException ex) {
            exceptionList.add(ex);
        }
        if (!exceptionList.isEmpty()) {
            throw new TPDMultipleException(exceptionList);
        }

        // Configuration runs before resets, and no reset is attempted when configurePorts throws.
        configurePorts(conn, hostPorts, peerPorts);
        resetPorts(conn, resetPorts);
    }

    /**
     * Sorts one port into portsToConfig, portsToReset or neither, or throws. The port must exist
     * on the array and pass isCandidatePort. Peer ports must also carry exactly the allowed number
     * of virtual ports, while host ports only need the right mode; a port already in the right
     * mode and shape is reset only when it is offline.
     */
    private void checkPort(TPDLpid lpid, TPDStorageArray stArray, List<TPDFCPort> portsToConfig,
            List<TPDFCPort> portsToReset, boolean isPeerPort) throws TPDException {
        List<TPDFCPort> candidatePorts = new ArrayList<TPDFCPort>();
        TPDFCPort port = (TPDFCPort)stArray.findPort(lpid);
        if (port == null) {
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.PORT_NOTFOUND",
                    stArray.getName(), lpid.toString()));
        }
        if (!isCandidatePort(port)) {
            throw new TPDOperationException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.CANNOT_CONFIGURE_PORT",
                    stArray.getName(), lpid.toString()));
        }

        boolean portOkay = true;
        // Peer role. Example: a free port in host mode that allows a mode change is configured; a
        // port already in peer mode with 4 virtual ports instead of 8 is configured again; the
        // same port with 8 virtual ports is reset only if offline; a busy port not in peer mode is
        // refused.
        if (isPeerPort) {
            List<TPDVirtPort> vports = port.getVirtPorts();
            // A null or empty virtual port list counts as zero, which differs from the allowed
            // number, so such a peer-mode port always lands in portsToConfig.
            int vportNumber = vports == null || vports.isEmpty() ?
                    0 : vports.size();
            if (port.isFree()) {
                if (!port.isConfigModePeer()) {
                    if (port.isModeChangeAllowed()) {
                        portsToConfig.add(port);
                    } else {
                        portOkay = false;
                    }
                } else {
                    /*
                     * Need to further check the virt port number. If it does not match the allowed number,
                     * the port is configured again.
                     */
                    if (vportNumber != getAllowedVirtualPortNumber()) {
                        portsToConfig.add(port);
                    } else if (port.isOffline()) {
                        portsToReset.add(port);
                    }
                }
            } else {
                if (port.isConfigModePeer()) {
                    if (vportNumber != getAllowedVirtualPortNumber()) {
                        portsToConfig.add(port);
                    } else if (port.isOffline()) {
                        portsToReset.add(port);
                    }
                } else {
                    portOkay = false;
                }
            }
        } else {
            // Host role follows the peer rules without the virtual port count: a free port not yet
            // in host mode needs a mode change to be allowed, and a busy port must already be in
            // host mode.
            if (port.isFree()) {
                if (!port.isConfigModeHost()) {
                    if (port.isModeChangeAllowed()) {
                        portsToConfig.add(port);
                    } else {
                        portOkay = false;
                    }
                } else {
                    if (port.isOffline()) {
                        portsToReset.add(port);
                    }
                }
            } else {
                if (port.isConfigModeHost()) {
                    if (port.isOffline()) {
                        portsToReset.add(port);
                    }
                } else {
                    portOkay = false;
                }
            }
        }
        // Every refusing branch above only clears portOkay, so all of them end in the same
        // CANNOT_CONFIGURE_PORT error naming the array and LPID.
        if (!portOkay) {
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.CANNOT_CONFIGURE_PORT",
                    stArray.getName(), lpid.toString()));
        }
    }

    /**
     * Returns exactly two links from source to destination: one joining the first ports of the two
     * pairs and one joining their paired ports. A null pair leaves null LPIDs in both links
     * instead of dropping them.
     */
    public List<TPDFederationPeerLink> createPeerLinks(String srcArrayName, String dstArrayName, String srcArrayUID, String dstArrayUID,
            TPDFederationPortPair srcPortPair, TPDFederationPortPair dstPortPair) {
        List<TPDFederationPeerLink> peerLinks = new ArrayList<TPDFederationPeerLink>();
        TPDFCPort hostPort = null, hostPairedPort = null;
        if (srcPortPair != null) {
            hostPort = (TPDFCPort)srcPortPair.getPort();
            hostPairedPort = (TPDFCPort)srcPortPair.getPairedPort();
        }
        TPDFCPort peerPort = null, peerPairedPort = null;
        if (dstPortPair != null) {
            peerPort = (TPDFCPort)dstPortPair.getPort();
            peerPairedPort = (TPDFCPort)dstPortPair.getPairedPort();
        }
        //One peer link for host and peer ports
        TPDFederationPeerLink peerLink = TPDFederationPeerLink.newBuilder().init(srcArrayUID, dstArrayUID, 
                hostPort == null ? null : hostPort.getLpid(), peerPort == null ? null : peerPort.getLpid()).build();
        peerLinks.add(peerLink);
        //One peer link for paired host and peer ports
        peerLink = TPDFederationPeerLink.newBuilder().init(srcArrayUID, dstArrayUID, 
                hostPairedPort == null ? null : hostPairedPort.getLpid(), peerPairedPort == null ? null : peerPairedPort.getLpid()).build();
        peerLinks.add(peerLink);
        return peerLinks;
    }


    /**
     * A null or empty list yields an empty list, and a single member is linked to itself with its
     * own host and peer pairs. With several members every ordered pair of distinct array UIDs gets
     * the two links from the first member's host pair to the second member's peer pair, so three
     * members give 3 × 2 × 2 = 12 links.
     */
    public List<TPDFederationPeerLink> createPeerLinks(List<TPDCreateClusterMember> createClusterMembers) {
        List<TPDFederationPeerLink> peerLinks = new ArrayList<TPDFederationPeerLink>();
        if (createClusterMembers == null || createClusterMembers.isEmpty()) {
            return peerLinks;
        }
        if (createClusterMembers.size() == 1) {
            //Handle cluster self.
            TPDCreateClusterMember createClusterMember = createClusterMembers.get(0);
            String arrayName = createClusterMember.getName();
            String arrayUID = createClusterMember.getArrayUID();
            TPDFederationPortPair hostPortPair = createClusterMember.getHostPortPair();
            TPDFederationPortPair peerPortPair = createClusterMember.getPeerPortPair();
            peerLinks.addAll(createPeerLinks(arrayName, arrayName, arrayUID, arrayUID, hostPortPair, peerPortPair));
            peerLinks.addAll(createPeerLinks(arrayName, arrayName, arrayUID, arrayUID, hostPortPair, peerPortPair));
        } else {
            //Link the host ports of each member to the peer ports of every other member.
            for (TPDCreateClusterMember srcMember : createClusterMembers) {
                for (TPDCreateClusterMember dstMember : createClusterMembers) {
                    //Cluster members are not connected to themselves.
                    if (srcMember.getArrayUID().equals(dstMember.getArrayUID())) {
                        continue;
                    }
                    peerLinks.addAll(createPeerLinks(srcMember.getName(), dstMember.getName(), srcMember.getArrayUID(), dstMember.getArrayUID(),
                            srcMember.getHostPortPair(), dstMember.getPeerPortPair()));
                }
            }
        }
        return peerLinks;
    }
    /**
     * Links one source to each destination, two links per destination, without checking whether a
     * destination is the source itself.
     */
    public List<TPDFederationPeerLink> createPeerLinks(TPDCreateClusterMember srcMember, List<TPDCreateClusterMember> dstMembers) {
        List<TPDFederationPeerLink> peerLinks = new ArrayList<TPDFederationPeerLink>();
        if (srcMember == null || dstMembers == null || dstMembers.isEmpty()) {
            return peerLinks;
        }
        for (TPDCreateClusterMember dstMember : dstMembers) {
            peerLinks.addAll(createPeerLinks(srcMember.getName(), dstMember.getName(), srcMember.getArrayUID(), dstMember.getArrayUID(),
                    srcMember.getHostPortPair(), dstMember.getPeerPortPair()));
        }
        return peerLinks;
    }

    /**
     * Asks the live array through its connector; returns null, not an empty map, when no connector
     * is registered for the UID.
     */
    public Map<TPDLpid, Map<BigInteger, List<BigInteger>>> getRemoteVPortWWNs(String arrayUID, 
            List<TPDLpid> portLpids) {
        TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
        if (conn != null) {
            return conn.getRemoteVPortWWNs(portLpids);
        }
        return null;
    }

    /**
     * Same connector pattern as getRemoteVPortWWNs, also returning null when no connector exists.
     */
    public Map<TPDLpid, List<BigInteger>> getRemotePortWWNsNS(String arrayUID, 
            List<TPDLpid> portLpids) {
        TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
        if (conn != null) {
            return conn.getRemotePortWWNsNS(portLpids);
        }
        return null;
    }

    /**
     * Reads peers live from the array through the connector, unlike getPeers, which reads the
     * cache; no connector gives an immutable empty list.
     */
    public List<TPDPeer> getRealTimePeers(String arrayUID) {
        TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
        if (conn == null) {
            return Collections.emptyList();
        }
        return conn.getPeers();
    }

    /**
     * Checks one link between two different arrays, in order: the destination reported peers, both
     * ports are in the cache, the destination reports a path from the source's host port to the
     * link's peer port, the destination peer port has at least VIRT_PORT_NUMBER virtual ports, and
     * the source host sees all of those WWNs. Each failure logs and throws; a null link passes.
     */
    private void validatePeerLink(List<TPDPeer> tpdPeers, TPDFederationPeerLink peerLink,
            Map<String, Map<TPDLpid, List<BigInteger>>> sourceHostWWNMap) throws TPDException {
        if (peerLink == null) {
            return;
        }
        if (tpdPeers == null || tpdPeers.isEmpty()) {
            logger.error("Validate peer link: TPD peers are empty.");
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.PEERLINK_NOTEXIST",
                    peerLink.getHostPort().toString(), peerLink.getPeerPort().toString())); 
        }

        TPDFCPort srcPort = null, dstPort = null;
        // Ports are resolved from the cached arrays; a missing array leaves its port null and ends
        // in the same PEERLINK_NOTEXIST error as a missing port.
        TPDStorageArray srcArray = (TPDStorageArray) dataStore.get(peerLink.getSrcArrayUID());
        if (srcArray != null) {
            srcPort = (TPDFCPort)srcArray.findPort(peerLink.getHostPort());
        }
        TPDStorageArray dstArray = (TPDStorageArray) dataStore.get(peerLink.getDstArrayUID());
        if (dstArray != null) {
            dstPort = (TPDFCPort)dstArray.findPort(peerLink.getPeerPort());
        }
        if (srcPort == null || dstPort == null) {
            logger.error("Validate peer link: Source port or destination is null.");
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.PEERLINK_NOTEXIST",
                    peerLink.getHostPort().toString(), peerLink.getPeerPort().toString())); 
        }

        //Check peer link exist or not
        boolean found = false;
        for (TPDPeer tpdPeer : tpdPeers) {
            // Only the peer entry for the source array counts. The node WWN is uppercased and then
            // compared case-sensitively, so it matches the source UID only when that UID is stored
            // in uppercase.
            if (!tpdPeer.getNodewwn().toString().toUpperCase().equals(peerLink.getSrcArrayUID())) {
                continue;
            }

            List<TPDPeerPath> pathList = tpdPeer.getPaths();
            for (TPDPeerPath peerPath : pathList) {
                // Host-port paths are skipped; for the others, the path LPID text with all
                // whitespace removed must equal the peer port's toStringNoColon form.
                if (peerPath.getHostPort()) {
                    continue;
                }
                String portStr1 = peerPath.getLpid().toString().replaceAll("\\s+", "");
                String portStr2 = peerLink.getPeerPort().toStringNoColon();
                if (!portStr1.equals(portStr2)) {
                    continue;
                }
                //compare host port wwn
                String portWwn1 = peerPath.getWwn().toString(16).toUpperCase();
                String portWwn2 = srcPort.getPortWWN().toString(16).toUpperCase();
                if (portWwn1.equals(portWwn2)) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }

        if (!found) {
            logger.error("Validate peer link: peer link(" + peerLink.getHostPort().toString() + " - " 
                + peerLink.getPeerPort().toString() + ") not exist.");
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.PEERLINK_NOTEXIST",
                    peerLink.getHostPort().toString(), peerLink.getPeerPort().toString())); 
        }

        List<TPDVirtPort> virtPorts = dstPort.getVirtPorts();
        // Fewer virtual ports than VIRT_PORT_NUMBER, or none, fails with NO_ENOUGH_VPORTS before
        // zoning is examined.
        if (virtPorts == null || virtPorts.isEmpty() ||
                virtPorts.size() < VIRT_PORT_NUMBER) {
            logger.error("Validate peer link: incorrect virtual port number.");
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.NO_ENOUGH_VPORTS",
                    peerLink.getPeerPort().toString()));
        }
        //Check virt port zoned correctly
        Set<BigInteger> srcZoned = getHostExportWWNSet(srcArray.getArrayUID(), dstPort, sourceHostWWNMap);

        // The candidate set is the peer port's own WWN plus each virtual WWN, so every one of the
        // 1 + n candidates must be visible to the source host; with 8 virtual ports the
        // intersection needs all 9, and one missing WWN throws NPIV_PORTS_NOT_ZONED.
        if (srcZoned.isEmpty() || srcZoned.size() < (virtPorts.size() + 1)) {
            logger.error("Validate peer link: NPIV ports not zoned correctly: " + dstPort.getLpid().toString());
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.NPIV_PORTS_NOT_ZONED",
                    dstPort.getName().toString(), srcArray.getName()));
        }
    }

    // public methods
    /**
     * functions
     * 
     * 1. Validate all potential peer links. 2. a peer array is in try states: RealTime 3. all peer arrays have different
     * UIDs
     * 
     * 
     * @param peerLinks
     *            : peer links
     * @throws TPDException
     */
    public void validatePeerLinks(final List<TPDFederationPeerLink> peerLinks,
            Map<String, Map<TPDLpid, List<BigInteger>>> sourceHostWWNMap) throws TPDException {
        // Peers are fetched once per distinct destination UID before any link is checked, so four
        // links to two destinations make two connector calls. Links whose source and destination
        // match are skipped in the second pass, although their destination peers were still
        // fetched. The first invalid link throws and leaves the rest unchecked.
        if ((peerLinks == null) || (peerLinks.isEmpty())) {
            return;
        }

        Map<String, List<TPDPeer>> tpdPeersMap = new HashMap<String, List<TPDPeer>>();
        String dstArrayUID = null;

        // 1. retrieve peer info for each dstArrayUID first
        for (TPDFederationPeerLink peerLink : peerLinks) {
            dstArrayUID = peerLink.getDstArrayUID();
            if (tpdPeersMap.containsKey(dstArrayUID)) {
                continue;
            }

            List<TPDPeer> tpdPeers = getRealTimePeers(dstArrayUID);
            tpdPeersMap.put(dstArrayUID, tpdPeers);
        }

        // 2. validate the peer link
        for (TPDFederationPeerLink peerLink : peerLinks) {
            // links whose source and destination are the same are not checked
            dstArrayUID = peerLink.getDstArrayUID();
            if (peerLink.getSrcArrayUID().equals(dstArrayUID)) {
                continue;
            }
            validatePeerLink(tpdPeersMap.get(dstArrayUID), peerLink, sourceHostWWNMap);
        }
    }

    /**
     * 
     * function: 1. get wwns of a target dstPort 2. for each source virtual ports, check if the wwns corresponding to
     * source host.
     * 
     * 
     * @param srcArrayUID
     * @param dstPort
     *            : this port is a physical port.
     * @param sourceHostWWNMap
     */
    private Set<BigInteger> getHostExportWWNSet(final String srcArrayUID, final TPDPort dstPort,
            Map<String, Map<TPDLpid, List<BigInteger>>> sourceHostWWNMap) throws TPDException {
        // Builds the candidate list from the destination port's own WWN followed by each virtual
        // WWN, then keeps only those also recorded for the source array in sourceHostWWNMap.
        // Example: physical P and virtual V1 to V8, with the source host seeing P and V1 to V7,
        // gives a set of 8. No virtual ports, a null physical WWN or no recorded WWNs each give an
        // empty set.
        Set<BigInteger> hostWWNSet = new HashSet<BigInteger>();

        if (dstPort == null) {
            logger.error("getHostExportWWNSet: dst port is null.");
            return hostWWNSet;
        }

        List<TPDVirtPort> vports = ((TPDFCPort) dstPort).getVirtPorts();
        List<BigInteger> vportWWNs = new ArrayList<BigInteger>();
        BigInteger wwn;
        if ((vports != null) && !vports.isEmpty()) {
            wwn = ((TPDFCPort) dstPort).getPortWWN();
            if (wwn != null) {
                vportWWNs.add(wwn);
                for (TPDVirtPort vport : vports) {
                    wwn = vport.getPortWWN();
                    vportWWNs.add(wwn);
                }
            }
        } else {
            logger.error("getHostExportWWNSet: virtual ports are empty.");
        }

        // retrieve wwns of source host
        final Map<TPDLpid, List<BigInteger>> visList = sourceHostWWNMap.get(srcArrayUID);
        // Values from every LPID entry of the source array are merged, so a WWN seen through any
        // source port counts.
        List<BigInteger> allWwns = new ArrayList<BigInteger>();
        // put wwns of all vlun into one list
        for (Map.Entry<TPDLpid, List<BigInteger>> entry : visList.entrySet()) {
            allWwns.addAll(entry.getValue());
        }

        if (!TPDCollectionUtil.nullOrEmpty(allWwns)) {
            // check if vport wwns available for the wwns allWwns
            hostWWNSet = new HashSet<BigInteger>(vportWWNs);
            // retainAll on a copy of the candidates leaves their intersection with the source
            // WWNs; the set form also collapses duplicates.
            hostWWNSet.retainAll(allWwns);
        } else {
            logger.error("getHostExportWWNSet: all wwns are empty.");
        }

        return hostWWNSet;
    }

    /**
     * function: 1. Find potential ports for host ports and peer ports 2. sort ports.
     * 
     * 
     * @param stArrays
     * @return
     */
    public TPDFederationPortsMap getAvailablePorts(final List<TPDStorageArray> stArrays) {
        // For each array that has controller nodes and FC ports, builds the candidate host and
        // peer pairs, the candidate ports per node and the current fan-in, all keyed by array UID.
        // Arrays without nodes or without FC ports get no entry in any of the maps. A pair found
        // by port detection is moved to the front of its list as the default choice.
        if ((stArrays == null) || stArrays.isEmpty()) {
            return null;
        }

        Map<String, List<TPDFederationPortPair>> availPeerPortPairs = new HashMap<String, List<TPDFederationPortPair>>();
        Map<String, List<TPDFederationPortPair>> availHostPortPairs = new HashMap<String, List<TPDFederationPortPair>>();
        Map<String, Map<Long, List<TPDPort>>> availPeerPorts = new HashMap<String, Map<Long, List<TPDPort>>>();
        Map<String, Map<Long, List<TPDPort>>> availHostPorts = new HashMap<String, Map<Long, List<TPDPort>>>();
        TPDFederationPortsMap detectedPortsMap = null; 
        try{
            // Detection failures are ignored: the map stays null, getDetectedPortPair then returns
            // null, and each pair list keeps its sorted order.
            detectedPortsMap=TPDFederationImportUtil.detectPortsForSystems(stArrays);
        }catch(TPDException e){
            
        }
        Map<String, Integer> availFanIn = new HashMap<String, Integer>();

        List<TPDFCPort> systemPorts = new ArrayList<TPDFCPort>();
        List<TPDFederationPortPair> hostPortPairs = null;
        List<TPDFederationPortPair> peerPortPairs = null;
        TPDFederationPortPair partnerPorts = null;
        int portMode = -1;
        Boolean isFedArray = false;

        for (final TPDStorageArray stArray : stArrays) {
            if ((stArray.getNodes() == null) || stArray.getNodes().isEmpty()) {
                continue;
            }
            isFedArray = false;
            hostPortPairs = new ArrayList<TPDFederationPortPair>();
            peerPortPairs = new ArrayList<TPDFederationPortPair>();

            Map<Long, List<TPDPort>> hostPorts = new HashMap<Long, List<TPDPort>>();
            Map<Long, List<TPDPort>> peerPorts = new HashMap<Long, List<TPDPort>>();
            if (stArray.getNodes() != null) {
                for (TPDControllerNode controllerNode : stArray.getNodes()) {
                    // Every node starts with empty host and peer lists, so a node with no usable
                    // ports still appears in the per-node maps.
                    hostPorts.put(controllerNode.getID(), new ArrayList<TPDPort>());
                    peerPorts.put(controllerNode.getID(), new ArrayList<TPDPort>());
                }
            }
            // if a system has federation license and version, it is a federation array.
            if (hasFederationLicenseAndVersion(stArray)) {
                isFedArray = true;
            }

            // candidate ports are ready or offline and not CNA.
            systemPorts = stArray.getFCPorts();
            if (systemPorts.isEmpty()) {
                continue;
            }
            for (TPDPort port : systemPorts) {
                if (!isCandidatePort(port)) {
                    continue;
                }
                final Long node = port.getLpid().getNode();

                // portMode: 1 is a free port that may change mode and can take either role, 2 a
                // host-mode port, 3 a peer-mode port, -1 unusable. Where a port reports both
                // modes, the peer test runs last and gives 3. A busy peer-mode port counts only on
                // a federated array.
                portMode = -1;
                TPDFCPort fcport = (TPDFCPort) port;
                if (fcport.isFree()) {
                    if (fcport.isModeChangeAllowed()) {
                        portMode = 1;
                    } else {
                        if (fcport.isConfigModeHost()) {
                            portMode = 2;
                        }
                        if (fcport.isConfigModePeer()) {
                            portMode = 3;
                        }
                    }
                } else {
                    if (fcport.isConfigModeHost()) {
                        portMode = 2;
                    }
                    if (isFedArray) {
                        if (fcport.isConfigModePeer()) {
                            portMode = 3;
                        }
                    }
                }
                if (portMode == -1) {
                    continue;
                }

                // Mode 1 ports go into both per-node maps, since either role is still open to
                // them.
                if ((portMode == 1) || (portMode == 2)) {
                    if (!hostPorts.containsKey(node)) {
                        hostPorts.put(node, new ArrayList<TPDPort>());
                    }
                    hostPorts.get(node).add(port);
                }

                if ((portMode == 1) || (portMode == 3)) {
                    if (!peerPorts.containsKey(node)) {
                        peerPorts.put(node, new ArrayList<TPDPort>());
                    }
                    peerPorts.get(node).add(port);
                }

                // add host port pairs and peer port pairs
                if (isPortIncluded(hostPortPairs, port)) {
                    continue;
                }
                // Together with the check above, a port already present on either side of an
                // earlier pair in either list starts no pair of its own. Example: once 0:1:1 is
                // paired with 1:1:1 as host ports, 1:1:1 later starts no host or peer pair.
                if (isPortIncluded(peerPortPairs, port)) {
                    continue;
                }
                // add host port pairs
                if ((portMode == 1) || (portMode == 2)) {
                    // When a port has no usable host partner, continue also skips the peer pair
                    // attempt for that port.
                    partnerPorts = getNaturalPartnerPair(stArray, port, false);
                    if (partnerPorts == null) {
                        continue;
                    }
                    hostPortPairs.add(partnerPorts);
                }
                // add peer port pairs
                if (isFedArray) {
                    // Peer pairs are built only on arrays with federation licence and version,
                    // although other arrays may still list peer-mode ports in their per-node map.
                    if ((portMode == 1) || (portMode == 3)) {
                        partnerPorts = getNaturalPartnerPair(stArray, port, true);
                        if (partnerPorts == null) {
                            continue;
                        }
                        peerPortPairs.add(partnerPorts);
                    }
                }

            }

            // 2. sort port pairs: host port pairs and peer port pairs
            if (!hostPortPairs.isEmpty()) {
                // Sorts in place by the first port's LPID; the returned list is the same object,
                // so the result is not needed.
                getSortedPortPartnerPairs(hostPortPairs);
            }
            // put detected port pairs into list as the first default port
            TPDFederationPortPair detectedHostPair = getDetectedPortPair(detectedPortsMap,
                    stArray.getArrayUID(), true);
            // With a detected pair the stored list is a new one starting with it; otherwise the
            // sorted list is stored as is. The peer side below does the same.
            if(detectedHostPair!=null)
                availHostPortPairs.put(stArray.getArrayUID(), setDetectedPortToBeDefault(hostPortPairs,detectedHostPair));
            else
                availHostPortPairs.put(stArray.getArrayUID(), hostPortPairs);
                
            if (isFedArray && !peerPortPairs.isEmpty()) {
                getSortedPortPartnerPairs(peerPortPairs);
            }
            // put detected port pairs into list as the first default port
            TPDFederationPortPair detectedPeerPair = getDetectedPortPair(detectedPortsMap,
                    stArray.getArrayUID(), false);
            if(detectedPeerPair!=null)
                availPeerPortPairs.put(stArray.getArrayUID(), setDetectedPortToBeDefault(peerPortPairs,detectedPeerPair));
            else 
                availPeerPortPairs.put(stArray.getArrayUID(), peerPortPairs);
            

            // 3. sort host ports and peer ports for each node
            if (!hostPorts.isEmpty()) {
                getSortedFreePorts(hostPorts);
            }
            availHostPorts.put(stArray.getArrayUID(), hostPorts);

            if (!peerPorts.isEmpty()) {
                getSortedFreePorts(peerPorts);
            }
            availPeerPorts.put(stArray.getArrayUID(), peerPorts);
            hostPorts = null;
            peerPorts = null;
            // Fan-in is the cached peer count for federated arrays and 0 for the rest.
            int fanIn = 0;
            if (isFedArray) {
                fanIn = getPeers(stArray.getArrayUID()).size();
            }
            availFanIn.put(stArray.getArrayUID(), fanIn);

        } // end of for(stArray)
        return new TPDFederationPortsMap(availHostPortPairs, availPeerPortPairs, availHostPorts, availPeerPorts,
                availFanIn);
    }

    /**
     * Returns the first pair that detection found for the array in the requested role, or null
     * when detection gave no map, no role map or no entry for the array.
     */
    private TPDFederationPortPair getDetectedPortPair(TPDFederationPortsMap detectedPortsMap, String arrayUID,
            boolean isHost) {
        if (isHost) {
            if (detectedPortsMap != null && detectedPortsMap.getAvailHostPortPairs() != null && 
                detectedPortsMap.getAvailHostPortPairs().get(arrayUID)!=null) {
                return detectedPortsMap.getAvailHostPortPairs().get(arrayUID).get(0);
            }
        } else {
            if (detectedPortsMap != null && detectedPortsMap.getAvailPeerPortPairs() != null && 
                detectedPortsMap.getAvailPeerPortPairs().get(arrayUID)!=null) {
                return detectedPortsMap.getAvailPeerPortPairs().get(arrayUID).get(0);
            }
        }
        return null;
    }

    /**
     * Returns a new list with the detected pair first, followed by the original pairs except those
     * holding the same two LPIDs in either order. Example: detected (0:1:1, 1:1:1) removes both
     * (0:1:1, 1:1:1) and (1:1:1, 0:1:1). The detected pair is included even when the original list
     * lacked it.
     */
    private List<TPDFederationPortPair> setDetectedPortToBeDefault(List<TPDFederationPortPair> portPairs,
            TPDFederationPortPair detectedPair) {
        List<TPDFederationPortPair> newPairs=new ArrayList<TPDFederationPortPair>();
        newPairs.add(detectedPair);
        for(TPDFederationPortPair pair:portPairs){
            if((pair.getPort().getLpid().equals(detectedPair.getPort().getLpid())) && 
                (pair.getPairedPort().getLpid().equals(detectedPair.getPairedPort().getLpid()))){
                continue;
            }else if((pair.getPort().getLpid().equals(detectedPair.getPairedPort().getLpid())) && 
                (pair.getPairedPort().getLpid().equals(detectedPair.getPort().getLpid()))){
                continue;
            }
            newPairs.add(pair);
        }
        return newPairs;
    }

    /**
     * function: check if a port is an available host port
     * 
     * The criteria to check:
     * 
     * 1. port state: ready or offline 2. port type: FC 3. not be in RCFC config mode 4. not be CNA port. 5. not be a
     * disk port 6. not have loss_sync 7. port mode: free ports and port is in initiator or target mode.
     * configuredPort: port in initiator and target config mode
     * 
     * @param port
     * @return
     */
    private boolean isCandidatePort(final TPDPort port) {
        // The FC type test comes before the cast to TPDFCPort, so a non-FC port returns false
        // instead of failing the cast. A unique node WWN setting whose ID is 1 also excludes the
        // port.
        if (!port.isReady() && !port.isOffline()) {
            return false;
        }
        if (!port.getType().equals(TPDPortType.FC)) {
            return false;
        }
        TPDFCPort fcport = (TPDFCPort) port;
        TPDXlatType uniqueNodeWWN = fcport.getUniqueNodeWWN();
        if (fcport.isConfigModeRCFC()
                || fcport.isCNA()
                || fcport.isDiskConnected()
                || fcport.isLossSync()
                || ((uniqueNodeWWN != null) && (uniqueNodeWWN.getID() != null) && (uniqueNodeWWN.getID().intValue() == 1))) {
            return false;
        }
        if (!port.isInitiator() && !port.isTarget()) {
            return false;
        }
        return true;
    }

    /**
     * reset ports
     * 
     * @param ports
     *            : reset all the ports in virtual mode.
     * @throws TPDMultipleException
     */
    public void resetPorts(final TPDConnector conn, final List<TPDFCPort> ports) throws TPDMultipleException {
        // Starts one resetPortThread per port before joining any, so the resets run at the same
        // time. Every thread is joined; an interrupted join adds a generic FAILED_RESET_PORT error
        // and moves on to the next thread. All errors are thrown together after the last join.
        if ((ports == null) || ports.isEmpty()) {
            return;
        }
        String arrayUID = null;
        List<resetPortThread> resetPortThreads = new ArrayList<resetPortThread>();
        List<TPDException> exceptionList = new ArrayList<TPDException>();

        for (TPDFCPort port : ports) {
            arrayUID = port.getArrayUID();

            // reset each port in its own thread
            resetPortThread rt = new resetPortThread(conn, port);
            resetPortThreads.add(rt);
            rt.beginResetPort();
        }
        for (resetPortThread rt : resetPortThreads) {
            try {
                rt.thread.join();
                if (rt.getException() != null) {
                    exceptionList.add(rt.getException());
                }
            } catch (final InterruptedException e) {
                logger.error("resetPorts: failed to reset ports.", e);
                exceptionList.add(new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                        "Error.FAILED_RESET_PORT")));
            }
        }
        if (!exceptionList.isEmpty()) {
            throw new TPDMultipleException(exceptionList);
        }
    }

    /**
     * 
     * function: 1. create control ports for the ports; 2. send request to configure each port in its own thread;
     * 3. wait until all threads return; 4. throw all exceptions caught.
     * 
     * 
     * @param newPeerPorts
     * @throws TPDMultipleException
     */
    public void configurePorts(final TPDConnector conn, final List<TPDFCPort> newHostPorts,
            final List<TPDFCPort> newPeerPorts) throws TPDMultipleException {
        // Peer ports always get a control port; host ports already in host config mode are dropped
        // because they need no change. Host entries are added after peer entries to a map keyed by
        // port, so a port in both lists keeps its host control port. An empty map returns without
        // starting threads.
        TPDPort port;
        TPDControlPortFC ctrlPort;
        Map<TPDPort, TPDControlPortFC> ctrlPortMap = new HashMap<TPDPort, TPDControlPortFC>();
        List<configurePortThread> configThreads = new ArrayList<configurePortThread>();

        if ((newPeerPorts != null) && !newPeerPorts.isEmpty()) {
            ctrlPortMap.putAll(createControlPorts(newPeerPorts, true));
        }

        if ((newHostPorts != null) && !newHostPorts.isEmpty()) {
            List<TPDFCPort> hostPorts = new ArrayList<TPDFCPort>();
            for (TPDFCPort newHostPort : newHostPorts) {
                if (!newHostPort.isConfigModeHost()) {
                    hostPorts.add(newHostPort);
                }
            }
            ctrlPortMap.putAll(createControlPorts(hostPorts, false));
        }

        if (ctrlPortMap.isEmpty()) {
            return;
        }

        List<TPDException> exceptionList = new ArrayList<TPDException>();
        // Every thread starts before the first join, so all ports are configured in parallel and
        // the slowest one sets the total time.
        for (Map.Entry<TPDPort, TPDControlPortFC> entry : ctrlPortMap.entrySet()) {
            port = entry.getKey();
            ctrlPort = entry.getValue();
            final String arrayUID = port.getArrayUID();
            configurePortThread ct = new configurePortThread(conn, port, ctrlPort);
            configThreads.add(ct);
            ct.beginConfig();
        }
        for (configurePortThread ct : configThreads) {
            try {
                ct.thread.join();
                // The worker's exception field is read only after join, which makes the worker's
                // write to it visible here.
                if (ct.getException() != null) {
                    logger.error("configurePorts failed: " + ct.thread.getName(), ct.getException());
                    exceptionList.add(ct.getException());
                }
            } catch (final InterruptedException e) {
                logger.error("configurePorts: failed to configure ports, get InterruptedException.", e);
                exceptionList.add(new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",
                        "Error.FAILED_CONFIGURE_PORT")));
            }
        }

        if (!exceptionList.isEmpty()) {
            logger.error("TPDFederationManagerUtil:configurePorts:multiple exceptions");
            throw new TPDMultipleException(exceptionList);
        }
    }

    /**
     * function: 1. generate realtime notification 2. DB updateFC 3. update state to notification tracker.
     * 
     * @param fedCluster
     */
    public void updateFederationCluster(final TPDFederationCluster fedCluster) {
        // make real time notification
        TPDUpdateNotification clsNotification = TPDNotificationUtil.makeNotification(null,
                TPDNotificationSubType.FEDERATION_CLUSTER, null, fedCluster.getUID(), null, null);

        // add cluster change, prepare batch update
        TPDUpdateNotification notification = new TPDUpdateNotification("NO_ARRAY_UID",
                TPDNotificationType.FEDERATION);
        // add to cluster
        fedCluster.setAtlasModified(Calendar.getInstance());
        // Stamping the modified time and storing the cluster happen before the notification is
        // queued, so consumers reacting to it find the new data in the cache. The batch
        // notification records the cluster UID as added and travels inside the real-time cluster
        // notification handed to the tracker.
        dataStore.put(fedCluster);

        notification.appendAdded(TPDNotificationSubType.FEDERATION_CLUSTER, fedCluster.getUID());
        notification.addClusterUID(fedCluster.getUID());
        // do notification, add to tracker
        clsNotification.add(notification);
        TPDNotificationTracker.getInstance().addNotification(clsNotification);
    }

    /**
     * function: 1. generate realtime notification 2. DB removeFC 3. update state to notification tracker.
     * 
     * @param fedCluster
     */
    public void removeFederationCluster(final TPDFederationCluster fedCluster) {
        // make real time notification
        TPDUpdateNotification clsNotification = TPDNotificationUtil.makeNotification(null,
                TPDNotificationSubType.FEDERATION_CLUSTER, null, fedCluster.getUID(), null, null);

        // add cluster change, prepare batch update
        TPDUpdateNotification notification = new TPDUpdateNotification("NO_ARRAY_UID",
                TPDNotificationType.FEDERATION);
        // remove from data store
        dataStore.remove(fedCluster);

        // Same sequence as updateFederationCluster, except that the cluster leaves the cache first
        // and is recorded as removed.
        notification.appendRemoved(TPDNotificationSubType.FEDERATION_CLUSTER, fedCluster.getUID());
        notification.addClusterUID(fedCluster.getUID());
        // do notification, add to tracker
        clsNotification.add(notification);
        TPDNotificationTracker.getInstance().addNotification(clsNotification);
    }

    /**
     * ***********************************************************************
     * 
     * Federation Cluster and Peer helper functions
     * 
     ************************************************************************ */
    /**
     * find a Federation Cluster by its federation UUID
     * 
     * @param fedUUID
     * @return
     */
    public TPDFederationCluster getFederationClusterByUUID(final String fedUUID) {
        // Linear scan of the cached clusters for the first whose federation UUID equals the
        // argument; no clusters or no match gives null.
        IList<TPDFederationCluster> clusters = dataStore.get(TPDFederationCluster.class);
        if (TPDCollectionUtil.nullOrEmpty(clusters)) {
            return null;
        }
        for (TPDFederationCluster cluster : clusters) {
            if (cluster.getFedUUID().equals(fedUUID)) {
                return cluster;
            }
        }
        return null;
    }

    /**
     * find the TPDFederationCluster for this federated system
     * 
     * @param arrayUID
     * @return the existing TPDFederationCluster or null
     */
    public TPDFederationCluster findFederationCluster(final String arrayUID) {
        // Returns the first cached cluster listing the array as a federated system or as a
        // migration source; findFederationClusters uses contain() and returns every match instead.
        IList<TPDFederationCluster> clusters = dataStore.get(TPDFederationCluster.class);
        if (TPDCollectionUtil.nullOrEmpty(clusters)) {
            return null;
        }
        for (TPDFederationCluster cluster : clusters) {
            if (cluster.getFederatedSystem(arrayUID) != null) {
                return cluster;
            }
            if (cluster.getMigrationSystem(arrayUID) != null) {
                return cluster;
            }
        }
        return null;
    }

    /**
     * find all TPDFederationCluster for this federated array
     * 
     * @param arrayUID
     * @return the existing TPDFederationClusters or an empty list
     */
    public List<TPDFederationCluster> findFederationClusters(final String arrayUID) {
        // Returns every cached cluster whose contain() accepts the UID, or an immutable empty list
        // when the cache holds no clusters.
        IList<TPDFederationCluster> clusters = dataStore.get(TPDFederationCluster.class);
        if (TPDCollectionUtil.nullOrEmpty(clusters)) {
            return Collections.emptyList();
        }
        final List<TPDFederationCluster> allClusters = new ArrayList<TPDFederationCluster>();
        for (TPDFederationCluster cluster : clusters) {
            if (cluster.contain(arrayUID)) {
                allClusters.add(cluster);
            }
        }
        return allClusters;
    }

    /**
     * Get or make the raw LPID of the partner of this port.
     * 
     * Note that the partner of a port on node 1 is on node 0. The partner of a port on node 0 is on node 1.
     * 
     * @param port
     * @return the raw LPID of the partner port
     */
    public TPDLpid getPartnerLpid(final TPDPort port) {
        // A partner already stored on the port is returned as is. Otherwise slot and port stay the
        // same and the node's lowest bit flips: even nodes pair with the next node, odd ones with
        // the previous, so 0 and 1, 2 and 3, 4 and 5 pair up. The built LPID is stored on the
        // port, so later calls return it directly.
        TPDLpid partnerLpid = port.getPartnerLpid();
        if (partnerLpid != null) {
            return partnerLpid;
        }
        final TPDLpid thisLpid = port.getLpid();
        final TPDLpid.Builder partnerLpidBuilder = TPDLpid.newBuilder();
        partnerLpidBuilder.setPort(thisLpid.getPort());
        partnerLpidBuilder.setSlot(thisLpid.getSlot());
        final long thisNode = thisLpid.getNode();
        long partnerNode = -1;
        if ((thisNode & 1) == 0) {
            partnerNode = thisNode + 1;
        } else {
            partnerNode = thisNode - 1;
        }
        partnerLpidBuilder.setNode(partnerNode);
        partnerLpid = partnerLpidBuilder.build();
        port.setPartnerLpid(partnerLpid);
        return partnerLpid;
    }

    /**
     * @return the SSMC_SYSTEM_MIN_VERSION
     */
    public static TPDVersion getSsmcSystemMinVersion() {
        return SSMC_SYSTEM_MIN_VERSION;
    }

    /**
     * Get all peer systems for a federated system.
     * 
     * @param arrayUID
     * @return
     */
    public IList<TPDPeer> getPeers(final String arrayUID) {
        // Cached peers of the array; getRealTimePeers asks the array instead.
        return (dataStore.get(TPDPeer.class, arrayUID));

    }

    /**
     * Conditions that waitForPortToUpdate polls for after a port command.
     */
    private enum TPDFederationPortOps {
        OFFLINE, READY, VIRTUAL_PORT, RESET_PORT
    };

    /**
     * Builds two zones from the chosen ports of each member: zone1 holds every member's peer port
     * with its derived virtual WWNs plus its host port, zone2 the same for the paired ports. Two
     * members give 2 × (1 + 8) + 2 = 20 elements per zone. Each member must have both pairs set. A
     * null or empty list gives null.
     */
    public TPDFederationZones getZoneRecommendation(List<TPDCreateClusterMember> members)
    {
        if ((members != null) && !members.isEmpty()) {
            TPDPort peerPort = null;
            TPDPort peerPairedPort = null;
            TPDPort hostPort = null;
            TPDPort hostPairedPort = null;

            List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
            List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();
            for (TPDCreateClusterMember createClusterMember : members) {
                String arrayName = createClusterMember.getStorageArray().getName();
                peerPort = createClusterMember.getPeerPortPair().getPort();
                peerPairedPort = createClusterMember.getPeerPortPair().getPairedPort();
                hostPort = createClusterMember.getHostPortPair().getPort();
                hostPairedPort = createClusterMember.getHostPortPair().getPairedPort();

                addPeerPortAndVirtPorts(zone1, arrayName, (TPDFCPort) peerPort);
                addPeerPortAndVirtPorts(zone2, arrayName, (TPDFCPort) peerPairedPort);

                zone1.add(new TPDFederationZoneElement(arrayName, hostPort.getName(), getPortWWN((TPDFCPort) hostPort, false)));
                zone2.add(new TPDFederationZoneElement(arrayName,
                                                       hostPairedPort.getName(),
                                                       getPortWWN((TPDFCPort) hostPairedPort, false)));
            }

            if (!zone1.isEmpty() && !zone2.isEmpty()) {
                return new TPDFederationZones(null, null, zone1, zone2);
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Builds a TPDFCPort carrying only name, LPID and WWN, which is all the zone builders read.
     * The name is the LPID text and the WWN string is parsed as hexadecimal, so a non-hex string
     * throws NumberFormatException. Null gives null.
     */
    private TPDFCPort convert(TPDFederationPort fedPort)
    {

        if (fedPort == null) {
            return null;
        }
        TPDFCPort port = new TPDFCPort();
        port.setName(fedPort.getPortLpid().toString());
        port.setLpid(fedPort.getPortLpid());
        port.setPortWWN(new BigInteger(fedPort.getPortWWN(), 16));

        return port;
    }

    /**
     * Rebuilds the two zones of getZoneRecommendation from the ports stored on federated systems.
     * A member missing any of its four ports is logged and skipped before anything of it is added,
     * so each member appears whole or not at all.
     */
    public TPDFederationZones getFedMemberZones(List<TPDFederatedSystem> members)
    {

        TPDFCPort peerPort = null;
        TPDFCPort peerPairedPort = null;
        TPDFCPort hostPort = null;
        TPDFCPort hostPairedPort = null;

        List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
        List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();
        for (TPDFederatedSystem member : members) {
            String arrayName = member.getName();
            TPDFederationPort fedPeerPort = member.getPeerPort();
            TPDFederationPort fedPeerPairedPort = member.getPeerPairedPort();
            TPDFederationPort fedHostPort = member.getHostPort();
            TPDFederationPort fedHostPairedPort = member.getHostPairedPort();

            peerPort = convert(fedPeerPort);
            if (peerPort == null) {
                logger.warn("Peer Port not found on system " + arrayName);
                continue;
            }

            peerPairedPort = convert(fedPeerPairedPort);
            if (peerPairedPort == null) {
                logger.warn("Peer Paired Port not found on system " + arrayName);
                continue;
            }

            hostPort = convert(fedHostPort);
            if (hostPort == null) {
                logger.warn("Host Port not found on system " + arrayName);
                continue;
            }

            hostPairedPort = convert(fedHostPairedPort);
            if (hostPairedPort == null) {
                logger.warn("Host Paired Port not found on system " + arrayName);
                continue;
            }

            addPeerPortAndVirtPorts(zone1, arrayName, peerPort);
            addPeerPortAndVirtPorts(zone2, arrayName, peerPairedPort);

            zone1.add(new TPDFederationZoneElement(arrayName, hostPort.getName(), getPortWWN(hostPort, false)));
            zone2.add(new TPDFederationZoneElement(arrayName, hostPairedPort.getName(), getPortWWN(hostPairedPort, false)));
        }

        if (!zone1.isEmpty() && !zone2.isEmpty()) {
            return new TPDFederationZones(null, null, zone1, zone2);
        }
        else {
            return null;
        }
    }

    /**
     * Builds one zone pair per destination for a source managed through the OIU manager. The
     * source side uses the OIU port names and WWNs unchanged. Destination peer ports get derived
     * virtual WWNs only when the source's array type equals the TPAR enum name; otherwise only the
     * peer WWN is zoned. An inaccessible source uses its UID as name and gets no virtual WWNs. No
     * destinations gives null.
     */
    public List<TPDFederationZones> getZoneRecommendationForOIU(TPDAddMigrationSource addMigrationSources)
    {

        TPDCreateClusterMember srcMember = addMigrationSources.getSourceMember();
        String srcArrayUID = srcMember.getArrayUID();
        TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        OIUStorageArray srcArrayOIU = oiuManager.getAccessibleOIUSystem(srcArrayUID);
        boolean showVPorts = srcArrayOIU == null ? false : srcArrayOIU.getArrayType().equals(SourceArrayTypeEnum.TPAR.name());
        String srcArrayName = srcArrayOIU == null ? srcArrayUID : srcArrayOIU.getName();

        List<TPDCreateClusterMember> dstMembers = addMigrationSources.getDestinationMembers();

        OIUPort hostPort = srcMember.getHostPortPair().getOIUPort();
        OIUPort hostPairedPort = srcMember.getHostPortPair().getOIUPairedPort();

        TPDFederationZoneElement srcZone1 = new TPDFederationZoneElement(srcArrayName, hostPort.getName(), hostPort.getPortWWN());
        TPDFederationZoneElement srcZone2 = new TPDFederationZoneElement(srcArrayName,
                                                                         hostPairedPort.getName(),
                                                                         hostPairedPort.getPortWWN());

        List<TPDFederationZones> zones = new ArrayList<TPDFederationZones>();
        for (TPDCreateClusterMember dstMember : dstMembers) {
            String dstArrayName = dstMember.getStorageArray().getName();
            TPDPort peerPort = dstMember.getPeerPortPair().getPort();
            TPDPort peerPairedPort = dstMember.getPeerPortPair().getPairedPort();

            List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
            List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();
            // The same two source element objects start the zones of every destination.
            zone1.add(srcZone1);
            zone2.add(srcZone2);

            if (showVPorts) {
                addPeerPortAndVirtPorts(zone1, dstArrayName, (TPDFCPort) peerPort);
                addPeerPortAndVirtPorts(zone2, dstArrayName, (TPDFCPort) peerPairedPort);
            }
            else {
                String peerPortWWN = getPortWWN((TPDFCPort) peerPort, true);
                zone1.add(new TPDFederationZoneElement(dstArrayName, peerPort.getName(), peerPortWWN));

                String peerPairedPortWWN = getPortWWN((TPDFCPort) peerPairedPort, true);
                zone2.add(new TPDFederationZoneElement(dstArrayName, peerPairedPort.getName(), peerPairedPortWWN));
            }

            TPDFederationZones zone = new TPDFederationZones(srcArrayUID, dstMember.getStorageArray().getUID(), zone1, zone2);
            zones.add(zone);
        }

        return zones.isEmpty() ? null : zones;
    }

    /**
     * Stored-data counterpart of getZoneRecommendationForOIU: source ports come from the migration
     * system, destination peer ports are converted from each federated system, and a destination
     * missing either peer port is logged and skipped. An empty result gives null.
     */
    public List<TPDFederationZones> getMigrationSourceZonesForOIU(TPDMigrationSystem migrationSystem,
                                                                  List<TPDFederatedSystem> dstFederatedSystems)
    {

        String srcArrayName = migrationSystem.getName();
        String srcArrayUID = migrationSystem.getArrayUID();
        TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
        OIUStorageArray srcArrayOIU = oiuManager.getAccessibleOIUSystem(srcArrayUID);
        boolean showVPorts = srcArrayOIU == null ? false : srcArrayOIU.getArrayType().equals(SourceArrayTypeEnum.TPAR.name());

        TPDFederationPort fedHostPort = migrationSystem.getHostPort();
        TPDFederationPort fedHostPairedPort = migrationSystem.getHostPairedPort();

        TPDFederationZoneElement srcZone1 = new TPDFederationZoneElement(srcArrayName,
                                                                         fedHostPort.getPortName(),
                                                                         fedHostPort.getPortWWN());
        TPDFederationZoneElement srcZone2 = new TPDFederationZoneElement(srcArrayName,
                                                                         fedHostPairedPort.getPortName(),
                                                                         fedHostPairedPort.getPortWWN());

        List<TPDFederationZones> zones = new ArrayList<TPDFederationZones>();

        for (TPDFederatedSystem dstMember : dstFederatedSystems) {
            String dstArrayName = dstMember.getArrayName();
            TPDFederationPort fedPeerPort = dstMember.getPeerPort();
            TPDFederationPort fedPeerPairedPort = dstMember.getPeerPairedPort();

            TPDFCPort peerPort = convert(fedPeerPort);
            if (peerPort == null) {
                logger.warn("Peer Port not found on destination system " + dstArrayName);
                continue;
            }

            TPDFCPort peerPairedPort = convert(fedPeerPairedPort);
            if (peerPairedPort == null) {
                logger.warn("Peer Paired Port not found on destination system " + dstArrayName);
                continue;
            }

            List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
            List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();

            zone1.add(srcZone1);
            zone2.add(srcZone2);

            if (showVPorts) {
                addPeerPortAndVirtPorts(zone1, dstArrayName, peerPort);
                addPeerPortAndVirtPorts(zone2, dstArrayName, peerPairedPort);
            }
            else {
                String peerPortWWN = getPortWWN(peerPort, true);
                zone1.add(new TPDFederationZoneElement(dstArrayName, peerPort.getName(), peerPortWWN));

                String peerPairedPortWWN = getPortWWN(peerPairedPort, true);
                zone2.add(new TPDFederationZoneElement(dstArrayName, peerPairedPort.getName(), peerPairedPortWWN));
            }

            TPDFederationZones zone = new TPDFederationZones(srcArrayUID, dstMember.getArrayUID(), zone1, zone2);

            zones.add(zone);
        }

        return zones.isEmpty() ? null : zones;
    }

    /**
     * Source host ports are zoned with their WWN unchanged, and each destination's peer ports
     * always bring their derived virtual WWNs. One zone pair per destination; no destinations
     * gives null.
     */
    public List<TPDFederationZones> getZoneRecommendation(TPDAddMigrationSource addMigrationSources)
    {

        TPDCreateClusterMember srcMember = addMigrationSources.getSourceMember();
        List<TPDCreateClusterMember> dstMembers = addMigrationSources.getDestinationMembers();

        String srcArrayName = srcMember.getStorageArray().getName();
        String srcArrayUID = srcMember.getArrayUID();
        TPDPort hostPort = srcMember.getHostPortPair().getPort();
        TPDPort hostPairedPort = srcMember.getHostPortPair().getPairedPort();

        TPDFederationZoneElement srcZone1 = new TPDFederationZoneElement(srcArrayName,
                                                                         hostPort.getName(),
                                                                         getPortWWN((TPDFCPort) hostPort, false));
        TPDFederationZoneElement srcZone2 = new TPDFederationZoneElement(srcArrayName,
                                                                         hostPairedPort.getName(),
                                                                         getPortWWN((TPDFCPort) hostPairedPort, false));

        List<TPDFederationZones> zones = new ArrayList<TPDFederationZones>();

        for (TPDCreateClusterMember dstMember : dstMembers) {
            String dstArrayName = dstMember.getStorageArray().getName();
            TPDPort peerPort = dstMember.getPeerPortPair().getPort();
            TPDPort peerPairedPort = dstMember.getPeerPortPair().getPairedPort();

            List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
            List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();

            zone1.add(srcZone1);
            addPeerPortAndVirtPorts(zone1, dstArrayName, (TPDFCPort) peerPort);
            zone2.add(srcZone2);
            addPeerPortAndVirtPorts(zone2, dstArrayName, (TPDFCPort) peerPairedPort);

            TPDFederationZones zone = new TPDFederationZones(srcArrayUID, dstMember.getStorageArray().getUID(), zone1, zone2);

            zones.add(zone);
        }

        return zones.isEmpty() ? null : zones;
    }

    /**
     * Stored-data counterpart of getZoneRecommendation(TPDAddMigrationSource). A source missing
     * either host port gives null for the whole call, while a destination missing a peer port is
     * only skipped.
     */
    public List<TPDFederationZones> getMigrationSourceZones(TPDMigrationSystem migrationSystem,
                                                            List<TPDFederatedSystem> dstFederatedSystems)
    {

        String srcArrayName = migrationSystem.getName();
        String srcArrayUID = migrationSystem.getArrayUID();

        TPDFederationPort fedHostPort = migrationSystem.getHostPort();
        TPDFCPort hostPort = null;
        TPDFederationPort fedHostPairedPort = migrationSystem.getHostPairedPort();
        TPDFCPort hostPairedPort = null;

        hostPort = convert(fedHostPort);
        if (hostPort == null) {
            logger.warn("Host Port not found on system " + srcArrayName);
            return null;
        }
        hostPairedPort = convert(fedHostPairedPort);
        if (hostPairedPort == null) {
            logger.warn("Host Paired Port not found on system " + srcArrayName);
            return null;
        }

        TPDFederationZoneElement srcZone1 = new TPDFederationZoneElement(srcArrayName,
                                                                         hostPort.getName(),
                                                                         getPortWWN(hostPort, false));
        TPDFederationZoneElement srcZone2 = new TPDFederationZoneElement(srcArrayName,
                                                                         hostPairedPort.getName(),
                                                                         getPortWWN(hostPairedPort, false));

        List<TPDFederationZones> zones = new ArrayList<TPDFederationZones>();

        for (TPDFederatedSystem dstMember : dstFederatedSystems) {
            String dstArrayName = dstMember.getName();
            TPDFederationPort fedPeerPort = dstMember.getPeerPort();
            TPDFederationPort fedPeerPairedPort = dstMember.getPeerPairedPort();

            TPDFCPort peerPort = null;
            TPDFCPort peerPairedPort = null;

            peerPort = convert(fedPeerPort);
            if (peerPort == null) {
                logger.warn("Peer Port not found on destination system " + dstArrayName);
                continue;
            }

            peerPairedPort = convert(fedPeerPairedPort);
            if (peerPairedPort == null) {
                logger.warn("Peer Paired Port not found on destination system " + dstArrayName);
                continue;
            }

            List<TPDFederationZoneElement> zone1 = new ArrayList<TPDFederationZoneElement>();
            List<TPDFederationZoneElement> zone2 = new ArrayList<TPDFederationZoneElement>();

            zone1.add(srcZone1);
            addPeerPortAndVirtPorts(zone1, dstArrayName, peerPort);
            zone2.add(srcZone2);
            addPeerPortAndVirtPorts(zone2, dstArrayName, peerPairedPort);

            TPDFederationZones zone = new TPDFederationZones(srcArrayUID, dstMember.getArrayUID(), zone1, zone2);

            zones.add(zone);
        }

        return zones.isEmpty() ? null : zones;
    }

    /**
     * Adds the peer port's own zone WWN followed by VIRT_PORT_NUMBER derived WWNs, all under the
     * physical port's name, so each call adds 9 elements.
     */
    private void addPeerPortAndVirtPorts(List<TPDFederationZoneElement> zone, String arrayName, TPDFCPort peerPort)
    {

        String peerPortWWN = getPortWWN(peerPort, true);
        zone.add(new TPDFederationZoneElement(arrayName, peerPort.getName(), peerPortWWN));

        List<String> vPortWWNs = getVirtualPortWWN(peerPortWWN);
        for (String wwn : vPortWWNs) {
            zone.add(new TPDFederationZoneElement(arrayName, peerPort.getName(), wwn));
        }
    }

    /**
     * Derives each virtual WWN by copying the peer WWN text and replacing the character at index
     * 10 with the digit 1 through VIRT_PORT_NUMBER. Example: from 0123456789ABCDEF the third
     * derived value is 01234567893BCDEF. Text shorter than 11 characters throws
     * StringIndexOutOfBoundsException.
     */
    private List<String> getVirtualPortWWN(String peerPortWWN)
    {

        int vportNumber = 1;

        List<String> vportWWNs = new ArrayList<String>();

        while (vportNumber <= VIRT_PORT_NUMBER) {
            StringBuilder newPortwwn = new StringBuilder(peerPortWWN);
            newPortwwn.setCharAt(10, Character.forDigit(vportNumber, 10));
            vportNumber++;
            vportWWNs.add(newPortwwn.toString());
        }

        return vportWWNs;
    }

    /**
     * Returns the WWN as uppercase hexadecimal. For a peer zone entry on a port not yet in peer
     * mode, the character at index 5 is set to '2', so 0123456789ABCDEF becomes 0123426789ABCDEF.
     * BigInteger.toString(16) writes no leading zeros, so positions count from the first non-zero
     * digit. A null port gives null.
     */
    private String getPortWWN(TPDFCPort port, boolean isPeerPort)
    {

        if (port == null) {
            return null;
        }

        String portWWN = port.getPortWWN().toString(16).toUpperCase();
        if (isPeerPort && !port.isPeer()) {
            StringBuilder newPortwwn = new StringBuilder(portWWN);
            newPortwwn.setCharAt(5, '2');
            portWWN = newPortwwn.toString();
        }

        return portWWN;
    }

    /**
     * Check if source array could reach the maximum fan ins.
     * 
     * @param arrayUID
     * @return true if reach the maximum, otherwise, false
     */

    public boolean reachMaxiumFanIns(String arrayUID)
    {

        // A null UID gives false; otherwise the cached peer count is compared with
        // MAX_ALLOWED_FANINS.
        if (arrayUID == null) {
            return false;
        }
        IList<TPDPeer> peers = getPeers(arrayUID);
        return peers.size() > MAX_ALLOWED_FANINS;

    }


    /**
     * Worker that moves one port to the mode in its control port on its own thread. The caller
     * starts it with beginConfig, joins thread and then reads getException; the error is stored
     * rather than thrown because Runnable.run cannot throw checked exceptions.
     */
    private class configurePortThread implements Runnable
    {

        private Thread              thread     = null;
        private TPDPort             port       = null;
        private TPDConnector        conn       = null;
        private TPDControlPortFC    ctrlPort   = null;
        private TPDException        exception  = null;

        /********************
         * constructor
         *******************/
        configurePortThread(TPDConnector conn, TPDPort port, TPDControlPortFC ctrlPort){
            // The thread name carries the array UID and the port name, which configurePorts writes
            // into its failure log.
            thread = new Thread(this);
            thread.setName("TPD FederationManager:ConfigurePort:" + conn.getArrayUID() + ":" + port.getName());
            this.conn = conn;
            this.port = port;
            this.ctrlPort = ctrlPort;
        }

        /******************************
         * fetch any exceptions caught.
         ******************************/
        private TPDException getException()
        {

            return exception;
        }

        /*******************
         * begin configuring.
         *******************/
        void beginConfig()
        {

            thread.start();
        }

        /*****************************
         * Configure the port.
         *****************************/
        public void run()
        {

            // The port goes offline first when it is online and is either moving to host mode or
            // moving to peer mode from another mode; a port already in peer mode being reshaped,
            // such as one with the wrong virtual port count, skips this. A failed offline stores
            // the error and skips configuration.
            String newMode = ctrlPort.getMode().getCmdOption().toString().toLowerCase();
            if (!this.port.isOffline() && ((newMode.equals("host")) || ((newMode.equals("peer")) && !(((TPDFCPort) this.port).isConfigModePeer())))) {
                try {
                    conn.setPortOffline(new TPDBaseOp(this.port.getLpid().toString()));
                    waitForPortToUpdate(this.port.getLpid(), TPDFederationPortOps.OFFLINE, this.port.getArrayUID());
                }
                catch (TPDException ex) {
                    logger.error("configurePortThread: offline port failed: " + this.port.getName(), ex);
                    exception = ex;
                }
            }

            if (exception == null) {
                try {
                    // Peer mode goes through configurePeerVirtPort and every other mode through
                    // configurePort; both then wait up to two minutes for the port to be ready in
                    // the cache.
                    if (ctrlPort.getMode().getCmdOption().toString().toLowerCase().equals("peer")) {
                        conn.configurePeerVirtPort(ctrlPort);
                    }
                    else {
                        conn.configurePort(ctrlPort);
                    }
                    waitForPortToUpdate(this.port.getLpid(), TPDFederationPortOps.READY, this.port.getArrayUID());
                }
                catch (TPDException ex) {
                    logger.error("configurePortThread: configure port failed: " + this.port.getName(), ex);
                    exception = ex;
                }
            }


        }

    }


    /**
     * Worker that resets one port on its own thread, driven by resetPorts with the same start,
     * join and getException protocol as configurePortThread.
     */
    private class resetPortThread implements Runnable
    {

        private Thread            thread    = null;
        private TPDPort           port      = null;
        private TPDConnector      conn      = null;
        private TPDException      exception = null;

        /****************
         * constructor
         ****************/
        resetPortThread(TPDConnector conn, TPDPort port){
            thread = new Thread(this);
            thread.setName("TPD FederationManager:ResetPort:" + conn.getArrayUID() + ":" + port.getName());
            this.conn = conn;
            this.port = port;
        }

        /*******************
         * begin the reset.
         *******************/
        void beginResetPort()
        {

            thread.start();
        }

        /******************************
         * fetch any exceptions caught.
         ******************************/
        private TPDException getException()
        {

            return exception;
        }

        /*****************************
         * Reset the port.
         *****************************/
        public void run()
        {

            // Only an offline port is reset; one that came back online before the thread ran is
            // left alone and reports no error. The wait succeeds once the cache shows the port
            // ready.
            if (this.port.isOffline()) {
                
                try {
                    conn.resetPort(new TPDResetPort(this.port.getLpid().toString(), false));
                    waitForPortToUpdate(this.port.getLpid(), TPDFederationPortOps.RESET_PORT, this.port.getArrayUID());
                }
                catch (TPDException ex) {
                    logger.error("configurePortThread: reset port failed: " + this.port.getName(), ex);
                    exception = ex;
                }
            }
        }

    }

	/**
	 * Builds one forced control operation per port. The mode is the allowed value whose short
	 * description is peer or host, peer ports also ask for VIRT_PORT_NUMBER virtual ports, and the
	 * connection type is the allowed value described as point. Allowed values are read per array,
	 * so each port uses its own array's list; no match leaves that field unset.
	 */
	private Map<TPDFCPort, TPDControlPortFC> createControlPorts( List<TPDFCPort> portList, boolean isPeerPort ) {

		Map<TPDFCPort, TPDControlPortFC> ctrlPortMap = new HashMap<TPDFCPort, TPDControlPortFC>();

		for ( TPDFCPort port : portList ) {
			String arrayUID = port.getArrayUID();
			TPDControlPortFC controlPort = new TPDControlPortFC();
			controlPort.setName(port.getLpid().toString());
			controlPort.setArrayUID(arrayUID);
			controlPort.setForceMode(true);
			TPDParamXlatList xlatList_mode = (TPDParamXlatList) TPDControlPortFCDef.CFG_CONN_MODE.getAllowedValues(arrayUID);
			TPDParamXlatList xlatList_type = (TPDParamXlatList) TPDControlPortFCDef.CFG_CONN_TYPE.getAllowedValues(arrayUID);
			List<TPDOpXlatType> xlatVals_mode = xlatList_mode.getValues();
			List<TPDOpXlatType> xlatVals_type = xlatList_type.getValues();
			if (isPeerPort) {
				for ( TPDOpXlatType xlat : xlatVals_mode) {
					if (xlat.getShortDescription().equals("peer")) {
						controlPort.setMode(xlat);
						break;
					}
				}
				controlPort.setVirtPortCount(VIRT_PORT_NUMBER);
			} else {
				for ( TPDOpXlatType xlat : xlatVals_mode) {
					if (xlat.getShortDescription().equals("host")) {
						controlPort.setMode(xlat);
						break;
					}
				}
			}

			for ( TPDOpXlatType xlat : xlatVals_type) {
				if (xlat.getShortDescription().equals("point")) {
					controlPort.setConnectionType(xlat);
					break;
				}
			}

			ctrlPortMap.put(port, controlPort);

		}

		return ctrlPortMap;
	}

	/**
	 * Polls the cached port once a second for up to two minutes. OFFLINE waits for offline,
	 * RESET_PORT for ready, and READY for ready plus either target mode or exactly
	 * VIRT_PORT_NUMBER virtual ports. An interrupt ends polling early and goes on to the timeout
	 * checks, where each operation throws its own error. The local constants hide the class fields
	 * with the same names.
	 */
	private TPDPort waitForPortToUpdate(TPDLpid portLpid, TPDFederationPortOps ops, String systemWWN) throws TPDException {
		final Long MAX_WAITING_MILLISECONDS = Long.valueOf(TimeUnit.MINUTES.toMillis(2)); // 2 mins
		final Long CACHE_WAIT_SLEEP = Long.valueOf(1000);

		Long timeout = Long.valueOf(System.currentTimeMillis() + MAX_WAITING_MILLISECONDS.longValue());
		TPDPort tpdPort = null;

		while (System.currentTimeMillis() < timeout.longValue()) {
			TPDStorageArray stArray = dataStore.get(systemWWN);
			if (stArray != null) {
				tpdPort = stArray.findPort(portLpid);
				if (tpdPort != null) {
					if (ops.equals(TPDFederationPortOps.OFFLINE) && tpdPort.isOffline()) {
						return tpdPort;
					}

					if (ops.equals(TPDFederationPortOps.RESET_PORT) && tpdPort.isReady()) {
						return tpdPort;
					}

					if (ops.equals(TPDFederationPortOps.READY) && tpdPort.isReady()) {
						if (tpdPort.isTarget()) return tpdPort;

						TPDFCPort peerPort = (TPDFCPort) tpdPort;
						if ((peerPort.getVirtPorts() != null) && (peerPort.getVirtPorts().size() == VIRT_PORT_NUMBER.intValue())) {
							return tpdPort;
						}
					}
				}
			}
			try {
				Thread.sleep(CACHE_WAIT_SLEEP.longValue());
			} catch (InterruptedException quit) {
				logger.error("waitForPortToUpdate:",quit);
				break;
			}
		}

		// time out
		long mins = TimeUnit.MINUTES.convert(MAX_WAITING_MILLISECONDS.longValue(), TimeUnit.MILLISECONDS);
		// The minute count placed in each message is 2, converted from MAX_WAITING_MILLISECONDS.
		if (ops.equals(TPDFederationPortOps.OFFLINE)) {
			logger.error("waitForPortToUpdate: offline port time out: " + portLpid.toString());
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API","Error.OFFLINE_PORT_TIMEOUT", portLpid.toString(), Long.toString(mins)));
		}

		if (ops.equals(TPDFederationPortOps.RESET_PORT)) {
			logger.error("waitForPortToUpdate: reset port time out.");
			throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API","Error.RESET_PORT_TIMEOUT", portLpid, Long.toString(mins)));
		}

		// For READY the error says whether the port never became ready or became ready without the
		// expected virtual port count.
		if (ops.equals(TPDFederationPortOps.READY)) {
			if (tpdPort == null || !tpdPort.isReady()) {
				logger.error("waitForPortToUpdate: port ready time out.");
				throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API","Error.PORT_READY_TIMEOUT", portLpid.toString(), Long.toString(mins)));
			}

			TPDFCPort peerPort = (TPDFCPort) tpdPort;
			if ((peerPort.getVirtPorts() == null) || (peerPort.getVirtPorts().size() != VIRT_PORT_NUMBER.intValue())) {
				logger.error("waitForPortToUpdate: virtual port creation time out.");
				throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API","Error.VPORT_CREATE_TIMEOUT", portLpid, Long.toString(mins)));
			}
		}

		return null;
	}

    /**
     * Waits for an object with objectName to be created in the cache
     *
     * @param objectName
     *            to look for in the cache
     * @param cls
     *            class type
     * @param systemWWN
     *            the storage array UID
     * @param shadowObjectAllowed
     *            whether shadow object are allowed
     * @throws TPDException
     *             on timeout exception
     */
    public <T extends TPDBaseObject> T waitForObjectToAppear(String objectName, Class<T> cls, String systemWWN, boolean shadowObjectAllowed) throws TPDException {
        // Polls the data store by name once a second for up to MAX_CACHE_WAIT, 60 seconds. A
        // shadow object counts only when shadowObjectAllowed is true, so a shadow entry keeps the
        // wait going. Interrupts are swallowed and polling continues; the timeout throws
        // TIMED_OUT.
        Long timeout = System.currentTimeMillis() + MAX_CACHE_WAIT;
        while (System.currentTimeMillis() < timeout) {
            T object = TPDDataStore.getInstance().getByName(cls, systemWWN, objectName);
            if (object != null) {
                if (!object.isShadowObject() || shadowObjectAllowed) {
                    return object;
                }
            }
            try {
                Thread.sleep(CACHE_WAIT_SLEEP);
            } catch (InterruptedException e) {
            }
        }
        logger.error("waitForObjectToAppear: time out.");
        throw new TPDException(TPDI18N.getLocalizedString("TPDAppTaskMessage.TIMED_OUT"));
    }

    /**
     * Waits for a real object, treating shadow objects as not yet present.
     */
    public <T extends TPDBaseObject> T waitForObjectToAppear(String objectName, Class<T> cls, String systemWWN) throws TPDException {
        return waitForObjectToAppear(objectName, cls, systemWWN, false);
    }

	/**
	 * Waits until all the given members are contained in the federation cluster, or the timeout expires.
	 * @param fedCluster
	 * @param memberUIDs
	 */
	public TPDFederationCluster waitForFederationMembersToAdd(TPDFederationCluster fedCluster,
			List<String> memberUIDs) {
		// A null cluster or empty list returns the given cluster at once. On timeout only a
		// warning is logged and the last cached copy is returned, which is null if the cluster
		// left the cache, so callers must inspect the result rather than expect an exception.
		if ((fedCluster != null) && (!TPDCollectionUtil.nullOrEmpty(memberUIDs))) {
			// The limit grows with the work: 60 seconds per member, so three members allow 180
			// seconds.
			Long timeout = Long.valueOf(System.currentTimeMillis() + (MAX_CACHE_WAIT * memberUIDs.size()));
			TPDFederationCluster updatedCluster = fedCluster;
			while (System.currentTimeMillis() < timeout) {
				updatedCluster = dataStore.get(fedCluster.getUID());
				if (updatedCluster != null) {
					boolean containAll = true;
					for (String memberUID : memberUIDs) {
						if (!updatedCluster.contain(memberUID)) {
							containAll = false;
							break;
						}
					}

					if (containAll) {
						return updatedCluster;
					}
				}

				try {
					Thread.sleep(CACHE_WAIT_SLEEP);
				} catch (InterruptedException e) {
				}
			}

			logger.warn(String.format("Timeout waiting for adding %d federation members to the federation cluster %s.", memberUIDs.size(), fedCluster.getName()));
			return updatedCluster;
		}
		return fedCluster;
	}

	/**
	 * Waits until all the destinations are added to the given migration source system
	 * @param fedCluster
	 * @param srcArrayUID
	 * @param dstArrayUIDs
	 */
	public TPDFederationCluster waitForMigrationSourceDestinationsToAdd(TPDFederationCluster fedCluster,
			String srcArrayUID, List<String> dstArrayUIDs) {
		// Waits until the source's migration system lists every destination UID. dstArrayUIDs must
		// be non-null, since its size sets the limit of 60 seconds per destination. As with the
		// member waits, a timeout logs a warning and returns the last cached copy instead of
		// throwing.
		if ((fedCluster != null) && (!StringUtils.isEmpty(srcArrayUID))) {
			Long timeout = Long.valueOf(System.currentTimeMillis() + (MAX_CACHE_WAIT * dstArrayUIDs.size()));
			TPDFederationCluster updatedCluster = fedCluster;
			while (System.currentTimeMillis() < timeout) {
				updatedCluster = dataStore.get(fedCluster.getUID());
				if (updatedCluster != null) {
					boolean containAll = true;
					TPDMigrationSystem existingMigrationSystem = updatedCluster.getMigrationSystem(srcArrayUID);
					// If the source has no migration system yet, or it has no destinations,
					// containAll is false and polling goes on until they show up in the cache.
					if (existingMigrationSystem == null || TPDCollectionUtil.nullOrEmpty(existingMigrationSystem.getDestinationSystems())) {
						containAll = false;
					} else {
						for (String dstUID : dstArrayUIDs) {
							if (!existingMigrationSystem.getDestinationSystems().contains(dstUID)) {
								containAll = false;
							}
						}
					}

					if (containAll) {
						return updatedCluster;
					}
				}

				try {
					Thread.sleep(CACHE_WAIT_SLEEP);
				} catch (InterruptedException e) {
				}
			}
			logger.warn(String.format("Timeout waiting for a migration source to be added to the federation cluster %s.", fedCluster.getName()));
			return updatedCluster;
		}
		return fedCluster;
	}

	/**
	 * Waits until none of the given members is contained in the federation cluster, or the timeout expires.
	 * <p>
	 * @param fedCluster
	 * @param memberUIDs
	 */
	public TPDFederationCluster waitForFederationMembersToDelete(TPDFederationCluster fedCluster,
			List<String> memberUIDs) {
		// Done when none of the UIDs is contained any more. A cluster missing from the cache does
		// not count as done, so polling continues and a timeout returns the null last read.
		if ((fedCluster != null) && (!TPDCollectionUtil.nullOrEmpty(memberUIDs))) {
			Long timeout = Long.valueOf(System.currentTimeMillis() + (MAX_CACHE_WAIT * memberUIDs.size()));
			TPDFederationCluster updatedCluster = fedCluster;
			while (System.currentTimeMillis() < timeout) {
				updatedCluster = dataStore.get(fedCluster.getUID());
				if (updatedCluster != null) {
					boolean found = false;
					for (String memberUID : memberUIDs) {
						if (updatedCluster.contain(memberUID)) {
							found = true;
							break;
						}
					}

					if (!found) {
						return updatedCluster;
					}
				}

				try {
					Thread.sleep(CACHE_WAIT_SLEEP);
				} catch (InterruptedException e) {
				}
			}

			logger.warn(String.format("Timeout waiting for removing %d federation members from the federation cluster %s.", memberUIDs.size(), fedCluster.getName()));
			return updatedCluster;
		}
		return fedCluster;
	}

	/**
	 * Waits until the ports of all the edited members are updated in the cached federation cluster, or the timeout expires.
	 * <p>
	 * @param fedCluster
	 * @param editMembers
	 */
	public TPDFederationCluster waitForFederationMembersToUpdate(TPDFederationCluster fedCluster,
			List<TPDCreateClusterMember> editMembers) {
		// Done when every edited member's four port LPIDs match its cached federated system, as
		// judged by compareFedMemberPorts; the limit is 60 seconds per edited member.
		if ((fedCluster != null) && (!TPDCollectionUtil.nullOrEmpty(editMembers))) {
			Long timeout = Long.valueOf(System.currentTimeMillis() + (MAX_CACHE_WAIT * editMembers.size()));
			TPDFederationCluster updatedCluster = fedCluster;
			while (System.currentTimeMillis() < timeout) {
				updatedCluster = dataStore.get(fedCluster.getUID());
				if (updatedCluster != null) {
					boolean allUpdated = true;
					for (TPDCreateClusterMember editMember : editMembers) {
						TPDFederatedSystem fedSystem = updatedCluster.getFederatedSystem(editMember.getArrayUID());
						if (!compareFedMemberPorts(editMember, fedSystem)) {
							allUpdated = false;
							break;
						}
					}

					if (allUpdated) {
						return updatedCluster;
					}
				}

				try {
					Thread.sleep(CACHE_WAIT_SLEEP);
				} catch (InterruptedException e) {
				}
			}
			logger.warn(String.format("Timeout waiting for updating %d federation members of the federation cluster %s.", editMembers.size(), fedCluster.getName()));
			return updatedCluster;
		}
		return fedCluster;
	}

	/**
	 * Compares the four LPIDs pairwise; each pair matches when both are null or they are equal. A
	 * missing member or federated system leaves its side all null, so a missing federated system
	 * matches only an edit member with no ports. Example: edit host 0:1:1 against cached host
	 * 0:1:1, other ports null on both sides, gives true.
	 */
	private boolean compareFedMemberPorts(TPDCreateClusterMember editMember, TPDFederatedSystem fedSystem) {
		TPDLpid editHostPort = null;
		TPDLpid editHostPairedPort = null;
		TPDLpid editPeerPort = null;
		TPDLpid editPeerPairedPort = null;

		TPDLpid fedHostPort = null;
		TPDLpid fedHostPairedPort = null;
		TPDLpid fedPeerPort = null;
		TPDLpid fedPeerPairedPort = null;

		if (editMember != null) {
			if (editMember.getHostPortPair() != null) {
				if (editMember.getHostPortPair().getPort() != null) {
					editHostPort = editMember.getHostPortPair().getPort().getLpid();
				}
				if (editMember.getHostPortPair().getPairedPort() != null) {
					editHostPairedPort = editMember.getHostPortPair().getPairedPort().getLpid();
				}
			}

			if (editMember.getPeerPortPair() != null) {
				if (editMember.getPeerPortPair().getPort() != null) {
					editPeerPort = editMember.getPeerPortPair().getPort().getLpid();
				}
				if (editMember.getPeerPortPair().getPairedPort() != null) {
					editPeerPairedPort = editMember.getPeerPortPair().getPairedPort().getLpid();
				}
			}
		}

		if (fedSystem != null) {
			if (fedSystem.getHostPort() != null) {
				fedHostPort = fedSystem.getHostPort().getPortLpid();
			}
			if (fedSystem.getHostPairedPort() != null) {
				fedHostPairedPort = fedSystem.getHostPairedPort().getPortLpid();
			}
			if (fedSystem.getPeerPort() != null) {
				fedPeerPort = fedSystem.getPeerPort().getPortLpid();
			}
			if (fedSystem.getPeerPairedPort() != null) {
				fedPeerPairedPort = fedSystem.getPeerPairedPort().getPortLpid();
			}
		}

		return (((editHostPort != null && editHostPort.equals(fedHostPort)) || (editHostPort == null && fedHostPort == null)) &&
				((editHostPairedPort != null && editHostPairedPort.equals(fedHostPairedPort)) || (editHostPairedPort == null && fedHostPairedPort == null)) &&
				((editPeerPort != null && editPeerPort.equals(fedPeerPort)) || (editPeerPort == null && fedPeerPort == null)) &&
				((editPeerPairedPort != null && editPeerPairedPort.equals(fedPeerPairedPort)) || (editPeerPairedPort == null && fedPeerPairedPort == null)));

	}

	/**
	 * Waits until every migration still in the cache names the given server as owner by both UID
	 * and name; migrations no longer cached count as taken over. Empty inputs return at once. The
	 * limit is 60 seconds per migration, and unlike the cluster waits a timeout throws TIMED_OUT.
	 */
	public void waitForMigrationsToBeTakenOver(final String serverUID, final String serverName, List<String> migrationUIDList) throws TPDException {
		if (TPDCollectionUtil.nullOrEmpty(migrationUIDList)) {
			return;
		}

		if (StringUtils.isEmpty(serverUID) || StringUtils.isEmpty(serverName)) {
			return;
		}

		Long timeout = Long.valueOf(System.currentTimeMillis() + (MAX_CACHE_WAIT * migrationUIDList.size()));
		while (System.currentTimeMillis() < timeout) {
			boolean allUpdated = true;
			for (String migrationUID : migrationUIDList) {
				TPDMigration migration = dataStore.get(migrationUID);
				if (migration != null && (!migration.getOwnerUID().equals(serverUID) || !migration.getOwnerName().equals(serverName))) {
					allUpdated = false;
					break;
				}
			}

			if (allUpdated) return;

			try {
				Thread.sleep(CACHE_WAIT_SLEEP);
			} catch (InterruptedException e) {
			}
		}

		logger.error("waitForMigrationsToBeTakenOver: time out.");
		throw new TPDException(TPDI18N.getLocalizedString("TPDAppTaskMessage.TIMED_OUT"));
	}

	/**
	 * Create a federation of clusters.
	 *
	 * @param conn
	 * @param createFedOp
	 */
	public void createFed(TPDConnector conn, TPDBaseFederationOp createFedOp) throws TPDException {

		getFederation(conn.getArrayUID());

		// After the connector command, an immediate FEDERATION poll refreshes the cache so later
		// waits can see the change; every federation command below ends with the same poll.
		conn.createFederation(createFedOp);

		TPDPollExecutorUtil.executePoll(conn.getArrayUID(), TPDEventComponentType.FEDERATION, 0);
	}

	/**
	 * Remove the federation of clusters.
	 *
	 * @param conn
	 */
	public void removeFed(TPDConnector conn) throws TPDException {

		conn.removeFederation();

		TPDPollExecutorUtil.executePoll(conn.getArrayUID(), TPDEventComponentType.FEDERATION, 0);
	}

	/**
	 * Join an existing federation.
	 *
	 * @param conn
	 * @param joinFedOp
	 */
	public void joinFed(TPDConnector conn, TPDBaseFederationOp joinFedOp) throws TPDException {

		getFederation(conn.getArrayUID());

		conn.joinFederation(joinFedOp);

		TPDPollExecutorUtil.executePoll(conn.getArrayUID(), TPDEventComponentType.FEDERATION, 0);
	}

	/**
	 * Modify a federation with a "setkv" key-value operation.
	 *
	 * @param conn
	 * @param editFedOp
	 */
	public void editFed(TPDConnector conn, TPDSetFederationOp editFedOp) throws TPDException {

		// editFed forces the setkv operation onto the op before sending it, while setFed sends the
		// op unchanged.
		editFedOp.setKeyValuePairOp("setkv");
		conn.setFederation(editFedOp);

		TPDPollExecutorUtil.executePoll(conn.getArrayUID(), TPDEventComponentType.FEDERATION, 0);
	}

	/**
	 * Modify federation attributes of a federation.
	 *
	 * @param conn
	 * @param setFedOp
	 */
	public void setFed(TPDConnector conn, TPDSetFederationOp setFedOp) throws TPDException {

		conn.setFederation(setFedOp);

		TPDPollExecutorUtil.executePoll(conn.getArrayUID(), TPDEventComponentType.FEDERATION, 0);
	}

	/**
	 * Add a migration source to the federation.
	 *
	 * @param conn
	 * @param addMigrationOp
	 */
	public void addMigrationSource(TPDConnector conn, TPDSetFederationOp addMigrationOp) throws TPDException {

		// Adding a source writes keys with setkv and deleting one clears them with clrkey, both
		// through setFed so the cache is polled afterwards.
		addMigrationOp.setKeyValuePairOp("setkv");
		this.setFed(conn, addMigrationOp);
	}

	/**
	 * Delete a migration source from the federation.
	 *
	 * @param conn
	 * @param deleteMigrationOp
	 */
	public void deleteMigrationSource(TPDConnector conn, TPDSetFederationOp deleteMigrationOp) throws TPDException {

		deleteMigrationOp.setKeyValuePairOp("clrkey");
		this.setFed(conn, deleteMigrationOp);
	}

	/**
	 * Helper function for federation wizard to get the natural partner pairs.
	 *
	 * @param array
	 * @param port
	 * @param forPeerPort
	 * @return the pair of the port and its partner, or null if the partner is not usable
	 */
	private TPDFederationPortPair getNaturalPartnerPair(TPDStorageArray array, TPDPort port, boolean forPeerPort) {
		// The partner must exist on the array and pass isCandidatePort. A free partner must be in
		// the wanted mode or allow a mode change; a busy partner must already be in it. The pair
		// is returned as (port, partner), so the scanned port is first.
		TPDLpid partnerLpid = this.getPartnerLpid(port);

		TPDPort partnerPort = array.findPort(partnerLpid);
		if ((partnerPort != null) && this.isCandidatePort(partnerPort)) {
			TPDFCPort fcport = (TPDFCPort) port;
			TPDFCPort fcparterport = (TPDFCPort) partnerPort;
			// check paired port's mode
			if (forPeerPort) {
				if (fcparterport.isFree()) {
					if (! (fcparterport.isConfigModePeer() || fcparterport.isModeChangeAllowed())) {
						return null;
					}
				} else {
					if (! fcparterport.isConfigModePeer()) {
						return null;
					}
				}
			} else {
				if (fcparterport.isFree()) {
					if (! (fcparterport.isConfigModeHost() || fcparterport.isModeChangeAllowed())) {
						return null;
					}
				} else {
					if (! fcparterport.isConfigModeHost()) {
						return null;
					}
				}
			}

			return new TPDFederationPortPair(port, partnerPort);
		}

		return null;
	}

	/**
	 * Helper function for federation wizard to check if a port is already included.
	 *
	 * @param portList
	 * @param port
	 * @return whether the port is one of the ports of a pair in the list
	 */
	private boolean isPortIncluded(List<TPDFederationPortPair> portList, TPDPort port) {
		// Compares by UID against both sides of each pair.
		for (TPDFederationPortPair portObj : portList) {
			if (portObj.getPort().getUID().equals(port.getUID()) || portObj.getPairedPort().getUID().equals(port.getUID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Helper function for federation wizard to sort pairs by LPID.
	 *
	 * @param pairs
	 * @return the sorted pairs
	 */
	private	List<TPDFederationPortPair> getSortedPortPartnerPairs(List<TPDFederationPortPair> pairs) {
		// Orders pairs by the LPID of their first port only; the list is sorted in place.
		Collections.sort(pairs, new Comparator<TPDFederationPortPair>() {
			@Override
			public int compare(TPDFederationPortPair p1, TPDFederationPortPair p2) {
				return p1.getPort().getLpid().compareTo(p2.getPort().getLpid());
			}
		});

		return pairs;
	}

	/**
	 * Helper function for federation wizard to sort lists by LPID.
	 *
	 * @param freePorts
	 * @return the map with each port list sorted
	 */
	private	Map<Long, List<TPDPort>> getSortedFreePorts(Map<Long, List<TPDPort>> freePorts) {
		// Each node's list is sorted in place by LPID; the map itself is not copied.
		for (List<TPDPort> portList : freePorts.values()) {
			portList.sort(Comparator.comparing(TPDPort::getLpid));
		}
		return freePorts;
	}

    /**
     * Generic timer class to timer specific calls
     */
    private class CallTimer {

        /**
         * Set when the timer is constructed, so done() reports time since construction, not since
         * start().
         */
        private long stTime = System.currentTimeMillis();

        private String callName;

        private TPDPort port = null;

        public CallTimer(String callName, TPDPort port) {
            this.callName = callName;
            this.port = port;
        }

        /**
         * Both messages go out at warn level and name the array UID, the port LPID and the call
         * name.
         */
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
        // All four key-value helpers pass the same fixed extra arguments to the connector, so only
        // the key root, keys and values differ between calls.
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
        // Accepts a UID or a name: a UID lookup is tried first, then a name lookup on the
        // connector's array, and neither found throws VOLUME_NOT_EXIST. The cached key-value pairs
        // are then read by the volume's ID.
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

    /**
     * Finds the ports whose LPIDs equal the first two entries of lpids, ignoring further entries.
     * TPDPortType.UNKNOWN matches any type; otherwise ports of another or no type are skipped. The
     * scan stops once both are found, and either missing gives null. Example: lpids [0:1:1, 1:1:1]
     * with FC yields the pair in that order.
     */
    public TPDFederationPortPair getPorts(TPDStorageArray stArray,
            List<TPDLpid> lpids, TPDPortType type) {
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
            if ((p == null)
                    || (!type.equals(TPDPortType.UNKNOWN) && (p.getType() == null || !p
                            .getType().equals(type)))) {
                continue;
            }

            portLpid = p.getLpid();

            if (portLpid != null) {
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
        // Returns null when the array has no FC ports and an empty map when none qualify, so
        // callers must handle both.
        List<TPDFCPort> fcPorts = stArray.getFCPorts();

        if (TPDCollectionUtil.nullOrEmpty(fcPorts)) {
            return null;
        }

        Map<String, Integer> smartSanPortsMap = new HashMap<String, Integer>();
        for (TPDFCPort fcPort : fcPorts) {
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
        // Searches remote copy clusters before standalone remote copies and returns the first
        // component found.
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
        // A direct cache hit wins; only a miss falls back to searching cluster and remote copy
        // components.
        TPDBaseObject obj = this.dataStore.get(uid);
        if (obj == null) {
            return findRemoteCopyComponent(uid);
        }
        return obj;
    }

    public TPDRemoteCopy getRemoteCopyForSystem(String arrayUID) {
        IList<TPDRemoteCopy> list = dataStore
                .get(TPDRemoteCopy.class, arrayUID);
        // Exactly one cached remote copy must exist for the system; none or several give null.
        if (list.size() == 1) {
            return list.getFirst();
        }
        return null;
    }

    public TPDRemoteCopyCluster getRemoteCopyCluster(TPDRemoteCopy rcopy) {
        IList<TPDRemoteCopyCluster> clusters = this.dataStore
                .get(TPDRemoteCopyCluster.class);

        // Returns the first cached cluster whose contains() accepts the remote copy; no clusters
        // or no match gives null.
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
        // Group names compare ignoring case, and the first match wins.
        if (!TPDCollectionUtil.nullOrEmpty(rcGroups)) {
            for (TPDRemoteCopyGroup rcGroup : rcGroups) {
                if (rcGroup.getName().equalsIgnoreCase(rcGroupName)) {
                    return rcGroup;
                }
            }
        }

        return null;
    }

    public TPDRemoteCopyGroupCombo getRemoteCopyGroupCombo(
            TPDRemoteCopy rcopy, String rcGroupName) {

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
            // A combo matches when its primary or first secondary group carries the name, ignoring
            // case; the first matching combo is returned.
            TPDRemoteCopyGroup primaryGroup = rcGroupCombo.getPrimary();
            TPDRemoteCopyGroup secondaryGroup = rcGroupCombo
                    .getSecondary1();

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
        // Linear scan of the cached arrays by ID; no match gives null.
        for (TPDStorageArray array : arrays) {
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
        Map<String, String> volumePairs = new HashMap<String, String>();

        // Maps each volume name of the primary group, across all its targets, to its remote name;
        // a name seen more than once keeps the remote name of its last occurrence.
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

        // Same mapping for a single group, with the same last-one-wins rule for repeated names.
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

        // Collects the targets of both systems' remote copies; a system without exactly one cached
        // remote copy adds none.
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
            // Null targets are skipped, and an empty target list passes this check.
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
        // Only the first target of the primary group is examined; no group targets gives false.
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
        // Null unless the UID resolves to a remote copy target.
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
        List<TPDRemoteCopyTarget> targets = rcopy
                .getTargets(true);

        // Exact, case-sensitive name match against the list from getTargets(true); no targets or
        // no match gives null.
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

        // A target matches when its system name equals the given one ignoring case and its type's
        // short description equals, ignoring case, the given type's description; targets without a
        // system name are skipped. The result is a new list, empty when the remote copy is null or
        // has no targets.
        for (TPDRemoteCopyTarget target : allTargets) {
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

        // Same system name filter without the type test.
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

        // First target whose name is exactly equal; null when none.
        for (TPDRemoteCopyTarget target : allTargets) {
            if (target.getName().equals(targetName)) {
                rcTarget = target;
                break;
            }
        }

        return rcTarget;
    }

    public boolean isRcTargetModeAllowed(TPDRemoteCopy rcopy,
            TPDRemoteCopyTarget target, TPDXlatType mode) {
        // A mode whose short description matches none of the three leaves all flags false, so
        // every check below passes.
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

        // Every existing group on the target must agree with the requested mode. For ordinary
        // groups, requesting sync, periodic or async fails when the group is not in that mode. For
        // synchronous long distance groups only the group's entry for this target is checked, and
        // only for sync and periodic. Example: requesting periodic where the target already has a
        // synchronous group returns false.
        for (TPDRemoteCopyGroup group : groups) {
            getRemoteCopyGroupCombo(rcopy, group.getName());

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

    /**
     * Maps each destination peer WWN, physical and virtual, to the source host port LPID of its
     * link. Peer links are read up to three times with a one-second sleep after each empty read;
     * still empty gives an empty map. With port set, only links from srcArrayUID on that host port
     * count. A WWN reached by several links keeps the last link's port.
     */
    public Map<String, TPDLpid> getDestinationHostPaths(
            String srcArrayUID, String dstArrayUID,
            TPDFederationCluster fedCluster, TPDLpid port)
            throws TPDException {

        Map<String, TPDLpid> hostPathsMap = new HashMap<String, TPDLpid>();

        // Retry a few times while the peer links are not yet available
        List<TPDFederationPeerLink> peerLinks = new ArrayList<TPDFederationPeerLink>();
        int count = 0;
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
     * Uppercases every WWN key, so callers comparing against cached path WWNs must uppercase too.
     * Example: a link on host port 0:1:1 whose peer port and 8 virtual ports all have WWNs gives 9
     * entries, each mapped to 0:1:1. Missing inputs give an empty map.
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

    /**
     * Looks up the host agent through the host ID; the host counts as a system host only when the
     * agent's OS string equals, ignoring case, the value tested below. A missing agent or OS gives
     * false.
     */
    public boolean isSystemHost(TPDHost host)
    {
        TPDHostAgent hostAgent = dataStore.getS(TPDHostAgent.class, host.getArrayUID(), "getHostID", host.getID());
        if (hostAgent != null && hostAgent.getOS() != null && hostAgent.getOS().equalsIgnoreCase("Inform")) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for exactly three persona IDs and true for every other value.
     */
    public boolean isSupportedPersona(long persona)
    {
        if (persona != 9 && persona != 10 && persona != 12) {
            return true;
        }
        return false;
    }

    public TPDHost getHostByName(String hostName, String arrayUID)
    {
        return dataStore.getByName(TPDHost.class, arrayUID, hostName);
    }

    /**
     * Queries cached FC host paths on the array by the value of their getHostUID getter; other
     * path classes are not searched.
     */
    public IList<TPDFCHostPath> getHostPathsByHostUID(String hostUID, String arrayUID)
    {
        Class[] classes = new Class[] { TPDFCHostPath.class };
        return dataStore.get(classes, arrayUID, "getHostUID", hostUID);
    }

    public IList<TPDHostPath> getHostPathsByHostName(String hostName, String arrayUID)
    {
        Class[] classes = new Class[] { TPDFCHostPath.class };
        return dataStore.get(classes, arrayUID, "getHostName", hostName);
    }

    /**
     * Reduces the source paths to the set of their FC host WWNs, dropping non-FC paths and
     * duplicates, then matches by WWN on the destination array.
     */
    public List<TPDHostPath> getHostPathsByPaths(IList<TPDHostPath> srcHostPaths, String arrayUID)
    {
        return getHostPathsByPathWwns(srcHostPaths.stream().filter(srcHostPath -> {
            return (srcHostPath instanceof TPDFCHostPath);
        }).map(srcHostPath -> {
            return ((TPDFCHostPath) srcHostPath).getHostWWN();
        }).collect(Collectors.toSet()), arrayUID);
    }

    /**
     * List overload with the same reduction.
     */
    public List<TPDHostPath> getHostPathsByPaths(List<TPDHostPath> srcHostPaths, String arrayUID)
    {
        return getHostPathsByPathWwns(srcHostPaths.stream().filter(srcHostPath -> {
            return (srcHostPath instanceof TPDFCHostPath);
        }).map(srcHostPath -> {
            return ((TPDFCHostPath) srcHostPath).getHostWWN();
        }).collect(Collectors.toSet()), arrayUID);
    }

    /**
     * Two steps: find destination FC paths carrying any of the WWNs and assigned to a host, then
     * return every path of each such host, found by host name. Example: source WWN A and
     * destination host H with paths A and B returns both A and B. Paths without a host name are
     * ignored, and the result order is undefined because it comes from a HashSet.
     */
    public List<TPDHostPath> getHostPathsByPathWwns(Set<BigInteger> srcHostPathWwns, String arrayUID)
    {
        Class[] classes = new Class[] { TPDFCHostPath.class };
        Set<TPDHostPath> matchedHostPaths = new HashSet<TPDHostPath>();
        for (BigInteger wwn : srcHostPathWwns) {
            IList<TPDHostPath> hostPaths = dataStore.get(classes, arrayUID, "getHostWWN", wwn);
            if (TPDCollectionUtil.nullOrEmpty(hostPaths)) {
                continue;
            }

            for (TPDHostPath hostPath : hostPaths) {
                if (hostPath.getHostName() == null) {
                    continue;
                }

                matchedHostPaths.add(hostPath);
            }
        }

        Set<TPDHostPath> dstHostPaths = new HashSet<TPDHostPath>();
        Set<String> dstHostNames = new HashSet<String>();
        for (TPDHostPath dstHostPath : matchedHostPaths) {
            String dstHostName = dstHostPath.getHostName();
            IList<TPDHostPath> hostPaths = getHostPathsByHostName(dstHostName, arrayUID);
            if (!TPDCollectionUtil.nullOrEmpty(hostPaths)) {
                hostPaths.addTo(dstHostPaths);
            }
        }

        return new ArrayList<TPDHostPath>(dstHostPaths);
    }

    /**
     * True only for a non-null host whose current FC paths cover every map entry with the same
     * WWN, compared as hexadecimal ignoring case, on an LPID with equal properties. Extra current
     * paths do not matter, and an empty map gives true. Example: entry A on 0:1:1 fails when the
     * host has A only on 1:1:1.
     */
    public boolean validateHostPaths(String systemName, Map<String, TPDLpid> hostPathsMap, TPDHost host)
    {
        boolean validatePaths = true;
        if (host != null) {
            IList<TPDFCHostPath> currentHostPaths = getHostPathsByHostUID(host.getUID(), host.getArrayUID());
            for (Map.Entry<String, TPDLpid> entry : hostPathsMap.entrySet()) {
                boolean found = false;
                String hostPathWWN = entry.getKey();
                TPDLpid hostPathLpid = entry.getValue();

                for (TPDFCHostPath currentHostPath : currentHostPaths) {
                    if (hostPathWWN.equalsIgnoreCase(currentHostPath.getHostWWN().toString(16))
                            && hostPathLpid.equalProperties(currentHostPath.getPort())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    validatePaths = false;
                    break;
                }
            }
        }
        else {
            validatePaths = false;
        }
        return validatePaths;
    }

    /**
     * True when the two WWN sets are equal. Each destination path is cast to TPDFCHostPath, so
     * every one must be an FC path; paths with no WWN are ignored. Either input empty gives false,
     * even when both are empty.
     */
    public boolean isHostPathIdenticalByWWNs(Set<BigInteger> srcHostPathWWNs, Iterable<TPDHostPath> dstHostPaths)
    {
        if (TPDCollectionUtil.nullOrEmpty(srcHostPathWWNs) || TPDCollectionUtil.nullOrEmpty(dstHostPaths)) {
            return false;
        }

        Set<BigInteger> dstHostPathWWNs = new HashSet<BigInteger>();
        for (TPDHostPath dstHostPath : dstHostPaths) {
            TPDFCHostPath dstFcHostPath = (TPDFCHostPath) dstHostPath;
            if (dstFcHostPath.getHostWWN() != null) {
                dstHostPathWWNs.add(dstFcHostPath.getHostWWN());
            }
        }

        if (srcHostPathWWNs.containsAll(dstHostPathWWNs) && dstHostPathWWNs.containsAll(srcHostPathWWNs)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The three isHostPathIdentical overloads differ only in collection types: each gathers the
     * non-null source WWNs with the same FC cast and empty rules, then defers to
     * isHostPathIdenticalByWWNs.
     */
    public boolean isHostPathIdentical(IList<TPDHostPath> srcHostPaths, IList<TPDHostPath> dstHostPaths)
    {
        if (TPDCollectionUtil.nullOrEmpty(srcHostPaths) || TPDCollectionUtil.nullOrEmpty(dstHostPaths)) {
            return false;
        }

        Set<BigInteger> srcHostPathWWNs = new HashSet<BigInteger>();
        for (TPDHostPath srcHostPath : srcHostPaths) {
            TPDFCHostPath srcFcHostPath = (TPDFCHostPath) srcHostPath;
            if (srcFcHostPath.getHostWWN() != null) {
                srcHostPathWWNs.add(srcFcHostPath.getHostWWN());
            }
        }

        return isHostPathIdenticalByWWNs(srcHostPathWWNs, dstHostPaths);
    }

    public boolean isHostPathIdentical(IList<TPDHostPath> srcHostPaths, List<TPDHostPath> dstHostPaths)
    {
        if (TPDCollectionUtil.nullOrEmpty(srcHostPaths) || TPDCollectionUtil.nullOrEmpty(dstHostPaths)) {
            return false;
        }

        Set<BigInteger> srcHostPathWWNs = new HashSet<BigInteger>();
        for (TPDHostPath srcHostPath : srcHostPaths) {
            TPDFCHostPath srcFcHostPath = (TPDFCHostPath) srcHostPath;
            if (srcFcHostPath.getHostWWN() != null) {
                srcHostPathWWNs.add(srcFcHostPath.getHostWWN());
            }
        }

        return isHostPathIdenticalByWWNs(srcHostPathWWNs, dstHostPaths);
    }

    public boolean isHostPathIdentical(List<TPDHostPath> srcHostPaths, List<TPDHostPath> dstHostPaths)
    {
        if (TPDCollectionUtil.nullOrEmpty(srcHostPaths) || TPDCollectionUtil.nullOrEmpty(dstHostPaths)) {
            return false;
        }

        Set<BigInteger> srcHostPathWWNs = new HashSet<BigInteger>();
        for (TPDHostPath srcHostPath : srcHostPaths) {
            TPDFCHostPath srcFcHostPath = (TPDFCHostPath) srcHostPath;
            if (srcFcHostPath.getHostWWN() != null) {
                srcHostPathWWNs.add(srcFcHostPath.getHostWWN());
            }
        }

        return isHostPathIdenticalByWWNs(srcHostPathWWNs, dstHostPaths);
    }

    public boolean hostHasExports(String srcArrayUid, String hostname)
    {
        // An array whose connection is marked failed reports no exports without consulting the
        // cache; otherwise any active VLUN for the host counts.
        if (TPDValidationUtil.isArrayConnectionFailed(srcArrayUid)) {
            return false;
        }

        // check for active exports of the host
        IList<TPDVlun> vluns = TPDDataStoreHelper.getActiveVlunsByHost(srcArrayUid, hostname);
        if (!TPDCollectionUtil.nullOrEmpty(vluns)) {
            return true;
        }

        return false;
    }

    /**
     * Creates the dest inform hosts. Adds all the hosts/paths that are eligible, then polls
     * once and waits for all of them, rather than doing one at a time
     *
     * @param srcConn
     * @param dstArrayUIDs
     * @param fedCluster
     * @return the list
     * @throws TPDMultipleException
     */
    public List<String> createDestInformHosts(TPDConnector srcConn, List<String> dstArrayUIDs,
            TPDFederationCluster fedCluster) throws TPDMultipleException
    {
        // Without ports, every peer link between the arrays contributes paths and no partner paths
        // are added separately.
        return createDestInformHosts(srcConn, dstArrayUIDs, fedCluster, null, null);
    }

    /**
     * Creates the dest inform hosts. Adds all the hosts/paths that are eligible, then polls
     * once and waits for all of them, rather than doing one at a time
     *
     * @param srcConn
     * @param dstArrayUIDs
     * @param fedCluster
     * @param port
     * @param partnerPort
     * @return the list
     * @throws TPDMultipleException
     */
    public List<String> createDestInformHosts(
            TPDConnector srcConn,
            List<String> dstArrayUIDs,
            TPDFederationCluster fedCluster,
            TPDLpid port,
            TPDLpid partnerPort) throws TPDMultipleException
    {
        // For each destination array, keeps a host on the source array named after the
        // destination's UID whose paths are the destination peer WWNs: creates it when absent,
        // otherwise adds missing and removes extra paths. Commands go out without polling; one
        // HOST poll follows, then waits for each new host and for the expected paths of each
        // updated one. Errors per destination are collected and thrown together at the end, and
        // the returned names cover only created hosts seen in the cache.
        List<String> hostnames = new ArrayList<String>();
        List<TPDException> exceptions = new ArrayList<TPDException>();

        String srcArrayUID = srcConn.getArrayUID();
        // A source array missing from the cache, or no destinations, gives an empty list without
        // raising errors.
        TPDStorageArray srcArray = (TPDStorageArray) dataStore.get(srcArrayUID);
        if (srcArray == null) {
            logger.error("Source array for createDestInformHosts is null");
            return hostnames;
        }

        if (TPDCollectionUtil.nullOrEmpty(dstArrayUIDs)) {
            logger.error("Destination array list for createDestInformHosts is empty");
            return hostnames;
        }

        // in this case we want to return the newly created ones so first loop through the creates
        // and the updates, then wait for the cache on the creates
        List<String> checkDstArrayUIDs = new ArrayList<String>();
        Map<String, List<String>> checkHostPathsMap = new HashMap<String, List<String>>();

        for (int i = 0; i < dstArrayUIDs.size(); i++) {
            String dstArrayUID = dstArrayUIDs.get(i);
            // check if host was already created
            TPDHost destHost = null;
            // The host is looked up on the source array with the destination UID as its name, the
            // same name createInformHost gives a new host.
            destHost = dataStore.getByName(TPDHost.class, srcArrayUID, dstArrayUID);
            try {
                // fetch the corresponding destination host paths
                Map<String, TPDLpid> destHostPathsMap = getDestinationHostPaths(srcArrayUID, dstArrayUID, fedCluster,
                        port);

                // Creation runs with poll false so every create shares the single poll after the
                // loop, and the destination is remembered for the later wait.
                if (destHost == null) {
                    // create a new host on source array connected with dest host paths
                    createInformHost(srcConn, dstArrayUID, null, destHostPathsMap.keySet(), port, false);

                    // Partner paths go in a second add-path command on partnerPort, because the
                    // command takes a single port.
                    if (partnerPort != null) {
                        Map<String, TPDLpid> destPartnerHostPathsMap = getDestinationHostPaths(srcArrayUID, dstArrayUID,
                                fedCluster, partnerPort);
                        Set<String> addPaths = destPartnerHostPathsMap.keySet();
                        TPDAddPath tpdAddPath = new TPDAddPath(dstArrayUID, addPaths.toArray(new String[addPaths.size()]), false, true, partnerPort);
                        srcConn.addPath(tpdAddPath);
                    }

                    checkDstArrayUIDs.add(dstArrayUID);
                }
                else {
                    List<String> hostPaths = new ArrayList<String>();
                    // else update the host with new host paths
                    if (partnerPort != null) {
                        // Passing both maps to updateInformHost keeps the partner paths from being
                        // removed as extras; addPathsToInformHost then adds those missing on the
                        // partner port. The WWNs of both maps are recorded for the later wait.
                        Map<String, TPDLpid> destPartnerHostPathsMap = getDestinationHostPaths(srcArrayUID, dstArrayUID,
                                fedCluster, partnerPort);
                        updateInformHost(srcConn, destHost, destHostPathsMap, destPartnerHostPathsMap, port, false);
                        addPathsToInformHost(srcConn, destHost, destPartnerHostPathsMap, partnerPort, false);
                        hostPaths.addAll(destPartnerHostPathsMap.keySet());
                    }
                    else {
                        updateInformHost(srcConn, destHost, destHostPathsMap, false);
                    }
                    hostPaths.addAll(destHostPathsMap.keySet());
                    checkHostPathsMap.put(dstArrayUID, hostPaths);
                    logger.info("createDestInformHosts: Updated inform host " + destHost.getName() + " on system "
                            + srcArrayUID);
                }
            }
            catch (TPDException ex) {
                // The failure is reworded with the destination and source names, and the loop
                // moves on to the next destination.
                String error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.UPDATE_HOST_FAILED", dstArrayUID, srcArray.getName(),
                        ex.getMessage());
                exceptions.add(new TPDException(error));
                logger.error(error);
            }
        }

        // poll and wait for cache on the creates
        TPDPollExecutorUtil.executePoll(srcArrayUID, TPDEventComponentType.HOST, 0);
        // The host name waited for is the destination UID, matching the name used at creation.
        for (String dstArrayUID : checkDstArrayUIDs) {
            try {
                TPDBaseObject object = waitForObjectCreate(TPDHost.class, dstArrayUID, srcArrayUID);
                hostnames.add(object.getName());
            }
            catch (TPDException ex) {
                exceptions.add(ex);
            }
        }

        // wait for cache on the updates
        for (String dstArrayUID : checkHostPathsMap.keySet()) {
            // Expected WWNs are the uppercase keys built by getPortPaths, the same form
            // waitForHostPathsToAppear builds from the cache.
            List<String> hostPaths = checkHostPathsMap.get(dstArrayUID);
            TPDHost destHost = dataStore.getByName(TPDHost.class, srcArrayUID, dstArrayUID);
            try {
                waitForHostPathsToAppear(destHost, hostPaths);
            }
            catch (TPDException ex) {
                exceptions.add(ex);
            }
        }

        if (!exceptions.isEmpty()) {
            throw new TPDMultipleException(exceptions);
        }

        return hostnames;
    }

    /**
     * Gets the dest in form host.
     * 
     * @param srcArrayUID
     * @param hostName
     * @return the dest in form host
     */
    public String getDestInFormHost(String srcArrayUID, String hostName)
    {
        // Returns the name of the cached host with that name on the source array, or null, so it
        // serves as an existence check.
        TPDHost destHost = null;
        destHost = dataStore.getByName(TPDHost.class, srcArrayUID, hostName);
        if (destHost != null) {
            return destHost.getName();
        }
        else {
            return null;
        }
    }

    /**
     * Creates the inform host in the source array.
     *
     * @param conn
     * @param hostName
     * @param domain
     * @param hostPaths
     * @param port
     * @param poll
     * @return the created host, or null if not polled
     * @throws TPDException
     */
    private TPDBaseObject createInformHost(TPDConnector conn, String hostName, String domain, Set<String> hostPaths,
            TPDLpid port, boolean poll)
            throws TPDException
    {
        // execute notification poll after create for host to appear in cache
        String systemUID = conn.getArrayUID();

        // All given WWNs go into one add-path op inside the create-host command, tied to port.
        // With poll the host is polled, waited for and returned; without it null is returned and
        // the caller must poll.
        String[] pathArray = new String[hostPaths.size()];
        TPDAddPath fcPaths = new TPDAddPath(hostName, hostPaths.toArray(pathArray), false, true);
        TPDCreateHost createHost = new TPDCreateHost(hostName, domain, null, null, fcPaths, null, null, null, port);
        createHost.setArrayUID(systemUID);
        conn.createHost(createHost);

        if (poll) {
            TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.HOST, 0);
            return waitForObjectCreate(TPDHost.class, hostName, systemUID);
        }
        return null;
    }

    /**
     * Calls the version of updateInformHost with parameters for user-specific Partner Ports,
     * with null values (no port specified).
     *
     * @param conn
     * @param host
     * @param newHostPathsMap
     * @param poll
     * @throws TPDException
     */
    private void updateInformHost(TPDConnector conn, TPDHost host, Map<String, TPDLpid> newHostPathsMap, boolean poll)
            throws TPDException
    {
        // Without partner paths or a port, every current path is judged against newHostPathsMap
        // alone.
        updateInformHost(conn, host, newHostPathsMap, null, null, poll);
    }

    /**
     * Adds/Removes paths if the host paths do not match the given set.
     *
     * @param conn
     * @param host
     * @param newHostPathsMap
     * @param newPartnerHostPathsMap
     * @param port
     * @param poll
     * @throws TPDException
     */
    private void updateInformHost(TPDConnector conn, TPDHost host, Map<String, TPDLpid> newHostPathsMap, Map<String, TPDLpid> newPartnerHostPathsMap,
            TPDLpid port, boolean poll)
            throws TPDException
    {
        // Diffs the host's cached FC paths against the wanted (WWN, LPID) entries. A current path
        // is kept if it matches an entry of either map and removed otherwise; an entry of
        // newHostPathsMap with no matching current path is added on port. Partner entries are not
        // added here. Example: current A and X on 0:1:1, wanted A and B on 0:1:1: X is removed and
        // B added.
        List<TPDFCHostPath> removePaths = new ArrayList<TPDFCHostPath>();
        List<String> addPaths = new ArrayList<String>();
        IList<TPDFCHostPath> currentHostPaths = getHostPathsByHostUID(host.getUID(), host.getArrayUID());

        for (TPDFCHostPath currentHostPath : currentHostPaths) {
            boolean found = false;
            for (Map.Entry<String, TPDLpid> entry : newHostPathsMap.entrySet()) {
                String newPortWWN = entry.getKey();
                TPDLpid newPortLpid = entry.getValue();
                if (newPortWWN.equalsIgnoreCase(currentHostPath.getHostWWN().toString(16))
                        && newPortLpid.equalProperties(currentHostPath.getPort())) {
                    found = true;
                    break;
                }
            }

            if (!found && newPartnerHostPathsMap != null) {
                for (Map.Entry<String, TPDLpid> entry : newPartnerHostPathsMap.entrySet()) {
                    String newPortWWN = entry.getKey();
                    TPDLpid newPortLpid = entry.getValue();
                    if (newPortWWN.equalsIgnoreCase(currentHostPath.getHostWWN().toString(16))
                            && newPortLpid.equalProperties(currentHostPath.getPort())) {
                        found = true;
                        break;
                    }
                }
            }

            if (!found) {
                // Each unwanted path is kept with its port, so a WWN on several ports is removed
                // once per port.
                removePaths.add(currentHostPath);
            }
        }

        for (Map.Entry<String, TPDLpid> entry : newHostPathsMap.entrySet()) {
            String newPortWWN = entry.getKey();
            TPDLpid newPortLpid = entry.getValue();

            boolean found = false;
            // The loop does not stop at a match, but only whether any current path matched affects
            // the result.
            for (TPDFCHostPath currentHostPath : currentHostPaths) {
                if (newPortWWN.equalsIgnoreCase(currentHostPath.getHostWWN().toString(16))
                        && newPortLpid.equalProperties(currentHostPath.getPort())) {
                    found = true;
                }
            }

            if (!found) {
                addPaths.add(newPortWWN);
            }
        }

        if (!removePaths.isEmpty()) {
            // Each path gets its own remove object, so every removal targets the WWN on its
            // recorded port.
            for (TPDFCHostPath path : removePaths) {
                // One remove command per path, naming the WWN in uppercase hexadecimal and the
                // path's own port.
                conn.removePath(new TPDRemovePath(host.getName(),
                        path.getHostWWN().toString(16).toUpperCase(), false, true, path.getPort()));
            }
        }

        if (!addPaths.isEmpty()) {
            // All added WWNs share one add-path command on the given port.
            TPDAddPath tpdAddPath = new TPDAddPath(host.getName(), addPaths.toArray(new String[addPaths.size()]), false, true, port);
            conn.addPath(tpdAddPath);
        }

        if (!removePaths.isEmpty() || !addPaths.isEmpty()) {
            // Polling happens only when something changed and the caller asked for it; the wait
            // covers added WWNs, not removals.
            if (poll) {
                TPDPollExecutorUtil.executePoll(host.getArrayUID(), TPDEventComponentType.HOST, 0);
                waitForHostPathsToAppear(host, addPaths);
            }
        }
    }

    /**
     * Adds given set of paths to the host.
     *
     * @param srcConn
     * @param destHost
     * @param newHostPathsMap
     * @param port
     * @param poll
     * @return List of created paths
     * @throws TPDException
     */
    public List<String> addPathsToInformHost(TPDConnector srcConn, TPDHost destHost, Map<String, TPDLpid> newHostPathsMap, TPDLpid port, boolean poll)
            throws TPDException
    {
        // Adds only entries of newHostPathsMap with no matching current path, by WWN ignoring case
        // and LPID properties, and never removes. Returns the WWNs added in the map's iteration
        // order, or an empty list; with poll it also waits for them.
        List<String> addPaths = new ArrayList<String>();
        IList<TPDFCHostPath> currentHostPaths = getHostPathsByHostUID(destHost.getUID(), destHost.getArrayUID());
        for (Map.Entry<String, TPDLpid> entry : newHostPathsMap.entrySet()) {
            String newPortWWN = entry.getKey();
            TPDLpid newPortLpid = entry.getValue();

            boolean found = false;
            for (TPDFCHostPath currentHostPath : currentHostPaths) {
                if (newPortWWN.equalsIgnoreCase(currentHostPath.getHostWWN().toString(16))
                        && newPortLpid.equalProperties(currentHostPath.getPort())) {
                    found = true;
                }
            }

            if (!found) {
                addPaths.add(newPortWWN);
            }
        }

        if (!addPaths.isEmpty()) {
            TPDAddPath tpdAddPath = new TPDAddPath(destHost.getName(), addPaths.toArray(new String[addPaths.size()]),
                    false, true, port);
            srcConn.addPath(tpdAddPath);
            if (poll) {
                TPDPollExecutorUtil.executePoll(destHost.getArrayUID(), TPDEventComponentType.HOST, 0);
                waitForHostPathsToAppear(destHost, addPaths);
            }
        }

        return addPaths;
    }

    private void waitForHostPathsToAppear(TPDHost host, List<String> hostPathWWNs) throws TPDException
    {
        // Rebuilds the host's cached WWNs as uppercase hexadecimal on each one-second pass and
        // needs every given string among them, compared exactly, so callers pass uppercase WWNs.
        // Only WWN presence is checked, not the port. An empty list returns on the first pass;
        // after 60 seconds TIMED_OUT is thrown.
        Long timeout = System.currentTimeMillis() + MAX_CACHE_WAIT;
        while (System.currentTimeMillis() < timeout) {
            boolean foundAll = true;
            List<String> currentHostPathWWNs = new ArrayList<String>();
            IList<TPDFCHostPath> currentHostPaths = getHostPathsByHostUID(host.getUID(), host.getArrayUID());
            for (TPDFCHostPath currentHostPath : currentHostPaths) {
                currentHostPathWWNs.add(currentHostPath.getHostWWN().toString(16).toUpperCase());
            }

            for (String hostPathWWN : hostPathWWNs) {
                if (!currentHostPathWWNs.contains(hostPathWWN)) {
                    foundAll = false;
                    break;
                }
            }

            if (foundAll) {
                return;
            }

            try {
                Thread.sleep(CACHE_WAIT_SLEEP);
            }
            catch (InterruptedException e) {
                // sleep wake - keep going
            }
        }
        throw new TPDException(TPDI18N.getLocalizedString("TPDAppTaskMessage.TIMED_OUT"));
    }
	
	private TPDBaseObject waitForObjectCreate(Class objectClass, String objectName, String systemUID) throws TPDException
	{
		// Name lookup by class and system once a second for 60 seconds; the timeout is logged at
		// info level before TIMED_OUT is thrown.
		Long timeout = System.currentTimeMillis() + MAX_CACHE_WAIT;
		while (System.currentTimeMillis() < timeout)
		{
			TPDBaseObject waitObj = dataStore.getByName(objectClass, systemUID, objectName);			
			if (waitObj != null)
			{			
				return waitObj;			
			}
			try 
			{
				Thread.sleep(CACHE_WAIT_SLEEP);
			} 
			catch (InterruptedException e) 
			{} 
		}
		logger.info("Timeout waiting for object " + objectName + " to appear in cache on " + systemUID);
			
		throw new TPDException(TPDI18N.getLocalizedString("TPDAppTaskMessage.TIMED_OUT"));
	}
	
	/**
	 * Deletes every host first, collecting failures, then polls HOST once and waits for each name
	 * to leave the cache, including names whose delete failed. Every error is reworded with the
	 * host name and system UID, and all are thrown together at the end.
	 */
	public void removeInformHosts(TPDConnector conn, List<String> hostNames) throws TPDMultipleException
	{
		String systemUID = conn.getArrayUID();
		List<TPDException> exceptions = new ArrayList<TPDException>();
		
		for (String hostName: hostNames)
		{
			try 
			{
				deleteHost(conn, new TPDBaseOp(hostName));			
			}
			catch (TPDException ex)
			{
				exceptions.add(new TPDException(
					TPDI18N.formatWithBundle(
						"LOCALIZED_API", 
						"Error.FAILED_REMOVE_INFORMHOST",
						hostName, systemUID, ex.getLocalizedMessage())));
			}
		}
		
		// poll the hosts so the cache picks up the deletions before waiting on them
		TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.HOST, 0);	
		
		for (String hostName: hostNames)
		{
			try
			{
				waitForObjectRemove(TPDHost.class, hostName, systemUID);
			}
			catch (TPDException ex)
			{
				exceptions.add(new TPDException(
					TPDI18N.formatWithBundle(
						"LOCALIZED_API", 
						"Error.FAILED_REMOVE_INFORMHOST",
						hostName, systemUID, ex.getLocalizedMessage())));
			}
		}
		
		if (!exceptions.isEmpty())
		{
			throw new TPDMultipleException(exceptions);
		}
	}
	
	/**
	 * Tries the delete up to three times with a one-second sleep between attempts. An error
	 * message containing not found is taken as success. Example: three failures of another kind
	 * log the last one and rethrow it after two sleeps.
	 */
	private void deleteHost(TPDConnector conn, TPDBaseOp removeHost) throws TPDException
	{	
		// retry up to 3 times
		int count = 0;
		logger.info(String.format("Execute deleteHost(%s)", removeHost.getName()));
		
		while (true)
		{
			try
			{
				count++;
				conn.deleteHost(removeHost);
				break;
			}
			catch (TPDException e)
			{
				// Ignore not found errors during delete since this probably means the delete was successful
				if ((e.getMessage() != null) && e.getMessage().contains("not found"))
				{
					break;
				}
				else if (count >= 3)
				{
					logger.error("Fail to execute deleteHost, " + e.getMessage());
					throw e;
				}
				else
				{
					try 
					{
						Thread.sleep(CACHE_WAIT_SLEEP);
					} 
					catch (InterruptedException ie) 
					{} 
				}
			}
		}	
	}
	
	public void waitForObjectRemove(Class<? extends TPDBaseObject> objectClass, String objectName,
			String systemUID) throws TPDException {
		// Polls once a second until the name lookup returns nothing, for up to 60 seconds, then
		// throws TIMED_OUT.
		Long timeout = System.currentTimeMillis() + MAX_CACHE_WAIT;
		while (System.currentTimeMillis() < timeout)
		{
			TPDBaseObject waitObj = dataStore.getByName(objectClass, systemUID, objectName);			
			if (waitObj == null)
			{			
				return;
			}
			try
			{
				Thread.sleep(CACHE_WAIT_SLEEP);
			}
			catch (InterruptedException e)
			{}			
		}
		throw new TPDException(TPDI18N.getLocalizedString("TPDAppTaskMessage.TIMED_OUT"));		
	}	
	
	public static TPDFederationPort createFederationPort(TPDFedPortInfo portInfo)
	{			
		// Builds a federation port from a name of exactly three colon-separated numbers, so 1:2:3
		// gives node 1, slot 2, port 3, while any other part count gives null. Parts go through
		// Long.parseLong, so spaces or letters throw NumberFormatException.
		if(portInfo == null || portInfo.getName() == null)
		{
			return null;
		}	
		String[] lpIdElements = portInfo.getName().split(":");
		
		// the name must be node:slot:port
		if (lpIdElements.length != 3)
		{
			return null;
		}
		

		TPDLpid portLpid = TPDLpid.build(
			Long.parseLong(lpIdElements[0]), 
			Long.parseLong(lpIdElements[1]), 
			Long.parseLong(lpIdElements[2])
			);
				
		TPDFederationPort fedPort = 
			TPDFederationPort
			.newBuilder()
			.init(portLpid, portInfo.getPortWWN())
			.build();
		
		return fedPort;
	}
	
	// falls back to lpid 0:0:0 when the name is not node:slot:port
	public static TPDFederationPort createFederationPortForOIU(TPDFedPortInfo portInfo)
	{	
		if(portInfo == null || portInfo.getName() == null)
		{
			return null;
		}	
		
		// The original name is passed to the builder along with LPID and WWN, so a name of another
		// shape is kept even though its LPID falls back. Three parts that are not numbers still
		// throw NumberFormatException.
		TPDLpid.Builder portLpidBuilder = TPDLpid.newBuilder();
		String[] lpIdElements = portInfo.getName().split(":");
		if(lpIdElements.length == 3){
			portLpidBuilder.setNode(Long.parseLong(lpIdElements[0]));
			portLpidBuilder.setSlot(Long.parseLong(lpIdElements[1]));
			portLpidBuilder.setPort(Long.parseLong(lpIdElements[2]));
		}else{
			portLpidBuilder.setNode(0L);
			portLpidBuilder.setSlot(0L);
			portLpidBuilder.setPort(0L);
		}
		
		TPDLpid portLpid = portLpidBuilder.build();
		
		TPDFederationPort fedPort = 
			TPDFederationPort
			.newBuilder()
			.init(portLpid, portInfo.getPortWWN(), portInfo.getName())
			.build();
		
		return fedPort;
	}
	
	public void operationSleep()
	{			
		// Sleeps one CACHE_WAIT_SLEEP period; an interrupt ends the sleep early and is swallowed.
		try 
		{
			Thread.sleep(CACHE_WAIT_SLEEP);
		}
		catch (InterruptedException e)
		{}
	}
	
	public TPDFederationCluster getFederationFromPersistStore(String fedUUID)
	{
		// Loads the persisted clusters on first use, then looks the UUID up, both while holding
		// the lock.
		persistedClustersLock.lock();
		try 
		{
			loadFederationFromPersistStore();			
			return persistedClusters.get(fedUUID);
		} 
		finally 
		{
			persistedClustersLock.unlock();
		}	
	}
	
	public TPDFederationCluster findFederationFromPersistStore(String arrayUID)
	{
		if (StringUtils.isEmpty(arrayUID))
		{
			return null;
		}
		
		// Returning from inside try still runs finally, so the lock is released on every path. The
		// first cluster listing the array as a federated or migration system wins, in HashMap
		// iteration order.
		persistedClustersLock.lock();
		try
		{
			loadFederationFromPersistStore();
			
			for (TPDFederationCluster cluster : persistedClusters.values())
			{
				if (cluster.getFederatedSystem(arrayUID) != null)
				{
					return cluster;
				}				
				
				if (cluster.getMigrationSystem(arrayUID) != null)
				{
					return cluster;
				}
			}						
		}
		finally
		{
			persistedClustersLock.unlock();
		}		
		return null;
	}	
	
	private void loadFederationFromPersistStore()
	{		
		// Loads once: the map is created before the store is read, so an empty store still counts
		// as loaded and later store changes are not picked up. Clusters are keyed by federation
		// UUID, and a repeated UUID keeps the last one read. Callers hold persistedClustersLock.
		if (persistedClusters != null)
		{
			return;
		}
		persistedClusters = new HashMap<String, TPDFederationCluster>();
		
		List<TPDFederationCluster> clusters = 
			TPDLocalPersistStore.getInstance().getFromMapDB(TPDFederationCluster.class);
		
		if (TPDCollectionUtil.nullOrEmpty(clusters))
		{
			return;
		}
		
		for (TPDFederationCluster cluster : clusters)
		{
			persistedClusters.put(cluster.getFedUUID(), cluster);
		}
	}
	
	public void removeFederationFromPersistStore(TPDFederationCluster fedCluster)
	{
		// Does nothing until the persisted map has been loaded; otherwise removes the cluster from
		// the map and from the local persist store while holding the lock.
		if (fedCluster == null || persistedClusters == null)
		{
			return;
		}		
		persistedClustersLock.lock();
		try 
		{
			persistedClusters.remove(fedCluster.getFedUUID());		
			TPDLocalPersistStore.getInstance().removeFromMapdb(fedCluster);
		} 
		finally 
		{
			persistedClustersLock.unlock();
		}	
	}	
	
	public void upgradeFederation(TPDConnector conn, TPDFederationCluster fedCluster) throws TPDException
	{
		if (conn == null || fedCluster == null)
		{
			return;
		}
		
		// Rewrites this system's federation record: its own entry with host and peer port info,
		// creation time and SmartSAN flag, then one entry per migration source listing this system
		// as a destination, pairing the source's host ports with this system's peer ports. The
		// cluster must contain the connector's system as a federated system. editFed sends the
		// list with setkv and polls.
		String systemUID = conn.getArrayUID();
		TPDFederatedSystem fedSystem = 
			fedCluster.getFederatedSystem(systemUID);		
		
		List<TPDFedSystem> persistSystems = new ArrayList<TPDFedSystem>();
		
		// add the federated system of this connection
		persistSystems.add(new TPDFedSystem(fedSystem.getName(), systemUID, fedSystem.getType(), 
			getFedPortInfo(fedSystem, "host"), 
			getFedPortInfo(fedSystem, "peer"),
			fedCluster.getCreatedDateTime(),
			fedSystem.isSmartSANZoned()));
		
		// add the migration systems that have this system as destination
		if (!TPDCollectionUtil.nullOrEmpty(fedCluster.getMigrationSystems()))
		{
			for (TPDMigrationSystem migSystem : fedCluster.getMigrationSystems())
			{
				if (migSystem.containsDestinationSystem(systemUID))
				{
					persistSystems.add(new TPDFedSystem(migSystem.getName(), migSystem.getArrayUID(), migSystem.getType(), 
						getFedPortInfo(migSystem, "host"), 
						getFedPortInfo(fedSystem, "peer"),
						fedCluster.getCreatedDateTime()));
				}
			}	
		}
		
		TPDSetFederationOp setFedOp = new TPDSetFederationOp(fedCluster.getName(), null, persistSystems);
		editFed(conn, setFedOp);
	}
	
	private List<TPDFedPortInfo> getFedPortInfo(TPDFederatedSystem fedSystem, String type)
	{
		// The value host selects the host ports and any other value the peer ports; each present
		// port becomes an entry ranked 1 for the main port and 2 for the paired one, so the list
		// has zero to two entries. A null system gives null.
		if (fedSystem == null)
		{
			return null;
		}

		List<TPDFedPortInfo> fedPortInfos = new ArrayList<TPDFedPortInfo>();
			
		if (type.equals("host"))
		{
			if (fedSystem.getHostPort() != null)
			{
				fedPortInfos.add(new TPDFedPortInfo(
					fedSystem.getHostPort().getPortLpid().toString(), 
					fedSystem.getHostPort().getPortWWN(), "host", 1));
			}
			
			if (fedSystem.getHostPairedPort() != null)
			{
				fedPortInfos.add(new TPDFedPortInfo(
					fedSystem.getHostPairedPort().getPortLpid().toString(), 
					fedSystem.getHostPairedPort().getPortWWN(), "host", 2));
			}
		}
		else
		{
			if (fedSystem.getPeerPort() != null)
			{					
				fedPortInfos.add(new TPDFedPortInfo(
					fedSystem.getPeerPort().getPortLpid().toString(), 
					fedSystem.getPeerPort().getPortWWN(), "peer", 1));
			}
			
			if (fedSystem.getPeerPairedPort() != null)
			{
				fedPortInfos.add(new TPDFedPortInfo(
					fedSystem.getPeerPairedPort().getPortLpid().toString(), 
					fedSystem.getPeerPairedPort().getPortWWN(), "peer", 2));
			}
		}			
			
		return fedPortInfos;
	}
	
	public String toJsonString(Object value) throws TPDException
	{
		// Any serialization failure becomes a TPDException carrying only the original message.
		try
		{
			return objectMapper.writeValueAsString(value);
		}
		catch(Exception e)
		{
			throw new TPDException(e.getMessage());
		}	    
	}	
	
	public void saveMigration(TPDConnector conn, TPDMigration migration) throws TPDException
	{
		// Null inputs return quietly, and a migration with no owner UID is treated as writable by
		// this server.
		if (conn == null || migration == null)
		{
			return;
		}		
		
		// only the owning server updates the KV pairs
		if (migration.getOwnerUID() != null && 
			!migration.getOwnerUID().equals(TPDMigrationUtil.getInstance().getServerUID()))
		{
			return;
		}
		
		TPDFederationCluster fedCluster = null;
		// Waits up to five times MAX_CACHE_WAIT, 300 seconds, polling each second for the parent
		// cluster, then throws FEDERATION_NOT_EXIST.
		Long timeout = System.currentTimeMillis() + MAX_CACHE_WAIT*5;
		while (System.currentTimeMillis() < timeout)
		{
			fedCluster = getFederationClusterByUUID(migration.getParentUID());
			if (fedCluster != null)
			{
				break;
			}
		
			try 
			{
				Thread.sleep(CACHE_WAIT_SLEEP);
			}
			catch (InterruptedException e)
			{}			
		}	
		if (fedCluster == null)
		{
			String error = 
				TPDI18N.formatWithBundle(
					"LOCALIZED_API", 
					"Error.FEDERATION_NOT_EXIST");		
			throw new TPDException(error);	
		}	
		
		// The migration is put in the cache before the key-value write, and the earlier lookup
		// only decides whether to log a creation. The chunks go under the key root Migration_
		// followed by the UID and an underscore, then a setFederation carrying only the cluster
		// name is sent.
		Map<String, String> pmKVs = serializeMigrationToKVPairs(migration);
		if (!pmKVs.isEmpty())
		{			
			TPDMigration existingMigration = (TPDMigration)dataStore.get(migration.getUID());
			dataStore.put(migration);	
			if (existingMigration == null)
			{				
				logger.info(
					String.format(
						"The Peer Motion [name: %s, federation uuid: %s, current state: %s] is created and " + 
						"saved to SSMC cache", 
						migration.getName(), migration.getParentUID(),
						migration.getState().name()));				
			}
			
			conn.setKeyValuePairs("Migration_" + migration.getUID() + "_", "fed", "0", 0L, pmKVs);
			conn.setFederation(new TPDSetFederationOp(fedCluster.getName(), null));
		}		
	}	
	
	public Map<String, String> serializeMigrationToKVPairs(TPDMigration migration) 
		throws TPDException
	{
		// Turns the migration into JSON and rewrites characters: comma to ##, space to ^^, [ to
		// <<, ] to >>, and each brace gains a leading backslash. The text is split into chunks of
		// at most 6000 characters keyed 0, 1, 2 in order, so a reader must join values in numeric
		// key order and undo the replacements.
		int chunkSize = 6000;
		Map<String, String> pmKVs = new HashMap<String, String>();
		
		List<String> strChunks = new ArrayList<String>();
		String jsonObj = toJsonString(migration);
		if (jsonObj == null)
		{
			return null;
		}		
		
		jsonObj = jsonObj.replace(",", "##");
		jsonObj = jsonObj.replace(" ", "^^");
		jsonObj = jsonObj.replace("[", "<<");
		jsonObj = jsonObj.replace("]", ">>");
		jsonObj = jsonObj.replace("{", "\\{");
		jsonObj = jsonObj.replace("}", "\\}");
		int begin=0;
		int end=0;
		while (end < jsonObj.length())
		{
			// Example: a 13000-character text gives chunks 0 to 6000, 6000 to 12000 and 12000 to
			// 13000; if position 5999 holds a backslash and 6000 a brace, the first chunk ends at
			// 5999 and the pair moves into the next chunk.
			end = begin + chunkSize;
			
			if (end > jsonObj.length())
			{
				end = jsonObj.length();
			}
			
			// do not split an escaped brace across two chunks
			if(end>0 && end<jsonObj.length())
			{
				char char1 = jsonObj.charAt(end-1);
				char char2 = jsonObj.charAt(end);
				if(char1=='\\'&&(char2=='{'||char2=='}'))
				{
					end = end-1;
				}
			}
			
			String strChunk = jsonObj.substring(begin, end);
			if (!strChunk.isEmpty())
			{
				strChunks.add(strChunk);
			}
			begin = end;
		}		
		

		int i = 0;
		for (String strChunk : strChunks)
		{
			// Keys are decimal chunk indexes starting at 0, in text order.
			String strOrder = Integer.toString(i);
			
			pmKVs.put(strOrder, strChunk);
			i++;
		}
		
		return pmKVs;
	}	
	
	public TPDFederationZoneType getPortZoneType(TPDBaseObject object)
	{	
		// Classifies an FC port's zoning as SMARTSAN, MANUAL, NONE or UNKNOWN. A null object, or
		// one whose class is not exactly TPDFCPort, subclasses included, gives UNKNOWN.
		if (object == null)
		{
			return TPDFederationZoneType.UNKNOWN;
		}
		
		if(object.getClass().equals(TPDFCPort.class))
		{
			TPDFCPort fcPort = (TPDFCPort)object;
			
			if (fcPort.isConfigModeHost())
			{
				// A host port is SMARTSAN when its zone holds the WWN of a host path
				// that belongs to an InForm host agent in the same federation
				if (fcPort.getZone() != null)
				{
					List<String> zoneMemberWWNList = new ArrayList<String>();
					if(!TPDCollectionUtil.nullOrEmpty(fcPort.getZone().getZoneMembers()))
					{
						zoneMemberWWNList.addAll(fcPort.getZone().getZoneMembers().stream().
							map(TPDZoneMember::getName).collect(Collectors.toList()));
					}
					
					// collect the UIDs of the InForm host agents on the array
					IList<TPDHostAgent> hostAgents = 
						dataStore.get(TPDHostAgent.class, fcPort.getArrayUID());
					List<String> inFormAgentUIDs = new ArrayList<String>();	
					if (!TPDCollectionUtil.nullOrEmpty(hostAgents))
					{
						inFormAgentUIDs.addAll(
							hostAgents.stream().
							filter(agent -> agent.getOS() != null && agent.getOS().equals("InForm")).
							map(TPDBaseObject::getUID).
							collect(Collectors.toList()));
					}
					
					IList<TPDFCHostPath> hostPaths = 
						dataStore.get(TPDFCHostPath.class, fcPort.getArrayUID());
					if (!TPDCollectionUtil.nullOrEmpty(hostPaths))
					{
						// inSameFederation receives the path's host name, so only paths of hosts
						// named after a federated system UID, as createDestInformHosts names them,
						// can make a host port SMARTSAN.
						for (TPDFCHostPath path : hostPaths)
						{
							// skip paths outside the federation or not from an InForm host agent
							if (path.getHostName() == null || 
								!inSameFederation(fcPort, path.getHostName())) continue;
							
							if (path.getHostAgentUID() == null ||
								!inFormAgentUIDs.contains(path.getHostAgentUID())) continue;
							
							if (zoneMemberWWNList.contains(path.getHostWWN().toString(16).toUpperCase()))
							{
								return TPDFederationZoneType.SMARTSAN;
							}
						}
					}				
				}
				
				// otherwise MANUAL when the port is connected to an array in the same federation
				if (connectedToArrayInSameFederation(fcPort))
				{
					return TPDFederationZoneType.MANUAL;
				}
			}
			
			// A connected peer port is SMARTSAN when one of its WWPNs is in the zone of a
			// SmartSAN enabled host port on a connected array of the same federation
			else if (fcPort.isConfigModePeer() && fcPort.getConnectedToCount() > 0)
			{
				// Candidate WWPNs are the peer port's own WWN plus each virtual WWN, all as
				// uppercase hexadecimal.
				Collection<String> peerWWPNs = new ArrayList<String>();
				peerWWPNs.add(fcPort.getPortWWN().toString(16).toUpperCase());
				if (!TPDCollectionUtil.nullOrEmpty(fcPort.getVirtPorts()))
				{					
					peerWWPNs.addAll(
						fcPort.getVirtPorts().stream().map(vport -> 
							vport.getPortWWN().toString(16).toUpperCase()).
						collect(Collectors.toList()));
				}
				
				// Connected device positions are deduplicated twice, first as objects and then by
				// their string form, which is then used as the remote system UID.
				Set<TPDDevicePos> devPosSet = new HashSet<TPDDevicePos>();
				devPosSet.addAll(fcPort.getConnectedTo());
				
				 
				List<String> remoteSystemWWNs = new ArrayList<String>();
				
				for (TPDDevicePos devicePos : devPosSet)
				{
					String remoteSystemWWN = devicePos.toString();
					if (remoteSystemWWNs.contains(remoteSystemWWN))
					{
						continue;
					}
					
					remoteSystemWWNs.add(remoteSystemWWN);
				}
								
				// set when a connected array in the same federation cannot be found;
				// then the port type is "UNKNOWN" instead of "MANUAL"
				boolean hasDisconnectedArrayInSameFederation = false;  
				
				for (String remoteSystemWWN : remoteSystemWWNs)
				{
					if (!inSameFederation(fcPort, remoteSystemWWN))
					{
						continue;
					}
					
					TPDStorageArray remoteArray = null;
					try {
						// A lookup failure is treated like a missing array: the flag is set and
						// the next system is tried.
						remoteArray = TPDApi.getStorageArrayByUID(remoteSystemWWN);
					} catch (TPDException e) {
					}
					
							
					if (remoteArray == null)
					{
						hasDisconnectedArrayInSameFederation = true;
						continue;
					}
					
					// The remote host port facing this peer port must have SmartSAN enabled and a
					// named zone before its members, uppercased, are compared with the candidate
					// WWPNs.
					TPDFCPort hostFCPort = 
						(TPDFCPort)getConnectedHostPortsFromPeerPath(fcPort, remoteArray);
									
					if (hostFCPort == null || hostFCPort.getSmartSANType() == null ||
						!hostFCPort.getSmartSANType().getShortDescription().equals("enabled"))
					{
						continue;
					}
					
					if(hostFCPort.getZone() == null || hostFCPort.getZone().getZoneName() == null )
					{
						continue;
					}
					
					{
						if (!TPDCollectionUtil.nullOrEmpty(hostFCPort.getZone().getZoneMembers()))
						{
							List<String> zoneWWPNs = 
								hostFCPort.getZone().getZoneMembers().stream().map(zoneMember -> 
									zoneMember.getName().toUpperCase()).
								collect(Collectors.toList());
							
							for (String peerWWPN : peerWWPNs)
							{
								if (zoneWWPNs.contains(peerWWPN))
								{
									return TPDFederationZoneType.SMARTSAN;
								}
							}														
						}					
					}				
				}			
								
				// otherwise MANUAL when connected to an array in the same federation,
				// or UNKNOWN if such an array could not be found
				if (connectedToArrayInSameFederation(fcPort))
				{
					// Example: connected to two federation arrays, one of which cannot be loaded
					// and neither zoned through SmartSAN, the result is UNKNOWN; with both loaded
					// it is MANUAL.
					return hasDisconnectedArrayInSameFederation ? 
						TPDFederationZoneType.UNKNOWN : TPDFederationZoneType.MANUAL;
				}			
			}			
			
			// Ports in neither host mode nor connected peer mode, and those failing every test
			// above, end as NONE.
			return TPDFederationZoneType.NONE;
		}
		else
		{
			return TPDFederationZoneType.UNKNOWN;
		}
	}	
	
	private boolean inSameFederation(TPDFCPort fcPort, String arrayUID)
	{
		// Finds the first cluster listing the port's array and checks whether arrayUID is one of
		// its federated systems; migration sources do not count. A null UID, no cluster or no
		// federated systems gives false.
		if (arrayUID == null)
		{
			return false;
		}
		
		TPDFederationCluster cluster = 
			findFederationCluster(fcPort.getArrayUID());		
		if (cluster == null)
		{
			return false;
		}
		
		List<String> arrayUIDs = new ArrayList<String>(cluster.getFederatedSystemUIDs());
		if (TPDCollectionUtil.nullOrEmpty(arrayUIDs))
		{
			return false;
		}
		
	    return arrayUIDs.contains(arrayUID);
	}	

	/**
	 * Check whether the given FC port on DUT is connected to any arrays on the same federation
	 *
	 * @param fcPort DUT FC port
	 * @return true if the port is connected to a peer in the same federation
	 */
	private boolean connectedToArrayInSameFederation (TPDFCPort fcPort) {
		//if port is not connected to anything in the fed we don't need to reconfigure remote peerport
		IList<TPDPeer> peerList = TPDFederationManagerUtil.getInstance().getPeers(fcPort.getArrayUID());
		// Uses the cached peers of the port's array. True when some peer in the same federation
		// has a path whose LPID text, whitespace removed, equals the port's toStringNoColon form.
		if (TPDCollectionUtil.nullOrEmpty(peerList)) {
			return false;
		}

		// check if fcport is connected to any peers in same fed
		for (TPDPeer peer : peerList) {

			//check if in same fed
			if (inSameFederation(fcPort, peer.getNodewwn())) {
				List<TPDPeerPath> peerPaths = peer.getPaths();
				for (TPDPeerPath peerPath : peerPaths) {
					// this assumes lpid in the model is string format like '0 : 3 : 6'
					if (peerPath.getLpid().replaceAll("\\s", "").equals(fcPort.getLpid().toStringNoColon())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Given a federation port, find the host port that port is connected to.
	 *
	 * @param fcPort DUT FC port
	 * @param stArray DUT storage array
	 * @return the connected port, or null if none is found
	 */
	private TPDPort getConnectedHostPortsFromPeerPath(TPDFCPort fcPort, TPDStorageArray stArray){

		// Walks the cached peers of the port's array for the one whose node WWN equals the remote
		// array UID exactly, then the path on this port's LPID. Characters 1 to 3 of that path's
		// hexadecimal WWN are read as node, slot and port, so x123… gives 1:2:3, and the remote
		// port with that LPID is returned, null if absent. The first matching path decides.
		IList<TPDPeer> peerList = TPDFederationManagerUtil.getInstance().getPeers(fcPort.getArrayUID());
		if (TPDCollectionUtil.nullOrEmpty(peerList)) {
			return null;
		}

		List<TPDPort> hostPortsList = new ArrayList<TPDPort>();

		for (TPDPeer peer : peerList) {

			if (peer.getNodewwn().equals(stArray.getArrayUID())) {
				List<TPDPeerPath> peerPaths = peer.getPaths();
				if (peerPaths == null) {
					continue;
				}

				for (TPDPeerPath peerPath : peerPaths) {

					// this assumes lpid in the model is string format like '0 : 3 : 6'
					if (peerPath.getLpid().replaceAll("\\s", "").equals(fcPort.getLpid().toStringNoColon())) {
						String sLpid = peerPath.getWwn().toString(16).substring(1,4);
						TPDLpid portLpid = getLpidFromString(sLpid);
						if (portLpid != null) {
							return stArray.findPort(portLpid);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Given lpid string, transform it to TPDLpid object. 
	 * @param lpidStr LPID string
	 * @return the LPID object
	 */
	public TPDLpid getLpidFromString(String lpidStr) {
		// Reads the first three characters as single decimal digits, so 123 gives node 1, slot 2,
		// port 3. A letter throws NumberFormatException and fewer than three characters throw
		// StringIndexOutOfBoundsException; null gives null.
		if (lpidStr == null) {
			return null;
		}
		TPDLpid portLpid = TPDLpid.build(Long.parseLong(String.valueOf(lpidStr.charAt(0))), Long.parseLong(String.valueOf(lpidStr.charAt(1))), Long.parseLong(String.valueOf(lpidStr.charAt(2))));

		return portLpid;
	}

	/**
	 * Update federation cluster to connected or not connected state
	 *
	 * @param arrayUID the storage array UID
	 * @param connected connection status
	 */
	public void updateFederationClusterStates(String arrayUID, boolean connected) {
		// Only clusters where the array is a migration source are touched. A connected source in
		// NORMAL state needs nothing; otherwise the tracker is asked to update each destination's
		// cluster, so a disconnect triggers updates whenever destinations exist.
		if (arrayUID == null) {
			return;
		}
		List<TPDFederationCluster> fedClusters = findFederationClusters(arrayUID);
		if (TPDCollectionUtil.nullOrEmpty(fedClusters)) {
			return;
		}

		for (TPDFederationCluster fedCluster : fedClusters) {

			TPDMigrationSystem srcSystem = fedCluster.getMigrationSystem(arrayUID);
			if (srcSystem != null) {
				if (connected && srcSystem.getOverallState() == TPDOverallState.NORMAL) {
					// if array is connected and state is normal, no need to update
					continue;
				}

				List<String> dstArrayUIDs = fedCluster.getDestinationSystems(arrayUID);
				if (TPDCollectionUtil.nullOrEmpty(dstArrayUIDs)) {
					continue;
				}

				for(String dstArrayUID : dstArrayUIDs) {
					TPDFederationTracker.getInstance().updateCluster(dstArrayUID);
				}
			}
		}
		return;
	}

	public String getPersonaIdNameCSVString(Set<Long> personaIds, String systemWWN) {
		List<String> personaIdNames = new ArrayList<>();

		// Labels each ID as the ID, a dash and the persona name when the array allows the persona
		// parameter and lists a name for it, or as the bare ID otherwise; with names known only
		// for 5, the set {5, 7} gives a named 5 and a bare 7. When no labels were built, because
		// the parameter is not allowed, the list is missing or no IDs were given, the raw IDs are
		// joined instead.
		boolean allowed = TPDCreateHostDef.PERSONA.isAllowed(systemWWN);
		if (allowed) {
			TPDParamPersonaList tpdPersonaList = (TPDParamPersonaList) TPDCreateHostDef.PERSONA.getAllowedValues(systemWWN);

			if(tpdPersonaList != null) {
				List<TPDBaseObject> personaObjs = tpdPersonaList.getValues();
				Map<Long, String> personaIdNameMap = new HashMap<Long, String>();
				for(TPDBaseObject personaObj : personaObjs) {
					personaIdNameMap.put(personaObj.getID(), personaObj.getName());
				}
				for (Long personaId : personaIds) {
					String personaName = personaIdNameMap.get(personaId);
					if(personaName != null) {
						personaIdNames.add(personaId.toString() + " - " + personaName);
					} else {
						personaIdNames.add(personaId.toString());
					}
				}
			}
		}
		if(personaIdNames.isEmpty()) {
			return TPDStringUtil.getCSVString(personaIds);
		}
		return TPDStringUtil.getCSVString(personaIdNames);
	}

	public static List<TPDFedPortInfo> getPortInfos(TPDFederationPortPair portPair, String type) {
		List<TPDFedPortInfo> portInfos = new ArrayList<TPDFedPortInfo>();

		// OIU pairs use the OIU port names and WWN strings as given; other pairs use the FC ports'
		// names and uppercase hexadecimal WWNs. The main port is ranked 1 and the paired port 2. A
		// null pair, a missing port or a missing OIU WWN gives an empty list rather than a
		// half-filled one.
		if (portPair == null) {
			return portInfos;
		}

		if (portPair.isOIUType()) {

			String oiuPortUID = portPair.getOIUPort().getPortWWN();
			String oiuPairedPortUID = portPair.getOIUPairedPort().getPortWWN();

			if (oiuPortUID == null || oiuPairedPortUID == null) {
				return portInfos;
			}

			portInfos.add(new TPDFedPortInfo(portPair.getOIUPort().getName(), oiuPortUID, type, 1));
			portInfos.add(new TPDFedPortInfo(portPair.getOIUPairedPort().getName(), oiuPairedPortUID, type, 2));

		} else {
			TPDFCPort port = (TPDFCPort) portPair.getPort();
			TPDFCPort pairedPort = (TPDFCPort) portPair.getPairedPort();
			if (port == null || pairedPort == null) {
				return portInfos;
			}

			portInfos.add(new TPDFedPortInfo(port.getName(), port.getPortWWN().toString(16).toUpperCase(), type, 1));
			portInfos.add(new TPDFedPortInfo(pairedPort.getName(), pairedPort.getPortWWN().toString(16).toUpperCase(), type, 2));
		}
		return portInfos;
	}

	/**
	 * Given FC ports connected to a storage array, configure the peer port connected to storage array port to host mode.
	 *
	 * @param conn the connector connected to storage array
	 * @param peerPorts the list of peer FC ports connected to storage array
	 */
	public void configurePeerToHostPort(TPDConnector conn, List<TPDFCPort> peerPorts) throws TPDMultipleException {
		// Builds control ports with the peer settings, then replaces each mode with a host mode
		// built from the command option host. configurePortThread.run therefore takes each online
		// port offline and uses configurePort, not the virtual port call, before waiting for
		// ready. All threads start before any join, and each failure is reported with the port
		// LPID and array name.
		if (conn == null || TPDCollectionUtil.nullOrEmpty(peerPorts)) {
			return;
		}

		Map<TPDPort, TPDControlPortFC> ctrlPortMap = new HashMap<TPDPort, TPDControlPortFC>();
		List<configurePortThread> peerPortThreads = new ArrayList<configurePortThread>();
		List<TPDException> exceptionList = new ArrayList<TPDException>();

		ctrlPortMap.putAll(createControlPorts(peerPorts, true));
		if (ctrlPortMap.isEmpty()) {
			return;
		}

		String arrayName = TPDFederationManagerUtil.getSystemName(conn.getArrayUID());

		for (Map.Entry<TPDPort, TPDControlPortFC> entry : ctrlPortMap.entrySet()) {
			TPDPort port = entry.getKey();
			TPDControlPortFC ctrlPort = entry.getValue();

			// set peer port to host mode
			TPDOpXlatType hostMode = TPDOpXlatType.newBuilder().setCmdOption("host").build();
			ctrlPort.setMode(hostMode);

			port.getArrayUID();
			configurePortThread ct = new configurePortThread(conn, port, ctrlPort);
			peerPortThreads.add(ct);
			ct.beginConfig();
		}

		for (configurePortThread ct : peerPortThreads) {
			try {
				ct.thread.join();
				if (ct.getException() != null) {
					logger.error("configurePortThread: failed to configure peer port " + ct.port.getLpid().toString() + " on " + arrayName, ct.getException());
					exceptionList.add(new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILED_RECONFIGURE_PEER_PORT", ct.port.getLpid().toString(),  arrayName)));
				}
			} catch (InterruptedException e) {
				logger.error("configurePortThread: failed to configure peer port: InterruptedException", e);
				exceptionList.add(new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILED_CONFIGURE_PORT")));
			}
		}
		if(!exceptionList.isEmpty()) {
			throw new TPDMultipleException(exceptionList);
		}
	}

	/**
	 * Get an consolidated exception message
	 *
	 * @param ex the multiple exception
	 */
	public static TPDException consolidateMultiException (TPDMultipleException ex) {
		// A null or empty exception gives null, and a single inner exception is returned
		// unchanged. Otherwise the non-empty localized messages are joined with line separators
		// into one TPDException, or null if every message is empty. Example: three exceptions, one
		// without a message, give a two-line message.
		if (ex == null || ex.getExceptions() == null || ex.getExceptions().isEmpty()) {
			return null;
		}
		List<TPDException> exceptions = ex.getExceptions();
		if (exceptions.size() == 1) {
			return exceptions.get(0);
		}
		StringBuilder errorMsgs = new StringBuilder();

		for (TPDException e : exceptions) {
			String errorMsg = e.getLocalizedMessage();
			if (errorMsg != null && !errorMsg.isEmpty()) {
				if (errorMsgs.length() > 0) {
					errorMsgs.append(System.lineSeparator());
				}
				errorMsgs.append(errorMsg);
			}
		}
		if (errorMsgs.length() == 0) {
			return null;
		}
		return new TPDException (errorMsgs.toString());
	}

	/**
	 * Returns the estimated free space for an existing CPG
	 * 
	 * @param array - system on which we want to calculate the CPG space
	 * @param cpg - the CPG for which space is calculated
	 * @return TPDEstimatedSpace - estimated free space object
	 * @throws TPDException
	 */
	public Optional<TPDEstimatedSpace> getEstimatedFreeSpace(TPDStorageArray array, TPDCpg cpg) throws TPDException {
		// Describes a new CPG shaped like the existing one, with the same RAID, set size, step
		// size, availability, chunklet preference and disk pattern, and returns the connector's
		// cached estimate for it. Null inputs or no connector give null rather than an empty
		// Optional.
		if(array == null || cpg == null) {
			return null;
		}
		
		TPDCreateCpg createCpg = new TPDCreateCpg();
		createCpg.setRaid(TPDApiUtil.makeRaid(array, cpg.getRaid().getStateValue()));
		createCpg.setSetSize(TPDApiUtil.makeSetSize(array, cpg.getLdSetSize()));
		createCpg.setStepSize(TPDApiUtil.makeStepSize(array, cpg.getLdStepSize()));
		createCpg.setAvail(TPDApiUtil.makeAvailability(array, cpg.getLdAvailability()));
		createCpg.setPrefCh(TPDApiUtil.makePrefChunklets(array, cpg.getLdPreferredChunklets()));
		createCpg.setDiskPattern(cpg.getDiskPattern());

		String arrayUID = array.getArrayUID();
		TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
		
		return (conn != null) ? conn.getCachedEstimatedSpace(createCpg) : null;	
	}

	/**
	 * Returns the usable space of an existing CPG
	 *
	 * @param cpg - the TPDCpg object
	 * @return the usable space for that cpg
	 */
	public Long getEstimatedUsableSpace(TPDStorageArray array, TPDCpg cpg) throws TPDException {
		// Null inputs give 0, and an estimate failure or null estimate gives null. An empty
		// estimate throws with ERROR_DATA_NOT_READY. Otherwise usable space is the clean free
		// space, capped by the growth limit minus used plus free space when a positive limit
		// exists. Example: limit 100, used 40, free 20 leaves headroom 40, so clean free 70 gives
		// 40 and 30 gives 30; used 80 and free 40 exceed the limit and give 0.
		if (array == null || cpg == null) {
			return (long) 0;
		}

		Optional<TPDEstimatedSpace> estimatedSpace = null;
		
		try {
			estimatedSpace = getEstimatedFreeSpace(array, cpg);
		} catch(TPDException ex) {
			logger.error("Could not get estimated CPG's free space for system " + cpg.getArrayName() + ". Reason: " + ex.getLocalizedMessage());
			return null;
		}
		
		if(estimatedSpace == null) {
			return null;
		}

		if(!estimatedSpace.isPresent()) {
			throw new TPDException("CPG estimated free space data is not ready", ERROR_DATA_NOT_READY);
		}

		Long cpgFreeSpaceBytes = estimatedSpace.get().getFreeClean();
		Long cpgUsableSpaceBytes = (long) 0;
		Long cpgGrowthLimitBytes = (long) 0;
		
		//CPG snapgrow limit
		TPDCpgSnapGrow growData = cpg.getSnapGrowData();
		if (growData != null) {
			cpgGrowthLimitBytes = growData.getLimit();
		}
		
		if (cpgGrowthLimitBytes > 0) {
			if ((cpg.getUsedSpace() + cpg.getFreeSpace()) <= cpgGrowthLimitBytes) {
				if (cpgFreeSpaceBytes > (cpgGrowthLimitBytes - (cpg.getUsedSpace() + cpg.getFreeSpace()))) {
					//CPG's free space greater than CPG's growth limit, restrict usable space by the CPG's growth limit
					cpgUsableSpaceBytes = (cpgGrowthLimitBytes - (cpg.getUsedSpace() + cpg.getFreeSpace()));
				} else {
					//CPG's free space is less than CPG's growth limit, set usable space as the CPG's free space
					cpgUsableSpaceBytes = cpgFreeSpaceBytes;
				}
			} else {
				cpgFreeSpaceBytes = (long) 0; 
			}
		} else {
			//we have no growth limit for this CPG, so usable space is equal to free space
			cpgUsableSpaceBytes = cpgFreeSpaceBytes;
		}

		return cpgUsableSpaceBytes;
	}

	public static String getSystemName(String systemWWN) {
		// Returns the name the API knows for the array, or the UID itself when no name is known.
		String systemName = TPDApi.getInstance().getArrayName(systemWWN);
		if(systemName == null) {
			systemName = systemWWN;
		}
		return systemName;
	}

	/**
	 * Create a map for all Host Ports including their wwns, pointing to their associated SrcHostVO
	 *
	 * @param srcHostVOs the list of SrcHostVOs to evaluate, the attached wwnports will be mapped
	 * @return Map<String, SrcHostVO> a Map which routes from a port wwn to the associated SrcHostVO
	 */
	public Map<String, SrcHostVO> getOiuHostsPortWWNMap(List<SrcHostVO> srcHostVOs) {

		// Keys are each non-null port WWN in hyphen-free form; a WWN listed under two hosts maps
		// to the later host.
		Map<String, SrcHostVO> portWWNSrcHostVOMap = new HashMap<>();
		if (srcHostVOs != null) {
			for (SrcHostVO srcHostVO : srcHostVOs) {
				if (srcHostVO.getPortWWNs() != null) {
					srcHostVO.getPortWWNs().stream().filter(Objects::nonNull).forEach(portWWN -> {SrcHostVO vo = portWWNSrcHostVOMap.put(portWWN.toNonHyphenString(), srcHostVO);});
				}
			}
		}
		return portWWNSrcHostVOMap;
	}

	/**
	 *
	 * @param sourceUID the source uid
	 * @param portWWNSrcHostVOMap a Map which routes from wwn to SrcHostVO
	 * @return Hosts whose port wwns are peer ports of a federation member
	 */
	public List<SrcHostVO> getPeerHosts (String sourceUID, Map<String, SrcHostVO> portWWNSrcHostVOMap) {
		// Collects hosts whose WWN key equals a peer port WWN of any member of any cached
		// federation. Map keys must use the same text form as the stored peer port WWNs, and a
		// host matching several peer ports appears once per match.
		List<SrcHostVO> ignoreHosts = new ArrayList<SrcHostVO>();
		// check if any arrays in the same fed
		IList<TPDFederation> tpdFederations = getFederations();

		for (TPDFederation tpdFederation : tpdFederations) {
			List<TPDFedSystem> tpdFedSystems = tpdFederation.getFedMembers();
			for (TPDFedSystem tpdFedSystem : tpdFedSystems) {
				List<TPDFedPortInfo> tpdFedPortInfos = tpdFedSystem.getPeerPorts();
				if (tpdFedPortInfos != null) {
					for (TPDFedPortInfo tpdFedPortInfo : tpdFedPortInfos ) {
						if (portWWNSrcHostVOMap.containsKey(tpdFedPortInfo.getPortWWN())) {
							ignoreHosts.add(portWWNSrcHostVOMap.get(tpdFedPortInfo.getPortWWN()));
						}
					}
				}
			}
		}
		return ignoreHosts;
	}

	/**
	 * Generate unique name based on DateFormat
	 *
	 * @return returns the unique name
	 */
	public static synchronized String generateUniqueName() {
		// Formats the current time to the millisecond in the US locale and swaps colons for
		// periods, giving the shape yyyy-MM-dd-HH.mm.ss.SSS.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", Locale.US);
		Date now = new Date();
		String timeStamp = dateFormat.format(now);
		//replace the colon, which is invalid char for unique array, with period
		return timeStamp.replaceAll(":", ".");
	}

	public boolean isFedSmartSANZoned (TPDFederationCluster fedCluster) {
		// True when at least one federated system of the cluster is flagged SmartSAN zoned; the
		// loop stops at the first such system.
		boolean isSmartSANZoned = false;
		for (TPDFederatedSystem fedSystem : fedCluster.getFederatedSystems()) {
			if (fedSystem.isSmartSANZoned()) {
				isSmartSANZoned = true;
				break;
			}
		}
		return isSmartSANZoned;
	}
}
