/*
 * Holds space figures for a volume as long counters and double ratios, filled in through setters.
 * Two of the ratios can be derived from the block counts: calculateAndSetCompactionRatio and
 * calculateAndSetDedupRatio read whatever counts are stored when they run, so the block-count
 * setters must be called first. The other fields, including compressionRatio and hostWrites, are
 * only stored and returned here, with nothing in this class computing them.
 */
package com.zennoro.inform.data.sysreporter;

public class TPDSysReporterVVSpace extends TPDSysReporterData
{
   private static final long serialVersionUID = 1L;

   private long userRawRsvd;

   private long snapRawRsvd;

   private long adminRawRsvd;

   private long totalRawRsvd;

   private long userUsed;

   private long userFree;

   private long userRsvd;

   private long snapUsed;

   private long snapFree;

   private long snapRsvd;

   private long snapVCopy;

   private long adminUsed;

   private long adminFree;

   private long adminRsvd;

   private long adminVCopy;

   private long totalUsed;

   private long totalRsvd;

   private long totalVCopy;

   private long virtualSizeMB;

   /**
    * The four block counts below are the inputs to the two calculate methods, and tdvvCount
    * decides whether the dedup ratio is computed at all.
    */
   private long ceVirtualBlks;

   private long ceUsedBlks;

   private long ceTDVVWrtBlks;

   private long ceDDUsedBlks;

   private long tdvvCount;

   /**
    * Every ratio starts at 0.0 and keeps that value until a setter or a calculate method assigns
    * it.
    */
   private double compressionRatio;

   private double hostWrites;

   private double compactionRatio;

   /**
    * There is no setter for this field, so calculateAndSetDedupRatio is the only way it changes
    * from 0.0.
    */
   private double dedupRatio;

   public long getUserRawRsvd()
   {
      return userRawRsvd;
   }

   public void setUserRawRsvd(long userRawRsvd)
   {
      this.userRawRsvd = userRawRsvd;
   }

   public long getSnapRawRsvd()
   {
      return snapRawRsvd;
   }

   public void setSnapRawRsvd(long snapRawRsvd)
   {
      this.snapRawRsvd = snapRawRsvd;
   }

   public long getAdminRawRsvd()
   {
      return adminRawRsvd;
   }

   public void setAdminRawRsvd(long adminRawRsvd)
   {
      this.adminRawRsvd = adminRawRsvd;
   }

   public long getTotalRawRsvd()
   {
      return totalRawRsvd;
   }

   public void setTotalRawRsvd(long totalRawRsvd)
   {
      this.totalRawRsvd = totalRawRsvd;
   }

   public long getUserUsed()
   {
      return userUsed;
   }

   public void setUserUsed(long userUsed)
   {
      this.userUsed = userUsed;
   }

   public long getUserFree()
   {
      return userFree;
   }

   public void setUserFree(long userFree)
   {
      this.userFree = userFree;
   }

   public long getUserRsvd()
   {
      return userRsvd;
   }

   public void setUserRsvd(long userRsvd)
   {
      this.userRsvd = userRsvd;
   }

   public long getSnapUsed()
   {
      return snapUsed;
   }

   public void setSnapUsed(long snapUsed)
   {
      this.snapUsed = snapUsed;
   }

   public long getSnapFree()
   {
      return snapFree;
   }

   public void setSnapFree(long snapFree)
   {
      this.snapFree = snapFree;
   }

   public long getSnapRsvd()
   {
      return snapRsvd;
   }

   public void setSnapRsvd(long snapRsvd)
   {
      this.snapRsvd = snapRsvd;
   }

   public long getSnapVCopy()
   {
      return snapVCopy;
   }

   public void setSnapVCopy(long snapVCopy)
   {
      this.snapVCopy = snapVCopy;
   }

   public long getAdminUsed()
   {
      return adminUsed;
   }

   public void setAdminUsed(long adminUsed)
   {
      this.adminUsed = adminUsed;
   }

   public long getAdminFree()
   {
      return adminFree;
   }

   public void setAdminFree(long adminFree)
   {
      this.adminFree = adminFree;
   }

   public long getAdminRsvd()
   {
      return adminRsvd;
   }

   public void setAdminRsvd(long adminRsvd)
   {
      this.adminRsvd = adminRsvd;
   }

   public long getAdminVCopy()
   {
      return adminVCopy;
   }

