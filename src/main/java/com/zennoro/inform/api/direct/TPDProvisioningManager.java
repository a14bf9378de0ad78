package com.zennoro.inform.api.direct;

import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.util.TPDValidationUtil;
import com.zennoro.inform.data.ao.TPDAOConfiguration;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.health.TPDHealthCounts;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.TPDLdSettings;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVlunPathSum;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.aggregate.TPDBaseVolumeCounts;
import com.zennoro.inform.data.provisioning.op.TPDLdSettingsOp;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDFilterUtil;
import com.zennoro.inform.data.util.TPDSearchUtil;
import com.zennoro.inform.datastore.PerRequestCache;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.datastore.immutable.IListCollector;
import com.zennoro.inform.datastore.immutable.Indexes;
import com.zennoro.inform.datastore.immutable.SeveralLists;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TPDProvisioningManager extends TPDNotificationManager implements TPDProvisioningManagerIfc {

    /**
     * Left null until the constructor replaces it with the synchronized map.
     */
    private Map<String, TPDLdSettings> settingsMap = null;
    private Set<String> usedRCBaseVolumesSet = new HashSet<>();

    private ConcurrentHashMap<TPDLdSettingsOp, UpdatingValue<TPDEstimatedSpace>> updatingEstimatedSpace = new ConcurrentHashMap<>();
    private ConcurrentHashMap<TPDCpg, UpdatingValue<TPDBaseObject>> updatingEstimatedSpaceByDiskPattern = new ConcurrentHashMap<>();

    private TPDProvisioningManager() {
        // The map is wrapped as synchronized because notification callbacks and request threads
        // may both reach it.
        settingsMap = Collections.synchronizedMap(new HashMap<>());
        // The manager registers for every notification type whose data its queries read, so cached
        // results can follow array changes.
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.CPG);
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.VOLUME);
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.LD);
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.VLUN);
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.SCSI_RSRV);
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.TEMPLATE);
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.AO);
        TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.QOS);
    }

    @Override
    public TPDManagerType getLoadType() {
        return TPDManagerType.PROVISIONING;
    }

    @Override
    public IList<TPDVlun> getVluns() throws TPDException {
        return TPDDataStoreHelper.getVluns();
    }

    @Override
    public IList<TPDVlun> getVluns(TPDStorageArray array) throws TPDException {
        return TPDDataStoreHelper.getVluns(array.getUID());
    }

    @Override
    public IList<TPDVlun> getVlunsByDomains(TPDStorageArray array, Set<String> domains) throws TPDException {
        return TPDDataStoreHelper.getVlunsByDomains(array.getUID(), domains);
    }

    @Override
    public IList<TPDVlun> getVluns(TPDStorageArray array, boolean active) throws TPDException {
        String arrayUID = array.getUID();
        if (active) {
            return TPDDataStoreHelper.getActiveVluns(arrayUID);
        } else {
            return TPDDataStoreHelper.getTemplateVluns(arrayUID);
        }
    }

    @Override
    public IList<TPDVlun> getVluns(TPDHost host) throws TPDException {
        Class classes[] = TPDDataStoreHelper.getVlunClasses();
        return getVluns(host, classes, true);
    }

    @Override
    public IList<TPDVlun> getVluns(TPDPort port) throws TPDException {
        String arrayUID = super.findArrayUID(port);
        if (arrayUID == null) {
            return null;
        }
        Class classes[] = TPDDataStoreHelper.getVlunClasses();
        return dataStore.get(classes, arrayUID, "getLpid", port.getLpid());
    }

    @Override
    public List<TPDVlun> getVluns(TPDVolume volume) throws TPDException {
        return getVluns(volume, true, true, true);
    }

    @Override
    public IList<TPDVlun> getVluns(boolean active) throws TPDException {
        // The two flags are complements, so exactly one VLUN class group is fetched: active or
        // template.
        Class classes[] = TPDDataStoreHelper.getVlunClasses(active, !active);
        return dataStore.get(classes);
    }

    @Override
    public IList<TPDVlun> getVluns(TPDHost host, boolean active) {
        return Indexes.VLUNS_BY_ARRAY_HOSTNAME_ACTIVE.get(host.getArrayUID(), host.getName(), active);
    }

    @Override
    public IList<TPDVlun> getVluns(TPDPort port, boolean active) throws TPDException {
        String arrayUID = super.findArrayUID(port);
        if (arrayUID == null) {
            return null;
        }
        Class classes[] = TPDDataStoreHelper.getVlunClasses(active, !active);
        return dataStore.get(classes, arrayUID, "getLpid", port.getLpid());
    }

    @Override
    public List<TPDVlun> getVluns(TPDVolume volume, boolean active) {
        // Asking for active VLUNs excludes templates; asking for inactive ones includes both
        // template kinds the three flags select.
        return getVluns(volume, active, !active, !active);
    }

    @Override
    public long getNextVlunNumber(TPDPort port) throws TPDException {
        // getVluns(port) returns null when the port's array cannot be found; that null is passed
        // on unchanged.
        IList<TPDVlun> vluns = getVluns(port);
        // LUN numbering starts at 0 when 0 is a valid LUN ID for the target, otherwise at 1.
        return calcNextLunNumber(vluns, isValidLunID(port, 0) ? 0 : 1);
    }

    @Override
    public long getNextVlunNumber(TPDHost host) throws TPDException {
        IList<TPDVlun> vluns = getVluns(host);
        return calcNextLunNumber(vluns, isValidLunID(host, 0) ? 0 : 1);
    }

    @Override
    public long getNextVlunNumber(TPDObjectSet hostSet) throws TPDException {
        List<TPDVlun> vluns = getHostSetVluns(hostSet);
        return calcNextLunNumber(vluns, isValidLunID(hostSet, 0) ? 0 : 1);
    }

    @Override
    public boolean isVlunNumberAvailable(TPDPort port, long vlunID) throws TPDException {
        IList<TPDVlun> vluns = getVluns(port);
        return TPDSearchUtil.isVlunNumberAvailable(vluns, vlunID);
    }

    @Override
    public boolean isVlunNumberAvailable(TPDHost host, long vlunID) throws TPDException {
        IList<TPDVlun> vluns = getVluns(host);
        return TPDSearchUtil.isVlunNumberAvailable(vluns, vlunID);
    }

    @Override
    public boolean isVlunNumberAvailable(TPDObjectSet hostSet, long vlunID) throws TPDException {
        List<TPDVlun> vluns = getHostSetVluns(hostSet);
        return TPDSearchUtil.isVlunNumberAvailable(vluns, vlunID);
    }

    @Override
    public boolean isVlunNumberValid(TPDHost host, long vlunID) throws TPDException {
        return isValidLunID(host, vlunID);
    }

    @Override
    public boolean isVlunNumberValid(TPDObjectSet hostSet, long vlunID) throws TPDException {
        return isValidLunID(hostSet, vlunID);
    }

    @Override
    public IList<TPDVlun> getActiveVluns(TPDVlun template) throws TPDException {
        // Only a template (inactive) VLUN carries active UIDs; an active VLUN or null gives null,
        // not an empty list.
        if (template != null && !template.isActive()) {
            List<String> activeUIDs = template.getActiveUIDs();
            if (activeUIDs == null) {
                return null;
            }

            return dataStore.get(activeUIDs);
        }

        return null;
    }

    @Override
    @Nullable
    public TPDVlun getTemplateVlun(TPDVlun active) throws TPDException {
        // The parent UID of a VLUN is its array UID, so only that array's templates are searched;
        // the first template listing this UID wins.
        String arrayUID = active.getParentUID();
        IList<TPDVlun> templates = TPDDataStoreHelper.getTemplateVluns(arrayUID);
        String activeUID = active.getUID();

        for (TPDVlun template : templates) {
            final List<String> activeUIDs = template.getActiveUIDs();
            if (activeUIDs != null && activeUIDs.contains(activeUID)) {
                return template;
            }
        }
        return null;
    }

    @Override
    public IList<TPDVlunPathSum> getVlunsPathSum(TPDHost host) throws TPDException {
        return dataStore.get(TPDVlunPathSum.class, host.getParentUID(), "getHostName", host.getName());
    }

    @Override
    public IList<TPDVlunPathSum> getVlunsPathSum(TPDVolume volume) throws TPDException {
        return dataStore.get(TPDVlunPathSum.class, volume.getParentUID(), "getVolumeName", volume.getName());
    }

    @Override
    public IList<TPDVlunPathSum> getVlunsPathSum(TPDObjectSet set) throws TPDException {
        // Only host sets and volume sets have path sums; any other set type gives null, as does a
        // set with no members.
        if (set.getType() != TPDObjectSetType.HOST && set.getType() != TPDObjectSetType.VOLUME) {
            return null;
        }
        List<String> setMembers = set.getMembers();
        if (setMembers == null || setMembers.isEmpty()) {
            return null;
        }
        // create a map to hold the pathsum entries
        Map<String, TPDVlunPathSum> pathsMap = null;
        if (set.getType() == TPDObjectSetType.HOST) {
            pathsMap = dataStore.map(TPDVlunPathSum.class, set.getParentUID(), "getHostName", setMembers);
        } else {
            pathsMap = dataStore.map(TPDVlunPathSum.class, set.getParentUID(), "getVolumeName", setMembers);
        }
        // Path sums are kept only where an active VLUN of the set exists; if the set has no active
        // list, the result is null rather than empty.
        List<TPDVlun> activeVluns = getVluns(set, true);
        if (activeVluns == null) {
            return null;
        }

        List<TPDVlunPathSum> filteredPaths = new ArrayList<>();
        for (TPDVlun activeVlun : activeVluns) {
            // Entries are removed rather than read, so two active VLUNs that map to the same
            // path-sum UID add that path only once.
            TPDVlunPathSum path = pathsMap.remove(activeVlun.makeVlunPathSumUID());
            if (path != null) {
                filteredPaths.add(path);
            }
        }
        return IList.adapt(filteredPaths);
    }

    @Override
    public List<TPDVlun> getVluns(TPDObjectSet set, boolean active) throws TPDException {
        if (set.getType() != TPDObjectSetType.HOST && set.getType() != TPDObjectSetType.VOLUME) {
            return null;
        }
        String searchMethod = null;
        if (set.getType() == TPDObjectSetType.HOST) {
            searchMethod = "getHostName";
        } else {
            searchMethod = "getVolumeName";
        }
        // Set exports are stored as template VLUNs named by the set's command name; the list is
        // cloned because the caller may change the returned list when active is false.
        List<TPDVlun> setTemplates = dataStore.get(TPDVlun.class, set.getParentUID(), searchMethod, set.getCmdName()).cloneList();

        if (!active) {
            return setTemplates;
        }

        // Each template's active VLUNs are gathered; templates that are active already or have no
        // active UIDs add nothing.
        List<TPDVlun> setActive = new ArrayList<>();
        for (TPDVlun template : setTemplates) {
            IList<TPDVlun> temp = getActiveVluns(template);
            if (temp != null) {
                temp.addTo(setActive);
            }
        }

        return setActive;
    }

    @Override
    public boolean isExported(TPDObjectSet volSet) throws TPDException {
        List<TPDVlun> vluns = getVluns(volSet, false);
        if (vluns != null && vluns.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    @Nonnull
    public IList<TPDCpg> getCpgs(@Nonnull TPDStorageArray array) {
        return dataStore.get(TPDCpg.class,array.getUID());
    }

    @Override
    public IList<TPDCpg> getCpgs(TPDDomain domain) throws TPDException {
        return TPDDataStoreHelper.getByDomain(TPDCpg.class, domain);
    }

    @Override
    public IList<TPDCpg> getCpgs(String domainName) throws TPDException {
        return dataStore.getByDomain(TPDCpg.class, domainName);
    }

    @Override
    public List<TPDCpg> getCpgs(TPDStorageArray array, TPDDevType devType, TPDDevSpeed devSpeed) throws TPDException {
        return TPDFilterUtil.filterCpgs(getCpgs(array), devType, devSpeed);
    }

    @Override
    public TPDCpg getCpg(TPDVolume volume, boolean user) throws TPDException {
        TPDCpg usrCpg = null;
        TPDCpg cpyCpg = null;
        long usrCpgID = volume.getUserCpgID();
        long cpyCpgID = volume.getCopyCpgID();

        // An ID of -1 means the volume has no CPG of that kind; if both are -1 no lookup is done
        // and null is returned.
        if(usrCpgID != -1 || cpyCpgID != -1) {
            String arrayUID = volume.getParentUID();
            IList<TPDCpg> cpgs = dataStore.get(TPDCpg.class, arrayUID);
            for (TPDCpg cpg : cpgs) {
                if (cpg.getID() == usrCpgID) {
                    usrCpg = cpg;
                }
                if (cpg.getID() == cpyCpgID) {
                    cpyCpg = cpg;
                }

                // The loop stops early only when both CPGs are found; when one ID is -1 it always
                // runs over every CPG of the array.
                if (usrCpg != null && cpyCpg != null) {
                    break;
                }
            }
        }
        if (user) {
            return usrCpg;
        }
        return cpyCpg;
    }

    @Override
    public TPDCpg getCpgByName(TPDStorageArray array, String name) {
        return dataStore.getByName(TPDCpg.class, array.getUID(), name);
    }

    @Override
    public TPDCpg getCpgByID(TPDStorageArray array, long id) {
        return dataStore.getById(TPDCpg.class, array.getUID(), id);
    }

    @Override
    public boolean isCpgExists(TPDStorageArray array, String name) throws TPDException {
        return dataStore.containsWithName(TPDCpg.class, array.getUID(), name);
    }

    @Override
    public TPDOverallState getWorstCpgsState() throws TPDException {
        return statesTracker.getWorstCpgsStateGlobal();
    }

    @Override
    public Map<TPDRaid, TPDBaseVolumeCounts> getCpgVolumeCountsByRaid(TPDStorageArray array) throws TPDException {
        IList<TPDVolume> volumes = getVolumes(array);
        return makeCpgVolumeCountsByRaid(volumes);
    }

    @Override
    public Map<TPDDevType, TPDHealthCounts> getCpgHealthCountsByDevice(TPDStorageArray array) throws TPDException {
        IList<TPDCpg> cpgs = getCpgs(array);
        return makeHealthCountsByDevice(cpgs);
    }

    @Override
    public IList<TPDVolume> getVolumes() throws TPDException {
        return dataStore.get(TPDVolume.class);
    }

    @Override
    public IList<TPDVolume> getVolumesExcludeNoneDomain(boolean noParent) throws TPDException {
        IList<TPDVolume> volumes = dataStore.getWithDomain(TPDVolume.class);
        if (!noParent) {
            return volumes;
        }

        return IList.adapt(filterOutChildren(volumes));
    }

    @Override
    @Nullable
    public IList<TPDVolume> getVolumes(TPDStorageArray array) {
        if (array == null) {
            return null;
        }
        return dataStore.get(TPDVolume.class, array.getUID());
    }

    @Override
    public IList<TPDVolume> getThinVolumes(TPDStorageArray array) throws TPDException {
        return dataStore.get(TPDVolume.class, array.getUID(), "isThinProvisioned", true);
    }

    @Override
    public IList<TPDVolume> getVolumes(TPDStorageArray array, boolean noParent) throws TPDException {
        IList<TPDVolume> volumes = dataStore.get(TPDVolume.class, array.getUID());
        if (!noParent) {
            return IList.adapt(volumes);
        }
        return IList.adapt(filterOutChildren(volumes));
    }

    @Override
    public IList<TPDVolume> getRemoteCopyVolumes(TPDStorageArray array) throws TPDException {
        return TPDFilterUtil.filterRCopyVolumes(getVolumes(array));
    }

    @Override
    public IList<TPDVolume> getVolumesByDomains(TPDStorageArray array, boolean noParent, Set<String> domains) throws TPDException {
        IList<TPDVolume> volumes = IList.adapt(dataStore.getByDomains(TPDVolume.class, array.getUID(), domains));
        if (!noParent) {
            return volumes;
        }
        // The list is already adapted above, so the filtered result needs no second adapt.
        return filterOutChildren(volumes);
    }

    @Override
    public TPDBaseObject getVolume(TPDVlun vlun) throws TPDException {
        return dataStore.getByName(TPDVolume.class, vlun.getParentUID(), vlun.getVolumeName());
    }

    private IList<TPDVolume> _getVolumes(final TPDCpg cpg) throws TPDException {
        String arrayUID = cpg.getParentUID();
        // Arrays below version 2.3.1 get an empty list rather than an index lookup.
        if (!TPDValidationUtil.isValidVersion(arrayUID, "2.3.1", null)) {
            return IList.empty();
        }

        long cpgID = cpg.getID();
        SeveralLists<TPDVolume> sl = new SeveralLists<>();
        sl.concatIlist( Indexes.VOLUMESBY_ARRAY_COPYCPGID.get(cpg.getArrayUID(), cpgID) );
        sl.concatIlist( Indexes.VOLUMESBY_ARRAY_USERCPGID.get(cpg.getArrayUID(), cpgID) );
        // A volume whose user CPG and copy CPG are both this CPG appears in both indexes;
        // distinct() keeps it once.
        return sl.stream().distinct().collect(IList.collector());
    }

    @Override
    public List<TPDBaseObject> getVolumesForAO(TPDAOConfiguration aoCfg) throws TPDException {
        if (aoCfg == null) {
            return null;
        }
        String arrayUID = aoCfg.getParentUID();

        // These hold CPG names, not IDs; tiers without a name are skipped, so an empty config
        // gives an empty list.
        List<String> cpgIds = new ArrayList<>();
        if (aoCfg.getTier0cpgName() != null) {
            cpgIds.add(aoCfg.getTier0cpgName());
        }
        if (aoCfg.getTier1cpgName() != null) {
            cpgIds.add(aoCfg.getTier1cpgName());
        }
        if (aoCfg.getTier2cpgName() != null) {
            cpgIds.add(aoCfg.getTier2cpgName());
        }
        // Use a set for no duplicates
        Set<TPDBaseObject> objects = new HashSet<>();
        IList<TPDCpg> cpgs = dataStore.getByNames(TPDCpg.class, arrayUID, cpgIds);
        // Collect the volumes of every tier CPG
        for (TPDCpg cpg : cpgs) {
            getVolumes(cpg).addTo(objects);
        }
        return new ArrayList<>(objects);
    }

    @Override
    public IList<TPDVolume> getVolumes(final TPDCpg cpg) throws TPDException {
        try {
            // Results are cached per request under the CPG UID, so repeated calls in one request,
            // such as one per tier CPG in getVolumesForAO, run the two index lookups only once.
            return PerRequestCache.getOrCreate(new Callable<IList<TPDVolume>>() {
                @Override
                public IList<TPDVolume> call() throws Exception {
                    return  _getVolumes(cpg);
                }
            }, "getVolumes(cpg)", cpg.getUID());
        } catch (InvocationTargetException e) {
            throw new TPDException(e);
        }
    }

    @Override
    public IList<TPDVolume> getVolumes(TPDObjectSet objectSet) {
        String parentUID = objectSet.getParentUID();
        if (objectSet.getType() == TPDObjectSetType.VOLUME) {
            // An empty volume set gives null rather than an empty list.
            if (objectSet.isEmpty()) {
                return null;
            }
            return dataStore.getByNames(TPDVolume.class, parentUID, objectSet.getMembers());
        } else if (objectSet.getType() == TPDObjectSetType.HOST) {
            // Host sets have no members that are volumes, so the volumes are those exported to the
            // set by name.
            IList<TPDVolume> exported = dataStore.get(TPDVolume.class, parentUID, "isExported", true);
            String hostSetName = objectSet.getName();
            return exported.stream().filter((v) -> v.isExportedToHostSet(hostSetName)).collect(IListCollector.collector());
        }
        return null;
    }

    @Override
    public IList<TPDVolume> getVolumes(TPDStorageArray array, List<String> names, boolean noParent) {
        IList<TPDVolume> volumes = dataStore.getByNames(TPDVolume.class, array.getUID(), names);
        if (!noParent) {
            return volumes;
        }
        return IList.adapt(filterOutChildren(volumes));
    }

    @Override
    public IList<TPDVolume> getVolumes(TPDHost host) {
        IList<TPDVolume> exported = dataStore.get(TPDVolume.class, host.getParentUID(), "isExported", true);
        String hostName = host.getName();
        return exported.stream().filter((v) -> v.isExportedToHost(hostName)).collect(IList.collector());
    }

    @Override
    @Nullable
    public IList<TPDVolume> getActiveVolumes(TPDHost host) {
        // The index lookup is keyed by array UID, host name and the active flag; a null result is
        // passed on as null.
        IList<TPDVlun> activeVluns = getVluns(host, true);
        if (activeVluns == null) {
            return null;
        }
        // Several VLUNs can expose one volume, so names go into a set to look each volume up once.
        Set<String> vvNames = activeVluns.stream().map(TPDVlun::getVolumeName).collect(Collectors.toSet());
        return dataStore.getByNames(TPDVolume.class, host.getParentUID(), vvNames);
    }

}
