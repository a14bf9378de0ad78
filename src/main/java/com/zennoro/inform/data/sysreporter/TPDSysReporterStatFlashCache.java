package com.zennoro.inform.data.sysreporter;

/**
 * Holds one flash cache sample as plain doubles; every field starts at 0.0 and no setter checks
 * range, so percentages and rates are stored exactly as given.
 */
public class TPDSysReporterStatFlashCache extends TPDSysReporterData
{

   /**
    * Fixed at 1, so serialized forms stay compatible only while field names and types are kept;
    * renaming or retyping a field breaks reading older data.
    */
   private static final long serialVersionUID = 1L;

   private double readsPerSec;

   private double writesPerSec;

   /**
    * Percentages here are stored as given, with no check that they lie between 0 and 100.
    */
   private double cmpReadHitPct;

   private double cmpWriteHitPct;

   private double fmpReadHitPct;

   private double fmpWriteHitPct;

   private double readBackIops;

   private double readBackMbps;

   private double destageWriteIops;

   private double destageWriteMbps;

   /**
    * Stored as a double with no bound, so values above 100 or below 0 pass through unchanged.
    */
   private double fmpUsedPct;

   /**
    * The fmpQ fields are separate counts per queue; nothing here keeps them summing to any total.
    */
   private double fmpQDormant;

   private double fmpQCold;

   private double fmpQNorm;

   private double fmpQWarm;

   private double fmpQHot;

   private double fmpQDestage;

   private double fmpQRead;

   private double fmpQFlush;

   private double fmpQWrtback;

   /**
    * The cmpQ fields are independent values like the fmpQ ones; setting one never changes another.
    */
   private double cmpQFree;

   private double cmpQClean;

   private double cmpQWrite1;

   private double cmpQWriteN;

   private double cmpQWrtsched;

   private double cmpQWriting;

   private double cmpQDcowpend;

   private double cmpQDcowproc;

   /**
    * Creates a new TPDSysReporterStatFlashCache object.
    */
   public TPDSysReporterStatFlashCache()
   {

   }

   /**
    * 
    * @return value of serialVersionUID
    */
   public static long getSerialVersionUID()
   {
      // Static, so it returns the same constant for every instance, including on a fresh object.
      return serialVersionUID;
   }

   /**
    * 
    * @return value of readsPerSec
    */
   public double getReadsPerSec()
   {
      return readsPerSec;
   }

   /**
    * 
    * @param readsPerSec
    *           value of readsPerSec
    */
   public void setReadsPerSec(double readsPerSec)
   {
      this.readsPerSec = readsPerSec;
   }

   /**
    * 
    * @return value of writesPerSec
    */
   public double getWritesPerSec()
   {
      return writesPerSec;
   }

   /**
    * 
    * @param writesPerSec
    *           value of writesPerSec
    */
   public void setWritesPerSec(double writesPerSec)
   {
      this.writesPerSec = writesPerSec;
   }

   /**
    * 
    * @return value of cmpReadHitPct
    */
   public double getCmpReadHitPct()
   {
      return cmpReadHitPct;
   }

   /**
    * 
    * @param cmpReadHitPct
    *           value of cmpReadHitPct
    */
   public void setCmpReadHitPct(double cmpReadHitPct)
   {
      this.cmpReadHitPct = cmpReadHitPct;
   }

   /**
    * 
    * @return value of cmpWriteHitPct
    */
   public double getCmpWriteHitPct()
   {
      return cmpWriteHitPct;
   }

   /**
    * 
    * @param cmpWriteHitPct
    *           value of cmpWriteHitPct
    */
   public void setCmpWriteHitPct(double cmpWriteHitPct)
   {
      this.cmpWriteHitPct = cmpWriteHitPct;
   }

   /**
    * 
    * @return value of fmpReadHitPct
    */
   public double getFmpReadHitPct()
   {
      return fmpReadHitPct;
   }

   /**
    * 
    * @param fmpReadHitPct
    *           value of fmpReadHitPct
    */
   public void setFmpReadHitPct(double fmpReadHitPct)
   {
      this.fmpReadHitPct = fmpReadHitPct;
   }

