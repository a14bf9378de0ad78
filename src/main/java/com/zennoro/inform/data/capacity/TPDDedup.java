/*
 * Holds deduplication counters (volume count, collision data size, dds size, written size) and
 * derives a ratio and a savings figure from them. Each counter starts at -1 to mean not yet set,
 * and makeInitial sets all four to zero. getRatio divides written size by collision plus dds size
 * through TPDRatio.calculateRatio, and getLimitedRatioAsString turns that into display text.
 * toString lists the counters through TPDCapacityUnit.MB.valueOf from bytes, together with savings
 * and ratio, while equalProperties compares the four counters one by one.
 */
package com.zennoro.inform.data.capacity;

import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.util.TPDCapacityUnit;

public class TPDDedup extends TPDRatio implements TPDUpdateable {

    private long volumesCount = -1;
    private long collisionDataSize = -1;
    private long ddsSize = -1;
    private long writtenSize = -1;


    // --- getter/setter ---

    public void setVolumesCount(long volumesCount) {
        this.volumesCount = volumesCount;
    }


    public long getVolumesCount() {
        return volumesCount;
    }



    public void setCollisionDataSize(long collisionDataSize) {
        this.collisionDataSize = collisionDataSize;
    }


    public long getCollisionDataSize() {
        return collisionDataSize;
    }

    public void setDdsSize(long ddsSize) {
        this.ddsSize = ddsSize;
    }

    public long getDdsSize() {
        return ddsSize;
    }

    public void setWrittenSize(long writtenSize) {
        this.writtenSize = writtenSize;
    }


    public long getWrittenSize() {
        return writtenSize;
    }


    public float getRatio() {
        // Stays -1 unless writtenSize is positive; otherwise the base calculateRatio gives
        // written/(collision+dds) with a floor of 1, or 0 when that sum is not positive. Example:
        // written 300, collision 50, dds 50 gives 3.0.
        float result = -1;
        long total = collisionDataSize + ddsSize;
        if (writtenSize > 0) {
           result = super.calculateRatio(writtenSize, total);
       }
        return result;
    }
    
    public String getLimitedRatioAsString() {
        // With nothing written TPDRatio returns "--"; otherwise a ratio of 3.0 becomes "3:1", 2.5
        // becomes "2.5:1" and 25 or more becomes ">25:1".
        return super.getLimitedRatioAsString(getRatio(), (writtenSize > 0));
    }

    
    public long getSavings() {
        
      long negativOrPositiveValue = 0;
      // Counts only when written size is positive and both stored sizes are set. Example: 300 -
      // (50 + 50) = 200; if stored exceeds written the difference is negative and 0 is returned.
      if((writtenSize > 0)&&(collisionDataSize >=0)&&(ddsSize >= 0)) {
          negativOrPositiveValue = (writtenSize) - (collisionDataSize + ddsSize);
      }
      return (negativOrPositiveValue >= 0) ? negativOrPositiveValue :0 ;
    }




    public boolean equalProperties(Object obj) {

        if (obj == null) {
            return false;
        }
        
        // class must be equal
        if (!(obj instanceof TPDDedup)) {
            return false;
        }
        
        TPDDedup other = (TPDDedup)obj;
        
        if (volumesCount != other.volumesCount) {
            return false;
        }
        
        if (collisionDataSize != other.collisionDataSize) {
            return false;
        }
        
        if (ddsSize != other.ddsSize) {
            return false;
        }
        
        if (writtenSize != other.writtenSize) {
            return false;
        }
        
        return true;
    }

    /**
     * Turns the -1 defaults into a known empty state.
     */
    static TPDDedup makeInitial() {
        TPDDedup instance = new TPDDedup();
        instance.volumesCount = 0;
        instance.collisionDataSize = 0;
        instance.ddsSize = 0;
        instance.writtenSize = 0;
        return instance;
    }    
    

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("tdvvDedupCount=" + TPDCapacityUnit.MB.valueOf(volumesCount, TPDCapacityUnit.B));
        buf.append(";tdvvCollisionDataSize=" + TPDCapacityUnit.MB.valueOf(collisionDataSize, TPDCapacityUnit.B));
        buf.append(";ddsSize=" + TPDCapacityUnit.MB.valueOf(ddsSize, TPDCapacityUnit.B));
        buf.append(";tdvvWrittenSize=" + TPDCapacityUnit.MB.valueOf(writtenSize, TPDCapacityUnit.B));
        buf.append(";savings=" + TPDCapacityUnit.MB.valueOf(this.getSavings(), TPDCapacityUnit.B));
        // Calls calculateRatio directly rather than getRatio, so with writtenSize 0 this prints
        // 1.0 or 0.0 instead of -1.
        buf.append(";ratio=" + calculateRatio(writtenSize, collisionDataSize + ddsSize));
        buf.append(";limitedRatioStr=" + this.getLimitedRatioAsString());
        return buf.toString();
    }
}
