package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.host.TPDHostOsPersona;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDHostPersona;
import com.zennoro.inform.data.host.TPDHostsVlunSummary;
import com.zennoro.inform.data.host.op.TPDAddPath;
import com.zennoro.inform.data.host.op.TPDCreateHost;
import com.zennoro.inform.data.host.op.TPDSetHost;
import com.zennoro.inform.data.host.op.TPDSetHostChap;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.pm.TPDPMPreview;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Host queries and host, path and CHAP changes on storage arrays; extends the notification manager
 * so callers can also subscribe to host updates.
 */
public interface TPDHostManagerIfc extends TPDNotificationManagerIfc {

    IList<TPDHost> getHosts() throws TPDException;

    <T extends TPDHostPath> IList<TPDHostPath> getHostPaths() throws TPDException;

    /**
     * Looks up one host by array system WWN and host name; declares no checked exception, unlike
     * most queries here.
     */
    TPDHost getHostsByName(String systemWWN, String hostName);

    IList<TPDHostAgent> getHostAgents() throws TPDException;

    /**
     * Hosts of one storage array; the two-argument form also takes a flag to exclude hosts
     * without a domain.
     */
    IList<TPDHost> getHosts(TPDStorageArray _storageArray);

    IList<TPDHost> getHosts(TPDStorageArray _storageArray, boolean excludeNoneDomain);

    <T extends TPDHostPath> IList<T> getHostPaths(TPDStorageArray _storageArray);

    IList<TPDHostAgent> getHostAgents(TPDStorageArray _storageArray) throws TPDException;

    /**
     * Tests whether a host with this name exists on the given array.
     */
    boolean isHostExists(TPDStorageArray _storageArray, String _name) throws TPDException;

    /**
     * Get host list for specific domain. If the domain is "All" foke domain "SYS:0:-1" then return all
     * hosts
     *
     * @param _domain
     * @return list of hosts, otherwise an empty list
     * @throws TPDException
     */
    @Nonnull
    IList<TPDHost> getHosts(TPDDomain _domain) throws TPDException;

    /**
     * Get host list for specific domain. If the domain is "All" foke domain "SYS:0:-1" then return all
     * hosts
     *
     * @param domainName
     * @return list of hosts, otherwise an empty list
     * @throws TPDException
     */
    @Nonnull
    IList<TPDHost> getHosts(String domainName) throws TPDException;

    /**
     * Unlike the domain and domain-name overloads, this one is marked nullable, so callers must
     * check for null.
     */
    @Nullable
    IList<TPDHost> getHosts(TPDObjectSet _objectSet) throws TPDException;

    /**
     * Hosts reached through the given port.
     */
    IList<TPDHost> getHosts(TPDPort port) throws TPDException;

    /**
     * Hosts that own the given host paths.
     */
    IList<TPDHost> getHosts(List<TPDHostPath> _hostPaths) throws TPDException;

    List<TPDHostPath> getHostPaths(TPDPort port) throws TPDException;

    List<TPDHostPath> getHostPaths(TPDHost host, TPDPort port) throws TPDException;

    /**
     * Resolves the port a host path goes through.
     */
    TPDPort getPort(TPDHostPath path);

    List<TPDHostPath> getHostPaths(TPDObjectSet _objectSet) throws TPDException;

    /**
     * Returns base objects rather than hosts for the given array.
     */
    IList<TPDBaseObject> getHostsNoObjectSet(TPDStorageArray _storageArray) throws TPDException;

    /**
     * Returns base objects, not host paths, unlike the domain-name overload below.
     */
    List<TPDBaseObject> getHostPaths(TPDDomain _domain) throws TPDException;

    /**
     * Get host path list for specific domain. If the domain is "All" foke domain "SYS:0:-1" then return
     * all host paths
     *
     * @param domainName
     * @return list of hosts, otherwise an empty list
     * @throws TPDException
     */
    @Nonnull
    List<TPDHostPath> getHostPaths(String domainName) throws TPDException;

    /**
     * Get host agent list for specific domain. If the domain is "All" foke domain "SYS:0:-1" then
     * return all host agents
     *
     * @param _domain
     * @return list of hosts, otherwise an empty list
     * @throws TPDException
     */
    @Nonnull
    IList<TPDHostAgent> getHostAgents(TPDDomain _domain) throws TPDException;

