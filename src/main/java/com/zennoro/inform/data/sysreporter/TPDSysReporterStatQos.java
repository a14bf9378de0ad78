package com.zennoro.inform.data.sysreporter;

import com.zennoro.inform.data.base.TPDXlatType;

/**
 * Adds QoS wait, limit and goal values to the shared IO statistics inherited from the parent.
 */
public class TPDSysReporterStatQos extends TPDSysReporterStats
{

   private static final long serialVersionUID = 1L;

   private double waitTimeRead;

   private double waitTimeWrite;

   private double waitTimeTotal;

   private double totalWaitQLen;

   private double totalIoRejected;

   /**
    * Limits and goals are longs, unlike the measured values, so they hold whole numbers only.
    */
   private long maxLimitIops;

   private long maxLimitBandwidth;

   private int recordsPerRow;

   private String targetName;

   private long minGoalIops;

   private long minGoalBandwidth;

   private double latencyGoal;

   private double latency;

   /**
    * Stays null until set, so callers must handle a record with no priority.
    */
   private TPDXlatType priority = null;

   public TPDSysReporterStatQos()
   {
      // Runs the parent constructor, which leaves all inherited statistics at 0.0.
      super();
   }

   /**
    * 
    * @return value of waitTimeRead
    */
   public double getWaitTimeRead()
   {
      return waitTimeRead;
   }

   /**
    * 
    * @param waitTimeRead
    *           value of waitTimeRead
    */
   public void setWaitTimeRead(double waitTimeRead)
   {
      this.waitTimeRead = waitTimeRead;
   }

   /**
    * 
    * @return value of waitTimeWrite
    */
   public double getWaitTimeWrite()
   {
      return waitTimeWrite;
   }

   /**
    * 
    * @param waitTimeWrite
    *           value of waitTimeWrite
    */
   public void setWaitTimeWrite(double waitTimeWrite)
   {
      this.waitTimeWrite = waitTimeWrite;
   }

   /**
    * 
    * @return value of waitTimeTotal
    */
   public double getWaitTimeTotal()
   {
      return waitTimeTotal;
   }

   /**
    * 
    * @param waitTimeTotal
    *           value of waitTimeTotal
    */
   public void setWaitTimeTotal(double waitTimeTotal)
   {
      this.waitTimeTotal = waitTimeTotal;
   }

   /**
    * 
    * @return value of totalWaitQLen
    */
   public double getTotalWaitQLen()
   {
      return totalWaitQLen;
   }

   /**
    * 
    * @param totalWaitQLen
    *           value of totalWaitQLen
    */
   public void setTotalWaitQLen(double totalWaitQLen)
   {
      this.totalWaitQLen = totalWaitQLen;
   }

   /**
    * 
    * @return value of totalIoRejected
    */
   public double getTotalIoRejected()
   {
      return totalIoRejected;
   }

   /**
    * 
    * @param totalIoRejected
    *           value of totalIoRejected
    */
   public void setTotalIoRejected(double totalIoRejected)
   {
      this.totalIoRejected = totalIoRejected;
   }

   /**
    * 
    * @return value of maxLimitIops
    */
   public long getMaxLimitIops()
   {
      return maxLimitIops;
   }

   /**
    * 
    * @param maxLimitIops
    *           value of maxLimitIops
    */
   public void setMaxLimitIops(long maxLimitIops)
   {
      this.maxLimitIops = maxLimitIops;
   }

   /**
    * 
    * @return value of maxLimitBandwidth
    */
   public long getMaxLimitBandwidth()
   {
      return maxLimitBandwidth;
   }

   /**
    * 
    * @param maxLimitBandwidth
    *           value of maxLimitBandwidth
    */
   public void setMaxLimitBandwidth(long maxLimitBandwidth)
   {
      this.maxLimitBandwidth = maxLimitBandwidth;
   }

   /**
    * 
    * @return value of recordsPerRow
    */
   public int getRecordsPerRow()
   {
      return recordsPerRow;
   }

   /**
    * 
    * @param recordsPerRow
    *           value of recordsPerRow
    */
   public void setRecordsPerRow(int recordsPerRow)
   {
      this.recordsPerRow = recordsPerRow;
   }

   /**
    * 
    * @return value of targetName
    */
   public String getTargetName()
   {
      return targetName;
   }

   /**
    * 
    * @param targetName
    *           value of targetName
    */
   public void setTargetName(String targetName)
   {
      this.targetName = targetName;
   }

   /**
    * 
    * @return value of minGoalIops
    */
   public long getMinGoalIops()
   {
      return minGoalIops;
   }

   /**
    * 
    * @param minGoalIops
    *           value of minGoalIops
    */
   public void setMinGoalIops(long minGoalIops)
   {
      this.minGoalIops = minGoalIops;
   }

   /**
    * 
    * @return value of minGoalBandwidth
    */
   public long getMinGoalBandwidth()
   {
      return minGoalBandwidth;
   }

   /**
    * 
    * @param minGoalBandwidth
    *           value of minGoalBandwidth
    */
   public void setMinGoalBandwidth(long minGoalBandwidth)
   {
      this.minGoalBandwidth = minGoalBandwidth;
   }

   /**
    * 
    * @return value of latencyGoal
    */
   public double getLatencyGoal()
   {
      return latencyGoal;
   }

   /**
    * 
    * @return value of latency
    */
   public double getLatency()
   {
      return latency;
   }

   /**
    * Sets the latency of the QoS statistics record.
    * 
    * @param latency
    *           the latency to set
    */
   public void setLatency(double latency)
   {
      this.latency = latency;
   }

   /**
    * 
    * @param latencyGoal
    *           value of the latency goal; null or empty leaves it unchanged
    */
   public void setLatencyGoal(String latencyGoal)
   {
      // Null or empty input keeps the previous goal, which is 0.0 on a new object.
      if (latencyGoal != null && !latencyGoal.equals(""))
      {
         // Remove anything beyond or including '.'.
         if (latencyGoal.indexOf(".") != -1)
         {
            // Cuts at the first '.', so "12.7" becomes "12" and the goal is 12.0; the fraction is
            // dropped, not rounded. A value starting with '.' becomes empty and then fails to
            // parse.
            latencyGoal = latencyGoal.substring(0, latencyGoal.indexOf("."));
         }
         // Non-numeric text throws NumberFormatException and leaves the old goal in place.
         this.latencyGoal = Double.parseDouble(latencyGoal);
      }
   }

   /**
    * Sets the priority
    * 
    * @param priority
    *           the priority to set
    */
   public void setPriority(TPDXlatType priority)
   {
      this.priority = priority;
   }

   /**
    * @return the priority
    */
   public TPDXlatType getPriority()
   {
      return priority;
   }
}
