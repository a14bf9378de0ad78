package com.zennoro.inform.api.internal.poll.jobs;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.provisioning.TPDActiveVlun;
import com.zennoro.inform.data.provisioning.TPDRCopyVolumeAccess;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.util.MultiKeyMultiValueMap;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.data.vvol.TPDVlunVVol;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * 
 * VLuns
 * 
 *
 */
public class TPDVlunDataPollJob extends TPDDataPollJob {

    public TPDVlunDataPollJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal) {
        super(server, initialLoad, pollDoneSignal);
    }

    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[] { TPDEventComponentType.VLUN };
    }

    @Override
    protected String getPollerName() {
        return "VlunPoll";
    }

    @Override
    public void _runDataPoll() {
        // Tell the event handler we're starting.
        TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.VLUN);

        // Order matters: active VLUNs are polled first so the store holds the fresh active list
        // when the template pass reads it to link templates to active VLUNs.
        try {

            // Active first
            final boolean activeUpdated = pollVluns(true);

            // Templates
            final boolean tempaltesUpdated = pollVluns(false);

            // VLuns of VVols
            pollVvolVluns();

            // Needs access to VLuns to determine export
            // state of volumes
            if (activeUpdated || tempaltesUpdated) {
                // Volume export state is derived from the stored VLUNs, so it runs only after both
                // passes have saved, and only when either pass added or removed a VLUN.
                updateVolumes();
            }

        } finally {
            // Tell the event handler we're done.
            TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.VLUN);
        }
    }

    /*
     * --------------------------------------------------------------
     * 
     * HELPERS
     * 
     * --------------------------------------------------------------
     */

    private boolean pollVluns(final boolean active) {

        dataPollersLogger.info(fullPollerName + ": START pollVluns(active=" + active + ")");
        try {

            final TPDNotificationSubType generalSubType;
            if (active) {
                generalSubType = TPDNotificationSubType.VLUN_ACTIVE_GENERAL;
            } else {
                generalSubType = TPDNotificationSubType.VLUN_TEMPLATE_GENERAL;
            }

            // Pull new data
            final TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            // A stop request or a missing connector returns false, so this pass never triggers a
            // volume update.
            if (stop || connector == null) return false;

            final List<TPDVlun> newVluns = connector.getVluns(active);
            if (stop || newVluns == null) return false;

            // These set fields on the new objects before the compare, so any change they cause
            // shows up in the notification and is saved with the VLUNs.
            if (active) {
                updateRCopyData(newVluns);
            } else {
                updateTemplates(newVluns);
            }

            final IList<TPDVlun> cachedVluns;
            if (active) {
                cachedVluns = TPDDataStoreHelper.getActiveVluns(arrayUID);
            } else {
                cachedVluns = TPDDataStoreHelper.getTemplateVluns(arrayUID);
            }

            // Compare data
            final TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, generalSubType, cachedVluns, newVluns, true, true, false);
            final TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, this.getOldestInitiatingEvent());

            // Only act on non-empty notifications
            if (notification != null && !notification.isEmpty()) {

                // Save new data -- on an empty list, remove by
                // parent type instead

                Class<?>[] classes = TPDDataStoreHelper.getVlunClasses(active, !active);
                // An empty poll result still has to clear the store, so removal goes by parent
                // class for this array instead of putting an empty list.
                if (!newVluns.isEmpty()) {
                    dataStore.put(newVluns, classes, arrayUID);
                } else {
                    dataStore.removeByParent(classes, arrayUID);
                }

                // Track notification
                notifTracker.addNotification(notification);
            }

            // If we've added/removed a VLUN, then we need
            // a volume update (export data)
            return notification != null && notification.isAddedOrRemoved(generalSubType);
        } finally {
            dataPollersLogger.info(fullPollerName + ": STOP pollVluns(active=" + active + ")");
        }
    }

    private boolean pollVvolVluns() {

        dataPollersLogger.info(fullPollerName + ": START pollVVolVluns");
        try {

            // Pull
            final TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
            if (stop || connector == null) return false;

            final List<TPDVlun> newVluns = connector.getVvolVluns(false);
            if (stop || newVluns == null) return false;

            // Cached
            final Class<?>[] vvolCls = new Class<?>[] { TPDVlunVVol.class };
            final IList<TPDVlun> cachedVluns = dataStore.get(vvolCls, arrayUID);

            // Compare using the template sub-type
            final TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.VLUN_TEMPLATE_GENERAL, cachedVluns, newVluns, true, true, false);
            final TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, this.getOldestInitiatingEvent());

            // Remove old data and insert new
            if (notification != null && !notification.isEmpty()) {

                if (!newVluns.isEmpty()) {
                    dataStore.put(newVluns, vvolCls, arrayUID);
                } else {
                    // Only the VVol class is removed here, so active and template VLUNs stored for
                    // the same array stay in place.
                    dataStore.removeByParent(TPDVlunVVol.class, arrayUID);
                }
                notifTracker.addNotification(notification);
            }

            return true;
        } finally {
            dataPollersLogger.info(fullPollerName + ": STOP pollVVolVluns");
        }
    }

    /**
     * Update active RC volumes. We simply put the remote copy
     * information from the volumes into the active objects.
     * 
     * @param vlunObjects
     */
    private void updateRCopyData(final List<TPDVlun> vlunObjects) {

        final Map<String, TPDVolume> volumeMap = dataStore.mapByName(TPDVolume.class, arrayUID);
        // Without a volume map no VLUN is touched, and they keep whatever remote copy fields they
        // came with.
        if (volumeMap == null) return;

        for (final TPDVlun vlunObject : vlunObjects) {

            // The cast holds because this runs only on the active pass, where every element is
            // taken to be an active VLUN.
            final TPDActiveVlun activeVlun = (TPDActiveVlun) vlunObject;
            final String vlunVolName = activeVlun.getVolumeName();
            if (vlunVolName == null) continue;

            final TPDVolume volume = volumeMap.get(vlunVolName);
            if (volume == null) continue;

            // Any VLUN whose volume is found but is not remote copy is reset to NOT_APPLICABLE, so
            // a volume that left remote copy stops showing as one.
            TPDRCopyVolumeAccess rcAccess = TPDRCopyVolumeAccess.NOT_APPLICABLE;

            if (volume.isRemoteCopy()) {
                activeVlun.setRemoteCopyGroup(volume.getRemoteCopyGroup());
                activeVlun.setRemoteCopyState(volume.getRemoteCopyState());
                rcAccess = volume.getRemoteCopyAccess();
            }

            activeVlun.setRemoteCopyAccess(rcAccess);
        }
    }

    /*
     * --------------------------------------------------------------
     * 
     * Templates
     * 
     * --------------------------------------------------------------
     */

    /**
     * Associate new templates with matching active VVs.
     * New VVs finds - A match is determined by having the same LunID,
     * LPID, host name (or any host, depending on flavor) and the volume
     * name (or set name) is the same. So, it's possible for a template
     * to have multiple VVs associated to it.
     * 
     * @param templates
     */
    private void updateTemplates(final List<TPDVlun> templates) {

        // Templates need no active link when there are none; an empty list also skips the active
        // VLUN read.
        if (templates == null || templates.isEmpty()) return;

        // -- Active VLuns -- grab if we need it
        final IList<TPDActiveVlun> active = TPDDataStoreHelper.getActiveVluns(arrayUID);

        Map<String, TPDObjectSet> hostSetsMap = null;
        Map<String, TPDObjectSet> volumeSetsMap = null;
        MultiKeyMultiValueMap<Long, String, TPDVlun> activeMap = null;

        // With no active VLUNs the maps stay null, and getActiveVlunUIDs then gives every template
        // an empty list.
        if (!active.isEmpty()) {
            hostSetsMap = dataStore.mapByName(TPDObjectSet.class, arrayUID, "getType", TPDObjectSetType.HOST);
            volumeSetsMap = dataStore.mapByName(TPDObjectSet.class, arrayUID, "getType", TPDObjectSetType.VOLUME);

            // Lunid to volume to active VLUN map
            activeMap = buildActiveMap(active);
        }

        for (TPDVlun template : templates) {

            final List<String> newActiveUIDs = getActiveVlunUIDs(template, activeMap, hostSetsMap, volumeSetsMap);
            final List<String> cachedActiveUIDs = template.getActiveUIDs();

            // The active UIDs are replaced only when they differ, so an unchanged template keeps
            // its current list.
            if (!TPDCompareUtil.equalsString(newActiveUIDs, cachedActiveUIDs)) {
                template.setActiveUIDs(newActiveUIDs);
            }
        }
    }

    private List<String> getActiveVlunUIDs(final TPDVlun template,
            final MultiKeyMultiValueMap<Long, String, TPDVlun> activeMap,
            final Map<String, TPDObjectSet> hostSetsMap,
            final Map<String, TPDObjectSet> volumeSetsMap) {

        final ImmutableList.Builder<String> listBuilder = new ImmutableList.Builder<>();

        if (activeMap == null || activeMap.isEmpty()) return listBuilder.build();

        // Host or host set members
        Set<String> templHostNames = null;
        final String hostName = template.getHostName();
        // A host set name expands to its member host names; a plain host is a one-element set; no
        // host gives an empty set.
        if (hostName != null && TPDObjectSet.isObjectSet(hostName)) {
            templHostNames = getObjectSetMembers(hostSetsMap, hostName);
        } else if (hostName != null) {
            templHostNames = ImmutableSet.of(hostName);
        } else {
            templHostNames = ImmutableSet.of();
        }

        // Volume or volume set (note overloading LuN id and lun id pool)
        Set<Long> templLunIDs = null;
        Set<String> templVolNames = null;
        final String volName = template.getVolumeName();
        if (volName != null && TPDObjectSet.isObjectSet(volName)) {
            templVolNames = getObjectSetMembers(volumeSetsMap, volName);

            // Active VLuns use specific lun ids, so expand the lun id
            // pool using the number of volume set members
            final String setName = TPDObjectSet.removePrefix(volName);
            // Example: template ID 10 on a volume set with members A, B, C matches active LUN IDs
            // 10, 11 and 12.
            templLunIDs = getLunIDs(template.getID(), volumeSetsMap.get(setName));

        } else {
            templLunIDs = ImmutableSet.of(template.getID());
            templVolNames = ImmutableSet.of(volName);
        }

        final TPDLpid templLpid = template.getLpid();

        // Get the active VLuns using this information
        final List<TPDVlun> idvvActive = getActive(activeMap, templLunIDs, templVolNames);

        // Determine if host names match
        for (final TPDVlun vlun : idvvActive) {
            final String vlunHost = vlun.getHostName();
            final String vlunVV = vlun.getVolumeName();

            // The map is keyed by exact LUN ID and volume name, so these checks add the host and
            // LPID rules on top.
            if (!templLunIDs.contains(vlun.getID())) continue;
            if (vlunVV != null && !templVolNames.contains(vlunVV)) continue;
            // A template bound to a port ignores host names; otherwise a VLUN with a host must
            // have a host the template covers.
            if (!template.isPortPresent()) {
                if (vlunHost != null && (templHostNames.isEmpty() || !templHostNames.contains(vlunHost))) continue;
            }
            // A template without an LPID matches any LPID.
            if (templLpid != null && !templLpid.equals(vlun.getLpid())) continue;

            listBuilder.add(vlun.getUID());
        }

        return listBuilder.build();
    }

    private MultiKeyMultiValueMap<Long, String, TPDVlun> buildActiveMap(final IList<TPDActiveVlun> allActive) {

        final MultiKeyMultiValueMap<Long, String, TPDVlun> id2vv2vlunsMap = new MultiKeyMultiValueMap<>();

        for (final TPDVlun vlun : allActive) {
            // Key pairs are (LUN ID, volume name); several active VLUNs can share one pair, for
            // example the same LUN through different ports.
            id2vv2vlunsMap.put(vlun.getID(), vlun.getVolumeName(), vlun);
        }

        return id2vv2vlunsMap;
    }

    /**
     * Templates using the same volume set and lun id pool can have
     * the same host set or specific host for example. The objects
     * need to be different so that certain attributes can be
     * mapped to each. We associated an active VLUN combination
     * where the active VLUNs are specific. So, to determine which
     * active VLUNs could be ascociated with a template, lun ids
     * /volumes for the template have to be expanded if it's a set.
     * This method uses that specific data.
     * 
     * 
     * @param activeMap
     * @param templLunIDs
     * @param templVolNames
     * @return
     */
    private List<TPDVlun> getActive(final MultiKeyMultiValueMap<Long, String, TPDVlun> activeMap,
            final Set<Long> templLunIDs,
            final Set<String> templVolNames) {

        final ImmutableList.Builder<TPDVlun> listBuilder = new ImmutableList.Builder<>();

        // Every LUN ID is tried with every volume name, so a set of 3 IDs and 3 volumes makes 9
        // lookups.
        for (long templLunID : templLunIDs) {
            for (String templVolName : templVolNames) {

                final Set<TPDVlun> vluns = activeMap.get(templLunID, templVolName);
                if (vluns != null) {
                    listBuilder.addAll(vluns);
                }
            }
        }

        return listBuilder.build();
    }

    private Set<String> getObjectSetMembers(final Map<String, TPDObjectSet> objectSetsMap, final String setName) {
        if (objectSetsMap == null || objectSetsMap.isEmpty()) return ImmutableSet.of();

        final String name = TPDObjectSet.removePrefix(setName);
        final TPDObjectSet objectSet = objectSetsMap.get(name);
        // An unknown or empty set gives no members, so nothing can match through it.
        if (objectSet == null || objectSet.isEmpty()) return ImmutableSet.of();

        return new ImmutableSet.Builder<String>().addAll(objectSet.getMembers()).build();
    }

    private Set<Long> getLunIDs(final long initialID, final TPDObjectSet objectSet) {

        final ImmutableSet.Builder<Long> setBuilder = new ImmutableSet.Builder<>();
        // An unknown or empty volume set gives no LUN IDs, so the template matches no active VLUN.
        if (objectSet == null || objectSet.isEmpty()) return setBuilder.build();

        long i = initialID;
        for (String member : objectSet.getMembers()) {
            // A "--" member uses up its slot in the pool without adding an ID: members A, "--", C
            // from 10 give IDs 10 and 12.
            if (!member.equals("--")) {
                setBuilder.add(i);
            }
            i = i + 1;
        }

        return setBuilder.build();
    }

    /*
     * --------------------------------------------------------------
     * 
     * Volume -- depends on VLun
     * 
     * --------------------------------------------------------------
     */

    private void updateVolumes() {

        dataPollersLogger.info(fullPollerName + ": START updateVolumes");
        final IList<TPDVolume> volumes = dataStore.get(TPDVolume.class, arrayUID);
        // The VLUNs read here are the ones both polling passes just saved.
        final IList<TPDVlun> vluns = TPDDataStoreHelper.getVluns(arrayUID);

        final TPDVolumeUpdates volUpdates = TPDPollUtil.setVolumesExportData(volumes, vluns);
        final Set<String> updatedVolUIDs = volUpdates.updatedIds;

        // Save all volumes
        dataStore.put(volUpdates.allVolumeList, arrayUID);

        // Notify
        final TPDUpdateNotification volNotification = TPDNotificationUtil.makeNotificationUid(arrayUID, TPDNotificationSubType.VOLUME_GENERAL, null, null, updatedVolUIDs, this.getOldestInitiatingEvent());

        if (volNotification != null && !volNotification.isEmpty()) {
            notifTracker.addNotification(volNotification);
        }

        dataPollersLogger.info(fullPollerName + ": STOP updateVolumes");
    }

}