    /**
     * Get host agent list for specific domain. If the domain is "All" foke domain "SYS:0:-1" then
     * return all host agents
     *
     * @param domainName
     * @return list of hosts, otherwise an empty list
     * @throws TPDException
     */
    @Nonnull
    IList<TPDHostAgent> getHostAgents(String domainName) throws TPDException;

    /**
     * The "Avail" methods list agents and paths of an array or agent; the unfiltered path query is
     * the only one that declares a checked exception.
     */
    List<TPDHostAgent> getAvailHostAgents(TPDStorageArray storageArray) throws TPDException;

    List<TPDHostPath> getAvailHostPaths(TPDStorageArray array);

    List<TPDHostPath> getAvailHostPathsUnfiltered(TPDHostAgent agent) throws TPDException;

    IList<TPDHostPath> getHostPaths(TPDHost host);

    List<TPDHostPath> getHostPaths(TPDHostAgent agent) throws TPDException;

    /**
     * The boolean flag counts only connected paths (those with a port).
     */
    int getHostPathCount(TPDHost host, boolean connected) throws TPDException;

    /**
     * Batch counterparts of the per-host counts return maps with string keys, one entry per host
     * in the list.
     */
    Map<String, Integer> getHostPathCount(List<TPDBaseObject> hosts, boolean connected) throws TPDException;

    /**
     * Ports used by the selected hosts, as port ids.
     */
    List<TPDLpid> getPortsUsed(Collection<TPDHost> selectedObjects);

    int getUniquePathCount(TPDHost host) throws TPDException;

    Map<String, Integer> getUniquePathCount(List<TPDBaseObject> hosts) throws TPDException;

    int getUniquePortCount(TPDHost host) throws TPDException;

    Map<String, Integer> getUniquePortCount(List<TPDBaseObject> hosts) throws TPDException;

    Map<String, List<TPDLpid>> getUniquePortList(List<TPDBaseObject> hosts) throws TPDException;

    /**
     * Node IDs are returned as longs; the list overload below groups them by string key.
     */
    List<Long> getUniqueNodeIDs(TPDHost host) throws TPDException;

    Map<String, List<Long>> getUniqueNodeIDs(List<TPDHostPath> hostPaths) throws TPDException;

    /**
     * Per-host count; the collection overload below declares no checked exception.
     */
    int getVisibleVolumeCount(TPDHost host) throws TPDException;

    int getVisibleVolumesCount(Collection<TPDHost> selectedObjects);

    Map<String, Integer> getVisibleVolumeCount(List<TPDBaseObject> hosts) throws TPDException;

    /**
     * Looks up a host by name on one array; the overload that follows takes a list of names.
     */
    TPDHost getHost(TPDStorageArray _storageArray, String _name);

    IList<TPDHost> getHosts(TPDStorageArray _storageArray, List<String> _names);

    /**
     * Looks up a persona by numeric id on the given array.
     */
    TPDHostPersona getPersona(TPDStorageArray _storageArray, long _id);

    TPDHostPersona getPersona(TPDHost host);

    List<TPDHostPersona> getAllPersona(TPDStorageArray _storageArray);

    /**
     * Host OS to persona entries of the array with the given UID.
     */
    List<TPDHostOsPersona> getHostOs2PersonaList(String arrayUID);

    TPDHostAgent getHostAgent(TPDHost _host) throws TPDException;

    /**
     * Finds the agent through the host's ID, unlike getHostAgent, which takes the host itself.
     */
    TPDHostAgent getHostAgentByHostID(TPDHost host) throws TPDException;

    /**
     * Summary of virtual volume LUN data across the given hosts.
     */
    TPDHostsVlunSummary getHostsVlunSummary(List<TPDBaseObject> hosts) throws TPDException;

    /**
     * Both maps are keyed by string per host: active VLUN count and exported size as a long.
     */
    Map<String, Integer> mapHosts2ActiveVlunCount(List<TPDBaseObject> hosts) throws TPDException;

    Map<String, Long> mapHosts2ExportedSize(List<TPDBaseObject> hosts) throws TPDException;

    /**
     * Host form returns one object per path; the path form returns a single object.
     */
    List<TPDBaseObject> getLESB(TPDHost host);

    TPDBaseObject getLESB(TPDHostPath hostpath);

    /**
     * Looks up a host by numeric id within one array.
     */
    TPDHost getHostByID(TPDStorageArray _storageArray, long _id);

