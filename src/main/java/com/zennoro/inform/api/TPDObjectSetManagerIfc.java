package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.pm.TPDPMPreview;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Manages object sets (such as host and volume sets) per array or domain, with create, modify,
 * remove and copy operations.
 */
public interface TPDObjectSetManagerIfc extends TPDNotificationManagerIfc {

    /**
     * Set types that can be used on the given array.
     */
    List<TPDObjectSetType> getAvailableSetTypes(TPDStorageArray _ss);

    /**
     * Finds the set type op translation entry by numeric id on the given array.
     */
    TPDOpXlatType findSetTypesOpXlat(TPDStorageArray storageArray, int opXlatId);

    IList<TPDObjectSet> getObjectSets();

    IList<TPDObjectSet> getObjectSets(TPDObjectSetType _setType);

    IList<TPDObjectSet> getObjectSets(TPDStorageArray _ss);

    IList<TPDObjectSet> getObjectSets(TPDStorageArray _ss, TPDObjectSetType _setType);

    /**
     * Restricts results to sets in the given domain names.
     */
    IList<TPDObjectSet> getObjectSetsByDomains(TPDStorageArray _ss, Set<String> _domains);

    IList<TPDObjectSet> getObjectSetsByDomains(TPDStorageArray _ss, TPDObjectSetType _setType, Set<String> _domains);

    /**
     * The flag excludes sets that have no domain.
     */
    IList<TPDObjectSet> getObjectSets(TPDStorageArray _ss, TPDObjectSetType _setType, boolean excludeNoneDomain);

    /**
     * Looks up one set by name and type within an array.
     */
    TPDObjectSet getObjectSet(TPDStorageArray _ss, String name, TPDObjectSetType _type);

    List<TPDObjectSet> getObjectSets(TPDStorageArray _ss, List<String> _setNames, TPDObjectSetType _setType);

    /**
     * Get domain host set list for specific domain. If the domain is "All" foke domain "SYS:0:-1" then
     * return all objects
     * 
     * @param _domain
     * @return list of domain host set, otherwise an empty list
     */
    IList<TPDObjectSet> getObjectSets(TPDDomain _domain);

    /**
     * Get domain host set list for specific domain. If the domain is "All" foke domain "SYS:0:-1" then
     * return all objects
     * 
     * @param domainName
     * @return list of domain host set, otherwise an empty list
     */
    IList<TPDObjectSet> getObjectSets(String domainName);

    /**
     * Get object list for specific domain. If the domain is "All" foke domain "SYS:0:-1" then return all
     * objects
     * 
     * @param _domain
     * @param _type
     * @return list of objects, otherwise an empty list
     */
    List<TPDObjectSet> getObjectSets(TPDDomain _domain, TPDObjectSetType _type);

    /**
     * Get object list for specific domain and set type. If the domain is "All" foke domain "SYS:0:-1"
     * then return all objects
     * 
     * @param domainName
     * @param _setType
     * @return list of objects, otherwise an empty list
     */
    List<TPDObjectSet> getObjectSets(String domainName, TPDObjectSetType _setType);

    /**
     * Counts sets of one type, by array or by domain.
     */
    int countObjectSets(TPDStorageArray _ss, TPDObjectSetType _type);

    int countObjectSets(TPDDomain domain, TPDObjectSetType _type);

    /**
     * Create and edit checks take a single volume or a list of base objects, matching the
     * allowed-set queries below.
     */
    boolean isCreateVolumeSetAllowed(TPDVolume volume);

    boolean isCreateVolumeSetAllowed(List<TPDBaseObject> volumes);

    void createObjectSet(TPDStorageArray array, TPDCreateObjectSet createObjectSet) throws TPDException;

    /**
     * Unlike createObjectSet, this also returns the created set.
     */
    TPDObjectSet createAndGetObjectSet(TPDStorageArray _sto, TPDCreateObjectSet _create3parObjectSet) throws TPDException;

    void removeObjectSet(TPDObjectSet objectSet) throws TPDException;

    boolean isEditVolumeSetAllowed(TPDVolume _selectedObject);

    boolean isEditVolumeSetAllowed(List<TPDBaseObject> _selectedVolumes);

    List<TPDBaseObject> getAllowedVolumeSets(TPDVolume _selectedObjectData);

    List<TPDBaseObject> getAllowedVolumeSets(List<TPDBaseObject> _selectedVolumes);

    /**
     * Host set checks mirror the volume set checks above.
     */
    boolean isEditHostSetAllowed(TPDHost _selectedObjectData);

    boolean isEditHostSetAllowed(List<TPDBaseObject> hosts);

    List<TPDBaseObject> getAllowedHostSets(TPDHost _selectedObjectData);

    List<TPDBaseObject> getAllowedHostSets(List<TPDBaseObject> hosts);

    void modifyObjectSet(TPDObjectSet objectSet, TPDSetObjectSet setObjectSet) throws TPDException;

    /**
     * The flag also removes the set's VLUN templates first; the single-argument overload takes no such flag.
     */
    void removeObjectSet(TPDObjectSet _selectedObject, boolean removeVlunTemplates) throws TPDException;

    /**
     * Copy methods work from source array to target array for one set type.
     */
    Collection<TPDBaseObject> availableCopySets(TPDStorageArray ssSource, TPDStorageArray ssTarget, TPDObjectSetType setType, List<TPDBaseObject> domains,
            boolean includeNoDomain);

    /**
     * Previews a set copy without changing either array.
     */
    TPDPMPreview previewCopySets(TPDStorageArray ssSource, TPDStorageArray ssTarget, Collection<TPDObjectSet> setData, TPDObjectSetType setType, boolean copyToEquivalentDomain);

    Collection<TPDBaseObject> copySets(TPDStorageArray ssSource, TPDStorageArray ssTarget, Collection<TPDObjectSet> setData, TPDObjectSetType setType, boolean copyToEquivalentDomain) throws TPDException;

    /**
     * Tests whether a set with this name and type exists on the array.
     */
    boolean isObjectSetExists(TPDStorageArray array, String name, TPDObjectSetType setType) throws TPDException;

    /**
     * Syncs host sets from source to target, returning the resulting objects.
     */
    Collection<TPDBaseObject> syncHostSets(TPDStorageArray ssSource, TPDStorageArray ssTarget, Collection<TPDObjectSet> setData) throws TPDException;

}
