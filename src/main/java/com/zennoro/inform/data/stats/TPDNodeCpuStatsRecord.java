/*
 * Holds per-CPU jiffy counts in four parallel lists (user, nice, system and idle), each indexed by
 * CPU number, and derives totals from them. The per-CPU getters read one index and report nice
 * time inside the user figure. The uptime getters sum whole lists through the private list helper.
 * A null list, or a CPU index past a list's end, adds zero instead of failing, so a record with
 * missing categories still yields sums.
 */
package com.zennoro.inform.data.stats;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;

import java.util.List;

/**
 * TPDNodeCpuStatsRecord
 * 
 * CPU utilization stats record.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDNodeCpuStatsRecord extends TPDNoStateBaseObject
{
  private static final long serialVersionUID = 1L;

  /**
   * Element i is the count for CPU i. Elements must be non-null, because each one is unboxed to a
   * long when it is read.
   */
  private List<Long> m_userJiffies = null;

  private List<Long> m_niceJiffies = null;

  private List<Long> m_systemJiffies = null;

  private List<Long> m_idleJiffies = null;

  public void setUserJiffies(List<Long> userJiffies)
  {
    m_userJiffies = userJiffies;
  }

  public void setNiceJiffies(List<Long> niceJiffies)
  {
    m_niceJiffies = niceJiffies;
  }

  public void setSystemJiffies(List<Long> systemJiffies)
  {
    m_systemJiffies = systemJiffies;
  }

  public void setIdleJiffies(List<Long> idleJiffies)
  {
    m_idleJiffies = idleJiffies;
  }

  /**
   * Adds the user and nice entries for one CPU: with user [10, 20] and nice [1, 2], cpu 1 gives 20
   * + 2 = 22. The index must not be negative, because a negative value passes the size check and
   * then makes get throw.
   */
  public long getUserJiffies(long cpu)
  {
    long value = 0;

    if ((m_userJiffies != null) && (cpu < m_userJiffies.size()))
    {
      value += validateValue(m_userJiffies.get((int) cpu));
    }

    if ((m_niceJiffies != null) && (cpu < m_niceJiffies.size()))
    {
      value += validateValue(m_niceJiffies.get((int) cpu));
    }

    return value;
  }

  public long getSystemJiffies(long cpu)
  {
    if ((m_systemJiffies != null) && (cpu < m_systemJiffies.size()))
    {
      return validateValue(m_systemJiffies.get((int) cpu));
    }

    return 0;
  }

  public long getIdleJiffies(long cpu)
  {
    if ((m_idleJiffies != null) && (cpu < m_idleJiffies.size()))
    {
      return validateValue(m_idleJiffies.get((int) cpu));
    }

    return 0;
  }

  /**
   * Sums the user, nice, system and idle entries for one CPU. It returns 0 when all four lists are
   * null or too short.
   */
  public long getTotalJiffies(long cpu)
  {
    return (getUserJiffies(cpu) + getSystemJiffies(cpu) + getIdleJiffies(cpu));
  }

  /**
   * Like getUserJiffies, but summed over every CPU in both lists, so the lists may differ in
   * length.
   */
  public long getUserUptime()
  {
    long value = 0;

    value += getTotalJiffies(m_userJiffies);
    value += getTotalJiffies(m_niceJiffies);

    return value;
  }

  public long getSystemUptime()
  {
    return getTotalJiffies(m_systemJiffies);
  }

  public long getIdleUptime()
  {
    return getTotalJiffies(m_idleJiffies);
  }

  public long getTotalUptime()
  {
    long value = 0;

    value += getTotalJiffies(m_userJiffies);
    value += getTotalJiffies(m_niceJiffies);
    value += getTotalJiffies(m_systemJiffies);
    value += getTotalJiffies(m_idleJiffies);

    return value;
  }

  /**
   * Adds every entry of the list, so each list contributes all its CPUs whatever the length of the
   * others. A null list gives 0.
   */
  private long getTotalJiffies(List<Long> jiffiesList)
  {
    long value = 0;

    if (jiffiesList != null)
    {
      for (int cpu = 0; cpu < jiffiesList.size(); cpu += 1)
      {
        value += validateValue(jiffiesList.get(cpu));
      }
    }

    return value;
  }

  private long validateValue(long value)
  {
    if (value == 0)
    {
      return 0;
    }

    return value;
  }
}
