package com.zennoro.inform.api;

import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDCreateAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDModifyAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDStartAOConfiguration;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDBaseSetObject;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.exception.TPDWarning;
import com.zennoro.inform.data.health.TPDHealthCounts;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.layout.TPDVolumeChMap;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDTemplate;
import com.zennoro.inform.data.provisioning.TPDTemplateVolume;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVlunPathSum;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.aggregate.TPDBaseVolumeCounts;
import com.zennoro.inform.data.provisioning.aggregate.TPDExported;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeAllocation;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeCounts;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeSpaceSaving;
import com.zennoro.inform.data.provisioning.op.TPDCompactCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopyGroup;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDLdSettingsOp;
import com.zennoro.inform.data.provisioning.op.TPDPromoteCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetCpg;
import com.zennoro.inform.data.provisioning.op.TPDSetQos;
import com.zennoro.inform.data.provisioning.op.TPDSetVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeAL;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTpTypeConversion;
import com.zennoro.inform.data.rc.TPDRCopyConfigType;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvol;
import com.zennoro.inform.data.vvol.op.TPDCreateStorageContainer;
import com.zennoro.inform.datastore.immutable.FancyCollection;
import com.zennoro.inform.datastore.immutable.IList;

import java.math.BigInteger;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

// -----------------------------------------------------------------------------------------------------

/**
 * Interface for all provisioning-related (i.e. VLUNs, VVs, and CPGs) data collection
 * 
 */
public interface TPDProvisioningManagerIfc extends TPDNotificationManagerIfc
{

    // =========================================================================
    // === VLUNs ===

    /**
     * Returns a list of all known (and active) volumes' exports to hosts.
     * 
     * @return a list of all of the active VLUNs known to the application.
     * @throws TPDException if we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlun> getVluns() throws TPDException;

    /**
     * Returns a list of all (and active) volumes' exports (VLUN) for the specified storage array
     * 
     * @param storageArray - for which we need to retrieve the collected data.
     * @return a list of all active volumes that are exported to hosts, or null if there are no volumes to report on.
     * @throws TPDException if we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlun> getVluns(TPDStorageArray storageArray) throws TPDException;

    /**
     * Returns a list of all (and active) volumes' exports (VLUN) for the specified storage array
     * 
     * @param storageArray - for which we need to retrieve the collected data.
     * @param domains the set of domains to include.
     * @return a list of all active volumes that are exported to hosts, or null if there are no volumes to report on.
     * @throws TPDException if we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlun> getVlunsByDomains(TPDStorageArray storageArray, Set<String> domains) throws TPDException;

    /**
     * Returns a list of all volumes' exports (VLUN) for the specified storage array
     * 
     * @param storageArray - for which we need to retrieve the collected data.
     * @param active - true to retrieve active VLUNs, false to get template vluns only.
     * @return a list of all volumes that are exported to hosts, or null if there are no volumes to report on.
     * @throws TPDException if we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlun> getVluns(TPDStorageArray storageArray, boolean active) throws TPDException;

    /**
     * Returns a list of all (and active) volumes' exports for the given host
     * 
     * @param host - for which we need to retrieve the collected data.
     * @return a list of all active volumes that are exported to host, or null if there are no volumes exported to host.
     * @throws TPDException if we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlun> getVluns(TPDHost host) throws TPDException;

    /**
     * Returns a list of all (and active) volumes' exports for the given port
     * 
     * @param port - for which we need to retrieve the collected data.
     * @return a list of all active volumes that are exported to hosts, or null if there are no volumes to report on.
     * @throws TPDException if we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlun> getVluns(TPDPort port) throws TPDException;

    /**
     * Returns a list of all volumes' exports for the given volume
     * 
     * @param volume - for which we need to retrieve the collected data.
     * @return a list of all volumes that are exported to hosts, or an empty list if there are no volumes to report on.
     * @throws TPDException if we were unable to retrieve that information from the SQL database.
     */
    List<TPDVlun> getVluns(TPDVolume volume) throws TPDException;

    /**
     * Returns a list of all volume exports for this storage array (including volumes exported internally, template vluns, and
     * vluns that are active or exported to volume sets).
     * 
     * @param active - if true, get active vluns, otherwise template vluns.
     * @return a list of all volume vluns (export) managed by the application.
     * @throws TPDException if we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlun> getVluns(boolean active) throws TPDException;

    /**
     * Returns a list of all volume exports for this host, including those that would otherwise be filtered out of the general
     * {@link #getVluns(TPDHost)} API.
     * 
     * @param host to retrieve volume exports for.
     * @param active - true to get active volume exports, false to only get template volume exports.
     * @return the volume exports for the given host.
     */
    IList<TPDVlun> getVluns(TPDHost host, boolean active);

    /**
     * Returns a list of all (and active) volumes' exports for the given port
     * 
     * @param port - for which we need to retrieve the collected data.
     * @param active - if true, get active vluns, otherwise template vluns.
     * @return a list of all active volumes that are exported to hosts, or null if there are no volumes to report on.
     * @throws TPDException if we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlun> getVluns(TPDPort port, boolean active) throws TPDException;

    /**
     * Returns a list of all volume exports for the given volume, including those that would otherwise be filtered out of the
     * normal {@link #getVluns(TPDVolume)} method call. For example this API is used to retrieve exported volumes that are not
     * active.
     * 
     * @param volume - for which we need to retrieve the collected data.
     * @param active - if true, get active vluns, otherwise template vluns, including those exported to sets.
     * @return a list of all volumes that are exported to hosts, or null if there are no volumes to report on.
     */
    List<TPDVlun> getVluns(TPDVolume volume, boolean active);

    /**
     * Allows the caller to retrieve the *next* available VLUN number to assign for the specified port. This is used
     * when creating new exports (VLUNs) for existing zoned hosts.
     * 
     * @param port to retrieve the next VLUN number for. This will consider all of the 'existing' VLUNs, regardless if they are
     *        considered to be active or not.
     * @return -1 if none available or > 0 and < 65536
     * @throws TPDException if we are unable to enumerate the system's existing VLUNs.
     */
    long getNextVlunNumber(TPDPort port) throws TPDException;

    /**
     * Allows the caller to retrieve the *next* available VLUN number to assign for the specified host. This is used when creating
     * new exports (VLUNs) for existing zoned hosts.
     * 
     * @param host to retrieve the next VLUN number for. This will consider all of the 'existing' VLUNs, regardless if they are
     *        considered to be active or not.
     * @return -1 if none available or > 0 and < 65536
     * @throws TPDException if we are unable to enumerate the system's existing VLUNs.
     */
    long getNextVlunNumber(TPDHost host) throws TPDException;

    /**
     * Allows the caller to retrieve the *next* available VLUN number to assign for the specified hostset. This is used when
     * creating new exports (VLUNs) for existing zoned hostsets.
     * 
     * @param objectSet to retrieve the next VLUN number for. This will consider all of the 'existing' VLUNs, regardless if they
     *        are considered to be active or not.
     * @return -1 if none available or > 0 and < 65536
     * @throws TPDException if we are unable to enumerate the system's existing VLUNs.
     */
    long getNextVlunNumber(TPDObjectSet objectSet) throws TPDException;

    /**
     * Indicates if {@code vlunNumber} is available for use (in the case of templates), based on the flags set. It may also
     * return if not vlun is specified.
     * 
     * @param port to validate the next VLUN number for. This will consider all of the 'existing' VLUNs, regardless if they are
     *        considered to be active or not.
     * @param vlunNumber to check for existing.
     * @return true if {@code vlunNumber} is not already in user based on the parameters, false otherwise.
     * @throws TPDException if vlun type parameters are not provided for validating.
     */
    boolean isVlunNumberAvailable(TPDPort port, long vlunNumber) throws TPDException;

    /**
     * Indicates if {@code vlunNumber} is available for use (in the case of templates), based on the flags set. It may also return
     * if not vlun is specified.
     *
     * @param host to validate the next VLUN number for. This will consider all of the 'existing' VLUNs, regardless if they are
     *        considered to be active or not.
     * @param vlunNumber to check for existing.
     * @return true if {@code vlunNumber} is not already in user based on the parameters, false otherwise.
     * @throws TPDException if vlun type parameters are not provided for validating.
     */
    boolean isVlunNumberAvailable(TPDHost host, long vlunNumber) throws TPDException;

