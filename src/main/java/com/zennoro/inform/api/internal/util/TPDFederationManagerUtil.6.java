package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.op.TPDAddPath;
import com.zennoro.inform.data.host.op.TPDCreateHost;
import com.zennoro.inform.data.host.op.TPDRemovePath;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.util.TPDI18N;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Host and host-path handling for federation: checking and comparing host
 * paths, creating and updating inform hosts on destination arrays, and waiting
 * for changes to show up in the cache.
 */
public class TPDFederationManagerUtil
{
    // ********************************************************************************//
    // Instance Variables
    // ********************************************************************************//
    private Logger logger = null;
    protected TPDDataStoreInterface dataStore = null;

    /** Maximum time in milliseconds to wait for changes to appear in the cache. */
    private static final Long MAX_CACHE_WAIT = 60000L;

    /** Time in milliseconds to sleep between cache checks. */
    private static final Long CACHE_WAIT_SLEEP = 1000L;

    public boolean isSystemHost(TPDHost host)
    {
        TPDHostAgent hostAgent = dataStore.getS(TPDHostAgent.class, host.getArrayUID(), "getHostID", host.getID());
        // A missing agent or null OS counts as not a system host. The OS name is compared ignoring
        // case.
        if (hostAgent != null && hostAgent.getOS() != null && hostAgent.getOS().equalsIgnoreCase("Inform")) {
            return true;
        }
        return false;
    }

    public boolean isSupportedPersona(long persona)
    {
        // Any persona value other than these three counts as supported.
        if (persona != 9 && persona != 10 && persona != 12) {
            return true;
        }
        return false;
    }

    public TPDHost getHostByName(String hostName, String arrayUID)
    {
        return dataStore.getByName(TPDHost.class, arrayUID, hostName);
    }

    public IList<TPDFCHostPath> getHostPathsByHostUID(String hostUID, String arrayUID)
    {
        // Only FC paths are fetched, so the result holds TPDFCHostPath objects even when it is
        // typed as TPDHostPath.
        Class[] classes = new Class[] { TPDFCHostPath.class };
        return dataStore.get(classes, arrayUID, "getHostUID", hostUID);
    }

    public IList<TPDHostPath> getHostPathsByHostName(String hostName, String arrayUID)
    {
        Class[] classes = new Class[] { TPDFCHostPath.class };
        return dataStore.get(classes, arrayUID, "getHostName", hostName);
    }

    public List<TPDHostPath> getHostPathsByPaths(IList<TPDHostPath> srcHostPaths, String arrayUID)
    {
        // Only FC paths add WWNs, and other path types are dropped without notice. An empty or
        // all-non-FC input gives an empty result.
        return getHostPathsByPathWwns(srcHostPaths.stream().filter(srcHostPath -> {
            return (srcHostPath instanceof TPDFCHostPath);
        }).map(srcHostPath -> {
            return ((TPDFCHostPath) srcHostPath).getHostWWN();
        }).collect(Collectors.toSet()), arrayUID);
    }

    public List<TPDHostPath> getHostPathsByPaths(List<TPDHostPath> srcHostPaths, String arrayUID)
    {
        return getHostPathsByPathWwns(srcHostPaths.stream().filter(srcHostPath -> {
            return (srcHostPath instanceof TPDFCHostPath);
        }).map(srcHostPath -> {
            return ((TPDFCHostPath) srcHostPath).getHostWWN();
        }).collect(Collectors.toSet()), arrayUID);
    }

