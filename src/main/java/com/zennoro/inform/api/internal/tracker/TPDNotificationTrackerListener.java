package com.zennoro.inform.api.internal.tracker;

import com.zennoro.inform.data.notification.TPDUpdateNotification;

/**
 * Information interested parties to be informed about the new {@link TPDUpdateNotification}.
 */
public interface TPDNotificationTrackerListener {

  /**
   * This gets invoked when the listener needs to know about added, removed or updated data.
   * @param notification
   */
  public void newUpdateNotification(TPDUpdateNotification notification);
}
