/*
 * Keeps federation cluster records in step with storage array connection events. Connect,
 * disconnect, link-lost and link-resumed callbacks each start a new thread that calls the
 * synchronized updateCluster for one array. updateCluster gathers that array's clusters from the
 * federation manager utility or its persist store, or builds one from the array's federation data.
 * It then either marks the array FAILED when its connection has failed, or refreshes members,
 * migration sources and peer link states. Each cluster is rebuilt through builders and written
 * back, or removed once it has no federated systems; along the way the data store's storage arrays
 * get their federation UID set or cleared.
 */
package com.zennoro.inform.api.internal.tracker;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDConnectionListener;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.api.internal.util.TPDFederationManagerUtil;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDFedPortInfo;
import com.zennoro.inform.data.federation.TPDFedSystem;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPeerLink;
import com.zennoro.inform.data.federation.TPDFederationPort;
import com.zennoro.inform.data.federation.TPDFederationStatus;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.TPDPeerPath;
import com.zennoro.inform.data.oiu.OIUStorageArray;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.TextToEnumConverter;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * This class tracks modifications of storage arrays connected to SSMC and
 * updates federation information as needed.
 */
public final class TPDFederationTracker implements
        TPDConnectionListener {
    /**
     * Shared store of storage arrays and cached peers, looked up by array UID; set once in the
     * constructor and read by nearly every helper below.
     */
    protected TPDDataStoreInterface dataStore = null;

    private Logger logger = null;
    /**
     * Used by updateCluster and its helpers to find clusters, read the persist store and write
     * back or remove rebuilt clusters; some methods call TPDFederationManagerUtil.getInstance()
     * directly instead of this field.
     */
    private TPDFederationManagerUtil federationManagerUtil = null;

    /**
     * Holder idiom: the JVM initializes INSTANCE on first access, so the tracker is built lazily
     * on the first getInstance call, and exactly once even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final TPDFederationTracker INSTANCE = new TPDFederationTracker();
    }

    /**
     * Returns the singleton instance of this tracker.
     * @return TPDFederationTracker
     */
    public static TPDFederationTracker getInstance() {
        // The first call here also runs the constructor, which registers the tracker as a
        // connection listener, so no connection events reach it before this is called.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Fields are assigned before addConnectionListener runs, so a callback that arrives right
     * after registration already has the data store, logger and utility it needs.
     */
    private TPDFederationTracker() {
        dataStore = TPDDataStore.getInstance();
        logger = Logger.getLogger(TPDFederationTracker.class);
        federationManagerUtil = TPDFederationManagerUtil.getInstance();
        TPDApi.getInstance().addConnectionListener(this);
    }

    /**
     * Unlike the other callbacks this does not check isFederationMember; it starts an update only
     * when the array is a migration source in at least one of its clusters, and does nothing when
     * no clusters are found.
     */
    @Override
    public void connected(String sysIpAddress, String arrayUID) {
        logger.info(String.format("Array %s is connected to SSMC", getSystemName(arrayUID, sysIpAddress)));
        List<TPDFederationCluster> fedClusters = TPDFederationManagerUtil.getInstance().findFederationClusters(arrayUID);
        if (TPDCollectionUtil.nullOrEmpty(fedClusters)) {
            return;
        }
        // The loop stops at the first match because updateCluster walks every cluster of the
        // array, so one update thread covers them all.
        for (TPDFederationCluster fedCluster : fedClusters) {
            if (fedCluster.getMigrationSystem(arrayUID) != null) {
                execUpdateCluster(arrayUID);
                break;
            }
        }
    }

    /**
     * The remote flag only changes the log wording; both a removal and a local disconnect start
     * the same cluster update, and only for arrays that already belong to a cluster.
     */
    @Override
    public void disconnected(String sysIpAddress, String arrayUID, boolean remote, String reason) {
        if (isFederationMember(arrayUID)) {
            if (remote) {
                logger.warn(String.format("Array %s is removed from SSMC", getSystemName(arrayUID, sysIpAddress)));
            } else {
                logger.warn(String.format("Array %s is disconnected from SSMC", getSystemName(arrayUID, sysIpAddress)));
            }
            execUpdateCluster(arrayUID);
        }
    }

    /**
     * A lost link is logged with its reason and triggers a full cluster update, which will find
     * the array's connection failed and mark it FAILED.
     */
    @Override
    public void linkLost(String sysIpAddress, String arrayUID, String reason) {
        if (isFederationMember(arrayUID)) {
            logger.warn(String.format("SSMC lost connection to array %s, reason: %s",
                    getSystemName(arrayUID, sysIpAddress), reason));
            execUpdateCluster(arrayUID);
        }
    }

    /**
     * Resuming the link starts an update so that states set to FAILED while the array was
     * unreachable can return to NORMAL.
     */
    @Override
    public void linkEstablished(String sysIpAddress, String arrayUID) {
        if (isFederationMember(arrayUID)) {
            logger.info(String.format("SSMC resumed connection to array %s",
                    getSystemName(arrayUID, sysIpAddress)));
            execUpdateCluster(arrayUID);
        }
    }

    /**
     * Event socket changes are only logged; no cluster update is started for them.
     */
    @Override
    public void eventsLinkLost(String sysIpAddress, String arrayUID, String reason) {
        if (isFederationMember(arrayUID)) {
            logger.warn(String.format("SSMC lost event socket connection to array %s",
                    getSystemName(arrayUID, sysIpAddress)));
        }
    }

    @Override
    public void eventsLinkEstablished(String sysIpAddress, String arrayUID) {
        if (isFederationMember(arrayUID)) {
            logger.info(String.format("SSMC resumed event socket connection to array %s",
                    getSystemName(arrayUID, sysIpAddress)));
        }
    }

    @Override
    public void restartConnection(String sysIpAddress, String arrayUID, Object data) {
        // Don't care about this
    }

    @Override
    public void shutdownConnection(String sysIpAddress, String arrayUID, Object data) {
        // Don't care about this
    }

    /**
     * Only the user name is logged; newPassword is neither logged nor used.
     */
    @Override
    public void userPasswordChanged(String username, String newPassword) {
        logger.warn(String.format("Password has been changed for user %s", username));
    }

    @Override
    public void userLoginFailed(String sysIpAddress, String arrayUID, String username) {
        // Don't care about this
    }

    @Override
    public void trustedCredentialFailed(String ip, String arrayuid, Object data) {
    }

    /**
     * Each call creates and starts a fresh thread, so the listener callback returns at once;
     * updates for any arrays then run one at a time because updateCluster is synchronized on this
     * tracker.
     */
    void execUpdateCluster(String arrayUID) {
        new UpdateClusterThread().execute(arrayUID);
    }

    /**
     * Updates the federation info of the specified array.
     * @param arrayUID the array UID
     */
    public synchronized void updateCluster(String arrayUID) {
        // Get known federation clusters of the array
        TPDFederation federation = federationManagerUtil.getFederation(arrayUID);
        // federation may be null here; getFederationClusters still returns clusters known for the
        // array, and when both are empty the method returns without changes.
        List<TPDFederationCluster> fedClusters =
                getFederationClusters(arrayUID, federation);
        if (TPDCollectionUtil.nullOrEmpty(fedClusters)) {
            return;
        }
        // The connection check is made once and applies to every cluster in the loop, choosing
        // between the FAILED branch and the member refresh.
        boolean disconnected = TPDValidationUtil.isArrayConnectionFailed(arrayUID);
        // Go through the federation clusters
        for (TPDFederationCluster cluster : fedClusters) {
            TPDFederationCluster.Builder fedCluster = TPDFederationCluster.newBuilder(cluster);
            // For a shadow cluster, this array's own entry is promoted to a real member and the
            // cluster takes the federation's UUID, but only when federation is known. The cluster
            // stays shadow only while some other member is still shadow and its array is in the
            // data store with a live connection. Example: members A (this array), B shadow with a
            // dead connection, C real; A is promoted, B does not count, so the cluster stops being
            // shadow.
            if (fedCluster.isShadowObject()) {
                List<TPDFederatedSystem> federatedSystems =
                        fedCluster.getFederatedSystems();
                boolean anymoreShadowMembersInCluster = false;
                for (TPDFederatedSystem federatedSystem : federatedSystems) {
                    if (federatedSystem.getArrayUID().equals(arrayUID) && null != federation) {
                        TPDFederatedSystem.Builder fededSystem = TPDFederatedSystem.newBuilder(federatedSystem);
                        fedCluster.setFedUUID(federation.getFedUUID());
                        fededSystem.setShadowObject(false);
                        // The loop variable is reassigned to the promoted copy so the shadow check
                        // just below sees it as non-shadow, meaning this array never keeps the
                        // cluster in shadow state.
                        federatedSystem = fededSystem.build();
                        fedCluster.setFederatedSystem(federatedSystem);
                    }
                    
                    if (federatedSystem.isShadowObject()) {
                        TPDStorageArray storageArray = (TPDStorageArray) dataStore.get(federatedSystem.getArrayUID());
                        if (null != storageArray && storageArray.isConnectionAlive()) {
                            anymoreShadowMembersInCluster = true;
                            logger.info(String.format("Federated system %s is still a shadow object", federatedSystem.getName()));
                        }
                    }
                }
                if (!anymoreShadowMembersInCluster) {
                    fedCluster.setShadowObject(false);
                }
            }
            TPDFederatedSystem memberSystem = null;
            // On a failed connection, a destination member is first detached from every migration
            // source that targets it; an array that is not a federated system is looked up as a
            // migration source instead.
            if (disconnected) {
                if (fedCluster.containFedederatedSystem(arrayUID)) {
                    memberSystem = fedCluster.getFederatedSystem(arrayUID);
                    // Remove its destination
                    List<TPDMigrationSystem> migrationSystems =
                            fedCluster.getMigrationSystems();
                    for (TPDMigrationSystem srcSystem : migrationSystems) {
                        if (srcSystem.containsDestinationSystem(arrayUID)) {
                            // updateMigrationSystem with false removes the destination and then
                            // refreshes that source's own info and state.
                            updateMigrationSystem(fedCluster,
                                    TPDMigrationSystem.newBuilder(srcSystem),
                                    memberSystem, false);
                        }
                    }
                } else {
                    memberSystem = fedCluster.getMigrationSystem(arrayUID);
                }

                // memberSystem is null when the array is neither a member nor a source, and then
                // nothing is marked. The builder type is chosen from isMigrationSource so the
                // matching setter replaces the entry; either way the state becomes FAILED with
                // SYSTEM_DISCONNECTED after clearState.
                if (null != memberSystem) {
                    if (memberSystem.isMigrationSource()) {
                        TPDMigrationSystem.Builder migBuilder =
                                TPDMigrationSystem
                                        .newBuilder((TPDMigrationSystem) memberSystem);
                        fedCluster.clearState(migBuilder);
                        setFederationSystemState(migBuilder,
                                TPDOverallState.FAILED,
                                TPDFederationStatus.SYSTEM_DISCONNECTED);
                        fedCluster.setMigrationSystem(migBuilder.build());
                    } else {
                        TPDFederatedSystem.Builder fedBuilder =
                                TPDFederatedSystem.newBuilder(memberSystem);
                        fedCluster.clearState(fedBuilder);
                        setFederationSystemState(fedBuilder,
                                TPDOverallState.FAILED,
                                TPDFederationStatus.SYSTEM_DISCONNECTED);
                        fedCluster.setFederatedSystem(fedBuilder.build());
                    }
                }
            } else {
                // dataStore.get may return null here; updateFederationMembers returns without
                // changes only when both that array and federation are null.
                updateFederationMembers(fedCluster,
                        (TPDStorageArray) dataStore.get(arrayUID), federation);
            }
            // A cluster left with no federated systems is removed rather than updated, for example
            // after the last member was taken out by updateFederationMembers.
            if (TPDCollectionUtil.nullOrEmpty(fedCluster
                    .getFederatedSystems())) {
                federationManagerUtil.removeFederationCluster(fedCluster
                        .build());
            } else {
                federationManagerUtil.updateFederationCluster(fedCluster
                        .build());
            }
        }
    }

    /**
     * Merges clusters keyed by fedUUID so each UUID appears once. Clusters known to the utility
     * come first, then the persisted cluster if its UUID is new, then, if the federation's UUID is
     * still missing, a lookup by UUID, a persisted pre-upgrade cluster, or a cluster built from
     * the federation.
     */
    private List<TPDFederationCluster> getFederationClusters(String arrayUID,
            TPDFederation federation) {
        TPDFederationCluster persistedCluster = null;
        Map<String, TPDFederationCluster> fedClustersMap =
                new HashMap<String, TPDFederationCluster>();
        // With a null or empty arrayUID both lookups are skipped and only the federation branch
        // can add a cluster.
        if (StringUtils.isNotEmpty(arrayUID)) {
            for (TPDFederationCluster fedCluster : federationManagerUtil
                    .findFederationClusters(arrayUID)) {
                fedClustersMap.put(fedCluster.getFedUUID(), fedCluster);
            }
            persistedCluster = federationManagerUtil.findFederationFromPersistStore(arrayUID);
            // A cluster already returned by the utility wins over a persisted copy with the same
            // UUID.
            if (persistedCluster != null && !fedClustersMap.containsKey(persistedCluster.getFedUUID())) {
                fedClustersMap.put(persistedCluster.getFedUUID(), persistedCluster);
            }
        }
        if (federation != null
                && !fedClustersMap.containsKey(federation.getFedUUID())) {
            TPDFederationCluster fedCluster = null;
            fedCluster = federationManagerUtil
                    .getFederationClusterByUUID(federation.getFedUUID());
            if (!fedClustersMap.containsKey(federation.getFedUUID())
                    && fedCluster == null) {
                // The array is read for createFederationCluster and for the log message when a
                // persisted cluster lacks this array.
                TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
                if (federation.createBeforeSSMC30()) {
                    persistedCluster = federationManagerUtil.getFederationFromPersistStore(federation.getFedUUID());
                    if (persistedCluster == null) {
                        // Not expected unless the upgrade has not been performed
                        logger.warn("Pre-3.0 Federation cluster found and no upgrade has been performed.");
                    } else if (persistedCluster.getFederatedSystem(federation.getArrayUID()) != null) {
                        fedCluster = persistedCluster;
                    } else {
                        logger.warn("Encounter a federation that was created by cli on the array " + array.getName());
                    }
                } else {
                    // createFederationCluster returns null when the federation has no members, in
                    // which case nothing is added to the map.
                    fedCluster = createFederationCluster(array, federation);
                }
            }
            if (fedCluster != null) {
                fedClustersMap.put(fedCluster.getFedUUID(), fedCluster);
            }
            // The list follows HashMap iteration order, so callers get no particular order of
            // clusters.
            return new ArrayList<TPDFederationCluster>(fedClustersMap.values());
        } else {
            return new ArrayList<TPDFederationCluster>(fedClustersMap.values());
        }
    }

    /**
     * Returns the map of peer paths of the cached peers connected to the specified array.
     * @param arrayUID the specified array's UID
     * @return the map of peer paths [NodeWWN : Map[PeerLPid : List[PeerWWN]]]
     */
    private Map<String, Map<String, List<String>>> getPeersMap(String arrayUID) {
        // Builds node WWN to (peer port LPID to remote WWNs). LPID keys have all whitespace
        // removed; WWNs are upper-case hex from BigInteger.toString(16), which drops leading
        // zeros, so 0x0A2B becomes "A2B". Returns an empty map, never null, when no peers are
        // cached for the array.
        Map<String, Map<String, List<String>>> peersMap = new HashMap<>();
        IList<TPDPeer> cachedPeers = dataStore.get(TPDPeer.class, arrayUID);
        if (!TPDCollectionUtil.nullOrEmpty(cachedPeers)) {
            for (TPDPeer cachedPeer : cachedPeers) {
                Map<String, List<String>> peerPathsMap = new HashMap<>();
                for (TPDBaseObject peerPathObj : cachedPeer.getPaths()) {
                    TPDPeerPath peerPath = (TPDPeerPath)peerPathObj;
                    String peerPortLpid = peerPath.getLpid().toString().replaceAll("\\s+",  "");
                    // Add Remote Port WWN to the list of the specified Peer Port LPID
                    List<String> remotePortWWNs = peerPathsMap.get(peerPortLpid);
                    // A non-empty list for the same LPID is reused and appended to; several paths
                    // on one port therefore collect several WWNs under one key.
                    if (remotePortWWNs == null || remotePortWWNs.isEmpty()) {
                        remotePortWWNs = new ArrayList<String>();
                    }
                    remotePortWWNs.add(peerPath.getWwn().toString(16).toUpperCase());
                    peerPathsMap.put(peerPortLpid, remotePortWWNs);
                }
                // Two cached peers with the same node WWN would leave only the later one's paths
                // in the map.
                peersMap.put(cachedPeer.getNodewwn(), peerPathsMap);
            }
        }
        return peersMap;
    }

    /**
     * Returns the map of peer paths of the peer specified by the specified node WWN
     * used for the specified array.
     * @param srcArrayUID the specified array's UID
     * @param dstArrayUID the specified peer's node WWN
     * @return the map of peer paths [PeerLPid : List[PeerWWN]]
     */
    private Map<String, List<String>> getPeerPathsMap(String srcArrayUID,
            String dstArrayUID) {
        // Same path-map construction as getPeersMap but for one peer; the first cached peer whose
        // node WWN equals dstArrayUID wins, and an empty map is returned for null arguments, no
        // cache or no match.
        if (srcArrayUID == null || dstArrayUID == null) {
            return Collections.emptyMap();
        }
        IList<TPDPeer> cachedPeers = dataStore.get(TPDPeer.class, srcArrayUID);
        if (TPDCollectionUtil.nullOrEmpty(cachedPeers)) {
            return Collections.emptyMap();
        } else {
            for (TPDPeer cachedPeer : cachedPeers) {
                if (dstArrayUID.equals(cachedPeer.getNodewwn())) {
                    Map<String, List<String>> peerPathsMap = new HashMap<>();
                    for (TPDBaseObject peerPathObj : cachedPeer.getPaths()) {
                        TPDPeerPath peerPath = (TPDPeerPath)peerPathObj;
                        String peerPortLpid = peerPath.getLpid().toString().replaceAll("\\s+",  "");
                        // Add Remote Port WWN to the list of the specified Peer Port LPID
                        List<String> remotePortWWNs = peerPathsMap.get(peerPortLpid);
                        if (remotePortWWNs == null || remotePortWWNs.isEmpty()) {
                            remotePortWWNs = new ArrayList<String>();
                        }
                        remotePortWWNs.add(peerPath.getWwn().toString(16).toUpperCase());
                        peerPathsMap.put(peerPortLpid, remotePortWWNs);
                    }
                    return peerPathsMap;
                }
            }
            return Collections.emptyMap();
        }
    }

    /**
     * Recomputes the state of every peer link in which arrayUID is an end, and of its virtual
     * ports, from cached peer paths and remote port lookups. Returns true when any link or port
     * state changed; links not touching the array pass through unchanged.
     */
    private boolean updatePeerLinksState(TPDFederationCluster.Builder fedCluster,
            String arrayUID) {
        boolean modified = false;
        // Null arguments return false before any lookup, so nothing in the cluster is touched.
        if (arrayUID == null || fedCluster == null) {
            return modified;
        }
        // Collects UIDs of OIU sources that list this array as a destination and whose host port
        // LPID is not a valid NSP; links from these sources are checked by the named OIU port's
        // WWN and a separate remote map, and skip virtual port checks.
        List<String> non3PARArrayUIDs = new ArrayList<>();
        List<TPDMigrationSystem> migrationSystems = fedCluster.getMigrationSystems();
        if (!TPDCollectionUtil.nullOrEmpty(migrationSystems)) {
            for (TPDMigrationSystem migrationSystem : migrationSystems) {
                if (!migrationSystem.getType().equals("OIU")) { // Skip if non-OIU source
                    continue;
                }
                List<String> dstSystemWWNs = migrationSystem.getDestinationSystems();
                if (TPDCollectionUtil.nullOrEmpty(dstSystemWWNs)) {
                    continue;
                }
                for (String dstSystemWWN : dstSystemWWNs) {
                    if (dstSystemWWN.equals(arrayUID)) { // This array is a destination of the OIU source
                        TPDLpid hostPortLpid = migrationSystem.getHostPort().getPortLpid();
                        if (!hostPortLpid.isValidNSP()) { // Non-3PAR source system
                            non3PARArrayUIDs.add(migrationSystem.getArrayUID());
                        }
                        // Once this array is found among a source's destinations the rest of that
                        // list is skipped.
                        break;
                    }
                }
            }
        }
        Map<String, Map<String, List<String>>> peersMap = getPeersMap(arrayUID);
        if (null == peersMap) {
            peersMap = new HashMap<String, Map<String, List<String>>>();
        }
        // Remote virtual port WWNs are fetched only when the array has peer ports; the result maps
        // peer port LPID to (virtual port WWN to remote WWNs seen on it), and an empty map
        // replaces null.
        List<TPDLpid> peerPorts = fedCluster.getPeerPorts(arrayUID);
        Map<TPDLpid, List<BigInteger>> remoteOiuPortsMap = null;
        Map<TPDLpid, Map<BigInteger, List<BigInteger>>> remotePortsMap = null;
        if (peerPorts != null && !peerPorts.isEmpty()) {
            remotePortsMap =
                    TPDFederationManagerUtil.getInstance()
                            .getRemoteVPortWWNs(arrayUID, peerPorts);
        }
        if (null == remotePortsMap) {
            remotePortsMap =
                    new HashMap<TPDLpid, Map<BigInteger, List<BigInteger>>>();
        }
        // With no peer links the method returns before updatePortsState or resetPortsState,
        // leaving port states as they were.
        List<TPDFederationPeerLink> peerLinks = fedCluster.getPeerLinks();
        if (peerLinks == null || peerLinks.isEmpty()) {
            return modified;
        }
        // Both counters cover only links that involve arrayUID; they decide after the loop whether
        // port states are updated or reset.
        int normalCount = 0;
        int totalCount = 0;
        List<TPDFederationPeerLink> updatedPeerLinks =
                new ArrayList<TPDFederationPeerLink>(peerLinks.size());
        for (TPDFederationPeerLink peerLink : peerLinks) {
            String srcArrayUID = peerLink.getSrcArrayUID();
            String dstArrayUID = peerLink.getDstArrayUID();
            boolean non3ParPeerLink = peerLink.isNon3parPeerLink();
            // A link not touching this array is copied as is, keeping its place in the rebuilt
            // list.
            if (!arrayUID.equals(dstArrayUID) && !arrayUID.equals(srcArrayUID)) {
                updatedPeerLinks.add(peerLink);
                continue;
            }
            totalCount++;
            TPDLpid peerPortLpid = peerLink.getPeerPort();
            TPDLpid hostPortLpid = peerLink.getHostPort();
            String oiuHostPortName = peerLink.getOiuHostPortName();
            List<TPDFederationPort> virtualPorts = peerLink.getVirtualPorts();
            TPDFederationPeerLink.Builder peerLinkBuilder =
                    TPDFederationPeerLink.newBuilder(peerLink);
            // peer links are created from a peer port to a host port
            if (arrayUID.equals(dstArrayUID)) {
                // Destination side: this array owns the peer port and the source owns the host
                // port. The expected remote WWN is the OIU port's WWN for OIU sources, otherwise
                // the source's host port WWN, upper-cased.
                String hostPortWWN = null;
                if (non3PARArrayUIDs.contains(srcArrayUID)) { // OIU Source
                    hostPortWWN = fedCluster.getOIUPortWWN(srcArrayUID, oiuHostPortName);
                } else { // Non-OIU Source
                    hostPortWWN = fedCluster.getPortWWN(srcArrayUID, hostPortLpid).toUpperCase();
                }
                Map<String, List<String>>  peerPathsMap = peersMap.get(srcArrayUID);
                // An OIU source that is not cached under its UID is looked up again with its host
                // port WWN as the node key.
                if (TPDMapUtil.nullOrEmpty(peerPathsMap) && non3PARArrayUIDs.contains(srcArrayUID)) {
                    // If the OIU source is not found in peers, look it up by its host port WWN
                    peerPathsMap = peersMap.get(hostPortWWN);
                }
                List<String> remoteHostPortWWNs = null;
                if (peerPathsMap != null) {
                    // The peer port's LPID without colons selects the remote WWNs seen on that
                    // port; a missing entry becomes an empty list, which the next check treats as
                    // link down.
                    remoteHostPortWWNs = peerPathsMap.get(peerPortLpid.toStringNoColon());
                }
                if (remoteHostPortWWNs == null) {
                    remoteHostPortWWNs = new ArrayList<String>();
                }

                // The link is up when the source host port WWN is among the remote WWNs seen on
                // the peer port; the comparison is on upper-case strings.
                if (!remoteHostPortWWNs.contains(hostPortWWN.toUpperCase())) {
                    if (non3PARArrayUIDs.contains(srcArrayUID)) {
                        // OIU source
                        if (remoteOiuPortsMap == null) {
                            // Get ports map for all OIU connections
                            if (!TPDCollectionUtil.nullOrEmpty(peerPorts)) {
                                long t = System.currentTimeMillis();
                                remoteOiuPortsMap =
                                        TPDFederationManagerUtil.getInstance()
                                                .getRemotePortWWNsNS(arrayUID,
                                                        peerPorts);
                                // Elapsed time in whole seconds by integer division, so 2500 ms
                                // gives 2.
                                long timeSpan = (System.currentTimeMillis() - t) / 1000;
                                if (remoteOiuPortsMap == null || remoteOiuPortsMap.isEmpty()) {
                                    logger.warn("Unable to obtain remote ports map within %d seconds for OIU source %s", timeSpan, srcArrayUID);
                                }
                            }
                            if (remoteOiuPortsMap == null) {
                                remoteOiuPortsMap = new HashMap<>();
                            }
                        }
                        List<BigInteger> remoteOiuPortWWNs = remoteOiuPortsMap.get(peerPortLpid);
                        // The OIU WWN is parsed as hex and matched numerically; a match makes the
                        // link NORMAL, counts it and skips every later check for this link.
                        if (!TPDCollectionUtil.nullOrEmpty(remoteOiuPortWWNs) &&
                                remoteOiuPortWWNs.contains(new BigInteger(hostPortWWN, 16))) {
                            if (setPeerLinkState(peerLinkBuilder,
                                    TPDOverallState.NORMAL,
                                    TPDFederationStatus.NORMAL)) {
                                modified = true;
                            }
                            normalCount++;
                            updatedPeerLinks.add(peerLinkBuilder.build());
                            continue;
                        } // else, the link is down
                    }
                    
                    // Reached when the host WWN was not seen on the peer port, and for an OIU
                    // source also not in the OIU remote map; the link becomes FAILED with
                    // LINK_DOWN and is not counted as normal.
                    if (setPeerLinkState(peerLinkBuilder,
                            TPDOverallState.FAILED,
                            TPDFederationStatus.LINK_DOWN)) {
                        modified = true;
                    }
                } else {
                    // With two or more remote WWNs, if both of the source's host and paired host
                    // WWNs are among them the link fails with PEERPORT_SEE_MULTI_HOSTPORTS and is
                    // not counted. Example: seen [H1, H2] with source ports H1 and H2 fails; seen
                    // [H1, X] stays NORMAL.
                    if (remoteHostPortWWNs.size() >= 2) {
                        if (hostPortPairInSameZone(fedCluster, srcArrayUID,
                                remoteHostPortWWNs)) {
                            // If the host port and its paired port exist in the
                            // same zone, show peer link error. With the assumption
                            // that no federation allowed in one-port zone.
                            if (setPeerLinkState(peerLinkBuilder,
                                    TPDOverallState.FAILED,
                                    TPDFederationStatus.PEERPORT_SEE_MULTI_HOSTPORTS)) {
                                modified = true;
                            }
                            // If the host port and its paired port exist in
                            // different zones, it should also be shown as
                            // normal and counted.
                        } else {
                            if (setPeerLinkState(peerLinkBuilder,
                                    TPDOverallState.NORMAL,
                                    TPDFederationStatus.NORMAL)) {
                                modified = true;
                            }
                            normalCount++;
                        }
                    } else {
                        if (setPeerLinkState(peerLinkBuilder,
                                TPDOverallState.NORMAL,
                                TPDFederationStatus.NORMAL)) {
                            modified = true;
                        }
                        normalCount++;
                    }
                }
                // OIU sources from the list built above have no virtual ports to check, so the
                // link is stored here.
                if (non3PARArrayUIDs.contains(srcArrayUID)) {
                    //non-3PAR (OIU) source, no virtual ports to check
                    updatedPeerLinks.add(peerLinkBuilder.build());
                    continue;
                }
                // With no virtual ports, a link not flagged as non3par and not already FAILED is
                // failed; the second call replaces the description, so the link ends FAILED with
                // VPORT_LINK_ERROR. A link already FAILED, for example with LINK_DOWN, keeps its
                // description.
                if (TPDCollectionUtil.nullOrEmpty(virtualPorts)) {
                    if (!non3ParPeerLink) {
                        if (!peerLinkBuilder.getOverallState().equals(TPDOverallState.FAILED)) {
                            if (setPeerLinkState(peerLinkBuilder,
                                    TPDOverallState.FAILED,
                                    TPDFederationStatus.PEERPORT_HAS_NO_VPORTS)) {
                                modified = true;
                                setPeerLinkState(peerLinkBuilder,
                                        TPDOverallState.FAILED,
                                        TPDFederationStatus.VPORT_LINK_ERROR);
                            }
                        }
                    }
                    updatedPeerLinks.add(peerLinkBuilder.build());
                    continue;
                }
                // Fewer than 8 virtual ports fails the link the same way, but unlike the empty
                // case processing continues into the per-port checks below.
                if (virtualPorts.size() < 8) {
                    if (!peerLinkBuilder.getOverallState().equals(TPDOverallState.FAILED)) {
                        if (setPeerLinkState(peerLinkBuilder,
                                TPDOverallState.FAILED,
                                TPDFederationStatus.PEERPORT_NOT_ENOUGH_VPORTS)) {
                            modified = true;
                            setPeerLinkState(peerLinkBuilder,
                                    TPDOverallState.FAILED,
                                    TPDFederationStatus.VPORT_LINK_ERROR);
                        }
                    }
                }
                Map<BigInteger, List<BigInteger>> remotePortWWNs =
                        remotePortsMap.get(peerPortLpid);
                List<TPDFederationPort> updatedVirtualPorts =
                        new ArrayList<TPDFederationPort>(virtualPorts.size());
                // Each virtual port WWN is parsed as hex and looked up in the peer port's remote
                // map: no entry gives VPORT_NOT_FOUND, an entry without the host WWN gives
                // VPORT_LINK_DOWN, otherwise NORMAL. The link is marked VPORT_LINK_ERROR only when
                // a port's state actually changes in this pass.
                for (TPDFederationPort virtualPort : virtualPorts) {
                    BigInteger virtualPortWWN =
                            new BigInteger(virtualPort.getPortWWN(), 16);
                    BigInteger hostPortWWNInt = new BigInteger(hostPortWWN, 16);
                    TPDFederationPort.Builder portBuilder =
                            TPDFederationPort.newBuilder(virtualPort);
                    if (remotePortWWNs == null ||
                            remotePortWWNs.get(virtualPortWWN) == null ||
                            remotePortWWNs.get(virtualPortWWN).isEmpty()) {
                        if (setVirtualPeerLinkState(portBuilder,
                                TPDOverallState.FAILED,
                                TPDFederationStatus.VPORT_NOT_FOUND)) {
                            modified = true;
                            setPeerLinkState(peerLinkBuilder,
                                    TPDOverallState.FAILED,
                                    TPDFederationStatus.VPORT_LINK_ERROR);
                        }
                    } else if (!remotePortWWNs.get(virtualPortWWN)
                            .contains(hostPortWWNInt)) {
                        if (setVirtualPeerLinkState(portBuilder,
                                TPDOverallState.FAILED,
                                TPDFederationStatus.VPORT_LINK_DOWN)) {
                            modified = true;
                            setPeerLinkState(peerLinkBuilder,
                                    TPDOverallState.FAILED,
                                    TPDFederationStatus.VPORT_LINK_ERROR);
                        }
                    } else {
                        if (setVirtualPeerLinkState(portBuilder,
                                TPDOverallState.NORMAL,
                                TPDFederationStatus.NORMAL)) {
                            modified = true;
                        }
                    }
                    updatedVirtualPorts.add(portBuilder.build());
                }
                peerLinkBuilder.setVirtualPorts(updatedVirtualPorts);
                // Else, only peer links from a peer port are checked
            } else if (arrayUID.equals(srcArrayUID)) {
                // Source side: this array owns the host port; the peer path list for that host
                // port, taken from peers cached under the destination's UID, must contain the
                // destination's peer port WWN for the link to be NORMAL.
                Map<String, List<String>>  peerPathsMap = peersMap.get(dstArrayUID);
                String peerPortWWN =
                        fedCluster.getPortWWN(dstArrayUID, peerPortLpid).toUpperCase();
                List<String> remotePeerPortWWNs = null;
                if (peerPathsMap != null) {
                    remotePeerPortWWNs = peerPathsMap.get(hostPortLpid.toStringNoColon());
                }
                if (remotePeerPortWWNs == null) {
                    remotePeerPortWWNs = new ArrayList<String>();
                }

                if (!remotePeerPortWWNs.contains(peerPortWWN)) {
                    if (setPeerLinkState(peerLinkBuilder,
                            TPDOverallState.FAILED,
                            TPDFederationStatus.LINK_DOWN)) {
                        modified = true;
                    }
                } else {
                    if (setPeerLinkState(peerLinkBuilder,
                            TPDOverallState.NORMAL,
                            TPDFederationStatus.NORMAL)) {
                        modified = true;
                    }
                    normalCount++;
                }

                // No virtual ports fails a link that is not already FAILED, ending with
                // VPORT_LINK_ERROR as on the destination side, but without the non3par exemption.
                if (TPDCollectionUtil.nullOrEmpty(virtualPorts)) {
                    if (!peerLinkBuilder.getOverallState().equals(TPDOverallState.FAILED)) {
                        if (setPeerLinkState(peerLinkBuilder,
                                TPDOverallState.FAILED,
                                TPDFederationStatus.PEERPORT_HAS_NO_VPORTS)) {
                            modified = true;
                            setPeerLinkState(peerLinkBuilder,
                                    TPDOverallState.FAILED,
                                    TPDFederationStatus.VPORT_LINK_ERROR);
                        }
                    }
                    updatedPeerLinks.add(peerLinkBuilder.build());
                    continue;
                }
                // Fewer than 8 virtual ports fails the link here too, then each virtual port is
                // still checked individually.
                if (virtualPorts.size() < 8) {
                    if (!peerLinkBuilder.getOverallState()
                            .equals(TPDOverallState.FAILED)) {
                        if (setPeerLinkState(peerLinkBuilder,
                                TPDOverallState.FAILED,
                                TPDFederationStatus.PEERPORT_NOT_ENOUGH_VPORTS)) {
                            modified = true;
                            setPeerLinkState(peerLinkBuilder,
                                    TPDOverallState.FAILED,
                                    TPDFederationStatus.VPORT_LINK_ERROR);
                        }
                    }
                }
                List<TPDFederationPort> updatedVirtualPorts =
                        new ArrayList<TPDFederationPort>(virtualPorts.size());
                for (TPDFederationPort virtualPort : virtualPorts) {
                    String virtualPortWWN = virtualPort.getPortWWN();
                    TPDFederationPort.Builder portBuilder =
                            TPDFederationPort.newBuilder(virtualPort);
                    // On the source side the virtual port WWN is upper-cased before it is
                    // compared against upper-cased peer path WWNs.
                    if (!remotePeerPortWWNs.contains(StringUtils.upperCase(virtualPortWWN))) {
                        if (setVirtualPeerLinkState(portBuilder,
                                TPDOverallState.FAILED,
                                TPDFederationStatus.VPORT_LINK_DOWN)) {
                            modified = true;
                            setPeerLinkState(peerLinkBuilder,
                                    TPDOverallState.FAILED,
                                    TPDFederationStatus.VPORT_LINK_ERROR);
                        }
                    } else {
                        if (setVirtualPeerLinkState(portBuilder,
                                TPDOverallState.NORMAL,
                                TPDFederationStatus.NORMAL)) {
                            modified = true;
                        }
                    }
                    updatedVirtualPorts.add(portBuilder.build());
                }
                peerLinkBuilder.setVirtualPorts(updatedVirtualPorts);
            }
            // Every link touching this array that did not leave the loop early is stored here with
            // its rebuilt virtual ports.
            updatedPeerLinks.add(peerLinkBuilder.build());
        }
        fedCluster.setPeerLinks(updatedPeerLinks);
        // Port states are recomputed only when something changed and at least one involved link is
        // not NORMAL; otherwise they are reset. Example: 4 involved links, 3 normal, some changed,
        // so update; all 4 normal, so reset even if states changed.
        if (modified && normalCount < totalCount) {
            // Update ports state for this system
            updatePortsState(fedCluster, arrayUID);
        } else {
            resetPortsState(fedCluster, arrayUID);
        }
        return modified;
    }

    /**
     * Updates the state of all ports of the specified array.
     * @param fedCluster the specified federation cluster
     * @param arrayUID the specified array's UID
     */
    private void updatePortsState(TPDFederationCluster.Builder fedCluster,
            String arrayUID) {
        // The array's federated system entry is used if present, otherwise its migration source
        // entry; when neither exists nothing changes.
        if (fedCluster == null || arrayUID == null) {
            return;
        }
        TPDFederatedSystem federationSystem =
                fedCluster.getFederatedSystem(arrayUID);
        if (federationSystem != null) { // destination system
            TPDFederatedSystem.Builder builder =
                    TPDFederatedSystem.newBuilder(federationSystem);
            builder.updatePortState();
            fedCluster.setFederatedSystem(builder.build());
        } else {
            TPDMigrationSystem migrationSystem =
                    fedCluster.getMigrationSystem(arrayUID);
            if (migrationSystem != null) { // source system
                TPDMigrationSystem.Builder builder =
                        TPDMigrationSystem.newBuilder(migrationSystem);
                builder.updatePortState();
                fedCluster.setMigrationSystem(builder.build());
            }
        }
    }

    /**
     * Resets the normal state of all ports of the specified array.
     * @param fedCluster the specified federation cluster
     * @param arrayUID the specified array's UID
     */
    private void resetPortsState(TPDFederationCluster.Builder fedCluster, String arrayUID) {
        // fedCluster must be non-null here since only arrayUID is checked; the array must also be
        // in the data store for ports to be reset, and the destination entry takes precedence over
        // a migration source entry.
        if (arrayUID == null) {
            return;
        }
        TPDStorageArray stArray = (TPDStorageArray) dataStore.get(arrayUID);
        if (stArray == null) { // non-3PAR
            return;
        }
        TPDFederatedSystem federationSystem = fedCluster.getFederatedSystem(arrayUID);
        if (federationSystem != null) { // destination system
            TPDFederatedSystem.Builder builder = TPDFederatedSystem.newBuilder(federationSystem);
            builder.resetPortState();
            fedCluster.setFederatedSystem(builder.build());
        } else {
            TPDMigrationSystem migrationSystem = fedCluster.getMigrationSystem(arrayUID);
            if (migrationSystem != null) { // source system
                TPDMigrationSystem.Builder builder = TPDMigrationSystem.newBuilder(migrationSystem);
                builder.resetPortState();
                fedCluster.setMigrationSystem(builder.build());
            }
        }
    }

    /**
     * Sets the specified state of the specified federation member system.
     * @param federatedSystem the specified federation member system (builder)
     * @param state the specified overall state
     * @param status the specified state description
     * @return true if the state changed, false otherwise
     */
    private boolean setFederationSystemState(TPDFederatedSystem.Builder federatedSystem,
                                             TPDOverallState state,
                                             TPDFederationStatus status) {
        // The call is a no-op when the overall state already matches and the description matches
        // too, two nulls counting as a match. Example: setting FAILED with SYSTEM_DISCONNECTED
        // twice returns true then false. Any real change first runs clearState on the member.
        if (federatedSystem.getOverallState().equals(state)) {
            if (federatedSystem.getStateDescription() == null && status == null) {
                return false;
            } else if (federatedSystem.getStateDescription() != null && status != null &&
                    federatedSystem.getStateDescription().equals(status)) {
                return false;
            }
        }
        federatedSystem.clearState();
        federatedSystem.setStateDescription(status);
        federatedSystem.setOverallState(state);
        return true;
    }

    /**
     * Sets the specified state of the specified peer link.
     * @param peerLink the specified peer link (builder)
     * @param state the specified overall state
     * @param status the specified state description
     * @return true if the state changed, false otherwise
     */
    private boolean setPeerLinkState(TPDFederationPeerLink.Builder peerLink,
            TPDOverallState state, TPDFederationStatus status) {
        // Same no-change rule as for member systems, but nothing is cleared; only the description
        // and overall state are replaced, so callers can use the return value to track
        // modification.
        if (peerLink.getOverallState().equals(state)) {
            if (peerLink.getStateDescription()
                        == null && status == null) {
                return false;
            } else if (peerLink.getStateDescription() != null && status != null &&
                    peerLink.getStateDescription().equals(status)) {
                return false;
            }
        }
        peerLink.setStateDescription(status);
        peerLink.setOverallState(state);
        return true;
    }

    /**
     * Sets the specified state for the specified virtual peer link.
     * @param port the specified virtual port (builder)
     * @param state the specified overall state
     * @param status the specified state description
     * @return true if the state changed, false otherwise
     */
    private boolean setVirtualPeerLinkState(TPDFederationPort.Builder port,
            TPDOverallState state, TPDFederationStatus status) {
        // Same comparison for a virtual port; callers use a true result to also mark the owning
        // link with VPORT_LINK_ERROR.
        if (port.getOverallState().equals(state)) {
            if (port.getStateDescription() == null && status == null) {
                return false;
            } else if (port.getStateDescription() != null && status != null &&
                    port.getStateDescription().equals(status)) {
                return false;
            }
        }
        port.setStateDescription(status);
        port.setOverallState(state);
        return true;
    }

    /**
     * Returns null when federation is null or has no members. The creation time comes from the
     * first member with a positive timestamp and is otherwise left unset. Members are added first
     * so that the federation's own array entry exists as the destination when migration sources
     * are attached; if that entry is missing, createMigrationSystem returns without adding
     * sources.
     */
    private TPDFederationCluster createFederationCluster(TPDStorageArray array,
            TPDFederation federation) {
        if (federation != null && !federation.getFedMembers().isEmpty()) {
            TPDFederationCluster.Builder fedCluster = TPDFederationCluster
                    .newBuilder().init(federation.getName(),
                            federation.getFedUUID());
            // Sets createdDateTime
            for (TPDFedSystem member : federation.getFedMembers()) {
                if (member.getCreatedDateTime() > 0) {
                    Calendar createdDateTime = Calendar.getInstance();
                    createdDateTime.setTimeInMillis(member.getCreatedDateTime());
                    fedCluster.setCreatedDateTime(createdDateTime);
                    break;
                }
            }
            fedCluster.setComments(federation.getComments());
            fedCluster.setLastMemberModified(federation.getLastModifiedDate());
            for (TPDFedSystem fedMember : federation.getFedMembers()) {
                createFederatedSystem(fedCluster, fedMember);
            }
            TPDFederatedSystem dstSystem =
                    fedCluster.getFederatedSystem(federation.getArrayUID());
            for (TPDFedSystem srcSystem : federation.getMigrationSources()) {
                createMigrationSystem(fedCluster, srcSystem, dstSystem);
            }
            return fedCluster.build();
        }
        return null;
    }

    private void updateFederationMembers(TPDFederationCluster.Builder fedCluster,
     TPDStorageArray array, TPDFederation federation) {
        // Nothing can be refreshed without a cluster, or without at least one of array and
        // federation.
        if (fedCluster == null || (array == null && federation == null)) {
            return;
        }
        // When the federation belongs to this cluster, its own array entry is created or updated,
        // then sources and membership are synced and peer links re-evaluated; otherwise the
        // array's connection change is applied.
        if (federation != null
                && federation.getFedUUID().equals(fedCluster.getFedUUID())) {
            // federation manager status changed.
            TPDFederatedSystem federatedSystem = fedCluster
                    .getFederatedSystem(federation.getArrayUID());
            if (federatedSystem == null) {
                createFederatedSystem(fedCluster,
                        federation.getFedSystem(federation.getArrayUID()));
            } else {
                updateFederatedSystem(fedCluster, TPDFederatedSystem.newBuilder(federatedSystem),
                        array, federation);
            }
            // Sync the migration sources and members of the cluster
            TPDFederatedSystem dstSystem = fedCluster.getFederatedSystem(federation.getArrayUID());
            // Membership is synced before peer links so that updatePeerLinksState sees the current
            // sources, destinations and ports.
            updateClusterMembership(fedCluster, dstSystem, federation);
            // Now update the peer links state
            updatePeerLinksState(fedCluster, dstSystem.getArrayUID());
        } else if (array != null) {
            // array connection status changed.
            if (fedCluster.containFedederatedSystem(array.getUID())) {
                // The array's federation UID is cleared before it is removed, because the array
                // belongs to a cluster with a different UUID from the federation it now reports.
                array.setFederationUID(null);
                fedCluster.removeFederatedSystem(array.getUID());
            } else {
                TPDMigrationSystem migrationSystem = fedCluster.getMigrationSystem(array.getUID());
                if (null != migrationSystem) {
                    TPDMigrationSystem.Builder migBuilder =
                            TPDMigrationSystem
                                    .newBuilder(migrationSystem);
                    // A migration source only has its name, version, model and connection state
                    // refreshed through updateMemberSystemInfo.
                    updateMemberSystemInfo(fedCluster, migBuilder, array);
                    fedCluster.setMigrationSystem(migBuilder.build());
                }
            }
        }
    }

    /**
     * Builds a member from the reported ports, rank 1 as the host or peer port and rank 2 as its
     * paired port; a missing rank yields a null port info passed to createFederationPort.
     */
    private void createFederatedSystem(TPDFederationCluster.Builder fedCluster,
            TPDFedSystem fedSystem) {
        if (fedCluster == null || fedSystem == null) {
            return;
        }
        String name = fedSystem.getName();
        String arrayUID = fedSystem.getArrayUID();
        TPDStorageArray fedArray =
                (TPDStorageArray) dataStore.get(arrayUID);
        TPDFederationPort hostPort =
                TPDFederationManagerUtil
                        .createFederationPort(getFedPortInfo(1, fedSystem.getHostPorts()));
        TPDFederationPort hostPairedPort =
                TPDFederationManagerUtil
                        .createFederationPort(getFedPortInfo(2, fedSystem.getHostPorts()));
        TPDFederationPort peerPort =
                TPDFederationManagerUtil
                        .createFederationPort(getFedPortInfo(1, fedSystem.getPeerPorts()));
        TPDFederationPort peerPairedPort =
                TPDFederationManagerUtil
                        .createFederationPort(getFedPortInfo(2, fedSystem.getPeerPorts()));

        TPDFederatedSystem.Builder federatedSystem =
                TPDFederatedSystem.newBuilder().init(
                        name, arrayUID,
                        hostPort, hostPairedPort,
                        peerPort, peerPairedPort,
                        null, null, fedSystem.getIsSmartSanZoned());
        // A failure to add is only logged; updateMemberSystemInfo still runs afterwards and writes
        // the builder back through setFederatedSystem.
        try {
            fedCluster.addFederatedSystem(federatedSystem);
        } catch (TPDException e) {
            logger.warn("TPDFederationTracker: failed to add federated member "
                    + name + " to federation " + fedCluster.getName()
                    + ", error: " + e.getMessage());
        }
        updateMemberSystemInfo(fedCluster, federatedSystem, fedArray);
    }

    /**
     * Compares a stored member's ports with the reported ones. OIU members compare host port
     * names, others WWNs. Host-only mode ignores case and skips peer ports; full mode compares
     * host and peer WWNs exactly. Returns true on any difference.
     */
    private boolean isPortChanged(TPDFederatedSystem federatedSystem,
            TPDFedSystem fedSystem, boolean checkHostPortOnly, boolean isOIU) {
        TPDFedPortInfo hostPortInfo =
                getFedPortInfo(1, fedSystem.getHostPorts());
        TPDFedPortInfo hostPairedPortInfo =
                getFedPortInfo(2, fedSystem.getHostPorts());

        String newHostPortStr = null;
        String newHostPairedPortStr = null;
        if (!isOIU) {
            newHostPortStr =
                    hostPortInfo == null ? null : hostPortInfo.getPortWWN();
            newHostPairedPortStr =
                    hostPairedPortInfo == null ? null : hostPairedPortInfo
                            .getPortWWN();
        } else {
            newHostPortStr =
                    hostPortInfo == null ? null : hostPortInfo.getName();
            newHostPairedPortStr =
                    hostPairedPortInfo == null ? null
                            : hostPairedPortInfo.getName();
        }

        TPDFedPortInfo peerPortInfo = null, peerPairedPortInfo = null;
        String newPeerPortWWN = null, newPeerPairedPortWWN = null;
        String hostPortStr = null, hostPairedPortStr = null;
        if (!isOIU) {
            if (null != federatedSystem.getHostPort()) {
                hostPortStr = federatedSystem.getHostPort().getPortWWN();
            }
            if (null != federatedSystem.getHostPairedPort()) {
                hostPairedPortStr = federatedSystem.getHostPairedPort().getPortWWN();
            }
        } else {
            if (null != federatedSystem.getHostPort()) {
                hostPortStr = federatedSystem.getHostPort().getPortName();
            }
            if (null != federatedSystem.getHostPairedPort()) {
                hostPairedPortStr = federatedSystem.getHostPairedPort().getPortName();
            }
        }
        if (checkHostPortOnly) {
            return !TPDStringUtil.nonNullEqualsIgnoreCase(newHostPortStr, hostPortStr) ||
                   !TPDStringUtil.nonNullEqualsIgnoreCase(newHostPairedPortStr, hostPairedPortStr);
        } else {
            peerPortInfo = getFedPortInfo(1, fedSystem.getPeerPorts());
            peerPairedPortInfo = getFedPortInfo(2, fedSystem.getPeerPorts());
            newPeerPortWWN =
                    peerPortInfo == null ? null : peerPortInfo.getPortWWN();
            newPeerPairedPortWWN =
                    peerPairedPortInfo == null ? null : peerPairedPortInfo
                            .getPortWWN();
            String peerPortWWN = null, peerPairedPortWWN = null;
            if (null != federatedSystem.getPeerPort()) {
                peerPortWWN = federatedSystem.getPeerPort().getPortWWN();
            }
            if (null != federatedSystem.getPeerPairedPort()) {
                peerPairedPortWWN = federatedSystem.getPeerPairedPort().getPortWWN();
            }
            return !TPDStringUtil.nonNullEquals(newHostPortStr, hostPortStr) ||
                   !TPDStringUtil.nonNullEquals(newHostPairedPortStr,hostPairedPortStr) ||
                   !TPDStringUtil.nonNullEquals(newPeerPortWWN,peerPortWWN) ||
                   !TPDStringUtil.nonNullEquals(newPeerPairedPortWWN,peerPairedPortWWN);
        }
    }

    /**
     * Same comparison as the overload above but reading a builder; used by updateFederatedSystem,
     * while the other overload is used for migration sources in updateClusterMembership.
     */
    private boolean isPortChanged(TPDFederatedSystem.Builder federatedSystem,
            TPDFedSystem fedSystem, boolean checkHostPortOnly, boolean isOIU) {
        TPDFedPortInfo hostPortInfo =
                getFedPortInfo(1, fedSystem.getHostPorts());
        TPDFedPortInfo hostPairedPortInfo =
                getFedPortInfo(2, fedSystem.getHostPorts());

        String newHostPortStr = null;
        String newHostPairedPortStr = null;
        if (!isOIU) {
            newHostPortStr =
                    hostPortInfo == null ? null : hostPortInfo.getPortWWN();
            newHostPairedPortStr =
                    hostPairedPortInfo == null ? null : hostPairedPortInfo
                            .getPortWWN();
        } else {
            newHostPortStr =
                    hostPortInfo == null ? null : hostPortInfo.getName();
            newHostPairedPortStr =
                    hostPairedPortInfo == null ? null
                            : hostPairedPortInfo.getName();
        }

        TPDFedPortInfo peerPortInfo = null, peerPairedPortInfo = null;
        String newPeerPortWWN = null, newPeerPairedPortWWN = null;
        String hostPortStr = null, hostPairedPortStr = null;
        if (!isOIU) {
            if (null != federatedSystem.getHostPort()) {
                hostPortStr = federatedSystem.getHostPort().getPortWWN();
            }
            if (null != federatedSystem.getHostPairedPort()) {
                hostPairedPortStr = federatedSystem.getHostPairedPort().getPortWWN();
            }
        } else {
            if (null != federatedSystem.getHostPort()) {
                hostPortStr = federatedSystem.getHostPort().getPortName();
            }
            if (null != federatedSystem.getHostPairedPort()) {
                hostPairedPortStr = federatedSystem.getHostPairedPort().getPortName();
            }
        }
        if (checkHostPortOnly) {
            return !TPDStringUtil.nonNullEqualsIgnoreCase(newHostPortStr, hostPortStr) ||
                   !TPDStringUtil.nonNullEqualsIgnoreCase(newHostPairedPortStr, hostPairedPortStr);
        } else {
            peerPortInfo = getFedPortInfo(1, fedSystem.getPeerPorts());
            peerPairedPortInfo = getFedPortInfo(2, fedSystem.getPeerPorts());
            newPeerPortWWN =
                    peerPortInfo == null ? null : peerPortInfo.getPortWWN();
            newPeerPairedPortWWN =
                    peerPairedPortInfo == null ? null : peerPairedPortInfo
                            .getPortWWN();
            String peerPortWWN = null, peerPairedPortWWN = null;
            if (null != federatedSystem.getPeerPort()) {
                peerPortWWN = federatedSystem.getPeerPort().getPortWWN();
            }
            if (null != federatedSystem.getPeerPairedPort()) {
                peerPairedPortWWN = federatedSystem.getPeerPairedPort().getPortWWN();
            }
            return !TPDStringUtil.nonNullEquals(newHostPortStr, hostPortStr) ||
                   !TPDStringUtil.nonNullEquals(newHostPairedPortStr,hostPairedPortStr) ||
                   !TPDStringUtil.nonNullEquals(newPeerPortWWN,peerPortWWN) ||
                   !TPDStringUtil.nonNullEquals(newPeerPairedPortWWN,peerPairedPortWWN);
        }
    }

    /**
     * Returns false when the cluster has fewer than 2 federated systems. Otherwise, for every
     * other member O, links touching this system S must match S's host to O's peer, S's paired
     * host to O's paired peer, O's host to S's peer and O's paired host to S's paired peer; fewer
     * than 4 matches means changed.
     */
    private boolean isPeerLinkChanged(TPDFederationCluster.Builder fedCluster,
            TPDFedSystem fedSystem) {
        List<TPDFederatedSystem> federatedSystems = null;
        if (TPDCollectionUtil.nullOrEmpty(fedCluster.getFederatedSystems())
                || fedCluster.getFederatedSystems().size() < 2) {
            return false;// only invoke this method when there are at least 2 FederationMember
        } else {
            federatedSystems = fedCluster.getFederatedSystems();
        }

        String stArrayUID = fedSystem.getArrayUID();
        // The first two entries of each list are taken by position, not by rank as getFedPortInfo
        // does.
        TPDFedPortInfo hostPort = fedSystem.getHostPorts().get(0);
        TPDFedPortInfo hostPairedPort = fedSystem.getHostPorts().get(1);
        TPDFedPortInfo peerPort = fedSystem.getPeerPorts().get(0);
        TPDFedPortInfo peerPairedPort = fedSystem.getPeerPorts().get(1);
        if (hostPort == null || hostPairedPort == null || peerPort == null
                || peerPairedPort == null) {
            return true;
        }

        for (TPDFederatedSystem oneFedSys: federatedSystems) {
            if (oneFedSys.getArrayUID().equals(stArrayUID)) {
                continue;
            }
            // Links are filtered by this system only, so links to a third member are scanned too
            // but only count when they match O's ports.
            List<TPDFederationPeerLink> peerLinks = fedCluster.getPeerLinks();
            List<TPDFederationPeerLink> currPeerLinks = peerLinks.stream().filter(
                    link -> (link.getSrcArrayUID().equals(stArrayUID) ||
                            link.getDstArrayUID().equals(stArrayUID)))
                    .collect(Collectors.toList());
            if (TPDCollectionUtil.nullOrEmpty(currPeerLinks)) {
                return true;
            }
            int count = 0;
            for (TPDFederationPeerLink currPeerLink : currPeerLinks) {
                TPDLpid linkHostPort = currPeerLink.getHostPort();
                TPDLpid linkPeerPort = currPeerLink.getPeerPort();
                if (linkHostPort == null || linkPeerPort == null) {
                    return true;
                }

                if (oneFedSys.getPeerPort() == null
                        || oneFedSys.getPeerPort().getPortLpid() == null
                        || oneFedSys.getPeerPairedPort() == null
                        || oneFedSys.getPeerPairedPort().getPortLpid() == null
                        || oneFedSys.getHostPort() == null
                        || oneFedSys.getHostPort().getPortLpid() == null
                        || oneFedSys.getHostPairedPort() == null
                        || oneFedSys.getHostPairedPort().getPortLpid() == null) {
                    return true;
                }

                if (currPeerLink.getSrcArrayUID().equals(stArrayUID)) {
                    if (linkHostPort.toString().equalsIgnoreCase(hostPort.getName())
                            && linkPeerPort.toString().equalsIgnoreCase(oneFedSys.getPeerPort().getPortLpid().toString())) {
                        count++;
                    }
                    if (linkHostPort.toString().equalsIgnoreCase(hostPairedPort.getName())
                            && linkPeerPort.toString().equalsIgnoreCase(oneFedSys.getPeerPairedPort().getPortLpid().toString())) {
                        count++;
                    }
                } else {
                    if (linkPeerPort.toString().equalsIgnoreCase(peerPort.getName())
                            && linkHostPort.toString().equalsIgnoreCase(oneFedSys.getHostPort().getPortLpid().toString())) {
                        count++;
                    }
                    if (linkPeerPort.toString().equalsIgnoreCase(peerPairedPort.getName())
                            && linkHostPort.toString().equalsIgnoreCase(oneFedSys.getHostPairedPort().getPortLpid().toString())) {
                        count++;
                    }
                }
            }
            // Example: two links each way between S and O give count 4 and no change; losing one
            // link gives 3 and reports a change.
            if (count < 4) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks that the links between a migration source and its destination still match the stored
     * ports: host to peer and paired host to paired peer. OIU links carrying an OIU host port name
     * are matched by names, others by LPIDs; any missing port returns true.
     */
    private boolean isMigrationSourcePeerLinkChanged(TPDFederationCluster.Builder fedCluster,
            TPDMigrationSystem srcSystem, TPDFederatedSystem dstSystem) {
        String srcArrayUID = srcSystem.getArrayUID();
        String dstArrayUID = dstSystem.getArrayUID();
        TPDFederationPort hostPort = srcSystem.getHostPort();
        TPDFederationPort hostPairedPort = srcSystem.getHostPairedPort();
        TPDFederationPort peerPort = dstSystem.getPeerPort();
        TPDFederationPort peerPairedPort = dstSystem.getPeerPairedPort();
        if (peerPort.getPortLpid() == null || peerPairedPort.getPortLpid() == null) {
            return true;
        }

        List<TPDFederationPeerLink> currPeerLinks = fedCluster.getPeerLinks(srcArrayUID, dstArrayUID);
        if (TPDCollectionUtil.nullOrEmpty(currPeerLinks)) {
            return true;
        }
        int count = 0;
        for (TPDFederationPeerLink currPeerLink : currPeerLinks) {
            TPDLpid currPeerPort = currPeerLink.getPeerPort();
            if (currPeerPort == null) {
                return true; // Error
            }
            if (srcSystem.getType().equals("OIU") && currPeerLink.getOiuHostPortName() != null) {
                String currHostPortName = currPeerLink.getOiuHostPortName();
                if (hostPort.getPortName() == null || hostPairedPort.getPortName() == null) {
                    return true; // error
                }
                // Found host port and paired port names, compare initiator and target port respectively
                if (currHostPortName.equalsIgnoreCase(hostPort.getPortName())) {
                    if (currPeerPort.toString().equalsIgnoreCase(peerPort.getPortLpid().toString())) {
                        count++;
                    }
                }
                if (currHostPortName.equalsIgnoreCase(hostPairedPort.getPortName())) {
                    if (currPeerPort.toString().equalsIgnoreCase(peerPairedPort.getPortLpid().toString())) {
                        count++;
                    }
                }
            } else {
                TPDLpid currHostPort = currPeerLink.getHostPort();
                if (currHostPort == null || hostPort.getPortLpid() == null || hostPairedPort.getPortLpid() == null) {
                    return true; // Error
                }
                // Found host port and paired port lpids, compare initiator and target port respectively
                if (currHostPort.toString().equalsIgnoreCase(hostPort.getPortLpid().toString())) {
                    if (currPeerPort.toString().equalsIgnoreCase(peerPort.getPortLpid().toString())) {
                        count++;
                    }
                }
                if (currHostPort.toString().equalsIgnoreCase(hostPairedPort.getPortLpid().toString())) {
                    if (currPeerPort.toString().equalsIgnoreCase(peerPairedPort.getPortLpid().toString())) {
                        count++;
                    }
                }
            }
        }

        // Only a count under 2 reports a change; two matching links, or more, return false.
        if (count < 2) { // More or less number of peer links
            return true; // Error
        }
        return false; // No error
    }

    private void updateFederatedSystem(TPDFederationCluster.Builder fedCluster,
            TPDFederatedSystem.Builder federatedSystem,
            TPDStorageArray array,
            TPDFederation federation) {
        // Only a member of this cluster's own federation is refreshed; in every other case the
        // method returns before touching its info.
        if (fedCluster == null || federatedSystem == null || federation == null) {
            return;
        }
        if (!fedCluster.getFedUUID().equals(federation.getFedUUID())) {
            return;
        }
        TPDFedSystem fedSystem =
                federation.getFedSystem(federation.getArrayUID());
        // Port and zoning refresh is skipped when createBeforeSSMC30() is true or the federation
        // has no entry for its own array, but member info is still refreshed at the end.
        if (!federation.createBeforeSSMC30() && fedSystem != null) {
            boolean isPortChanged = false;
            boolean isZoningTypeChanged = false;
            // The assignment takes the whole OR, so the flag is also true when only peer links
            // changed; isPeerLinkChanged is not evaluated when ports already differ.
            if (isPortChanged = isPortChanged(federatedSystem, fedSystem, false, false) || isPeerLinkChanged(fedCluster, fedSystem)) {
                federatedSystem.setHostPort(TPDFederationManagerUtil.createFederationPort(getFedPortInfo(1, fedSystem.getHostPorts())));
                federatedSystem.setHostPairedPort(TPDFederationManagerUtil.createFederationPort(getFedPortInfo(2, fedSystem.getHostPorts())));
                federatedSystem.setPeerPort(TPDFederationManagerUtil.createFederationPort(getFedPortInfo(1, fedSystem.getPeerPorts())));
                federatedSystem.setPeerPairedPort(TPDFederationManagerUtil.createFederationPort(getFedPortInfo(2, fedSystem.getPeerPorts())));
            }
            
            isZoningTypeChanged = isZoningTypeChanged(federatedSystem, fedSystem);
            if (isZoningTypeChanged) {
                federatedSystem.setIsSmartSANZoned(fedSystem.getIsSmartSanZoned());
            }
            
            // The member is re-added only when its ports or zoning flag changed; the failure is
            // logged at error level and the info refresh below still runs.
            if (isZoningTypeChanged || isPortChanged) {
                try {
                    fedCluster.addFederatedSystem(federatedSystem);
                } catch (TPDException e) {
                    logger.error("TPDFederationTracker: failed to update federated member "
                            + federatedSystem.getName()
                            + " to federation " + fedCluster.getName()
                            + ", error: " + e.getMessage());

                }
            }
        }

        updateMemberSystemInfo(fedCluster, federatedSystem, array);
    }

    /**
     * True whenever the stored zoning flag and the reported one differ.
     */
    private boolean isZoningTypeChanged(TPDFederatedSystem.Builder federatedSystem, TPDFedSystem fedSystem) {
        if (federatedSystem.isSmartSANZoned() == fedSystem.getIsSmartSanZoned()) {
            return false;
        }
        return true;
    }

    /**
     * Builds a migration source from its reported host ports, attaches it to dstSystem and
     * refreshes its info. OIU sources are read from the OIU manager and use OIU ports; others are
     * read from the data store. An add failure is only logged.
     */
    private void createMigrationSystem(TPDFederationCluster.Builder fedCluster,
            TPDFedSystem srcSystem, TPDFederatedSystem dstSystem) {
        if (fedCluster == null || srcSystem == null || dstSystem == null) {
            return;
        }
        String name = srcSystem.getName();
        String arrayUID = srcSystem.getArrayUID();
        if (srcSystem.getType().equals("OIU")) {
            TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
            OIUStorageArray memberArray =
                    oiuManager.getAccessibleOIUSystem(arrayUID);
            TPDFederationPort hostPort =
                    TPDFederationManagerUtil.createFederationPortForOIU(getFedPortInfo(1, srcSystem.getHostPorts()));
            TPDFederationPort hostPairedPort =
                    TPDFederationManagerUtil.createFederationPortForOIU(getFedPortInfo(2, srcSystem.getHostPorts()));
            TPDMigrationSystem.Builder migrationSystem =
                    TPDMigrationSystem.newBuilder().init(name, arrayUID,
                            srcSystem.getType(), hostPort, hostPairedPort, null, null, null);
            try {
                fedCluster.addMigrationDestination(migrationSystem, dstSystem);
            } catch (TPDException e) {
                logger.warn("TPDFederationTracker: failed to add migration source "
                        + name + " to federation " + fedCluster.getName()
                        + ", error: " + e.getMessage());
            }
            updateMemberSystemInfoForOIU(fedCluster, migrationSystem,
                    memberArray);
        } else {
            TPDStorageArray memberArray = (TPDStorageArray) dataStore.get(arrayUID);
            TPDFederationPort hostPort = TPDFederationManagerUtil.createFederationPort(getFedPortInfo(1, srcSystem.getHostPorts()));
            TPDFederationPort hostPairedPort = TPDFederationManagerUtil.createFederationPort(getFedPortInfo(2, srcSystem.getHostPorts()));
            TPDMigrationSystem.Builder migrationSystem =
                    TPDMigrationSystem.newBuilder().init(name, arrayUID,
                            srcSystem.getType(), hostPort, hostPairedPort, null, null, null);
            try {
                fedCluster.addMigrationDestination(migrationSystem, dstSystem);
            } catch (TPDException e) {
                logger.warn("TPDFederationTracker: failed to add migration source "
                        + name + " to federation " + fedCluster.getName()
                        + ", error: " + e.getMessage());
            }
            updateMemberSystemInfo(fedCluster, migrationSystem, memberArray);
        }
    }

    /**
     * Adds or removes dstSystem as a destination of the source, then refreshes the source's info
     * from the OIU manager or data store by type; a failure to add or remove is logged and the
     * refresh still runs.
     */
    private void updateMigrationSystem(TPDFederationCluster.Builder fedCluster,
            TPDMigrationSystem.Builder srcSystem, TPDFederatedSystem dstSystem, boolean addDestination) {
        if (fedCluster == null || srcSystem == null || dstSystem == null) {
            return;
        }
        try {
            if (addDestination) {
                fedCluster.addMigrationDestination(srcSystem, dstSystem);
            } else {
                fedCluster.removeMigrationDestination(srcSystem, dstSystem);
            }
        } catch (TPDException e) {
            if (addDestination) {
                logger.warn("TPDFederationTracker: failed to add migration source "
                        + srcSystem.getName() + " to destination system "
                        + dstSystem.getName() + " in federation "
                        + fedCluster.getName() + ", error: " + e.getMessage());
            } else {
                logger.warn("TPDFederationTracker: failed to remove migration source "
                        + srcSystem.getName() + " from destination system "
                        + dstSystem.getName() + " in federation "
                        + fedCluster.getName() + ", error: " + e.getMessage());
            }
        }
        if (srcSystem.getType().equals("OIU")) {
            TPDOiuManagerIfc oiuManager = TPDApi.getInstance().getOiuManager();
            OIUStorageArray memberArray =
                    oiuManager.getAccessibleOIUSystem(srcSystem.getArrayUID());
            updateMemberSystemInfoForOIU(fedCluster, srcSystem, memberArray);
        } else {
            TPDStorageArray memberArray =
                    (TPDStorageArray) dataStore.get(srcSystem.getArrayUID());
            updateMemberSystemInfo(fedCluster, srcSystem, memberArray);
        }
    }

    private void updateClusterMembership(TPDFederationCluster.Builder fedCluster,
            TPDFederatedSystem dstSystem, TPDFederation federation) {
        // Membership is not synced for a null argument or when createBeforeSSMC30() is true.
        if (fedCluster == null || dstSystem == null || federation == null
                || federation.createBeforeSSMC30()) {
            return;
        }
        for (TPDFedSystem srcMember : federation.getMigrationSources()) {
            TPDMigrationSystem srcSystem =
                    fedCluster.getMigrationSystem(srcMember.getArrayUID());
            // A reported source missing from the cluster is created; an existing one is re-added
            // with freshly built host ports when any check below finds a difference.
            if (srcSystem == null) {
                createMigrationSystem(fedCluster, srcMember, dstSystem);
            } else {
                boolean update = false;
                List<String> dstSystems = srcSystem.getDestinationSystems();
                if (dstSystems == null
                        || !dstSystems.contains(dstSystem.getArrayUID())) {
                    update = true;
                }
                if (srcMember.getType().equals("OIU")) {
                    TPDOiuManagerIfc oiuManager =
                            TPDApi.getInstance().getOiuManager();
                    OIUStorageArray oiuArray =
                            oiuManager.getAccessibleOIUSystem(srcSystem
                                    .getArrayUID());
                    // An OIUException is ignored and leaves isConnected false, so the source is
                    // then expected to show SYSTEM_DISCONNECTED.
                    boolean isConnected = false;
                    try {
                        if (null != oiuArray) {
                            isConnected = oiuManager.isConnected(TextToEnumConverter.getSourceArrayTypeEnum(oiuArray.getArrayType()), oiuArray.getArrayUID());
                        }
                    } catch (OIUException e) {
                    }
                    // A state mismatch forces an update. Example: an OIU source that is connected
                    // but still described SYSTEM_DISCONNECTED gives true; connected and NORMAL
                    // gives false.
                    boolean updateConnectionState =
                            (isConnected && (srcSystem.getStateDescription() != TPDFederationStatus.NORMAL)) ||
                            (!isConnected && (srcSystem.getStateDescription() != TPDFederationStatus.SYSTEM_DISCONNECTED));
                    // Once update is already true, the connection, port and peer link checks are
                    // skipped by short-circuit evaluation.
                    if (!update &&
                            (updateConnectionState ||
                            isPortChanged(srcSystem, srcMember, true, true) ||
                            isMigrationSourcePeerLinkChanged(fedCluster, srcSystem, dstSystem))) {
                        update = true;
                    }
                    if (update) {
                        TPDMigrationSystem.Builder srcBuilder =
                                TPDMigrationSystem.newBuilder(srcSystem);
                        srcBuilder.setHostPort(TPDFederationManagerUtil
                                .createFederationPortForOIU(getFedPortInfo(1,
                                        srcMember.getHostPorts())));
                        srcBuilder.setHostPairedPort(TPDFederationManagerUtil
                                .createFederationPortForOIU(getFedPortInfo(2,
                                        srcMember.getHostPorts())));
                        updateMigrationSystem(fedCluster, srcBuilder, dstSystem, true);
                    }
                } else {
                    boolean isDisconnected = false;
                    // Non-OIU sources use the same rule with the tracked array connection instead
                    // of the OIU manager, comparing host port WWNs rather than names.
                    isDisconnected = TPDValidationUtil.isArrayConnectionFailed(srcSystem.getArrayUID());
                    boolean updateConnectionState =
                            (isDisconnected && (srcSystem.getStateDescription() != TPDFederationStatus.SYSTEM_DISCONNECTED)) ||
                            (!isDisconnected && (srcSystem.getStateDescription() != TPDFederationStatus.NORMAL));
                    if (!update &&
                            (updateConnectionState ||
                                    isPortChanged(srcSystem, srcMember, true, false) ||
                                    isMigrationSourcePeerLinkChanged(fedCluster, srcSystem, dstSystem))) {
                        update = true;
                    }
                    if (update) {
                        TPDMigrationSystem.Builder srcBuilder =
                                TPDMigrationSystem.newBuilder(srcSystem);
                        srcBuilder.setHostPort(TPDFederationManagerUtil
                                .createFederationPort(getFedPortInfo(1,
                                        srcMember.getHostPorts())));
                        srcBuilder.setHostPairedPort(TPDFederationManagerUtil
                                .createFederationPort(getFedPortInfo(2,
                                        srcMember.getHostPorts())));
                        updateMigrationSystem(fedCluster, srcBuilder, dstSystem, true);
                    }
                }
            }
        }

        // Remove any unknown source systems from cluster
        List<String> removeMigrationSources = new ArrayList<String>();
        // Sources that still target this federation's array but are no longer reported lose it as
        // a destination; those left with no destinations are collected and removed after the loop
        // ends.
        List<TPDMigrationSystem> migrationSystems =
                fedCluster.getMigrationSystems();
        for (TPDMigrationSystem migrationSystem : migrationSystems) {
            if (migrationSystem.containsDestinationSystem(federation
                    .getArrayUID())) {
                if (!federation.containsMigrationSource(migrationSystem
                        .getArrayUID())) {
                    TPDMigrationSystem.Builder migBuilder =
                            TPDMigrationSystem
                                    .newBuilder(migrationSystem);
                    updateMigrationSystem(fedCluster, migBuilder, dstSystem, false);
                    if (!migBuilder.hasDestinationSystems()) {
                        // No destination systems found, to be removed from cluster.
                        removeMigrationSources.add(migBuilder.getArrayUID());
                    }
                }
            }
        }
        for (String arrayUID : removeMigrationSources) {
            fedCluster.removeMigrationSystem(arrayUID);
        }
        // Name, comments and member list are synced only when the federation's last-modified date
        // is later than the one stored on the cluster, which is then advanced.
        if (federation.getLastModifiedDate().after(
                fedCluster.getLastMemberModified())) {
            fedCluster.setLastMemberModified(federation.getLastModifiedDate());
            fedCluster.setName(federation.getName());
            fedCluster.setComments(federation.getComments());
            // Remove any unknown systems from cluster
            List<String> removeFederatedSystems = new ArrayList<String>();
            List<TPDFederatedSystem> federatedSystems = fedCluster.getFederatedSystems();
            for (TPDFederatedSystem system : federatedSystems) {
                if (!federation.containsFedMember(system.getArrayUID())) {
                    // A system the federation no longer lists is kept if its own federation still
                    // reports this cluster's UUID; otherwise it is removed and its array's
                    // federation UID cleared.
                    TPDFederation removeFed = federationManagerUtil.getFederation(system.getArrayUID());
                    if (removeFed == null || !removeFed.getFedUUID().equals(fedCluster.getFedUUID())) {
                        // not a member of this cluster, remove from cluster
                        removeFederatedSystems.add(system.getArrayUID());
                    }
                }
            }
            for (String arrayUID : removeFederatedSystems) {
                TPDStorageArray memberArray = (TPDStorageArray) dataStore.get(arrayUID);
                if (null != memberArray) {
                    memberArray.setFederationUID(null);
                }
                fedCluster.removeFederatedSystem(arrayUID);
            }
            // Check for any new federation members from actual cluster
            for (TPDFedSystem fedMember : federation.getFedMembers()) {
                if (!fedCluster.containFedederatedSystem(fedMember
                        .getArrayUID())) {
                    createFederatedSystem(fedCluster, fedMember);
                }
            }
        }
    }

    /**
     * Refreshes an OIU source from the OIU manager's array. A null array or a disconnected source
     * becomes FAILED with SYSTEM_DISCONNECTED; on an OIUException the state is set without
     * clearState and the other fields are left as they were.
     */
    private void updateMemberSystemInfoForOIU(
            TPDFederationCluster.Builder fedCluster,
            TPDMigrationSystem.Builder migrationSystem,
            OIUStorageArray array) {
        if (fedCluster == null || migrationSystem == null) {
            return;
        }
        if (array == null) {
            fedCluster.clearState(migrationSystem);
            setFederationSystemState(migrationSystem, TPDOverallState.FAILED,
                    TPDFederationStatus.SYSTEM_DISCONNECTED);
            fedCluster.setMigrationSystem(migrationSystem.build());
            return;
        }
        TPDOiuManagerIfc oiuManager =
                TPDApi.getInstance().getOiuManager();
        boolean isConnected = false;
        try {
            isConnected = oiuManager.isConnected(TextToEnumConverter.getSourceArrayTypeEnum(array.getArrayType()), array.getArrayUID());
        } catch (OIUException e) {
            setFederationSystemState(migrationSystem,
                    TPDOverallState.FAILED,
                    TPDFederationStatus.SYSTEM_DISCONNECTED);
            fedCluster.setMigrationSystem(migrationSystem.build());
            return;
        }
        migrationSystem.setFederationUID(fedCluster.getUID());
        migrationSystem.setName(array.getName());
        migrationSystem.setArrayName(array.getName());
        migrationSystem.setVersion(array.getFirmwareVersion().toString());
        // The model combines vendor and model with an underscore, so vendor V and model M give
        // "V_M".
        migrationSystem.setModel(array.getVendor() + "_" + array.getModel());
        if (isConnected) {
            setFederationSystemState(migrationSystem, TPDOverallState.NORMAL,
                    TPDFederationStatus.NORMAL);
        } else {
            fedCluster.clearState(migrationSystem);
            setFederationSystemState(migrationSystem,
                    TPDOverallState.FAILED,
                    TPDFederationStatus.SYSTEM_DISCONNECTED);
        }
        fedCluster.setMigrationSystem(migrationSystem.build());
    }

    /**
     * A null array or a failed connection marks the member FAILED and stops there. Otherwise the
     * array's federation UID is set, the member takes the array's name, version and model and
     * becomes NORMAL. Builders that report isMigrationSource must be TPDMigrationSystem.Builder
     * instances because of the casts.
     */
    private void updateMemberSystemInfo(TPDFederationCluster.Builder fedCluster,
            TPDFederatedSystem.Builder federatedSystem, TPDStorageArray array) {
        if (fedCluster == null || federatedSystem == null) {
            return;
        }
        if (array == null ||
                TPDValidationUtil.isArrayConnectionFailed(array.getUID())) {
            fedCluster.clearState(federatedSystem);
            setFederationSystemState(federatedSystem,
                    TPDOverallState.FAILED, TPDFederationStatus.SYSTEM_DISCONNECTED);

            if (federatedSystem.isMigrationSource()) {
                fedCluster.setMigrationSystem(((TPDMigrationSystem.Builder) federatedSystem).build());
            } else {
                fedCluster.setFederatedSystem(federatedSystem.build());
            }
            return;
        }
        String clusterUID = fedCluster.getUID();
        if (federatedSystem.isMigrationSource() && !((TPDMigrationSystem.Builder)federatedSystem).hasDestinationSystems()) {
            // return with unset fedUID to mark its unregistered federation membership
            clusterUID = "";
        }
        array.setFederationUID(clusterUID);
        federatedSystem.setName(array.getName());
        federatedSystem.setArrayName(array.getName());
        federatedSystem.setVersion(array.getVersion().toString());
        federatedSystem.setModel(array.getModel());
        setFederationSystemState(federatedSystem, TPDOverallState.NORMAL,
                TPDFederationStatus.NORMAL);
        if (federatedSystem.isMigrationSource()) {
            federatedSystem.setFederationUID(clusterUID);
            fedCluster.setMigrationSystem(((TPDMigrationSystem.Builder) federatedSystem).build());
        } else {
            // The NORMAL set just above is overridden for a destination at its fan-in limit, which
            // ends FAILED with EXCEEDS_MAXIUM_FANIN.
            if (TPDFederationManagerUtil.getInstance().reachMaxiumFanIns(array.getUID())) {
                setFederationSystemState(federatedSystem, TPDOverallState.FAILED,
                        TPDFederationStatus.EXCEEDS_MAXIUM_FANIN);
            }
            fedCluster.setFederatedSystem(federatedSystem.build());
        }
    }

    /**
     * Returns the first entry whose rank equals the argument; null for a null or empty list or
     * when no entry has that rank.
     */
    private TPDFedPortInfo getFedPortInfo(int rank, List<TPDFedPortInfo> fedPortInfos) {
        if (TPDCollectionUtil.nullOrEmpty(fedPortInfos)) {
            return null;
        }
        for (TPDFedPortInfo portInfo : fedPortInfos) {
            if (portInfo.getRank() == rank) {
                return portInfo;
            }
        }
        return null;
    }

    private boolean hostPortPairInSameZone(
            TPDFederationCluster.Builder builder,
            String srcArrayUID,
            List<String> remotePortWWNs) {
        // The source is looked up as a federated system first and then as a migration source; any
        // missing system, port or WWN returns false.
        TPDFederatedSystem federationSystem =
                builder.getFederatedSystem(srcArrayUID);
        if (federationSystem == null) {
            federationSystem = builder.getMigrationSystem(srcArrayUID);
        }
        if (federationSystem == null) {
            return false;
        }
        TPDFederationPort federationPort = federationSystem.getHostPort();
        TPDFederationPort federationPairedPort =
                federationSystem.getHostPairedPort();
        if (federationPort != null && federationPairedPort != null &&
                federationPort.getPortWWN() != null && federationPairedPort.getPortWWN() != null) {
            // Returns true only when both of the source's host port WWNs appear in the remote
            // list. The WWNs are upper-cased to match that list's upper-case WWNs.
            if (remotePortWWNs.contains(StringUtils.upperCase(federationPort.getPortWWN())) &&
                    remotePortWWNs.contains(StringUtils.upperCase(federationPairedPort.getPortWWN()))) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Falls back to the IP address when no array name is known for the UID.
     */
    private String getSystemName(String systemWWN, String systemIP) {
        String systemName = TPDApi.getInstance().getArrayName(systemWWN);
        if (systemName == null) {
            systemName = systemIP;
        }
        return systemName;
    }

    /**
     * Membership means the utility finds a cluster for the UID; connection callbacks other than
     * connected use this to decide whether to log and update.
     */
    private boolean isFederationMember(String arrayUID) {
        return TPDFederationManagerUtil.getInstance().findFederationCluster(arrayUID) != null;
    }

    /**
     * One-shot runnable that owns its own named thread; execute may be called only once per
     * instance, since Thread.start throws IllegalThreadStateException on a second start.
     */
    private class UpdateClusterThread implements Runnable {
        private Thread thread = null;
        private String arrayUID;
        UpdateClusterThread() {
            thread = new Thread(this);
            thread.setName("TPDFederationTracker:UpdateCluster");
        }

        public void execute(String arrayUID) {
            // arrayUID is stored before start, and Thread.start makes that write visible to run.
            this.arrayUID = arrayUID;
            thread.start();
        }

        @Override
        public void run() {
            // Calls the outer tracker's synchronized updateCluster, so this thread waits for any
            // update already in progress.
            updateCluster(arrayUID);
        }
    }
}