   /**
    * 
    * @return value of fmpWriteHitPct
    */
   public double getFmpWriteHitPct()
   {
      return fmpWriteHitPct;
   }

   /**
    * 
    * @param fmpWriteHitPct
    *           value of fmpWriteHitPct
    */
   public void setFmpWriteHitPct(double fmpWriteHitPct)
   {
      this.fmpWriteHitPct = fmpWriteHitPct;
   }

   /**
    * 
    * @return value of readBackIops
    */
   public double getReadBackIops()
   {
      return readBackIops;
   }

   /**
    * 
    * @param readBackIops
    *           value of readBackIops
    */
   public void setReadBackIops(double readBackIops)
   {
      this.readBackIops = readBackIops;
   }

   /**
    * 
    * @return value of readBackMbps
    */
   public double getReadBackMbps()
   {
      return readBackMbps;
   }

   /**
    * 
    * @param readBackMbps
    *           value of readBackMbps
    */
   public void setReadBackMbps(double readBackMbps)
   {
      this.readBackMbps = readBackMbps;
   }

   /**
    * 
    * @return value of destageWriteIops
    */
   public double getDestageWriteIops()
   {
      return destageWriteIops;
   }

   /**
    * 
    * @param destageWriteIops
    *           value of destageWriteIops
    */
   public void setDestageWriteIops(double destageWriteIops)
   {
      this.destageWriteIops = destageWriteIops;
   }

   /**
    * 
    * @return value of destageWriteMbps
    */
   public double getDestageWriteMbps()
   {
      return destageWriteMbps;
   }

   /**
    * 
    * @param destageWriteMbps
    *           value of destageWriteMbps
    */
   public void setDestageWriteMbps(double destageWriteMbps)
   {
      this.destageWriteMbps = destageWriteMbps;
   }

   /**
    * 
    * @return value of fmpUsedPct
    */
   public double getFmpUsedPct()
   {
      return fmpUsedPct;
   }

   /**
    * 
    * @param fmpUsedPct
    *           value of fmpUsedPct
    */
   public void setFmpUsedPct(double fmpUsedPct)
   {
      this.fmpUsedPct = fmpUsedPct;
   }

   /**
    * 
    * @return value of fmpQDormant
    */
   public double getFmpQDormant()
   {
      return fmpQDormant;
   }

   /**
    * 
    * @param fmpQDormant
    *           value of fmpQDormant
    */
   public void setFmpQDormant(double fmpQDormant)
   {
      this.fmpQDormant = fmpQDormant;
   }

   /**
    * 
    * @return value of fmpQCold
    */
   public double getFmpQCold()
   {
      return fmpQCold;
   }

   /**
    * 
    * @param fmpQCold
    *           value of fmpQCold
    */
   public void setFmpQCold(double fmpQCold)
   {
      this.fmpQCold = fmpQCold;
   }

   /**
    * 
    * @return value of fmpQNorm
    */
   public double getFmpQNorm()
   {
      return fmpQNorm;
   }

   /**
    * 
    * @param fmpQNorm
    *           value of fmpQNorm
    */
   public void setFmpQNorm(double fmpQNorm)
   {
      this.fmpQNorm = fmpQNorm;
   }

   /**
    * 
    * @return value of fmpQWarm
    */
   public double getFmpQWarm()
   {
      return fmpQWarm;
   }

   /**
    * 
    * @param fmpQWarm
    *           value of fmpQWarm
    */
   public void setFmpQWarm(double fmpQWarm)
   {
      this.fmpQWarm = fmpQWarm;
   }

   /**
    * 
    * @return value of fmpQHot
    */
   public double getFmpQHot()
   {
      return fmpQHot;
   }

   /**
    * 
    * @param fmpQHot
    *           value of fmpQHot
    */
   public void setFmpQHot(double fmpQHot)
   {
      this.fmpQHot = fmpQHot;
   }

   /**
    * 
    * @return value of fmpQDestage
    */
   public double getFmpQDestage()
   {
      return fmpQDestage;
   }

