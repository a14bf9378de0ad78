/*
 * Serves provisioning queries and commands for storage arrays. Most read methods answer from the
 * shared data store, its prebuilt Indexes and a per-request cache. Create, modify, tune, copy and
 * remove methods resolve a TPDConnector through apiAdapter from the object's array UID and send
 * operation objects to it. The constructor subscribes the instance to CPG, volume, LD, VLUN, SCSI
 * reservation, template, AO and QoS notifications, and the class's own fields are a per-array
 * LD-settings cache and two maps of self-expiring estimated-space values. Multi-volume removal
 * groups volumes by array, retries while each pass makes progress and deletes freed LDs in a
 * second phase; aggregation helpers fold volumes or CPGs into maps keyed by device type or RAID,
 * with the UNKNOWN key holding the totals.
 */
package com.zennoro.inform.api.direct;

import com.hp.tpd.share.UpdatingValue;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.api.internal.util.TPDFederationManagerUtil;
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
import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDApiUtil;
import com.zennoro.inform.api.TPDArrayManagerIfc;
import com.zennoro.inform.api.TPDConstant;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.TPDOperation;
import com.zennoro.inform.api.TPDVolumeNamePattern;
import com.zennoro.inform.api.definition.operation.base.TPDOperationUtil;
import com.zennoro.inform.api.definition.operation.provisioning.TPDSetQosDef;
import com.zennoro.inform.api.internal.util.TPDPollExecutorUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.TPDCliConnector;
import com.zennoro.inform.data.ao.op.TPDCreateAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDModifyAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDSmartModifyAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDStartAOConfiguration;
import com.zennoro.inform.data.array.TPDLicense;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDBaseSetObject;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.base.op.TPDSingleParamOp;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.TPDEventSeverity;
import com.zennoro.inform.data.event.internal.TPDComponentID;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.exception.TPDPartialException;
import com.zennoro.inform.data.exception.TPDWarning;
import com.zennoro.inform.data.health.TPDAlertCounts;
import com.zennoro.inform.data.health.TPDOverallStateCounts;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHostPath;
import com.zennoro.inform.data.host.TPDISCSIHostPath;
import com.zennoro.inform.data.layout.TPDVolumeChMap;
import com.zennoro.inform.data.layout.TPDVolumeLdMap;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDObjectSetOp;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDProvisioningObject;
import com.zennoro.inform.data.provisioning.TPDQos;
import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.data.provisioning.TPDSpace;
import com.zennoro.inform.data.provisioning.TPDTemplate;
import com.zennoro.inform.data.provisioning.TPDTemplateCPG;
import com.zennoro.inform.data.provisioning.TPDTemplateLD;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;
import com.zennoro.inform.data.provisioning.TPDTemplateVolume;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVolSpaceUsage;
import com.zennoro.inform.data.provisioning.TPDVolumeSpace;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.provisioning.aggregate.TPDExported;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeAllocation;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeCounts;
import com.zennoro.inform.data.provisioning.aggregate.TPDVolumeSpaceSaving;
import com.zennoro.inform.data.provisioning.compact.TPDCompactedLdIfc;
import com.zennoro.inform.data.provisioning.op.TPDCheckVolume;
import com.zennoro.inform.data.provisioning.op.TPDCompactCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreatePCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopyGroup;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDDescriptorsVolumeOp;
import com.zennoro.inform.data.provisioning.op.TPDPromoteCopy;
import com.zennoro.inform.data.provisioning.op.TPDRemoveLd;
import com.zennoro.inform.data.provisioning.op.TPDRemoveVlun;
import com.zennoro.inform.data.provisioning.op.TPDResyncPCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetCpg;
import com.zennoro.inform.data.provisioning.op.TPDSetQos;
import com.zennoro.inform.data.provisioning.op.TPDSetVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDSetVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeAL;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDTuneVolumeTpTypeConversion;
import com.zennoro.inform.data.provisioning.op.TPDVolumeLdSettingsTemplateOp;
import com.zennoro.inform.data.rc.TPDRCopyConfigType;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.task.TPDTaskState;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCommandUtil;
import com.zennoro.inform.data.util.TPDLdSettingsUtil;
import com.zennoro.inform.data.util.TPDMapUtil;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvol;
import com.zennoro.inform.data.vvol.TPDVvolDetail;
import com.zennoro.inform.data.vvol.op.TPDCreateStorageContainer;
import com.zennoro.inform.data.vvol.op.TPDSCModifyFlag;
import com.zennoro.inform.data.vvol.op.TPDSetStorageContainer;
import com.zennoro.inform.datastore.immutable.FancyCollection;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Collection;
import java.util.Optional;
import java.util.Stack;
import org.apache.commons.lang3.StringUtils;

/**
 * Default implementation of {@link TPDProvisioningManagerIfc}
 *
 * Manager for volume provisioning work on an array: modify, tune, virtual copy, physical copy and
 * removal. Each operation first looks up the connector from the volume's parent UID, and when no
 * connector is found the call quietly does nothing.
 */
public class TPDProvisioningManager extends TPDNotificationManager implements TPDProvisioningManagerIfc {

    /**
     * LD settings per array UID, filled on first use by getLdSettings(String) and read by
     * modifyCpg and createVolumeTemplate. Nothing in this class removes entries, so each array's
     * settings are fetched once as long as they are non-null. The constructor replaces this null
     * with a synchronized map.
     */
    private Map<String, TPDLdSettings> settingsMap = null;

    /**
     * One self-refreshing estimate per LD-settings request, created on demand by
     * getEstimatedSpace(TPDStorageArray, TPDLdSettingsOp). The expire listener registered there
     * removes the entry, so the next request for equal settings builds a new UpdatingValue. A
     * concurrent map lets computeIfAbsent create at most one value per key under parallel calls.
     */
    private ConcurrentHashMap<TPDLdSettingsOp, UpdatingValue<TPDEstimatedSpace>> updatingEstimatedSpace = new ConcurrentHashMap<>();
    /**
     * Same scheme as updatingEstimatedSpace, but keyed by CPG and filled by
     * getEstimatedSpace(TPDStorageArray, TPDCpg) with estimates built from the CPG's
     * snapshot-growth parameters.
     */
    private ConcurrentHashMap<TPDCpg, UpdatingValue<TPDBaseObject>> updatingEstimatedSpaceByDiskPattern = new ConcurrentHashMap<>();

    /**
     * Registers this instance with the notification tracker for eight notification types. The
     * settings map is synchronized because getLdSettings reads and writes it without any other
     * locking.
     */
    private TPDProvisioningManager() {
        settingsMap = Collections.synchronizedMap(new HashMap<>());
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

    /**
     * The flag picks exactly one of two disjoint groups: active VLUNs when true, template VLUNs
     * when false. This overload cannot return both.
     */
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
        // Uses every VLUN class and includes sets. VLUNs whose host name is one of the host's set
        // names, written with the object-set prefix, are returned along with those made to the
        // host by name.
        Class classes[] = TPDDataStoreHelper.getVlunClasses();
        return getVluns(host, classes, true);
    }

    @Override
    public IList<TPDVlun> getVluns(TPDPort port) throws TPDException {
        // Returns null, not an empty list, when the port's array cannot be resolved. Otherwise
        // VLUNs of every class are matched on the port's LPID.
        String arrayUID = super.findArrayUID(port);
        if (arrayUID == null) {
            return null;
        }
        Class classes[] = TPDDataStoreHelper.getVlunClasses();
        return dataStore.get(classes, arrayUID, "getLpid", port.getLpid());
    }

    @Override
    public List<TPDVlun> getVluns(TPDVolume volume) throws TPDException {
        // Collects active VLUNs, the volume's own templates and the templates of every volume set
        // holding it into one list. That list is cached for the current request.
        return getVluns(volume, true, true, true);
    }

    @Override
    public IList<TPDVlun> getVluns(boolean active) throws TPDException {
        // The two flags passed to getVlunClasses are always opposite, so the result covers one
        // kind only: active VLUNs for true, templates for false, across all arrays.
        Class classes[] = TPDDataStoreHelper.getVlunClasses(active, !active);
        return dataStore.get(classes);
    }

    @Override
    public IList<TPDVlun> getVluns(TPDHost host, boolean active) {
        // Answered from an index keyed by array, host name and active flag. Unlike
        // getVluns(TPDHost), it does not search under the host's set names and declares no
        // exception.
        return Indexes.VLUNS_BY_ARRAY_HOSTNAME_ACTIVE.get(host.getArrayUID(), host.getName(), active);
    }

    @Override
    public IList<TPDVlun> getVluns(TPDPort port, boolean active) throws TPDException {
        String arrayUID = super.findArrayUID(port);
        if (arrayUID == null) {
            return null;
        }
        // Same as getVluns(TPDPort) but limited to one kind through the opposite flags. Null when
        // the port's array cannot be found.
        Class classes[] = TPDDataStoreHelper.getVlunClasses(active, !active);
        return dataStore.get(classes, arrayUID, "getLpid", port.getLpid());
    }

    @Override
    public List<TPDVlun> getVluns(TPDVolume volume, boolean active) {
        // active true gives only active VLUNs. false gives the volume's templates together with
        // templates of its volume sets, but no active ones.
        return getVluns(volume, active, !active, !active);
    }

    @Override
    public long getNextVlunNumber(TPDPort port) throws TPDException {
        // The search starts at LUN 0 when 0 is valid for the port and at 1 otherwise; for an FC
        // port with persona 5 or 8 the minimum is 1. A null VLUN list from an unresolved array
        // makes calcNextLunNumber return the minimum.
        IList<TPDVlun> vluns = getVluns(port);
        return calcNextLunNumber(vluns, isValidLunID(port, 0) ? 0 : 1);
    }

    @Override
    public long getNextVlunNumber(TPDHost host) throws TPDException {
        // Host VLUNs include those found under its set names, so a LUN already used by a set
        // export is not offered again. The minimum is 0 unless the host has persona 7.
        IList<TPDVlun> vluns = getVluns(host);
        return calcNextLunNumber(vluns, isValidLunID(host, 0) ? 0 : 1);
    }

    @Override
    public long getNextVlunNumber(TPDObjectSet hostSet) throws TPDException {
        // VLUNs are gathered per member host by name. LUN 0 is skipped when any member host has
        // persona 7, and a non-host set always starts at 1 because isValidLunID rejects every
        // number for it.
        List<TPDVlun> vluns = getHostSetVluns(hostSet);
        return calcNextLunNumber(vluns, isValidLunID(hostSet, 0) ? 0 : 1);
    }

    @Override
    public boolean isVlunNumberAvailable(TPDPort port, long vlunID) throws TPDException {
        // TPDSearchUtil decides availability against the port's VLUNs; when the port's array is
        // unknown the list passed is null.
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
        // Checks validity only: the number must not exceed the array's MAX_LUN_ID and the persona
        // rules of isValidLunID apply. Whether the number is already taken is decided by
        // isVlunNumberAvailable.
        return isValidLunID(host, vlunID);
    }

    @Override
    public boolean isVlunNumberValid(TPDObjectSet hostSet, long vlunID) throws TPDException {
        return isValidLunID(hostSet, vlunID);
    }

    @Override
    public IList<TPDVlun> getActiveVluns(TPDVlun template) throws TPDException {
        // Only a non-null template VLUN can lead to active VLUNs. An active VLUN, a null input or
        // a template listing no active UIDs gives null rather than an empty list.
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
        // Linear scan over every template VLUN of the array. The first template whose active-UID
        // list contains this VLUN's UID wins; null means no template lists it.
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
        // Only host and volume sets have path sums. Other set types, and sets without members,
        // give null.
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
            // The map covers path sums of every member, including paths not tied to this set's
            // VLUNs. Below, only entries whose key equals an active VLUN's makeVlunPathSumUID are
            // kept.
            pathsMap = dataStore.map(TPDVlunPathSum.class, set.getParentUID(), "getHostName", setMembers);
        } else {
            pathsMap = dataStore.map(TPDVlunPathSum.class, set.getParentUID(), "getVolumeName", setMembers);
        }
        List<TPDVlun> activeVluns = getVluns(set, true);
        if (activeVluns == null) {
            return null;
        }

        List<TPDVlunPathSum> filteredPaths = new ArrayList<>();
        for (TPDVlun activeVlun : activeVluns) {
            // Uses remove rather than get, so two active VLUNs producing the same path-sum UID add
            // that path sum only once.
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
        // Set VLUN templates carry the set's command name in the host-name or volume-name field,
        // so the lookup field follows the set type.
        if (set.getType() == TPDObjectSetType.HOST) {
            searchMethod = "getHostName";
        } else {
            searchMethod = "getVolumeName";
        }
        List<TPDVlun> setTemplates = dataStore.get(TPDVlun.class, set.getParentUID(), searchMethod, set.getCmdName()).cloneList();

        // With active false the templates are returned as they are. With true each template is
        // expanded to the active VLUNs it lists, and the templates themselves are dropped.
        if (!active) {
            return setTemplates;
        }

        List<TPDVlun> setActive = new ArrayList<>();
        for (TPDVlun template : setTemplates) {
            IList<TPDVlun> activeVluns = getActiveVluns(template);
            if (activeVluns != null) {
                activeVluns.addTo(setActive);
            }
        }

        return setActive;
    }

    @Override
    public boolean isExported(TPDObjectSet volSet) throws TPDException {
        // A volume set counts as exported as soon as one template VLUN names it; active VLUNs are
        // not consulted.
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
        // A CPG ID of -1 means the volume has no such CPG. When both IDs are -1 no CPG list is
        // read and null comes back.
        TPDCpg usrCpg = null;
        TPDCpg cpyCpg = null;
        long usrCpgID = volume.getUserCpgID();
        long cpyCpgID = volume.getCopyCpgID();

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

                // Stops early once both CPGs are found. When one ID is -1 that slot stays null, so
                // the scan runs to the end of the list.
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
        // Volumes with neither a user nor a copy CPG are left out of the counts, but they can
        // still create an empty RAID entry; see makeCpgVolumeCountsByRaid.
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
        // Returns only volumes that belong to a domain, across all arrays. noParent false returns
        // them unchanged; true keeps only volumes whose copyOfID is -1.
        IList<TPDVolume> volumes = dataStore.getWithDomain(TPDVolume.class);
        if (!noParent) {
            return volumes;
        }

        return IList.adapt(filterOutChildren(volumes));
    }

    @Override
    @Nullable
    public IList<TPDVolume> getVolumes(TPDStorageArray array) {
        // A null array gives null rather than an empty list, unlike getCpgs(TPDStorageArray),
        // which is declared non-null.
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
        // noParent true drops every copy, meaning any volume whose copyOfID is not -1, so only
        // base volumes remain.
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
        return filterOutChildren(volumes);
    }

    @Override
    public TPDBaseObject getVolume(TPDVlun vlun) throws TPDException {
        return dataStore.getByName(TPDVolume.class, vlun.getParentUID(), vlun.getVolumeName());
    }

    private IList<TPDVolume> _getVolumes(final TPDCpg cpg) throws TPDException {
        // Returns an empty list when the array fails the 2.3.1 version check, so such arrays
        // report no volumes for any CPG.
        String arrayUID = cpg.getParentUID();
        if (!TPDValidationUtil.isValidVersion(arrayUID, "2.3.1", null)) {
            return IList.empty();
        }

        long cpgID = cpg.getID();
        // Volumes that use the CPG for copy space and for user space are concatenated. distinct
        // drops the second listing of a volume that uses the same CPG for both.
        SeveralLists<TPDVolume> sl = new SeveralLists<>();
        sl.concatIlist( Indexes.VOLUMESBY_ARRAY_COPYCPGID.get(cpg.getArrayUID(), cpgID) );
        sl.concatIlist( Indexes.VOLUMESBY_ARRAY_USERCPGID.get(cpg.getArrayUID(), cpgID) );
        return sl.stream().distinct().collect(IList.collector());
    }