    /**
     * Indicates if {@code vlunNumber} is available for use (in the case of templates), based on the flags set. It may also return
     * if not vlun is specified.
     * 
     * @param objectSet to validate the next VLUN number for. This will consider all of the 'existing' VLUNs, regardless if they
     *        are considered to be active or not.
     * @param vlunNumber to check for existing.
     * @return true if {@code vlunNumber} is not already in user based on the parameters, false otherwise.
     * @throws TPDException if vlun type parameters are not provided for validating.
     */
    boolean isVlunNumberAvailable(TPDObjectSet objectSet, long vlunNumber) throws TPDException;

    /**
     * Indicates if the specified LUN number is valid or not.
     * 
     * @param host to check the specified LUN for.
     * @param vlunNumber to check for validity.
     * @return true if the specified LUN is valid or not.
     * @throws TPDException if vlun type parameters are not provided for validating.
     */
    boolean isVlunNumberValid(TPDHost host, long vlunNumber) throws TPDException;

    /**
     * Indicates if the specified LUN number is valid or not.
     * 
     * @param objectSet to check the specified LUN for.
     * @param vlunNumber to check for validity.
     * @return true if the specified LUN is valid or not.
     * @throws TPDException if vlun type parameters are not provided for validating.
     */
    boolean isVlunNumberValid(TPDObjectSet objectSet, long vlunNumber) throws TPDException;

    /**
     * Returns the list of any active vluns that share starting WWN, SSID and relevant partInfo value of the specified VLUN.
     * 
     * @param vlun to get the active paths for.
     * @return empty list if there are no active vlun paths, otherwise the set of active vlun paths.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlun> getActiveVluns(TPDVlun vlun) throws TPDException;

    /**
     * Attempts to find the template base vlun for the specified 'matched vv' vlun. This is required to allow us to walk the chain
     * of multiple vv sets.
     * 
     * @param vlun to get the template vlun path for.
     * @return null if the template object is not found (either delete or not currently exported), otherwise that base vlun.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    @Nullable
    TPDBaseObject getTemplateVlun(TPDVlun vlun) throws TPDException;

    /**
     * Summary for all VLUNs for a host Returns an VLUNPathSum object describing the storage arrays and VLUNpath count for the
     * given host.
     * 
     * @param host - for which we need to retrieve the collected data.
     * @return a list of TPDVlunPathSum, or null if no active paths are reported.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlunPathSum> getVlunsPathSum(TPDHost host) throws TPDException;

    /**
     * Summary for all VLUNs for a volume Returns an VLUNPathSum object describing the storage arrays and VLUNpath count for the
     * given volume.
     * 
     * @param volume - for which we need to retrieve the collected data.
     * @return a list of TPDVlunPathSum, or null if no active paths are reported.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlunPathSum> getVlunsPathSum(TPDVolume volume) throws TPDException;

    /**
     * * Summary for all VLUNs For a set Returns an VLUNPathSum object describing the storage arrays and VLUNpath count for the
     * given set.
     * 
     * @param objectSet - for which we need to retrieve the collected data.
     * @return a list of TPDVlunPathSum, or null if no active paths are reported.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    IList<TPDVlunPathSum> getVlunsPathSum(TPDObjectSet objectSet) throws TPDException;

    /**
     * Returns a list of any matching VLUNs where the specified set name is the 'host set' value or VV set name and where the
     * 'multi initiator path information' VNLUN has that set as the activeSetName.
     * 
     * @param set - for which we need to retrieve the collected data.
     * @param active if true, get the active vluns of the set's templates, otherwise the templates.
     * @return a list of any matching VLUNs where the specified set name is the 'host set' value or VV set name and where the
     *         'multi initiator path information' VNLUN has that set as the activeSetName. If no VLUNs are found, null is
     *         returned.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    List<TPDVlun> getVluns(TPDObjectSet set, boolean active) throws TPDException;

    /**
     * Returns boolean flag saying whether the given set has higher order objects (hosts/vvsets) exported.
     * 
     * @param objectSet - for which we need to retrieve the collected data.
     * @return a boolean flag saying whether this set has anything directly exported or indirectly exported.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    boolean isExported(TPDObjectSet objectSet) throws TPDException;

    // =========================================================================
    // === Common Provisioning Groups (CPGs) ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * Returns a list of all known CPGs for the {@code storageArray}.
     * 
     * @param storageArray to retrieve the CPGs for.
     * @return the list of all CPGs configured on the specified array, or an empty list if there are none.
     */
    @Nonnull
    IList<TPDCpg> getCpgs(TPDStorageArray storageArray);

    /**
     * Retrieves a list of the CPGs that have been associated with the specified domain. This may be used when authorizing or
     * restricting a user to one or more specific domains to ensure we don't surface CPGs outside of that domain.
     * 
     * @param domain to retrieve the CPGs for.
     * @return an empty list if no CPGs are associated with the specified domain or the list of valid CPGs if any are currently
     *         associated.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    @Nonnull
    IList<TPDCpg> getCpgs(TPDDomain domain) throws TPDException;

    /**
     * Retrieves a list of the CPGs that have been associated with the specified domain. This may be used when authorizing or
     * restricting a user to one or more specific domains to ensure we don't surface CPGs outside of that domain.
     * 
     * @param domain to retrieve the CPGs for.
     * @return an empty list if no CPGs are associated with the specified domain or the list of valid CPGs if any are currently
     *         associated.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    @Nonnull
    IList<TPDCpg> getCpgs(String domain) throws TPDException;

    /**
     * Returns all CPGs for a array, for a given device type and speed
     * 
     * @param storageArray to retrieve CPGs for.
     * @param deviceType to filter by.
     * @param deviceSpeed to filter by.
     * @return the list of all CPGs that meet the specified arguments.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    List<TPDCpg> getCpgs(TPDStorageArray storageArray, TPDDevType deviceType, TPDDevSpeed deviceSpeed)
            throws TPDException;

    /**
     * Gets the CPG details for a given volume
     * 
     * @param volume to retrieve the CPG for.
     * @param user set to true to return the volume's user CPG, false to return its copy CPG.
     * @return CPG list for {@code volume} or null if not found.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    TPDCpg getCpg(TPDVolume volume, boolean user) throws TPDException;

    /**
     * Retrieves the CPG with the specified name. This is useful when identifying what the ID should be for a field CPG for an
     * array.
     * 
     * @param storageArray to retrieve the CPG for.
     * @param name of the CPG.
     * @return null if the CPG does not exist or is not found, otherwise the matching CPG.
     */
    TPDCpg getCpgByName(TPDStorageArray storageArray, String name);

    /**
     * Retrieves the CPG with the specified ID. This is useful is you know you want to know what the name of a CPG is but all you
     * really have is its ID.
     * 
     * @param storageArray to retrieve the CPG for.
     * @param id of the CPG to return.
     * @return null if the CPG does not exist or is not found, otherwise the matching CPG.
     */
    TPDCpg getCpgByID(TPDStorageArray storageArray, long id);

    /**
     * Returns whether the CPG exists.
     * 
     * @param storageArray to check.
     * @param name - of the CPG to look for.
     * @return true if the cpg exists, and false otherwise.
     * @throws TPDException If we were unable to retrieve that information from the SQL database.
     */
    boolean isCpgExists(TPDStorageArray storageArray, String name) throws TPDException;

    /**
     * Returns the overall worst state for all the known CPGs.
     * 
     * @return the overall state for all cpgs of a CPG, or UNKNOWN if no values are reported.
     */
    TPDOverallState getWorstCpgsState() throws TPDException;

    /**
     * Retrieves the CPGs available by region type (normal/ reverse). Used mostly for compaction.
     * 
     * @param storageArray to retrieve the counts for.
     * @return list of cpgs by region for the storage array.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    Map<TPDRaid, TPDBaseVolumeCounts> getCpgVolumeCountsByRaid(TPDStorageArray storageArray) throws TPDException;

    /**
     * Retrieves the status of all VVs for the specified array for all used CPGs in map for specified disks.
     * 
     * @param storageArray to retrieve the counts for.
     * @return list of cpgs by health for the storage array.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    Map<TPDDevType, TPDHealthCounts> getCpgHealthCountsByDevice(TPDStorageArray storageArray) throws TPDException;

    // =========================================================================
    // === Volumes and their snapshots and snapsets (VVs) ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * Returns a list of ALL volumes for all storage arrays.
     * 
     * @return all the volumes for the domain, otherwise an empty list.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    IList<TPDVolume> getVolumes() throws TPDException;

    /**
     * Returns a list of ALL volumes for all storage arrays that are in a domain, without copies as per noParent
     * 
     * @param noParent exclude volumes that are copies of another volume from the returned list of volumes.
     * @return all the volumes for the domain, otherwise an empty list.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    IList<TPDVolume> getVolumesExcludeNoneDomain(boolean noParent) throws TPDException;

    /**
     * Returns a list of ALL volumes for the specified {@code storageArray}.
     * 
     * @param storageArray to retrieve volumes for
     * @return the list of all volumes reported for the specified array, including snapshots, base volumes, etc. If no volumes are
     *         found, null is returned.
     */
    @Nullable
    IList<TPDVolume> getVolumes(TPDStorageArray storageArray);