   public void setAdminVCopy(long adminVCopy)
   {
      this.adminVCopy = adminVCopy;
   }

   public long getTotalUsed()
   {
      return totalUsed;
   }

   public void setTotalUsed(long totalUsed)
   {
      this.totalUsed = totalUsed;
   }

   public long getTotalRsvd()
   {
      return totalRsvd;
   }

   public void setTotalRsvd(long totalRsvd)
   {
      this.totalRsvd = totalRsvd;
   }

   public long getTotalVCopy()
   {
      return totalVCopy;
   }

   public void setTotalVCopy(long totalVCopy)
   {
      this.totalVCopy = totalVCopy;
   }

   public long getVirtualSizeMB()
   {
      return virtualSizeMB;
   }

   public void setVirtualSizeMB(long virtualSizeMB)
   {
      this.virtualSizeMB = virtualSizeMB;
   }


   public long getCeVirtualBlks()
   {
      return ceVirtualBlks;
   }

   public void setCeVirtualBlks(long ceVirtualBlks)
   {
      this.ceVirtualBlks = ceVirtualBlks;
   }

   public long getCeUsedBlks()
   {
      return ceUsedBlks;
   }

   public void setCeUsedBlks(long ceUsedBlks)
   {
      this.ceUsedBlks = ceUsedBlks;
   }

   public long getCeTDVVWrtBlks()
   {
      return ceTDVVWrtBlks;
   }

   public void setCeTDVVWrtBlks(long ceTDVVWrtBlks)
   {
      this.ceTDVVWrtBlks = ceTDVVWrtBlks;
   }

   public long getCeDDUsedBlks()
   {
      return ceDDUsedBlks;
   }

   public void setCeDDUsedBlks(long ceDDUsedBlks)
   {
      this.ceDDUsedBlks = ceDDUsedBlks;
   }

   public long getTdvvCount()
   {
      return tdvvCount;
   }

   public void setTdvvCount(long tdvvCount)
   {
      this.tdvvCount = tdvvCount;
   }

   public double getCompactionRatio()
   {
      return compactionRatio;
   }

   /**
    * This shares a field with calculateAndSetCompactionRatio, so whichever of the two runs last
    * decides the stored value.
    */
   public void setCompactionRatio(double compactionRatio)
   {
      this.compactionRatio = compactionRatio;
   }

   public double getDedupRatio()
   {
      return dedupRatio;
   }

   /**
    * @return the compressionRatio
    */
   public double getCompressionRatio()
   {
      return compressionRatio;
   }

   /**
    * @param compressionRatio
    *           the compressionRatio to set
    */
   public void setCompressionRatio(double compressionRatio)
   {
      this.compressionRatio = compressionRatio;
   }

   /**
    * @return the hostWrites
    */
   public double getHostWrites()
   {
      return hostWrites;
   }

   /**
    * @param hostWrites
    *           the hostWrites to set
    */
   public void setHostWrites(double hostWrites)
   {
      this.hostWrites = hostWrites;
   }

   /**
    * The ratio is virtual blocks divided by used blocks, for example 1000 / 250 = 4.0. If the
    * guard fails, nothing is written, and a previously stored or set ratio is left in place.
    */
   public void calculateAndSetCompactionRatio()
   {
      // Checking that ceUsedBlks is not zero keeps the division from producing Infinity or NaN.
      // Requiring ceVirtualBlks above zero skips the update when there are no virtual blocks.
      if (ceVirtualBlks > 0 && ceUsedBlks != 0)
      {
         // Both operands are cast to double first, so a case such as 5 / 2 gives 2.5 instead of
         // truncating to 2 through long division.
         this.compactionRatio = (double) ceVirtualBlks / (double) ceUsedBlks;
      }
   }

   /**
    * The ratio is ceTDVVWrtBlks divided by ceDDUsedBlks, for example 600 / 200 = 3.0. When the
    * guard fails, dedupRatio keeps its previous value, which is 0.0 unless an earlier call set it.
    */
   public void calculateAndSetDedupRatio()
   {
      // Unlike the compaction guard, this checks tdvvCount rather than the numerator. A tdvvCount
      // of zero therefore leaves the ratio unchanged even when both block counts are present.
      if (tdvvCount > 0 && ceDDUsedBlks != 0)
      {
         this.dedupRatio = (double) ceTDVVWrtBlks / (double) ceDDUsedBlks;
      }
   }

}
