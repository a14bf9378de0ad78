package com.zennoro.inform.data.sysreporter;

/**
 * Parent class for different types of sysreporter stat entries.
 */
public class TPDSysReporterStats extends TPDSysReporterData
{
   /**
    * Subclasses declare their own serialVersionUID; changing fields here changes the serialized
    * form of every subclass.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Read, write and total values are stored separately; the total is never computed from read and
    * write, so callers must set it themselves.
    */
   private double iopsRead;

   private double iopsWrite;

   private double iopsTotal;

   private double ioKBpsRead;

   private double ioKBpsWrite;

   private double ioKBpsTotal;

   /**
    * Service times are kept in milliseconds, as the field names state; no conversion happens here.
    */
   private double svcTimeMsRead;

   private double svcTimeMsWrite;

   private double svcTimeMsTotal;

   /**
    * IO sizes are in KB, matching the KB-per-second throughput fields above.
    */
   private double ioSizeKBRead;

   private double ioSizeKBWrite;

   private double ioSizeKBTotal;

   /**
    * Queue length is a double, so averaged fractional lengths are kept as given.
    */
   private double totalQLen;

   private double avgBusyPercent;

   /**
    * Creates a new TPDSysReporterStats object.
    */
   public TPDSysReporterStats()
   {
   }

   /**
    * 
    * @return Value of iopsRead.
    */
   public double getIopsRead()
   {
      return this.iopsRead;
   }

   /**
    * 
    * @param iopsRead
    *           The iopsRead to set.
    */
   public void setIopsRead(double iopsRead)
   {
      this.iopsRead = iopsRead;
   }

   /**
    * 
    * @return Value of iopsWrite.
    */
   public double getIopsWrite()
   {
      return this.iopsWrite;
   }

   /**
    * 
    * @param iopsWrite
    *           The iopsWrite to set.
    */
   public void setIopsWrite(double iopsWrite)
   {
      this.iopsWrite = iopsWrite;
   }

   /**
    * 
    * @return Value of iopsTotal.
    */
   public double getIopsTotal()
   {
      return this.iopsTotal;
   }

   /**
    * 
    * @param iopsTotal
    *           The iopsTotal to set.
    */
   public void setIopsTotal(double iopsTotal)
   {
      this.iopsTotal = iopsTotal;
   }

   /**
    * 
    * @return Value of ioKBpsRead.
    */
   public double getIoKBpsRead()
   {
      return this.ioKBpsRead;
   }

   /**
    * 
    * @param ioKBpsRead
    *           The ioKBpsRead to set.
    */
   public void setIoKBpsRead(double ioKBpsRead)
   {
      this.ioKBpsRead = ioKBpsRead;
   }

   /**
    * 
    * @return Value of ioKBpsWrite
    */
   public double getIoKBpsWrite()
   {
      return this.ioKBpsWrite;
   }

   /**
    * 
    * @param ioKBpsWrite
    *           The ioKBpsWrite to set.
    */
   public void setIoKBpsWrite(double ioKBpsWrite)
   {
      this.ioKBpsWrite = ioKBpsWrite;
   }

   /**
    * 
    * @return Value of ioKBpsTotal.
    */
   public double getIoKBpsTotal()
   {
      return this.ioKBpsTotal;
   }

   /**
    * 
    * @param ioKBpsTotal
    *           The ioKBpsTotal to set.
    */
   public void setIoKBpsTotal(double ioKBpsTotal)
   {
      this.ioKBpsTotal = ioKBpsTotal;
   }

   /**
    * 
    * @return Value of svcTimeMsRead
    */
   public double getSvcTimeMsRead()
   {
      return this.svcTimeMsRead;
   }

   /**
    * 
    * @param svcTimeMsRead
    *           The svcTimeMsRead to set.
    */
   public void setSvcTimeMsRead(double svcTimeMsRead)
   {
      this.svcTimeMsRead = svcTimeMsRead;
   }

   /**
    * 
    * @return Value of svcTimeMsWrite.
    */
   public double getSvcTimeMsWrite()
   {
      return this.svcTimeMsWrite;
   }

   /**
    * 
    * @param svcTimeMsWrite
    *           The svcTimeMsWrite to set.
    */
   public void setSvcTimeMsWrite(double svcTimeMsWrite)
   {
      this.svcTimeMsWrite = svcTimeMsWrite;
   }

   /**
    * 
    * @return Value of svcTimeMsTotal.
    */
   public double getSvcTimeMsTotal()
   {
      return this.svcTimeMsTotal;
   }

   /**
    * 
    * @param svcTimeMsTotal
    *           The svcTimeMsTotal to set.
    */
   public void setSvcTimeMsTotal(double svcTimeMsTotal)
   {
      this.svcTimeMsTotal = svcTimeMsTotal;
   }

   /**
    * 
    * @return Value of ioSizeKBRead
    */
   public double getIoSizeKBRead()
   {
      return this.ioSizeKBRead;
   }

   /**
    * 
    * @param ioSizeKBRead
    *           The ioSizeKBRead to set.
    */
   public void setIoSizeKBRead(double ioSizeKBRead)
   {
      this.ioSizeKBRead = ioSizeKBRead;
   }

   /**
    * 
    * @return Value of ioSizeKBWrite.
    */
   public double getIoSizeKBWrite()
   {
      return this.ioSizeKBWrite;
   }

   /**
    * 
    * @param ioSizeKBWrite
    *           The ioSizeKBWrite to set.
    */
   public void setIoSizeKBWrite(double ioSizeKBWrite)
   {
      this.ioSizeKBWrite = ioSizeKBWrite;
   }

   /**
    * 
    * @return Value of ioSizeKBTotal.
    */
   public double getIoSizeKBTotal()
   {
      return this.ioSizeKBTotal;
   }

   /**
    * 
    * @param ioSizeKBTotal
    *           The ioSizeKBTotal to set.
    */
   public void setIoSizeKBTotal(double ioSizeKBTotal)
   {
      this.ioSizeKBTotal = ioSizeKBTotal;
   }

   /**
    * 
    * @return Value of totalQLen.
    */
   public double getTotalQLen()
   {
      return this.totalQLen;
   }

   /**
    * 
    * @param totalQLen
    *           The totalQLen to set.
    */
   public void setTotalQLen(double totalQLen)
   {
      this.totalQLen = totalQLen;
   }

   /**
    * 
    * @return Value of avgBusyPercent.
    */
   public double getAvgBusyPercent()
   {
      return this.avgBusyPercent;
   }

   /**
    * 
    * @param avgBusyPercent
    *           The avgBusyPercent to set.
    */
   public void setAvgBusyPercent(double avgBusyPercent)
   {
      this.avgBusyPercent = avgBusyPercent;
   }

}
