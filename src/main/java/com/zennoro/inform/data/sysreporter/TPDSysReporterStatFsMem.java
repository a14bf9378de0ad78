package com.zennoro.inform.data.sysreporter;

/**
 * Memory usage sample in percent; the three values are set independently, so usage and free need
 * not add up to 100.
 */
public class TPDSysReporterStatFsMem extends TPDSysReporterData
{

   private static final long serialVersionUID = 1L;

   /**
    * Explicit 0 matches the Java default; an unset record reads as 0% used, not as missing.
    */
   private double usage_pct = 0;

   private double swap_pct = 0;

   private double free_pct = 0;

   /**
    * Constructor
    */
   public TPDSysReporterStatFsMem()
   {
   }

   /**
    * @return value of the percentage of memory used
    */
   public double getMemusagePct()
   {
      return usage_pct;
   }

   /**
    * @param usagePercent
    *           value of the percentage of memory used
    */
   public void setMemusagePct(double usagePercent)
   {
      this.usage_pct = usagePercent;
   }

   /**
    * @return value of the percentage of swap used.
    */
   public double getSwapPct()
   {
      return swap_pct;
   }

   /**
    * @param swapPercent
    *           value of the percentage of swap used.
    */
   public void setSwapPct(double swapPercent)
   {
      this.swap_pct = swapPercent;
   }

   /**
    * @return value of the percentage of memory free.
    */
   public double getFreePct()
   {
      return free_pct;
   }

   /**
    * @param freePercent
    *           value of the percentage of memory free.
    */
   public void setFreePct(double freePercent)
   {
      this.free_pct = freePercent;
   }
}
