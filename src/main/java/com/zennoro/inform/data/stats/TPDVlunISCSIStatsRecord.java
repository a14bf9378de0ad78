/*
 * Adds an iSCSI name string to the VLUN stats record, null until set. The FC subclass carries a
 * WWN instead.
 */
package com.zennoro.inform.data.stats;

public class TPDVlunISCSIStatsRecord extends TPDVlunStatsRecord
{
  private static final long    serialVersionUID = 1L;

  private String               iscsiName        = null;

  public void setISCSIName(String iscsiName)
  {
    this.iscsiName = iscsiName;
  }

  public String getISCSIName()
  {
    return iscsiName;
  }
}