    /**
     * Returns a list of ALL thin volumes for the specified {@code storageArray}.
     * 
     * @param storageArray to retrieve volumes for
     * @return the list of all thin volumes on the specified array, including snapshots, base volumes, etc. If no volumes are
     *         found, an empty list is returned.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    IList<TPDVolume> getThinVolumes(TPDStorageArray storageArray) throws TPDException;

    /**
     * Returns a list of volumes for the specified {@code storageArray}.
     * 
     * @param storageArray to retrieve volumes for
     * @param noParent whether to exclude volumes that are copies of another volume.
     * @return the list of matching volumes for the specified array, including snapshots, base volumes, etc. If no volumes are
     *         found, an empty list is returned.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    IList<TPDVolume> getVolumes(TPDStorageArray storageArray, boolean noParent) throws TPDException;

    /**
     * Returns a list of volumes for the specified {@code array} and domains.
     * 
     * @param storageArray to retrieve volumes for
     * @param noParent whether to exclude volumes that are copies of another volume.
     * @param domains the set of domains to include.
     * @return the list of matching volumes for the specified array, including snapshots, base volumes, etc. If no volumes are
     *         found, an empty list is returned.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    IList<TPDVolume> getVolumesByDomains(TPDStorageArray storageArray, boolean noParent, Set<String> domains)
            throws TPDException;

    /**
     * Returns a list of ALL volumes that are used in remote copy for the specified {@code storageArray}.
     * 
     * @param storageArray to retrieve volumes for
     * @return the list of all remote copy volumes on the specified array, including snapshots, base volumes, etc. If no volumes
     *         are found, an empty list is returned.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    IList<TPDVolume> getRemoteCopyVolumes(TPDStorageArray storageArray) throws TPDException;

    /**
     * Retrieves the specified volume object based on the VLUN (exported) object.
     * 
     * @param vlun to retrieve the volume from.
     * @return the volume object matching anything from the VLUN object (name, WWN, or ID), or null if not matching volume was
     *         found.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    TPDBaseObject getVolume(TPDVlun vlun) throws TPDException;

    /**
     * Returns a list of ALL volumes for the specified {@code AO Configuration}.
     * 
     * @param aoConfig to retrieve volumes for
     * @return the list of all volumes reported for the specified aoConfig, including a volume or vvset or tpvv
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    List<TPDBaseObject> getVolumesForAO(TPDAOConfiguration aoConfig) throws TPDException;

    /**
     * Returns a list of ALL volumes for the specified {@code cpg}.
     * 
     * @param cpg to retrieve volumes for the specific CPG.
     * @return the list of all volumes reported for the specified array, including snapshots, base volumes, etc.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    IList<TPDVolume> getVolumes(TPDCpg cpg) throws TPDException;

    /**
     * Returns a list of ALL volumes for the specified {@code objectSet}.
     * 
     * @param objectSet to retrieve volumes for the specific set.
     * @return the list of all volumes reported for the specified array, including snapshots, base volumes, etc.
     */
    IList<TPDVolume> getVolumes(TPDObjectSet objectSet);

    /**
     * Returns a list of ALL volumes of the set of volume names
     * 
     * @param storageArray to retrieve volumes for the names.
     * @param volumeNames set of volume names to get volumes for.
     * @param noParent boolean flag to exclude volumes that are copies of another volume.
     * @return the list of all volumes reported for the specified array, including snapshots, base volumes, etc.
     */
    IList<TPDVolume> getVolumes(TPDStorageArray storageArray, List<String> volumeNames, boolean noParent);

    /**
     * Returns a list of ALL volumes for the specified {@code host}.
     * 
     * @param host to retrieve volumes for the specific host.
     * @return the list of all volumes reported for the specified host, including snapshots, base volumes, etc. If no volumes are
     *         found, an empty list is returned.
     */
    IList<TPDVolume> getVolumes(TPDHost host);

    /**
     * Returns a list of active volumes for the specified {@code host}.
     * 
     * @param host to retrieve volumes for the specific host.
     * @return the list of all active volumes for the specified host.
     */
    IList<TPDVolume> getActiveVolumes(TPDHost host);

    /**
     * Returns a unique set of volumes from the {@code array} that can be used in remote copy. These volumes won't be top,
     * remote copy or busy volumes which also means that template volumes will not be included in the result set.
     * 
     * @param storageArray to retrieve remote copy volumes for.
     * @param permissionArrayUids UIDs of the arrays that must all support read-write remote copy snapshots for writable
     *        virtual copies to be allowed.
     * @param domain the domain to take the volumes from, or null for all volumes of the array.
     * @param usedVolumeUIDs UIDs of volumes already in use; these volumes (and, when read-write snapshots are allowed, the
     *        writable volumes of their families) are excluded.
     * @param removedVolUIDs UIDs of volumes being removed; these are offered even when their current state would reject them.
     * @param policy RCOPY_CONFIG_TYPE value specifying policies to accept for the volumes
     * @return the list of unique {@link TPDVolume} objects that meet the criteria described by the arguments.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    List<TPDVolume> getRemoteCopyAllowedVolumes(TPDStorageArray storageArray, Collection<String> permissionArrayUids,
    		String domain, Collection<String> usedVolumeUIDs, Collection<String> removedVolUIDs, TPDRCopyConfigType policy,
    		boolean backup) throws TPDException;

    /**
     * Indicates if the array currently is managing the volume or not.
     * 
     * @param storageArray to check the volume for
     * @param volumeName to check
     * @return true if the volume is known to be managed by the storage array or not.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    boolean isVolumeExists(TPDStorageArray storageArray, String volumeName) throws TPDException;

    /**
     * Returns any volume, vv set or template vvsets whose name matches the list passed in as a parameter.
     * 
     * @param storageArray to look for the volume or group.
     * @param volumeNames to look for.
     * @return the matching volume objects, volume sets or template vvsets. May return an empty list if nothing is found.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    IList<TPDVolume> getVolumes(TPDStorageArray storageArray, List<String> volumeNames) throws TPDException;

    /**
     * Returns any volume, vv set or template vvsets whose name matches the list passed in as a parameter.
     * 
     * @param storageArray to look for the volume or group.
     * @param volumeName to look for. This should be an exact match.
     * @return the matching volume objects, volume sets or template vvsets. May return null if nothing is found.
     */
    TPDVolume getVolumeByName(TPDStorageArray storageArray, String volumeName);

    /**
     * Returns any volume, vv set or template vvsets whose name matches the list passed in as a parameter.
     * 
     * @param systemWWN of the storage array to retrieve the volume for.
     * @param volumeName to look for. This should be an exact match.
     * @return the matching volume objects, volume sets or template vvsets. May return null if nothing is found.
     */
    TPDVolume getVolumeByName(String systemWWN, String volumeName);

    /**
     * Returns a list of volumes for the specified {@code names}.
     * 
     * @param storageArray to retrieve volumes from
     * @param names of the volumes
     * @return the list of all volumes reported for the specified array, including snapshots, base volumes, etc. If no
     *         volumes/names are found, an empty list is returned.
     */
    IList<TPDVolume> getVolumesByName(TPDStorageArray storageArray, Collection<String> names);

    /**
     * Returns any volume, vv set or template vvsets whose name matches the list passed in as a parameter.
     * 
     * @param storageArray to look for the volume or group.
     * @param volumeID to look for. This should be an exact match.
     * @return the matching volume objects, volume sets or template vvsets. May return null if nothing is found.
     */
    TPDVolume getVolumeByID(TPDStorageArray storageArray, long volumeID);

