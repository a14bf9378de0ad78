/*
 * Polls the virtual machines of one storage array together with its vvol details. Each VM and its
 * vvols are filled in from those details and from cached domains, and the VMs are then compared
 * with the cached ones. getVvolDetailsMap fetches the details and recomputes their space figures,
 * keying them by ID. setVirtualMachines then changes the polled VMs in place: domain names, the
 * worst vvol state, and per-vvol sizes and spaces. Only when the comparison yields a non-empty
 * notification are the cached vvol details, vvols and VMs replaced. The storage container tracker
 * is then updated and the notification queued. The job is built with TPDFeature.VVOL, and data
 * collection for VVOL_VM is marked finished in finally on every exit.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDStorageContainerTracker;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.provisioning.TPDVolumeSpace;
import com.zennoro.inform.data.provisioning.TPDVolumeType;
import com.zennoro.inform.data.user.TPDDomain;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;
import com.zennoro.inform.data.vvol.TPDVvol;
import com.zennoro.inform.data.vvol.TPDVvolDetail;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TPDVirtualMachineDataPollJob extends TPDDataPollJob {

  public TPDVirtualMachineDataPollJob(final TPDCommInfo server,
      final boolean initialLoad,
      final CountDownLatch pollDoneSignal) {
    super(server, initialLoad, TPDFeature.VVOL, pollDoneSignal);
  }

  @Override
  protected TPDEventComponentType[] getSupportedComponentTypes() {
    return new TPDEventComponentType[] {TPDEventComponentType.VVOL_VM};
  }

  @Override
  protected String getPollerName() {
    return "VirtualMachinePoll";
  }

  @Override
  public void _runDataPoll() {
    TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.VVOL_VM);
    try {
      poll();
    } finally {
      TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.VVOL_VM);
    }
  }

  private void poll() {
    final TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
    if (stop || (connector == null)) {
      return;
    }

    final List<TPDVirtualMachine> polledVMs = connector.getVirtualMachines();
    // Both remote fetches happen before stop is checked again. A null VM list is not rejected
    // here; setVirtualMachines skips it and the later store step stores no VMs.
    final Map<Long, TPDVvolDetail> vvolMap = getVvolDetailsMap(connector);
    setVirtualMachines(polledVMs, vvolMap);
    if (stop) {
      return;
    }

    final IList<TPDVirtualMachine> cachedVMs = dataStore.get(TPDVirtualMachine.class, arrayUID);

    // Only the VM lists are compared, with the VMs already holding the detail values copied onto
    // their vvols.
    final TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.VVOL_VM, cachedVMs,
        polledVMs, true, false, false);
    final TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results,
        getOldestInitiatingEvent());
    if ((notification == null) || notification.isEmpty()) {
      return;
    }

    // All three types are removed before re-adding, so entries that vanished from the array do not
    // stay in the cache.
    dataStore.removeByParent(TPDVvolDetail.class, arrayUID);
    dataStore.removeByParent(TPDVvol.class, arrayUID);
    dataStore.removeByParent(TPDVirtualMachine.class, arrayUID);
    if ((vvolMap != null) && !vvolMap.isEmpty()) {
      dataStore.put(vvolMap.values(), arrayUID);
    }
    if (!TPDCollectionUtil.nullOrEmpty(polledVMs)) {
      // Vvols are collected from every VM and stored as entries of their own as well as inside
      // their VMs.
      final List<TPDVvol> polledVvols = new ArrayList<>();
      for (final TPDVirtualMachine vm : polledVMs) {
        if (!TPDCollectionUtil.nullOrEmpty(vm.getVvols())) {
          polledVvols.addAll(vm.getVvols());
        }
      }
      if (!TPDCollectionUtil.nullOrEmpty(polledVvols)) {
        dataStore.put(polledVvols, arrayUID);
      }
      dataStore.put(polledVMs, arrayUID);
    }
    // The tracker receives the polled list even when it is null or empty.
    TPDStorageContainerTracker.getInstance().updateStorageContainer_VM(arrayUID, polledVMs);
    notifTracker.addNotification(notification);
  }

  private Map<Long, TPDVvolDetail> getVvolDetailsMap(final TPDConnector conn) {
    final List<TPDVvolDetail> vvolDetails = conn.getVvolDetails();
    if (TPDCollectionUtil.nullOrEmpty(vvolDetails)) {
      // An empty map makes every later vvol lookup miss, so each vvol falls back to its VM's
      // domain.
      return Collections.emptyMap();
    }

    final Map<Long, TPDVvolDetail> vvolDetailsMap = new HashMap<>();

    for (final TPDVvolDetail vvolDetail : vvolDetails) {
      final TPDVvolDetail.Builder vvolDetailBuilder = TPDVvolDetail.newBuilder(vvolDetail);
      // Non-virtual-copy volumes get their used space recomputed. Virtual copies get total and
      // free set to -1, the not-available marker that updateUsedSpace also respects.
      if (vvolDetail.getType() != TPDVolumeType.VIRT_COPY) {
        vvolDetailBuilder.setAdminSpace(updateUsedSpace(vvolDetail.getAdminSpace()));
        vvolDetailBuilder.setSnapSpace(updateUsedSpace(vvolDetail.getSnapSpace()));
        vvolDetailBuilder.setUserSpace(updateUsedSpace(vvolDetail.getUserSpace()));
      } else { // if virt copy, reset the space values
        vvolDetailBuilder.setAdminSpace(fixVCopySpace(vvolDetail.getAdminSpace()));
        vvolDetailBuilder.setSnapSpace(fixVCopySpace(vvolDetail.getSnapSpace()));
        vvolDetailBuilder.setUserSpace(fixVCopySpace(vvolDetail.getUserSpace()));
      }
      // With a duplicate ID, the later detail in the list replaces the earlier one.
      vvolDetailsMap.put(vvolDetail.getID(), vvolDetailBuilder.build());
    }

    return vvolDetailsMap;
  }

  private TPDVolumeSpace updateUsedSpace(final TPDVolumeSpace space) {
    if (space == null) {
      return null;
    }

    final long total = space.getTotal();
    final long free = space.getFree();

    final TPDVolumeSpace.Builder builder = TPDVolumeSpace.newBuilder(space);
    // -1 marks a size that is not available
    if ((total == -1L) || (free == -1L)) {
      return builder.build();
    }

    // For example, total 100 and free 30 give used 70. Total 100 and free 120 would give -20,
    // which is clamped to 0.
    long used = total - free;
    if (used < 0) {
      used = 0;
    }

    return builder.setUsed(used).build();
  }

  private TPDVolumeSpace fixVCopySpace(final TPDVolumeSpace space) {
    if (space == null) {
      return null;
    }

    // Only total and free are overwritten; every other field, used included, is copied from the
    // input space.
    return TPDVolumeSpace.newBuilder(space)
        .setTotal(-1L)
        .setFree(-1L)
        .build();
  }

  private void setVirtualMachines(final List<TPDVirtualMachine> vms, final Map<Long, TPDVvolDetail> vvolMap) {
    if (TPDCollectionUtil.nullOrEmpty(vms)) {
      return;
    }

    for (final TPDVirtualMachine vm : vms) {
      if (vm == null) {
        continue;
      }

      // The domain name comes from the cached domain with the VM's domain ID. If that domain is
      // not cached, the VM keeps the name it arrived with.
      final TPDDomain domain = dataStore.getById(TPDDomain.class, arrayUID, vm.getDomainId());
      if (domain != null) {
        vm.setDomain(domain.getName());
      }

      if (vm.getVvols() == null) {
        continue;
      }

      for (final TPDVvol vvol : vm.getVvols()) {
        final TPDVvolDetail vvolDetail = vvolMap.get(vvol.getID());
        if (vvolDetail != null) {
          final TPDOverallState state = vvolDetail.getOverallState();

          // The VM ends up with the worst state among itself and its detailed vvols. For example,
          // a VM whose vvols report a normal state and a worse one takes the worse state.
          if (state.worseThan(vm.getOverallState())) {
            vm.setOverallState(state);
          }

          vvol.setOverallState(state);
          vvol.setDomain(vvolDetail.getDomain());
          vvol.setDDCSize(vvolDetail.getDDCSize());
          vvol.setDDSSize(vvolDetail.getDDSSize());
          vvol.setTdvvWrittenSize(vvolDetail.getTdvvWrittenSize());
          vvol.setTPDDevType(vvolDetail.getDeviceType());

          vvol.setAdminSpace(vvolDetail.getAdminSpace());
          vvol.setSnapSpace(vvolDetail.getSnapSpace());
          vvol.setUserSpace(vvolDetail.getUserSpace());
          vvol.setVirtualSpace(vvolDetail.getVirtualSpace());
        } else {
          // A vvol with no detail takes the VM's domain, which was just set from the cache when
          // available.
          vvol.setDomain(vm.getDomain());
        }
      }
    }
  }

}
