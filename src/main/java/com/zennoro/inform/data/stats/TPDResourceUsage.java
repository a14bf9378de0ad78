/*
 * Holds the total and free amounts of a resource, both -1 until set, and derives used as total
 * minus free. A total of 100 with 30 free gives 70, and both unset give 0.
 */
package com.zennoro.inform.data.stats;

public class TPDResourceUsage implements Cloneable
{
  private long total = -1;

  private long free  = -1;

  public TPDResourceUsage()
  {
  }

  public TPDResourceUsage(long total, long free)
  {
    this.total = total;
    this.free = free;
  }

  public void setTotal(long total)
  {
    this.total = total;
  }

  public void setFree(long free)
  {
    this.free = free;
  }

  public long getTotal()
  {
    return total;
  }

  public long getFree()
  {
    return free;
  }

  public long getUsed()
  {
    return total - free;
  }

  /**
   * Object.clone copies both primitive fields, which gives an independent copy.
   */
  public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
