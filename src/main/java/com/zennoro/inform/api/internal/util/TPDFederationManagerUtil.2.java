package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPeerLink;
import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.federation.TPDFederationPortsMap;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDVirtPort;
import com.zennoro.inform.data.port.op.TPDControlPortFC;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Federation manager support api
 */
public class TPDFederationManagerUtil {
    // constants
    private static final TPDVersion SSMC_SYSTEM_MIN_VERSION = TPDCalculateUtil.makeTpdVersion("3.1.3");

    // members
    private Logger logger = null;
    protected TPDDataStoreInterface dataStore = null;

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
        // A null or empty list is a no-op: nothing is fetched and nothing is thrown.
        if ((peerLinks == null) || (peerLinks.isEmpty())) {
            return;
        }

        Map<String, List<TPDPeer>> tpdPeersMap = new HashMap<String, List<TPDPeer>>();
        String dstArrayUID = null;

        // 1. retrieve peer info for each dstArrayUID first
        for (TPDFederationPeerLink peerLink : peerLinks) {
            dstArrayUID = peerLink.getDstArrayUID();
            // Peers are fetched once per destination UID, so many links to the same array cost one
            // lookup.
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
            // Links whose source and destination are the same array are skipped, so they never
            // reach validatePeerLink and are never rejected.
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
        Set<BigInteger> hostWWNSet = new HashSet<BigInteger>();

        if (dstPort == null) {
            logger.error("getHostExportWWNSet: dst port is null.");
            return hostWWNSet;
        }

        // The cast assumes an FC port; any other port type throws ClassCastException here.
        List<TPDVirtPort> vports = ((TPDFCPort) dstPort).getVirtPorts();
        List<BigInteger> vportWWNs = new ArrayList<BigInteger>();
        BigInteger wwn;
        if ((vports != null) && !vports.isEmpty()) {
            // The physical port WWN is added only when the port has virtual ports and its own WWN
            // is non-null; otherwise vportWWNs stays empty and the result is empty.
            wwn = ((TPDFCPort) dstPort).getPortWWN();
            if (wwn != null) {
                vportWWNs.add(wwn);
                for (TPDVirtPort vport : vports) {
                    wwn = vport.getPortWWN();
                    // A null virtual port WWN is still added, so the list may hold nulls;
                    // retainAll keeps one only if allWwns also has a null.
                    vportWWNs.add(wwn);
                }
            }
        } else {
            logger.error("getHostExportWWNSet: virtual ports are empty.");
        }

        // retrieve wwns of source host
        final Map<TPDLpid, List<BigInteger>> visList = sourceHostWWNMap.get(srcArrayUID);
        List<BigInteger> allWwns = new ArrayList<BigInteger>();
        // put wwns of all vlun into one list
        for (Map.Entry<TPDLpid, List<BigInteger>> entry : visList.entrySet()) {
            // All WWN lists are merged, so one WWN seen under several LPIDs shows up more than
            // once; the set built below removes the repeats.
            allWwns.addAll(entry.getValue());
        }

        if (!TPDCollectionUtil.nullOrEmpty(allWwns)) {
            // check if vport wwns available for the wwns allWwns
            hostWWNSet = new HashSet<BigInteger>(vportWWNs);
            // Result is the intersection: physical or virtual WWNs of the destination port that
            // the source host also has. Example: vports {A,B,C}, host {B,C,D} gives {B,C}.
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
        // A null or empty input gives null, not an empty map, so callers must check for null.
        if ((stArrays == null) || stArrays.isEmpty()) {
            return null;
        }

        Map<String, List<TPDFederationPortPair>> availPeerPortPairs = new HashMap<String, List<TPDFederationPortPair>>();
        Map<String, List<TPDFederationPortPair>> availHostPortPairs = new HashMap<String, List<TPDFederationPortPair>>();
        Map<String, Map<Long, List<TPDPort>>> availPeerPorts = new HashMap<String, Map<Long, List<TPDPort>>>();
        Map<String, Map<Long, List<TPDPort>>> availHostPorts = new HashMap<String, Map<Long, List<TPDPort>>>();
        TPDFederationPortsMap detectedPortsMap = null; 
        try{
            // Detection failure is swallowed and detectedPortsMap stays null; getDetectedPortPair
            // treats null as no detected pair, so listing still goes on.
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
            // Arrays without nodes are skipped entirely and get no entries in any of the result
            // maps.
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
                    // Every node gets empty host and peer lists up front, so nodes with no
                    // candidate ports still show up as keys.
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
            // An array with no FC ports is skipped before anything is stored for it, so it is
            // missing from the result maps.
            if (systemPorts.isEmpty()) {
                continue;
            }
            for (TPDPort port : systemPorts) {
                if (!isCandidatePort(port)) {
                    continue;
                }
                final Long node = port.getLpid().getNode();

                // portMode: 1 = free and may switch mode (host and peer candidate), 2 = host only,
                // 3 = peer only, -1 = not usable.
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
                            // When both config modes are set, peer wins because it is checked
                            // last.
                            portMode = 3;
                        }
                    }
                } else {
                    if (fcport.isConfigModeHost()) {
                        portMode = 2;
                    }
                    // A port already configured as peer counts only on a federation array; on any
                    // other array it is left at -1 or host.
                    if (isFedArray) {
                        if (fcport.isConfigModePeer()) {
                            portMode = 3;
                        }
                    }
                }
                if (portMode == -1) {
                    continue;
                }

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
                if (isPortIncluded(peerPortPairs, port)) {
                    continue;
                }
                // add host port pairs
                if ((portMode == 1) || (portMode == 2)) {
                    // If the port has no usable natural partner, the loop moves to the next port,
                    // so the peer pair is also skipped for a mode-1 port.
                    partnerPorts = getNaturalPartnerPair(stArray, port, false);
                    if (partnerPorts == null) {
                        continue;
                    }
                    hostPortPairs.add(partnerPorts);
                }
                // add peer port pairs
                if (isFedArray) {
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
                getSortedPortPartnerPairs(hostPortPairs);
            }
            // put detected port pairs into list as the first default port
            TPDFederationPortPair detectedHostPair = getDetectedPortPair(detectedPortsMap,
                    stArray.getArrayUID(), true);
            // A detected pair goes first as the default; any copy of it in the sorted list is
            // dropped by setDetectedPortToBeDefault.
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
            // Local references are cleared; the maps stay reachable through availHostPorts and
            // availPeerPorts.
            hostPorts = null;
            peerPorts = null;
            int fanIn = 0;
            if (isFedArray) {
                // Fan-in is the count of peers stored for a federation array, and 0 otherwise.
                fanIn = getPeers(stArray.getArrayUID()).size();
            }
            availFanIn.put(stArray.getArrayUID(), fanIn);

        } // end of for(stArray)
        return new TPDFederationPortsMap(availHostPortPairs, availPeerPortPairs, availHostPorts, availPeerPorts,
                availFanIn);
    }

    private TPDFederationPortPair getDetectedPortPair(TPDFederationPortsMap detectedPortsMap, String arrayUID,
            boolean isHost) {
        if (isHost) {
            if (detectedPortsMap != null && detectedPortsMap.getAvailHostPortPairs() != null && 
                detectedPortsMap.getAvailHostPortPairs().get(arrayUID)!=null) {
                // Only the first detected pair is used; an empty list here throws
                // IndexOutOfBoundsException.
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

    private List<TPDFederationPortPair> setDetectedPortToBeDefault(List<TPDFederationPortPair> portPairs,
            TPDFederationPortPair detectedPair) {
        List<TPDFederationPortPair> newPairs=new ArrayList<TPDFederationPortPair>();
        newPairs.add(detectedPair);
        for(TPDFederationPortPair pair:portPairs){
            // A pair counts as the detected one in either order, A-B or B-A, matched on LPID only.
            if((pair.getPort().getLpid().equals(detectedPair.getPort().getLpid())) && 
                (pair.getPairedPort().getLpid().equals(detectedPair.getPairedPort().getLpid()))){
                continue;
            }else if((pair.getPort().getLpid().equals(detectedPair.getPairedPort().getLpid())) && 
                (pair.getPairedPort().getLpid().equals(detectedPair.getPort().getLpid()))){
                continue;
            }
            // Other pairs keep their sorted order after the detected pair at index 0.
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
        if (!port.isReady() && !port.isOffline()) {
            return false;
        }
        if (!port.getType().equals(TPDPortType.FC)) {
            return false;
        }
        TPDFCPort fcport = (TPDFCPort) port;
        TPDXlatType uniqueNodeWWN = fcport.getUniqueNodeWWN();
        // A unique node WWN type with ID 1 rules the port out, like RCFC, CNA, disk-connected or
        // loss-of-sync ports.
        if (fcport.isConfigModeRCFC()
                || fcport.isCNA()
                || fcport.isDiskConnected()
                || fcport.isLossSync()
                || ((uniqueNodeWWN != null) && (uniqueNodeWWN.getID() != null) && (uniqueNodeWWN.getID().intValue() == 1))) {
            return false;
        }
        // The port must be in initiator or target mode to be a candidate.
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
        // Every thread is joined, even after a failure, so all errors are gathered before
        // throwing.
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
        // One TPDMultipleException carries every failure; ports that reset fine are not rolled
        // back.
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
        TPDPort port;
        TPDControlPortFC ctrlPort;
        Map<TPDPort, TPDControlPortFC> ctrlPortMap = new HashMap<TPDPort, TPDControlPortFC>();
        List<configurePortThread> configThreads = new ArrayList<configurePortThread>();

        if ((newPeerPorts != null) && !newPeerPorts.isEmpty()) {
            // Peer control ports go in first; a port also in newHostPorts replaces its peer entry
            // in the map.
            ctrlPortMap.putAll(createControlPorts(newPeerPorts, true));
        }

        if ((newHostPorts != null) && !newHostPorts.isEmpty()) {
            List<TPDFCPort> hostPorts = new ArrayList<TPDFCPort>();
            for (TPDFCPort newHostPort : newHostPorts) {
                // Ports already in host config mode are left out, so only ports that need changing
                // are configured.
                if (!newHostPort.isConfigModeHost()) {
                    hostPorts.add(newHostPort);
                }
            }
            ctrlPortMap.putAll(createControlPorts(hostPorts, false));
        }

        // Nothing to configure means no threads are started.
        if (ctrlPortMap.isEmpty()) {
            return;
        }

        List<TPDException> exceptionList = new ArrayList<TPDException>();
        for (Map.Entry<TPDPort, TPDControlPortFC> entry : ctrlPortMap.entrySet()) {
            port = entry.getKey();
            ctrlPort = entry.getValue();
            final String arrayUID = port.getArrayUID();
            configurePortThread ct = new configurePortThread(conn, port, ctrlPort);
            configThreads.add(ct);
            ct.beginConfig();
        }
        // All threads are joined before any error is reported, so a failing port never cuts short
        // the others.
        for (configurePortThread ct : configThreads) {
            try {
                ct.thread.join();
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
        // The cluster is written to the data store before the notification is queued, so tracker
        // consumers see the stored state.
        dataStore.put(fedCluster);

        // The change is reported as "added" under the NO_ARRAY_UID placeholder array, because a
        // cluster spans arrays.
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

        // Same order as the update: the store changes first, then the removal notification is
        // queued.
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
        IList<TPDFederationCluster> clusters = dataStore.get(TPDFederationCluster.class);
        if (TPDCollectionUtil.nullOrEmpty(clusters)) {
            return null;
        }
        for (TPDFederationCluster cluster : clusters) {
            // Assumes every stored cluster has a non-null fed UUID; a null here throws
            // NullPointerException.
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
        IList<TPDFederationCluster> clusters = dataStore.get(TPDFederationCluster.class);
        if (TPDCollectionUtil.nullOrEmpty(clusters)) {
            return null;
        }
        for (TPDFederationCluster cluster : clusters) {
            // The first cluster holding the array as a federated or migration system is returned;
            // later matches are ignored.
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
        IList<TPDFederationCluster> clusters = dataStore.get(TPDFederationCluster.class);
        if (TPDCollectionUtil.nullOrEmpty(clusters)) {
            // Never returns null; a missing or empty store gives an immutable empty list.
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
        TPDLpid partnerLpid = port.getPartnerLpid();
        // A cached partner LPID wins over the computed one.
        if (partnerLpid != null) {
            return partnerLpid;
        }
        final TPDLpid thisLpid = port.getLpid();
        final TPDLpid.Builder partnerLpidBuilder = TPDLpid.newBuilder();
        partnerLpidBuilder.setPort(thisLpid.getPort());
        partnerLpidBuilder.setSlot(thisLpid.getSlot());
        final long thisNode = thisLpid.getNode();
        long partnerNode = -1;
        // Nodes pair by parity: 0 with 1, 2 with 3; for example node 4 pairs with 5 and node 7
        // with 6. Slot and port stay the same.
        if ((thisNode & 1) == 0) {
            partnerNode = thisNode + 1;
        } else {
            partnerNode = thisNode - 1;
        }
        partnerLpidBuilder.setNode(partnerNode);
        partnerLpid = partnerLpidBuilder.build();
        // The computed LPID is cached on the port, so later calls return it directly.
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
        // Peers are looked up by array UID; fan-in in getAvailablePorts depends on this result.
        return (dataStore.get(TPDPeer.class, arrayUID));

    }
}