    /**
     * Retrieves the volume whose WWN attribute matches the WWN specified in the parameter
     * 
     * @param storageArray to look in for the wwn for.
     * @param wwn value to look for.
     * @return the matching volume object, otherwise null if not found.
     */
    TPDBaseObject getVolumeByWWN(TPDStorageArray storageArray, BigInteger wwn);

    /**
     * Returns a list of all volumes that match the specified provisioning type.
     * 
     * @param storageArray to look in for the volume.
     * @param provType to look for.
     * @return the list of all volumes that match the specified type, or null if no matching array objects were found.
     */
    IList<TPDVolume> getVolumesByProvType(TPDStorageArray storageArray, TPDTpType provType);

    /**
     * Returns the overall worst state for all the known volumes.
     * 
     * @return the overall state for all volumes, or UNKNOWN if no values are reported.
     */
    TPDOverallState getWorstVolumesState() throws TPDException;

    /**
     * Retrieves a Map of hosts and host sets exported volume is exported to.
     * 
     * @param volume to return hosts for.
     * @return a Map containing a list of both all host sets and host objects that have been configured with VLUN entries for this
     *         specified volume, otherwise an empty Map will be returned.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    TPDExported getExportedHostsAndSets(TPDVolume volume) throws TPDException;

    /**
     * Retrieves a Map of all hosts and host sets the volumes of the specified volume set are exported to.
     * 
     * @param volumeSet to retrieve the hosts and host sets for.
     * @return a Map containing a the list of both host sets and host objects the specified volume set is exported to.
     */
    TPDExported getExportedHostsAndSets(TPDObjectSet volumeSet);

    /**
     * Retrieves a list of all exported volume sets and exported volumes for the specified host.
     * 
     * @param host to retrieve the exported volumes and sets for.
     * @return a Map containing a the list of both volume sets and volume objects exported to the specified host.
     */
    TPDExported getExportedVolumesAndSets(TPDHost host);

    /**
     * Returns physical and virtual copies for the specified volume.
     * 
     * @param volume to retrieve copies for.
     * @return the list of physical and virtual volume copies for the specified volume, or null if no copies are found.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    FancyCollection<TPDVolume> getCopies(TPDVolume volume) throws TPDException;

    /**
     * Number of physical and virtual copies for the specified volume.
     * 
     * @param volume to retrieve number of copies for.
     * @return the count of physical and virtual volume copies for the specified volume, or 0 if no copies are found.
     */
    int getCopiesCount(TPDVolume volume);

    /**
     * Number of Virtual copies for the specified volume.
     * 
     * @param volume to retrieve number of copies for.
     * @return the count of virtual volume copies for the specified volume, or 0 if no copies are found.
     */
    int getVCopiesCount(TPDVolume volume);

    /**
     * Number of physical copies for the specified volume.
     * 
     * @param volume to retrieve number of copies for.
     * @return the count of physical volume copies for the specified volume, or 0 if no copies are found.
     */
    int getPCopiesCount(TPDVolume volume);

    /**
     * Returns parent volume if specified volume is virtual copy, physical copy or remotecopy copy. If base volume parent is null
     * 
     * @param volume of which we want to find out parents.
     * @return parent volume.
     */
    TPDBaseObject getParent(TPDVolume volume);

    /**
     * * Returns rcopy copy volumes for all volumes of systemName array.
     * 
     * @param volumes for which copies are to be found.
     * @param includeChildren specifies whether the remote copy children of the volumes are added to the list as well.
     */
    Map<String, List<TPDVolume>> getRCopyCopies(List<TPDVolume> volumes, boolean includeChildren) throws TPDException;

    /**
     * Returns the list of detailed volumes for the specified array returning BASE volumes only if {@code baseVolumes} is true,
     * and exported volumes if {@code exportedVolumes} is true.
     * 
     * @param storageArray to retrieve the volumes for.
     * @param exportedVolumes if true, filter out non-exported volumes.
     * @param baseVolumes if true, filter out non-base volumes.
     * @return the list of detailed volumes per the specified condition, or null if no volumes are reported.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    IList<TPDVolume> getExportedVolumes(TPDStorageArray storageArray, boolean exportedVolumes, boolean baseVolumes)
            throws TPDException;

    /**
     * Returns the counts of the virtual volume per device type.
     * 
     * @param storageArray to retrieve the volume counts for.
     * @return the TPDVolumeCounts objects matching the specified criteria, or an empty TPDVolumeCounts object if no virtual
     *         volumes are found for {@code devType}.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    TPDVolumeCounts getVolumeCounts(TPDStorageArray storageArray, boolean excludeNoneDomain) throws TPDException;

    /**
     * Retrieves the status of all VVs for the specified array for all used CPGs in map for specified disks.
     * 
     * @param storageArray to retrieve the counts for.
     * @return list of TPDHealthCounts by health for the storage array.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    Map<TPDDevType, TPDHealthCounts> getVolumeHealthCountsByDevice(TPDStorageArray storageArray) throws TPDException;

    /**
     * Retrieves the overall status of the specified array's volumes, returned per device type.
     * 
     * @param storageArray to retrieve the volumes for
     * @return list by volume count, of based volumes, snapshots and RCOPY volumes.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    Map<TPDDevType, TPDVolumeAllocation> getVolumeAllocation(TPDStorageArray storageArray) throws TPDException;

    /**
     * Returns the map of volume allocations by RAID type for each vv type
     * 
     * @param storageArray to retrieve the volumes for.
     * @return map of details of volume allocations by Raid type.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    Map<TPDRaid, TPDVolumeAllocation> getVolumeAllocationByRaid(TPDStorageArray storageArray) throws TPDException;

    /**
     * Returns the list of allocated volumes grouped by RAID type
     * 
     * @param storageArray to retrieve the volumes for.
     * @return the list of volumes (used and allocated) for the specified array, grouped by RAID level.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    Map<TPDRaid, TPDVolumeAllocation> getThinVolumeAllocationByRaid(TPDStorageArray storageArray) throws TPDException;

    /**
     * Retrieves the amount of thin volume space used for the specified array (allocated but not used by the host).
     * 
     * @param storageArray to retrieve the volumes allocations for.
     * @return the list of allocated volume space not used by the host, grouped by device type and interator, for the specified
     *         array.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    Map<TPDDevType, TPDVolumeAllocation> getThinVolumeAllocation(TPDStorageArray storageArray) throws TPDException;

    /**
     * Retrieves the amount of thin volume space used for the specified array (allocated but not used by the host)
     * 
     * @param storageArray to retrieve the volumes allocations for.
     * @return the list of allocated volume space and space not used by the host, grouped by device type and interator, for the
     *         specified array.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     * @deprecated Use thin provisioning reports instead.
     */
    @Deprecated
    Map<TPDDevType, TPDVolumeSpaceSaving> getAllThinVolumeAllocation(TPDStorageArray storageArray) throws TPDException;

    /**
     * Retrieves the SPACESAVE summary for a TPVV.
     * 
     * @param volume to retrieve the information for.
     * @return the list of allocated volume space for this tpvv grouped by allocation type.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    Map<TPDDevType, TPDVolumeSpaceSaving> getSnapshotSavingsVVFamily(TPDVolume volume) throws TPDException;

    /**
     * Returns a list of volumes for the specified {@code names}.
     * 
     * @param storageArray to retrieve volumes from
     * @param names of the volumes
     * @return the list of matching volumes reported for the specified array.
     */
    IList<TPDVolume> getVolumesByNames(TPDStorageArray storageArray, Collection<String> names);

    // =========================================================================
    // === LDs ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * Returns all LDs for a given cpg.
     * 
     * @param cpg to retrieve LDs for. These might include both dedicated/legacy cpg objects as well as pooled/multi-pool one.
     * @return a list of all LDs for the specified CPG.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    List<TPDLd> getLds(TPDCpg cpg) throws TPDException;

    /**
     * Returns the overall worst state for all the known LDs.
     * 
     * @return the overall state for LDs, or UNKNOWN if no values are reported.
     */
    TPDOverallState getWorstLdsState() throws TPDException;

    // =========================================================================
    // === Templates ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * Retrieves a list of configured templates for the specified storage array.
     * 
     * @param storageArray to retrieve the list of templates for.
     * @return the list of all templates reported for the specified array, or null if no data is reported for the specified
     *         array.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    @Nullable
    IList<TPDTemplate> getTemplates(TPDStorageArray storageArray) throws TPDException;

