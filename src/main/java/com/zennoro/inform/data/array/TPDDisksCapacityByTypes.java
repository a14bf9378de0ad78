/*
 * Extends the disk capacity figures with the device type, speed and size they apply to, so
 * capacity can be tracked per kind of disk. The constructor sets these three, while the inherited
 * capacity fields start at 0 and are filled through their setters.
 */
package com.zennoro.inform.data.array;

import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;

// Disks capacity for a given device type, speed and size (-1 when unknown)

public class TPDDisksCapacityByTypes
    extends TPDDisksCapacity
{
    TPDDevType   devType  = null;
    TPDDevSpeed  devSpeed = null;

    long         size     = -1L;

    // ----------

    public TPDDisksCapacityByTypes(final TPDDevType devType, final TPDDevSpeed devSpeed,
        final long size)
    {
        // devType and devSpeed are stored as given with no null check, so their getters may return
        // null.
        this.devType = devType;
        this.devSpeed = devSpeed;
        this.size = size;
    }

    // ----------

    public void setDevType(final TPDDevType devType)
    {
        this.devType = devType;
    }

    public void setDevSpeed(final TPDDevSpeed devSpeed)
    {
        this.devSpeed = devSpeed;
    }

    public void setSize(final long size)
    {
        this.size = size;
    }

    // ----------

    public TPDDevType getDevType()
    {
        return devType;
    }

    public TPDDevSpeed getDevSpeed()
    {
        return devSpeed;
    }

    public long getSize()
    {
        return size;
    }
}
