/*
 * Adds a WWN to the VLUN stats record, held as a BigInteger so values beyond a long's range fit.
 * It is null until set.
 */
package com.zennoro.inform.data.stats;

import java.math.BigInteger;

public class TPDVlunFCStatsRecord extends TPDVlunStatsRecord
{
  private static final long    serialVersionUID = 1L;

  private BigInteger           wwn              = null;

  public void setWWN(BigInteger wwn)
  {
    this.wwn = wwn;
  }

  public BigInteger getWWN()
  {
    return wwn;
  }
}