    /**
     * This API retrieves a list of templates vv sets configured for vasa 2.0 Currently supported only on basic templates.
     * 
     * @param storageArray to retrieve the list of templates for.
     * @return the list of all templates volume templates reported for the specified array, or an empty list if no data is
     *         reported for the specified array.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    IList<TPDTemplateVolume> getVolumeTemplates(TPDStorageArray storageArray) throws TPDException;

    /**
     * Gets a list of volume templates for the specified domain.
     * 
     * @param domain to retrieve volume templates for.
     * @return the list of all templates reported for a given domain, or an empty list if no data is reported for the specified
     *         array.
     */
    List<TPDTemplateVolume> getVolumeTemplates(TPDDomain domain) throws TPDException;

    /**
     * This API retrieves a list of templates vv sets configured for vasa 2.0. Currently supported only on basic templates.
     * 
     * @param storageArray to retrieve the list of templates for.
     * @param noneDomain if true, leave out templates that name a CPG which is in a domain.
     * @return the list of all templates reported for the specified array, or null if no data is reported for the specified array.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    List<TPDTemplateVolume> getVolumeTemplates(TPDStorageArray storageArray, boolean noneDomain)
            throws TPDException;

    /**
     * This API retrieves the domain in which the volume template's vv set configured for vasa 2.0. returns the domain name
     * otherwise empty string.
     * 
     * @param volumeTemplate to retrieve the domain for.
     * @return the domain name, otherwise an empty string.
     */
    String getVolumeTemplateDomain(TPDTemplateVolume volumeTemplate);

    /**
     * Indicates if the array currently has the specified template associated with it.
     * 
     * @param storageArray to check the template for
     * @param name to check.
     * @return true if the template is known to currently exist, and false otherwise.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    boolean isTemplateExists(TPDStorageArray storageArray, String name) throws TPDException;

    // =========================================================================
    // === Adaptive Optimization Configurations (AO Configs) ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * Returns a list of all known AO Configs for the {@code storageArray}.
     * 
     * @param storageArray to retrieve the AO Configs for.
     * @return the list of all AO Configs configured on the specified array, or an empty list if there are none.
     */
    IList<TPDAOConfiguration> getAdaptiveOptimizationConfigs(TPDStorageArray storageArray);

    /**
     * Retrieves the specific AO Config from the array.
     * 
     * @param storageArray to get the AO Config for.
     * @param name of the AO config to retrieve.
     * @return null if the AO config is not found, otherwise that objecr.
     */
    TPDAOConfiguration getAdaptiveOptimizationConfigByName(TPDStorageArray storageArray, String name);

    /**
     * Retrieves the specific AO Configuration object for the specified CPG, or null if the CPG does not have an AO config
     * associated to it.
     * 
     * @param cpg to retrieve the matching AO Configuration for.
     * @return null if the CPG exists, but AO Configuration does not, otherwise, the matching AO Configuration for that CPG.
     */
    TPDAOConfiguration getAdaptiveOptimizationConfig(TPDCpg cpg);

    /**
     * Indicates if the AO Config exists for the specified {@code array} or not.
     * 
     * @param storageArray to check the template for
     * @param name to check.
     * @return true if the template is known to currently exist, and false otherwise.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    boolean isAdaptiveOptimizationConfigExists(TPDStorageArray storageArray, String name) throws TPDException;

    /**
     * Retrieves the specific AO Configuration object matching the specified AO Configuration ID, or null if the CPG does not
     * have an AO config associated to it.
     * 
     * @param arrayUID - for which we need to retrieve the collected data.
     * @param id to retrieve the AO Configuration object for.
     * @return null if the CPG exists, but AO Configuration does not, otherwise, the matching AO Configuration for that CPG.
     */
    TPDAOConfiguration getAdaptiveOptimizationConfig(String arrayUID, long id);

    /**
     * Returns the list of CPGs for each of the passed-in AO Configurations.
     * 
     * @param arrayUID - for which we need to retrieve the collected data.
     * @param id to retrieve the purposed CPGs for.
     * @return an empty list if no CPGs match the specified AO Configuration, otherwise the list of suitable CPGs.
     */
    List<TPDCpg> getAdaptiveOptimizationConfigCpgs(String arrayUID, long id);

    // =========================================================================
    // === root CHANNEL MAPS ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * Returns channel map for a given volume from the database given that Pool or LD channel map policy is set to it.
     * 
     * @param volume
     * @return the Channel map in form of a matrix of LDs and disks by node.
     */
    TPDVolumeChMap getVolumeChMap(TPDVolume volume) throws TPDException;

    /**
     * Returns list of volumes channel map for a given CPG
     * 
     * @param cpg
     * @return list the list of volumes Channel maps
     */
    List<TPDVolumeChMap> getVolumesChMaps(TPDCpg cpg) throws TPDException;

    // -----------------------------------------------------------------------------------------------------

    /**
     * Returns estimated space for ldSettings.
     * 
     * @param storageArray to get the space for.
     * @param ldSettings object.
     * @return the table summarizing the estimated space for the virtual volume.
     */
    Optional<TPDEstimatedSpace> getEstimatedSpace(TPDStorageArray storageArray, TPDLdSettingsOp ldSettings)
            throws TPDException;

    /**
     * Retrieves the estimated space for a purposed CPG for a storage array.
     * 
     * @param storageArray to retrieve the LD settings for.
     * @param cpg CPG to get the estimated space for.
     * @return null if the submitted data is invalid, otherwise the TPDEstimatedSpace object containing that information.
     * @throws TPDException If we are unable to retrieve that information from the SQL database.
     */
    TPDBaseObject getEstimatedSpace(TPDStorageArray storageArray, TPDCpg cpg) throws TPDException;

    // =========================================================================
    // === PROVISIONING ACTIONS (e.g. VLUNs, CPGs) ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * Creates a new volume export (VLUN). This is used to present a volume out to a managed host.
     * 
     * @param storageArray to create the vlun on.
     * @param setVlun configuration parameters for the new volume export.
     * @throws TPDException If we were unable to create the VLUN on the array.
     */
    void createVLUN(TPDStorageArray storageArray, TPDCreateVlun setVlun) throws TPDException;

    /**
     * Creates new volume exports (VLUN) to present volumes out to managed hosts.
     * 
     * @param storageArray to create the vluns on.
     * @param setVluns configuration parameters for the new volume exports.
     * @throws TPDMultipleException If we were unable to create all the requested VLUNs on the array. This may be because of
     *         permissions, attempting to create a VLUN that is already configured, or typos in the LUN request. The
     *         {@code TPDMultipleException} boiled up will provide details about which VLUN(s) requests were bogus and why.
     */
    void createVLUNs(TPDStorageArray storageArray, List<TPDCreateVlun> setVluns) throws TPDMultipleException;

    /**
     * Removes a volume export (VLUN), removing the presentation of the volume from host. This is used to un-present a volume
     * from a managed host.
     * 
     * @param vlun to remove.
     * @param noVCN whether to skip the VLUN change notification (VCN) on removal.
     * @throws TPDException If we were unable to remove the VLUN on the array.
     */
    void removeVLUN(TPDVlun vlun, boolean noVCN) throws TPDException;

    /**
     * Removes a volume exports (VLUN), removing the presentation of the volumes from host. This is used to un-present volumes
     * from a managed host.
     * 
     * @param vlunList to remove.
     * @param noVCN whether to skip the VLUN change notification (VCN) on removal.
     * @throws TPDException If we were unable to remove the VLUN(s) on the array.
     */
    void removeVLUNs(List<TPDVlun> vlunList, boolean noVCN) throws TPDException;

    /**
     * Creates a CPG on the storage array.
     * 
     * @param storageArray to create the CPG on.
     * @param setCpg to be created.
     * @throws TPDException If we were unable to create the CPG on the array.
     */
    void createCpg(TPDStorageArray storageArray, TPDCreateCpg setCpg) throws TPDException;

    /**
     * Modifies a CPG on the storage array.
     * 
     * @param cpg to modify.
     * @param setCpg to be modified.
     * @throws TPDException If we were unable to modify the CPG on the array.
     */
    void modifyCpg(TPDCpg cpg, TPDSetCpg setCpg) throws TPDException;

