/*
 * Callback registered through addNotificationListener; it receives update notifications.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.data.notification.TPDUpdateNotification;

public interface TPDNotificationListener {

    void newNotification(TPDUpdateNotification notification);

}
