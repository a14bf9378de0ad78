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

public class TPDFederationManagerUtil {

    public static int ERROR_DATA_NOT_READY = -100;

    private Logger logger = null;
    
    private static TPDFederationManagerUtil instance = null;

    protected TPDDataStoreInterface dataStore = null;
    //Persisted federation clusters
    private Map<String, TPDFederationCluster> persistedClusters = null;
    ReentrantLock persistedClustersLock = new ReentrantLock();

    private ObjectMapper objectMapper = new ObjectMapper();
    
    //The min version which can be added successfully to ssmc system.
    private static final TPDVersion SSMC_SYSTEM_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.1.3");
    //The min version which can support SP federation.
    private static final TPDVersion FEDERATED_SYSTEM_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.2.2");
    //The min version which can support import schedule.
    private static final TPDVersion IMPORT_SCHEDULER_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.3.1");
    //The min version which can migrate non-3par volumes.
    public static final TPDVersion OIU_NON3PARSOURCE_DESTINATION_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.2.2.390");
    //The min version from which the removeld subtask is no longer required.
    private static final TPDVersion REMOVELD_OP_NOT_REQUIRED_VERSION = TPDCalculateUtil.makeTpdVersion("3.3.1");

    //volumes selected to migrate on this system. arrayUID -> volume name array
    private static HashMap<String/*arrayUID*/, List<String>/*volume names*/> migrateVolumesMap = new HashMap<String, List<String>>();
    ReentrantLock migrateVolumesMapLock = new ReentrantLock();

    //common
    private static final Integer MAX_ALLOWED_FANINS = Integer.MAX_VALUE;
    /**
     * Federation clusters are capped at four systems; the other cluster limits are effectively
     * unbounded.
     */
    private static final Integer MAX_CLUSTER_FEDERATED_SYSTEMS = 4;
    private static final Integer MAX_CLUSTER_MIGRATION_SYSTEMS = Integer.MAX_VALUE;
    private static final Integer MAX_CLUSTER_SYSTEMS = Integer.MAX_VALUE;
    //constants used in validating peer link.
    private static final Integer VIRT_PORT_NUMBER = 8;
    //constants used in waiting for the cache.
    private static final Long MAX_CACHE_WAIT = 60000L;
    private static final Long CACHE_WAIT_SLEEP = 1000L;
    //constants used in waiting for ports in the cache.
    private static final long MAX_PORT_CACHE_WAIT = 120000;

    private TPDFederationManagerUtil() {
        logger = Logger.getLogger(TPDFederationManagerUtil.class);
        dataStore = TPDDataStore.getInstance();
    }

    /**
     * The method is already synchronized on the class, so the inner block adds no further
     * guarding; the instance is created lazily once.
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
        // Null or empty volume lists and empty array UIDs are ignored silently, leaving the map
        // unchanged.
        if (!TPDCollectionUtil.nullOrEmpty(volumeNames) && !StringUtils.isEmpty(arrayUID)) {
            migrateVolumesMapLock.lock();
            try {
                List<String> migrateVolumeNames = migrateVolumesMap.get(arrayUID);
                // An empty stored list is replaced by a new one, so the duplicate check only runs
                // against a non-empty list.
                if (TPDCollectionUtil.nullOrEmpty(migrateVolumeNames)) {
                    migrateVolumeNames = new ArrayList<String>();
                } else {
                    // All names are checked before any is added, so on a conflict none of the
                    // requested volumes is recorded.
                    for (String volumeName : volumeNames) {
                        if (migrateVolumeNames.contains(volumeName)) {
                            throw new TPDException(TPDI18N.formatWithBundle(
                                    "LOCALIZED_API",
                                    "Error.VOLUME_MIGRATED",
                                    volumeName));
                        }
                    }
                }
                migrateVolumeNames.addAll(volumeNames);
                migrateVolumesMap.put(arrayUID, migrateVolumeNames);
            } finally {
                migrateVolumesMapLock.unlock();
            }
        }
    }

    /**
     * Unlike checkAndAddMigrateVolumes, names already recorded are skipped instead of raising an
     * error, and duplicates within volumeNames are added only once.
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

    public void removeMigrateVolumes(List<String> volumeNames, String arrayUID) {
        if (!TPDCollectionUtil.nullOrEmpty(volumeNames) && !StringUtils.isEmpty(arrayUID)) {
            migrateVolumesMapLock.lock();
            try {
                List<String> migrateVolumeNames = migrateVolumesMap.get(arrayUID);
                // Returning here still releases the lock through the finally block.
                if (TPDCollectionUtil.nullOrEmpty(migrateVolumeNames)) {
                    return;
                }
                for (String volumeName : volumeNames) {
                    // List.remove(Object) removes only the first occurrence of the name.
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

    public Boolean hasFederationLicenseAndVersion(TPDStorageArray stArray) {
        return hasFederationLicense(stArray) && isFederatedSystem(stArray);
    }

    public Boolean hasFederationLicense(TPDStorageArray stArray) {
        // Any one of the peer motion, online import or storage federation licenses counts as a
        // federation license; an array with no license object has none.
        return stArray.getLicense() == null ? false
                : stArray.getLicense().isPeerMotionEnabled()
                        || stArray.getLicense().isOnlineImportEnabled()
                        || stArray.getLicense().isStorageFederationEnabled();
    }

    public Boolean hasOnlineImportLicense(TPDStorageArray stArray) {
        return stArray.getLicense() == null ? false : stArray.getLicense().isOnlineImportEnabled();
    }

    public Boolean hasPMStorageFedLicense(TPDStorageArray stArray) {
        return stArray.getLicense() == null ? false
                : stArray.getLicense().isPeerMotionEnabled()
                        || stArray.getLicense().isStorageFederationEnabled();
    }

    public static TPDVersion getFederatedSystemMinVersion() {
        return FEDERATED_SYSTEM_MIN_VERSION;
    }

    public boolean isFederatedSystem(TPDStorageArray stArray) {
        // Versions at or above the minimum qualify; getVersion is assumed non-null here and in the
        // other version checks.
        return stArray.getVersion().greaterThanEquals(FEDERATED_SYSTEM_MIN_VERSION);
    }

    public boolean isImportScheduleSupported(TPDStorageArray stArray) {
        return stArray.getVersion().greaterThanEquals(IMPORT_SCHEDULER_MIN_VERSION);
    }
    
    public boolean isOIUNon3PARMigrationSupported(TPDStorageArray stArray) {
        return stArray.getVersion().greaterThanEquals(OIU_NON3PARSOURCE_DESTINATION_MIN_VERSION);
    }

    /**
     * Arrays older than the cutoff still need the removeld subtask; the cutoff version itself does
     * not.
     */
    public boolean isRemoveldRequired(TPDStorageArray stArray) {
        return stArray.getVersion().lessThan(REMOVELD_OP_NOT_REQUIRED_VERSION);
    }

