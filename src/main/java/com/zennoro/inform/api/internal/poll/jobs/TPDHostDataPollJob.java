/*
 * Refreshes a storage array's host data from one batched fetch through its connector, processing
 * host paths, then hosts, then host agents. Each kind is compared with the data store, then
 * written back with a notification only when the comparison produced changes. Path changes also
 * rewrite the connectedTo lists of the array's FC and iSCSI ports, and the UIDs of those ports go
 * out afterwards as one SYSTEM_PORT notification. While hosts are processed, each is rebuilt with
 * health states gathered per host name and per port, and hosts whose overall state was set get an
 * extra HOST_GENERAL notification. Paths come first because the host-state step reads them back
 * from the data store.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.google.common.collect.ImmutableList;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDHostPathCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.op.TPDCheckHealth;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDHostState;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public class TPDHostDataPollJob
extends TPDDataPollJob
    {
    /**
     * Gates the check-health query in updateHostNspHealthDetails; while it is false, that method
     * leaves both maps empty.
     */
    private boolean performanceFixed = false;

    public TPDHostDataPollJob(TPDCommInfo server, boolean x_initialLoad, CountDownLatch x_pollDoneSignal)
        {
        super(server,x_initialLoad, TPDManagerType.HOST, x_pollDoneSignal);
        }

    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes()
        {
        return new TPDEventComponentType[] {TPDEventComponentType.HOST, TPDEventComponentType.HOST_STATE};
        }

    @Override
    protected String getPollerName() {return "HostPoll";}


    /**
     * Collection start for both component types is reported before any work, and the finish is
     * reported in the finally block. The pair is therefore sent even on the early return when
     * stopped or without a connector. A null batch leaves every store untouched.
     */
    @Override
    public void _runDataPoll()
        {
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.HOST, TPDEventComponentType.HOST_STATE);
        try
            {
            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || connector == null) {return;}

            Map hostsData = connector.getBatchedHostData();
            List<TPDHost> hosts = null;
            List<TPDHostPath> hostPaths = null;
            List<TPDHostAgent> hostAgent = null;
            Set<String> portUIDs = null;
            if (hostsData != null)
                {
                // The batch is a raw map keyed by data class, hence the unchecked casts. A missing
                // key yields null, which each update method treats as nothing to do.
                hostPaths = (List<TPDHostPath>) hostsData.get(TPDHostPath.class);
                // This runs before updateHosts because updateHostState looks paths up in the data
                // store by host UID and must see the ones stored here.
                portUIDs = updateHostPaths(hostPaths);

                hosts = (List<TPDHost>) hostsData.get(TPDHost.class);
                updateHosts(hosts);

                hostAgent = (List<TPDHostAgent>) hostsData.get(TPDHostAgent.class);
                updateHostAgent(hostAgent);

                // A null or empty set from updateHostPaths means the paths were skipped, unchanged
                // or touched no port, so no port notification is made.
                if (portUIDs != null && !portUIDs.isEmpty())
                    {
                    TPDUpdateNotification portNotification =
                        TPDNotificationUtil.makeNotificationUid(arrayUID, TPDNotificationSubType.SYSTEM_PORT,
                                                                null, null, portUIDs, getOldestInitiatingEvent());

                    notifTracker.addNotification(portNotification);
                    }
                }
            }
        finally
            {TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.HOST, TPDEventComponentType.HOST_STATE);}
        }


    /**
     * The TPDPollUtil helpers run against the cached hosts first. updateHostState then adds health
     * states, so the comparison below also catches changes that affect only state. The list stored
     * is the state-augmented one, not the raw input.
     */
    private void updateHosts(List<TPDHost> newHosts)
        {
        if (stop || newHosts == null) {return;}
        dataPollersLogger.info(fullPollerName + ": START updateHosts");
        try
            {
            TPDPollUtil.updateObjectSetMembers(arrayUID, newHosts, TPDObjectSetType.HOST);
            IList<TPDHost> cachedHosts = dataStore.get(TPDHost.class, arrayUID);

            TPDPollUtil.moveShadowObjects(newHosts, cachedHosts);
            TPDPollUtil.updateState(newHosts, cachedHosts);
            List<TPDHost> newHostsWithStates = updateHostState(newHosts, cachedHosts);
            TPDDataCompareResult results =
                TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.HOST_GENERAL, cachedHosts, newHostsWithStates, false, true, false);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if (notification != null && !notification.isEmpty())
                {
                // updateHostState returns one host per input host, so both lists have the same
                // size. An empty input therefore means the array reports no hosts, and every
                // stored host under it is removed.
                if (!newHosts.isEmpty()) {
                    dataStore.put(newHostsWithStates, arrayUID);
                }
                else {
                    dataStore.removeByParent(TPDHost.class, arrayUID);
                }
                logNames(newHostsWithStates, TPDHost.class);
                notifTracker.addNotification(notification);
                }
            }
        finally {dataPollersLogger.info(fullPollerName + ": STOP updateHosts");}
        }


    /**
     * Returns null when stopped, when the batch had no path list, or when the comparison gives an
     * empty notification. Otherwise it returns the possibly empty set of FC and iSCSI port UIDs
     * whose connectedTo was rewritten. Ports are updated from the comparison before the new paths
     * are stored, and path classes named by the result are then removed by parent.
     */
    @SuppressWarnings("rawtypes")
    private @Nullable Set<String> updateHostPaths(List<TPDHostPath> newPaths)
        {
        if (stop || newPaths == null) {return null;}
        dataPollersLogger.info(fullPollerName + ": START updateHostPaths");
        try
            {
            List<Class> classes = ImmutableList.of(TPDFCHostPath.class, TPDISCSIHostPath.class);
            IList<TPDHostPath> cachedPaths = dataStore.get(classes, arrayUID);
            TPDHostPathCompareResult results = TPDResultsUtil.compareHostPaths(arrayUID, cachedPaths, newPaths);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if (notification == null || notification.isEmpty()) {return null;}
            Set<String> fcPortUIDs = updateFcPortsConnectedTo(results);
            Set<String> iscsiPortUIDs = updateIscsiPortsConnectedTo(results);

            if (!newPaths.isEmpty()) {dataStore.put(newPaths, arrayUID);}
            if (!results.getRemoveClasses().isEmpty())
                {
                dataStore.removeByParent(results.getRemoveClasses(), arrayUID);
                }
            notifTracker.addNotification(notification);

            Set<String> portUIDs = new HashSet<String>();
            portUIDs.addAll(fcPortUIDs);
            portUIDs.addAll(iscsiPortUIDs);
            return portUIDs;
            }
        finally {dataPollersLogger.info(fullPollerName + ": STOP updateHostPaths");}
        }


    /**
     * For each FC port whose lpid is a key of the result's FC map, drops every connectedTo entry
     * whose device is one of the hosts mapped to that lpid. For example, [hostA, hostB] with
     * mapped hosts {hostB} becomes [hostA]. A port is reported whenever it had a non-null list,
     * even if nothing was dropped; ports with a null list are left alone.
     */
    private Set<String> updateFcPortsConnectedTo(TPDHostPathCompareResult results)
        {
        Set<String> portUIDs = new HashSet<String>();

        // An empty map means no FC path changed, so the array object is not even read.
        if (results.getFcLpid2hosts().isEmpty()) {return portUIDs;}

        TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
        if (array == null) {return portUIDs;}

        List<TPDPort> fcPorts = array.getPorts(results.getFcLpid2hosts().keySet(), TPDPortType.FC);
        if (fcPorts == null) {return portUIDs;}

        for (TPDPort port : fcPorts)
            {
            Set<String> hostNames = results.getFcLpid2hosts().get(port.getLpid());
            if (hostNames == null) {continue;}

            List<TPDDevicePos> oldConnectedTo = port.getConnectedTo();
            if (oldConnectedTo != null)
                {
                // keep only the connections to hosts that are not in the changed set
                final List<TPDDevicePos> newConnectedTo = new ArrayList<TPDDevicePos>();
                oldConnectedTo.forEach(oldDevicePos -> {if (!hostNames.contains(oldDevicePos.getDevice())) {newConnectedTo.add(oldDevicePos);}});
                port.setConnectedTo(newConnectedTo);
                portUIDs.add(port.getUID());
                }
            }
        return portUIDs;
        }



    /**
     * Unlike the FC case, every iSCSI port on the array gets a list rebuilt from the result's
     * iSCSI map for its lpid, replacing the old list outright. Only ports whose list differs are
     * reported.
     */
    private Set<String> updateIscsiPortsConnectedTo(TPDHostPathCompareResult results)
        {
        Set<String> portUIDs = new HashSet<String>();

        TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
        if (array == null) {return portUIDs;}

        List<TPDISCSIPort> iscsiPorts = array.getISCSIPorts();
        if (iscsiPorts == null) {return portUIDs;}

        for (TPDPort port : iscsiPorts)
            {
            List<TPDDevicePos> newDevicePos = TPDCalculateUtil.makeDevicePos(results.getIscsiLpid2hosts().get(port.getLpid()));
            List<TPDDevicePos> oldDevicePos = port.getConnectedTo();
            if (!TPDCompareUtil.equals(oldDevicePos, newDevicePos))
                {
                port.setConnectedTo(newDevicePos);
                portUIDs.add(port.getUID());
                }
            }
        return portUIDs;
        }


    /**
     * Same compare-then-store pattern as updateHosts, with no extra processing. An empty agent
     * list removes the stored agents under the array, but only when the comparison reports a
     * change.
     */
    private void updateHostAgent(List<TPDHostAgent> newAgents)
        {
        if (stop || newAgents == null) {return;}
        dataPollersLogger.info(fullPollerName + ": START updateHostAgents");
        try
            {
            IList<TPDHostAgent> cachedAgents = dataStore.get(TPDHostAgent.class, arrayUID);
            TPDDataCompareResult results =
                TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.HOST_AGENT, cachedAgents, newAgents);
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
            if (notification != null && !notification.isEmpty())
                {
                if (!newAgents.isEmpty()) {
                    dataStore.put(newAgents, arrayUID);
                }
                else {
                    dataStore.removeByParent(TPDHostAgent.class, arrayUID);
                }
                notifTracker.addNotification(notification);
                }
            }
        finally {dataPollersLogger.info(fullPollerName + ": STOP updateHostAgents");}
        }

    /**
     * Returns the input list as is when the array object is gone from the data store. Otherwise it
     * returns one rebuilt host per input host, in input order. Each copy takes the cached host's
     * states when one exists, then gains any name-keyed or port-keyed health state the incoming
     * host lacks, and each such addition sets the overall state to DEGRADED.
     */
    private List<TPDHost> updateHostState(List<TPDHost> newHosts, Iterable<TPDHost> cachedHosts) {
        final TPDStorageArray array = (TPDStorageArray) dataStore.get(arrayUID);
        Map<String, String> partnerPortsLpids = new HashMap<String, String>();

        if (array == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Array object no longer in the cache, arrayUID = " + arrayUID);
            }
            return newHosts;
        }
        dataPollersLogger.info(fullPollerName + ": START updateHostState");

        final List<TPDHost> newHostsWithState = new ArrayList<TPDHost>();

        // Maps an nsp to its set of TPDHostStates
        Map<String, Set<TPDHostState>> nspHealthDetails = new HashMap<String, Set<TPDHostState>>();
        // Keyed by host name and matched against TPDHost.getName().
        Map<String, Set<TPDHostState>> hostHealthDetails = new HashMap<String, Set<TPDHostState>>();

        try {
            
            // If this adds nothing to the maps, the loop below adds no health states, and only the
            // UNKNOWN rule can mark a host as changed.
            updateHostNspHealthDetails(nspHealthDetails, hostHealthDetails);
            List<TPDPort> ports = array.getHostPorts();
            ports.forEach(port -> {if (port.getLpid() != null && port.getPartnerLpid() != null) partnerPortsLpids.put(port.getLpid().toString(), port.getPartnerLpid().toString());});
            Set<String> updatedHostUIDs = new HashSet<>();
            Map<String, TPDHost> cachedHostMap = TPDMapUtil.makeUidMap(cachedHosts);

            for (TPDHost host : newHosts) {
                TPDHost cachedHost = cachedHostMap.get(host.getUID());
                TPDHost.Builder hostBuilder = TPDHost.newBuilder(host);
                if (cachedHost != null) {
                    // Carries the cached states onto the rebuilt host, so states found on earlier
                    // polls persist across polls.
                    hostBuilder.setHostStates(cachedHost.getHostStates());
                }
                boolean changed = false;
                TPDOverallState state = TPDOverallState.NORMAL;

                if (hostHealthDetails.containsKey(host.getName())) {
                    final Set<TPDHostState> hostStates = hostHealthDetails.get(host.getName());
                    for (TPDHostState hostState : hostStates) {
                        // This checks the incoming host, not the builder, so a state the incoming
                        // host already holds is neither added nor counted as a change.
                        if (!host.contains(hostState)) {
                            hostBuilder.addHostState(hostState);
                            state = TPDOverallState.DEGRADED;
                            changed = true;
                        }
                    }                   
                }
                
                Class[] pathClasses = { TPDFCHostPath.class, TPDISCSIHostPath.class};
                                   
                // Both path classes are matched by host UID; the port lpid string of each path is
                // the key into nspHealthDetails.
                final IList<TPDBaseObject> paths = dataStore.get(pathClasses, arrayUID, "getHostUID", host.getUID());
                Set<String>  otherNSPinPair = new HashSet<String>();
                 
                for (TPDBaseObject path : paths) {

                    final TPDLpid pathPort = ((TPDHostPath)path).getPort();
                    if (pathPort != null && nspHealthDetails.containsKey(pathPort.toString())) {
 
                        Set<TPDHostState> nspStates = nspHealthDetails.get(pathPort.toString());
                        for (TPDHostState nspState : nspStates) {
                            if (!host.contains(nspState)) {
                                hostBuilder.addHostState(nspState);
                                state = TPDOverallState.DEGRADED;
                                changed = true;
                            }
                        }
                    }
                }        
    
                // A host still UNKNOWN with no added health state is forced through as changed
                // with state NORMAL. For example, a host first seen as UNKNOWN with no health
                // records ends up NORMAL and is reported.
                if (changed == false && host.getOverallState() == TPDOverallState.UNKNOWN) {
                    changed = true;
                }

                if (changed) {
                    hostBuilder.setOverallState(state);
                    updatedHostUIDs.add(host.getUID());
                }
                
                newHostsWithState.add(hostBuilder.build());
            }    
            // Lists only hosts whose overall state was set here, separate from the comparison
            // notification built in updateHosts.
            if (!updatedHostUIDs.isEmpty()) {
                final TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationUid(arrayUID, TPDNotificationSubType.HOST_GENERAL, null,
                null, updatedHostUIDs, null); notifTracker.addNotification(notification);
            }
            
        } finally {
            dataPollersLogger.info(fullPollerName + ": STOP updateHostState");
        }

        return newHostsWithState;
    }

    /**
     * Runs only when performanceFixed is set, and returns early when stopped or without a
     * connector. Each record whose component is host, in any case, goes into one map. Identifiers
     * starting with port:, in any case, are keyed by the text after those five characters; other
     * identifiers are used whole as a host name. Known summary texts, compared exactly, become
     * specific states; any other text adds UNKNOWN and is logged at debug level.
     */
    private void updateHostNspHealthDetails(Map<String, Set<TPDHostState>> nspHealthDetails,
        Map<String, Set<TPDHostState>> hostHealthDetails) {

        if (performanceFixed) {

            TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || connector == null) {
                return;
            }

            final List<TPDCheckHealth> healthDetails = connector.getCheckHealth("host", "arg_unused");

            if (!TPDCollectionUtil.nullOrEmpty(healthDetails)) {

                for (TPDCheckHealth healthDetail : healthDetails) {

                    if (StringUtils.isNotEmpty(healthDetail.getComponent()) && healthDetail.getComponent().equalsIgnoreCase("Host")
                        && StringUtils.isNotEmpty(healthDetail.getIdentifier())
                        && healthDetail.getIdentifier().toLowerCase().startsWith("port:")) {
                        // identifier is "port:<nsp>"
                        final String nsp = healthDetail.getIdentifier().substring(5);
                        // For example, "Port:X" yields key "X". The set is created the first time
                        // a key is seen, so repeated records for one port merge into it.
                        if (!nspHealthDetails.containsKey(nsp)) {
                            nspHealthDetails.put(nsp, new HashSet<TPDHostState>());
                        }

                        if (healthDetail.getSumString().equals("Ports with abnormal failover state")) {
                            nspHealthDetails.get(nsp).add(TPDHostState.PORTS_ABNORMAL_FAILOVER);
                        }
                        else if (healthDetail.getSumString().equals("Ports not configured symmetrically")) {
                            nspHealthDetails.get(nsp).add(TPDHostState.PORTS_NOT_SYMETRICAL);
                        }
                        else if (healthDetail.getSumString().equals("No FC switch found on port")) {
                            nspHealthDetails.get(nsp).add(TPDHostState.NO_FC_SWITCH);
                        }
                        else if (healthDetail.getSumString().equals("Host ports not configured for virtual port support")) {
                            nspHealthDetails.get(nsp).add(TPDHostState.VIRTUAL_PORT_SUPPORT_NOT_CONFIGURED);
                        }
                        else {
                            nspHealthDetails.get(nsp).add(TPDHostState.UNKNOWN);
                            logger.debug("getCheckHealth returned unknown host/port detail info = " + healthDetail.getComponent()
                                + " " + healthDetail.getIdentifier() + " " + healthDetail.getSumString());
                        }
                    }
                    else if (healthDetail.getComponent().equalsIgnoreCase("host")
                        && StringUtils.isNotEmpty(healthDetail.getIdentifier())) {
                        // Reached for host records whose identifier does not start with port:, so
                        // the whole identifier is taken as the host name.
                        final String hostname = healthDetail.getIdentifier();
                        if (!hostHealthDetails.containsKey(hostname)) {
                            hostHealthDetails.put(hostname, new HashSet<TPDHostState>());
                        }

                        if (healthDetail.getSumString().equals("Hosts not seen by multiple nodes")) {
                            hostHealthDetails.get(hostname).add(TPDHostState.NOT_SEEN_BY_MULTIPLE_NODES);
                        }
                        else {
                            hostHealthDetails.get(hostname).add(TPDHostState.UNKNOWN);
                            logger.debug("getCheckHealth returned unknown host detail info = " + healthDetail.getComponent()
                                + " " + healthDetail.getIdentifier() + " " + healthDetail.getSumString());
                        }
                    }
                    
                    else {
                        // Records for other components are only logged, and only when debug
                        // logging is enabled.
                        if (logger.isDebugEnabled()) {
                            logger.debug("getCheckHealth returned unknown detail info = " + healthDetail.getComponent()
                                + " " + healthDetail.getIdentifier() + " " + healthDetail.getSumString());
                        }                        
                    }
                }
            }
        }
    }

    }
