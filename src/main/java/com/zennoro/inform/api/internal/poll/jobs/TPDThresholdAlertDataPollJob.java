/*
 * Polls the threshold alerts of one storage array through its connector and compares them with the
 * alerts cached in the data store. When the comparison yields a non-empty notification, it
 * replaces the cached alerts and queues that notification. apply lets the job run only when the
 * array is in the data store and its license has SR enabled. _runDataPoll brackets poll with
 * started and finished data-collection calls, and the finished call runs in finally so it happens
 * on every exit. The stop flag is checked after getting the connector and after fetching alerts,
 * and either check ends the poll before the store is read or written.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class TPDThresholdAlertDataPollJob extends TPDDataPollJob {

  public TPDThresholdAlertDataPollJob(final TPDCommInfo server,
      final boolean initialLoad,
      final CountDownLatch pollDoneSignal) {
    super(server, initialLoad, TPDManagerType.THRESHOLD_ALERT, pollDoneSignal);
  }

  @Override
  protected TPDEventComponentType[] getSupportedComponentTypes() {
    return new TPDEventComponentType[] {TPDEventComponentType.THRESHOLD_ALERT };
  }

  @Override
  public Boolean apply(final Map<TPDEventComponentType, TPDInternalEvent> internalEvents) {
    // The array must already be cached; without it there is no license to check and the job
    // reports false.
    final TPDStorageArray storageArray = (TPDStorageArray) dataStore.get(arrayUID);
    if (storageArray == null) {
      return false;
    }
    // A missing license counts the same as SR being disabled.
    if ((storageArray.getLicense() != null) && storageArray.getLicense().isSREnabled()) {
      return super.apply(internalEvents);
    }
    return false;
  }

  @Override
  protected String getPollerName() {
    return "SrAlertCriteriaPoll";
  }

  @Override
  public void _runDataPoll() {
    TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.THRESHOLD_ALERT);
    try {
      poll();
    } catch (final TPDException ex) {
      if (logger.isDebugEnabled()) {
        logger.debug(ex.getMessage(), ex);
      }
      // A TPDException ends the poll quietly and is logged only at debug level.
      return;
    } finally {
      TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.THRESHOLD_ALERT);
    }
  }

  private void poll() throws TPDException {
    final TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
    if (stop || (connector == null)) {
      return;
    }

    final List<TPDThresholdAlert> newThresholdAlerts = connector.getThresholdAlerts();
    if (stop || (newThresholdAlerts == null)) {
      return;
    }

    final IList<TPDThresholdAlert> cachedThresholdAlerts = dataStore.get(TPDThresholdAlert.class, arrayUID);

    // Runs on the same two lists just before the comparison reads them.
    TPDPollUtil.moveShadowObjects(newThresholdAlerts, cachedThresholdAlerts);
    final TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.THRESHOLD_ALERT_GENERAL,
        cachedThresholdAlerts, newThresholdAlerts);
    final TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
    // No difference means neither a store write nor a notification, so the cache stays as it was.
    if ((notification == null) || notification.isEmpty()) {
      return;
    }

    // An empty poll result clears every cached alert for the array rather than storing an empty
    // list.
    if (!newThresholdAlerts.isEmpty()) {
      dataStore.put(newThresholdAlerts, arrayUID);
    } else {
      dataStore.removeByParent(TPDThresholdAlert.class, arrayUID);
    }

    // Queued only after the store already holds the new alerts.
    notifTracker.addNotification(notification);
  }

}
