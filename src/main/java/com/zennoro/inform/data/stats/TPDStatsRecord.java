/*
 * Groups read and write TPDStats with three tick values: at reset, at read, and since busy. The
 * ticks start at -1 and both TPDStats fields start at null, so readers must null-check before
 * reading either side. Volume, VLUN, port and remote copy records in this package embed this type
 * as the shared shape of their counters.
 */
package com.zennoro.inform.data.stats;

import java.io.Serializable;

public class TPDStatsRecord implements Serializable
{
  private static final long serialVersionUID = 1L;

  private double            ticksAtReset     = -1;

  private double            ticksAtRead      = -1;

  private double            ticksSinceBusy   = -1;

  private TPDStats          readStats        = null;

  private TPDStats          writeStats       = null;

  public void setTicksAtReset(double ticksAtReset)
  {
    this.ticksAtReset = ticksAtReset;
  }

  public void setTicksAtRead(double ticksAtRead)
  {
    this.ticksAtRead = ticksAtRead;
  }

  public void setTicksSinceBusy(double ticksSinceBusy)
  {
    this.ticksSinceBusy = ticksSinceBusy;
  }

  public void setReadStats(TPDStats readStats)
  {
    this.readStats = readStats;
  }

  public void setWriteStats(TPDStats writeStats)
  {
    this.writeStats = writeStats;
  }

  public double getTicksAtReset()
  {
    return ticksAtReset;
  }

  public double getTicksAtRead()
  {
    return ticksAtRead;
  }

  public double getTicksSinceBusy()
  {
    return ticksSinceBusy;
  }

  public TPDStats getReadStats()
  {
    return readStats;
  }

  public TPDStats getWriteStats()
  {
    return writeStats;
  }
}