    /**
     * removes a CPG on the storage array.
     * 
     * @param cpg to remove
     * @param removeLds whether to remove the CPG's LDs as well.
     * @throws TPDException If we were unable to remove the CPG on the array.
     */
    void removeCpg(TPDCpg cpg, boolean removeLds) throws TPDException;

    /**
     * Compacts a CPG on the storage array.
     * 
     * @param cpg to compact.
     * @param createCompactCpg parameters for the CPG to be compacted.
     * @throws TPDException If we were unable to compact the CPG on the array.
     */
    void compactCpg(TPDCpg cpg, TPDCompactCpg createCompactCpg) throws TPDException, TPDWarning;

    /**
     * Checks the burstiness parameters as part of enforcing burstiness as a policy when creating a schedule.
     * 
     * @param arrayUID of the array to check the policy on.
     * @param createSchedule object containing the policy to check.
     * @throws TPDException If the specified schedule does not conform to the enforced burstiness policy.
     */
    void checkScheduleBurstiness(String arrayUID, TPDCreateSchedule createSchedule) throws TPDException;

    /**
     * Schedules a compact CPG action.
     * 
     * @param cpgList CPGs to compact.
     * @param createCompactCpg parameters for the CPG to be compacted.
     * @param createSchedule describing the schedule to compact the CPGs on.
     * @throws TPDException If we were unable to schedule the compaction action on the array.
     */
    void scheduleCompactCpg(List<TPDBaseObject> cpgList, TPDCompactCpg createCompactCpg, TPDCreateSchedule createSchedule)
            throws TPDException;

    /**
     * Checks a compact CPG operation.
     * 
     * @param cpg to compact.
     * @param createCompactCpg parameters for the CPG to be compacted.
     * @throws TPDException If the specified schedule does not conform to the enforced policy for volume compaction.
     */
    String checkCompactCpg(TPDCpg cpg, TPDCompactCpg createCompactCpg) throws TPDException;

    // =========================================================================
    // === PROVISIONING ACTIONS (e.g. Volumes, Snapshots) ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * Retrieves the LD settings for the specified storage array, as configured.
     * 
     * @param storageArray to retrieve the LD settings for.
     * @return null if the submitted data is invalid, otherwise the LD settings for those arguments.
     */
    TPDLdSettings getLdSettings(TPDStorageArray storageArray);

    /**
     * This API determines if the specified volume (VV) ID is available for use or not.
     * 
     * @param storageArray to check the array for.
     * @param id to check the status of.
     * @return true if the specified volume ID is available for use by the storage array in regards to other LDs, CPGs, VVs,
     *         etc. The provided {@code id} is checked against LDs, CPGs, VVs, and schedules.
     */
    boolean isVolumeIdAllowed(TPDStorageArray storageArray, long id);

    /**
     * This API determines if the specified volume (VV) IDs of {@code id}, {@code id+1}, {@code id+2} up to the count of
     * {@code volumeId + volumeCount - 1} are available for use or not.
     * 
     * @param storageArray to check the array for.
     * @param id starting id to check the status of.
     * @param count the number of sequential volume ids starting with {@code id}.
     * @return true if the specified volume IDs are available for use by the storage array in regards to other LDs, CPGs, VVs,
     *         etc. The provided {@code id} is checked against LDs, CPGs, VVs, and schedules.
     */
    boolean isVolumeIdAllowed(TPDStorageArray storageArray, long id, int count);

    /**
     * Creates the specified volume on the array.
     * 
     * @param storageArray to create the volume on.
     * @param createSetVolume volume object indicating the parameters to configure for this volume.
     * @throws TPDException if we unable to create the storage array.
     */
    void createVolume(TPDStorageArray storageArray, TPDCreateVolumeFP createSetVolume) throws TPDException;

    /**
     * Creates the specified volume on the array.
     * 
     * @param storageArray to create the volume on.
     * @param createSetVolume volume object indicating the parameters to configure for this volume.
     * @throws TPDException if we unable to create the storage array.
     */
    void createVolume(TPDStorageArray storageArray, TPDCreateVolumeTPVV createSetVolume) throws TPDException;

    /**
     * Modifies the parameters for the specified volume (VV).
     * 
     * @param volume volume to modify the parameters for
     * @param setVolume object containing the modified parameters.
     * @throws TPDException If we unable to modify the volume on the storage array.
     */
    void modifyVolume(TPDVolume volume, TPDSetVolumeFP setVolume) throws TPDException;

    /**
     * Modifies the parameters for the specified volume (VV).
     * 
     * @param volume volume to modify the parameters for
     * @param setVolume object containing the modified parameters.
     * @throws TPDException If we unable to modify the volume on the storage array.
     */
    void modifyVolume(TPDVolume volume, TPDSetVolumeTPVV setVolume) throws TPDException;

    /**
     * Simple utility method to facilitate indicating if a volume migration/tune action is allowed for it.
     * 
     * @param volume to check.
     * @return true if this volume can support being migrated or tuned, or false if tuning is not currently configured.
     * @throws TPDException if we are unable to determine the status of that volume.
     */
    boolean isTuneAllowed(TPDVolume volume) throws TPDException;

    /**
     * Restarts the tuning action(task) on the array for the specified volume (VV).
     * 
     * @param volume to tune
     * @throws TPDException If we unable to tune the volume on the storage array.
     */
    void restartTuneVolume(TPDVolume volume) throws TPDException;

    /**
     * Rollback the tuning of the specified volume on the array.
     * 
     * @param volume to tune
     * @throws TPDException If we unable to tune the volume on the storage array.
     */
    void rollbackTuneVolume(TPDVolume volume) throws TPDException;

    /**
     * Tunes the specified volume on the array.
     * 
     * @param volume to tune
     * @param tuneVolume parameters object containing the modified parameters.
     * @throws TPDException if we unable to tune the volume on the storage array.
     */
    void tuneVolume(TPDVolume volume, TPDTuneVolumeAL tuneVolume) throws TPDException;

    /**
     * Tunes the specified volume on the array.
     * 
     * @param volume to tune
     * @param tuneVolume parameters object containing the modified parameters.
     * @throws TPDException if we unable to tune the volume on the storage array.
     */
    void tuneVolume(TPDVolume volume, TPDTuneVolumeFP tuneVolume) throws TPDException;

    /**
     * Tunes the specified volume on the array.
     * 
     * @param volume to tune
     * @param tuneVolume parameters object containing the modified parameters.
     * @throws TPDException if we unable to tune the volume on the storage array.
     */
    void tuneVolume(TPDVolume volume, TPDTuneVolumeTPVV tuneVolume) throws TPDException;

    /**
     * Tunes the specified volume on the array.
     * 
     * @param volume to tune
     * @param tuneVolume parameters object containing the modified parameters.
     * @throws TPDException if we unable to tune the volume on the storage array.
     */
    void tuneVolume(TPDVolume volume, TPDTuneVolumeTpTypeConversion tuneVolume) throws TPDException;

    /**
     * Indicates if fat conversion operation is allowed or not.
     * 
     * @param volume - volume to get the remaining volume information.
     * @throws TPDException if we are unable to determine the operation
     */
    boolean isFatConversionAllowed(TPDVolume volume) throws TPDException;

    /**
     * Indicates if dedupe conversion operation is allowed or not.
     * 
     * @param volume - based volume to get the remaining volume information.
     * @param compressionChanging whether the conversion changes compression.
     * @param dedupChanging whether the conversion changes dedup.
     * @throws TPDException if we are unable to determine the operation
     */
    boolean isDedupeConversionAllowed(TPDVolume volume, boolean compressionChanging, boolean dedupChanging) throws TPDException;

    /**
     * Indicates if thin conversion operation is allowed or not.
     * 
     * @param volume - based volume to get the remaining volume information.
     * @param isCompressionChanging whether the conversion changes compression.
     * @param isDedupChanging whether the conversion changes dedup.
     * @throws TPDException if we are unable to determine the operation
     */
    boolean isThinConversionAllowed(TPDVolume volume, boolean isCompressionChanging, boolean isDedupChanging) throws TPDException;

    /**
     * Indicates if virtual copy operation is allowed on option.
     * 
     * @param volume - to get the remaining volume information.
     * @return true if Virtual copy operation is allowed
     * @throws TPDException if we are unable to determine the operation
     */
    boolean isVirtualCopyAllowed(TPDVolume volume) throws TPDException;