    public IList<TPDFederation> getFederations() {
        return dataStore.get(TPDFederation.class);
    }

    public TPDFederation getFederation(String arrayUID) {
        IList<TPDFederation> federations = dataStore.get(TPDFederation.class, arrayUID);
        // When several federations are returned for one array UID only the first is used.
        if (TPDCollectionUtil.nullOrEmpty(federations)) {
            return null;
        }

        return federations.getFirst();
    }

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
        // checkPort stops at the first failing port, so at most one exception reaches the list and
        // later ports are not checked.
        try {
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

        // Ports are reconfigured before offline ports are reset; nothing is changed on the array
        // unless every requested port passed checkPort.
        configurePorts(conn, hostPorts, peerPorts);
        resetPorts(conn, resetPorts);
    }

    /**
     * Sorts a port into portsToConfig when its mode or virtual port count must change, into
     * portsToReset when it is already configured correctly but offline, and throws when it cannot
     * be used; a correctly configured online port is left alone.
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
        // A peer port that is in use is accepted only when already in peer mode; a free port may
        // be switched to peer mode only if the array allows a mode change.
        if (isPeerPort) {
            List<TPDVirtPort> vports = port.getVirtPorts();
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
            // Host ports follow the same rules as peer ports but without the virtual port count
            // check.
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
        if (!portOkay) {
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.CANNOT_CONFIGURE_PORT",
                    stArray.getName(), lpid.toString()));
        }
    }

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
            // For a single member the same self-link pair is added twice, giving four links whose
            // source and destination are the same array.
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
     * Links the source's host ports to each destination's peer ports in one direction only;
     * destinations are not compared with the source, so passing the source itself in the list
     * produces a self-link.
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

    public Map<TPDLpid, Map<BigInteger, List<BigInteger>>> getRemoteVPortWWNs(String arrayUID, 
            List<TPDLpid> portLpids) {
        // Returns null when there is no connector for the array, whereas getRealTimePeers returns
        // an empty list in that case.
        TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
        if (conn != null) {
            return conn.getRemoteVPortWWNs(portLpids);
        }
        return null;
    }

    public Map<TPDLpid, List<BigInteger>> getRemotePortWWNsNS(String arrayUID, 
            List<TPDLpid> portLpids) {
        TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
        if (conn != null) {
            return conn.getRemotePortWWNsNS(portLpids);
        }
        return null;
    }

    public List<TPDPeer> getRealTimePeers(String arrayUID) {
        TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
        if (conn == null) {
            return Collections.emptyList();
        }
        return conn.getPeers();
    }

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
        // The source and destination arrays come from the data store, so a link whose arrays or
        // ports are not cached yet fails validation as a missing peer link.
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
            // Peers are matched to the link's source array by comparing the upper-cased node WWN
            // string with the source array UID, so this relies on array UIDs being stored as
            // upper-case WWN text.
            if (!tpdPeer.getNodewwn().toString().toUpperCase().equals(peerLink.getSrcArrayUID())) {
                continue;
            }

            List<TPDPeerPath> pathList = tpdPeer.getPaths();
            for (TPDPeerPath peerPath : pathList) {
                // Only peer-side paths are compared against the link's peer port; host-side paths
                // are skipped.
                if (peerPath.getHostPort()) {
                    continue;
                }
                // The path LPID text has all whitespace removed so it can be compared with the
                // colon-free form of the link's peer port LPID.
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
        // A peer port must expose at least VIRT_PORT_NUMBER virtual ports; more than that passes
        // this check, while checkPort treats any count other than the allowed number as needing
        // reconfiguration.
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

        // Requires at least one zoned host WWN per virtual port plus one for the physical port, so
        // with 8 virtual ports fewer than 9 zoned WWNs fails; the empty check is implied by this
        // bound since the list is never empty here.
        if (srcZoned.isEmpty() || srcZoned.size() < (virtPorts.size() + 1)) {
            logger.error("Validate peer link: NPIV ports not zoned correctly: " + dstPort.getLpid().toString());
            throw new TPDException(TPDI18N.formatWithBundle(
                    "LOCALIZED_API",
                    "Error.NPIV_PORTS_NOT_ZONED",
                    dstPort.getName().toString(), srcArray.getName()));
        }
    }

}
