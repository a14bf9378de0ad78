/*
 * Describes one volume's share in a deduplication estimate: its id and name, a size and a
 * compression ratio. The getters rescale the stored byte size to megabytes, either directly or
 * after dividing it by the ratio.
 */
package com.zennoro.inform.data.task;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.util.TPDCapacityUnit;

public class TPDDedupEstTaskAllocation extends TPDNoStateBaseObject
{
    private static final long    serialVersionUID    = 1L;

    /**
     * All four fields start at -1 to mark them as unset; getSize and getCompressionSize act only
     * on values above zero.
     */
    private long                 volumeId            = -1;
    private String               volumeName          = null;
    private long                 size                = -1;
    private double               compressionRatio    = -1;

    /**
     * @return the volumeId
     */
    public long getVolumeId()
    {
        return volumeId;
    }

    /**
     * @param volumeId
     *            the volumeId to set
     */
    public void setVolumeId(long volumeId)
    {
        this.volumeId = volumeId;
    }

    /**
     * @return the volumeName
     */
    public String getVolumeName()
    {
        return volumeName;
    }

    /**
     * @param volumeName
     *            the volumeName to set
     */
    public void setVolumeName(String volumeName)
    {
        this.volumeName = volumeName;
    }

    public long getSize()
    {
        // Only a positive size is converted from bytes to megabytes through TPDCapacityUnit; the
        // unset -1 and zero are returned unchanged.
        if (size > 0)
        {
            return TPDCapacityUnit.MB.valueOf(size, TPDCapacityUnit.B);
        }

        return size;
    }

    public void setSize(long size)
    {
        this.size = size;
    }

    public void setCompressionRatio(double compressionRatio)
    {
        this.compressionRatio = compressionRatio;
    }
    
    public Double getCompressionRatio()
    {
        // The primitive is autoboxed, so the result is never null and reads -1.0 while unset.
        return compressionRatio;
    }

    public long getCompressionSize()
    {
        long compressionSize = 0;
        
        // Size and ratio must both be positive, otherwise 0 is returned; this also keeps an unset
        // or zero ratio out of the division.
        if (size > 0 && compressionRatio > 0) 
        {
            // The quotient is truncated to a whole number, e.g. 5000 bytes at ratio 2.0 gives
            // 2500. It is then divided by 1024 raised to the distance between the B and MB units,
            // and rounded.
            compressionSize = (long)(size/compressionRatio);
            compressionSize = Math.round( compressionSize / Math.pow(1024.0, TPDCapacityUnit.MB.ordinal() - TPDCapacityUnit.B.ordinal()));
        }

        return compressionSize;
    }

}
