/*
 * Mutable thin-provisioning counters (virtual, used, allocated and free space) plus an optional
 * ratio supplied from outside. getRatio prefers that supplied ratio once it is set above -1, and
 * otherwise uses this class's calculateRatio override, which divides virtual size by the divisor
 * it is given. getLimitedRatioAsString formats the result with this class's own formatter instead
 * of TPDRatio's. The counters start at -1 as unset, and makeInitial zeroes the four sizes but
 * leaves the supplied ratio at -1.
 */
package com.zennoro.inform.data.capacity;

import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.util.TPDCapacityUnit;

public class TPDOverprovisioning extends TPDRatio implements TPDUpdateable {

    private long virtualSize = -1;
    private long usedSpace = -1;
    private long allocatedSpace = -1;
    private long freeSpace = -1;
    
    /**
     * -1 means no ratio was supplied; any value above -1, including 0, replaces the computed ratio
     * in getRatio.
     */
    private double overProvRatioFromOs = -1;

    /// --- getter / setter ---

    public long getVirtualSize() {
        return virtualSize;
    }

    public void setVirtualSize(long virtualSize) {
        this.virtualSize = virtualSize;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public long getAllocatedSpace() {
        return allocatedSpace;
    }

    public void setAllocatedSpace(long allocatedSpace) {
        this.allocatedSpace = allocatedSpace;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public void setFreeSpace(long freeSpace) {
        this.freeSpace = freeSpace;
    }
    
    public void setOverProvRatio(double overProvRatioFromOs) {
        this.overProvRatioFromOs = overProvRatioFromOs;
    }

    
    /**
     * Override the base method:
     * Over Provisioned Volumes have a different Ratio Calculation:
     * virtualSize/usedSize allows values with an isolated zero. They also allow ratio values minor than 1. 
     */
    protected float calculateRatio(long total, long used) {

        // The total argument is ignored and the virtualSize field is used instead. The result is
        // -1 unless both values are positive, and there is no floor at 1: virtual 50 over used 100
        // gives 0.5.
        float result = -1;

        if (used > 0 && this.virtualSize > 0) {
            result = (1F * this.virtualSize) / used;
        }

        return result;
    }

    public float getRatio() {
    	if(this.overProvRatioFromOs > -1) {
    		return (float)this.overProvRatioFromOs;
    	}
        // The divisor is used + allocated + free: virtual 1000 over 100 + 200 + 200 gives 2.0.
        return calculateRatio(virtualSize, (usedSpace + allocatedSpace + freeSpace));
    }
    
    public String getLimitedRatioAsString() {   
        // The flag looks at usedSpace only, so with usedSpace 0 the text is "--" even when a ratio
        // was supplied.
        return getOverProvRatioAsString(getRatio(), (usedSpace > 0));
    }
    
    public String getOverProvRatioAsString(float ratio, boolean someDataWasWritten) {
        
        String result = "--";
       // A negative ratio or nothing written gives "--". At 25 or more the text is the fixed
       // ">25.0:1", a positive ratio gets one decimal (0.5 gives "0.5:1") and exactly 0 gives
       // "1:1".
       if(!(ratio < 0)) {
           if (someDataWasWritten) {
               if (ratio >= MAX_RATIO) {
                   result = ">" + "25.0:1";
               } else if (ratio > 0) {
                   result = String.format("%.1f", ratio) + ":1";
               } else {
                   result = "1:1";
               }
           }
        }
      return result;
    }
    
  public long getSavings(long totalCompactionSavings, long dataReductionSavings) {
      long thinSavings = 0;
     
          // Uses neither the counters nor the ratio: the first argument minus the second, clamped
          // at 0, so 500 and 300 give 200 while 300 and 500 give 0.
          thinSavings =totalCompactionSavings - dataReductionSavings;
      
      return (thinSavings > 0) ? thinSavings :0;
  }

    // --- overridden methods of TPDUpdatable ---

    public boolean equalProperties(Object obj) {

        if (obj == null) {
            return false;
        }
        
        // class must be equal
        if (!(obj instanceof TPDOverprovisioning)) {
            return false;
        }
        
        TPDOverprovisioning other = (TPDOverprovisioning)obj;

        if (virtualSize != other.virtualSize) {
            return false;
        }
        
        if (usedSpace != other.usedSpace) {
            return false;
        }
        
        if (allocatedSpace != other.allocatedSpace) {
            return false;
        }
        
        if (freeSpace != other.freeSpace) {
            return false;
        }
        
        
        // An exact double comparison; two unset values of -1 compare equal.
        if (overProvRatioFromOs != other.overProvRatioFromOs) {
            return false;
        }

        return true;
    }

    /**
     * overProvRatioFromOs keeps its -1 default, so getRatio still computes from the sizes, and
     * with every size at zero it returns -1.
     */
    static TPDOverprovisioning makeInitial() {
        TPDOverprovisioning instance = new TPDOverprovisioning();
        instance.virtualSize = 0;
        instance.usedSpace = 0;
        instance.allocatedSpace = 0;
        instance.freeSpace = 0;
        return instance;
    }
    
    @Override
    public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append("virtualSize=" + TPDCapacityUnit.MB.valueOf(virtualSize, TPDCapacityUnit.B));
        buf.append(";usedSpace=" + TPDCapacityUnit.MB.valueOf(usedSpace, TPDCapacityUnit.B));
        buf.append(";allocatedSpace=" + TPDCapacityUnit.MB.valueOf(allocatedSpace, TPDCapacityUnit.B));
        buf.append(";freeSpace=" + TPDCapacityUnit.MB.valueOf(freeSpace, TPDCapacityUnit.B));
        buf.append(";ratio=" + getRatio());
        buf.append(";limitedRatioStr=" + this.getLimitedRatioAsString());
        buf.append(";overProvRatioFromOs=" + overProvRatioFromOs);
        return buf.toString();
    }
}
