package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * Keeps its own copies of the LD settings and overrides the accessors. The fields of the same name
 * in TPDGrowVolumeCPVV are never set or read through this class.
 */
public class TPDGrowVolumeBase extends TPDGrowVolumeCPVV {

    private static final long serialVersionUID = -3499625704672938666L;
    /**
     * -1 means no growth was requested; the MB getters return it unchanged.
     */
    private long growCopySize = -1;
    private long growAdminSize = -1;
    private TPDSettingValue raid = null;
    private TPDSettingValue avail = null;
    private TPDSettingValue setSize = null;
    private TPDSettingValue stepSize = null;
    private TPDSettingValue prefCh = null;

    public void setGrowCopySize(long growCopySize) {
        this.growCopySize = growCopySize;
    }

    public void setGrowAdminSize(long growAdminSize) {
        this.growAdminSize = growAdminSize;
    }

    /**
     * Set the desired raid type for the new backing LD. A reasonable default value is always chosen if this is not set
     * @param raid desired RAID type
     */
    @Override
    public void setRaid(TPDSettingValue raid) {
        this.raid = raid;
    }

    /**
     * Set the desired chunklet availability for the new backing LD. A reasonable default value is always chosen if this is not set
     * @param avail desired chunklet availability
     */
    @Override
    public void setAvail(TPDSettingValue avail) {
        this.avail = avail;
    }

    /**
     * Set RAID set size. A reasonable default value is always chosen if this is not set
     * @param setSize RAID set size
     */
    @Override
    public void setSetSize(TPDSettingValue setSize) {
        this.setSize = setSize;
    }

    /**
     * Set desired primary disk stepsize. A reasonable default value is always chosen if this is not set
     * @param stepSize primary disk stepsize
     */
    @Override
    public void setStepSize(TPDSettingValue stepSize) {
        this.stepSize = stepSize;
    }

    /**
     * Set preferred chunklet size for primary disks. A reasonable default value is always chosen if this is not set
     * @param prefCh preferred chunklet size
     */
    @Override
    public void setPrefCh(TPDSettingValue prefCh) {
        this.prefCh = prefCh;
    }

    /**
     * Always 0; this class has no state that controls waiting.
     */
    public int getWaitTime() {
        return 0;
    }

    @Override
    public TPDSettingValue getRaid() {
        return raid;
    }

    @Override
    public TPDSettingValue getAvail() {
        return avail;
    }

    @Override
    public TPDSettingValue getSetSize() {
        return setSize;
    }

    @Override
    public TPDSettingValue getStepSize() {
        return stepSize;
    }

    @Override
    public TPDSettingValue getPrefCh() {
        return prefCh;
    }

    public long getGrowCopySize() {
        return growCopySize;
    }

    /**
     * Bytes are converted to MB, with any non-zero amount below 1 MB rounded up to 1 so a small
     * request is not lost. For example, 512 bytes gives 1. Larger values are truncated, so 1.9 MB
     * gives 1.
     */
    public long getGrowCopySizeMB() {
        if (growCopySize == -1) {
            return -1;
        }
        double mb = TPDCapacityUnit.MB.valueOf(growCopySize, TPDCapacityUnit.B);
        if (mb < 1d) {
            return 1l;
        }
        return (long) mb;
    }

    public long getGrowAdminSize() {
        return growAdminSize;
    }

    /**
     * Same rules as getGrowCopySizeMB: -1 is passed through, anything below 1 MB becomes 1, and
     * the rest is truncated.
     */
    public long getGrowAdminSizeMB() {
        if (growAdminSize == -1) {
            return -1;
        }
        double mb = TPDCapacityUnit.MB.valueOf(growAdminSize, TPDCapacityUnit.B);
        if (mb < 1d) {
            return 1l;
        }
        return (long) mb;
    }
}
