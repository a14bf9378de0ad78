/*
 * Polls the users and the LDAP configuration of one storage array and keeps the data-store cache
 * and update notifications in line with what the array returns. _runDataPoll runs pollUsers and
 * then pollLdap. pollUsers acts only when the pending events include USER, and pollLdap only when
 * they include AUTHORIZATION. Each brackets its work with started and finished data-collection
 * calls and START and STOP log lines inside finally. If either throws, the collection times of all
 * supported types are reset before the exception propagates. USER_CONNECTION is a supported type,
 * but neither poll method checks for it.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.ldap.TPDLdapConfig;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.user.TPDArrayUser;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class TPDUserDataPollJob extends TPDDataPollJob {

  public TPDUserDataPollJob(final TPDCommInfo server,
      final boolean initialLoad,
      final CountDownLatch pollDoneSignal) {
    super(server, initialLoad, TPDManagerType.USER, pollDoneSignal);
  }

  @Override
  protected TPDEventComponentType[] getSupportedComponentTypes() {
    return new TPDEventComponentType[] {TPDEventComponentType.USER,
      TPDEventComponentType.USER_CONNECTION,
      TPDEventComponentType.AUTHORIZATION};
  }

  @Override
  protected String getPollerName() {
    return "UserPoll";
  }

  @Override
  public void _runDataPoll() {
    try {
      pollUsers();
      pollLdap();
    } catch (final Exception ex) {
      // The reset covers every supported type, including one whose poll never started.
      TPDEventsHandler.getInstance().resetDataCollectionTimes(arrayUID, getSupportedComponentTypes());
      // Rethrowing a caught Exception needs no throws clause here because the try body throws no
      // checked exception.
      throw ex;
    }
  }

  private void pollUsers() {
    if (!containsEvent(TPDEventComponentType.USER)) {
      return;
    }

    dataPollersLogger.info(fullPollerName + ": START pollUsers");
    TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.USER);
    try {
      final TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
      if (stop || (connector == null)) {
        return;
      }

      final List<TPDArrayUser> newUsers = connector.getUsers();
      // A null list is treated as no answer and leaves the store alone. An empty list goes on to
      // the comparison and can clear the cache.
      if (stop || (newUsers == null)) {
        return;
      }

      // Unlike the LDAP and threshold-alert polls, users are compared without moving shadow
      // objects first.
      final IList<TPDArrayUser> cachedUsers = dataStore.get(TPDArrayUser.class, arrayUID);

      final TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.USER_GENERAL,
          cachedUsers, newUsers);
      final TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results,
          getOldestInitiatingEvent());
      if ((notification == null) || notification.isEmpty()) {
        return;
      }

      // An empty user list removes all cached users for the array.
      if (!newUsers.isEmpty()) {
        dataStore.put(newUsers, arrayUID);
      } else {
        dataStore.removeByParent(TPDArrayUser.class, arrayUID);
      }

      notifTracker.addNotification(notification);
    } finally {
      TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.USER);
      dataPollersLogger.info(fullPollerName + ": STOP pollUsers");
    }
  }

  private void pollLdap() {
    if (!containsEvent(TPDEventComponentType.AUTHORIZATION)) {
      return;
    }

    dataPollersLogger.info(fullPollerName + ": START pollLdap");
    TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.AUTHORIZATION);
    try {
      final TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
      if (stop || (connector == null)) {
        return;
      }

      final IList<TPDLdapConfig> cachedLdap = dataStore.get(TPDLdapConfig.class, arrayUID);

      TPDLdapConfig obj = null;
      // A failed fetch is swallowed and leaves obj null, the same as an array with no LDAP
      // configuration.
      try {
        obj = connector.getLdapConfig();
      } catch (final TPDException ex) {
      }
      // Returns only when nothing was polled and nothing is cached. For example, with obj null but
      // one cached config, the poll goes on with an empty list, and that difference can remove the
      // cached config at the removeByParent branch.
      if (stop || ((obj == null) && (cachedLdap == null))) {
        return;
      }

      // The single config is wrapped in a list because the shadow move, comparison and store calls
      // all work on lists.
      final List<TPDLdapConfig> newLdap = new ArrayList<>();
      if (obj != null) {
        newLdap.add(obj);
      }

      TPDPollUtil.moveShadowObjects(newLdap, cachedLdap);

      final TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.LDAP_CONFIG, cachedLdap,
          newLdap);
      final TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results,
          getOldestInitiatingEvent());
      if ((notification == null) || notification.isEmpty()) {
        return;
      }

      if (!newLdap.isEmpty()) {
        dataStore.put(newLdap, arrayUID);
      } else {
        dataStore.removeByParent(TPDLdapConfig.class, arrayUID);
      }

      notifTracker.addNotification(notification);
    } finally {
      TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.AUTHORIZATION);
      dataPollersLogger.info(fullPollerName + ": STOP pollLdap");
    }
  }

}
