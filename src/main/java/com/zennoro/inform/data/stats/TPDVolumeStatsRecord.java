/*
 * Pairs a volume name with its TPDStatsRecord. Both are null until set, and the getters return the
 * stored references.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

public class TPDVolumeStatsRecord extends TPDNoStateNoIdBaseObject
{
  private static final long serialVersionUID = 1L;

  private String            volumeName       = null;

  private TPDStatsRecord    record           = null;

  public void setVolumeName(String volumeName)
  {
    this.volumeName = volumeName;
  }

  public void setRecord(TPDStatsRecord record)
  {
    this.record = record;
  }

  public String getVolumeName()
  {
    return volumeName;
  }

  public TPDStatsRecord getRecord()
  {
    return record;
  }
}