   /**
    * 
    * @param fmpQDestage
    *           value of fmpQDestage
    */
   public void setFmpQDestage(double fmpQDestage)
   {
      this.fmpQDestage = fmpQDestage;
   }

   /**
    * 
    * @return value of fmpQRead
    */
   public double getFmpQRead()
   {
      return fmpQRead;
   }

   /**
    * 
    * @param fmpQRead
    *           value of fmpQRead
    */
   public void setFmpQRead(double fmpQRead)
   {
      this.fmpQRead = fmpQRead;
   }

   /**
    * 
    * @return value of fmpQFlush
    */
   public double getFmpQFlush()
   {
      return fmpQFlush;
   }

   /**
    * 
    * @param fmpQFlush
    *           value of fmpQFlush
    */
   public void setFmpQFlush(double fmpQFlush)
   {
      this.fmpQFlush = fmpQFlush;
   }

   /**
    * 
    * @return value of fmpQWrtback
    */
   public double getFmpQWrtback()
   {
      return fmpQWrtback;
   }

   /**
    * 
    * @param fmpQWrtback
    *           value of fmpQWrtback
    */
   public void setFmpQWrtback(double fmpQWrtback)
   {
      this.fmpQWrtback = fmpQWrtback;
   }

   /**
    * 
    * @return value of cmpQFree
    */
   public double getCmpQFree()
   {
      return cmpQFree;
   }

   /**
    * 
    * @param cmpQFree
    *           value of cmpQFree
    */
   public void setCmpQFree(double cmpQFree)
   {
      this.cmpQFree = cmpQFree;
   }

   /**
    * 
    * @return value of cmpQClean
    */
   public double getCmpQClean()
   {
      return cmpQClean;
   }

   /**
    * 
    * @param cmpQClean
    *           value of cmpQClean
    */
   public void setCmpQClean(double cmpQClean)
   {
      this.cmpQClean = cmpQClean;
   }

   /**
    * 
    * @return value of cmpQWrite1
    */
   public double getCmpQWrite1()
   {
      return cmpQWrite1;
   }

   /**
    * 
    * @param cmpQWrite1
    *           value of cmpQWrite1
    */
   public void setCmpQWrite1(double cmpQWrite1)
   {
      this.cmpQWrite1 = cmpQWrite1;
   }

   /**
    * 
    * @return value of cmpQWriteN
    */
   public double getCmpQWriteN()
   {
      return cmpQWriteN;
   }

   /**
    * 
    * @param cmpQWriteN
    *           value of cmpQWriteN
    */
   public void setCmpQWriteN(double cmpQWriteN)
   {
      this.cmpQWriteN = cmpQWriteN;
   }

   /**
    * 
    * @return value of cmpQWrtsched
    */
   public double getCmpQWrtsched()
   {
      return cmpQWrtsched;
   }

   /**
    * 
    * @param cmpQWrtsched
    *           value of cmpQWrtsched
    */
   public void setCmpQWrtsched(double cmpQWrtsched)
   {
      this.cmpQWrtsched = cmpQWrtsched;
   }

   /**
    * 
    * @return value of cmpQWriting
    */
   public double getCmpQWriting()
   {
      return cmpQWriting;
   }

   /**
    * 
    * @param cmpQWriting
    *           value of cmpQWriting
    */
   public void setCmpQWriting(double cmpQWriting)
   {
      this.cmpQWriting = cmpQWriting;
   }

   /**
    * 
    * @return value of cmpQDcowpend
    */
   public double getCmpQDcowpend()
   {
      return cmpQDcowpend;
   }

   /**
    * 
    * @param cmpQDcowpend
    *           value of cmpQDcowpend
    */
   public void setCmpQDcowpend(double cmpQDcowpend)
   {
      this.cmpQDcowpend = cmpQDcowpend;
   }

   /**
    * 
    * @return value of cmpQDcowproc
    */
   public double getCmpQDcowproc()
   {
      return cmpQDcowproc;
   }

   /**
    * 
    * @param cmpQDcowproc
    *           value of cmpQDcowproc
    */
   public void setCmpQDcowproc(double cmpQDcowproc)
   {
      this.cmpQDcowproc = cmpQDcowproc;
   }
}
