/*
 * Records how many logical disk chunks fall into each used, unused and unavailable state, as six
 * short counts. Each count starts at -1 and is set independently through its own setter. Nothing
 * ties the counts to a total or checks their range. equalProperties compares the six counts one by
 * one, so an object whose counts were never set differs from one that reports zeros.
 */
package com.zennoro.inform.data.array;

import com.zennoro.inform.data.base.TPDUpdateable;

/**
 * Disk chunks (logical) to used/unused capacity abstraction for TPD Array.
 */
public class TPDDiskChunks
    implements TPDUpdateable
{
    private static final long serialVersionUID = 1L;

    /**
     * A short holds at most 32767, so chunk counts must stay within that range; a larger int cast
     * to short would wrap.
     */
    private short             usedOK           = -1;
    private short             usedFail         = -1;

    private short             unusedFree       = -1;
    private short             unusedUninit     = -1;
    private short             unusedFail       = -1;

    private short             unavailable      = -1;

    // ---------- Set

    public void setUsedOK(short usedOK)
    {
        this.usedOK = usedOK;
    }

    public void setUsedFail(short usedFail)
    {
        this.usedFail = usedFail;
    }

    public void setUnusedFree(short unusedFree)
    {
        this.unusedFree = unusedFree;
    }

    public void setUnusedUninit(short unusedUninit)
    {
        this.unusedUninit = unusedUninit;
    }

    public void setUnusedFail(short unusedFail)
    {
        this.unusedFail = unusedFail;
    }

    public void setUnavailable(short unavailable)
    {
        this.unavailable = unavailable;
    }

    // ---------- Get

    public short getUsedOK()
    {
        return usedOK;
    }

    public short getUsedFail()
    {
        return usedFail;
    }

    public short getUnusedFree()
    {
        return unusedFree;
    }

    public short getUnusedUninit()
    {
        return unusedUninit;
    }

    public short getUnusedFail()
    {
        return unusedFail;
    }

    public short getUnavailable()
    {
        return unavailable;
    }

    // ----------

    @Override
    public boolean equalProperties(Object obj)
    {
        // Rejects null and other types before the cast; no superclass fields take part in the
        // comparison.
        if (obj == null)
        {
            return false;
        }

        if (!(obj instanceof TPDDiskChunks))
        {
            return false;
        }

        TPDDiskChunks other = (TPDDiskChunks) obj;

        // A difference in any one count makes the objects unequal; the order of the checks only
        // decides which mismatch is found first.
        if (usedOK != other.usedOK)
        {
            return false;
        }
        if (usedFail != other.usedFail)
        {
            return false;
        }

        if (unusedFree != other.unusedFree)
        {
            return false;
        }
        if (unusedUninit != other.unusedUninit)
        {
            return false;
        }
        if (unusedFail != other.unusedFail)
        {
            return false;
        }

        if (unavailable != other.unavailable)
        {
            return false;
        }

        return true;
    }
}