    public List<TPDHostPath> getHostPathsByPathWwns(Set<BigInteger> srcHostPathWwns, String arrayUID)
    {
        Class[] classes = new Class[] { TPDFCHostPath.class };
        // A set keeps each matched path once. Paths whose host name is null are skipped, because
        // the next step looks up hosts by name.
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
        // Each match is widened to every path of the host that owns it, so the result can hold
        // WWNs that were not in the source set.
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
     * A null host fails validation. An empty map passes whenever the host exists, because there is
     * nothing to miss.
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
                    // Matching needs both the WWN and the port. The key is compared against the
                    // WWN's hex without leading zeros, ignoring case. For example, "50ab" matches
                    // 0x50AB, but "0050ab" does not.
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
     * Both sides must be non-empty. After null WWNs are dropped, the two WWN sets must be exactly
     * equal, and duplicates or order do not matter.
     */
    public boolean isHostPathIdenticalByWWNs(Set<BigInteger> srcHostPathWWNs, Iterable<TPDHostPath> dstHostPaths)
    {
        if (TPDCollectionUtil.nullOrEmpty(srcHostPathWWNs) || TPDCollectionUtil.nullOrEmpty(dstHostPaths)) {
            return false;
        }

        Set<BigInteger> dstHostPathWWNs = new HashSet<BigInteger>();
        for (TPDHostPath dstHostPath : dstHostPaths) {
            // Every destination path must be a TPDFCHostPath, or the cast throws
            // ClassCastException.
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

    public boolean isHostPathIdentical(IList<TPDHostPath> srcHostPaths, IList<TPDHostPath> dstHostPaths)
    {
        if (TPDCollectionUtil.nullOrEmpty(srcHostPaths) || TPDCollectionUtil.nullOrEmpty(dstHostPaths)) {
            return false;
        }

        // Every source path must be a TPDFCHostPath. Null WWNs are left out before the comparison.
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
        // An array whose connection has failed is reported as having no exports, not as an error.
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
        List<String> hostnames = new ArrayList<String>();
        List<TPDException> exceptions = new ArrayList<TPDException>();

        String srcArrayUID = srcConn.getArrayUID();
        // A missing source array or an empty destination list returns an empty list without
        // throwing.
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
            // The host on the source array is looked up by a name equal to the destination array
            // UID. A new host is also created under that name, so each destination array maps to
            // at most one host here.
            destHost = dataStore.getByName(TPDHost.class, srcArrayUID, dstArrayUID);
            // A failure for one destination array is recorded and the loop moves on to the next
            // one. All collected errors are thrown together at the end.
            try {
                // fetch the corresponding destination host paths
                Map<String, TPDLpid> destHostPathsMap = getDestinationHostPaths(srcArrayUID, dstArrayUID, fedCluster,
                        port);

                if (destHost == null) {
                    // create a new host on source array connected with dest host paths
                    createInformHost(srcConn, dstArrayUID, null, destHostPathsMap.keySet(), port, false);

                    // Partner-port paths go in a separate add call tagged with partnerPort,
                    // because the create call only carries paths for the primary port.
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
                        Map<String, TPDLpid> destPartnerHostPathsMap = getDestinationHostPaths(srcArrayUID, dstArrayUID,
                                fedCluster, partnerPort);
                        // The partner-port paths are passed in as well, so updateInformHost keeps
                        // them and does not remove them as unmatched.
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
                String error = TPDI18N.formatWithBundle("LOCALIZED_API", "Error.UPDATE_HOST_FAILED", dstArrayUID, srcArray.getName(),
                        ex.getMessage());
                exceptions.add(new TPDException(error));
                logger.error(error);
            }
        }

        // poll and wait for cache on the creates
        TPDPollExecutorUtil.executePoll(srcArrayUID, TPDEventComponentType.HOST, 0);
        for (String dstArrayUID : checkDstArrayUIDs) {
            try {
                TPDBaseObject object = waitForObjectCreate(TPDHost.class, dstArrayUID, srcArrayUID);
                // Only hosts created in this call end up in the returned list. Hosts that were
                // updated are waited on but not returned.
                hostnames.add(object.getName());
            }
            catch (TPDException ex) {
                exceptions.add(ex);
            }
        }

        // wait for cache on the updates
        for (String dstArrayUID : checkHostPathsMap.keySet()) {
            List<String> hostPaths = checkHostPathsMap.get(dstArrayUID);
            // The host is read again after the poll so that the wait uses the current cached
            // object.
            TPDHost destHost = dataStore.getByName(TPDHost.class, srcArrayUID, dstArrayUID);
            try {
                waitForHostPathsToAppear(destHost, hostPaths);
            }
            catch (TPDException ex) {
                exceptions.add(ex);
            }
        }

        // Errors from creating, updating and waiting are all raised together after every wait has
        // run. Host names gathered so far are not returned in that case.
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

        // Every path goes in the create request itself, so the host is created with its paths in
        // one call.
        String[] pathArray = new String[hostPaths.size()];
        TPDAddPath fcPaths = new TPDAddPath(hostName, hostPaths.toArray(pathArray), false, true);
        TPDCreateHost createHost = new TPDCreateHost(hostName, domain, null, null, fcPaths, null, null, null, port);
        createHost.setArrayUID(systemUID);
        conn.createHost(createHost);

        // With poll false, this returns null and the host is not yet guaranteed to be in the
        // cache.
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
        Map<String, TPDLpid> removePaths = new HashMap<String, TPDLpid>();
        List<String> addPaths = new ArrayList<String>();
        IList<TPDFCHostPath> currentHostPaths = getHostPathsByHostUID(host.getUID(), host.getArrayUID());

        for (TPDFCHostPath currentHostPath : currentHostPaths) {
            boolean found = false;
            for (Map.Entry<String, TPDLpid> entry : newHostPathsMap.entrySet()) {
                String newPortWWN = entry.getKey();
                TPDLpid newPortLpid = entry.getValue();
                // A current path counts as wanted only if its hex WWN matches a key (ignoring
                // case) and its port has equal properties. A path with a wanted WWN on a different
                // port is removed, and the same WWN is added again on the new port.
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
                // Removal keys are uppercase hex WWNs. If one WWN sits on several ports, those
                // entries collapse into a single map entry.
                removePaths.put(currentHostPath.getHostWWN().toString(16).toUpperCase(), currentHostPath.getPort());
            }
        }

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

        if (!removePaths.isEmpty()) {
            // One remove object is reused for every path. The path is reset and the port cleared
            // on each pass, so every removal targets the WWN alone.
            TPDRemovePath tpdRemovePath = new TPDRemovePath(host.getName(), null, false, true);
            for (Map.Entry<String, TPDLpid> path : removePaths.entrySet()) {
                String oldPortWWN = path.getKey();
                tpdRemovePath.setPath(oldPortWWN);
                tpdRemovePath.setPort(null);
                conn.removePath(tpdRemovePath);
            }
        }

        // All missing paths are added in one call on the given port. Removals run first, so a WWN
        // that moves between ports is gone before it is added back.
        if (!addPaths.isEmpty()) {
            TPDAddPath tpdAddPath = new TPDAddPath(host.getName(), addPaths.toArray(new String[addPaths.size()]), false, true, port);
            conn.addPath(tpdAddPath);
        }

        // Nothing is polled when no change was made. After a poll, only the added paths are waited
        // for, and removals are not confirmed.
        if (!removePaths.isEmpty() || !addPaths.isEmpty()) {
            if (poll) {
                TPDPollExecutorUtil.executePoll(host.getArrayUID(), TPDEventComponentType.HOST, 0);
                // addPaths holds the keys as the caller passed them, so they must match the
                // uppercase hex form the wait compares against.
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
        // The return value is the list of WWN keys actually sent to the array. It is empty when
        // every requested path with a matching port already exists.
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
            // With poll false, the caller must poll and wait, as createDestInformHosts does after
            // its loop.
            if (poll) {
                TPDPollExecutorUtil.executePoll(destHost.getArrayUID(), TPDEventComponentType.HOST, 0);
                waitForHostPathsToAppear(destHost, addPaths);
            }
        }

        return addPaths;
    }

    private void waitForHostPathsToAppear(TPDHost host, List<String> hostPathWWNs) throws TPDException
    {
        // The deadline is fixed once, so the cache is re-read about once per second for at most 60
        // seconds. An interrupt is swallowed and the loop keeps going until the deadline, which
        // then ends in a timed-out TPDException.
        Long timeout = System.currentTimeMillis() + MAX_CACHE_WAIT;
        while (System.currentTimeMillis() < timeout) {
            boolean foundAll = true;
            List<String> currentHostPathWWNs = new ArrayList<String>();
            IList<TPDFCHostPath> currentHostPaths = getHostPathsByHostUID(host.getUID(), host.getArrayUID());
            for (TPDFCHostPath currentHostPath : currentHostPaths) {
                // Cached WWNs are turned into uppercase hex by BigInteger.toString(16), which
                // drops leading zeros. List.contains is case-sensitive, so the expected strings
                // must be in exactly that form. For example, WWN 0x50ab is "50AB", and "0050ab" or
                // "50ab" would never match.
                currentHostPathWWNs.add(currentHostPath.getHostWWN().toString(16).toUpperCase());
            }

            // An empty list of expected WWNs matches on the first pass, so the method returns
            // without sleeping.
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

}