    /**
     * Creates a read-only virtual copy of the specified volume on the array.
     * 
     * @param createParams volume object indicating the parameters to configure for the virtual copy.
     * @throws TPDException If we unable to create the Virtual copy of the volume on the storage array.
     */
    void createVirtualCopy(TPDCreateVirtualCopy createParams) throws TPDException;

    /**
     * Creates a scheduled task to virtually copy a volume.
     * 
     * @param createParams virtual copy parameters for the volume clone.
     * @param schedule to perform the virtual copy on.
     * @throws TPDException If we unable to schedule the virtual copy of the volume on the storage array.
     */
    void scheduleVirtualCopy(TPDCreateVirtualCopy createParams, TPDCreateSchedule schedule) throws TPDException;

    /**
     * Creates one or more virtual copies of specified volumes.
     * 
     * @param createParams parameter for the volumes to snapshot.
     * @throws TPDException If we unable to create a virtual copy of the volume on the storage array.
     */
    void createVirtualCopyGroup(TPDCreateVirtualCopyGroup createParams) throws TPDException;

    /**
     * Modifies the parameters for the specified volume (VV).
     * 
     * @param vv to modify the parameters for
     * @param setVc object containing the modified parameters.
     * @throws TPDException If we unable to modify the volume on the storage array.
     */
    void modifyVirtualCopy(TPDVolume vv, TPDSetVirtualCopy setVc) throws TPDException;

    /**
     * Promotes the cVV back onto its parent.
     * 
     * @param operation specifying the virtual copy to promote.
     * @throws TPDException If we unable to promote the volume copy on the storage array.
     */
    void promoteVirtualCopy(TPDPromoteCopy operation) throws TPDException;

    /**
     * Indicates if physical copy operation is allowed or not.
     * 
     * @param baseVolume - based volume to get the remaining volume information.
     * @param destination volume of the physical copy.
     * @return true if allowed
     * @throws TPDException if we are unable to determine the operation
     */
    boolean isPhysicalCopyAllowed(TPDVolume baseVolume, TPDVolume destination) throws TPDException;

    /**
     * Indicates if physical copy operation is allowed or not.
     * 
     * @param baseVolume - based volume to get the remaining volume information.
     * @param destination volume of the physical copy.
     * @param checkParent flag to indicate if the source volume should be checked as well
     * @return true if allowed
     * @throws TPDException if we are unable to determine the operation
     */
    boolean isPhysicalCopyAllowed(TPDVolume baseVolume, TPDVolume destination, boolean checkParent) throws TPDException;

    /**
     * Indicates if physical copy operation is allowed or not for the active effector.
     * 
     * @param volume any volume not necessarily a base volume.
     * @return true if allowed
     * @throws TPDException if we are unable to determine the operation
     */
    boolean isPhysicalCopyAllowed(TPDVolume volume) throws TPDException;

    /**
     * Creates a physical copy of the specified volume on the array.
     * 
     * @param volume volume object to copy
     * @param pcVolume destination Volume for physical copy.
     * @param saveSnapshot the save-snapshot flag passed on to the copy operation.
     * @param priority the priority of the copy operation.
     * @throws TPDException if we unable to create the physical copy of the volume on the storage array.
     */
    void createPhysicalCopy(TPDVolume volume, TPDVolume pcVolume, boolean saveSnapshot, TPDOpXlatType priority)
            throws TPDException;

    /**
     * Modifies the parameters for the specified snapshot volume.
     * 
     * @param volume snapshot volume to modify
     * @param snapshotName the new name of the snapshot
     * @param zeroDetect whether zero detect is set on a thin copy (may be null to not change property)
     * @throws TPDException if we unable to modify the snapshot to know status.
     */
    void modifyPhysicalCopy(TPDVolume volume, String snapshotName, Boolean zeroDetect) throws TPDException;

    /**
     * Service API to resync the volume.
     * 
     * @param volume to resync
     * @param saveSnapshot the save-snapshot flag passed on to the resync.
     * @throws TPDException if we unable to tune the volume on the storage array.
     */
    void resyncPhysicalCopy(TPDVolume volume, boolean saveSnapshot) throws TPDException;

    /**
     * Promote the pcVV back onto its parent.
     * 
     * @param volume to promote
     * @throws TPDException if we unable to promote the volume copy on the storage array.
     */
    void promotePhysicalCopy(TPDVolume volume) throws TPDException;

    /**
     * Suspend operation is performed on the parentVV.
     * 
     * @param volume to stop
     * @throws TPDException if we unable to suspend the physical copy on the storage array.
     */
    void stopPhysicalCopy(TPDVolume volume) throws TPDException;

    /**
     * Remove allowed option
     *
     * @param parentVolume - parent volume if specified volume is physical copy or virtual copy.
     * @param volume - to get the remaining volume copy information.
     * @return true if Physical Copy operation is allowed.
     * @throws TPDException if we are unable to determine the operation
     */
    boolean isRemoveAllowed(TPDVolume parentVolume, TPDVolume volume) throws TPDException;

    /**
     * Removes the list of specified volumes from the storage array.
     * 
     * @param volumes to remove from the array.
     * @param removeLds whether to remove the volumes' LDs as well.
     * @param cascade to recursively remove them (delete all children, etc)
     * @throws TPDException if we are unable to delete the volumes on the array
     */
    void removeVolumes(List<TPDVolume> volumes, boolean removeLds, boolean cascade)
            throws TPDException, TPDMultipleException;

    /**
     * Removes the specified template from the storage array.
     * 
     * @param template to remove from the array.
     * @throws TPDException if we are unable to delete the volumes on the array
     */
    void removeTemplate(TPDTemplate template) throws TPDException;

    /**
     * Creates a volume template on the storage array.
     * 
     * @param storageArray to create the template on.
     * @param createParams to be created.
     * @throws TPDException If we were unable to create the template on the array.
     */
    void createVolumeTemplate(TPDStorageArray storageArray, TPDCreateSetTemplateVolumeBase createParams)
            throws TPDException;

    /**
     * Creates a volume template on the storage array.
     * 
     * @param storageArray to create the template on.
     * @param createParams to be created.
     * @throws TPDException If we were unable to create the template on the array.
     */
    void createVolumeTemplate(TPDStorageArray storageArray, TPDCreateSetTemplateVolumeTPVV createParams)
            throws TPDException;

    /**
     * Modifies the properties of a given volume template.
     * 
     * @param volumeTemplate to modify
     * @param modifyParams to be set -- requires IS_VOLUME_TEMPLATE and appropriate provisioning type attributes.
     * @throws TPDException If the property modification task could not be configured
     */
    void modifyVolumeTemplate(TPDTemplateVolume volumeTemplate, TPDCreateSetTemplateVolumeTPVV modifyParams)
            throws TPDException;

    /*
     * Request to create an adaptive optimization configuration in the Array.
     * 
     * @param storageArray - array to create the configuration on.
     * 
     * @param aoConfig - adaptive optimization configuration to be created.
     * 
     * @throws TPDException - Thrown if the CL command returned an error on the current attempt.
     */
    void createAdaptiveOptimizationConfig(TPDStorageArray storageArray, TPDCreateAOConfiguration aoConfig)
            throws TPDException;

    /**
     * Request to modify an existing adaptive optimization configuration in the Array.
     * 
     * @param aoConfig - AO Configuration to be modified
     * @param modifyParams - Modifications to be set on AO Configuration.
     * @throws TPDException - thrown if the CL command failed to modify the AO Configuration
     */
    void modifyAdaptiveOptimizationConfig(TPDAOConfiguration aoConfig, TPDModifyAOConfiguration modifyParams)
            throws TPDException;

    /**
     * Request to remove an adaptive optimization configuration from the Array.
     * 
     * @param aoConfig - AO Configuration to be removed in the Array.
     * @throws TPDException - Unable to call CL to remove the AO Configuration
     */
    void removeAdaptiveOptimizationConfig(TPDAOConfiguration aoConfig) throws TPDException;

    /**
     * Request to start an adaptive optimization configuration on the Array.
     * 
     * @param aoConfig - AO Configuration to be started on the Array.
     * @param runParams - Start parameters to be used for the AO configuration start operation.
     * 
     * @throws TPDException - Unable to call CL to start the AO Configuration
     * @return Task id of the started AO configuration task on the array.
     */
    long startAdaptiveOptimizationConfig(TPDAOConfiguration aoConfig, TPDStartAOConfiguration runParams)
            throws TPDException;