    @Override
    public List<TPDBaseObject> getVolumesForAO(TPDAOConfiguration aoCfg) throws TPDException {
        // A null configuration gives null. The list below holds tier CPG names despite its name,
        // and absent tiers are skipped.
        if (aoCfg == null) {
            return null;
        }
        String arrayUID = aoCfg.getParentUID();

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
            // A HashSet merges volumes found under more than one tier CPG, so the returned list
            // holds each volume once, in no fixed order.
            getVolumes(cpg).addTo(objects);
        }
        return new ArrayList<>(objects);
    }

    @Override
    public IList<TPDVolume> getVolumes(final TPDCpg cpg) throws TPDException {
        try {
            // The result is cached for the current request under the CPG's UID, so repeated calls
            // within one request reuse the first answer. A failure inside the callable arrives as
            // InvocationTargetException and is rethrown as TPDException.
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
        // Volume sets resolve their members by name, with null for an empty set. Host sets scan
        // every exported volume of the array for those exported to the set. Other set types give
        // null.
        if (objectSet.getType() == TPDObjectSetType.VOLUME) {
            if (objectSet.isEmpty()) {
                return null;
            }
            return dataStore.getByNames(TPDVolume.class, parentUID, objectSet.getMembers());
        } else if (objectSet.getType() == TPDObjectSetType.HOST) {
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
        // Scans the array's exported volumes and keeps those for which isExportedToHost accepts
        // this host's name.
        IList<TPDVolume> exported = dataStore.get(TPDVolume.class, host.getParentUID(), "isExported", true);
        String hostName = host.getName();
        return exported.stream().filter((v) -> v.isExportedToHost(hostName)).collect(IList.collector());
    }

    @Override
    @Nullable
    public IList<TPDVolume> getActiveVolumes(TPDHost host) {
        // Volume names come from the host's active VLUNs in the index. The set drops repeated
        // names when several active VLUNs map the same volume.
        IList<TPDVlun> activeVluns = getVluns(host, true);
        if (activeVluns == null) {
            return null;
        }
        Set<String> vvNames = activeVluns.stream().map(TPDVlun::getVolumeName).collect(Collectors.toSet());
        return dataStore.getByNames(TPDVolume.class, host.getParentUID(), vvNames);
    }

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getRemoteCopyAllowedVolumes(TPDStorageArray, java.util.Collection, java.lang.String, java.util.Collection, java.util.Collection, TPDRCopyConfigType, boolean)
	 * @param array
	 * @param permissionArrayUids
	 * @param domain
	 * @param usedVolumeUIDs
	 * @throws TPDException
	 */
	@Override
	public List<TPDVolume> getRemoteCopyAllowedVolumes(TPDStorageArray array, Collection<String> permissionArrayUids,
			String domain, Collection<String> usedVolumeUIDs, Collection<String> removedVolUIDs,
			TPDRCopyConfigType rcConfig, boolean backup) throws TPDException {
		// Picks the array's volumes, optionally within one domain, that may join a remote copy
		// setup. Each must pass isAllowedForRemoteCopy unless it is being removed, and must not be
		// in use or in the copy tree of a used volume. A virtual copy is also dropped when its
		// base already has used remote-copy descendants, unless that base belongs to a copy being
		// removed.
		final String arrayUID = array.getUID();
		IList<TPDVolume> volumes = null;

		if (domain != null) {
			volumes = IList.adapt(dataStore.getByDomain(TPDVolume.class, arrayUID, domain));
		} else {
			volumes = dataStore.get(TPDVolume.class, arrayUID);
		}

		final List<TPDVolume> allowed = new ArrayList<>();
		// No candidate volumes gives an empty, modifiable list rather than null.
		if (volumes == null || volumes.isEmpty()) {
			return allowed;
		}
		// Starts as the volumes already taken and grows below. Any volume in it at the end is
		// excluded from the result.
		final Map<String, TPDVolume> usedVolumesMap = dataStore.map(usedVolumeUIDs);

		// Stays true only if every non-null permission array has the RW-snapshot feature; the
		// first array without it ends the loop. An empty collection, or one holding only nulls,
		// leaves it true.
		boolean rwSnapsAllowed = true;
		for (String systemUID : permissionArrayUids) {
			if (systemUID == null) {
				continue;
			}
			rwSnapsAllowed = TPDFeature.REMOTE_COPY_RW_SNAPSHOT.isEnabled(systemUID);
			if (!rwSnapsAllowed) {
				break;
			}
		}

		// When RW snapshots are allowed, a used volume makes its copy tree unavailable. Every
		// writable base or virtual-copy ancestor, and every writable virtual-copy descendant of
		// the root, is added to the used map.
		if (rwSnapsAllowed == true) {
			// Mark the writable volumes of each used volume's family as used.
			final List<TPDVolume> usedVolumes = TPDCollectionUtil.copy(usedVolumesMap.values());
			// ID lookup for the parent walk. A copyOfID missing from this array's map ends the
			// walk, so that volume is treated as the root.
			final Map<Long, TPDVolume> id2vol = dataStore.mapById(TPDVolume.class, arrayUID);
			for (TPDVolume volume : usedVolumes) {

				// Only check valid DESTINATION volumes.
				if (((volume.getType() == TPDVolumeType.BASE)
						|| (volume.getType() == TPDVolumeType.VIRT_COPY))
						&& (TPDStringUtil.nonNullEquals(volume.getParentUID(), arrayUID))) {

					// Find the root of the tree.
					TPDVolume parent = volume;
					// Walks copyOfID links up to the root, marking writable ancestors on the way.
					// Example: for a used read-only snapshot S2 whose parent is writable snapshot
					// S1 of base B, S1 and B are marked and parent ends as B.
					while (true) {
						final long copyOfID = parent.getCopyOfID();
						if (copyOfID == -1) {
							break; // ROOT
						}
						final TPDVolume nextParent = id2vol.get(copyOfID);
						if (nextParent == null) {
							break; // outside of a system.
						} else {
							parent = nextParent;
							TPDVolumeType type = parent.getType();
							if (((type == TPDVolumeType.BASE) || (type == TPDVolumeType.VIRT_COPY))
									&& !parent.isReadOnly()) {
								usedVolumesMap.put(parent.getUID(), parent);
							}
						}
					}
					// Depth-first walk below the root with an explicit stack. Every child is
					// pushed, so the whole tree is visited, but only writable virtual copies are
					// marked used. getCopies returns direct children only.
					final Stack<TPDVolume> volumeStack = new Stack<>();
					while (true) {
						final List<TPDVolume> vvs = getCopies(parent);
						if (vvs != null) {
							for (TPDVolume child : vvs) {
								if (child != null) {
									if (!child.isReadOnly() && (child.getType() == TPDVolumeType.VIRT_COPY)) {
										usedVolumesMap.put(child.getUID(), child);
									}
									volumeStack.push(child);
								}
							}
						}
						if (volumeStack.isEmpty()) {
							break;
						}
						parent = volumeStack.pop();
					}
				}
			}
		}
		// Base UIDs of the virtual copies being removed; their bases are exempt from the
		// used-descendant rule below. A copy whose base cannot be resolved is skipped without
		// error.
		final List<String> removedBaseUIDs = new ArrayList<>();
		final Map<String, TPDBaseObject> removedVolumesMap = dataStore.map(removedVolUIDs);
		for (Map.Entry<String, TPDBaseObject> entry : removedVolumesMap.entrySet()) {
			try {
				if (entry.getValue() instanceof TPDVolume) {
					final TPDVolume tpdVol = (TPDVolume) entry.getValue();
					if (tpdVol.getType() == TPDVolumeType.VIRT_COPY) {
						removedBaseUIDs.add(getBaseVolume((TPDVolume) entry.getValue()).getUID());
					}
				}
			} catch (TPDException e) {
				// Unable to find base volume for given virt copy it`s fine in this
				// case.
			}
		}

		// The bases found used in this call; each call starts with none.
		final Set<String> usedRCBaseVolumesSet = new HashSet<>();
		// A volume listed in removedVolUIDs bypasses isAllowedForRemoteCopy but is still dropped
		// when it is in the used map.
		for (TPDVolume volume : volumes) {
			final String volumeUID = volume.getUID();

			// Case when this is an already existing volume.
			if (!removedVolUIDs.contains(volumeUID)
					&& !TPDCalculateUtil.isAllowedForRemoteCopy(volume, rcConfig, backup, rwSnapsAllowed)) {
				continue;
			}

			if (usedVolumesMap.containsKey(volumeUID)) {
				continue;
			}
			// For a virtual copy, a base with used remote-copy descendants excludes it unless the
			// base is in removedBaseUIDs. Bases already found used skip the index check.
			if (volume.getType() == TPDVolumeType.VIRT_COPY) {
				try {
					final TPDVolume baseVolume = getBaseVolume(volume);
					final String volBaseUid = baseVolume.getUID();
					// Once one copy of a base shows used remote-copy descendants, the base UID is
					// kept so later copies of the same base in this call skip the index lookup.
					if (usedRCBaseVolumesSet.contains(volBaseUid)) {
						// if base volume of this volume is using then this volume
						// also using
						continue;
					}
					final boolean hasUsedDecendants = Indexes.hasUsedRemoteCopyDescendants(baseVolume);

					if (hasUsedDecendants && !removedBaseUIDs.contains(volBaseUid)) {
						usedRCBaseVolumesSet.add(volBaseUid);
						continue;
					}
				} catch (TPDException ex) {
					// A copy whose base cannot be resolved is left out rather than offered.
					continue;
				}
			}
			allowed.add(volume);
		}
		return allowed;
	}

	/**
	 * Searches for the volume with given name.
	 *
	 * @param array
	 *            the storage array which the volume belongs to
	 * @param name
	 *            the volume name to search for
	 * @return does the volume exist
	 * @throws TPDException
	 */
	@Override
	public boolean isVolumeExists(TPDStorageArray array, String name) throws TPDException {
		// A null array reports false instead of failing.
		if (array == null) {
			return false;
		}
		return dataStore.containsWithName(TPDVolume.class, array.getUID(), name);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumes(TPDStorageArray, java.util.List)
	 * @param array
	 * @param names
	 * @throws TPDException
	 */
	@Override
	public IList<TPDVolume> getVolumes(TPDStorageArray array, List<String> names) throws TPDException {
		return dataStore.getByNames(TPDVolume.class, array.getUID(), names);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeByName(TPDStorageArray, java.lang.String)
	 * @param array
	 * @param name
	 */
	@Override
	public TPDVolume getVolumeByName(TPDStorageArray array, String name) {
		return dataStore.getByName(TPDVolume.class, array.getUID(), name);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeByName(java.lang.String, java.lang.String)
	 * @param systemWWN
	 * @param name
	 */
	@Override
	public TPDVolume getVolumeByName(String systemWWN, String name) {
		// The first argument is passed where the other name lookups pass an array UID.
		return dataStore.getByName(TPDVolume.class, systemWWN, name);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumesByName(TPDStorageArray, java.util.Collection)
	 * @param array
	 * @param names
	 */
	@Override
	public IList<TPDVolume> getVolumesByName(TPDStorageArray array, Collection<String> names) {
		return dataStore.getByNames(TPDVolume.class, array.getUID(), names);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeByID(TPDStorageArray, long)
	 * @param array
	 * @param id
	 */
	@Override
	public TPDVolume getVolumeByID(TPDStorageArray array, long id) {
		return dataStore.getById(TPDVolume.class, array.getUID(), id);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeByWWN(TPDStorageArray, java.math.BigInteger)
	 * @param array
	 * @param volWWN
	 */
	@Override
	@Nullable
	public TPDVolume getVolumeByWWN(TPDStorageArray array, BigInteger volWWN) {
		// The WWN lookup can match several volumes. The first is returned, and no match gives
		// null.
		IList<TPDVolume> srcVolObjs = dataStore.get(TPDVolume.class, array.getUID(), "getWWN", volWWN);
		return srcVolObjs.isEmpty() ? null : srcVolObjs.getFirst();
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumesByProvType(TPDStorageArray, TPDTpType)
	 * @param array
	 * @param tpType
	 */
	@Override
	public IList<TPDVolume> getVolumesByProvType(TPDStorageArray array, TPDTpType tpType) {
		return dataStore.get(TPDVolume.class, array.getUID(), "getTpType", tpType);
	}

	@Override
	public TPDOverallState getWorstVolumesState() throws TPDException {
		// Return worst state among all volumes on all systems
		return statesTracker.getWorstVolumesStateGlobal();
	}

	@Override
	@Nullable
	public TPDExported getExportedHostsAndSets(TPDVolume volume) throws TPDException {
		if (volume == null) {
			return null;
		}
		final String arrayUID = volume.getParentUID();
		final String volumeUID = volume.getUID();
		// A one-entry map lets this share makeExportedMap and its per-request cached host,
		// host-set and host-path maps. A volume whose UID is null is skipped there, which leaves
		// the map empty and the result null.
		Map<String, TPDVolume> volumesMap = new HashMap<>();
		volumesMap.put(volumeUID, volume);

		Map<String, TPDExported> exportedMap = makeExportedMap(arrayUID, volumesMap);
		if (exportedMap.isEmpty()) {
			return null;
		}
		return exportedMap.get(volumeUID);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getExportedHostsAndSets(com.zennoro.inform.data.objset.TPDObjectSet)
	 */
	@Override
	@Nullable
	public TPDExported getExportedHostsAndSets(TPDObjectSet volumeSet) {
		if (volumeSet == null) {
			return null;
		}
		// Uses getVolumes(TPDObjectSet), so a host set yields the volumes exported to it and an
		// empty volume set yields null.
		final Iterable<TPDVolume> volumes = getVolumes(volumeSet);
		if (volumes == null) {
			return null;
		}
		final String arrayUID = volumeSet.getParentUID();
		final TPDExported exported = new TPDExported();

		// Each member adds its export targets. The host, host-set and host-path maps are built
		// from the data store inside the loop, once per member.
		for (TPDVolume volume : volumes) {
			exported.addObjects(getExported(volume.getExportHostNames(), dataStore.mapByName(TPDHost.class, arrayUID)));
			exported.addSets(getExported(volume.getExportHostSetNames(),
					dataStore.mapByName(TPDObjectSet.class, arrayUID, "getType", TPDObjectSetType.HOST)));
			exported.addPaths(getExported(volume.getExportHostPaths(), dataStore.mapByName(TPDHostPath.class, arrayUID)));
		}
		return exported;
	}

	@Override
	public TPDExported getExportedVolumesAndSets(TPDHost host) {
		// A null host yields an empty TPDExported rather than null.
		TPDExported exported = new TPDExported();
		if (host != null) {
			List<TPDVolume> exportedVols = getVolumes(host).cloneList();
			exported.setObjects(exportedVols);

			List<TPDObjectSet> exportedSets = new ArrayList<>();
			// Looks only at template VLUNs made to the host's name. A template whose volume name
			// carries the object-set prefix marks an exported volume set, found by its name with
			// the prefix removed.
			IList<TPDVlun> vluns = getVluns(host, false);
			if (vluns != null) {
				Map<String, TPDObjectSet> setsMap = TPDDataStoreHelper.mapObjectSets(host.getArrayUID(),
						TPDObjectSetType.VOLUME);
				for (TPDVlun vlun : vluns) {
					String volumeName = vlun.getVolumeName();
					if (TPDObjectSet.isObjectSet(volumeName)) {
						exportedSets.add(setsMap.get(TPDObjectSet.removePrefix(volumeName)));
					}
				}
			}
			// Sets stay unset when none were found.
			if (!exportedSets.isEmpty()) {
				exported.setSets(exportedSets);
			}
		}
		return exported;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getCopies(com.zennoro.inform.data.provisioning.TPDVolume)
	 */
	@Override
	public FancyCollection<TPDVolume> getCopies(TPDVolume volume) throws TPDException {
		String arrayUID = volume.getArrayUID();

		// Returns direct children only, from the index keyed by array and parent volume ID;
		// getCopiesCount counts all descendants instead.
		return Indexes.VOLUME_ARRAY_PARENTID.get(arrayUID, volume.getID());
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getCopiesCount(com.zennoro.inform.data.provisioning.TPDVolume)
	 */
	@Override
	public int getCopiesCount(TPDVolume volume) {
		return Indexes.getVolumeDescendantCount(volume);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVCopiesCount(com.zennoro.inform.data.provisioning.TPDVolume)
	 */
	@Override
	public int getVCopiesCount(TPDVolume volume) {
		// Counts virtual copies among all descendants, not only direct children, so a snapshot of
		// a snapshot counts too.
		int virtCopiesCount = 0;
		final List<TPDVolume> copies = Indexes.getVolumeDescendants(volume);
		for (TPDVolume copy : copies) {
			if (copy.isVirtualCopy()) {
				virtCopiesCount++;
			}
		}
		return virtCopiesCount;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getPCopiesCount(com.zennoro.inform.data.provisioning.TPDVolume)
	 */
	@Override
	public int getPCopiesCount(TPDVolume volume) {
		// Same walk over all descendants, counting physical copies.
		int physCopiesCount = 0;
		final List<TPDVolume> copies = Indexes.getVolumeDescendants(volume);

		for (TPDVolume copy : copies) {
			if (copy.isPhysicalCopy()) {
				physCopiesCount++;
			}
		}
		return physCopiesCount;
	}

	@Override
	@Nullable
	public TPDBaseObject getParent(TPDVolume volume) {
		// A copyOfID of -1 marks a volume with no parent. Otherwise the parent is the volume with
		// that ID on the same array, or null if the store no longer has it.
		final long copyOfID = volume.getCopyOfID();
		if (copyOfID == -1) {
			return null;
		}
		return dataStore.getById(TPDVolume.class, volume.getParentUID(), copyOfID);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getRCopyCopies(java.util.List, boolean)
	 */
	@Override
	public Map<String, List<TPDVolume>> getRCopyCopies(List<TPDVolume> volumes, boolean includeChildren)
			throws TPDException {
		// Volumes are grouped by array. With includeChildren each group is first extended with the
		// remote-copy descendants of its members, so those children get their own entries too.
		final Map<String, List<TPDVolume>> arrayUID2Volumes = TPDMapUtil.parent2Objects(volumes);
		final Map<String, List<TPDVolume>> vol2copies = new HashMap<>();
		for (String arrayUID : arrayUID2Volumes.keySet()) {
			final List<TPDVolume> arrayVolumes = arrayUID2Volumes.get(arrayUID);
			if (includeChildren) {
				addRcChildren(arrayVolumes);
			}
			for (TPDVolume volume : arrayVolumes) {
				// Each volume UID maps to its remote-copy descendants from the index. A later
				// volume with the same UID overwrites the earlier entry.
				final List<TPDVolume> copies = Indexes.getRemoteCopyDescendants(volume);
				vol2copies.put(volume.getUID(), copies);
			}
		}
		return vol2copies;
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getExportedVolumes(com.zennoro.inform.data.array.TPDStorageArray, boolean, boolean)
	 */
	@Override
	public IList<TPDVolume> getExportedVolumes(TPDStorageArray array, boolean exported, boolean noParent)
			throws TPDException {
		// exported selects exported or non-exported volumes; noParent then keeps base volumes
		// only.
		final IList<TPDVolume> volumes = IList.adapt(dataStore.get(TPDVolume.class, array.getUID(), "isExported",
				Boolean.valueOf(exported)));
		if (!noParent) {
			return volumes;
		}
		return filterOutChildren(volumes);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeCounts(com.zennoro.inform.data.array.TPDStorageArray, boolean)
	 * @param array
	 * @param excludeNoneDomain
	 */
	@Override
	public TPDVolumeCounts getVolumeCounts(TPDStorageArray array, boolean excludeNoneDomain) throws TPDException {
		final Iterable<TPDVolume> volumes;
		// excludeNoneDomain true counts only volumes that have a domain. getVolumes(array) returns
		// null for a null array, and makeVolumeCounts turns that into zero counts.
		if (!excludeNoneDomain) {
			volumes = getVolumes(array);
		} else {
			volumes = dataStore.getWithDomain(TPDVolume.class, array.getUID());
		}

		return makeVolumeCounts(volumes);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeHealthCountsByDevice(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@SuppressWarnings("null")
	@Override
	public Map<TPDDevType, TPDHealthCounts> getVolumeHealthCountsByDevice(TPDStorageArray array) throws TPDException {
		// Keys are device types, and UNKNOWN holds the totals across all of them.
		final IList<TPDVolume> volumes = getVolumes(array);
		return makeHealthCountsByDevice(volumes);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeAllocation(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@SuppressWarnings("null")
	@Override
	public Map<TPDDevType, TPDVolumeAllocation> getVolumeAllocation(TPDStorageArray array) throws TPDException {
		// No RAID filter is passed, so every volume is counted under its device type.
		final IList<TPDVolume> volumes = getVolumes(array);
		return makeVolumeAllocationByDevice(volumes, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumeAllocationByRaid(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@Override
	public Map<TPDRaid, TPDVolumeAllocation> getVolumeAllocationByRaid(TPDStorageArray array) throws TPDException {
		final IList<TPDVolume> volumes = getVolumes(array);
		return makeVolumeAllocationByRaid(volumes);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getThinVolumeAllocationByRaid(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@Override
	public Map<TPDRaid, TPDVolumeAllocation> getThinVolumeAllocationByRaid(TPDStorageArray array) throws TPDException {
		// Covers only thin-provisioned volumes, grouped by RAID with the totals under UNKNOWN.
		final IList<TPDVolume> volumes = getThinVolumes(array);
		return makeVolumeAllocationByRaid(volumes);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getThinVolumeAllocation(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@Override
	public Map<TPDDevType, TPDVolumeAllocation> getThinVolumeAllocation(TPDStorageArray array) throws TPDException {
		final IList<TPDVolume> volumes = getThinVolumes(array);
		return makeVolumeAllocationByDevice(volumes, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getAllThinVolumeAllocation(com.zennoro.inform.data.array.TPDStorageArray)
	 */
	@SuppressWarnings("null")
	@Override
	@Deprecated
	public Map<TPDDevType, TPDVolumeSpaceSaving> getAllThinVolumeAllocation(TPDStorageArray array) throws TPDException {
		IList<TPDVolume> volumes = null;
		// On arrays without dedupe support, thin volumes are summed per device. With dedupe
		// support volumes stays null, which makes makeThinVolumeSavingByDevice sum the array's CPG
		// figures instead.
		if (!TPDApi.getInstance().isDedupeSupported(array.getArrayUID())) {
			volumes = getThinVolumes(array);
		}
		return makeThinVolumeSavingByDevice(volumes, null, array);
	}

	/*
	 * (non-Javadoc)
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getSnapshotSavingsVVFamily(com.zennoro.inform.data.provisioning.TPDVolume)
	 */
	@Override
	public Map<TPDDevType, TPDVolumeSpaceSaving> getSnapshotSavingsVVFamily(TPDVolume volume) throws TPDException {
		// Sums the volume's direct copies and the volume itself; see makeThinVolumeFamilySaving
		// for how snapshot space is counted.
		return makeThinVolumeFamilySaving(volume);
	}

	/**
	 * @see com.zennoro.inform.api.TPDProvisioningManagerIfc#getVolumesByNames(TPDStorageArray, java.util.Collection)
	 * @param array
	 * @param names
	 */
	@Override
	public IList<TPDVolume> getVolumesByNames(TPDStorageArray array, Collection<String> names) {
		return dataStore.getByNames(TPDVolume.class, array.getUID(), names);
	}

	@Override
	public List<TPDLd> getLds(TPDCpg cpg) throws TPDException {
		// Scans every LD of the array and keeps those whose CPG ID equals this CPG's ID. The
		// result is a new modifiable list.
		String arrayUID = cpg.getParentUID();
		List<TPDLd> all = new ArrayList<>();
		final long cpgID = cpg.getID();
		final Iterable<TPDLd> lds = dataStore.get(TPDLd.class, arrayUID);
		for (TPDLd ld : lds) {
			if (cpgID == ld.getCpgID()) {
				all.add(ld);
			}
		}
		return all;
	}

	@SuppressWarnings("javadoc")
	@Override
	public TPDOverallState getWorstLdsState() throws TPDException {
		return statesTracker.getWorstLdsStateGlobal();
	}

	@SuppressWarnings("unchecked")
	@Override
	@Nullable
	public IList<TPDTemplate> getTemplates(TPDStorageArray array) throws TPDException {
		if (array == null) {
			return null;
		}
		// CPG, volume and LD templates are fetched together in one query.
		Class<? extends TPDTemplate>[] classes = new Class[] { TPDTemplateCPG.class, TPDTemplateVolume.class,
				TPDTemplateLD.class };
		return dataStore.get(classes, array.getUID());
	}

	@Override
	public IList<TPDTemplateVolume> getVolumeTemplates(TPDStorageArray array) throws TPDException {
		// A null array gives null.
		if (array == null) {
			return null;
		}
		IList<TPDTemplateVolume> templates = dataStore.get(TPDTemplateVolume.class, array.getUID());
		return templates;
	}

	@Override
	public List<TPDTemplateVolume> getVolumeTemplates(TPDStorageArray array, boolean noneDomain)
			throws TPDException {

		if (array == null) {
			return null;
		}

		// With noneDomain true, a template is dropped as soon as its CPG, copy CPG or user CPG
		// names an existing CPG that has a domain; names of CPGs not on the array do not drop it.
		// Example: a template whose copy CPG is in domain D is removed even if its user CPG has no
		// domain.
		List<TPDTemplateVolume> all = getVolumeTemplates(array).cloneList();
		if (noneDomain) {
			// CPGs are read once and then searched by name for each template property.
			final List<TPDCpg> allCpgs = dataStore.get(TPDCpg.class, array.getUID()).cloneList();
			Iterator<TPDTemplateVolume> it = all.iterator();
			while (it.hasNext()) {
				TPDTemplateVolume template = it.next();
				TPDTemplateValueString cpgProp = template.getCpgProp();
				if (cpgProp != null) {
					final TPDCpg cpg = TPDSearchUtil.findByName(allCpgs, cpgProp.getValue());

					if ((cpg != null) && (cpg.getDomain() != null)) { // Template CPG is in a domain
						it.remove();
						continue;
					}
				}
				TPDTemplateValueString copyCpgProp = template.getCopyCpgProp();
				if (copyCpgProp != null) {
					final TPDCpg cpg = TPDSearchUtil.findByName(allCpgs, copyCpgProp.getValue());
					if ((cpg != null) && (cpg.getDomain() != null)) { // Template Copy
						// CPG is in a domain
						it.remove();
						continue;
					}
				}
				TPDTemplateValueString userCpgProp = template.getUserCpgProp();
				if (userCpgProp != null) {
					final TPDCpg cpg = TPDSearchUtil.findByName(allCpgs, userCpgProp.getValue());
					if ((cpg != null) && (cpg.getDomain() != null)) { // Template User
						// CPG is in a domain
						it.remove();
						continue;
					}
				}
			}
		}
		return all;
	}

	/**
	 * @param domain
	 * @throws TPDException
	 */
	@Override
	public List<TPDTemplateVolume> getVolumeTemplates(TPDDomain domain) throws TPDException {
		// Keeps a template only when each CPG name it carries (CPG, copy CPG, user CPG) refers to
		// a CPG of this domain. The name of a missing CPG drops the template, and a template
		// naming no CPG at all is kept.
		final List<TPDTemplateVolume> domTemplates = new ArrayList<>();
		final String arrayUID = domain.getParentUID();
		final String domainName = domain.getName();
		final IList<TPDTemplateVolume> allTemplates = dataStore.get(TPDTemplateVolume.class, arrayUID);
		for (TPDTemplateVolume template : allTemplates) {
			TPDTemplateValueString cpgProp = template.getCpgProp();
			if (cpgProp != null) {
				String cpgName = cpgProp.getValue();
				if (cpgName != null) {
					boolean allowed = isAllowed(domainName, cpgName, arrayUID);
					if (!allowed) {
						continue;
					}
				}
			}
			TPDTemplateValueString copyCpgProp = template.getCopyCpgProp();
			if (copyCpgProp != null) {
				String cpgName = copyCpgProp.getValue();
				if (cpgName != null) {
					boolean allowed = isAllowed(domainName, cpgName, arrayUID);
					if (!allowed) {
						continue;
					}
				}
			}
			TPDTemplateValueString userCpgProp = template.getUserCpgProp();
			if (userCpgProp != null) {
				String cpgName = userCpgProp.getValue();
				if (cpgName != null) {
					boolean allowed = isAllowed(domainName, cpgName, arrayUID);
					if (!allowed) {
						continue;
					}
				}
			}
			domTemplates.add(template);
		}
		return domTemplates;
	}

	@Override
	public String getVolumeTemplateDomain(TPDTemplateVolume template) {
		// The user CPG's domain wins, then the copy CPG's. The template's plain CPG property is
		// not consulted, and null means neither resolves to a CPG with a domain.
		if (template == null) {
			return null;
		}

		// Domain of the user CPG
		if (template.getUserCpgProp() != null) {
			TPDCpg cpg = dataStore.getByName(TPDCpg.class, template.getArrayUID(), template.getUserCpgProp().getValue());
			if (cpg != null && cpg.getDomain() != null) {
				return cpg.getDomain();
			}
		}

		// Fall back to the domain of the copy CPG
		if (template.getCopyCpgProp() != null) {
			TPDCpg cpg = dataStore.getByName(TPDCpg.class, template.getArrayUID(), template.getCopyCpgProp().getValue());
			if (cpg != null && cpg.getDomain() != null) {
				return cpg.getDomain();
			}
		}

		return null;
	}

	@Override
	public boolean isTemplateExists(TPDStorageArray array, String name) throws TPDException {
		if (array == null) {
			return false;
		}

		@SuppressWarnings("unchecked")
		final Class<? extends TPDBaseObject>[] classes = new Class[] { TPDTemplateCPG.class, TPDTemplateVolume.class,
				TPDTemplateLD.class };
		// True if any of the three template kinds uses the name.
		return dataStore.containsWithName(classes, array.getUID(), name);
	}

	@Override
	public IList<TPDAOConfiguration> getAdaptiveOptimizationConfigs(TPDStorageArray array) {
		return dataStore.get(TPDAOConfiguration.class, array.getUID());
	}

	@Override
	public TPDAOConfiguration getAdaptiveOptimizationConfigByName(TPDStorageArray array, String name) {
		return dataStore.getByName(TPDAOConfiguration.class, array.getUID(), name);
	}

	@Override
	public TPDAOConfiguration getAdaptiveOptimizationConfig(TPDCpg cpg) {
		final long cpgID = cpg.getID();
		final String arrayUID = cpg.getParentUID();

		// Null when the array lacks the adaptive optimization feature. Otherwise returns the first
		// configuration for which containsCpg accepts this CPG's ID.
		if (!TPDFeature.ADAPTIVE_OPTIMIZATION.isEnabled(arrayUID)) {
			return null;
		}

		final IList<TPDAOConfiguration> aoObjects = dataStore.get(TPDAOConfiguration.class, arrayUID);
		TPDAOConfiguration result = aoObjects.stream().filter(ao -> {
			return ao.containsCpg(cpgID);
		}).findFirst().orElse(null);

		return result;
	}

	@Override
	public boolean isAdaptiveOptimizationConfigExists(TPDStorageArray array, String name) throws TPDException {
		return dataStore.containsWithName(TPDAOConfiguration.class, array.getUID(), name);
	}

	@Override
	public TPDAOConfiguration getAdaptiveOptimizationConfig(String arrayUID, long AOCfgId) {
		// Null when the feature is off or when no configuration has that ID.
		if (!TPDFeature.ADAPTIVE_OPTIMIZATION.isEnabled(arrayUID)) {
			return null;
		}

		TPDBaseObject cfg = dataStore.getById(TPDAOConfiguration.class, arrayUID, AOCfgId);

		return (TPDAOConfiguration) cfg;
	}

	@Override
	public List<TPDCpg> getAdaptiveOptimizationConfigCpgs(String arrayUID, long AOCfgId) {
		List<TPDCpg> cpgs = null;
		// Null when no configuration is found; otherwise a list in tier order 0, 1, 2. Each tier
		// is tested by its name but fetched by its ID, and a tier whose CPG is missing is logged
		// and left out, so the list can be shorter than the number of tiers.
		TPDAOConfiguration aoCfg = getAdaptiveOptimizationConfig(arrayUID, AOCfgId);
		if (aoCfg != null) {
			cpgs = new ArrayList<TPDCpg>();
			if (aoCfg.getTier0cpgName() != null) {
				TPDCpg cpg = dataStore.getById(TPDCpg.class, arrayUID, aoCfg.getTier0cpgID());
				if (cpg != null) {
					cpgs.add(cpg);
				} else {
					logger.warnf("AO config %s tier 0 cpg with id %s for array %s doesn't exist", aoCfg.getName(),
							aoCfg.getTier0cpgID(), arrayUID);
				}
			}
			if (aoCfg.getTier1cpgName() != null) {
				TPDCpg cpg = dataStore.getById(TPDCpg.class, arrayUID, aoCfg.getTier1cpgID());
				if (cpg != null) {
					cpgs.add(cpg);
				} else {
					logger.warnf("AO config %s tier 1 cpg with id %s for array %s doesn't exist", aoCfg.getName(),
							aoCfg.getTier1cpgID(), arrayUID);
				}
			}
			if (aoCfg.getTier2cpgName() != null) {
				TPDCpg cpg = dataStore.getById(TPDCpg.class, arrayUID, aoCfg.getTier2cpgID());
				if (cpg != null) {
					cpgs.add(cpg);
				} else {
					logger.warnf("AO config %s tier 2 cpg with id %s for array %s doesn't exist", aoCfg.getName(),
							aoCfg.getTier2cpgID(), arrayUID);
				}
			}
		}
		return cpgs;
	}

	@Override
	public TPDVolumeChMap getVolumeChMap(TPDVolume volume) throws TPDException {
		// Read live from the array through the connector rather than from the data store; null
		// without a connector.
		TPDConnector conn = apiAdapter.getConnector(volume.getParentUID());
		if (conn == null) {
			return null;
		}

		return conn.getVvChMap(volume.getName());
	}

	@Override
	public List<TPDVolumeChMap> getVolumesChMaps(TPDCpg cpg) throws TPDException {
		// Volumes are gathered through the cached getVolumes(TPDCpg) before the connector check,
		// and all their names go in one request.
		IList<TPDVolume> volumes = getVolumes(cpg);
		List<String> volumesNames = TPDCollectionUtil.makeNames(volumes);

		TPDConnector conn = apiAdapter.getConnector(cpg.getParentUID());
		if (conn == null) {
			return null;
		}

		return conn.getVvChMap(volumesNames);
	}

	@Override
	public Optional<TPDEstimatedSpace> getEstimatedSpace(TPDStorageArray array, TPDLdSettingsOp ldSettings)
			throws TPDException {
		// computeIfAbsent builds at most one UpdatingValue per settings object. Its supplier
		// captures the array of the call that created it, so a later call with equal settings but
		// another array reuses that entry until it expires.
		final UpdatingValue<TPDEstimatedSpace> updateEstimatedSpace = updatingEstimatedSpace
				.computeIfAbsent(ldSettings, settings -> {
					UpdatingValue<TPDEstimatedSpace> uv = UpdatingValue.create(
							() -> {
								return getEstimatedSpace(array.getUID(), settings);
							},
							"getEstimatedSpace", array.getIpAddress(), 30, 29);
					// On expiry the entry removes itself, so the next call for these settings
					// creates a fresh value.
					uv.addExpireListener(updatingEstimatedSpace::remove);
					return uv;
				});
		try {
			// An IOException from the cached value yields an empty Optional, as when no estimate
			// has been read yet.
			return updateEstimatedSpace.getLatestValue();
		} catch (IOException e) {
			return Optional.empty();
		}
	}

	private TPDEstimatedSpace getEstimatedSpace(String arrayUID, TPDLdSettingsOp ldSettings) throws TPDException {
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		// Null without a connector. The cast expects the connector to return a TPDEstimatedSpace
		// for an LD-settings request.
		return (conn != null) ? (TPDEstimatedSpace) conn.getEstimatedSpace(ldSettings) : null;
	}

	@Override
	public TPDBaseObject getEstimatedSpace(TPDStorageArray array, TPDCpg cpg) throws TPDException {
		// Keyed by CPG: one refreshing estimate per CPG, with the array captured from the call
		// that created the entry.
		final UpdatingValue<TPDBaseObject> updateEstimatedSpace = updatingEstimatedSpaceByDiskPattern.computeIfAbsent(
				cpg, cpg1 -> {
					UpdatingValue<TPDBaseObject> uv = UpdatingValue.create(
							() -> {
								return getEstimatedSpace(array.getUID(), cpg1);
							},
							"getEstimatedSpace", array.getIpAddress(), 30, 29);
					uv.addExpireListener(updatingEstimatedSpaceByDiskPattern::remove);
					return uv;
				});
		try {
			// No estimate yet (still being read) and an IOException both come back as null.
			return updateEstimatedSpace.getLatestValue().orElse(null);
		} catch (IOException e) {
			return null;
		}
	}

	private TPDBaseObject getEstimatedSpace(String arrayUID, TPDCpg cpg) throws TPDException {
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		// The request is built from the CPG's snapshot-growth parameters.
		return (conn != null) ? conn.getEstimatedSpace(cpg.getSnapGrowData().getParams()) : null;
	}

	@Override
	public void createVLUN(TPDStorageArray array, TPDCreateVlun createVlun) throws TPDException {
		final String arrayUID = array.getUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}

		final List<TPDCreateVlun> createVluns = new ArrayList<>();
		createVluns.add(createVlun);
		// The failures of a request for several VLUNs come back as one TPDException; other
		// TPDExceptions propagate as they are.
		try {
			// With a count above one, createVlun creates name.N, name.N+1 and so on, and the LUN
			// numbers advance with them when numeric.
			createVlun(conn, createVlun);
		} catch (TPDMultipleException e) {
			throw TPDFederationManagerUtil.consolidateMultiException(e);
		}
	}

	@Override
	public void createVLUNs(TPDStorageArray array, List<TPDCreateVlun> createVluns) throws TPDMultipleException {
		final String arrayUID = array.getUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}

		// Each request is tried even after earlier ones fail. All failures, together with copies
		// of the failed requests, come back in one TPDMultipleException.
		createVluns(conn, createVluns);
	}

	@Override
	public void removeVLUN(TPDVlun vlun, boolean noVCN) throws TPDException {
		if (vlun == null) {
			return;
		}

		final String arrayUID = vlun.getParentUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}

		// remove(TPDConnector, TPDVlun, boolean) ignores active VLUNs, so only templates are sent
		// for removal.
		remove(conn, vlun, noVCN);
	}

	@Override
	public void removeVLUNs(List<TPDVlun> vluns, boolean noVCN) throws TPDException {
		if (vluns == null) {
			return;
		}

		// Grouped by array so each connector is looked up once; arrays without a connector are
		// skipped.
		final Map<String, List<TPDVlun>> array2vluns = TPDMapUtil.parent2Objects(vluns);

		for (Map.Entry<String, List<TPDVlun>> entry : array2vluns.entrySet()) {
			final String arrayUID = entry.getKey();

			final TPDConnector conn = apiAdapter.getConnector(arrayUID);
			if (conn == null) {
				continue;
			}

			final List<TPDVlun> arrayVluns = entry.getValue();
			for (TPDVlun arrayVlun : arrayVluns) {
				// A failure stops the loop and propagates, leaving later VLUNs of this and other
				// arrays untouched.
				remove(conn, arrayVlun, noVCN);
			}
		}
	}

	@Override
	public void createCpg(TPDStorageArray array, TPDCreateCpg createCpg) throws TPDException {
		// Both checks run before the connector lookup, so an invalid request fails even when the
		// array has no connector.
		if (createCpg == null) {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_CPG_REQ"));
		}

		if (StringUtils.isEmpty(createCpg.getName())) {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_CPG_NAME_REQ"));
		}

		final String arrayUID = array.getUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.createCpg(createCpg);
		}
	}

	@Override
	public void modifyCpg(TPDCpg cpg, TPDSetCpg setCpg) throws TPDException {
		final String arrayUID = cpg.getParentUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			// Runs only when LD settings change. Each of raid, availability, set size, step size,
			// preferred chunklets and row size that the caller left out is filled from the CPG's
			// current value, then cleared if it is the default.
			if (setCpg.isSettingsChanged()) {
				// The settings table maps the CPG's actual values to setting entries, so without
				// it the change cannot be built.
				final TPDLdSettings ldSettings = getLdSettings(arrayUID);
				if (ldSettings == null) {
					throw new TPDException("Internal error: unable to get LD settings");
				}

				// Example: the request leaves raid null and the CPG's raid maps through
				// findByActual to the default entry; raidValue then becomes null and the request
				// carries no raid.
				TPDSettingValue raidValue = setCpg.getRaid();
				if (raidValue == null) {
					raidValue = ldSettings.getRaid().findByActual(cpg.getRaid().getStateValue());
				}
				if (raidValue != null && raidValue.isDefault()) {
					raidValue = null;
				}
				setCpg.setRaid(raidValue);

				TPDSettingValue availValue = setCpg.getAvail();
				if (availValue == null) {
					availValue = ldSettings.getAvailability().findByActual(cpg.getLdAvailability());
				}
				if (availValue != null && availValue.isDefault()) {
					availValue = null;
				}
				setCpg.setAvail(availValue);

				TPDSettingValue setSizeValue = setCpg.getSetSize();
				if (setSizeValue == null) {
					setSizeValue = ldSettings.getSetSize().findByActual(cpg.getLdSetSize());
				}
				if (setSizeValue != null && setSizeValue.isDefault()) {
					setSizeValue = null;
				}
				setCpg.setSetSize(setSizeValue);

				TPDSettingValue stepSizeValue = setCpg.getStepSize();
				if (stepSizeValue == null) {
					stepSizeValue = ldSettings.getStepSize().findByActual(cpg.getLdStepSize());
				}
				if (stepSizeValue != null && stepSizeValue.isDefault()) {
					stepSizeValue = null;
				}
				setCpg.setStepSize(stepSizeValue);

				TPDSettingValue prefChValue = setCpg.getPrefCh();
				if (prefChValue == null) {
					prefChValue = ldSettings.getPrefChunklets().findByActual(cpg.getLdPreferredChunklets());
				}
				if (prefChValue != null && prefChValue.isDefault()) {
					prefChValue = null;
				}
				setCpg.setPrefCh(prefChValue);

				TPDSettingValue rowSizeValue = setCpg.getRowSize();
				if (rowSizeValue == null) {
					rowSizeValue = ldSettings.getRowSize().findByActual(cpg.getLdRowSize());
				}
				if (rowSizeValue != null && rowSizeValue.isDefault()) {
					rowSizeValue = null;
				}
				setCpg.setRowSize(rowSizeValue);

				// The disk pattern gets no default check; when absent it is copied from the CPG.
				if (setCpg.getDiskPattern() == null) {
					setCpg.setDiskPattern(cpg.getDiskPattern());
				}
			}

			// Sent even when no LD settings changed, so the other fields of setCpg still reach the
			// array.
			conn.modifyCpg(setCpg);
		}
	}

	@Override
	public void removeCpg(TPDCpg cpg, boolean removeLds) throws TPDException {
		remove(cpg, removeLds);
	}

	@Override
	public void compactCpg(TPDCpg cpg, TPDCompactCpg compactCpg) throws TPDException, TPDWarning {
		final String arrayUID = cpg.getParentUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			// Overwrites the names in the caller's request with this CPG alone before sending.
			compactCpg.setNames(TPDCollectionUtil.create(cpg.getName()));
			conn.compactCpg(compactCpg);
		}
	}

	@Override
	public void checkScheduleBurstiness(String arrayUID, TPDCreateSchedule createSchedule) throws TPDException {
		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}
		conn.checkScheduleBurstiness(createSchedule);
	}

	@Override
	public void scheduleCompactCpg(List<TPDBaseObject> cpgList, TPDCompactCpg compactCpg,
			TPDCreateSchedule createSchedule) throws TPDException {
		// For each array, the shared compactCpg request gets that array's CPG names before the
		// scheduling call, so after the loop it holds the names of the last array handled. Arrays
		// with no names or no connector are skipped.
		final Map<String, List<TPDBaseObject>> byParentMap = TPDMapUtil.parent2Objects(cpgList);
		for (String parentUID : byParentMap.keySet()) {
			final List<String> cpgNames = TPDCollectionUtil.makeNames((Collection) byParentMap.get(parentUID));
			if (cpgNames == null || cpgNames.isEmpty()) {
				continue;
			}

			final TPDConnector conn = apiAdapter.getConnector(parentUID);
			if (conn == null) {
				continue;
			}

			compactCpg.setNames(cpgNames);

			conn.scheduleCompactCpg(compactCpg, createSchedule);
		}
	}

	@Override
	public String checkCompactCpg(TPDCpg cpg, TPDCompactCpg compactCpg) throws TPDException {
		final String arrayUID = cpg.getParentUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			// Same name overwrite as compactCpg; null without a connector.
			compactCpg.setNames(TPDCollectionUtil.create(cpg.getName()));
			return conn.checkCompactCpg(compactCpg);
		}
		return null;
	}

	@Override
	public TPDLdSettings getLdSettings(TPDStorageArray array) {
		if (array == null) {
			return null;
		}

		return getLdSettings(array.getUID());
	}

	@Override
	public boolean isVolumeIdAllowed(TPDStorageArray array, long id) {
		// The ID is free when no volume of the array has it.
		return !dataStore.containsWithId(TPDVolume.class, array.getUID(), id);
	}

	@Override
	public boolean isVolumeIdAllowed(TPDStorageArray array, long id, int count) {
		// Checks the block id to id+count-1; for id 100 and count 3 that is 100, 101 and 102. A
		// count of zero or less checks an empty list.
		final List<Long> ids = new ArrayList<>();
		for (long i = 0; i < count; i++) {
			ids.add(id + i);
		}

		return dataStore.containsNoneWithIds(TPDVolume.class, array.getUID(), ids);
	}

	@Override
	public TPDVolume getBaseVolume(TPDVolume volume) throws TPDException {
		// Null gives null. Otherwise getParent is followed until it returns null, so the result is
		// the topmost ancestor still in the store, or the volume itself when it has no parent.
		TPDVolume base = volume;
		if (volume == null) {
			return null;
		}

		TPDVolume parent = (TPDVolume) getParent(volume);
		while (parent != null) {
			base = parent;
			parent = (TPDVolume) getParent(parent);
		}

		return base;
	}

	@Override
	public boolean hasVirtualCopy(TPDVolume vol) {
		// Any descendant counts, physical copies included.
		return getCopiesCount(vol) > 0;
	}

	private boolean hasExportedVirtualCopy(TPDVolume vol) throws TPDException {
		final int count = Indexes.getExportedVCopiesCount(vol);
		if (count > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void createVolume(TPDStorageArray array, TPDCreateVolumeFP createVolume) throws TPDException {
		final String arrayUID = array.getUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.createVolume(createVolume);
		}
	}

	@Override
	public void createVolume(TPDStorageArray array, TPDCreateVolumeTPVV createVolume) throws TPDException {
		final String arrayUID = array.getUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.createVolume(createVolume);
		}
	}

	@Override
	public void modifyVolume(TPDVolume volume, TPDSetVolumeFP setVolume) throws TPDException {
		// Volumes that are not fully provisioned are rejected before the connector lookup.
		if (!volume.isFullyProvisioned()) {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_FP_REQ"));
		}

		final String arrayUID = volume.getParentUID();

		final TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}

		final String name = volume.getName();
		final String newName = setVolume.getNewName();

		// The request is addressed by the current name for the modify step. The grow step below
		// switches to newName when one is given, to address the volume after a rename done by that
		// step.
		setVolume.setName(name);
		// Set once the modify step has gone through. A grow failure after that surfaces as
		// TPDPartialException carrying only the message, with the cause logged; otherwise the
		// original exception is rethrown.
		boolean throwPartial = false;
		if (setVolume.isParamsSet()) {
			conn.modifyVolume(setVolume);
			throwPartial = true;
		}

		try {
			if (setVolume.isGrowing()) {
				if (newName != null) {
					setVolume.setName(newName);
				}
				conn.growVolume(setVolume);
			}
		} catch (TPDException ex) {
			if (throwPartial) {
				logger.error(ex.getMessage(), ex);
				throw new TPDPartialException(ex.getMessage());
			} else {
				throw ex;
			}
		}
	}

	@Override
	public void modifyVolume(TPDVolume volume, TPDSetVolumeTPVV setVolume)
			throws TPDException
	{
		// Accepts thin or TDVV volumes only. The rest mirrors the fully provisioned modifyVolume,
		// including the partial-failure rule.
		if (!volume.isThinProvisioned() && !volume.isTdvvProvisioned()) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_TPVV_REQ")); }

		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		String newName = setVolume.getNewName();
		setVolume.setName(name);
		boolean throwPartial = false;
		if (setVolume.isParamsSet()) {
			conn.modifyVolume(setVolume);
			throwPartial = true;
		}
		try {
			if (setVolume.isGrowing()) {
				if (newName != null) {
					// update to newName if it was set
					setVolume.setName(newName);
				}
				conn.growVolume(setVolume);
			}
		} catch (TPDException ex) {
			if (throwPartial) {
				logger.error(ex.getMessage(), ex);
				throw new TPDPartialException(ex.getMessage());
			}
			throw ex;
		}
	}

	@Override
	public boolean isTuneAllowed(TPDVolume volume) throws TPDException
	{
		// Rejects virtual copies, policy-system, peer and importing volumes, volumes whose domain
		// forbids tuning, and volumes with a running tune or physical-copy task.
		if (volume.isVirtualCopy()) { return false; }
		if (volume.isPolicySystem() || volume.isPeer() || volume.isImporting()) { return false; }
		if (!apiAdapter.isDomainOperationAllowed(volume, TPDOperation.VOLUME_TUNE)) { return false; }
		// any active tasks on the same volume
		if (anyActiveTasks(volume)) return false;

		return true;
	}

	@Override
	public void restartTuneVolume(TPDVolume volume) throws TPDException
	{
		// Thin-provisioned volumes are rejected before the connector lookup.
		if (volume.isThinProvisioned()) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_TPVV_NOT_ALLOW")); }
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		conn.restartTuneVolume(new TPDBaseOp(name));
	}

	@Override
	public void rollbackTuneVolume(TPDVolume volume) throws TPDException
	{
		if (volume.isThinProvisioned()) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_TPVV_NOT_ALLOW")); }
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		conn.rollbackTuneVolume(new TPDBaseOp(name));
	}

	@Override
	public void tuneVolume(TPDVolume volume, TPDTuneVolumeAL tuneVolume)
			throws TPDException
	{
		TPDTpType tpType = volume.getTpType();
		// Only BASE and CPVV volumes qualify, and a BASE volume cannot be given a copy CPG.
		if (tpType != TPDTpType.BASE && tpType != TPDTpType.CPVV) {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_BASE_CPVV_REQ"));
		}
		if (tpType == TPDTpType.BASE && tuneVolume.getCopyCpg() != null) {
			throw new TPDException(TPDI18N.getLocalizedString("Error.TUNE_CPY_NOT_ALLOW"));
		}
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		// Copy-CPG pass: the user CPG is cleared so this call carries the copy CPG only, addressed
		// through makeName. Afterwards the copy CPG is cleared and the user CPG restored, so the
		// next pass carries the user CPG only.
		if (tuneVolume.getCopyCpg() != null) {
			String userCpg = tuneVolume.getUserCpg();
			tuneVolume.setUserCpg(null);
			tuneVolume.setName(makeName(name, tuneVolume.getCount()));
			conn.tuneVolume(tuneVolume);
			tuneVolume.setCopyCpg(null);
			tuneVolume.setUserCpg(userCpg);
		}
		if (tuneVolume.getUserCpg() != null) {
			// User-CPG pass: one call per generated name. Example: name vol.0 with count 3 on an
			// array with object sets gives vol.0, vol.1 and vol.2, while the copy pass above used
			// vol.
			List<String> names = makeCreateVolumeNames(arrayUID, name,
					(int) tuneVolume.getCount());
			for (int i = 0; i < names.size(); i++) {
				tuneVolume.setName(names.get(i));
				conn.tuneVolume(tuneVolume);
			}
		}
	}

	@Override
	public void tuneVolume(TPDVolume volume, TPDTuneVolumeFP tuneVolume)
			throws TPDException
	{
		if (!volume.isFullyProvisioned()) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_FP_REQ")); }
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		// With a count above one, the name is cut at its last '.', so vol.5 becomes vol.
		tuneVolume.setName(makeName(volume.getName(), tuneVolume.getCount()));
		conn.tuneVolume(tuneVolume);
	}

	@Override
	public void tuneVolume(TPDVolume volume, TPDTuneVolumeTPVV tuneVolume)
			throws TPDException
	{
		TPDTpType tpType = volume.getTpType();
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		tuneVolume.setName(makeName(name, tuneVolume.getCount()));
		// Forces a single SD when the volume lacks 2-SD support or its type is already TPVV_SD1.
		if (!volume.isSupports2SD() || tpType == TPDTpType.TPVV_SD1) {
			tuneVolume.setOneSD(true);
		}
		conn.tuneVolume(tuneVolume);
	}

	@Override
	public void tuneVolume(TPDVolume volume,
			TPDTuneVolumeTpTypeConversion convertVolume) throws TPDException
	{
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) { return; }
		String name = volume.getName();
		convertVolume.setName(makeName(name, convertVolume.getCount()));
		conn.tuneVolume(convertVolume);
	}

	@Override
	public boolean isFatConversionAllowed(TPDVolume fromVV) throws TPDException
	{
		// A fully provisioned volume cannot be converted to fully provisioned.
		if (fromVV.isFullyProvisioned()) { return false; }
		return isVVConversionAllowed(fromVV);
	}

	@Override
	public boolean isDedupeConversionAllowed(TPDVolume fromVV,
			boolean compressionChanging, boolean dedupChanging)
			throws TPDException
	{
		// Converting a TDVV to TDVV is allowed only when compression or dedup changes.
		if (fromVV.isTdvvProvisioned() && !compressionChanging && !dedupChanging) { return false; }
		return isVVConversionAllowed(fromVV);
	}

	@Override
	public boolean isThinConversionAllowed(TPDVolume fromVV,
			boolean isCompressionChanging, boolean isDedupChanging)
			throws TPDException
	{
		// Same rule for a thin volume that stays thin.
		if (fromVV.isThinProvisioned() && !isCompressionChanging && !isDedupChanging) { return false; }
		return isVVConversionAllowed(fromVV);
	}

	private boolean isVVConversionAllowed(TPDVolume fromVV) throws TPDException
	{
		// Checks shared by all three conversions: no remote copy, no exported virtual copy, and
		// isTuneAllowed.
		if (fromVV.isRemoteCopy()) return false;
		if (hasExportedVirtualCopy(fromVV)) return false;
		return isTuneAllowed(fromVV);
	}

	// ------------------LocalTask: Virtual Copy ------------------------

	@Override
	public boolean isVirtualCopyAllowed(TPDVolume volume) throws TPDException
	{
		// Rejects policy-system, peer, importing and remote-copy snapshot volumes, domains that
		// forbid the operation, arrays missing from the store and arrays without a virtual-copy
		// license.
		if (volume.isPolicySystem() || volume.isPeer() || volume.isImporting()
				|| volume.isRemoteCopySnapshot()) { return false; }
		if (!apiAdapter.isDomainOperationAllowed(volume, TPDOperation.VCOPY_CREATE)) { return false; }
		TPDStorageArray array = (TPDStorageArray) dataStore.get(volume.getParentUID());
		if (array == null) return false;
		TPDLicense license = array.getLicense();
		if (license == null || !license.isVirtCopyEnabled()) { return false; }
		TPDConnector conn = apiAdapter.getConnector(array.getUID());
		// The version-dependent checks need a connector; without one they are skipped.
		if (conn != null && TPDValidationUtil.isValidVersion(array.getArrayUID(), "2.3.1", null)) {
			// 2.3.1 - CLI: Virtual Copy of a TPVV base volume is not allowed to be created without specifying cpg
			TPDTpType tpType = volume.getTpType();
			if (tpType == TPDTpType.TPVV && volume.getCopyCpgID() == -1) { return false; }
		}
		TPDVolumeType type = volume.getType();
		long copySize = 0;
		// Without dynamic snapshot space, a source that is not a virtual copy needs snapshot
		// space. A missing snap space counts as 0, so a base with none is rejected.
		if (volume.getSnapSpace() != null) copySize = volume.getSnapSpace().getTotal();
		if (!volume.isSnapDynamic() && type != TPDVolumeType.VIRT_COPY && copySize <= 0) return false;

		// 2.2.4 - CLI: It is not possible to create a virtual copy of a a read only virtual copy's children
		if (volume.isReadOnly() && volume.getRwChildID() != -1 && conn != null
				&& TPDValidationUtil.isValidVersion(array.getArrayUID(), null, "2.2.4")) return false;

		return true;
	}

	@Override
	public void createVirtualCopy(TPDCreateVirtualCopy createVcopy)
			throws TPDException
	{
		// The requested volume ID becomes the skip list, so an intermediate copy made on the way
		// never takes the ID meant for the final copy.
		createVirtualCopy(createVcopy,
				TPDCollectionUtil.create(createVcopy.getId()));
	}

	@Override
	public void scheduleVirtualCopy(TPDCreateVirtualCopy createVcopy,
			TPDCreateSchedule createSchedule) throws TPDException
	{
		String arrayUID = createVcopy.getArrayUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) return;
		conn.scheduleCopy(createVcopy, createSchedule);
	}

	@Override
	public void createVirtualCopyGroup(TPDCreateVirtualCopyGroup createGroup)
			throws TPDException
	{
		String arrayUID = createGroup.getArrayUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			// Copies are created first, so the zero-detect modify below finds them by name.
			conn.createCopy(createGroup);
			// zero detect option only when -ro option is not selected
			List<String> copyNames = createGroup.getCopyNames();
			Boolean zeroDetectFlag = createGroup.isZeroDetect();
			if (zeroDetectFlag != null && zeroDetectFlag && !createGroup.isReadOnly()) {
				for (String copyName : copyNames) {
					TPDSetVirtualCopy setVcopy = new TPDSetVirtualCopy(copyName, -1L, -1L, null, null,
							true);
					conn.modifyVolume(setVcopy);
				}
			}
		}
	}

	@Override
	public void modifyVirtualCopy(TPDVolume volume,
			TPDSetVirtualCopy setVcopy) throws TPDException
	{
		// Accepts virtual copies only; the request is addressed by the volume's current name.
		if (volume.getType() != TPDVolumeType.VIRT_COPY) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_VCOPY_REQ")); }
		String name = volume.getName();
		setVcopy.setName(name);
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.modifyVolume(setVcopy);
		}
	}

	@Override
	public void promoteVirtualCopy(TPDPromoteCopy operation)
			throws TPDException
	{
		// The array comes from the volume inside the operation.
		String arrayUID = operation.getVolume().getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.promoteCopy(operation);
		}
	}

	// ------------------LocalTask: Physical Copy ------------------------

	@Override
	public boolean isPhysicalCopyAllowed(TPDVolume parent, TPDVolume dest)
			throws TPDException
	{
		// Source and destination checks: no peer or importing volume on either side, no
		// remote-copy snapshot source, different volumes, the same domain, and a destination that
		// is not a virtual copy.
		if (parent.isPeer() || parent.isImporting() || dest.isPeer()
				|| dest.isImporting() || parent.isRemoteCopySnapshot()) { return false; }
		if (parent.getUID().equals(dest.getUID())) return false;
		if (!StringUtils.equals(parent.getDomain(), dest.getDomain())) return false;
		if (dest.getType() == TPDVolumeType.VIRT_COPY) return false;

		if (!apiAdapter.isDomainOperationAllowed(parent, TPDOperation.PCOPY_CREATE)) { return false; }

		if (dest.isExported() || dest.isPolicySystem() || dest.isRemoteCopy()
				|| dest.isRemoteCopySnapshot()) { return false; }

		// The destination must be at least as large as the source by virtual total; a destination
		// total of 100 accepts a source of 80 but not 120.
		if (dest.getVirtualSpace().getTotal() < parent.getVirtualSpace().getTotal()) return false;
		if (dest.getType() == TPDVolumeType.PHYS_COPY) { return false; }

		// destination cannot be an ancestor or descendant
		List<TPDVolume> copies = getAllCopies(dest);
		// getAllCopies(dest) holds dest and its descendants, so this rejects a source that sits
		// inside the destination's copy tree.
		if (copies.contains(parent)) return false;
		return true;

	}

	@Override
	public boolean isPhysicalCopyAllowed(TPDVolume parent, TPDVolume dest,
			boolean checkParent) throws TPDException
	{
		// Same checks as the two-argument form, except that the source-side peer, importing,
		// snapshot and domain-operation checks run only when checkParent is true.
		if (parent.getUID().equals(dest.getUID())) return false;
		if (checkParent) {
			if (parent.isPeer() || parent.isImporting()||parent.isRemoteCopySnapshot()) return false;
			if (!apiAdapter.isDomainOperationAllowed(parent, TPDOperation.PCOPY_CREATE)) return false;
		}

		if (dest.isPeer() || dest.isImporting() || dest.isExported()
				|| dest.isPolicySystem() || dest.isRemoteCopy()
				|| dest.isRemoteCopySnapshot()) { return false; }

		TPDVolumeType destType = dest.getType();
		if (destType == TPDVolumeType.VIRT_COPY
				|| destType == TPDVolumeType.PHYS_COPY) { return false; }
		if (!StringUtils.equals(parent.getDomain(), dest.getDomain())) return false;
		if (dest.getVirtualSpace().getTotal() < parent.getVirtualSpace().getTotal()) return false;
		// destination cannot be an ancestor or descendant
		List<TPDVolume> copies = getAllCopies(dest);
		if (copies.contains(parent)) return false;
		return true;
	}

	@Override
	public boolean isPhysicalCopyAllowed(TPDVolume parent) throws TPDException
	{
		if (parent.isPeer() || parent.isImporting() || parent.isRemoteCopySnapshot()) { return false; }
		if (!apiAdapter.isDomainOperationAllowed(parent, TPDOperation.PCOPY_CREATE)) return false;

		// A source without dynamic snapshot space needs snapshot space unless it is a virtual
		// copy, and read-only virtual copies cannot be copied.
		TPDVolumeType type = parent.getType();
		long copySize = 0;
		if (parent.getSnapSpace() != null) copySize = parent.getSnapSpace().getTotal();
		if (!parent.isSnapDynamic() && type != TPDVolumeType.VIRT_COPY && copySize <= 0) return false;

		if (type == TPDVolumeType.VIRT_COPY && parent.isReadOnly()) return false;

		return true;
	}

	@Override
	public void createPhysicalCopy(TPDVolume parent, TPDVolume dest, boolean saveSnapshot,
			TPDOpXlatType priority) throws TPDException
	{
		String arrayUID = parent.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			// The copy request names both volumes; saveSnapshot and priority are passed through
			// unchanged.
			conn.createCopy(new TPDCreatePCopy(parent.getName(), dest.getName(), saveSnapshot, priority));
			List<TPDComponentID> compID = new ArrayList<TPDComponentID>();
			compID.add(TPDComponentID.make(parent));
			compID.add(TPDComponentID.make(dest));
		}
	}

	@Override
	public void modifyPhysicalCopy(TPDVolume volume, String newName, Boolean zeroDetect)
			throws TPDException
	{
		if (volume.getType() != TPDVolumeType.PHYS_COPY) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_PCOPY_REQ")); }
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			// Thin copies go through a TPVV modify so zero detect can be set along with the
			// rename. Other copies only get a rename, and zeroDetect is ignored.
			if (volume.isThinProvisioned()) {
				TPDSetVolumeTPVV setVolume = new TPDSetVolumeTPVV();
				setVolume.setName(volume.getName());
				setVolume.setNewName(newName);
				if (zeroDetect != null) {
					setVolume.setZeroDetect(zeroDetect);
				}
				conn.modifyVolume(setVolume);
			} else {
				conn.renameVolume(new TPDSingleParamOp(volume.getName(), newName));
			}
		}
	}

	@Override
	public void resyncPhysicalCopy(TPDVolume volume, boolean saveSnapshot)
			throws TPDException
	{
		if (volume.getType() != TPDVolumeType.PHYS_COPY) { throw new TPDException(
				TPDI18N.getLocalizedString("Error.INV_PCOPY_REQ"));
		}

		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			String name = volume.getName();
			conn.resyncCopy(new TPDResyncPCopy(name, saveSnapshot));
		}
	}

	@Override
	public void promotePhysicalCopy(TPDVolume volume) throws TPDException
	{
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			conn.promoteCopy(new TPDPromoteCopy(volume));
		}
	}

	@Override
	public void stopPhysicalCopy(TPDVolume volume) throws TPDException
	{
		String arrayUID = volume.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			String name = volume.getName();
			conn.stopCopy(new TPDBaseOp(name));
		}
	}

	// ------------------- Removal ------------------

	@Override
	public boolean isRemoveAllowed(TPDVolume parentVolume, TPDVolume volume) throws TPDException
	{
		// Policy-system, importing and remote-copy volumes are never removable.
		if (volume.isPolicySystem()) return false;
		if (volume.isImporting()) return false;
		if (volume.isRemoteCopy()) return false;
	    // A retention time blocks removal until the current time is strictly after it, compared in
	    // the retention's time zone, so a retention equal to now still blocks.
	    Calendar retention = volume.getRetentionTime();
	    if (retention != null) {
	    	Calendar now = Calendar.getInstance();
	    	now.setTimeZone(retention.getTimeZone());
		    if (now.after(retention) == false) return false;
	    }
		// For a virtual copy, parentVolume acts only as a switch. Removal is refused when a direct
		// child is a physical copy made from this volume.
		if (volume.isVirtualCopy() && parentVolume != null) {
			List<TPDVolume> children = getCopies(volume);
			if (children == null) return true;
			for (TPDVolume child : children) {
				if (child.getCopyOfID() == volume.getID() && child.isPhysicalCopy())
					return false;
			}
		}

		return true;
	}

    private List<TPDVolume> getAllCopies(TPDVolume vol)
    {
        // The result lists descendants before ancestors, with vol last; see the recursive helper.
        List<TPDVolume> copies = new ArrayList<TPDVolume>();
        getAllCopies(vol, copies);
        return copies;
    }
    
    /**
	 * @param removeLds
	 *            if false none of the ld of the volumes will be deleted
	 * @param cascade
	 *            if false will try to remove snapshots and base volume, if true will try to remove base volume and all
	 *            its copies
	 */
    @Override
    public void removeVolumes(List<TPDVolume> vols, boolean removeLds, boolean cascade)
            throws TPDException, TPDMultipleException
    {
        // group volumes by array
        Map<String, List<TPDBaseObject>> volumesMap = new HashMap<String, List<TPDBaseObject>>();
        // lds to remove once the volumes are gone, grouped by array like the volumes
        Map<String, Set<TPDBaseObject>> ldsMap = new HashMap<String, Set<TPDBaseObject>>();
        // Orders volumes per array so children come before parents. Without cascade, each volume
        // goes ahead of its parent when that parent is already listed, otherwise to the end. With
        // cascade the whole copy tree is added, deepest first.
        for (TPDVolume vol : vols)
        {
            // for every volume update the table
            String arrayUID = vol.getParentUID();
            if (!volumesMap.containsKey(arrayUID))
                volumesMap.put(arrayUID, new ArrayList<TPDBaseObject>());
            if (!cascade)
            {
                TPDBaseObject parent = getParent(vol);
                if (null == parent)
                    volumesMap.get(arrayUID).add(vol);
                else
                {
                    // add in front of the parent
                    int index = volumesMap.get(arrayUID).indexOf(parent);
                    // Example: with [A, P] and P at index 1 the volume goes to index 0, giving [V,
                    // A, P]; with P at index 0 it also goes to 0, giving [V, P]. Either way it
                    // lands ahead of its parent.
                    if (-1 == index)
                        volumesMap.get(arrayUID).add(vol);
                    else
                    {
                        // add in front of the parent volume
                        volumesMap.get(arrayUID).add(index == 0 ? index : index - 1, vol);
                    }
                }
            }
            else
            {
                // A volume given together with one of its ancestors can appear twice here;
                // removeVolumes(String, ...) skips repeated names.
                List<TPDVolume> copies = getAllCopies(vol);
                volumesMap.get(arrayUID).addAll(copies);
            }
        }
        // for each array remove the volumes
        List<TPDException> multipleEx = new ArrayList<TPDException>();
        for (Map.Entry<String, List<TPDBaseObject>> entry : volumesMap.entrySet())
        {
            String arrayUID = entry.getKey();
            List<TPDBaseObject> volumes = entry.getValue();
            // Component IDs of all planned volumes, taken before removal so the removed ones can
            // later be found by name.
            Set<TPDComponentID> compIDs = TPDCollectionUtil.makeComponentIDs(volumes);
            Map<String, Set<TPDBaseObject>> vol2lds = Collections.emptyMap();
            // get list of ld to remove before actual volume removal
            if (removeLds && !compIDs.isEmpty())
            {
                // Maps each volume name to its LDs that have no CPG or hold user space; stays
                // empty when LDs are kept.
                vol2lds = getLdsToRemove(arrayUID, compIDs);
            }

            // Retries while a pass shrinks the list. Example: with three volumes, the first pass
            // removes two and fails on the third; 1 is less than 3, so the pass repeats, and if it
            // then removes the last one the count is 0 and the loop ends. Errors from passes that
            // made progress are dropped; only the final pass's errors are kept.
            while (true)
            {
                int lastTotal = volumes.size();
                try
                {
                    // remove volume from array
                    removeVolumes(arrayUID, volumes, cascade);
                    lastTotal = checkContinueRemove(volumes, lastTotal);
                    if (0 != lastTotal)
                        continue;
                }
                catch (TPDException ex)
                {
                    lastTotal = checkContinueRemove(volumes, lastTotal);
                    if (0 != lastTotal)
                        continue;
                    multipleEx.add(ex);
                }
                catch (TPDMultipleException ex)
                {
                    lastTotal = checkContinueRemove(volumes, lastTotal);
                    if (0 != lastTotal)
                        continue;
                    multipleEx.addAll(ex.getExceptions());
                }

                // find out which volumes were removed
                Set<String> volNamesSet = TPDCollectionUtil.makeNamesSet(volumes);

                // find out which cmpids were removed
                Set<TPDComponentID> removedCompIDs = new HashSet<TPDComponentID>();
                // Names still in the list were not removed. Every component ID whose name is gone
                // counts as removed, and an empty list means all were removed.
                if (volNamesSet.isEmpty())
                    removedCompIDs.addAll(compIDs);
                else
                {
                    for (TPDComponentID compID : compIDs)
                    {
                        if (!volNamesSet.contains(compID.getName()))
                            removedCompIDs.add(compID);
                    }
                }

                // and collect the lds of the removed volumes
                if (removeLds && !removedCompIDs.isEmpty())
                {
                    // Queues only the LDs of volumes that were actually removed, merged per array.
                    for (TPDComponentID removedCompID : removedCompIDs)
                    {
                        if (vol2lds.containsKey(removedCompID.getName()))
                            ldsMap.computeIfAbsent(arrayUID, k -> new HashSet<TPDBaseObject>())
                                    .addAll(vol2lds.get(removedCompID.getName()));
                    }
                }
                // The loop body always reaches this break unless a pass made progress.
                break;

            }

        }

        // after removing all the volumes this is the second step to actually remove lds, each on its array
        for (Map.Entry<String, Set<TPDBaseObject>> ldsEntry : ldsMap.entrySet())
        {
            // LDs are removed only after every array's volumes were handled. Their failures join
            // the volume errors instead of stopping the loop.
            Set<TPDBaseObject> lds = ldsEntry.getValue();
            Map<String, Long> ldName2id = TPDMapUtil.makeNameIdMap(lds);
            try
            {
                removeLds(ldsEntry.getKey(), lds);
            }
            catch (TPDException ex)
            {
                multipleEx.add(ex);
            }
            catch (TPDMultipleException ex)
            {
                multipleEx.addAll(ex.getExceptions());
            }
           
            Set<String> ldNamesSet = TPDCollectionUtil.makeNamesSet(lds);
			Set<Long> removedLdIDs = new HashSet<Long>();

            if (ldNamesSet.isEmpty())
                removedLdIDs.addAll(ldName2id.values());
            else
            {
                for (Map.Entry<String, Long> name2idEntry : ldName2id.entrySet())
                {
                    if (!ldNamesSet.contains(name2idEntry.getKey()))
                        removedLdIDs.add(name2idEntry.getValue());
                }
            }
        }

        // A single error is rethrown as it is; several are wrapped in one TPDMultipleException.
        if (multipleEx.size() == 1)
        {
            throw multipleEx.get(0);
        }
        else if (multipleEx.size() > 1)
        {
            throw new TPDMultipleException(multipleEx);
        }
    }

    @Override
    public void removeTemplate(TPDTemplate template)
            throws TPDException
    {
        String arrayUID = template.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.removeTemplate(new TPDBaseOp(template.getName()));
        }
    }

    @Override
    public void createVolumeTemplate(TPDStorageArray array, TPDCreateSetTemplateVolumeBase createVolTemplate)
            throws TPDException
    {
        String arrayUID = array.getUID();
        // The template's LD settings are passed through TPDLdSettingsUtil together with the
        // array's settings table before sending; see updateSettingValue.
        TPDLdSettings ldSettings = getLdSettings(arrayUID);
        updateSettingValue(ldSettings, createVolTemplate);
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.createTemplate(createVolTemplate);
        }
    }


    @Override
    public void createVolumeTemplate(TPDStorageArray array, TPDCreateSetTemplateVolumeTPVV createVolTemplate)
            throws TPDException
    {
        String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.createTemplate(createVolTemplate);
        }
    }

    @Override
    public void modifyVolumeTemplate(TPDTemplateVolume  template,  TPDCreateSetTemplateVolumeTPVV setVolTemplate)
            throws TPDException
    {
        String arrayUID = template.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.modifyTemplate(setVolTemplate);
        }
    }
    
    @Override
    public void createAdaptiveOptimizationConfig(TPDStorageArray array, TPDCreateAOConfiguration createAoConfig)
            throws TPDException
    {
    	String arrayUID = array.getUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.createAdaptiveOptimizationConfig(createAoConfig);
        }
    }

    @Override
    public void modifyAdaptiveOptimizationConfig(TPDAOConfiguration  aoConfig,  TPDModifyAOConfiguration modifyAoConfig)
            throws TPDException
    {
    	String arrayUID = aoConfig.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
        	TPDSmartModifyAOConfiguration smartConfig = new TPDSmartModifyAOConfiguration(modifyAoConfig, aoConfig);
        	// When getDirtyCPGCount reaches 3, the request is refused before anything is sent.
        	if(smartConfig.getDirtyCPGCount() >= 3)
        	{
        		throw new TPDException("Cannot modify 3 cpg's at the same time");
        	}
            conn.modifyAdaptiveOptimizationConfig(smartConfig);
        }
    }
    
    @Override
    public void removeAdaptiveOptimizationConfig(TPDAOConfiguration  aoConfig)
            throws TPDException
    {
        String arrayUID = aoConfig.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn != null)
        {
            conn.removeAdaptiveOptimizationConfig(new TPDBaseOp(aoConfig.getName()));
        }
    }
    
    @Override
    public long startAdaptiveOptimizationConfig(TPDAOConfiguration  aoConfig, TPDStartAOConfiguration startAOConfig)
            throws TPDException
    {
        String arrayUID = aoConfig.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        // Returns -1 when there is no connector, otherwise the connector's task ID.
        long taskID = -1L;
        if (conn != null)
        {
        	startAOConfig.setName(aoConfig.getName());
            taskID = conn.startAdaptiveOptimizationConfig(startAOConfig);
        }
        return taskID;
    }
    
    @Override
    public void scheduleStartAdaptiveOptimizationConfig(TPDAOConfiguration  aoConfig, TPDStartAOConfiguration startAOConfig, TPDCreateSchedule createSchedule)
            throws TPDException
    {
        String arrayUID = aoConfig.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (conn == null)
        	return;
        	
        // Addresses the start request by the configuration name, overwriting any name it had.
        startAOConfig.setName(aoConfig.getName());
        conn.scheduleStartAdaptiveOptimizationConfig(startAOConfig, createSchedule);
    }

    
    private TPDLdSettings getLdSettings(String arrayUID)
    {
        // On a cache miss the settings come from the static CLI lookup when the mimicker is off,
        // and from the array's connector when it is on. A null result is stored too, but get
        // returns null for it, so the next call fetches again.
        TPDLdSettings settings = settingsMap.get(arrayUID);
        if (null == settings)
        {
            if (!TPDConnectorFactory.mimickerEnabled)
                settings = TPDCliConnector.getLdsettings(arrayUID);
            else
            {
                TPDConnector conn = apiAdapter.getConnector(arrayUID);
                settings = conn.getLdSettings();
            }
            settingsMap.put(arrayUID, settings);
        }
        return settings;
    }
    

    private Map<String, Set<TPDBaseObject>> getLdsToRemove(String arrayUID, Collection<TPDComponentID> compIDs)
            throws TPDException
    {
        // Keeps, per volume name, the LDs with no CPG (ID -1) or used for user space. Other LDs of
        // the volume are left alone, and a volume with none gets no entry.
        Map<String, Set<TPDBaseObject>> removeLdsMap = new HashMap<String, Set<TPDBaseObject>>();
        for (TPDComponentID compID : compIDs)
        {
            String name = compID.getName();

            Iterable<TPDBaseObject> volumeLds = getLds2remove(arrayUID, name);
            for (TPDBaseObject ldObj : volumeLds)
            {
                // Both compacted and full LD objects are read through TPDCompactedLdIfc.
                TPDCompactedLdIfc ld = (TPDCompactedLdIfc) ldObj;
                if (ld.getCpgID() == -1 || ld.getSpaceUsage() == TPDVolSpaceUsage.USER)
                {
                    if (!removeLdsMap.containsKey(name))
                        removeLdsMap.put(name, new HashSet<TPDBaseObject>());
                    removeLdsMap.get(name).add(ldObj);
                }
            }
        }
        return removeLdsMap;
    }

    private void removeVolumes(String arrayUID, List<TPDBaseObject> volumes, boolean cascade)
            throws TPDMultipleException, TPDException
    {
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        // Without a connector nothing is removed and the list is untouched, so the caller sees no
        // progress and stops.
        if (null == conn)
            return;

        List<TPDException> multipleEx = new ArrayList<TPDException>();
        List<TPDBaseObject> removeVolumes = new ArrayList<TPDBaseObject>();
        List<String> removeNames = new ArrayList<String>();
        Map<String, Long> name2id = new HashMap<String, Long>();
        Map<String, Long> hiddenPdIds = new HashMap<String, Long>();
        for (TPDBaseObject volume : volumes)
        {
            TPDVolume vol = (TPDVolume) volume;
            String volumeName = volume.getName();
            // Repeated names, such as those from overlapping cascade trees, are handled once.
            if (removeNames.contains(volumeName))
            {
                continue;
            }
            boolean skip = false;
            // For peer volumes, an importing one is refused. One with a hidden PD (ID above 0) has
            // that PD recorded for cleanup, and if it is exported it is refused unless cascade is
            // set, which removes its VLUN templates first.
            if (vol.isPeer())
            {
                try
                {
                    if (vol.isImporting())
                    {
                        throw new TPDException("Cannot remove peer volume '" + volumeName + "' while importing.");
                    }
                    List<TPDSystemDisk> pdObjs = conn.getAdmittedVolHiddenPD(vol.getWWN());
                    if (null != pdObjs && !pdObjs.isEmpty())
                    {
                        long pdID = pdObjs.get(0).getID();
                        if (pdID > 0)
                        {
                            if (!cascade && vol.isExported())
                                throw new TPDException("Cannot remove peer volume '" + volumeName + "' while exported.");
                            hiddenPdIds.put(volumeName, pdID);
                        }
                    }
                }
                catch (TPDException ex)
                {
                    // Any failure here skips the volume; failures whose message contains not found
                    // are not recorded as errors.
                    if (!ex.getMessage().contains("not found"))
                    {
                        logger.error("Unable to get hidden PD for admitted volume '" + volumeName + "' : " + ex.getMessage(), ex);
                        multipleEx.add(ex);
                    }
                    skip = true;
                }
            }
            if (!skip)
            {
                removeVolumes.add(volume);
                removeNames.add(volumeName);
                name2id.put(volumeName, volume.getID());
            }
        }

        // Set memberships and VLUN templates are removed first. A failure there propagates before
        // any volume is removed.
        if (cascade)
        {
            cascadeRemoveVolume(conn, removeVolumes);
        }

        int maxVolumes = 1;
        Set<Long> removedIDs = new HashSet<Long>();

        if (maxVolumes > 1)
        {
            int toIndex = 0, fromIndex = 0;
            int listSize = removeNames.size();
            do
            {
                toIndex = fromIndex + maxVolumes;
                if (toIndex > listSize)
                    toIndex = listSize;
                List<String> subRemoveNames = removeNames.subList(fromIndex, toIndex);

                // now remove this subList of volumes
                List<String> exMessages = null;
                try
                {
                    conn.removeVolumes(new TPDBaseListOp(subRemoveNames));
                }
                catch (TPDException ex)
                {
                    TPDOperationException opEx = (TPDOperationException) ex;
                    exMessages = opEx.getMessages();
                    for (String exMessage : exMessages)
                    {
                        multipleEx.add(new TPDException(exMessage));
                    }
                }
                for (String subRemoveName : subRemoveNames)
                {
                    if (null != exMessages)
                    {
                        // find out which volume wasn't removed
                        boolean notRemoved = false;
                        for (String exMessage : exMessages)
                        {
                            if (exMessage.contains(" " + subRemoveName + " "))
                            {
                                notRemoved = true;
                                break;                            }
                        }
                        if (notRemoved)
                            continue;
                    }
                    removedIDs.add(name2id.get(subRemoveName));
                }

                // move to next sublist
                fromIndex = toIndex;
            }
            while (fromIndex != listSize);
        }
        else
        {
            // One removal per name. A name whose removal fails stays in the caller's list,
            // including after a not-found failure that is not reported.
            for (String removeName : removeNames)
            {
                try
                {
                    conn.removeVolume(new TPDBaseOp(removeName));
                    removedIDs.add(name2id.get(removeName));
                }
                catch (TPDException ex)
                {
                    if (!ex.getMessage().contains("not found"))
                        multipleEx.add(ex);
                }
            }
        }
        // Hidden LDs of each recorded peer volume are removed before its hidden PD; not-found
        // failures are ignored.
        for (String vName : hiddenPdIds.keySet())
        {
            try
            {
                long pdID = hiddenPdIds.get(vName);
                Set<String> ldNames = conn.getAdmittedVolHiddenLDNames(pdID);
                for (String ldName : ldNames)
                {
                    conn.removeHiddenLD(ldName);
                }
                conn.removeHiddenPD(pdID);
            }
            catch (TPDException ex)
            {
                if (!ex.getMessage().contains("not found"))
                {
                    logger.error("Unable to clean hidden objects for admitted volume '" + vName + "' : " + ex.getMessage(), ex);
                    multipleEx.add(ex);
                }
            }
        }
        // Removing the successful volumes from the caller's list is how removeVolumes(List, ...)
        // measures progress between passes.
        volumes.removeIf(candidate -> removedIDs.contains(candidate.getID()));
        if (multipleEx.size() == 1)
        {
            throw multipleEx.get(0);
        }
        else if (multipleEx.size() > 1)
        {
            throw new TPDMultipleException(multipleEx);
        }
    }
    
    private void cascadeRemoveVolume(TPDConnector conn, List<TPDBaseObject> removeVolumes)
            throws TPDException
    {
        // remove this volume from all assigned sets
        for (TPDBaseObject vol : removeVolumes)
        {
            TPDVolume volume = (TPDVolume) vol;
            // The volume leaves each of its volume sets through a set modification that names it.
            // The set type is translated through the connector once per volume that has sets.
            List<String> setNames = volume.getSetNames();
            if (null != setNames)
            {
                int typeID = TPDObjectSetType.VOLUME.getStateValue();
                TPDOpXlatType typeOpXlat = conn.getOpXlatValue("set_type", BigInteger.valueOf(typeID));
                for (String setName : setNames)
                {
                    TPDSetObjectSet modify = new TPDSetObjectSet(setName, typeOpXlat, null, null, null,
                            new String[] { volume.getName() });
                    conn.modifyObjectSet(modify);
                }
            }

            // and remove all its vluns
            List<TPDVlun> vlunTemplates = getVluns(volume, false, true, false);
            // Then its own template VLUNs are removed; VLUNs of its sets and active VLUNs are not
            // collected.
            for (TPDVlun vlun : vlunTemplates)
            {
                TPDRemoveVlun remove = TPDCommandUtil.makeRemove(vlun, false);
                conn.removeVLUN(remove);
            }
        }
    }

    private void removeLds(String arrayUID, Collection<TPDBaseObject> lds)
            throws TPDMultipleException, TPDException
    {
    
        List<TPDException> multipleEx = new ArrayList<TPDException>();

        // Without a connector nothing is removed and no error is raised.
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        if (null != conn)
        {
            Iterator<TPDBaseObject> ldsIt = lds.iterator();
            while (ldsIt.hasNext())
            {
                TPDBaseObject ld = ldsIt.next();
                try
                {
                    conn.removeLd(new TPDRemoveLd(ld.getName(), false));
                }
                catch (TPDException ex)
                {
                    // Failures containing not found or is in use are tolerated and leave such LDs
                    // in place; other failures are collected and reported together.
                    if (!ex.getMessage().contains("not found") && !ex.getMessage().contains("is in use"))
                    {
                        multipleEx.add(ex);
                    }
                }
            }
        }
        if (multipleEx.size() == 1)
        {
            throw multipleEx.get(0);
        }
        else if (multipleEx.size() > 1)
        {
            throw new TPDMultipleException(multipleEx);
        }
    }

    private long calcNextLunNumber(Iterable<TPDVlun> vluns, long minLUN)
    {
        // Example with min 0: IDs {0, 1, 3} give max 3 and the scan stops at the hole 2; IDs {0,
        // 1, 2} reach max 2 and step past it to 3; no VLUNs leave max at -1 and return 0. With min
        // 1 and IDs {0}, 1 is returned.
        long maxLUN = -1;
        String arrayUID = null;
        Set<Long> allIDs = new HashSet<Long>(); 
        if (null != vluns)
        {
            for (TPDVlun vlun : vluns)
            {
                // The array is taken from the first VLUN and is used only for the range check.
                if (null == arrayUID)
                {
                    arrayUID = vlun.getParentUID();
                }
                long lun = vlun.getID();
                if (lun > maxLUN)
                    maxLUN = lun;
                allIDs.add(lun);
            }
        }
  
        long nextLUN = minLUN;
        
        // check for holes
        while (nextLUN < maxLUN && allIDs.contains(nextLUN))
            nextLUN++;
            
        // if no hole found, point to the next one
        if (nextLUN == maxLUN)
            nextLUN++;
        
        // if this is out of range for this array, then start again at min
        if (null != arrayUID && nextLUN > TPDConstant.MAX_LUN_ID.getValue(arrayUID).longValue())
            nextLUN = minLUN;
            
        // Past the array's MAX_LUN_ID the number goes back to the minimum without checking that
        // the minimum is free. With no VLUNs there is no array, so no range check is made.
        return nextLUN;
    }

    private boolean isValidLunID(TPDBaseObject object, long lunID)
    {
        // FC ports resolve their array through findArrayUID; every other object uses its parent
        // UID.
        String arrayUID = null;
        if (object instanceof TPDFCPort)
            arrayUID = findArrayUID(object);
        else
            arrayUID = object.getParentUID();
          
        // Numbers above MAX_LUN_ID are invalid for every kind of object.
        if (lunID > TPDConstant.MAX_LUN_ID.getValue(arrayUID).longValue())
            return false;
            
        // LUN 0 is refused for FC ports with persona 5 or 8, for hosts with persona 7, and for
        // host sets with any persona 7 member. Non-host sets refuse every number.
        if (object instanceof TPDFCPort)
        {
            TPDFCPort port = (TPDFCPort) object;
            short persona = port.getPersona();
            if ((persona == 5 || persona == 8) && lunID == 0L)
                return false;
        }
        else if (object instanceof TPDHost)
        {
            TPDHost host = (TPDHost) object;
            long persona = host.getPersona();
            if (persona == 7 && lunID == 0L)
                return false;
        }
        else if (object instanceof TPDObjectSet)
        {
            TPDObjectSet set = (TPDObjectSet) object;
            if (set.getType() != TPDObjectSetType.HOST)
                return false;
                
            Iterable<TPDHost> hosts = dataStore.getByNames(TPDHost.class, arrayUID, set.getMembers());
            for (TPDHost host : hosts)
            {
                long persona = host.getPersona();
                if (persona == 7 && lunID == 0L)
                    return false;
            }
        }
        return true;
    }

	/**
	 * Prepends vol, then recurses into each direct child. Example: base B with child C, whose
	 * child is G, gives [B], then [C, B], then [G, C, B], so removal in list order goes children
	 * first.
	 */
	private void getAllCopies(TPDVolume vol, List<TPDVolume> allCopies) {
		if (vol == null) {
			return;
		}
		// add the vv at the beginning of the List
		allCopies.add(0, vol);

		List<TPDVolume> childVolumes = Indexes.VOLUME_ARRAY_PARENTID.get(vol.getArrayUID(), vol.getID());
		for (TPDVolume v : childVolumes) {
			getAllCopies(v, allCopies);
		}
	}

	/**
	 * updates setting item 
	 * 
	 * @param copyPrimary
	 * @param copySettings
	 */
	private void updateSettingValue(TPDLdSettings copyPrimary, TPDVolumeLdSettingsTemplateOp copySettings) {
		
		// Each of the six template settings is passed with the matching table of the array's LD
		// settings to TPDLdSettingsUtil.updateSettingValue.
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getRowSize(), copySettings.getRowSize());
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getRaid(), copySettings.getRaid());
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getAvailability(), copySettings.getAvail());
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getSetSize(), copySettings.getSetSize());	
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getStepSize(), copySettings.getStepSize());	
		TPDLdSettingsUtil.updateSettingValue(copyPrimary.getPrefChunklets(), copySettings.getPrefCh());	
	}

	/**
	 * strips the part after the last "." from the name when the count is
	 * greater than one
	 * 
	 * @param baseName
	 * @param copyid
	 * @return
	 */
	private String makeName(String baseName, long copyid) {
		// Example: vol.5 with count 3 gives vol; count 1 keeps vol.5. When count exceeds 1, a name
		// without '.' makes substring(0, -1) throw StringIndexOutOfBoundsException.
		if (copyid > 1) {
			int index = baseName.lastIndexOf('.');
			return new String(baseName.substring(0, index));
		} else {
			return baseName;
		}
	}

	private boolean isAllowed(String domainName, String cpgName, String arrayUID) {
		// False for a missing CPG or one with no domain; domain names are compared exactly.
		TPDCpg refCpg2 = dataStore.getByName(TPDCpg.class, arrayUID, cpgName);

		if (refCpg2 != null) {
			String cpgDomain = refCpg2.getDomain();

			if (cpgDomain != null && cpgDomain.equals(domainName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param objSet
	 * @return
	 */
	private List<TPDVlun> getHostSetVluns(TPDObjectSet objSet) {
		// Queries by each member host's name; the set's own name is not used as a search key. A
		// set without members gives an empty list.
		List<String> objNames = objSet.getMembers();
		Class[] returnTypes = TPDDataStoreHelper.getVlunClasses();
		List<TPDVlun> results = new ArrayList<TPDVlun>();

		if (objNames != null) {
			for (String name : objNames) {
				dataStore.get(returnTypes, objSet.getParentUID(), "getHostName", name).addTo(results);
			}
		}
		return results;
	}

	/**
	 * Returns the current number of volumes if it dropped below the previous
	 * total, otherwise 0
	 * 
	 * @param volumes
	 * @param prevTotal
	 * @return
	 */
	private int checkContinueRemove(List<TPDBaseObject> volumes, int prevTotal) {
		// Example: 5 before and 2 now returns 2, so the pass repeats; 5 and 5 returns 0, since
		// there was no progress; 0 now returns 0, since all are done.
		int currTotal = volumes.size();
		if (currTotal == 0) {
			return 0;
		}
		if (currTotal < prevTotal) {
			return currTotal;
		}
		return 0;
	}

	/**
	 * return true if any tune or physical copy tasks are active for the volume
	 * 
	 * @param volume
	 * @return
	 */
	private boolean anyActiveTasks(TPDVolume volume) {
		// Checks both tune tasks that getActiveTuneTask tells apart by its flag, then the
		// physical-copy task; only the RUNNING state counts.
		TPDArrayTask pct = TPDDataStoreHelper.getActiveTuneTask(volume, false);
		if (pct != null && pct.getState() == TPDTaskState.RUNNING) {
			return true;
		}
		pct = TPDDataStoreHelper.getActiveTuneTask(volume, true);
		if (pct != null && pct.getState() == TPDTaskState.RUNNING) {
			return true;
		}
		pct = TPDDataStoreHelper.getActivePhysicalCopyTask(volume);
		if (pct != null && pct.getState() == TPDTaskState.RUNNING) {
			return true;
		}
		return false;
	}

	/**
	 * filter out the children volumes(has a copyofid != -1)
	 * 
	 * @param volumes
	 * @return
	 */
	private IList<TPDVolume> filterOutChildren(IList<TPDVolume> volumes) {
		// Null input gives the shared empty list. The result holds only volumes whose copyOfID is
		// -1.
		if (volumes == null) {
			return IList.EMPTY;
		}
		List<TPDVolume> resultList = new ArrayList<TPDVolume>();
		for (TPDVolume vol : volumes) {
			if (vol.getCopyOfID() == -1) {
				resultList.add(vol);
			}
		}
		return IList.adapt(resultList);

	}

	/**
	 * use TPD Connector to remove the Ld
	 * 
	 * @param ld
	 * @throws TPDException
	 */
	private boolean _removeLd(TPDBaseObject ld, boolean system) throws TPDException {
		// False without a connector; removal failures propagate.
		TPDConnector conn = apiAdapter.getConnector(ld.getParentUID());
		if (conn != null) {
			TPDRemoveLd rLd = new TPDRemoveLd(ld.getName(), system);
			conn.removeLd(rLd);
			return true;
		}
		return false;
	}

	/**
	 * Remove cpg, and its LDs if asked to do so
	 * 
	 * @param cpg
	 * @param removeLds
	 * @throws TPDException
	 */
	private <T extends TPDBaseObject> boolean remove(TPDCpg cpg, boolean removeLds) throws TPDException {
		List<T> lds = null;

		// LDs are gathered before the CPG is removed. With logical-disk loading turned off they
		// come compacted from the connector; otherwise they come from the data store by CPG ID.
		if (removeLds) {
			boolean useCompact = false;

			if (!AdvancedSettingsTracker.getInstance().isLoadLogicalDisks()) {
				useCompact = true;
			}
			if (useCompact) {
				// the user has suppressed 'loading logical disks', so we get
				// compacted LD specs from the connector instead
				String arrayUID = cpg.getParentUID();
				TPDConnector conn = apiAdapter.getConnector(arrayUID);
				if (conn != null) {
					lds = (List<T>) (List) conn.getCompactedLds(cpg);
				}
			} else {
				// logical disks are loaded, so use the full lds
				lds = (List<T>) (List) getLds(cpg);
			}
		}

		String arrayUID = cpg.getParentUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn != null) {
			TPDBaseOp baseOp = new TPDBaseOp(cpg.getName());
			// LDs are removed one by one after the CPG. A failure stops the rest and propagates
			// after the CPG has already been removed.
			conn.removeCpg(baseOp);
			if (removeLds && lds != null) {
				for (TPDBaseObject ld : lds) {
					_removeLd(ld, false);
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * remove VLUN using TPD connector
	 * 
	 * @param conn
	 * @param vlun
	 * @param noVCN
	 * @throws TPDException
	 */
	private boolean remove(TPDConnector conn, TPDVlun vlun, boolean noVCN) throws TPDException {
		// Active VLUNs are never sent; false tells the caller nothing was removed.
		if (vlun.isActive()) {
			return false;
		}
		TPDRemoveVlun operation = TPDCommandUtil.makeRemove(vlun, noVCN);

		if (conn != null) {
			conn.removeVLUN(operation);
			return true;
		}
		return false;
	}

	private void addRcChildren(List<TPDVolume> volumes) {
		// The set drops repeats among the descendants, but a descendant already in the list is
		// appended again.
		Set<TPDVolume> allChildren = new HashSet<TPDVolume>();
		for (TPDVolume vol : volumes) {
			List<TPDVolume> children = Indexes.getRemoteCopyDescendants(vol);
			allChildren.addAll(children);
		}
		volumes.addAll(allChildren);
	}

	@Nonnull
	private TPDVolumeCounts makeVolumeCounts(@Nullable Iterable<TPDVolume> volumes) {
		// Null input gives all-zero counts.
		TPDVolumeCounts total = new TPDVolumeCounts();
		if (volumes == null) {
			return total;
		}
		for (TPDVolume volume : volumes) {
			setCounts(volume, total, null);
		}
		return total;
	}

	private Map<TPDRaid, TPDBaseVolumeCounts> makeCpgVolumeCountsByRaid(Iterable<TPDVolume> volumes) {
		Map<TPDRaid, TPDBaseVolumeCounts> volumeMap = Collections
				.synchronizedMap(new HashMap<TPDRaid, TPDBaseVolumeCounts>());
		if (volumes == null) {
			return volumeMap;
		}
		TPDBaseVolumeCounts allVolCounts = new TPDBaseVolumeCounts();

		// A RAID entry is created before the CPG test, so a RAID whose volumes all lack CPGs
		// appears with zero counts. The totals are then put under TPDRaid.UNKNOWN, replacing any
		// counts gathered under that key.
		for (TPDVolume volume : volumes) {
			TPDRaid raidType = volume.getRaid();
			// setup for collection
			if (!volumeMap.containsKey(raidType)) {
				volumeMap.put(raidType, new TPDBaseVolumeCounts());
			}
			TPDBaseVolumeCounts counts = volumeMap.get(raidType);
			setBaseCounts(volume, counts, allVolCounts, true);
		}

		volumeMap.put(TPDRaid.UNKNOWN, allVolCounts);

		return volumeMap;
	}

	private void setBaseCounts(TPDVolume volume, TPDBaseVolumeCounts counts, TPDBaseVolumeCounts allCounts,
			boolean cpgRequired) {

		// With cpgRequired set, volumes with neither a copy nor a user CPG are skipped entirely.
		if (cpgRequired) {
			if (volume.getCopyCpgID() == -1 && volume.getUserCpgID() == -1) {
				// no user or copy cpgs so skip
				return;
			}
		}
		// Every counted volume raises the total, copies included.
		counts.incrementTotal();
		if (allCounts != null) {
			allCounts.incrementTotal();
		}

		TPDVolumeType type = volume.getType();
		// Virtual and physical copies are counted in the total only, never in the provisioning
		// breakdown. A TDVV (also thin) is counted as thin deduped.
		if (type != TPDVolumeType.VIRT_COPY && type != TPDVolumeType.PHYS_COPY) {
			if (volume.isThinProvisioned() && !volume.isTdvvProvisioned()) {
				counts.incrementThinProvisioned();
				if (allCounts != null) {
					allCounts.incrementThinProvisioned();
				}
			} else if (volume.isTdvvProvisioned()) {
				counts.incrementThinDedupedProvisioned();
				if (allCounts != null) {
					allCounts.incrementThinDedupedProvisioned();
				}
			} else {
				counts.incrementFullProvisioned();
				if (allCounts != null) {
					allCounts.incrementFullProvisioned();
				}
			}
		} else {
			return; // TPDBaseVolumeCounts only wants base counts so return now
		}
	}

	private void setCounts(TPDVolume volume, TPDVolumeCounts counts, TPDVolumeCounts allCounts) {
		// Base counts are taken without the CPG requirement. The copy, expired, exported and
		// remote-copy counters are independent, so one volume can raise several of them.
		setBaseCounts(volume, counts, allCounts, false);

		TPDVolumeType type = volume.getType();
		if (type == TPDVolumeType.VIRT_COPY) {
			counts.incrementVirtualCopy();
			if (allCounts != null) {
				allCounts.incrementVirtualCopy();
			}
		} else if (type == TPDVolumeType.PHYS_COPY) {
			counts.incrementPhysicalCopy();
			if (allCounts != null) {
				allCounts.incrementPhysicalCopy();
			}
		}
		if (volume.isExpired()) {
			counts.incrementExpired();
			if (allCounts != null) {
				allCounts.incrementExpired();
			}
		}
		if (volume.isExported()) {
			counts.incrementExported();
			if (allCounts != null) {
				allCounts.incrementExported();
			}
		}
		if (volume.isRemoteCopy()) {
			counts.incrementRemoteCopy();
			if (allCounts != null) {
				allCounts.incrementRemoteCopy();
			}
		}
	}

	private <T extends TPDBaseObject> Map<TPDDevType, TPDHealthCounts> makeHealthCountsByDevice(Iterable<T> objects) {
		// Groups objects by device type. State counts go to the type and the total at once, alert
		// counts are added per type afterwards, and the total lands under TPDDevType.UNKNOWN. Each
		// object is cast to TPDProvisioningObject.
		Map<TPDDevType, TPDHealthCounts> hcountsMap = Collections
				.synchronizedMap(new HashMap<TPDDevType, TPDHealthCounts>());

		if (objects == null) {
			return hcountsMap;
		}
		TPDHealthCounts allHcounts = new TPDHealthCounts();
		Map<TPDDevType, List<TPDBaseObject>> objectMap = new HashMap<TPDDevType, List<TPDBaseObject>>();

		for (T object : objects) {
			TPDProvisioningObject provisioningObject = (TPDProvisioningObject) object;
			TPDDevType type = provisioningObject.getDeviceType();

			if (!hcountsMap.containsKey(type)) {
				hcountsMap.put(type, new TPDHealthCounts());
			}
			TPDHealthCounts hcounts = hcountsMap.get(type);
			setStateCounts(provisioningObject, hcounts.getStateCounts(), allHcounts.getStateCounts());
			if (!objectMap.containsKey(type)) {
				objectMap.put(type, new ArrayList<TPDBaseObject>());
			}
			objectMap.get(type).add(object);
		}
		// A second pass, so alerts are fetched once per device type rather than once per object.
		for (TPDDevType type : hcountsMap.keySet()) {
			List<TPDBaseObject> objectList = objectMap.get(type);
			TPDHealthCounts hcounts = hcountsMap.get(type);
			setAlertCounts(objectList, hcounts.getNewAlertCounts(), allHcounts.getNewAlertCounts(),
					hcounts.getAllAlertCounts(), allHcounts.getAllAlertCounts());

		}
		hcountsMap.put(TPDDevType.UNKNOWN, allHcounts);
		return hcountsMap;
	}

	private void setStateCounts(TPDProvisioningObject provisioningObject, TPDOverallStateCounts stateCounts,
			TPDOverallStateCounts all) {
		// States other than normal, degraded and failed are not counted.
		TPDOverallState overallState = provisioningObject.getOverallState();
		if (overallState == TPDOverallState.NORMAL) {
			stateCounts.incrementNormal();
			if (all != null) {
				all.incrementNormal();
			}
		} else if (overallState == TPDOverallState.DEGRADED) {
			stateCounts.incrementDegraded();
			if (all != null) {
				all.incrementDegraded();
			}
		} else if (overallState == TPDOverallState.FAILED) {
			stateCounts.incrementFailed();
			if (all != null) {
				all.incrementFailed();
			}
		}
	}

	private <T extends TPDBaseObject> void setAlertCounts(List<T> objectList, TPDAlertCounts alerts,
			TPDAlertCounts allAlerts, TPDAlertCounts readAlerts, TPDAlertCounts allReadAlerts) {
		if (objectList == null || objectList.isEmpty()) {
			return;
		}
		// Alerts are read and filtered per array, because alertsTracker matches them against that
		// array's objects.
		Map<String, List<T>> sortedObjectMap = TPDMapUtil.parent2Objects(objectList);
		for (String arrayUID : sortedObjectMap.keySet()) {
			List<TPDAlert> arrayAlerts = dataStore.get(TPDAlert.class, arrayUID).cloneList();
			List<TPDAlert> tpFilteredAlerts = alertsTracker.getAlerts(arrayUID, sortedObjectMap.get(arrayUID),
					arrayAlerts, false);
			if (tpFilteredAlerts == null) {
				continue;
			}

			for (TPDAlert alert : tpFilteredAlerts) {
				// Alerts that are not new go to the all-alerts counters; new ones go to the
				// new-alert counters.
				if (!alert.isNew()) {
					setAlertCounts(alert.getSeverity(), readAlerts, allReadAlerts);
				} else {
					setAlertCounts(alert.getSeverity(), alerts, allAlerts);
				}
			}
		}
	}

	public void setAlertCounts(TPDEventSeverity severity, TPDAlertCounts alerts, TPDAlertCounts allAlerts) {
		// A null severity makes the switch throw NullPointerException; values not listed are
		// ignored.
		switch (severity) {
		case FATAL:
			alerts.incrementFatal();
			if (allAlerts != null) {
				allAlerts.incrementFatal();
			}
			break;
		case CRITICAL:
			alerts.incrementCritical();
			if (allAlerts != null) {
				allAlerts.incrementCritical();
			}
			break;
		case MAJOR:
			alerts.incrementMajor();
			if (allAlerts != null) {
				allAlerts.incrementMajor();
			}
			break;
		case MINOR:
			alerts.incrementMinor();
			if (allAlerts != null) {
				allAlerts.incrementMinor();
			}
			break;
		case DEGRADED:
			alerts.incrementDegraded();
			if (allAlerts != null) {
				allAlerts.incrementDegraded();
			}
			break;
		case INFO:
			alerts.incrementInfo();
			if (allAlerts != null) {
				allAlerts.incrementInfo();
			}
			break;
		case DEBUG:
			alerts.incrementDebug();
			if (allAlerts != null) {
				allAlerts.incrementDebug();
			}
			break;
		}

	}

	private Map<TPDDevType, TPDVolumeSpaceSaving> makeThinVolumeFamilySaving(TPDVolume vv) throws TPDException {
		Map<TPDDevType, TPDVolumeSpaceSaving> allocationsMap = Collections
				.synchronizedMap(new HashMap<TPDDevType, TPDVolumeSpaceSaving>());
		TPDVolumeSpaceSaving allAlocation = new TPDVolumeSpaceSaving();

		// A null vv leaves only the UNKNOWN entry, with zeros.
		if (vv != null) {
			boolean isFamily = false;
			// Only direct copies are summed. isFamily records that at least one exists, which
			// decides whether the volume's used snapshot space is added.
			List<TPDVolume> vvs = getCopies(vv);

			TPDDevType type = vv.getDeviceType();
			if (!allocationsMap.containsKey(type)) {
				allocationsMap.put(type, new TPDVolumeSpaceSaving());
			}

			TPDVolumeSpaceSaving allocation = allocationsMap.get(type);

			for (TPDVolume v : vvs) {
				isFamily = true;
				setThinVolumeFamilySaving(v, allocation, allAlocation);
			}

			setThinVolumeFamilySavingWithSnap(vv, allocation, allAlocation, isFamily);

		}
		allocationsMap.put(TPDDevType.UNKNOWN, allAlocation);
		return allocationsMap;
	}

	private void setThinVolumeFamilySaving(TPDVolume vol, TPDVolumeSpaceSaving allocation,
			TPDVolumeSpaceSaving allAllocation) {
		// Fills the snapshot counters: the copy's virtual total, then its DDS, DDC and TDVV
		// written sizes when positive.
		TPDSpace virSnapSpace = vol.getVirtualSpace();
		if (virSnapSpace != null) {
			allocation.incrementSnapVirtualBy(virSnapSpace.getTotal());
			if (allAllocation != null) {
				allAllocation.incrementSnapVirtualBy(virSnapSpace.getTotal());
			}
		}
		if (vol.getDDSSize() > 0) {
			allocation.incrementSnapDDSBy(vol.getDDSSize());
			if (allAllocation != null) {
				allAllocation.incrementSnapDDSBy(vol.getDDSSize());
			}
		}
		if (vol.getDDCSize() > 0) {
			allocation.incrementSnapDDCBy(vol.getDDCSize());
			if (allAllocation != null) {
				allAllocation.incrementSnapDDCBy(vol.getDDCSize());
			}
		}
		if (vol.getTdvvWrittenSize() > 0) {
			allocation.incrementWrittenSnapSizeBy(vol.getTdvvWrittenSize());
			if (allAllocation != null) {
				allAllocation.incrementWrittenSnapSizeBy(vol.getTdvvWrittenSize());
			}
		}

	}

	private void setThinVolumeFamilySavingWithSnap(TPDVolume vol, TPDVolumeSpaceSaving allocation,
			TPDVolumeSpaceSaving allAllocation, boolean isFamily) {
		// Adds the volume's own virtual, admin and user figures first, then its used snapshot
		// space when it has copies, then its DDS, DDC and written sizes when positive.
		setThinVolumeSaving(vol, allocation, allAllocation);

		if (isFamily) {
			TPDVolumeSpace snapSpace = vol.getSnapSpace();
			if (snapSpace != null) {
				allocation.incrementUsedSnapBy(snapSpace.getUsed());
				if (allAllocation != null) {
					allAllocation.incrementUsedSnapBy(snapSpace.getUsed());
				}
			}
		}
		if (vol.getDDSSize() > 0) {
			allocation.incrementDDSBy(vol.getDDSSize());
			if (allAllocation != null) {
				allAllocation.incrementDDSBy(vol.getDDSSize());
			}
		}
		if (vol.getDDCSize() > 0) {
			allocation.incrementDDSBy(vol.getDDCSize());
			if (allAllocation != null) {
				allAllocation.incrementDDSBy(vol.getDDCSize());
			}
		}
		if (vol.getTdvvWrittenSize() > 0) {
			allocation.incrementWrittenSizeBy(vol.getTdvvWrittenSize());
			if (allAllocation != null) {
				allAllocation.incrementWrittenSizeBy(vol.getTdvvWrittenSize());
			}
		}
	}

	/**
	 * 
	 * @param volumes
	 * @param raidType
	 * @param array
	 */
	@Deprecated
	private Map<TPDDevType, TPDVolumeSpaceSaving> makeThinVolumeSavingByDevice(Iterable<TPDVolume> volumes,
			TPDRaid raidType, TPDStorageArray array){
		Map<TPDDevType, TPDVolumeSpaceSaving> allocationsMap = Collections
				.synchronizedMap(new HashMap<TPDDevType, TPDVolumeSpaceSaving>());
		
		// Three cases: no volumes and no array give an empty map; given volumes are summed per
		// device with an optional RAID filter; with no volumes on a dedupe-capable array the CPGs
		// are summed instead. Otherwise only a zero UNKNOWN entry is returned.
		if (volumes == null && array == null) {
			return allocationsMap;
		}
		TPDVolumeSpaceSaving allAlocation = new TPDVolumeSpaceSaving();
		if (volumes != null) {
			for (TPDVolume volume : volumes) {
				if(volume == null){
					continue;
				}
				TPDRaid volRaid = volume.getRaid();
				if (raidType != null && raidType != volRaid) {
					continue;// skip volumes that don't match raid type filter
				}
				
				TPDDevType type = volume.getDeviceType();

				if (!allocationsMap.containsKey(type)) {
					allocationsMap.put(type, new TPDVolumeSpaceSaving());
				}
				
				TPDVolumeSpaceSaving allocation = allocationsMap.get(type);
				setThinVolumeSaving(volume, allocation, allAlocation);
			}
		} else if (TPDApi.getInstance().isDedupeSupported(array.getArrayUID())) {
			
			IList<TPDCpg> cpgObjs = getCpgs(array);
			for(TPDCpg cpg : cpgObjs){
				if(cpg == null){
					continue;
				}
				
				TPDDevType type = cpg.getDeviceType();

				if (!allocationsMap.containsKey(type)) {
					allocationsMap.put(type, new TPDVolumeSpaceSaving());
				}
				
				TPDVolumeSpaceSaving allocation = allocationsMap.get(type);
				setVolumeSaving(cpg, allocation, allAlocation);
			}
		} 
		
		allocationsMap.put(TPDDevType.UNKNOWN, allAlocation);
		return allocationsMap;
	}

	private void setThinVolumeSaving(TPDVolume volume, TPDVolumeSpaceSaving allocation, TPDVolumeSpaceSaving allAllocation) {
		// Adds the virtual total and the used admin and user space.
		TPDSpace virtualSpace = volume.getVirtualSpace();
		if (virtualSpace != null) {
			allocation.incrementVirtualBy(virtualSpace.getTotal());
			if (allAllocation != null) {
				allAllocation.incrementVirtualBy(virtualSpace.getTotal());
			}
		}
		
		TPDVolumeSpace adminSpace = volume.getAdminSpace();
		if (adminSpace != null) {
			allocation.incrementUsedAdminBy(adminSpace.getUsed());
			if (allAllocation != null) {
				allAllocation.incrementUsedAdminBy(adminSpace.getUsed());
			}
		}
		
		TPDVolumeSpace userSpace = volume.getUserSpace();
		if (userSpace != null) {
			allocation.incrementUsedUserBy(userSpace.getUsed());
			if (allAllocation != null) {
				allAllocation.incrementUsedUserBy(userSpace.getUsed());
			}
		}

	}
	
	private void setVolumeSaving(TPDCpg cpg, TPDVolumeSpaceSaving allocation, TPDVolumeSpaceSaving allAllocation) {
		// Adds only positive CPG figures: virtual size, TDDV used, TDVV written and used size.
		if (cpg.getVirtualSize() > 0) {
			allocation.incrementVirtualBy(cpg.getVirtualSize());
			if (allAllocation != null) {
				allAllocation.incrementVirtualBy(cpg.getVirtualSize());
			}
		}
		
		if (cpg.getTotalTDDVUsed() > 0) {
			allocation.incrementTotalTDDVUsedBy(cpg.getTotalTDDVUsed());
			if (allAllocation != null) {
				allAllocation.incrementTotalTDDVUsedBy(cpg.getTotalTDDVUsed());
			}
		}
		
		if (cpg.getTDVVWrittenSize() > 0) {
			allocation.incrementWrittenSizeBy(cpg.getTDVVWrittenSize());
			if (allAllocation != null) {
				allAllocation.incrementWrittenSizeBy(cpg.getTDVVWrittenSize());
			}
		}
		
		if (cpg.getUsedSize() > 0) {
			allocation.incrementUsedSizeBy(cpg.getUsedSize());
			if (allAllocation != null) {
				allAllocation.incrementUsedSizeBy(cpg.getUsedSize());
			}
		}
	}

	
	private Map<TPDDevType, TPDVolumeAllocation> makeVolumeAllocationByDevice(Iterable<TPDVolume> volumes, TPDRaid raid) {
		// A null raid counts every volume; otherwise only matching volumes count. Null entries are
		// skipped, and the totals go under UNKNOWN.
		Map<TPDDevType, TPDVolumeAllocation> allocationsMap = Collections.synchronizedMap(new HashMap<TPDDevType, TPDVolumeAllocation>());
		
		if (volumes == null) {
			return allocationsMap;
		}
		
		// Reserve entry for total usage
		TPDVolumeAllocation allAlocation = new TPDVolumeAllocation(); 
		
		for (TPDVolume volume : volumes) {
			if (volume == null) {
				continue;
			}
			
			TPDRaid volRaid = volume.getRaid();
			// if RAID is requested, skip volumes with other RAIDs
			if (raid != null && raid != volRaid) {
				continue;
			}
			
			TPDDevType devType = volume.getDeviceType();
			if (!allocationsMap.containsKey(devType)) {
				allocationsMap.put(devType, new TPDVolumeAllocation());
			}
			TPDVolumeAllocation allocation = allocationsMap.get(devType);

			setVolumeAllocation(volume, allocation, allAlocation);
		}
		
		allocationsMap.put(TPDDevType.UNKNOWN, allAlocation);
		return allocationsMap;
	}

	
	private Map<TPDRaid, TPDVolumeAllocation> makeVolumeAllocationByRaid(Iterable<TPDVolume> volumes) {
		// Null entries are skipped. The totals under TPDRaid.UNKNOWN replace any counts gathered
		// under that key.
		Map<TPDRaid, TPDVolumeAllocation> allocationsMap = Collections.synchronizedMap(new HashMap<TPDRaid, TPDVolumeAllocation>());
		
		if (volumes == null) {
			return allocationsMap;
		}
		
		// Reserve entry for total usage
		TPDVolumeAllocation allAlocation = new TPDVolumeAllocation(); 
		
		for (TPDVolume volume : volumes) {
			if (volume == null) {
				continue;
			}
			
			TPDRaid raid = volume.getRaid();
			if (!allocationsMap.containsKey(raid)) {
				allocationsMap.put(raid, new TPDVolumeAllocation());
			}
			TPDVolumeAllocation allocation = allocationsMap.get(raid);

			setVolumeAllocation(volume, allocation, allAlocation);
		}
		
		allocationsMap.put(TPDRaid.UNKNOWN, allAlocation);
		return allocationsMap;
	}


	private void setVolumeAllocation(TPDVolume volume, TPDVolumeAllocation allocation, TPDVolumeAllocation allAllocation) {
		TPDSpace virtualSpace = volume.getVirtualSpace();
		// The virtual size is left out for DDS volumes; the DDS size is added when positive.
		if (virtualSpace != null && !volume.isDDsVolume()) {
			allocation.incrementVirtualBy(virtualSpace.getTotal());
			if (allAllocation != null) {
				allAllocation.incrementVirtualBy(virtualSpace.getTotal());
			}
		}
		
		if (volume.getDDSSize() > 0) {
			allocation.incrementDDSSizeBy(volume.getDDSSize());
			if (allAllocation != null) {
				allAllocation.incrementDDSSizeBy(volume.getDDSSize());
			}
		} 

		setAllocation(volume.getUserSpace(), volume.getAdminSpace(), volume.getSnapSpace(), allocation, allAllocation); 
	}

	private void setAllocation(TPDVolumeSpace user, TPDVolumeSpace admin, TPDVolumeSpace copy, TPDVolumeAllocation allocation, TPDVolumeAllocation allAllocation) {
		// A total of -1 marks a space as not reported and skips it. Each remaining space adds its
		// total and free amounts.
		if (user != null && user.getTotal() != -1) {
			allocation.incrementUser(user.getTotal(), user.getFree());
			if (allAllocation != null) {
				allAllocation.incrementUser(user.getTotal(), user.getFree());
			}
		}
		
		if (admin != null && admin.getTotal() != -1) {
			allocation.incrementAdmin(admin.getTotal(), admin.getFree());
			if (allAllocation != null) {
				allAllocation.incrementAdmin(admin.getTotal(), admin.getFree());
			}
		}
		
		if (copy != null && copy.getTotal() != -1) {
			allocation.incrementCopy(copy.getTotal(), copy.getFree());
			if (allAllocation != null) {
				allAllocation.incrementCopy(copy.getTotal(), copy.getFree());
			}
		}
	}



	private List<TPDVlun> getVluns(final TPDVolume volume, final boolean active, final boolean template, final boolean includeSet) {
		try {
			// Cached for the current request under the volume name and the three flags.
			return PerRequestCache.getOrCreate(
				() -> _getVluns(volume, active, template, includeSet),
				"getVluns", volume.getName(), active ? "true" : "false", template ? "true" : "false", includeSet ? "true" : "false");
		} catch (InvocationTargetException e) {
			// runtime exception here and we expect no checked exceptions.
			throw new RuntimeException(e.getCause());
		}
	}

	private List<TPDVlun> _getVluns(TPDVolume volume, boolean active, boolean template, boolean includeSet) {
		List<TPDVlun> retList = new ArrayList<TPDVlun>();

		// One shared list receives each kind that was asked for; a null slot tells
		// findVlunsAndTemplates to skip that kind.
		findVlunsAndTemplates(volume, active ? retList : null, template ? retList : null, includeSet ? retList : null);

		return retList;
	}	

	/**
	 * will optimize the amount of work done based on what the caller asks for.
	 */
	private void findVlunsAndTemplates(TPDVolume volume, List<TPDVlun> activeVluns, List<TPDVlun> vlunTemplates, List<TPDVlun> setTemplates) {
		String arrayUID = volume.getParentUID();
		// The classes are narrowed to what the caller wants before the query.
		Class[] classesFilter = TPDDataStoreHelper.getVlunClasses((activeVluns != null ? true : false), (vlunTemplates != null || setTemplates != null ? true : false));
		
		// find all active Vluns and the vlun Templates by querying tenant store once. I must certainly scan all Vluns.
		if (activeVluns != null || vlunTemplates != null) {
			// One query by volume name, after which each VLUN is sorted by isActive into the
			// active list or the template list.
			IList<TPDBaseObject> everything = dataStore.get(classesFilter, arrayUID, "getVolumeName", volume.getName());	
			for (TPDBaseObject thing : everything) {
				if (thing instanceof TPDVlun) {
					TPDVlun vlun = (TPDVlun)thing;
					if (vlun.isActive()) {
						if (activeVluns != null) {
							activeVluns.add(vlun);
						}
					} else {
						if (vlunTemplates != null) {
							vlunTemplates.add(vlun);	
						}
					}
				}
			}
		}
			
		if (setTemplates != null) {
			// Set templates: for each volume set holding the volume, the template VLUNs whose
			// volume name is the set's command name.
			List<String> setNames = volume.getSetNames();
			if (setNames != null) {	
				Iterable<TPDObjectSet> setObjs = dataStore.getByNames(TPDObjectSet.class, arrayUID, setNames);
				for (TPDObjectSet set : setObjs) {
					// template always has VVSet name in its volume.
					IList<TPDVlun> templates = dataStore.get(TPDVlun.class, set.getParentUID(), "getVolumeName", set.getCmdName()); 
					for (TPDVlun template : templates) {
						setTemplates.add(template);
					}
				}
			}
		}
	}
	
	private IList<TPDVlun> getVluns(TPDHost host, Class[] classes, boolean includeSet) {
		String arrayUID = host.getParentUID();
		// The search keys are the host name plus each of its set names with the object-set prefix,
		// all queried in one call.
		List<String> searchNames = new ArrayList<String>();
		searchNames.add(host.getName());
		
		if (includeSet) {
			List<String> setNames = host.getSetNames();
			if (setNames != null) {	
				for (String setName : setNames) {
					searchNames.add(TPDObjectSet.addPrefix(setName));	// at least we need to search for Vluns with both names, set and host
				}
			}	
		}
		
		return dataStore.get(classes, arrayUID, "getHostName", searchNames);
	}

	private void setZeroDetect(TPDConnector conn, String name, Boolean zeroDetect, boolean readOnly) throws TPDException {
		// Zero detect is set only on copies that are not read-only, and only when the flag is
		// true.
		if (zeroDetect != null && zeroDetect == true && !readOnly) {
			TPDSetVirtualCopy setZeroDetect = new TPDSetVirtualCopy(name, -1L, -1L, null, null, true);
			conn.modifyVolume(setZeroDetect);
		}
	}

	// Find the first available Volume ID number
	private long getNextVolumeId(String arrayUID, List<Long> skip) {
		// Candidates run from 1 to MAX_VOLUME_ID minus 2. Example: used {1, 2, 4} and skip {3}
		// give 5. With no used IDs and no skip list the answer is 1, and -1 means every candidate
		// is taken.
		long maxID = TPDConstant.MAX_VOLUME_ID.getValue(arrayUID).longValue() - 1;

		List<Long> ids = dataStore.getUsedIds(TPDVolume.class, arrayUID);

		if (ids == null && skip == null) {
			return 1;
		}
		else if (ids == null) {
			ids = skip;
		}
		else if (skip != null){
			ids.addAll(skip);
		}

		for (long id=1; id<maxID; id++) {
			if (!ids.contains(id)) {
				return id;
			}
		}

		return -1;
	}
	
	private<T extends TPDBaseObject> List<T> getExportedFromList(List<String> exportedNames, Map<String, List<T>> name2object) {
		// Host paths share names, so each name can map to several objects. All of them are added,
		// with repeats dropped through equals.
		List<T> exported = new ArrayList<T>();

		if (exportedNames == null) {
			return exported;
		}

		for (String hostName : exportedNames) {
			List<T> ts = name2object.get(hostName);
			if (ts != null) {
				for (T object : ts) {
					if (object != null && !exported.contains(object)) {
						exported.add(object);
					}
				}
			}
		}

		return exported;
	}
	
	private<T extends TPDBaseObject> List<T> getExported(List<String> exportedNames, Map<String, T> name2object) {
		// Names with no object are ignored and repeats are dropped; null names give an empty list.
		List<T> exported = new ArrayList<T>();

		if (exportedNames == null) {
			return exported;
		}

		for (String hostName : exportedNames) {
			T object = name2object.get(hostName);
			if (object != null && !exported.contains(object)) {
				exported.add(object);
			}
		}

		return exported;
	}
	
	private boolean needIntermediateCopy(TPDConnector conn, TPDVolume parentVolume, TPDCreateVirtualCopy copyParams) {
		// On arrays passing the 3.1.2 check, an intermediate copy is needed only when both the
		// source and the requested copy are read-only. Older arrays need one whenever both share
		// the same read-only status, for example a writable copy of a writable volume.
		if (TPDValidationUtil.isValidVersion(conn.getArrayUID(), "3.1.2", null)) {
			return parentVolume.isReadOnly() && copyParams.isReadOnly();
		}
		else {
			return parentVolume.isReadOnly() == copyParams.isReadOnly();
		}
	}

	private void createVirtualCopy(TPDCreateVirtualCopy createVcopy, List<Long> skipIDs) throws TPDException {
		String arrayUID = createVcopy.getArrayUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return;
		}

		Boolean zeroDetect = createVcopy.isZeroDetect();
		
		if (createVcopy.isSet()) {
			boolean sendAsSet = true;
			
			Iterable<TPDVolume> members = dataStore.getByNames(TPDVolume.class, arrayUID, createVcopy.getSetMembers());
			
			// to optimize the code and not scan all the volumes , if we find any intermediate VC for the new one we are done
			for (TPDBaseObject member : members) {
				TPDVolume vol = (TPDVolume)member;
				if (needIntermediateCopy(conn, vol, createVcopy)) {
					sendAsSet = false; // need to split into subset 					
					break;
				}
			}
			
			if (sendAsSet) {				// we didn't find any intermediate VC, it is safe to pass the set  
				createVcopy.setName(createVcopy.getNamePattern());
				conn.createCopy(createVcopy);
			}
			else { // create copies individually for each member	
				// Per-member path. intermMap holds members that need an intermediate copy, with
				// its unique name. finalMap maps each parent name, intermediate or member, to the
				// final copy name, and zeroDetectMap lists the final names of thin members.
				IList<TPDVolume> currentVolumes = dataStore.get(TPDVolume.class, arrayUID);

				int count = 0;
				String namePattern = createVcopy.getNamePattern();
				
				Map<TPDVolume, String> intermMap = new HashMap<TPDVolume, String>();
				Map<String,String> finalMap = new HashMap<String, String>(); 
				Map<String, Boolean> zeroDetectMap = new HashMap<String, Boolean>();
				
				// Create a list of intermediate volumes
				for (TPDBaseObject memberObj : members) {
					TPDVolume member = (TPDVolume)memberObj;
					// The index passed to the name pattern follows the order in which the store
					// returns the members.
					String name = TPDCalculateUtil.makeVirtualCopyName(member.getName(), namePattern, count);
					
					if (needIntermediateCopy(conn, member, createVcopy)) {
						String intermidName = TPDApiUtil.makeUniqueCopyName(member.getName(), member, currentVolumes);
						intermMap.put(member, intermidName);
						finalMap.put(intermidName, name); 
					}
					else {
						finalMap.put(member.getName(), name); 
					}
					
					if (member.isThinProvisioned()) {
						zeroDetectMap.put(name, zeroDetect);
					}
					
					count ++;
				}
				
				// Create a set of intermediate volume
				if (!intermMap.isEmpty()) {
					// All intermediate copies are made in one group with the inverse read-only
					// flag, before any final copy refers to them.
					TPDCreateVirtualCopyGroup groupCreate = new TPDCreateVirtualCopyGroup(intermMap, null, 
							createVcopy.getRetentionInterval(), createVcopy.getExpirationInterval(),
							createVcopy.getComment(), createVcopy.isZeroDetect(), !createVcopy.isReadOnly());
					
					// Create the intermediate Copy
					createVirtualCopyGroup(groupCreate);
				}
				
				// Create actual Copies
				for (Map.Entry<String, String> finalEntry : finalMap.entrySet()) {
					// finalMap is a HashMap, so final copies are created in no fixed order. The
					// request object is reused and ends with the last entry's names.
					createVcopy.setParentName(finalEntry.getKey());
					createVcopy.setName(finalEntry.getValue());
					conn.createCopy(createVcopy);
				}
				
				for (Map.Entry<String, Boolean> zeroDetectEntry : zeroDetectMap.entrySet())
					setZeroDetect(conn, zeroDetectEntry.getKey(), zeroDetectEntry.getValue(), createVcopy.isReadOnly());
			}
		}
		
		/////////////////////////////////////////////////////////////////////////////////////
		else { // single volume virtual copy 
					
			// Single-volume path: an intermediate copy is made first when needIntermediateCopy
			// requires one, and the requested copy is then made from it.
			TPDVolume parent = (TPDVolume)createVcopy.getParentObject();
			
			String name = createVcopy.getName(); 
			
			// create an intermediate copy if necessary
			if (needIntermediateCopy(conn, parent, createVcopy)) {
				IList<TPDVolume> currentVolumes = dataStore.get(TPDVolume.class, arrayUID);
				// create an explicit VC off of the parent with the opposite R/O status,
				// then create the requested copy off of that intermediate one
				String implicitName = TPDApiUtil.makeUniqueCopyName(parent.getName(), parent, currentVolumes);
				
				// if an explicit ID was requested, give the intermediate copy the next free volume ID
				long id = createVcopy.getId();
				// An ID of -1 means no ID was asked for. Example: a requested 50, with IDs 1 to 49
				// used and skip list [50], gives the intermediate copy 51, and 50 is restored for
				// the final copy.
				if(id != -1) {
					long intermId = getNextVolumeId(arrayUID, skipIDs);
					createVcopy.setId(intermId);
				}
				
				// a) -- Keep the current status
				boolean readOnly = createVcopy.isReadOnly();
				// b) -- Set the intermediate name
				createVcopy.setName(implicitName);
				// c) -- the intermediate volume status is always opposite the final
				createVcopy.setReadOnly(!readOnly);
				conn.createCopy(createVcopy);	
				
				setZeroDetect(conn, implicitName, zeroDetect, createVcopy.isReadOnly());
				
				// d) -- Restore the current status
				if(id != -1) { createVcopy.setId(id); }
				createVcopy.setReadOnly(readOnly);
				createVcopy.setParentName(implicitName);
				// The parent is now the intermediate copy, so the VV_NAME pattern in the final
				// name is first filled with the original parent's name.
				name = name.replaceAll(TPDVolumeNamePattern.VV_NAME.getValue(), parent.getName());
				createVcopy.setName(name);
			}
			
			conn.createCopy(createVcopy);
			
			setZeroDetect(conn, name, zeroDetect, createVcopy.isReadOnly());
		}
		
	}
	
	
	private<T extends TPDBaseObject> Iterable<T> getLds2remove(String arrayUID, String volumeName) {
		// Empty when there is no connector or when the array reports no LD map for the volume.
		Iterable<T> lds = new ArrayList<T>();

		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		if (conn == null) {
			return lds;
		}

		// Find all LDs
		TPDVolumeLdMap map = conn.getVvLdMap(volumeName);
		if (map == null) {
			return lds;
		}

		// LD IDs come from the array's VV-LD map. The logical-disk loading setting decides whether
		// compacted LDs come from the connector or full ones from the store.
		Collection<Long> ldIDs = map.getLdIds();
		
		boolean useCompact = false;
		
		if(!AdvancedSettingsTracker.getInstance().isLoadLogicalDisks()) {
			useCompact = true;
		}
		
		if (useCompact) {
		    lds =  (Iterable<T>)(Iterable)conn.getCompactedLds(ldIDs);
		}
		else {
			lds = (Iterable<T>)(Iterable)dataStore.getByIds(TPDLd.class, arrayUID, ldIDs);	
		}
		
		return lds;
	}
	
	private @Nonnull List<String> makeCreateVolumeNames(String arrayUID, String name, int count) {
		List<String> names = new ArrayList<String>();
		// A count of one or less gives the name alone. Example with object sets: db.007 and count
		// 3 give db.007, db.008 and db.009, keeping the width; db with count 2 gives db.0 and
		// db.1; db.x keeps its suffix as text and gives db.x.0 and db.x.1.
		if (count <= 1) names.add(name);
		else
		{
			if (TPDFeature.OBJECTS_SET.isEnabled(arrayUID)) {
				long maxCount = TPDConstant.MAX_VV_NAME_INDEX.getValue(arrayUID).longValue();
				int periodIndex=name.lastIndexOf(".");
				long startCount=0;
				String baseName = name;
				String baseSuffix = null;
				// A '.' at index 0 is not treated as the start of a suffix.
				if (periodIndex > 0) {
					baseSuffix = new String(name.substring(periodIndex+1));
					if (baseSuffix.length()>0) {
						try {
							startCount = Long.parseLong(baseSuffix);
							baseName = new String(name.substring(0, periodIndex));
						}
						catch (NumberFormatException e)
						{
							baseSuffix = null; // not a number
						}
					}
				}
				// A starting suffix at or above MAX_VV_NAME_INDEX is refused.
				if (startCount >= maxCount) throw new IllegalArgumentException("startCount can not be >= maxCount");
				for (int i = 0; i < count; i ++) {
					String finalSuffix = String.valueOf(startCount+i);
					if (baseSuffix != null) {
						while (finalSuffix.length() < baseSuffix.length()) {
							StringBuilder buf = new StringBuilder();
							buf.append("0").append(finalSuffix);
							finalSuffix = buf.toString();
						}
					}
					StringBuilder buf = new StringBuilder(baseName);
					buf.append(".").append(finalSuffix);
					names.add(buf.toString());
				}
			}
			else {
				// Without object sets, .0 up to .count-1 is appended to the whole name, and any
				// numeric suffix is ignored.
				for (int i = 0; i < count; i ++) {
					StringBuilder buf = new StringBuilder(name);
					buf.append(".").append(i);
					names.add(buf.toString());				
				}
			}
		}
		return names;
	}
	
	// returns true if any vlun was created, so the caller knows to refresh the datastore
	private boolean createVluns(TPDConnector conn, List<TPDCreateVlun> createVluns) throws TPDMultipleException  {
		// Null or empty input returns false without touching the connector.
		if (createVluns == null || createVluns.isEmpty()) return false;
		boolean refresh = false;
		List<TPDException> exceptions = new ArrayList<TPDException>();
		List<Object> failed=new ArrayList<Object>();
		// Every request is tried. A multi-failure contributes its exceptions and failed requests;
		// a single failure contributes itself and a clone of the request.
		for (TPDCreateVlun createVlun : createVluns) {
			try{
				createVlun(conn, createVlun);
				refresh = true;
			}
			catch (TPDMultipleException multEx) {
				exceptions.addAll(multEx.getExceptions());
				failed.addAll(multEx.getFailed());
			}
			catch (TPDException ex)
			{
				exceptions.add(ex);
				try{
					failed.add(createVlun.clone());
				} catch(CloneNotSupportedException cloneEx)
				{
					// shouldn't happen
				}
			}
		}
		
		if (!exceptions.isEmpty()) {
			throw new TPDMultipleException(exceptions, failed) ;
		}
		
		return refresh;
	}
    
    private void createVlun(TPDConnector conn, TPDCreateVlun createVlun) throws TPDException, TPDMultipleException    {
        int count = createVlun.getCount();
        String volName = createVlun.getName();
        
        // A count above one needs a name of exactly two dot-separated parts with a numeric second
        // part, such as vol.3. Otherwise Error.VOL_NAME_FORMAT is thrown before anything is sent.
        if (count > 1 && volName != null)    {
            String[] toks = volName.split("\\.");
            
            if (toks.length != 2)    {
                throw new TPDException(TPDI18N.getLocalizedString("Error.VOL_NAME_FORMAT"));
            }
            
            String baseName = toks[0];
            int startIndex = -1;
            
            try    {
                startIndex = Integer.parseInt(toks[1]);
            } catch (NumberFormatException ex)    {
                throw new TPDException(TPDI18N.getLocalizedString("Error.VOL_NAME_FORMAT"));
            }
            
            String txtLunID = createVlun.getLunID();
            int lunID = -1;
            
            // A non-numeric LUN ID leaves lunID at -1, so every VLUN below reuses the original
            // text.
            try    {
                lunID = Integer.parseInt(txtLunID);
            } catch (NumberFormatException e)    {
                //ignore
            }

            List<TPDException> exceptions = new ArrayList<TPDException>();
            List<Object> failed = new ArrayList<Object>();
            
            // Example: vol.3 with count 2 and LUN 10 creates vol.3 on LUN 10 and vol.4 on LUN 11.
            // The request object keeps the last name and LUN afterwards, and each failure keeps a
            // clone holding the values in force at that moment.
            for (int i=0; i<count; ++i)    {
                String tempName = baseName + "." + (startIndex+i);
                
                if (lunID != -1)    {
                    createVlun.setLunID(Integer.toString(lunID+i));
                } else    {
                    createVlun.setLunID(txtLunID);
                }
                
                createVlun.setName(tempName);
                
                try    {
                    conn.createVLUN(createVlun);
                } catch (TPDException ex)    {
                    exceptions.add(ex);
                    try {
                        failed.add(createVlun.clone());
                    } catch (CloneNotSupportedException e) {
                    }
                }
            }
            
            if (!exceptions.isEmpty())    {
                throw new TPDMultipleException(exceptions, failed);
            }
        } else    {
            conn.createVLUN(createVlun);
        }
    }


    
    /**
     * String form of the HOST set type, used as part of a per-request cache key.
     */
    private static final String TPdObjectSetTypeHOSTString = TPDObjectSetType.HOST.toString();

    private Map<String, TPDExported> makeExportedMap(String arrayUID, Map<String, TPDVolume> volumesMap)    throws TPDException {
        // The lookup maps come from the per-request cache, so several calls within one request
        // share them. Entries with a null key or value are left out of the result.
        Map<String,TPDExported> exportedMap = new HashMap<>();
        Map<String,TPDHost> name2host = getName2Hosts(arrayUID);
        Map<String,TPDObjectSet> name2hostSet = getName2HostSets(arrayUID);
        Map<String, List<TPDHostPath>> name2hostPath = getName2HostPath(arrayUID);
        for (Map.Entry<String, TPDVolume> volEntry : volumesMap.entrySet()) {
            if (volEntry.getKey() != null && volEntry.getValue() != null){
                TPDVolume volume = volEntry.getValue();
                TPDExported exported = new TPDExported();
                exported.setObjects(getExported(volume.getExportHostNames(), name2host));
                exported.setSets(getExported(volume.getExportHostSetNames(), name2hostSet));
                exported.setPaths(getExportedFromList(volume.getExportHostPaths(), name2hostPath));
                exportedMap.put(volEntry.getKey(), exported);
            }
        }

        return exportedMap;
    }

    private <T extends TPDHostPath> Map<String, List<TPDHostPath>> getName2HostPath(final String arrayUID) throws TPDException {

        try {
            // iSCSI paths are merged first and FC paths after, with each list appended under its
            // name.
            return PerRequestCache.getOrCreate(new Callable<Map<String, List<TPDHostPath>>>() {
                @Override
                public Map<String, List<TPDHostPath>> call() throws Exception {
                    Map<String, List<TPDHostPath>> rtn = new HashMap<>();
                    Map<String, List<TPDFCHostPath>> fcpaths = dataStore.mapByNonUniqueName(TPDFCHostPath.class, arrayUID);
                    Map<String, List<TPDISCSIHostPath>> scsispaths = dataStore.mapByNonUniqueName(TPDISCSIHostPath.class, arrayUID);
                    putAll(scsispaths, rtn);
                    putAll(fcpaths, rtn);
                    return rtn;
                }
            }  ,"mapByName", arrayUID);
        } catch (InvocationTargetException e) {
            throw new TPDException(e);
        }
    }

    private <T extends TPDHostPath> void putAll(Map<String, List<T>> scsispaths, Map<String, List<TPDHostPath>> rtn) {

        // Appends each list under its name, creating the target list on first use.
        for (String s : scsispaths.keySet()) {
            List<TPDHostPath> tpdiscsiHostPaths = rtn.computeIfAbsent(s, k -> new ArrayList<>());
            tpdiscsiHostPaths.addAll(scsispaths.get(s));
        }
    }

    private Map<String, TPDObjectSet> getName2HostSets(final String arrayUID)throws TPDException {
        try {
            // Host sets only, keyed by name and cached per request under a key made of the class,
            // array and type.
            return PerRequestCache.getOrCreate(new Callable<Map<String, TPDObjectSet>>() {
                    @Override
                    public Map<String, TPDObjectSet> call() throws Exception {
                        return dataStore.mapByName(TPDObjectSet.class,arrayUID,"getType",TPDObjectSetType.HOST);

                    }
                } ,"mapByName", TPDObjectSet.class.toString(), arrayUID, "getType", TPdObjectSetTypeHOSTString);
        } catch (InvocationTargetException e) {
            throw new TPDException(e);
        }
    }

    private Map<String, TPDHost> getName2Hosts(final String arrayUID)throws TPDException {
        try {
            return PerRequestCache.getOrCreate(new Callable<Map<String, TPDHost>>() {

                @Override
                public Map<String, TPDHost> call() throws Exception {
                    return dataStore.mapByName(TPDHost.class, arrayUID);
                }
                
            } ,"name2host", arrayUID);
        } catch (InvocationTargetException e) {
            throw new TPDException(e);
        }
    }
    
    /*********************************************************
     *  QoS
     **********************************************************/
    
    @Override
    public IList<TPDQos> getQos(TPDStorageArray array)    {
    	return dataStore.get(TPDQos.class, array.getUID());
    }
    
    @Override
    public TPDQos getQosByVvSet(TPDObjectSet vvset)    {
    	// A volume set's QoS is looked up by the set's name.
    	return dataStore.getByName(TPDQos.class, vvset.getParentUID(), vvset.getName());
    }
    
    @Override
    public TPDQos getQoSByDomain(TPDBaseSetObject domain)    {
        return dataStore.getByName(TPDQos.class, domain.getParentUID(), domain.getName());
    }
    
    @Override
    public boolean hasQos(String arrayUID, String name)    {
    	return dataStore.containsWithName(TPDQos.class, arrayUID, name);    	
    }
    
    @Override
    public void createQos(TPDStorageArray array, TPDSetQos createQos) throws TPDException    {
        String arrayUID = array.getUID();
        // An existing QoS of the same name blocks creation unless it is a shadow object. This
        // check runs before the connector lookup.
        TPDQos qos = dataStore.getByName(TPDQos.class, arrayUID, createQos.getName());
        
        if (qos != null && !qos.isShadowObject())    {
            throw new TPDException("QOS already exists.");
        }
        
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        
        if (conn == null)    {
            return;
        }
        
        conn.createQos(createQos);
    }
    
    @Override
    public void modifyQos(TPDStorageArray array, TPDSetQos setQos) throws TPDException    {
        String arrayUID = array.getUID();
        // Modification needs a QoS of that name, shadow or not.
        if (!hasQos(arrayUID, setQos.getName()))    {
            throw new TPDException("QOS does not exist.");
        }
        
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        
        if (conn == null)    {
            return;
        }
        
        conn.modifyQos(setQos);
    }

    @Override
    public void removeQos(TPDQos qos) throws TPDException    {
    	String arrayUID = qos.getParentUID();
    	TPDConnector conn = apiAdapter.getConnector(arrayUID);
    	
    	if (conn == null)    {
    		return;
    	}
    	
    	// The target type is translated for the array before the removal request is built.
    	TPDOpXlatType type = TPDOperationUtil.getOpXlatType(arrayUID, TPDSetQosDef.TARGET_TYPE, qos.getTargetType());
    	
    	conn.removeQos(new TPDSetQos(type, qos.getName(), -1L, -1L, false, null));
    }
        
    @Override
    public void setComment(TPDVolume volume, String comments) throws TPDException {
        String arrayUID = volume.getParentUID();
        TPDConnector conn = apiAdapter.getConnector(arrayUID);
        
        if (conn == null) {
            return;
        }
        
        String name = volume.getName();

        // A null comment sends nothing; an empty one is still sent.
        if (comments != null) {
            TPDDescriptorsVolumeOp setVol = new TPDDescriptorsVolumeOp(name, comments);
            conn.setComment(setVol);
        }
    }
    
    @Override
    public List<TPDObjectSet> getVVsetByVolume(TPDVolume volume)throws TPDException{
        // Scans every volume set of the array and keeps those that list the volume by name.
        List<TPDObjectSet> listVVSet = new ArrayList<TPDObjectSet>();
        String volName = volume.getName();
        String arrayUID = volume.getParentUID();
        IList<TPDObjectSet> vvSetList = TPDDataStoreHelper.getObjectSets(arrayUID,TPDObjectSetType.VOLUME);
        for(TPDObjectSet vvSet: vvSetList){
            if(vvSet.containsMember(volName)){
                listVVSet.add(vvSet);
            }
        }
        return listVVSet;
    }


    @Override
    public void checkDedupEstimateVolume(TPDVolume volume) throws TPDException    {
        checkDedupEstimateVolumes(TPDCollectionUtil.create((TPDBaseObject) volume));
    }
    
    @Override
    public void checkDedupEstimateVolumes(List<TPDBaseObject> volumes) throws TPDException  {
        // One check request per array, holding all of that array's volume names. Arrays without
        // names or without a connector are skipped.
        Map<String, List<TPDBaseObject>> byParentMap = TPDMapUtil.parent2Objects(volumes);
        
        for(String parentUID : byParentMap.keySet())    {
            List<String> volumeNames = TPDCollectionUtil.makeNames(byParentMap.get(parentUID));

            if (volumeNames != null && !volumeNames.isEmpty())    {
                TPDConnector conn = apiAdapter.getConnector(parentUID);
                
                if (conn == null)    {
                    continue;
                }
                
                TPDCheckVolume checkVolume = new TPDCheckVolume();
                checkVolume.setVolumeNames(volumeNames);
                conn.checkDedupEstimateVolume(checkVolume);
          }
        }
    }


    @Override
    public void checkCompressionEstimateVolume(TPDVolume volume) throws TPDException    {
        checkCompressionEstimateVolumes(TPDCollectionUtil.create((TPDBaseObject) volume));
    }
    
    @Override
    public void checkCompressionEstimateVolumes(List<TPDBaseObject> volumes) throws TPDException  {
        Map<String, List<TPDBaseObject>> byParentMap = TPDMapUtil.parent2Objects(volumes);
        
        // Grouped the same way as the dedup estimate, but each array is also polled for tasks
        // after its request.
        for(String parentUID : byParentMap.keySet())    {
        	List<String> volumeNames = TPDCollectionUtil.makeNames(byParentMap.get(parentUID));

            if (volumeNames != null && !volumeNames.isEmpty())    {
                TPDConnector conn = apiAdapter.getConnector(parentUID);
                
                if (conn == null)    {
                    continue;
                }
                
                TPDCheckVolume checkVolume = new TPDCheckVolume();
                checkVolume.setVolumeNames(volumeNames);
                conn.checkCompressionEstimateVolume(checkVolume);
                //pull changes into inform
                TPDPollExecutorUtil.executePoll(parentUID, TPDEventComponentType.TASK);
          }
        }
    }
    
    /*********************************************************
     *  FEDERATION
     **********************************************************/
    
    @Override
    public void refreshVolumeCpg(TPDCpg cpg, TPDVolume vol) throws TPDException    {
    	// The connector comes from the volume's array, not the CPG's.
    	TPDConnector conn = apiAdapter.getConnector(vol.getArrayUID());   	
    	conn.refreshCpg(cpg,vol);    	
    }
    
    @Override
    public boolean atLeastOneSystemHasFederationLicense(Collection<String>  accessibleSystems){
        // True as soon as one system has peer motion, online import or storage federation
        // licensed; an empty collection gives false.
        TPDArrayManagerIfc arrayMgr = TPDApi.getInstance().getArrayManager();
        for(String systemWWN : accessibleSystems){
            TPDStorageArray stArray = (TPDStorageArray)arrayMgr.getObject(systemWWN);
            if(stArray.getLicense()!= null && 
                (stArray.getLicense().isPeerMotionEnabled() || 
                 stArray.getLicense().isOnlineImportEnabled() ||
                 stArray.getLicense().isStorageFederationEnabled())){
                return true;
            }
        }
        return false;
   } 
   
    /*********************************************************
     *  vVOLs
     **********************************************************/
    
    @Override
    public IList<TPDVvol> getVVols()    {
    	return dataStore.get(TPDVvol.class);
    }
    
    @Override
    public IList<TPDVvol> getVVols(TPDStorageArray array)    {
    	return dataStore.get(TPDVvol.class, array.getUID());
    }
 
    @Override
    public IList<TPDVirtualMachine> getVirtualMachines()    {
    	return dataStore.get(TPDVirtualMachine.class);
    }
    
    @Override
    public IList<TPDVirtualMachine> getVirtualMachines(TPDStorageArray array)    {
        return dataStore.get(TPDVirtualMachine.class, array.getUID()); 
    }
        
    @Override
    public IList<TPDStorageContainer> getStorageContainers()    {
    	return dataStore.get(TPDStorageContainer.class);
    }
    
    @Override
    public IList<TPDStorageContainer> getStorageContainers(TPDStorageArray array)    {
    	return dataStore.get(TPDStorageContainer.class, array.getUID());
    }

	
	@Override
	public void createStorageContainer(TPDStorageArray array, TPDCreateStorageContainer createSC) throws TPDException    {
		// Unlike most operations here, a missing array, request or connector is an error rather
		// than a silent no-op.
		if(array == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_ARRAY_REQ"));
		}
		
		if (createSC == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_CREATE_SC_REQ"));
	    }
		
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		
		if (conn == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.NO_CONN"));
	    }
		
		TPDOpXlatType setType = conn.getOpXlatValue("set_type", BigInteger.valueOf(TPDObjectSetType.VOLUME.getStateValue()));
		TPDCreateObjectSet createSet = new TPDCreateObjectSet(createSC.getName(), createSC.getDomain(), setType, createSC.getComment(), null);
		
		// Two steps: a volume set is created, then marked as a storage container. If marking fails
		// the set is removed, and the finally block rethrows the marking error whether or not the
		// removal worked.
		conn.createObjectSet(createSet);
		
		try    {
			conn.modifyStorageContainer(new TPDSetStorageContainer(createSC.getName(), TPDSCModifyFlag.CREATE));
		} catch (TPDException modifySCException)    {
			try    {
				conn.removeObjectSet(new TPDObjectSetOp(createSC.getName(), setType));
			} catch(TPDException e)    {
				throw modifySCException;
			} finally    {
				throw modifySCException;
			}
		}
	}
	
	@Override
	public void updateStorageContainer(TPDStorageArray array, String scUID, String name, String newName, String comment) throws TPDException    {
		if(array == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_ARRAY_REQ"));
		}
		
		String arrayUID = array.getUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		
		if (conn == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.NO_CONN"));
	    }
		
		// The rename and the comment change go through the underlying volume set.
		TPDOpXlatType setType = conn.getOpXlatValue("set_type", BigInteger.valueOf(TPDObjectSetType.VOLUME.getStateValue()));
		TPDSetObjectSet setObjectSet = new TPDSetObjectSet(name, setType, comment, newName, null, null);
		conn.modifyObjectSet(setObjectSet);				
	}
	
	@Override
	public void deleteStorageContainer(TPDStorageContainer deleteSC) throws TPDException, TPDMultipleException    {
		if(deleteSC == null)    {
			throw new TPDException(TPDI18N.getLocalizedString("Error.INV_SC_REQ"));
		}
		
		String arrayUID = deleteSC.getArrayUID();
		TPDConnector conn = apiAdapter.getConnector(arrayUID);
		
		if (conn == null)    {
	        throw new TPDException(TPDI18N.getLocalizedString("Error.NO_CONN"));
	    }
		
		// Deleting a container removes its underlying volume set.
		TPDOpXlatType setType = conn.getOpXlatValue("set_type", BigInteger.valueOf(TPDObjectSetType.VOLUME.getStateValue()));
		conn.removeObjectSet(new TPDObjectSetOp(deleteSC.getName(), setType));
	}
	
	private List<String> getAllVvolCopies(TPDVvolDetail vvol, List<TPDVvolDetail> vvols)    {
		// Descendant names come first and the vvol's own name last; a null vvol gives an empty
		// immutable list.
		if (vvol == null)    {
			return Collections.<String>emptyList();
		}
		
		List<String> allCopies = new ArrayList<String>();
		
		if (vvols != null && !vvols.isEmpty())    {
			List<TPDVvolDetail> children = getChildren(vvol, vvols);
			
			for(TPDVvolDetail child : children)    {
				allCopies.add(child.getName());
			}
		}
		
		allCopies.add(vvol.getName());
		
		return allCopies;
	}

	private List<TPDVvolDetail> getChildren(TPDVvolDetail parentVvol, List<TPDVvolDetail> vvols)    {
		// Children are matched by parent ID and expanded recursively, and each level lists
		// descendants before its own children. Example: P with children A and B, where A has child
		// C, gives [C, A, B].
		if (parentVvol == null || vvols == null || vvols.isEmpty())    {
			return Collections.<TPDVvolDetail>emptyList(); 
		}
		
		List<TPDVvolDetail> children = new ArrayList<TPDVvolDetail>();
		
		for(TPDVvolDetail vvol : vvols)    {
			if(vvol.getParentID() == parentVvol.getID())    {
				children.add(vvol);
			}
		}
		
		if (children.isEmpty())    {
			return children;
		}
		
		List<TPDVvolDetail> allDescendants = new ArrayList<TPDVvolDetail>();
		
		for(TPDVvolDetail child : children)    {
			allDescendants.addAll(getChildren(child, vvols));
		}
		
		allDescendants.addAll(children);
		
		return allDescendants;
	}
	
    private void removeVvols(TPDConnector conn, List<String> vvolsRemove) throws TPDException, TPDMultipleException    {
        // The batch size is the array's MAX_VV_REMOVE, but at least 1.
        int maxRemoves = TPDConstant.MAX_VV_REMOVE.getValue(conn.getArrayUID()).intValue();

        if (maxRemoves < 1)    {
            maxRemoves = 1;
        }
        
        List<TPDException> exceptions = new ArrayList<TPDException>();
        int totalRemove = 0;
        List<String> vvols = new ArrayList<String>(maxRemoves > vvolsRemove.size()? vvolsRemove.size(): maxRemoves);
        
        // A batch is sent when it is full or at the last name. Example: five names with batch size
        // 2 send [a, b], then [c, d], then [e].
        for(String vvolRemove : vvolsRemove)    {
            ++totalRemove;
            vvols.add(vvolRemove);
            
            if (vvols.size() != maxRemoves && totalRemove != vvolsRemove.size())    {
                continue;
            }
            
            try    {
                conn.removeVvols(new TPDBaseListOp(vvols));
            } catch(TPDException ex) {
                // Each message of a failed batch becomes its own exception, and later batches
                // still run. The failure is read as a TPDOperationException, and one without
                // messages adds nothing.
                TPDOperationException ope = (TPDOperationException) ex;
                
                if (ope.getMessages() != null)    {
                    for (String exMessage : ope.getMessages())    {
                        exceptions.add(new TPDException(exMessage));
                    }
                }
            }
            
            vvols.clear();
        }
        
        if (exceptions.size() == 1)    {
            throw exceptions.get(0);
        } else if (exceptions.size() > 1)    {
            throw new TPDMultipleException(exceptions);
        }
    }
}
