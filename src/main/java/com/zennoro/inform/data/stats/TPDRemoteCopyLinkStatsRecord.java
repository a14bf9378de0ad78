/*
 * Holds the stats of many remote copy links and sums their current totals by direction. Each
 * link's receive flag decides which total it counts toward.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import java.util.List;

public class TPDRemoteCopyLinkStatsRecord extends TPDNoStateNoIdBaseObject
{
  private static final long              serialVersionUID = 1L;

  private List<TPDRemoteCopyLinkStats>   linkStats        = null;

  public List<TPDRemoteCopyLinkStats> getLinkStats()
  {
    return linkStats;
  }

  public void setLinkStats(List<TPDRemoteCopyLinkStats> linkStats)
  {
    this.linkStats = linkStats;
  }

  /**
   * Adds the currentTotal of each link whose isReceive is false. A null list gives 0. An unset
   * total of -1 counts as -1, so one link at 100 plus one unset link sums to 99.
   */
  public long getTotalSend()
  {
    long total = 0;

    if (linkStats != null)
    {
      for (TPDBaseObject temp : linkStats)
      {
        TPDRemoteCopyLinkStats stat = (TPDRemoteCopyLinkStats) temp;

        if (stat.isReceive())
        {
          continue;
        }

        total += stat.getCurrentTotal();
      }
    }

    return total;
  }

  /**
   * Mirrors getTotalSend for the links whose isReceive is true.
   */
  public long getTotalReceive()
  {
    long total = 0;

    if (linkStats != null)
    {
      for (TPDBaseObject temp : linkStats)
      {
        TPDRemoteCopyLinkStats stat = (TPDRemoteCopyLinkStats) temp;

        if (stat.isReceive() == false)
        {
          continue;
        }

        total += stat.getCurrentTotal();
      }
    }

    return total;
  }
}
