/*
 * Adds to a remote copy link a previous and a current value for four measures: total, time,
 * heartbeat total and heartbeat count. Each value starts at -1 until set. The class stores these
 * pairs but computes nothing from them, and TPDRemoteCopyLinkStatsRecord sums their current
 * totals. The component state getter is not available in this subclass and throws.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.rc.TPDRemoteCopyLinkBase;

public class TPDRemoteCopyLinkStats extends TPDRemoteCopyLinkBase
{
  private static final long serialVersionUID    = 1L;

  /**
   * Each of these eight fields stays -1 until its own setter runs, and no setter changes another
   * field.
   */
  private long              previousTotal       = -1;

  private long              currentTotal        = -1;

  private long              previousTime        = -1;

  private long              currentTime         = -1;

  private long              previousHrtBeatTotal = -1;

  private long              currentHrtBeatTotal = -1;

  private long              previousHrtBeatCount = -1;

  private long              currentHrtBeatCount = -1;

  public long getPreviousTotal()
  {
    return previousTotal;
  }

  public long getCurrentTotal()
  {
    return currentTotal;
  }

  public long getPreviousTime()
  {
    return previousTime;
  }

  public long getCurrentTime()
  {
    return currentTime;
  }

  public long getPreviousHrtBeatTotal()
  {
    return previousHrtBeatTotal;
  }

  public long getCurrentHrtBeatTotal()
  {
    return currentHrtBeatTotal;
  }

  public long getPreviousHrtBeatCount()
  {
    return previousHrtBeatCount;
  }

  public long getCurrentHrtBeatCount()
  {
    return currentHrtBeatCount;
  }

  public void setPreviousTotal(long previousTotal)
  {
    this.previousTotal = previousTotal;
  }

  public void setCurrentTotal(long currentTotal)
  {
    this.currentTotal = currentTotal;
  }

  public void setPreviousTime(long previousTime)
  {
    this.previousTime = previousTime;
  }

  public void setCurrentTime(long currentTime)
  {
    this.currentTime = currentTime;
  }

  public void setPreviousHrtBeatTotal(long previousHrtBeatTotal)
  {
    this.previousHrtBeatTotal = previousHrtBeatTotal;
  }

  public void setCurrentHrtBeatTotal(long currentHrtBeatTotal)
  {
    this.currentHrtBeatTotal = currentHrtBeatTotal;
  }

  public void setPreviousHrtBeatCount(long previousHrtBeatCount)
  {
    this.previousHrtBeatCount = previousHrtBeatCount;
  }

  public void setCurrentHrtBeatCount(long currentHrtBeatCount)
  {
    this.currentHrtBeatCount = currentHrtBeatCount;
  }

  /**
   * Always throws a RuntimeException. Code that reads component state through a base link
   * reference must not be given an instance of this subclass.
   */
  public TPDComponentState getComponentState()
  {
    throw new RuntimeException("Not supported");
  }
}
