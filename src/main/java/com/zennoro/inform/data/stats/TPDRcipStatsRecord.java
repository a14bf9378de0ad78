/*
 * Pairs receive and transmit counters on a port stats record.
 */
package com.zennoro.inform.data.stats;

public class TPDRcipStatsRecord extends TPDBasePortStatsRecord
{
  private static final long  serialVersionUID = 1L;

  private TPDRcipCounts rxCounts = null;

  private TPDRcipCounts txCounts = null;

  public void setRxCounts(TPDRcipCounts rxCounts)
  {
    this.rxCounts = rxCounts;
  }

  public void setTxCounts(TPDRcipCounts txCounts)
  {
    this.txCounts = txCounts;
  }

  /**
   * Takes the read tick from the receive counters when they are present, then from transmit, and
   * otherwise returns -1. A present receive block whose tick was never set still gives -1, and
   * transmit is not consulted.
   */
  public double getTicksAtRead()
  {
    if (rxCounts != null)
    {
      return rxCounts.getTicksAtRead();
    }
    else if (txCounts != null)
    {
      return txCounts.getTicksAtRead();
    }

    return -1;
  }

  public TPDRcipCounts getRxCounts()
  {
    return rxCounts;
  }

  public TPDRcipCounts getTxCounts()
  {
    return txCounts;
  }
}
