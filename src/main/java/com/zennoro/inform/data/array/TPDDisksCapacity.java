/*
 * Holds disk capacity figures for an array: total, allocated, free and failed amounts as longs
 * plus a disk count, all starting at 0. Values are stored exactly as given; no setter checks the
 * sign or whether the parts add up to total.
 */
package com.zennoro.inform.data.array;

// TPD Array disks capacity: total, allocated, free, failed and disk count

public class TPDDisksCapacity
{
    /**
     * The fields are package-private, so same-package code such as TPDDisksCapacityByTypes can
     * read and write them without going through the setters.
     */
    long total     = 0L;
    long allocated = 0L;
    long free      = 0L;
    long failed    = 0L;

    int  count     = 0;

    // ----------

    public void setTotal(final long total)
    {
        this.total = total;
    }

    public void setAllocated(final long allocated)
    {
        this.allocated = allocated;
    }

    public void setFree(final long free)
    {
        this.free = free;
    }

    public void setFailed(final long failed)
    {
        this.failed = failed;
    }

    // ----------

    public void setCount(final int count)
    {
        this.count = count;
    }

    // ----------

    public long getTotal()
    {
        return total;
    }

    public long getAllocated()
    {
        return allocated;
    }

    public long getFree()
    {
        return free;
    }

    public long getFailed()
    {
        return failed;
    }

    public int getCount()
    {
        return count;
    }
}