    /**
     * Request to start an adaptive optimization configuration on the Array.
     * 
     * @param aoConfig - AO Configuration to be started on the Array.
     * @param runParams - Start parameters to be used for the AO configuration start operation.
     * 
     * @throws TPDException - Unable to call CL to schedule the AO Configuration start
     */
    void scheduleStartAdaptiveOptimizationConfig(TPDAOConfiguration aoConfig, TPDStartAOConfiguration runParams,
            TPDCreateSchedule schedSettings) throws TPDException;

    // =========================================================================
    // === PROVISIONING HELPERS ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * This API will return the source parent volume for its cvv
     * 
     * @param cVol - CVV
     * @return source parent volume
     * @throws TPDException if we are unable to get the base volume from parsable show -cpvv
     */
    TPDVolume getBaseVolume(TPDVolume cVol) throws TPDException;

    /**
     * Returns true if there is atleast one virtual copy.
     * 
     * @param volume
     * @return true/false
     */
    boolean hasVirtualCopy(TPDVolume volume);

    // =========================================================================
    // === QOS ACTIONS ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * Returns all QoS objects for the array.
     * 
     * @param storageArray to retrieve the QoS objects for.
     * @return IList of all QOS rules on this specified array.
     */
    IList<TPDQos> getQos(TPDStorageArray storageArray);

    /**
     * Returns a single QoS rule based on the host/vv sets passed in as parameters
     * 
     * @param objectSet - object set to get the QOS rules for.
     * @return null if none found, the specific QoS rule for the given host/vv set if found.
     */
    TPDQos getQosByVvSet(TPDObjectSet objectSet);

    /**
     * Returns a single QoS rule based on the domain passed in as parameter
     * 
     * @param boSetObject - base object to get the QOS rules for.
     * @return null if none found, the specific QoS rule for the given domain if found.
     */
    TPDQos getQoSByDomain(TPDBaseSetObject boSetObject);

    /**
     * determines quality of service for a given system
     * 
     * @param storageArray to retrieve the QoS objects for.
     * @param target key attribute of the quality of service rule.
     * @return true if a matching quality of service rule exists.
     */
    boolean hasQos(String storageArray, String target);

    /**
     * Creates a quality-of-service rule on the array.
     * 
     * @param storageArray to create the QoS rule on.
     * @param setQos IS_QOS object to use for properties for the new QoS rule
     * @throws TPDException if we are unable to create the QoS rule.
     */
    void createQos(TPDStorageArray storageArray, TPDSetQos setQos) throws TPDException;

    /**
     * Modifies a quality-of-service rule on the array.
     * 
     * @param storageArray to modify the QoS rule on.
     * @param setQos IS_QOS object to use for properties for the QoS rule.
     * @throws TPDException if we are unable to modify the QoS rule
     */
    void modifyQos(TPDStorageArray storageArray, TPDSetQos setQos) throws TPDException;

    /**
     * This API removes the quality of service rules set against the entity
     * 
     * @param qos rules to remove.
     * @throws TPDException if the rules cannot be removed.
     */
    void removeQos(TPDQos qos) throws TPDException;

    // =========================================================================
    // === OTHER ACTIONS ===

    // -----------------------------------------------------------------------------------------------------

    /**
     * Add/change volume comment
     * 
     * @param baseVolume - based volume
     * @param comment - to update
     * @throws TPDException if we are unable to determine the operation
     */
    void setComment(TPDVolume baseVolume, String comment) throws TPDException;

    /**
     * This API retrieves the list of volume serves included in sets for given volume.
     * 
     * @param volume
     * @return List<TPDObjectSet(vvset)>
     */
    List<TPDObjectSet> getVVsetByVolume(TPDVolume volume) throws TPDException;

    /**
     * Determines if the specified volume (VV) can be deduped (i.e. demoted to dedicated shared) or not. This API checks the
     * volumes state to ensure that this specified volume is not currently snapshotted, busy, or otherwise rendered
     * un-reliable.
     * 
     * @param volume to check
     * @throws TPDException if we unable to convert the volume on the storage array.
     */
    void checkDedupEstimateVolume(TPDVolume volume) throws TPDException;

    /**
     * Determines if the specified volumes (VVs) can be deduped (i.e. demoted to 'dedicated shared') or not.
     * 
     * @param volumes to check if ready for dedupe.
     * @throws TPDException if we unable to convert the volume on the storage array.
     */
    void checkDedupEstimateVolumes(List<TPDBaseObject> volumes) throws TPDException;

    /**
     * Determines if the specified compression can be estimated.
     * 
     * @param baseVolume to check
     * @throws TPDException if we are unable to determine the operation
     */
    void checkCompressionEstimateVolume(TPDVolume baseVolume) throws TPDException;

    /**
     * Checks to see if the specified volumes are ready to be converted to dedupe dedicated volumes.
     * 
     * @param volumes to be converted.
     * @throws TPDException if we are unable to check the volumes.
     */
    void checkCompressionEstimateVolumes(List<TPDBaseObject> volumes) throws TPDException;

    /**
     * Refresh a volume with the given CPG.
     * <p>
     * </>This API performs multiple tasks in one API call. It converts a volume full fat base volume to tpvv type base volume. It
     * also converts a TPVV-dds or TPVV-cpvv volume to tpvv type base volume with snapshots.
     * </p>
     * 
     * @param cpg cpg to create the new base volume of type tpvv.
     * @param volume source volume which is converted into a new tpvv type base volume.
     * @throws TPDException if we are unable to refresh the volume.
     */
    void refreshVolumeCpg(TPDCpg cpg, TPDVolume volume) throws TPDException;

    /**
     * Returns true, if at least one of the storage systems has a federation license.
     * 
     * @param systemNames - Collection of storage systems.
     * @return true or false.
     */
    boolean atLeastOneSystemHasFederationLicense(Collection<String> systemNames);

    // =========================================================================
    // === VVOLS APIs ===

    /**
     * Returns a list of ALL VVols for all storage arrays.
     *
     * @return all the vvols for the domain, otherwise an empty list.
     */
    IList<TPDVvol> getVVols();

    /**
     * Returns a list of ALL VVols for all storage arrays.
     *
     * @param storageArray to retrieve VVols for
     * @return the list of all VVols reported for the specified array, including snapshots, base VVols, etc. If no volumes are
     *         found, empty list is returned.
     */
    IList<TPDVvol> getVVols(TPDStorageArray storageArray);

    /**
     * Returns a list of ALL VVols capable VMs on all storage arrays.
     *
     * @return list of VVol capable VMs on all the storage arrays.
     */
    IList<TPDVirtualMachine> getVirtualMachines();

    /**
     * Returns a list of ALL VVol capable VMs for all storage arrays.
     *
     * @param storageArray to retrieve VMs for
     * @return the list of all VVols reported for the specified array.
     */
    IList<TPDVirtualMachine> getVirtualMachines(TPDStorageArray storageArray);

    /**
     * Returns a list of ALL storage container VVol entities for all storage arrays.
     *
     * @return list of storage containers on all the storage arrays.
     */
    IList<TPDStorageContainer> getStorageContainers();

    /**
     * Returns a list of ALL storage container VVol entities for all storage arrays.
     *
     * @param storageArray to retrieve the storage containers for
     * @return the list of all VVols storage containers reported for the specified array.
     */
    IList<TPDStorageContainer> getStorageContainers(TPDStorageArray storageArray);

    /**
     * Creates the specified storage container on the array.
     *
     * @param storageArray to create the storage container on.
     * @param scParams create storage container specifications.
     * @throws TPDException if we unable to create the storage container.
     */
    void createStorageContainer(TPDStorageArray storageArray, TPDCreateStorageContainer scParams) throws TPDException;


    /**
     * Updates the specified storage container on the array.
     *
     * @param storageArray to create the storage container on.
     * @param scUID of the storage container.
     * @param name stirage container name
     * @param newName new name for the storage container.
     * @param comment new comment for the storage container.
     * @throws TPDException if we unable to create the storage container.
     */
    void updateStorageContainer(TPDStorageArray storageArray, String scUID, String name,
                                String newName, String comment) throws TPDException;

    /**
     * Deletes the specified storage container on the array.
     *
     * @param storageContainer to delete on the storage container on.
     * @throws TPDException if we unable to delete the storage container.
     */
    void deleteStorageContainer(TPDStorageContainer storageContainer) throws TPDException, TPDMultipleException;
}
