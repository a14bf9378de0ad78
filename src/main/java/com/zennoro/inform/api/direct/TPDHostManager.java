/*
 * Answers host, host-path, host-agent and persona queries for storage arrays from the shared data
 * store and its indexes. It sends host changes (create, modify, delete, CHAP, path add/remove,
 * agent clear) through the connector looked up by array UID, and each of these single-host write
 * methods does nothing when no connector is found. Counting helpers group hosts by parent array,
 * fetch VLUNs or paths once per array, and de-duplicate by volume name, WWN, LPID or node. Host
 * copying between arrays comes in two forms. One previews which hosts are absent on the
 * destination and copies their domains first. The other places FC paths on caller-named
 * destination ports by initiator visibility and load, updating a load map shared across all hosts
 * of the call.
 */
package com.zennoro.inform.api.direct;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDApiUtil;
import com.zennoro.inform.api.TPDHostManagerIfc;
import com.zennoro.inform.api.TPDUserManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostDescriptors;
import com.zennoro.inform.data.host.TPDHostOsPersona;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDHostPersona;
import com.zennoro.inform.data.host.TPDHostsVlunSummary;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.host.op.TPDAddPath;
import com.zennoro.inform.data.host.op.TPDCreateHost;
import com.zennoro.inform.data.host.op.TPDRemovePath;
import com.zennoro.inform.data.host.op.TPDSetHost;
import com.zennoro.inform.data.host.op.TPDSetHostAgent;
import com.zennoro.inform.data.host.op.TPDSetHostChap;
import com.zennoro.inform.data.host.op.TPDSetHostChapClear;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.pm.TPDPMPreview;
import com.zennoro.inform.data.port.TPDAllInitiator;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortLESB;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.FancyCollection;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.datastore.immutable.IListCollector;
import com.zennoro.inform.datastore.immutable.Indexes;
import com.zennoro.inform.util.TPDI18N;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Actual {@link TPDHostManagerIfc} implementation.
 */
public class TPDHostManager extends TPDNotificationManager implements TPDHostManagerIfc {

    /**
     * Persona cache, from array UID to a table of that array's personas keyed by persona ID. The
     * field is private and only the constructor and addPersonaMap write to it. Nothing here
     * removes an entry, so an array's personas are read from its connector once and then served
     * from memory.
     */
    private Hashtable<String, Hashtable<Long, TPDHostPersona>> arrayPersonaMap = null;

