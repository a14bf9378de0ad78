package com.zennoro.inform.api.internal.tracker;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.hp.tpd.share.Metrics;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.tcl.tracker.TPDUuidTracker;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class tracks the listeners for updates.
 */
public class TPDNotificationTracker extends Thread {

  /**
   * Single daemon thread that delivers queued update notifications to listeners registered by
   * notification type.
   */
  private Logger logger = null;
  /**
   * Guarded by synchronizing on the map itself, since HashMultimap is not thread safe; a listener
   * is held at most once per type.
   */
  private Multimap<TPDNotificationType, TPDNotificationTrackerListener> listenersMap = null;
  private LinkedBlockingQueue<TPDUpdateNotification> notificationsList = null;

  private static class SingletonHolder {
    private static final TPDNotificationTracker INSTANCE = new TPDNotificationTracker();
  }

  public static TPDNotificationTracker getInstance() {
    return SingletonHolder.INSTANCE;
  }

  /**
   * The thread starts inside the constructor, so the singleton is already delivering once
   * getInstance returns; as a daemon it does not keep the JVM alive.
   */
  private TPDNotificationTracker() {
    this.logger = Logger.getLogger(TPDNotificationTracker.class);
    this.listenersMap = HashMultimap.<TPDNotificationType, TPDNotificationTrackerListener>create();
    this.notificationsList = new LinkedBlockingQueue<TPDUpdateNotification>();
    setDaemon(true);
    setName("Notification Tracker");
    start();
  }

  /**
   * Removes the listener from the list.
   * @param listener This object will be removed.
   * @param notificationType This tells which notification is of interesting for the listener.
   */
  public void removeListener(TPDNotificationTrackerListener listener, TPDNotificationType notificationType) {
    synchronized (this.listenersMap) {
      this.listenersMap.remove(notificationType, listener);
    }
  }

  /**
   * Adds the listener to the list.
   * @param listener This object will be added.
   * @param notificationType This tells which notification is of interesting for the listener.
   */
  public void addListener(TPDNotificationTrackerListener listener, TPDNotificationType notificationType) {
    synchronized (this.listenersMap) {
      this.listenersMap.put(notificationType, listener);
    }
  }

  /**
   * Adds notification to the process list. {@link #addNotification(TPDUpdateNotification, boolean)}
   * @param notification
   */
  public void addNotification(TPDUpdateNotification notification) {
    addNotification(notification, false);
  }

  /**
   * Adds notification to the process list.
   * @param notification
   * @param doNotRemoveUUIDs
   */
  public void addNotification(TPDUpdateNotification notification, boolean doNotRemoveUUIDs) {
    if (notification == null) {
      return;
    }
    if (notification.isEmpty()) {
      return;
    }
    if (!doNotRemoveUUIDs) {
      Collection<String> removedUUIDs = notification.getAllRemovedUIDs();
      String arrayUID = notification.getArrayUID();
      if (!removedUUIDs.isEmpty()) {
        TPDUuidTracker.getInstance().removeUUIDs(removedUUIDs, arrayUID);
      }
    }
    this.notificationsList.add(notification);
  }

  /**
   * Blocks for one notification and then drains whatever else is queued, so a burst is handled as
   * one batch in arrival order. A runtime exception from a listener is logged and delivery goes
   * on; any other exception ends the loop and the thread for good after a warning, and nothing is
   * delivered afterwards.
   */
  @Override
  public void run() {
    try {
      while (true) {
        List<TPDUpdateNotification> notifications = new ArrayList<TPDUpdateNotification>();
        TPDUpdateNotification take = this.notificationsList.take();
        notifications.add(take);
        this.notificationsList.drainTo(notifications);

        // process the messages
        for (TPDUpdateNotification notification : notifications) {
          updateListeners(notification);
        }
      }
    } catch (Exception ex) {
      this.logger.warn(ex.getMessage(), ex);
    }
  }

  private void updateListeners(TPDUpdateNotification notification) {
    List<TPDNotificationTrackerListener> listeners = getListeners(notification);
    Metrics.Metric m = Metrics.start("NotificationTracer:UpdateListeners " + notification.getArrayUID() + notification.getType() + "#" + listeners.size());
    try {
      for (TPDNotificationTrackerListener listener : listeners) {
        try {
          listener.newUpdateNotification(notification);
        } catch (RuntimeException ex) {
          this.logger.warn(ex.getMessage(), ex);
        }
      }
    } finally {
      Metrics.stop(m);
    }
  }

  /**
   * Copies the listeners under the lock so callbacks run without it and may add or remove
   * listeners without a concurrent modification error or deadlock.
   */
  private List<TPDNotificationTrackerListener> getListeners(TPDUpdateNotification notification) {
    List<TPDNotificationTrackerListener> listeners = new ArrayList<TPDNotificationTrackerListener>();
    synchronized (this.listenersMap) {
      listeners.addAll(this.listenersMap.get(notification.getType()));
    }
    return listeners;
  }

}
