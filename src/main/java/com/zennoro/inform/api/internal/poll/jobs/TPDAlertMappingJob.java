/*
 * Rebuilds the mapping between an array's cached alerts and the objects they concern, using the
 * alerts index tracker, and announces each mapping that changed. Nothing is fetched from the
 * array: the storage array, alerts, CPGs, file storage pools, logical disks, remote copy, tasks,
 * VVol virtual machines and volumes are all read from the data store. System Reporter alerts,
 * recognised by their event type, are mapped onto the array UID as threshold alerts, while all
 * other alerts go to the object mappings. Each kind is remapped only when doWeMap allows it.
 * Afterwards the tracker saves the array's data, a general alert notification follows if any
 * mapping changed, and the shared latch is counted down.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.hp.tpd.share.server.AdvancedSettingsTracker;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.tracker.TPDAlertsIndexTracker;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDLd;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.task.TPDArrayTask;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.datastore.TPDDataStoreHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

public class TPDAlertMappingJob extends TPDDataPollJob {

    /**
     * Shared by every instance and starts at one, so it opens after the first mapAlerts run to
     * reach its end for any array, and later count-downs leave it at zero; a run that throws
     * before the end does not count it down.
     */
    public static CountDownLatch atLeastOnce = new CountDownLatch(1);

    public TPDAlertMappingJob(TPDCommInfo server, boolean firstPoll, CountDownLatch pollDoneSignal) {
        super(server, firstPoll, pollDoneSignal);
    }

    @Override
    protected TPDEventComponentType[] getSupportedComponentTypes() {
        return new TPDEventComponentType[] { TPDEventComponentType.ALERT, TPDEventComponentType.SYSTEM,
                TPDEventComponentType.NODE, TPDEventComponentType.CAGE, TPDEventComponentType.SYSTEM_DISK,
                TPDEventComponentType.PORT, TPDEventComponentType.CPG, TPDEventComponentType.FEDERATION,
                TPDEventComponentType.FS_FSP, TPDEventComponentType.LOGICAL_DISK, TPDEventComponentType.REMOTE_COPY,
                TPDEventComponentType.TASK, TPDEventComponentType.THRESHOLD_ALERT, TPDEventComponentType.VVOL_VM,
                TPDEventComponentType.VOLUME };
    }

    @Override
    protected String getPollerName() {
        return "AlertMapping";
    }

    @Override
    public void _runDataPoll() {
        mapAlerts();
    }

    private void mapAlerts() {
        TPDAlertsIndexTracker alertsTracker = TPDAlertsIndexTracker.getRealInstance();

        // Holds every alert cached for the array, of all kinds; the same list is used for the
        // final ALERT_GENERAL notification.
        List<TPDAlert> allAlerts = this.dataStore.get(TPDAlert.class, this.arrayUID).cloneList();

        boolean alertsMapped = false;

        // partitioningBy always yields both the true and false keys, so each list is present even
        // when empty; an alert counts as System Reporter when its event type contains that phrase
        // anywhere.
        Map<Boolean, List<TPDAlert>> partitionedMap = allAlerts.stream()
                .collect(Collectors.partitioningBy(tpdalert -> tpdalert.getEvent().getType().contains("System Reporter")));

        List<TPDAlert> arrayAlerts = partitionedMap.getOrDefault(false, new ArrayList<>());
        List<TPDAlert> srAlerts = partitionedMap.getOrDefault(true, new ArrayList<>());

        // All system-level component types share one mapping: the non-System Reporter alerts onto
        // the storage array object loaded by the array UID.
        if (doWeMap(TPDEventComponentType.SYSTEM, TPDEventComponentType.NODE, TPDEventComponentType.CAGE,
                TPDEventComponentType.SYSTEM_DISK, TPDEventComponentType.PORT, TPDEventComponentType.FEDERATION)) {

            TPDStorageArray storageArray = (TPDStorageArray) this.dataStore.get(this.arrayUID);

            // A true return from the tracker is taken as a changed mapping; only then is a
            // notification queued and alertsMapped set.
            if (alertsTracker.add(storageArray, arrayAlerts)) {

                TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(this.arrayUID,
                        TPDNotificationSubType.SYSTEM_MAPPED_ALERT, null, null, this.arrayUID,
                        getOldestInitiatingEvent());
                this.notifTracker.addNotification(notification);

                alertsMapped = true;
            }
        }

        if (doWeMap(TPDEventComponentType.CPG)) {
            List<TPDCpg> cpgs = this.dataStore.get(TPDCpg.class, this.arrayUID).cloneList();

            // addProvisioning is shared by CPGs, logical disks, VVol virtual machines and volumes,
            // and each kind gets its own mapped-alert subtype in its notification.
            if (alertsTracker.addProvisioning(cpgs, arrayAlerts)) {

                TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationObj(this.arrayUID,
                        TPDNotificationSubType.CPG_MAPPED_ALERT, null, null, cpgs, getOldestInitiatingEvent());
                this.notifTracker.addNotification(notification);

                alertsMapped = true;
            }
        }

        if (doWeMap(TPDEventComponentType.FS_FSP)) {
            List<TPDFileStoragePool> fsPools = this.dataStore.get(TPDFileStoragePool.class, this.arrayUID).cloneList();

            if (alertsTracker.addFileStoragePools(fsPools, arrayAlerts)) {

                TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationObj(this.arrayUID,
                        TPDNotificationSubType.FSP_MAPPED_ALERT, null, null, fsPools, getOldestInitiatingEvent());
                this.notifTracker.addNotification(notification);

                alertsMapped = true;
            }
        }

        // Logical disks need both a triggering event and the advanced setting that loads them;
        // with the setting off they are never remapped, even when an ALERT event opens every other
        // kind.
        if (doWeMap(TPDEventComponentType.LOGICAL_DISK) && AdvancedSettingsTracker.getInstance().isLoadLogicalDisks()) {
            List<TPDLd> lds = this.dataStore.get(TPDLd.class, this.arrayUID).cloneList();

            if (alertsTracker.addProvisioning(lds, arrayAlerts)) {

                TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationObj(this.arrayUID,
                        TPDNotificationSubType.LD_MAPPED_ALERT, null, null, lds, getOldestInitiatingEvent());
                this.notifTracker.addNotification(notification);

                alertsMapped = true;
            }
        }

        if (doWeMap(TPDEventComponentType.REMOTE_COPY)) {
            TPDRemoteCopy rcopy = TPDDataStoreHelper.getRemoteCopy(this.arrayUID);

            // The remote copy object comes from the data store helper rather than as a list, and
            // the notification carries its UID.
            if (alertsTracker.add(rcopy, arrayAlerts)) {

                TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(this.arrayUID,
                        TPDNotificationSubType.REMOTE_COPY_MAPPED_ALERT, null, null, rcopy.getUID(),
                        getOldestInitiatingEvent());
                this.notifTracker.addNotification(notification);

                alertsMapped = true;
            }
        }

        if (doWeMap(TPDEventComponentType.TASK)) {
            List<TPDArrayTask> tasks = this.dataStore.get(TPDArrayTask.class, this.arrayUID).cloneList();

            if (alertsTracker.addTasks(tasks, arrayAlerts)) {

                TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationObj(this.arrayUID,
                        TPDNotificationSubType.TASK_MAPPED_ALERT, null, null, tasks, getOldestInitiatingEvent());
                this.notifTracker.addNotification(notification);

                alertsMapped = true;
            }
        }

        if (doWeMap(TPDEventComponentType.THRESHOLD_ALERT)) {

            // Threshold alerts are mapped against the array UID itself and use only the System
            // Reporter partition, whereas the other branches use the array partition.
            if (alertsTracker.add(this.arrayUID, srAlerts)) {

                TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationObj(this.arrayUID,
                        TPDNotificationSubType.THRESHOLD_ALERT_GENERAL, null, null, srAlerts, getOldestInitiatingEvent());
                this.notifTracker.addNotification(notification);

                alertsMapped = true;
            }
        }

        if (doWeMap(TPDEventComponentType.VVOL_VM)) {
            List<TPDVirtualMachine> vms = this.dataStore.get(TPDVirtualMachine.class, this.arrayUID).cloneList();

            if (alertsTracker.addProvisioning(vms, arrayAlerts)) {

                TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationObj(this.arrayUID,
                        TPDNotificationSubType.VVOL_MAPPED_ALERT, null, null, vms, getOldestInitiatingEvent());
                this.notifTracker.addNotification(notification);

                alertsMapped = true;
            }
        }

        if (doWeMap(TPDEventComponentType.VOLUME)) {
            List<TPDVolume> vvs = this.dataStore.get(TPDVolume.class, this.arrayUID).cloneList();

            if (alertsTracker.addProvisioning(vvs, arrayAlerts)) {

                TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationObj(this.arrayUID,
                        TPDNotificationSubType.VOLUME_MAPPED_ALERT, null, null, vvs, getOldestInitiatingEvent());
                this.notifTracker.addNotification(notification);

                alertsMapped = true;
            }
        }

        // Saved on every run, whether or not any kind was remapped or any mapping changed.
        alertsTracker.saveArrayData(this.arrayUID);

        // One ALERT_GENERAL notification covering every cached alert follows the per-kind ones,
        // sent only when at least one kind reported a change.
        if (alertsMapped) {
            TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationObj(this.arrayUID,
                    TPDNotificationSubType.ALERT_GENERAL, null, null, allAlerts, getOldestInitiatingEvent());
            this.notifTracker.addNotification(notification);
        }

        atLeastOnce.countDown();
    }

    /**
     * Any ALERT event makes every kind eligible; otherwise a kind is remapped only when one of its
     * own types is among the events. For example, events carrying only CPG run the CPG block
     * alone, while an ALERT event runs every block, with logical disks still subject to their
     * setting.
     */
    private boolean doWeMap(TPDEventComponentType... componentTypes) {
        if (super.containsEvent(TPDEventComponentType.ALERT)) {
            return true;
        }

        return super.containsEvent(componentTypes);
    }

}
