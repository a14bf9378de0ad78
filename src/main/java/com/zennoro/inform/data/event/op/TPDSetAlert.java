/*
 * Carries the alert IDs to update plus three independent flags (acknowledge, mark fixed, mark
 * new). A null or empty list means the request covers all alerts.
 */
package com.zennoro.inform.data.event.op;

import java.util.List;

public class TPDSetAlert {

  private List<Long> alertIDs     = null;

  private boolean    acknowledge  = false;

  private boolean    markFixed    = false;

  private boolean    markNew      = false;

  /**
   * Stores the flags as given and does not check them against each other, so any combination,
   * including markFixed with markNew, is kept.
   */
  public TPDSetAlert(List<Long> alertIDs, boolean acknowledge, boolean markFixed, boolean markNew) {
    this.alertIDs = alertIDs;
    this.acknowledge = acknowledge;
    this.markFixed = markFixed;
    this.markNew = markNew;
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

  public boolean isAcknowledge() {
    return acknowledge;
  }

  public boolean isMarkFixed() {
    return markFixed;
  }

  public boolean isMarkNew() {
    return markNew;
  }

}