    private TPDHostManager() {
        arrayPersonaMap = new Hashtable<String, Hashtable<Long, TPDHostPersona>>();
        // The listener is registered for HOST notifications as soon as the instance is built.
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.HOST);
    }

    @Override
    public TPDManagerType getLoadType() {
        return TPDManagerType.HOST;
    }

    @Override
    @SuppressWarnings("unchecked")
    public IList<TPDHost> getHosts() {
        return dataStore.get(TPDHost.class);
    }

    @Override
    public <T extends TPDHostPath> IList<TPDHostPath> getHostPaths() throws TPDException {
        // Both FC and iSCSI path classes are passed, so the result mixes paths of either type from
        // every array in the store.
        @SuppressWarnings("rawtypes")
        Class[] classes = {TPDFCHostPath.class, TPDISCSIHostPath.class};
        return dataStore.get(classes);
    }

    @Override
    public TPDHost getHostsByName(String systemWWN, String hostName) {
        return dataStore.getByName(TPDHost.class, systemWWN, hostName);
    }

    @Override
    public IList<TPDHostAgent> getHostAgents() throws TPDException {
        return dataStore.get(TPDHostAgent.class);
    }

    @Override
    public IList<TPDHost> getHosts(TPDStorageArray array) {
        // Delegates with excludeNoneDomain false, so hosts that belong to no domain are included.
        return getHosts(array, false);
    }

    @Override
    public IList<TPDHost> getHosts(TPDStorageArray array, boolean excludeNoneDomain) {
        String arrayUID = array.getUID();

        // When true, getWithDomain returns only hosts that belong to a domain; otherwise every
        // host of the array is listed.
        if (excludeNoneDomain) {
            return dataStore.getWithDomain(TPDHost.class, arrayUID);
        } else {
            IList<TPDHost> hosts = dataStore.get(TPDHost.class, array.getUID());
            return IList.adapt(hosts);
        }
    }

    @Override
    public <T extends TPDHostPath> IList<T> getHostPaths(TPDStorageArray array) {
        @SuppressWarnings("rawtypes")
        Class[] classes = {TPDFCHostPath.class, TPDISCSIHostPath.class};
        // The same two path classes as above, limited to this array's UID.
        return dataStore.get(classes, array.getUID());
    }

    @Override
    public IList<TPDHostAgent> getHostAgents(TPDStorageArray array) throws TPDException {
        return dataStore.get(TPDHostAgent.class, array.getUID());
    }

    @Override
    public boolean isHostExists(TPDStorageArray array, String hostName) throws TPDException {
        return dataStore.containsWithName(TPDHost.class, array.getUID(), hostName);
    }

    @Override
    public IList<TPDHost> getHosts(TPDDomain domain) throws TPDException {
        return TPDDataStoreHelper.getByDomain(TPDHost.class, domain);
    }

    @Override
    public IList<TPDHost> getHosts(String domainName) throws TPDException {
        return dataStore.getByDomain(TPDHost.class, domainName);
    }

    @Override
    public IList<TPDHost> getHosts(TPDObjectSet domainSet) throws TPDException {
        // Only DOMAIN-type object sets are handled. Any other set type yields null rather than an
        // empty list, so callers must check for null.
        if (domainSet.getType() != TPDObjectSetType.DOMAIN) {
            return null;
        }

        // The set's parent UID selects the array, and its command name is used as the domain name
        // for the lookup.
        return dataStore.getByDomain(TPDHost.class, domainSet.getParentUID(), domainSet.getCmdName());
    }

    @Override
    public IList<TPDHost> getHosts(TPDPort port) throws TPDException {
        // Two steps: the port's paths are found through the array/LPID index, then their host UIDs
        // are resolved to hosts.
        List<TPDHostPath> hostPaths = getHostPaths(port);
        return getHosts(hostPaths);
    }

    @Override
    public IList<TPDHost> getHosts(List<TPDHostPath> hostPaths) throws TPDException {
        List<String> hostUIDs = new ArrayList<String>();
        // A null or empty list returns the shared empty IList without querying the store.
        if (!TPDCollectionUtil.nullOrEmpty(hostPaths)) {
            // Every host UID is looked up on the array of the first path, so all paths passed in
            // are expected to belong to one array.
            String arrayUid = hostPaths.get(0).getArrayUID();
            for (TPDHostPath hostPath : hostPaths) {
                String hostUID = hostPath.getHostUID();
                // Duplicates are dropped so that a host reached through several paths is requested
                // once. For example, paths with host UIDs [uidA, uidA, uidB] give the query list
                // [uidA, uidB].
                if (!hostUIDs.contains(hostUID)) {
                    hostUIDs.add(hostUID);
                }
            }

            // Matches the hosts whose getUID value is among the collected UIDs.
            return dataStore.get(TPDHost.class, arrayUid, "getUID", hostUIDs);
        }

        return IList.EMPTY;
    }

    @Override
    public List<TPDHostPath> getHostPaths(TPDPort port) throws TPDException {
        // The index is keyed by array UID and port LPID; the stream copy gives callers a list they
        // can change.
        FancyCollection<TPDHostPath> fancy = Indexes.HOSTPATHS_BY_ARRAY_LPID.get(port.getArrayUID(), port.getLpid());
        return fancy.stream().collect(Collectors.toList());
    }

    @Override
    public List<TPDHostPath> getHostPaths(TPDHost host, TPDPort port) throws TPDException {
        // getHostPaths(TPDHost host) returns an immutable list, so shallow copy to allow modification
        List<TPDHostPath> hostPaths = getHostPaths(host).cloneList();
        List<TPDHostPath> portPaths = getHostPaths(port);
        // retainAll keeps only those of the host's paths that also appear in the port's list,
        // compared by equals. The result is the host's paths that run through this port.
        hostPaths.retainAll(portPaths);
        return hostPaths;
    }

    @Override
    public TPDPort getPort(TPDHostPath hostPath) {
        // Returns null unless the path has an array UID and a port LPID, the array object is in
        // the store, and one of its exportable ports matches.
        if (hostPath != null && hostPath.getArrayUID() != null && hostPath.getPort() != null) {
            TPDLpid hostPathPort = hostPath.getPort();
            if (hostPathPort != null) {
                TPDStorageArray array = (TPDStorageArray) dataStore.get(hostPath.getArrayUID());
                if (array != null) {
                    List<TPDPort> allPorts = array.getExportablePorts();
                    for (TPDPort port : allPorts) {
                        // Ports are matched by equalProperties on the LPID, not by object
                        // identity, and the first match wins.
                        if (hostPathPort.equalProperties(port.getLpid())) {
                            return port;
                        }
                    }
                }
            }

        }
        return null;
    }

    @Override
    public List<TPDHostPath> getHostPaths(TPDObjectSet domainSet) throws TPDException {

        // Non-domain sets give null, as in getHosts(TPDObjectSet).
        if (domainSet.getType() != TPDObjectSetType.DOMAIN) {
            return null;
        }

        // getHosts(domainSet) can also return null, which is passed straight through.
        IList<TPDHost> hosts = getHosts(domainSet);
        if (hosts == null) {
            return null;
        }
        List<TPDHostPath> setPaths = new ArrayList<TPDHostPath>();
        IList<TPDHostPath> paths;
        for (TPDHost host : hosts) {
            paths = getHostPaths(host);
            if (paths != null) {
                // Each host's paths are appended, in host order, into one mutable list.
                paths.addTo(setPaths);
            }

        }
        return setPaths;
    }

    @Override
    public IList<TPDBaseObject> getHostsNoObjectSet(TPDStorageArray array) throws TPDException {
        IList<TPDHost> allHosts = getHosts(array);
        // Only HOST-type object sets of this array are fetched for the membership test.
        IList<TPDObjectSet> allSets = dataStore.get(TPDObjectSet.class,
                array.getUID(), "getType", TPDObjectSetType.HOST);

        List<TPDBaseObject> noSet = new ArrayList<TPDBaseObject>();
        for (TPDHost vol : allHosts) {
            // A host is kept when TPDApiUtil.isPartOfSet finds it in none of these sets.
            if (!TPDApiUtil.isPartOfSet(vol, allSets)) {
                noSet.add(vol);
            }
        }

        return IList.adapt(noSet);
    }

    @Override
    public List<TPDBaseObject> getHostPaths(TPDDomain domain) throws TPDException {
        List<TPDBaseObject> all = new ArrayList<TPDBaseObject>();
        // The domain's parent UID is taken as the array, so only hosts on that array are
        // considered.
        String arrayUID = domain.getParentUID();

        String domainName = domain.getName();
        long domainID = domain.getID();

        TPDHost host;

        IList<TPDHost> hosts = dataStore.get(TPDHost.class, arrayUID);

        for (TPDBaseObject obj : hosts) {
            // A host matches when its domain name equals the domain's name, or when it has no
            // domain and the domain ID is 0. Passing a domain with ID 0 therefore also collects
            // the paths of hosts that have no domain.
            host = (TPDHost) obj;
            // Get hosts that are part of the domain
            if ((host.getDomain() != null && host.getDomain().equals(domainName))
                    || (host.getDomain() == null && domainID == 0L)) {

                // Get host paths associated with host
                all.addAll(Indexes.HOSTPATHS_BY_ARRAY_HOSTUID.get(arrayUID, host.getUID()));
            }
        }

        return all;

    }

    @Override
    public List<TPDHostPath> getHostPaths(String domainName) throws TPDException {
        List<TPDHostPath> all = new ArrayList<TPDHostPath>();

        IList<TPDHost> hosts = dataStore.getByDomain(TPDHost.class, domainName);
        for (TPDHost host : hosts) {
            // Hosts come from every array that has a domain of this name. Each host's paths are
            // read from the index under that host's own array UID.
            all.addAll(Indexes.HOSTPATHS_BY_ARRAY_HOSTUID.get(host.getArrayUID(), host.getUID()));
        }

        return all;

    }

    @Override
    public IList<TPDHostAgent> getHostAgents(TPDDomain domain) throws TPDException {
        return TPDDataStoreHelper.getByDomain(TPDHostAgent.class, domain);
    }

    @Override
    public IList<TPDHostAgent> getHostAgents(String domainName) throws TPDException {
        return dataStore.getByDomain(TPDHostAgent.class, domainName);
    }

    @Override
    public List<TPDHostAgent> getAvailHostAgents(TPDStorageArray array) throws TPDException {
        List<TPDHostAgent> avail = new ArrayList<TPDHostAgent>();
        IList<TPDHostAgent> all = getHostAgents(array);
        for (TPDHostAgent agent : all) {
            // ignore InForm hosts and those that have been discovered
            if (agent.getHostUID() == null && !agent.getOS().equals("InForm")) {
                avail.add(agent);
            }
        }
        return avail;
    }

    @Override
    public int getHostPathCount(TPDHost host, boolean connected) throws TPDException {
        @SuppressWarnings("rawtypes")
        Class[] classes = {TPDFCHostPath.class, TPDISCSIHostPath.class};
        // Paths of both types are fetched for the host's parent array only, then counted by the
        // private helper.
        IList<TPDBaseObject> paths = dataStore.get(classes, host.getParentUID());
        return getHostPathCount(host.getUID(), connected, paths);
    }

    @Override
    public Map<String, Integer> getHostPathCount(List<TPDBaseObject> hosts, boolean connected) throws TPDException {
        // Synchronized map holding one entry per host UID.
        Map<String, Integer> map = Collections.synchronizedMap(new HashMap<String, Integer>());

        String hostUID;

        @SuppressWarnings("rawtypes")
        Class[] classes = {TPDFCHostPath.class, TPDISCSIHostPath.class};
        // Paths of every array are fetched once, then scanned in full for each host, so the work
        // grows with hosts times paths.
        IList<TPDBaseObject> paths = dataStore.get(classes);

        for (TPDBaseObject host : hosts) {
            hostUID = host.getUID();
            map.put(hostUID, getHostPathCount(hostUID, connected, paths));
        }

        return map;

    }

    @Override
    public List<TPDLpid> getPortsUsed(Collection<TPDHost> hosts) {
        // A set, so an LPID used by several paths or hosts appears once; TPDLpid equality decides
        // duplicates.
        Set<TPDLpid> lpids = new HashSet<TPDLpid>();
        TPDLpid lpid;
        String hostUID;
        TPDHostPath path;

        @SuppressWarnings("rawtypes")
        Class[] classes = {TPDFCHostPath.class, TPDISCSIHostPath.class};
        IList<TPDHostPath> paths = dataStore.get(classes);
        // The map is read by host UID below; a host with no entry contributes no ports.
        Map<String, List<TPDHostPath>> mapPaths = TPDMapUtil.mapHostPaths(paths);

        for (TPDBaseObject host : hosts) {
            hostUID = host.getUID();
            List<TPDHostPath> hostPaths = mapPaths.get(hostUID);
            if (hostPaths != null) {
                for (TPDBaseObject pathObj : hostPaths) {
                    path = (TPDHostPath) pathObj;
                    lpid = path.getPort();
                    if (lpid != null) {
                        lpids.add(lpid);
                    }
                }

            }

        }

        // An empty result is returned as null, not as an empty list. The order of the returned
        // list follows the HashSet, not the paths.
        return lpids.isEmpty() ? null : new ArrayList<TPDLpid>(lpids);
    }

    @Override
    public int getUniquePathCount(TPDHost host) throws TPDException {
        IList<TPDHostPath> paths = getHostPaths(host);

        return calcUniquePaths(paths);
    }

    @Override
    public Map<String, Integer> getUniquePathCount(List<TPDBaseObject> hosts) throws TPDException {
        Map<String, Integer> map = new HashMap<String, Integer>();
        String hostUID;

        @SuppressWarnings("rawtypes")
        Class[] classes = {TPDFCHostPath.class, TPDISCSIHostPath.class};
        IList<TPDHostPath> paths = dataStore.get(classes);
        // Built once from all paths, so each host then reads its own list by UID instead of
        // rescanning.
        Map<String, List<TPDHostPath>> mapPaths = TPDMapUtil.mapHostPaths(paths);

        for (TPDBaseObject host : hosts) {
            hostUID = host.getUID();
            List<TPDHostPath> hostPaths = mapPaths.get(hostUID);
            // A host with no entry passes null, which calcUniquePaths counts as 0.
            map.put(hostUID, calcUniquePaths(hostPaths));
        }

        return map;
    }

    @Override
    public int getUniquePortCount(TPDHost host) throws TPDException {
        IList<TPDHostPath> paths = getHostPaths(host);

        return calcUniquePorts(paths);
    }

    @Override
    public Map<String, Integer> getUniquePortCount(List<TPDBaseObject> hosts) throws TPDException {
        Map<String, Integer> map = new HashMap<String, Integer>();
        String hostUID;

        @SuppressWarnings("rawtypes")
        Class[] classes = {TPDFCHostPath.class, TPDISCSIHostPath.class};
        IList<TPDHostPath> paths = dataStore.get(classes);
        Map<String, List<TPDHostPath>> mapPaths = TPDMapUtil.mapHostPaths(paths);

        for (TPDBaseObject host : hosts) {
            hostUID = host.getUID();
            List<TPDHostPath> hostPaths = mapPaths.get(hostUID);
            // A missing entry gives 0 through the null check in calcUniquePorts.
            map.put(hostUID, calcUniquePorts(hostPaths));
        }

        return map;
    }

    @Override
    public Map<String, List<TPDLpid>> getUniquePortList(List<TPDBaseObject> hosts) throws TPDException {
        Map<String, List<TPDLpid>> map = new HashMap<String, List<TPDLpid>>();
        String hostUID;

        @SuppressWarnings("rawtypes")
        Class[] classes = {TPDFCHostPath.class, TPDISCSIHostPath.class};
        IList<TPDHostPath> paths = dataStore.get(classes);
        Map<String, List<TPDHostPath>> mapPaths = TPDMapUtil.mapHostPaths(paths);

        for (TPDBaseObject host : hosts) {
            hostUID = host.getUID();
            List<TPDHostPath> hostPaths = mapPaths.get(hostUID);
            // getUniquePorts returns an empty set for null, so a host without paths maps to an
            // empty list. Order follows the HashSet.
            map.put(hostUID, new ArrayList<TPDLpid>(getUniquePorts(hostPaths)));
        }

        return map;
    }

    @Override
    public List<Long> getUniqueNodeIDs(TPDHost host) throws TPDException {
        IList<TPDHostPath> paths = getHostPaths(host);

        return calcUniqueNodes(paths);
    }

    @Override
    public Map<String, List<Long>> getUniqueNodeIDs(List<TPDHostPath> hosts) throws TPDException {
        Map<String, List<Long>> map = new HashMap<String, List<Long>>();
        String hostUID;

        @SuppressWarnings("rawtypes")
        Class[] classes = {TPDFCHostPath.class, TPDISCSIHostPath.class};
        IList<TPDHostPath> paths = dataStore.get(classes);
        Map<String, List<TPDHostPath>> mapPaths = TPDMapUtil.mapHostPaths(paths);

        // Keyed by each path's host UID, so several paths of one host rewrite the same entry with
        // the same value.
        for (TPDHostPath host : hosts) {
            hostUID = host.getHostUID();
            List<TPDHostPath> hostPaths = mapPaths.get(hostUID);
            map.put(hostUID, calcUniqueNodes(hostPaths));
        }

        return map;
    }

    @Override
    public int getVisibleVolumeCount(TPDHost host) throws TPDException {
        // The single-host count reads VLUNs by the host's name on its parent array.
        IList<TPDVlun> activeVluns = TPDDataStoreHelper.getVlunsByHost(host.getParentUID(), host.getName());

        return calcVisibleVolumes(activeVluns);
    }

    @Override
    public int getVisibleVolumesCount(Collection<TPDHost> hosts) {
        int count = 0;

        // Hosts are grouped by parent array, and the unique-volume set is reset for each array. A
        // volume exported to several hosts of one array counts once, while arrays are summed
        // separately. For example, two hosts on one array both seeing vol1 add 1, while the same
        // on two arrays add 2.
        Map<String, List<TPDHost>> system2objects = TPDMapUtil.parent2Objects(hosts);
        for (Map.Entry<String, List<TPDHost>> sysEntry : system2objects.entrySet()) {
            String systemUID = sysEntry.getKey();
            List<TPDHost> systemHosts = sysEntry.getValue();
            Set<String> uniqueVolumes = new HashSet<String>();
            Map<String, List<TPDVlun>> host2vluns = TPDDataStoreHelper.mapVlunsByHost(systemUID);

            for (TPDBaseObject host : systemHosts) {
                List<TPDVlun> vlunObjs = host2vluns.get(host.getName());
                if (vlunObjs != null) {
                    for (TPDBaseObject vlunObj : vlunObjs) {
                        TPDVlun vlun = (TPDVlun) vlunObj;
                        // Names that TPDObjectSet.isObjectSet reports as object sets are not
                        // counted as volumes.
                        if (!TPDObjectSet.isObjectSet(vlun.getVolumeName())) {
                            uniqueVolumes.add(vlun.getVolumeName());
                        }
                    }
                }
            }

            count += uniqueVolumes.size();
        }

        return count;
    }

    @Override
    public Map<String, Integer> getVisibleVolumeCount(List<TPDBaseObject> hosts) throws TPDException {
        Map<String, Integer> map = Collections.synchronizedMap(new HashMap<String, Integer>());

        String systemUID;

        Map<String, List<TPDBaseObject>> system2objects = TPDMapUtil.parent2Objects(hosts);
        for (Map.Entry<String, List<TPDBaseObject>> sysEntry : system2objects.entrySet()) {
            systemUID = sysEntry.getKey();
            List<TPDBaseObject> systemHosts = sysEntry.getValue();
            // Uses the private mapVlunsByHost, which groups every VLUN of the array by host name,
            // rather than the helper used by the single-host overload.
            Map<String, List<TPDVlun>> host2vluns = mapVlunsByHost(systemUID);

            for (TPDBaseObject host : systemHosts) {
                // A host with no VLUNs gets null from the map, which calcVisibleVolumes turns into
                // 0, so every host gets an entry.
                map.put(host.getUID(), calcVisibleVolumes(host2vluns.get(host.getName())));
            }

        }

        return map;
    }

    @Override
    public List<TPDHostPath> getAvailHostPaths(TPDStorageArray array) {
        List<TPDHostPath> avail = new ArrayList<TPDHostPath>();
        IList<TPDHostPath> all = getHostPaths(array);

        for (TPDHostPath path : all) {
            // Paths with no host UID are not assigned to any host and are returned as available.
            if (path.getHostUID() == null) {
                avail.add(path);
            }
        }

        return avail;
    }

    @Override
    public List<TPDHostPath> getAvailHostPathsUnfiltered(TPDHostAgent agent) throws TPDException {
        List<TPDHostPath> avail = new ArrayList<TPDHostPath>();

        String arrayUID = agent.getParentUID();
        String agentUID = agent.getUID();

        // Both path types are matched on getHostAgentUID, and FC paths are added before iSCSI
        // ones, so the list is ordered by type.
        IList<TPDFCHostPath> fc = dataStore.get(TPDFCHostPath.class, arrayUID, "getHostAgentUID", agentUID);
        IList<TPDISCSIHostPath> iscsi = dataStore.get(TPDISCSIHostPath.class, arrayUID, "getHostAgentUID", agentUID);

        fc.addTo(avail);
        iscsi.addTo(avail);

        return avail;
    }

    @Override
    public IList<TPDHostPath> getHostPaths(TPDHost host) {
        // Index lookup by array UID and host UID. The result is an immutable IList, which is why
        // getHostPaths(host, port) clones it.
        FancyCollection<TPDHostPath> fancy = Indexes.HOSTPATHS_BY_ARRAY_HOSTUID.get(host.getArrayUID(), host.getUID());
        return fancy.stream().collect(IListCollector.collector());
    }

    @Override
    public List<TPDHostPath> getHostPaths(TPDHostAgent agent) throws TPDException {
        FancyCollection<TPDHostPath> fancy =
                Indexes.HOSTPATHS_BY_ARRAY_HOSTAGENTUID.get(agent.getParentUID(), agent.getUID());
        // The paths reported through this agent, copied into a mutable list.
        return fancy.stream().collect(Collectors.toList());
    }

    @Override
    public TPDHost getHost(TPDStorageArray array, String name) {
        return dataStore.getByName(TPDHost.class, array.getUID(), name);
    }

    @Override
    public IList<TPDHost> getHosts(TPDStorageArray array, List<String> names) {
        return dataStore.getByNames(TPDHost.class, array.getUID(), names);
    }

    @Override
    public TPDHostPersona getPersona(TPDStorageArray array, long personaID) {
        String arrayUID = array.getUID();

        return getPersona(arrayUID, personaID);
    }

    @Override
    public TPDHostPersona getPersona(TPDHost host) {
        // The persona ID stored on the host is looked up on the host's parent array. The result is
        // null if the cache has no such ID.
        long personaID = host.getPersona();
        String arrayUID = host.getParentUID();

        return getPersona(arrayUID, personaID);
    }

    @Override
    public List<TPDHostPersona> getAllPersona(TPDStorageArray array) {
        String arrayUID = array.getUID();

        List<TPDHostPersona> list = Collections.synchronizedList(new ArrayList<TPDHostPersona>());

        // Loads the array's personas on first use. If there is no connector or no list, nothing is
        // cached and the next call tries again.
        if (!arrayPersonaMap.containsKey(arrayUID)) {
            addPersonaMap(arrayUID);
        }

        Hashtable<Long, TPDHostPersona> map = arrayPersonaMap.get(arrayUID);
        if (map != null) {
            // Values are copied into a new list, so callers can change it without touching the
            // cache. Order follows the Hashtable.
            list.addAll(map.values());
        }

        return list;
    }

    @Override
    public List<TPDHostOsPersona> getHostOs2PersonaList(String arrayUID) {
        // Read from the connector on every call and not cached; null when the array has no
        // connector.
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return null;
        }

        return conn.getHostOs2PersonaList();
    }

    @Override
    public TPDHostAgent getHostAgent(TPDHost host) throws TPDException {
        // Returns one agent matched on the host UID. getHostAgentByHostID below matches on the
        // numeric host ID instead.
        return dataStore.getS(TPDHostAgent.class, host.getParentUID(), "getHostUID", host.getUID());
    }

    @Override
    public TPDHostAgent getHostAgentByHostID(TPDHost host) throws TPDException {
        return dataStore.getS(TPDHostAgent.class, host.getArrayUID(), "getHostID", host.getID());
    }

    @Override
    public TPDHostsVlunSummary getHostsVlunSummary(List<TPDBaseObject> hosts) throws TPDException {
        // Maxima are taken across all arrays and totals are summed across all arrays;
        // totalActiveLuns is a float.
        int maxLunsPerHost = 0;
        float totalActiveLuns = 0;
        long maxExportedSizePerHost = 0;
        long totalExportedSize = 0;

        Map<String, List<TPDBaseObject>> mappedHosts = TPDMapUtil.parent2Objects(hosts);
        for (String arrayUID : mappedHosts.keySet()) {
            List<String> hostNames = TPDCollectionUtil.makeNames(mappedHosts.get(arrayUID));
            // Only the active VLUNs of the named hosts on this array are read, and their exported
            // sizes are mapped by VLUN UID.
            IList<TPDVlun> vluns = TPDDataStoreHelper.getActiveVlunsByHosts(arrayUID, hostNames);
            Map<String, Long> vlunsMap = TPDDataStoreHelper.mapVlunsExportedSize(arrayUID, vluns);

            // Keep track of what volumes we've seen on this arrays, because multiple hosts can have the same volume
            // exported.  In this case, the volume is only counted once.
            Set<String> volumeNames = new HashSet<String>();
            // Keep track of VLUN count and VLUN size values per host
            Map<String, Long> host2size = new HashMap<String, Long>();
            Map<String, Integer> host2luns = new HashMap<String, Integer>();
            for (TPDVlun vlun : vluns) {
                String vlunUID = vlun.getUID();
                String hostName = vlun.getHostName();
                String volumeName = vlun.getVolumeName();
                // The volume-name set is shared by all hosts of the array, so a volume is credited
                // only to the host whose VLUN comes first. For example, if host A's VLUNs for vol1
                // and vol2 come before host B's vol1, A gets 2 and B gets no entry, giving max 2
                // and total 2.
                if (volumeNames.add(volumeName)) {
                    // Start the host's count at zero the first time it is seen, then add to it.
                    if (!host2luns.containsKey(hostName)) {
                        host2luns.put(hostName, 0);
                    }
                    host2luns.put(hostName, host2luns.get(hostName) + 1);
                    long size = 0;
                    // A VLUN with no exported-size entry adds 0 to its host's size.
                    if (vlunsMap.containsKey(vlunUID)) {
                        size = vlunsMap.get(vlunUID);
                    }
                    if (!host2size.containsKey(hostName)) {
                        host2size.put(hostName, 0L);
                    }
                    host2size.put(hostName, host2size.get(hostName) + size);
                }
            }
            // The VLUN count, per host, tells the maximum number of ACTIVE VLUNs
            for (String hostName : host2luns.keySet()) {
                int lunsCount = host2luns.get(hostName);
                if (lunsCount > maxLunsPerHost) {
                    maxLunsPerHost = lunsCount;
                }
                // Each host's count is added to the running total as well as compared with the
                // maximum.
                totalActiveLuns += lunsCount;
            }
            // The VLUN size count, per host, tells the host with the largest maximum exported size
            for (String hostName : host2size.keySet()) {
                long size = host2size.get(hostName);
                if (size > maxExportedSizePerHost) {
                    maxExportedSizePerHost = size;
                }
                totalExportedSize += size;
            }
        }

        return new TPDHostsVlunSummary(maxLunsPerHost, totalActiveLuns, maxExportedSizePerHost, totalExportedSize);
    }

    @Override
    public Map<String, Integer> mapHosts2ActiveVlunCount(List<TPDBaseObject> hosts) throws TPDException {
        Map<String, Integer> countMap = Collections.synchronizedMap(new HashMap<String, Integer>());
        // A null host list gives an empty map rather than null.
        if (hosts == null) {
            return countMap;
        }

        Map<String, List<TPDBaseObject>> array2hosts = TPDMapUtil.parent2Objects(hosts);

        for (String arrayUID : array2hosts.keySet()) {
            List<TPDBaseObject> arrayHosts = array2hosts.get(arrayUID);

            IList<TPDVlun> vluns = TPDDataStoreHelper.getActiveVluns(arrayUID);
            // All active VLUNs of the array are fetched once, grouped by host name, then looked up
            // per host.
            Map<String, List<TPDVlun>> host2vluns = TPDMapUtil.makeHost2VlunsMap(vluns);

            Map<String, Integer> map = new HashMap<String, Integer>();

            for (TPDBaseObject hostObj : arrayHosts) {
                String hostName = hostObj.getName();
                List<TPDVlun> hostVluns = host2vluns.get(hostName);
                // Hosts with no active VLUN get no entry at all, not a 0.
                if (hostVluns == null) {
                    continue;
                }

                int count = 0;
                Set<String> volNames = new HashSet<String>();
                for (TPDBaseObject vlunObj : hostVluns) {
                    TPDVlun vlun = (TPDVlun) vlunObj;

                    String volName = vlun.getVolumeName();
                    // Distinct non-null volume names are counted, so a volume seen through several
                    // VLUNs of one host counts once. For example, VLUNs for vol1, vol1 and vol2
                    // give 2.
                    if (volName != null) {
                        if (volNames.add(volName)) {
                            count++;
                        }

                    }
                }

                map.put(hostObj.getUID(), Integer.valueOf(count));
            }

            if (!map.isEmpty()) {
                countMap.putAll(map);
            }

        }

        return countMap;
    }

    @Override
    public Map<String, Long> mapHosts2ExportedSize(List<TPDBaseObject> hosts) throws TPDException {
        Map<String, Long> sizeMap = Collections.synchronizedMap(new HashMap<String, Long>());
        if (hosts == null) {
            return sizeMap;
        }

        Map<String, List<TPDBaseObject>> array2hosts = TPDMapUtil.parent2Objects(hosts);

        for (String arrayUID : array2hosts.keySet()) {
            List<TPDBaseObject> arrayHosts = array2hosts.get(arrayUID);

            IList<TPDVlun> vluns = TPDDataStoreHelper.getActiveVluns(arrayUID);
            // Exported size is looked up by VLUN UID; VLUNs without a size entry add nothing.
            Map<String, Long> vlunsSizeMap = TPDDataStoreHelper.mapVlunsExportedSize(arrayUID, vluns);
            Map<String, List<TPDVlun>> host2vluns = TPDMapUtil.makeHost2VlunsMap(vluns);

            Map<String, Long> map = new HashMap<String, Long>();

            for (TPDBaseObject hostObj : arrayHosts) {
                String hostName = hostObj.getName();
                List<TPDVlun> hostVluns = host2vluns.get(hostName);
                if (hostVluns == null) {
                    continue;
                }

                long expSize = 0;
                Set<String> volNames = new HashSet<String>();
                for (TPDBaseObject vlunObj : hostVluns) {
                    TPDVlun vlun = (TPDVlun) vlunObj;

                    String volName = vlun.getVolumeName();
                    if (volName != null) {
                        // Only count each volume once, even if it's exported from more than one port
                        if (volNames.add(volName)) {
                            // Only the first VLUN seen for each volume contributes its size. Later
                            // VLUNs of the same volume are skipped even if their sizes differ.
                            String vlunUID = vlun.getUID();
                            if (vlunsSizeMap.containsKey(vlunUID)) {
                                expSize += vlunsSizeMap.get(vlunUID);
                            }
                        }

                    }
                }

                map.put(hostObj.getUID(), Long.valueOf(expSize));
            }

            if (!map.isEmpty()) {
                sizeMap.putAll(map);
            }

        }

        return sizeMap;
    }

    @Override
    public List<TPDBaseObject> getLESB(TPDHost host) {
        IList<TPDHostPath> paths = getHostPaths(host);
        // Returns null rather than an empty list when the host has no paths, has no connector, or
        // no path yields LESB data.
        if (paths == null || paths.isEmpty()) {
            return null;
        }

        String arrayUID = host.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return null;
        }

        List<TPDBaseObject> hostLesb = new ArrayList<TPDBaseObject>();

        for (TPDBaseObject pathObj : paths) {
            TPDHostPath path = (TPDHostPath) pathObj;
            // iSCSI paths and paths without a port are skipped before the per-path call, which
            // returns null for them anyway.
            if (path.getType() == TPDPortType.ISCSI) {
                continue;
            }

            TPDLpid lpid = path.getPort();
            if (lpid == null) {
                continue;
            }

            TPDBaseObject pathLesb = getLESB(path);
            if (pathLesb != null) {
                hostLesb.add(pathLesb);
            }

        }

        if (hostLesb.isEmpty()) {
            hostLesb = null;
        }

        return hostLesb;
    }

    @Override
    public TPDBaseObject getLESB(TPDHostPath hostPath) {
        // LESB data is only looked up for non-iSCSI paths.
        if (hostPath.getType() == TPDPortType.ISCSI) {
            return null;
        }

        String arrayUID = hostPath.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return null;
        }

        TPDLpid lpid = hostPath.getPort();
        if (lpid == null) {
            return null;
        }

        // The connector returns LESB entries for the path's port. The entry whose port WWN equals
        // this path's host WWN is returned.
        List<TPDPortLESB> pathLesbs = conn.getPortLESB(lpid);
        if (pathLesbs != null) {
            for (TPDBaseObject obj : pathLesbs) {
                TPDPortLESB pathLesb = (TPDPortLESB) obj;
                // The cast relies on every non-iSCSI path reaching this point being a
                // TPDFCHostPath.
                TPDFCHostPath fcPath = (TPDFCHostPath) hostPath;
                if (TPDCompareUtil.equals(fcPath.getHostWWN(), pathLesb.getPortWWN())) {
                    return pathLesb;
                }
            }
        }

        return null;
    }

    @Override
    public TPDHost getHostByID(TPDStorageArray array, long id) {
        return dataStore.getById(TPDHost.class, array.getUID(), id);
    }

    @Override
    public void createHost(TPDStorageArray array, TPDCreateHost createHost) throws TPDException {
        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        // Without a connector the request is dropped and no exception is thrown.
        if (conn != null) {
            conn.createHost(createHost);
        }
    }

    @Override
    public void modifyHost(TPDHost host, TPDSetHost setHost) throws TPDException {
        String name = host.getName();
        // The host's current name is always written into the operation, replacing any name the
        // caller set.
        setHost.setName(name);

        String newName = setHost.getNewName();
        if (newName != null) {
            // A new name equal to the current one is cleared to null, so no rename is sent.
            if (name.equals(newName)) {
                setHost.setNewName(null);
            }
        }

        long personaID = setHost.getPersona();
        // A persona equal to the host's current persona is replaced with -1 in the operation.
        if (host.getPersona() == personaID) {
            setHost.setPersona(-1);
        }

        TPDHostDescriptors descriptors = setHost.getDescriptors();
        if (descriptors != null) {
            TPDHostDescriptors currentDescriptors = host.getDescriptors();
            if (currentDescriptors != null) {
                // Descriptors equal to the current ones are cleared to null. They are kept when
                // the host has no descriptors yet.
                if (currentDescriptors.equals(descriptors)) {
                    setHost.setDescriptors(null);
                }
            }
        }

        String arrayUID = host.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.modifyHost(setHost);
        }
    }

    @Override
    public void deleteHost(TPDHost host, boolean force) throws TPDException {
        String arrayUID = host.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        // With no connector the delete is skipped without error.
        if (conn == null) {
            return;
        }

        String hostName = host.getName();
        // Without force, only the delete is sent. With force, the host's template VLUNs are
        // removed and the host is taken out of its HOST sets first, and then it is deleted.
        if (!force) {
            conn.deleteHost(new TPDBaseOp(hostName));
        } else {

            //get vlun
            IList<TPDVlun> vluns = TPDDataStoreHelper.getTemplateVlunsByHost(arrayUID, hostName);
            if (vluns != null && !vluns.isEmpty()) {
                for (TPDBaseObject vlunObj : vluns) {
                    TPDVlun vlun = (TPDVlun) vlunObj;
                    // One removeVLUN call is made per template VLUN. If any call throws, the later
                    // steps, including the delete, are not reached.
                    TPDRemoveVlun removeVlun = new TPDRemoveVlun(vlun, true);
                    conn.removeVLUN(removeVlun);
                }
            }

            List<String> setNames = host.getSetNames();
            if (setNames != null) {

                // Sets are looked up by the names listed on the host; only the HOST-type ones
                // among them are modified below.
                IList<TPDObjectSet> sets = dataStore.get(TPDObjectSet.class, arrayUID, "getName", setNames);
                if (sets != null) {

                    int typeID = TPDObjectSetType.HOST.getStateValue();
                    // The set-type translation value is fetched from the connector once and reused
                    // for every set modification.
                    TPDOpXlatType typeOpXlat = conn.getOpXlatValue("set_type", BigInteger.valueOf(typeID));

                    for (TPDBaseObject setObj : sets) {
                        TPDObjectSet set = (TPDObjectSet) setObj;
                        if (set.getType() != TPDObjectSetType.HOST) {
                            continue;
                        }
                        // Each modification names the set and passes the host's name in a
                        // one-element array as the last argument.
                        TPDSetObjectSet modify = new TPDSetObjectSet(set.getName(), typeOpXlat, null, null, null, new String[]{host.getName()});
                        conn.modifyObjectSet(modify);

                    }
                }

            }

            conn.deleteHost(new TPDBaseOp(host.getName()));
        }
    }

    @Override
    public void setTargetCHAP(TPDHost host, TPDSetHostChap setChap) throws TPDException {
        String arrayUID = host.getParentUID();

        // The host's name overrides whatever name the caller put in setChap.
        setChap.setName(host.getName());

        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setCHAP(setChap);
        }
    }

    @Override
    public void setInitiatorCHAP(TPDHost host, TPDSetHostChap setChap) throws TPDException {
        String arrayUID = host.getParentUID();

        setChap.setName(host.getName());
        // The same as setTargetCHAP, except that the operation is marked as initiator CHAP.
        setChap.setInitiator(true);

        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setCHAP(setChap);
        }
    }

    @Override
    public void clearCHAP(TPDHost host, boolean targetOnly) throws TPDException {
        String arrayUID = host.getParentUID();

        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // targetOnly is passed to TPDSetHostChapClear unchanged.
            conn.clearCHAP(new TPDSetHostChapClear(host.getName(), targetOnly));
        }
    }

    @Override
    public void addFCPath(TPDHost host, TPDAddPath addPath, List<String> ports) throws TPDException {
        String arrayUID = host.getParentUID();

        addPath.setName(host.getName());

        // Ports are set only when the list has entries; otherwise any ports already on addPath are
        // left as they are.
        if (!TPDCollectionUtil.nullOrEmpty(ports)) {
            addPath.setPorts(ports);
        }


        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.addPath(addPath);
        }
    }

    @Override
    public void addISCSIPath(TPDHost host, TPDAddPath addPath, List<String> ports) throws TPDException {
        String arrayUID = host.getParentUID();

        addPath.setName(host.getName());
        // The iSCSI flag on addPath is set here, which addFCPath does not touch.
        addPath.setIscsi(true);
        if (!TPDCollectionUtil.nullOrEmpty(ports)) {
            addPath.setPorts(ports);
        }

        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.addPath(addPath);
        }
    }

    @Override
    public void removeFCPath(TPDHost host, String[] wwn, boolean force, List<String> ports) throws TPDException {
        // A null WWN array is a no-op, and an empty one sends nothing either.
        if (wwn == null) {
            return;
        }
        String arrayUID = host.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // One operation object is reused, and its path is changed before each call. One
            // removePath request is sent per WWN, in array order.
            TPDRemovePath rempath = new TPDRemovePath(host.getName(), null, false, force);

            if (!TPDCollectionUtil.nullOrEmpty(ports)) {
                rempath.setPorts(ports);
            }

            for (String path : wwn) {
                rempath.setPath(path);
                conn.removePath(rempath);
            }

        }
    }

    @Override
    public void removeISCSIPath(TPDHost host, String[] iscsiName, boolean force, List<String> ports) throws TPDException {
        if (iscsiName == null) {
            return;
        }
        String arrayUID = host.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            // Built like removeFCPath's operation, except that the third constructor argument is
            // true.
            TPDRemovePath rempath = new TPDRemovePath(host.getName(), null, true, force);
            if (!TPDCollectionUtil.nullOrEmpty(ports)) {
                rempath.setPorts(ports);
            }

            for (String path : iscsiName) {
                rempath.setPath(path);
                conn.removePath(rempath);
            }

        }
    }

    @Override
    public void clearHostAgent(TPDHostAgent agent) throws TPDException {
        List<TPDHostPath> paths = getHostPaths(agent);
        // No paths for the agent means there is nothing to send.
        if (paths == null || paths.isEmpty()) {
            return;
        }

        String arrayUID = agent.getParentUID();

        // Only the first path identifies the agent: an FC path by its WWN as hexadecimal text, any
        // other path by its iSCSI name.
        TPDBaseObject path = paths.get(0);
        String name = null;
        if (path instanceof TPDFCHostPath) {
            name = ((TPDFCHostPath) path).getHostWWN().toString(16);
        } else {
            name = ((TPDISCSIHostPath) path).getISCSIName();
        }

        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null) {
            conn.setHostAgent(new TPDSetHostAgent(name, ""));
        }

    }

    /**
     * Fills the persona cache for one array from the connector. Nothing is stored when the
     * connector or its list is null, so the cache read that follows yields null and a later call
     * retries.
     */
    private void addPersonaMap(String arrayUID) {
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn == null) {
            return;
        }

        List<TPDHostPersona> all = conn.getHostPersona();
        if (all != null) {
            Hashtable<Long, TPDHostPersona> map = new Hashtable<Long, TPDHostPersona>();
            for (TPDBaseObject obj : all) {
                // Keyed by persona ID; if two entries share an ID, the later one replaces the
                // earlier.
                map.put(obj.getID(), (TPDHostPersona) obj);
            }
            arrayPersonaMap.put(arrayUID, map);
        }

    }

    /**
     * Counts the paths in the given list that belong to hostUID; with connected true, only paths
     * that have a port LPID count. For example, with three paths of the host, one without a port,
     * connected true gives 2 and false gives 3. A null list gives 0.
     */
    private int getHostPathCount(String hostUID, boolean connected, Iterable<TPDBaseObject> paths) {
        int count = 0;

        if (paths == null) {
            return 0;
        }

        TPDHostPath path;

        for (TPDBaseObject obj : paths) {
            path = (TPDHostPath) obj;
            if (path.getHostUID() != null && path.getHostUID().equals(hostUID)) {
                if (connected) {
                    if (path.getPort() != null) {
                        count++;
                    }
                } else {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Counts distinct initiators: FC paths by hexadecimal WWN, iSCSI paths by iSCSI name, other
     * types ignored. For example, one FC WWN seen through two ports plus one iSCSI name gives 2. A
     * null input gives 0.
     */
    private int calcUniquePaths(Iterable<TPDHostPath> paths) {
        if (paths == null) {
            return 0;
        }

        String pathValue;
        Set<String> uniqPaths = new HashSet<String>();

        for (TPDBaseObject path : paths) {
            pathValue = null;
            if (path instanceof TPDFCHostPath) {
                pathValue = ((TPDFCHostPath) path).getHostWWN().toString(16);
            } else if (path instanceof TPDISCSIHostPath) {
                pathValue = ((TPDISCSIHostPath) path).getISCSIName();
            }

            if (pathValue != null) {
                uniqPaths.add(pathValue);
            }
        }

        return uniqPaths.size();
    }

    /**
     * The IList and List overloads both map null to 0 and otherwise count distinct port LPIDs.
     */
    private int calcUniquePorts(IList<TPDHostPath> paths) {
        if (paths == null) {
            return 0;
        }

        return getUniquePorts(paths).size();
    }

    private int calcUniquePorts(List<TPDHostPath> paths) {
        if (paths == null) {
            return 0;
        }

        return getUniquePorts(paths).size();
    }

    /**
     * Never returns null: null input gives an empty set. Paths with no port are skipped, and
     * duplicates collapse by TPDLpid equality.
     */
    private Set<TPDLpid> getUniquePorts(Iterable<TPDHostPath> paths) {
        Set<TPDLpid> uniqPorts = new HashSet<TPDLpid>();
        if (paths == null) {
            return uniqPorts;
        }

        TPDLpid port;

        for (TPDBaseObject path : paths) {
            port = ((TPDHostPath) path).getPort();
            if (port != null) {
                uniqPorts.add(port);
            }
        }

        return uniqPorts;
    }

    /**
     * Collects distinct node numbers from the ports of the paths, skipping paths with no port and
     * node -1. A List with a contains check keeps first-seen order; for example, ports on nodes 1,
     * 0, 1 and -1 give [1, 0].
     */
    private List<Long> calcUniqueNodes(Iterable<TPDHostPath> paths) {
        List<Long> uniqNodes = new ArrayList<Long>();
        if (paths == null) {
            return uniqNodes;
        }

        long node;
        TPDLpid port;

        for (TPDBaseObject path : paths) {
            port = ((TPDHostPath) path).getPort();
            if (port != null) {
                node = port.getNode();
                if (node != -1 && !uniqNodes.contains(node)) {
                    uniqNodes.add(node);
                }
            }
        }

        return uniqNodes;
    }

    /**
     * Counts distinct volume names among the VLUNs, leaving out names that isObjectSet identifies.
     * A null input gives 0.
     */
    private int calcVisibleVolumes(Iterable<TPDVlun> activeVluns) {
        if (activeVluns == null) {
            return 0;
        }

        Set<String> uniqueVolumes = new HashSet<String>();

        for (TPDBaseObject obj : activeVluns) {
            TPDVlun vlun = (TPDVlun) obj;
            if (!TPDObjectSet.isObjectSet(vlun.getVolumeName())) {
                uniqueVolumes.add(vlun.getVolumeName());
            }
        }

        return uniqueVolumes.size();
    }

    /**
     * Returns null when the array's personas cannot be loaded or the ID is not among them.
     */
    @Nullable
    private TPDHostPersona getPersona(String arrayUID, long personaID) {
        Hashtable<Long, TPDHostPersona> map;

        if (!arrayPersonaMap.containsKey(arrayUID)) {
            addPersonaMap(arrayUID);
        }

        map = arrayPersonaMap.get(arrayUID);
        if (map != null) {
            return map.get(personaID);
        }

        return null;
    }

    /**
     * Groups every VLUN of the array by host name, leaving out VLUNs with no host name. A null or
     * empty store result gives an empty map.
     */
    private Map<String, List<TPDVlun>> mapVlunsByHost(String arrayUID) {
        Map<String, List<TPDVlun>> host2vluns = new HashMap<String, List<TPDVlun>>();
        String hostName;
        List<TPDVlun> vluns;

        IList<TPDVlun> all = TPDDataStoreHelper.getVluns(arrayUID);
        if (all == null || all.isEmpty()) {
            return host2vluns;
        }

        for (TPDBaseObject vlunObj : all) {
            TPDVlun vlun = (TPDVlun) vlunObj;
            hostName = vlun.getHostName();
            if (hostName == null) {
                continue;
            }

            if (!host2vluns.containsKey(hostName)) {
                host2vluns.put(hostName, new ArrayList<TPDVlun>());
            }

            vluns = host2vluns.get(hostName);
            vluns.add(vlun);
        }

        return host2vluns;
    }
    
    /**
     * Creates one host on the given connector, named after the template. It carries the given FC
     * WWNs as paths, the template's persona, a copy of its descriptors and dstDomain; no iSCSI
     * paths or CHAP are set here.
     */
    private void createHostAndFCPaths(TPDConnector conn, TPDHost templateHost,
                                      Set<String> fcPaths, List<String> ports, TPDHostPersona templatePersona,
                                      String dstDomain) throws TPDException {
        // Create an equivalent host on conn, copying descriptors from the templateHost
        String hName = templateHost.getName();
        TPDAddPath paths = null;
        // A null set means the host is created without FC paths.
        if (fcPaths != null) {
            String[] pathArray = fcPaths.toArray(new String[fcPaths.size()]);
            paths = new TPDAddPath(hName, pathArray, false, false);
        }
        TPDHostDescriptors descriptors = null;
        TPDHostDescriptors refDescr = templateHost.getDescriptors();
        // Descriptors are rebuilt field by field only when the template has non-empty descriptors;
        // otherwise none are sent.
        if (refDescr != null && !refDescr.isEmpty()) {
            descriptors = TPDHostDescriptors.newBuilder().setComment(refDescr.getComment())
                    .setIpAddress(refDescr.getIpAddress())
                    .setModel(refDescr.getModel())
                    .setOs(refDescr.getOS())
                    .setContact(refDescr.getContact())
                    .setLocation(refDescr.getLocation())
                    .build();
        }
        // There's nothing in the template host that we can use to populate iSCSI paths or target/initiator CHAP
        TPDAddPath iscsiPaths = null;
        TPDSetHostChap targetChap = null;
        TPDSetHostChap initiatorChap = null;

        TPDCreateHost createHostOperation = new TPDCreateHost(hName, dstDomain,
                                                              templatePersona,
                                                              descriptors,
                                                              paths,
                                                              iscsiPaths,
                                                              targetChap,
                                                              initiatorChap);
        if (!TPDCollectionUtil.nullOrEmpty(ports)) {
            createHostOperation.setPorts(ports);
        }

        // Exceptions from the connector propagate to the caller, which records them per host.
        conn.createHost(createHostOperation);
    }
    
    private void addSCSIPathsToHost(TPDConnector conn,
                                    TPDHost templateHost,
                                    Collection<String> paths) throws TPDException {

        // NULL operation - nothing to do,  simply return.
        if (paths == null || paths.isEmpty()) {
            return;
        }

        String [] pathsArr = paths.toArray(new String[paths.size()]);
        // The third argument is true here and false in the FC path operations of this class.
        TPDAddPath addPaths = new TPDAddPath(templateHost.getName(), pathsArr,
                true, false);
        conn.addPath(addPaths);
    }

    /**
     * Filters source hosts by domain, then drops any whose name exists on the destination. Null
     * domains accepts every domain, and hosts without a domain are kept only when
     * includeNoneDomain is true. For example, with source hosts alpha (D1), beta (D2) and gamma
     * (no domain), domains {D1}, includeNoneDomain true, and gamma already on the destination, the
     * result is alpha. Returns null when the source has no hosts.
     */
    @Override
    public Collection<TPDBaseObject> availableCopyHosts(TPDStorageArray src,
                                                        TPDStorageArray dst,
                                                        Collection<TPDBaseObject> domains,
                                                        boolean includeNoneDomain) {
        // Return an aggregated set of all hosts present on the source array, that
        // are not currently present on the destination array filtered by domains list
        Map<String, TPDHost> srcHostMap = dataStore.mapByName(TPDHost.class, src.getUID());
        Map<String, TPDBaseObject> available = null; // Copy to return

        if (srcHostMap != null && !srcHostMap.isEmpty()) {
            available = new HashMap<String, TPDBaseObject>();

            Set<String> wantedDomains = null;
            // Only the domain objects' names are used for matching.
            if (domains != null) {
                wantedDomains = new HashSet<String>();
                for (TPDBaseObject domain : domains) {
                    wantedDomains.add(domain.getName());
                    // TPDBaseObject happens to be a TPDDomain.
                }
            }

            for (TPDBaseObject hostObj : srcHostMap.values()) {
                String objDomain = hostObj.getDomain();
                if (objDomain == null) {
                    if (includeNoneDomain) {
                        available.put(hostObj.getName(), hostObj);
                    }
                } else {
                    if (wantedDomains == null || wantedDomains.contains(objDomain)) {
                        available.put(hostObj.getName(), hostObj);
                    }
                }
            }

            Map<String, TPDHost> dstHostMap = dataStore.mapByName(TPDHost.class, dst.getUID());
            // Matching against the destination uses host names only.
            for (String s : dstHostMap.keySet()) {
                available.remove(s);
            }
        }

        // The result is a view of the map's values, and is null only when the source had no hosts.
        return available == null ? null : available.values();
    }

    @Override
    public Collection<TPDBaseObject> availableHostsToCopyByDomainSets(TPDStorageArray src,
                                                                      TPDStorageArray dst,
                                                                      Collection<TPDBaseObject> domainSets,
                                                                      boolean includeNoneDomain) {
        // Null domainSets leaves domains null, which availableCopyHosts treats as all domains. A
        // non-null list with no usable DOMAIN sets gives an empty set, so only hosts without a
        // domain can pass, and only with includeNoneDomain.
        Set<TPDBaseObject> domains = null;
        if (domainSets != null) {
            domains = new HashSet<TPDBaseObject>();
            for (TPDBaseObject domainSetObj : domainSets) {
                TPDObjectSet domainSet = (TPDObjectSet) domainSetObj;
                if (domainSet.getType() == TPDObjectSetType.DOMAIN) {
                    // The source array could have multiple domain object sets present that overlap
                    // each other so the TPDBaseObject set domain list will be comprised of duplicates.
                    List<String> memNames = domainSet.getMembers();
                    if (memNames != null && !memNames.isEmpty()) {
                        TPDBaseObject domObj = null;
                        for (String domainName : memNames) {
                            // Each member name is resolved on the set's own array, and names with
                            // no TPDDomain there are skipped.
                            domObj = dataStore.getByName(TPDDomain.class, domainSet.getParentUID(), domainName);
                            if (domObj != null) {
                                domains.add(domObj);
                            }
                        }
                    }

                }
            }
        }

        return availableCopyHosts(src, dst, domains, includeNoneDomain);
    }

    @Override
    public TPDPMPreview previewCopyHosts(TPDStorageArray src, TPDStorageArray dst,
                                         Collection<TPDHost> srcHosts, boolean copyToEquivalentDomain) {
        // An empty or null host list gives a preview built with null, never null itself.
        if (srcHosts == null || srcHosts.isEmpty()) {
            return new TPDPMPreview(null);
        }

        // Split the srcHosts Collection into two Collections corresponding to
        // those that can be copied to the dst array - hostsToCopy and objectsToSkip
        Map<String, TPDHost> srcHostMap = TPDMapUtil.makeNameMap(srcHosts);
        // Only destination hosts whose names are among the source names are fetched.
        Map<String, TPDHost> dstHostMap = dataStore.mapByName(TPDHost.class, dst.getUID(), srcHostMap.keySet());

        List<TPDBaseObject> skipped = new ArrayList<TPDBaseObject>();
        for (String s : dstHostMap.keySet()) {
            // A source host whose name exists on the destination is moved from the copy map to the
            // skipped list.
            TPDBaseObject removed = srcHostMap.remove(s);
            if (removed != null) {
                skipped.add(removed);
            }
        }

        // For the preview, generate a list of all the hosts that will be skipped
        // and a list of all the hosts that will need to be copied
        TPDPMPreview preview = new TPDPMPreview(srcHostMap.values());

        // If we're also wanting to copy the equivalent domains, then create a Collection of the equivalent unique
        // TPDDomain object equivalents, and pass this to the TPDUserManager to eventually be previewed
        if (copyToEquivalentDomain) {
            // Domains of the hosts that will be copied are resolved on the source array. Hosts
            // without a domain, or whose domain is not found, add nothing.
            Set<TPDDomain> domains = new HashSet<TPDDomain>();
            for (TPDHost srcObj : srcHostMap.values()) {
                String domainName = srcObj.getDomain();
                if (domainName != null) {
                    TPDDomain domainObj = dataStore.getByName(TPDDomain.class, src.getUID(), domainName);
                    if (domainObj != null) {
                        domains.add(domainObj);
                    }
                }
            }

            // Now use the resident TPDUserManager to preview the potential operation for copying the required domains
            TPDUserManagerIfc userMgr = TPDApi.getInstance().getUserManager();
            TPDPMPreview domPreview = userMgr.previewCopyDomains(src, dst, domains);

            // Now that we have a TPDPMPreview of the Domains copy, modify the domain getter
            // of the preview object.
            Collection<TPDDomain> domsWillCopy = domPreview.getObjectsWillCopy();
            if (domsWillCopy != null && !domsWillCopy.isEmpty()) {
                // Domains are set on the preview only when the user manager reports some to copy.
                preview.setDomainsWillCopy(domsWillCopy);
            }
        }

        if (!skipped.isEmpty()) {
            preview.setObjectWillSkip(skipped);
        }

        return preview;
    }

    @Override
    public List<TPDBaseObject> copyHosts(TPDStorageArray src,
                                         TPDStorageArray dst,
                                         Collection<TPDHost> srcHosts,
                                         boolean copyToEquivalentDomain) throws TPDException {
        // Delegates with no error collection, so per-host failures are only logged.
        return copyHosts(src, dst, srcHosts, copyToEquivalentDomain, null);
    }

    @Override
    public List<TPDBaseObject> copyHosts(TPDStorageArray src, TPDStorageArray dst,
                                         Collection<TPDHost> srcHosts, boolean copyToEquivalentDomain,
                                         Collection<String> returnedErrMsgs) throws TPDException {
        if (srcHosts == null || srcHosts.isEmpty()) {
            // Null or empty input returns null, while an empty copy plan further down returns an
            // empty list.
            return null;
        }

        List<TPDBaseObject> copiedHosts = new ArrayList<TPDBaseObject>();

        // Generate a list of hosts that will be copied.  This is obtained from the preview
        TPDPMPreview preview = previewCopyHosts(src, dst, srcHosts, copyToEquivalentDomain);
        // The preview has already removed hosts whose names exist on the destination, so those are
        // neither created nor reported.
        Collection<TPDBaseObject> hostsToCopy = preview.getObjectsWillCopy();

        if (hostsToCopy == null || hostsToCopy.isEmpty()) {
            return copiedHosts;
        }

        // Having a valid hostsToCopy means we will need a destination connector
        TPDConnector dstConn = apiAdapter.getConnector(dst.getUID());
        if (dstConn == null) {
            // Unlike the SAN-port overload, a missing destination connector raises an exception
            // here.
            throw new TPDException("No connection to destination array");
        }

        if (copyToEquivalentDomain) {
            Collection<TPDDomain> domainsToCopy = preview.getDomainsWillCopy();
            // Domains are copied before any host is created, so the domain names later passed to
            // createHostAndFCPaths have already been requested on the destination.
            if (domainsToCopy != null && !domainsToCopy.isEmpty()) {
                // Ask the user manager to copy the domains
                TPDApi.getInstance().getUserManager().copyDomains(src, dst, domainsToCopy);
            }
        }

        // Process the copy
        IList<TPDFCHostPath> hostFCPaths = dataStore.get(TPDFCHostPath.class, src.getUID());
        IList<TPDISCSIHostPath> hostISCSIPaths = dataStore.get(TPDISCSIHostPath.class, src.getUID());
        // Filled only when copyToEquivalentDomain is true. Otherwise every lookup returns null and
        // hosts are created with no domain.
        Map<String, String> hostDomainsMap = new HashMap<String, String>();

        if (copyToEquivalentDomain) {
            String hName, srcHostDomain;
            for (TPDBaseObject hObj : hostsToCopy) {
                hName = hObj.getName();
                srcHostDomain = hObj.getDomain();
                hostDomainsMap.put(hName, srcHostDomain);
            }
        }
        // Pre-format all the host paths into a set of FC paths keyed by the hostname
        Map<String, Set<String>> FCPathSets = new HashMap<String, Set<String>>();
        TPDFCHostPath hp;
        String hName;
        BigInteger hWWN;
        // All FC paths of the source array are grouped by host name as lowercase hexadecimal WWNs.
        // Paths with no host name or WWN are skipped, and the set drops repeated WWNs.
        for (TPDBaseObject hpObj : hostFCPaths) {
            hp = (TPDFCHostPath) hpObj;
            hName = hp.getHostName();
            hWWN = hp.getHostWWN();
            if (hName != null && !hName.isEmpty() && hWWN != null) {
                Set<String> set = FCPathSets.computeIfAbsent(hName, k -> new HashSet<String>());
                set.add(hWWN.toString(16));
            }
        }

        // Pre-format all the host paths into a set of iSCSI initiator names keyed by the hostname
        Map<String, Set<String>> ISCSIPathSets = new HashMap<String, Set<String>>();
        TPDISCSIHostPath shp;
        String iScsiName;
        // iSCSI names are grouped the same way; empty names and paths with no host name are
        // skipped.
        for (TPDBaseObject shpObj : hostISCSIPaths) {
            shp = (TPDISCSIHostPath) shpObj;
            hName = shp.getHostName();
            iScsiName = shp.getISCSIName();
            if (hName != null && !hName.isEmpty() && iScsiName != null && !iScsiName.isEmpty()) {
                Set<String> set = ISCSIPathSets.computeIfAbsent(hName, k -> new HashSet<String>());
                set.add(shp.getISCSIName());
            }
        }

        // Iterate thru the hosts that we need to copy
        TPDHost srcHost;
        TPDHostPersona srcPersona;
        for (TPDBaseObject srcHostObj : hostsToCopy) {
            srcHost = (TPDHost) srcHostObj;
            hName = srcHost.getName();
            // The persona comes from the source array's cache, so it is null when the source
            // connector supplies no persona list.
            srcPersona = getPersona(srcHost);

            // Each host is created with its FC paths and then gets its iSCSI paths; it is added to
            // the result only if both steps succeed. A failure in the iSCSI step leaves the
            // created host on the destination but out of the returned list.
            try {
                // Any errors should not stop the processing while copying all the hosts.  So instead,
                // capture and accumulate any errors in a collection that the calling method will pick up
                createHostAndFCPaths(dstConn, srcHost, FCPathSets.get(hName), null,
                                     srcPersona, hostDomainsMap.get(hName));
                addSCSIPathsToHost(dstConn, srcHost, ISCSIPathSets.get(hName));
                copiedHosts.add(srcHost);
            } catch (TPDException ex) {
                // Both exception types produce the same message, which is logged at warn level and
                // added to returnedErrMsgs when that collection is given.
                String message = String.format("Copy host '%s' failed: %s", hName, ex.getLocalizedMessage());
                logger.warn(message);
                if (returnedErrMsgs != null) {
                    returnedErrMsgs.add(message);
                }
            } catch (IllegalArgumentException ex) { 
                String message = String.format("Copy host '%s' failed: %s", hName, ex.getLocalizedMessage());
                logger.warn(message);
                if (returnedErrMsgs != null) {
                    returnedErrMsgs.add(message);
                }
            }
        }

        return copiedHosts;
    }

    /**
     * Assigns each source WWN to one or two destination ports. Inputs are WWN to source port
     * names, port name to current load, and port name to the upper-case initiator WWNs it sees.
     * Returns port name to the WWNs placed on it, and throws TPDException when suitable ports run
     * short.
     */
    private static Map<String, Set<String>> selectSmartSanPorts(TreeMap<BigInteger, Set<String>> srcPathsMap,
                                                                TreeMap<String, Integer> portLoadsMap,
                                                                TreeMap<String, Set<String>> initiatorWWNsMap)
        throws TPDException {

        // Distinct non-empty source port names; empty strings stand for paths that had no port.
        List<String> srcHostPorts = srcPathsMap.entrySet().stream()
                                               .flatMap(v -> v.getValue().stream())
                                               .filter(p -> !p.isEmpty())
                                               .distinct()
                                               .collect(Collectors.toList());

        // There must be at least as many candidate ports as distinct source ports; for example, 3
        // source ports and 2 candidates throws.
        if (initiatorWWNsMap.size() < srcHostPorts.size()) {
            throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.NOT_ENOUGH_SSPORT", srcHostPorts.size(), initiatorWWNsMap.size()));
        }

        // Counts all port entries, empty ones included. Reuse is assumed when this count exceeds
        // the distinct non-empty count; for example, two WWNs both on port 0:1:1 give 2 > 1.
        int totalSrcPaths = srcPathsMap.entrySet().stream().
                flatMap(v -> v.getValue().stream()).collect(Collectors.toList()).size();
        boolean isSrcPortReuse = totalSrcPaths  > srcHostPorts.size();

        // key of zones map is smart san port and value of zones map is set of host wwns
        Map<String, Set<String>> selectedPorts = new HashMap<>();

        // TreeMap iteration visits WWNs in ascending numeric order, so earlier WWNs claim
        // lower-load ports first.
        for (Map.Entry<BigInteger, Set<String>> srcPathMap : srcPathsMap.entrySet()) {
            //filter ports by initiator
            String srcHostWWN = srcPathMap.getKey().toString(16).toUpperCase();
            Set<String> srcPortNames = srcPathMap.getValue();

            // Candidates are the ports whose initiator set contains this WWN, in port-name order.
            // Already selected ports are then dropped when no reuse is needed, or when candidates
            // minus all selected ports still cover the WWN's source ports. For example, 4
            // candidates, 1 port selected so far and 2 source ports give 4 - 1 >= 2, so selected
            // ports are dropped.
            List<String> filteredPorts = initiatorWWNsMap.entrySet().stream()
                    .filter(m -> m.getValue().contains(srcHostWWN)).map(Map.Entry::getKey).collect(Collectors.toList());

            //filter used ports
            if ((filteredPorts.size() - selectedPorts.size() >= srcPortNames.size()) || !isSrcPortReuse)
                filteredPorts = filteredPorts.stream().filter(p -> !selectedPorts.containsKey(p)).collect(Collectors.toList());

            // filteredPorts will be empty when the user selects the smart san port of one fabric and
            // src host connect to the other fabric
            if (TPDCollectionUtil.nullOrEmpty(filteredPorts)) {
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API",  "Error.NOT_ENOUGH_SSPORT_SAME_FABRIC", srcHostWWN));
            }

            //filter based on port load
            String firstHostPort = null;
            // Picks the lowest-load candidate; a port without a load entry counts as 0, and ties
            // keep the earlier port. For example, loads 0:2:1=3 and 1:2:1=1 choose 1:2:1.
            for (String filteredPort : filteredPorts) {
                if (firstHostPort == null) {
                    firstHostPort = filteredPort;
                    continue;
                }
                int firstPortLoad = portLoadsMap.get(firstHostPort) != null ? portLoadsMap.get(firstHostPort) : 0;
                int filteredPortLoad = portLoadsMap.get(filteredPort) != null ? portLoadsMap.get(filteredPort) : 0;

                if (filteredPortLoad < firstPortLoad) {
                    firstHostPort = filteredPort;
                }
            }

            Set<String> hostWWNs = selectedPorts.computeIfAbsent(firstHostPort, v -> new HashSet<String>());
            hostWWNs.add(srcHostWWN);

            // A second port is added when the WWN had two or more source port entries, or when at
            // least four ports have initiator data.
            if ((srcPortNames.size() >= 2) || (initiatorWWNsMap.size() >= 4)) {
                String partnerPort = getPartnerPort(firstHostPort);
                // The partner port is preferred when it is a candidate; otherwise the lowest-load
                // other candidate is used. For example, a first choice of 1:2:1 with 0:2:1 among
                // the candidates adds 0:2:1.
                if (filteredPorts.contains(partnerPort)) {
                    hostWWNs = selectedPorts.computeIfAbsent(partnerPort, v -> new HashSet<String>());
                    hostWWNs.add(srcHostWWN);
                } else {
                    String secondHostPort = null;
                    for (String filteredPort : filteredPorts) {
                        if (filteredPort.equals(firstHostPort)) continue;
                        if (secondHostPort == null) {
                            secondHostPort = filteredPort;
                            continue;
                        }
                        int secondPortLoad = portLoadsMap.get(secondHostPort) != null ? portLoadsMap.get(secondHostPort) : 0;
                        int filteredPortLoad = portLoadsMap.get(filteredPort) != null ? portLoadsMap.get(filteredPort) : 0;
                        if (filteredPortLoad < secondPortLoad) {
                            secondHostPort = filteredPort;
                        }
                    }

                    // With a single candidate there is no second port, which is reported as a
                    // shortage.
                    if (secondHostPort == null)
                        throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API","Error.NOT_ENOUGH_SSPORT_SAME_FABRIC", srcHostWWN));

                    hostWWNs = selectedPorts.computeIfAbsent(secondHostPort, v -> new HashSet<String>());
                    hostWWNs.add(srcHostWWN);
                }
            }
        }
        return selectedPorts;
    }

    // Same slot and port on the partner node (node:slot:port)
    private static String getPartnerPort(String portName) {
        // Parses node:slot:port and swaps the node within its even/odd pair, keeping slot and
        // port. For example, 2:1:3 gives 3:1:3 and 3:1:3 gives 2:1:3. The name needs at least
        // three colon-separated parts with a numeric first part.
        int node = Integer.parseInt(portName.split(":")[0]);
        int partnerNode = node % 2 == 0 ? node + 1 : node - 1;
        return Integer.toString(partnerNode) + ":" + portName.split(":")[1] + ":" + portName.split(":")[2];
    }

    /**
     * Creates the host with every WWN directly when there are no source FC paths or no port loads,
     * or when every source WWN already has an FC path on the destination. Otherwise it chooses
     * ports with selectSmartSanPorts, creates the host on the first chosen port and adds paths on
     * the others.
     */
    private void createHostAndFCPaths(TPDConnector conn, TPDHost templateHost,
                                      TreeMap<BigInteger, Set<String>> srcPathsMap,
                                      TreeMap<String, Integer> portLoadsMap,
                                      TreeMap<String, Set<String>> portInitiatorsMap,
                                      TPDHostPersona templatePersona, String dstDomain)
        throws TPDException {
        // Create an equivalent host on conn, copying descriptors from the templateHost
        TPDHostDescriptors descriptors = null;
        TPDHostDescriptors refDescr = templateHost.getDescriptors();
        if (refDescr != null && !refDescr.isEmpty()) {
            descriptors = TPDHostDescriptors.newBuilder().setComment(refDescr.getComment())
                    .setIpAddress(refDescr.getIpAddress())
                    .setModel(refDescr.getModel())
                    .setOs(refDescr.getOS())
                    .setContact(refDescr.getContact())
                    .setLocation(refDescr.getLocation())
                    .build();
        }
        String hostName = templateHost.getName();

        Set<BigInteger> dstHostWWNs = null;
        if (!TPDMapUtil.nullOrEmpty(srcPathsMap)) {
            // Checks, against the data store's view of the destination array, which source WWNs
            // already have FC paths there.
            dstHostWWNs = getFcPathsByWWN(conn.getArrayUID(), srcPathsMap.keySet());
        }

        if (TPDMapUtil.nullOrEmpty(srcPathsMap) || TPDMapUtil.nullOrEmpty(portLoadsMap) ||
                (dstHostWWNs != null && dstHostWWNs.containsAll(srcPathsMap.keySet()))) {

            TPDAddPath fcPaths = null;
            if (!TPDMapUtil.nullOrEmpty(srcPathsMap)) {
                // WWNs are sent as upper-case hex, in ascending order from the TreeMap.
                List<String> hostWWNs = srcPathsMap.entrySet().stream()
                        .map(m -> m.getKey().toString(16).toUpperCase())
                        .collect(Collectors.toList());
                String[] pathArray = new String[hostWWNs.size()];
                fcPaths = new TPDAddPath(hostName, hostWWNs.toArray(pathArray), false, false);
            }

            TPDCreateHost createHost = new TPDCreateHost(hostName, dstDomain, templatePersona,
                    descriptors, fcPaths, null, null, null);
            conn.createHost(createHost);

        } else {
            // Port selection needs the initiator map; without it, the copy of this host fails.
            if (TPDMapUtil.nullOrEmpty(portInitiatorsMap)) {
                throw new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.CANNOT_RETRIEVE_INITIATOR"));
            }

            Map<String, Set<String>> zonesMap = selectSmartSanPorts(srcPathsMap, portLoadsMap, portInitiatorsMap);
            boolean hostCreated = false;
            String selectedPort = null;
            // The first entry in the map's iteration order creates the host restricted to its
            // port. Each later entry adds its WWNs as paths on its own port.
            for (Map.Entry<String, Set<String>> zoneMap : zonesMap.entrySet()) {
                String portName = zoneMap.getKey();
                Set<String> hostWWNs = zoneMap.getValue();

                String[] pathArray = new String[hostWWNs.size()];
                TPDAddPath fcPaths = new TPDAddPath(hostName, hostWWNs.toArray(pathArray), false, false);

                if (!hostCreated) {
                    TPDCreateHost createHost = new TPDCreateHost(hostName, dstDomain, templatePersona,
                            descriptors, fcPaths, null, null, null);
                    createHost.setPorts(Arrays.asList(portName));
                    conn.createHost(createHost);
                    // Port loads are raised by the WWNs just placed, so the next host copied in
                    // the same call sees the higher load.
                    updatePortLoad(portLoadsMap, portName, hostWWNs.size());
                    hostCreated = true;
                } else {
                    fcPaths.setPorts(Arrays.asList(portName));
                    conn.addPath(fcPaths);
                    updatePortLoad(portLoadsMap, portName, hostWWNs.size());
                }
            }
        }
    }

    /**
     * Returns the subset of hostWWNs that have at least one FC path on the array in the data
     * store, making one store query per WWN. Returns null for null or empty input.
     */
    private Set<BigInteger> getFcPathsByWWN(String arrayUID, Set<BigInteger> hostWWNs) {
        Set<BigInteger> foundHostWWNs;

        if (TPDCollectionUtil.nullOrEmpty(hostWWNs)) {
            return null;
        }

        @SuppressWarnings("rawtypes")
        Class[] classes = {TPDFCHostPath.class};

        foundHostWWNs = new HashSet<>();
        for (BigInteger hostWWN : hostWWNs) {
            IList<TPDHostPath> hostPaths = dataStore.get(classes, arrayUID, "getHostWWN", hostWWN);
            if (!TPDCollectionUtil.nullOrEmpty(hostPaths)) {
                foundHostWWNs.add(hostWWN);
            }
        }

        return foundHostWWNs;
    }

    /**
     * Adds numHostWWNs to a port's load in place; for example, a load of 3 plus 2 WWNs becomes 5.
     * A port missing from the map, a null port or an empty map leaves it unchanged.
     */
    private static void updatePortLoad(
        TreeMap<String, Integer> portLoadsMap,
        String port, int numHostWWNs) {
        if (TPDMapUtil.nullOrEmpty(portLoadsMap) || port == null) return;
        if (portLoadsMap.containsKey(port)) {
            int numConnectedHostWWN = portLoadsMap.get(port) + numHostWWNs;
            portLoadsMap.put(port, numConnectedHostWWN);
        }
    }

    /**
     * Copies hosts without a preview, so names already on the destination are attempted too, and
     * each host keeps its source domain name. Paths go to ports chosen from smartSanPorts unless
     * the destination already has the WWNs. Returns null for empty input or when there is no
     * destination connector.
     */
    @Override
    public List<TPDBaseObject> copyHosts(TPDStorageArray src,
                                         TPDStorageArray dst,
                                         Collection<TPDHost> srcHosts,
                                         List<String> smartSanPorts,
                                         Collection<String> returnedErrMsgs) throws TPDException {
        if (TPDCollectionUtil.nullOrEmpty(srcHosts)) {
            return null;
        }

        TPDConnector dstConn = apiAdapter.getConnector(dst.getUID());
        if (dstConn == null) {
            return null;
        }

        List<TPDBaseObject> copiedHosts = new ArrayList<>();
        // Host name to a TreeMap of WWN to the source port names of its FC paths; a path without a
        // port adds an empty string.
        Map<String, TreeMap<BigInteger, Set<String>>> srcPathsMap = new HashMap<>();
        Map<String, Set<String>> srcIscsiPathsMap = new HashMap<>();
        TPDFCHostPath srcFcPath;
        TPDISCSIHostPath srcIscsiPath;

        // Map each source host name to its FC and iSCSI paths
        for (TPDHost srcHost : srcHosts) {
            //get hostpaths and map the host to path
            @SuppressWarnings("rawtypes")
            Class[] classes = {TPDFCHostPath.class};
            // get source fc paths
            IList<TPDFCHostPath> srcFcPaths = dataStore.get(classes,
                                                            src.getUID(),
                                                            "getHostName",
                                                            srcHost.getName());

            for (TPDFCHostPath srcFcPath1 : srcFcPaths) {
                srcFcPath = srcFcPath1;
                String hostName = srcFcPath.getHostName();

                if (StringUtils.isNotEmpty(hostName)) {
                    BigInteger hostWWN = srcFcPath.getHostWWN();
                    if (hostWWN != null) {
                        TreeMap<BigInteger, Set<String>> pathsMap =
                                srcPathsMap.computeIfAbsent(hostName, v -> new TreeMap<BigInteger, Set<String>>());
                        Set<String> portNames = pathsMap.computeIfAbsent(hostWWN, v -> new HashSet<String>());
                        portNames.add(srcFcPath.getPort() != null ? srcFcPath.getPort().toString() : "");
                    }
                }
            }

            // The same one-element class array is reused to query the host's iSCSI paths.
            classes[0] = TPDISCSIHostPath.class;
            // get source iscsi paths
            IList<TPDISCSIHostPath> srcIscsiPaths = dataStore.get(classes,
                                                                  src.getUID(),
                                                                  "getHostName",
                                                                  srcHost.getName());

            for (TPDISCSIHostPath srcIscsiPath1 : srcIscsiPaths) {
                srcIscsiPath = srcIscsiPath1;
                String hostName = srcIscsiPath.getHostName();
                if (StringUtils.isNotEmpty(hostName)) {
                    String iScsiName = srcIscsiPath.getISCSIName();

                    if (StringUtils.isNotEmpty(iScsiName)) {
                        // Each host's non-empty iSCSI names are collected into a set, so repeats
                        // are dropped.
                        Set<String> set = srcIscsiPathsMap.computeIfAbsent(hostName, v -> new HashSet<String>());
                        set.add(iScsiName);
                    }
                }
            }
        }
        TreeMap<String, Integer> portLoadMap = new TreeMap<>();
        TreeMap<String, Set<String>> portInitiatorsMap = new TreeMap<>();
        // Null smartSanPorts leaves both maps empty, which makes createHostAndFCPaths create hosts
        // with their WWNs directly.
        if (smartSanPorts != null) {
            for (TPDFCPort fcPort : dst.getFCPorts()) {
                // A destination FC port qualifies when it is named in smartSanPorts, is in host
                // config mode, and getSmartSANType returns a type whose short description is
                // "enabled".
                if (smartSanPorts.contains(fcPort.getName()) &&  fcPort.isConfigModeHost() && fcPort.getSmartSANType() != null &&
                        fcPort.getSmartSANType().getShortDescription().equals("enabled")) {
                    // The initial load is the port's connected-to count. Ports without initiators
                    // get a load entry but no initiator entry.
                    portLoadMap.put(fcPort.getName(), fcPort.getConnectedToCount());
                    List<TPDAllInitiator> allInitiators =  fcPort.getInitiators();
                    if (!TPDCollectionUtil.nullOrEmpty(allInitiators)) {
                        Set<String> initiatorWWNs = new HashSet<>();
                        // Initiator names are upper-cased to match the upper-case WWN strings
                        // built during port selection.
                        allInitiators.stream().forEach(initiator -> initiatorWWNs.add(initiator.getName().toUpperCase()));
                        portInitiatorsMap.put(fcPort.getName(), initiatorWWNs);
                    }
                }
            }
        }

        TPDHostPersona hostPersona;
        for (TPDHost srcHost : srcHosts) {
            String hostName = srcHost.getName();
            hostPersona = getPersona(srcHost);
            // portLoadMap is shared across iterations, so the load added for one host steers the
            // port choice for the next.
            try {
                createHostAndFCPaths(dstConn, srcHost, srcPathsMap.get(hostName),
                                     portLoadMap, portInitiatorsMap, hostPersona, srcHost.getDomain());
                addSCSIPathsToHost(dstConn, srcHost, srcIscsiPathsMap.get(hostName));
                copiedHosts.add(srcHost);
            } catch (TPDException ex) {
                // Failures are logged at error level with a localized message and collected when
                // returnedErrMsgs is given, and the loop continues with the next host.
                String message = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.COPY_HOST_FAILED", hostName,
                                                          ex.getLocalizedMessage());
                logger.error(message);

                if (returnedErrMsgs != null) {
                    returnedErrMsgs.add(message);
                }
            } catch (IllegalArgumentException ex) {
                String message = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.COPY_HOST_FAILED", hostName,
                                                          ex.getLocalizedMessage());
                logger.error(message);

                if (returnedErrMsgs != null) {
                    returnedErrMsgs.add(message);
                }
            }
        }

        return copiedHosts;
    }

}
