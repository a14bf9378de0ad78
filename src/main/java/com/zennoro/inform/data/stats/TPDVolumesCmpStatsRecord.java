/*
 * Wraps a list of TPDVolumeCmpStatsRecord entries. The one list reference is stored and returned
 * as given, and it is null until set.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;

import java.util.List;

public class TPDVolumesCmpStatsRecord extends TPDNoStateBaseObject
{
  private static final long serialVersionUID = 1L;

  private List<TPDVolumeCmpStatsRecord> volumesStats = null;

  public void setVolumesStats(List<TPDVolumeCmpStatsRecord> volumesStats)
  {
    this.volumesStats = volumesStats;
  }

  public List<TPDVolumeCmpStatsRecord> getVolumesStats()
  {
    return volumesStats;
  }
}
