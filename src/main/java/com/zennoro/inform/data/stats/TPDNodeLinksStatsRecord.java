/*
 * Wraps one list of queue stats records for a node, stored and returned as the same reference
 * without copying. The list is null until set.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;

import java.util.List;

public class TPDNodeLinksStatsRecord extends TPDNoStateBaseObject
{
  private static final long             serialVersionUID = 1L;

  private List< TPDXcbQueueStatsRecord > queueStats      = null;

  public void setQueueStats(List< TPDXcbQueueStatsRecord > queueStats)
  {
    this.queueStats = queueStats;
  }

  public List< TPDXcbQueueStatsRecord > getQueueStats()
  {
    return queueStats;
  }
}
