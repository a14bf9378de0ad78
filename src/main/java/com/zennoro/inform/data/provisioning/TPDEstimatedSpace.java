/*
 * Mutable estimate of free space in three forms, free, free raw and free clean, each a long
 * defaulting to -1 for unset. The fields are protected so subclasses can read and write them
 * directly. equalProperties compares exactly these three values after the null and type checks.
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

public class TPDEstimatedSpace extends TPDNoStateNoIdBaseObject {
    /**
     * Serial version id required for serialization
     */
    private static final long serialVersionUID = 1L;

    /**
     * -1 is the unset marker for all three estimates; the setters accept any value without checks.
     */
    protected long free = -1;

    protected long freeRaw = -1;

    protected long freeClean = -1;

    public void setFree(long free) {
        this.free = free;
    }

    public void setFreeRaw(long freeRaw) {
        this.freeRaw = freeRaw;
    }

    public void setFreeClean(long freeClean) {
        this.freeClean = freeClean;
    }

    public long getFree() {
        return free;
    }

    public long getFreeRaw() {
        return freeRaw;
    }

    public long getFreeClean() {
        return freeClean;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (null == obj) {
            return false;
        } else if (!(obj instanceof TPDEstimatedSpace)) {
            return false;
        }

        TPDEstimatedSpace other = (TPDEstimatedSpace) obj;
        if (free != other.free) {
            return false;
        } else if (freeRaw != other.freeRaw) {
            return false;
        } else if (freeClean != other.freeClean) {
            return false;
        } else {
            return true;
        }
    }
}
