/*
 * Holds quality-of-service figures for one target: quota and throttling settings, issued, delayed
 * and rejected I/O counts with average sizes, the domain, the volume names and two lists of stats
 * records. It only stores these values and computes nothing from them. Every numeric field starts
 * at -1, so a getter that returns -1 means its setter never ran.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;

import java.util.List;

public class TPDQosStatsRecord extends TPDNoStateBaseObject
{
  private static final long  serialVersionUID   = 1L;

  /**
   * Each long below starts at -1 and keeps that value until its own setter is called. Zero is
   * therefore a real value, distinct from unset.
   */
  private long               iopsQuota          = -1;

  private long               bandwidthQuota     = -1;

  private long               throttlingLevel    = -1;

  private long               ioIssueCount       = -1;

  private long               ioDelayedCount     = -1;

  private long               ioRejectedCount    = -1;

  private long               bwIssueCount       = -1;

  private long               ioDelayedAvgSize   = -1;

  private long               ioRejectedAvgSize  = -1;

  /**
   * Null until set, unlike the numeric fields, which can never be null.
   */
  private TPDXlatType        targetType         = null;

  /**
   * Has no initializer, so it is null by default, like the lists below.
   */
  private String domainName;

  private List<String> vvNames;

  /**
   * Two independent lists of TPDStatsRecord. The setters store the caller's list and the getters
   * return it as is, so changes made to that list elsewhere show through this record.
   */
  private List<TPDStatsRecord> stats;

  private List<TPDStatsRecord> dstats;

  public String getDomainName()
  {
    return domainName;
  }

  public void setDomainName(String domainName)
  {
    this.domainName = domainName;
  }

  /**
   * Returns the stored reference, which may be null.
   */
  public List<String> getVvNames()
  {
    return vvNames;
  }

  public void setVvNames(List<String> vvNames)
  {
    this.vvNames = vvNames;
  }

  public void setIopsQuota(long iopsQuota)
  {
    this.iopsQuota = iopsQuota;
  }

  public void setBandwidthQuota(long bandwidthQuota)
  {
    this.bandwidthQuota = bandwidthQuota;
  }

  public void setThrottlingLevel(long throttlingLevel)
  {
    this.throttlingLevel = throttlingLevel;
  }

  public void setIoIssueCount(long ioIssueCount)
  {
    this.ioIssueCount = ioIssueCount;
  }

  public void setIoDelayedCount(long ioDelayedCount)
  {
    this.ioDelayedCount = ioDelayedCount;
  }

  public void setIoRejectedCount(long ioRejectedCount)
  {
    this.ioRejectedCount = ioRejectedCount;
  }

  public void setBwIssueCount(long bwIssueCount)
  {
    this.bwIssueCount = bwIssueCount;
  }

  public void setIoDelayedAvgSize(long ioDelayedAvgSize)
  {
    this.ioDelayedAvgSize = ioDelayedAvgSize;
  }

  public void setIoRejectedAvgSize(long ioRejectedAvgSize)
  {
    this.ioRejectedAvgSize = ioRejectedAvgSize;
  }

  public long getIopsQuota()
  {
    return iopsQuota;
  }

  public long getBandwidthQuota()
  {
    return bandwidthQuota;
  }

  public long getThrottlingLevel()
  {
    return throttlingLevel;
  }

  public long getIoIssueCount()
  {
    return ioIssueCount;
  }

  public long getIoDelayedCount()
  {
    return ioDelayedCount;
  }

  public long getIoRejectedCount()
  {
    return ioRejectedCount;
  }

  public long getBwIssueCount()
  {
    return bwIssueCount;
  }

  public long getIoDelayedAvgSize()
  {
    return ioDelayedAvgSize;
  }

  public long getIoRejectedAvgSize()
  {
    return ioRejectedAvgSize;
  }

  public TPDXlatType getTargetType()
  {
    return targetType;
  }

  public void setTargetType(TPDXlatType targetType)
  {
    this.targetType = targetType;
  }

  public List<TPDStatsRecord> getStats()
  {
    return stats;
  }

  public void setStats(List<TPDStatsRecord> stats)
  {
    this.stats = stats;
  }

  public List<TPDStatsRecord> getDstats()
  {
    return dstats;
  }

  public void setDstats(List<TPDStatsRecord> dstats)
  {
    this.dstats = dstats;
  }
}