    // modify operations
    /**
     * Creates a host
     *
     * @param array
     * @throws TPDException
     */
    void createHost(TPDStorageArray array, TPDCreateHost createHost) throws TPDException;

    /**
     * Modify a host
     *
     * @param host
     * @throws TPDException
     */
    void modifyHost(TPDHost host, TPDSetHost setHost) throws TPDException;

    /**
     * Deletes a host
     *
     * @param host
     * @throws TPDException
     */
    void deleteHost(TPDHost host, boolean _isForcedOpr) throws TPDException;

    /**
     * Sets CHAP parameters for a host
     *
     * @param host
     * @param setHostChap
     * @throws TPDException
     */
    void setTargetCHAP(TPDHost host, TPDSetHostChap setHostChap) throws TPDException;

    /**
     * Sets CHAP parameters for a host
     *
     * @param host
     * @param setHostChap
     * @throws TPDException
     */
    void setInitiatorCHAP(TPDHost host, TPDSetHostChap setHostChap) throws TPDException;

    /**
     * Clears CHAP parameters for a host
     *
     * @param host
     * @throws TPDException
     */
    void clearCHAP(TPDHost host, boolean _isSetTarget) throws TPDException;

    /**
     * Adds a host FC path
     *
     * @param host
     * @param addPath
     * @throws TPDException
     */
    void addFCPath(TPDHost host, TPDAddPath addPath, List<String> ports) throws TPDException;

    /**
     * Add an ISCSI Path
     *
     * @param host
     * @param addPath
     * @throws TPDException
     */
    void addISCSIPath(TPDHost host, TPDAddPath addPath, List<String> ports) throws TPDException;

    /**
     * Removes Host FC paths
     *
     * @param host
     * @param wwns
     * @param _isForcedOpr
     * @throws TPDException
     */
    void removeFCPath(TPDHost host, String[] wwns, boolean _isForcedOpr, List<String> ports) throws TPDException;

    /**
     * Removes Host ISCSI paths
     *
     * @param host
     * @param iscsiName
     * @param _isForcedOpr
     * @throws TPDException
     */
    void removeISCSIPath(TPDHost host, String[] iscsiName, boolean _isForcedOpr, List<String> ports) throws TPDException;

    /**
     * Clears host-agent mapping
     *
     * @param agent
     * @throws TPDException
     */
    void clearHostAgent(TPDHostAgent agent) throws TPDException;

    /**
     * Copy methods move hosts from a source array to a destination; the source array comes
     * first.
     */
    Collection<TPDBaseObject> availableCopyHosts(TPDStorageArray ssSource, TPDStorageArray ssTarget, Collection<TPDBaseObject> domains, boolean includeNoneDomain);

    /**
     * Source array comes first here, destination second, as in availableCopyHosts.
     */
    Collection<TPDBaseObject> availableHostsToCopyByDomainSets(TPDStorageArray src,
            TPDStorageArray dst, Collection<TPDBaseObject> domainSets, boolean includeNoneDomain);

    /**
     * Previews a host copy without changing either array.
     */
    TPDPMPreview previewCopyHosts(TPDStorageArray sourceArray, TPDStorageArray destArray, Collection<TPDHost> hosts, boolean copyToEquivalentDomain);

    /**
     * Overloads differ only in extra inputs: a returnedErrMsgs collection to fill, or Smart SAN
     * port names in place of the domain flag.
     */
    Collection<TPDBaseObject> copyHosts(TPDStorageArray sourceArray, TPDStorageArray destArray, Collection<TPDHost> hosts, boolean copyToEquivalentDomain)
            throws TPDException;

    /**
     * Messages of hosts that failed to copy are added to returnedErrMsgs; it is supplied by the caller.
     */
    Collection<TPDBaseObject> copyHosts(TPDStorageArray sourceArray, TPDStorageArray destArray, Collection<TPDHost> hosts, boolean copyToEquivalentDomain,
            Collection<String> returnedErrMsgs) throws TPDException;

    /**
     * Takes Smart SAN port names instead of the copyToEquivalentDomain flag.
     */
    Collection<TPDBaseObject> copyHosts(TPDStorageArray sourceArray, TPDStorageArray destArray, Collection<TPDHost> hosts, List<String> smartSanPorts,
            Collection<String> returnedErrMsgs) throws TPDException;

}
