/*
 * Carries the alert IDs to remove. A null or empty list means all alerts.
 */
package com.zennoro.inform.data.event.op;

import java.util.List;

public class TPDRemoveAlert {

  private List<Long> alertIDs = null;

  public TPDRemoveAlert(List<Long> alertIDs) {
    this.alertIDs = alertIDs;
  }

  public List<Long> getAlertIDs() {
    return alertIDs;
  }

  public boolean isAllAlerts() {
    if (alertIDs == null || alertIDs.size() == 0) {
      return true;
    }
    return false;
  }

}
