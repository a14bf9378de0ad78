package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.TPDDevSpeed;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.provisioning.TPDSettingValue;
import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * A <code>TPDGrowVolumeCPVV</code> operation that encapsulates all parameters required
 * to grow a virtual volume
 */
public class TPDGrowVolumeCPVV extends TPDBaseOp {

    private static final long serialVersionUID = -7770769310307824751L;
    /**
     * -1 means not set, in bytes.
     */
    private long growUserSize = -1;
    private TPDSettingValue raid = null;
    private TPDSettingValue avail = null;
    private TPDSettingValue setSize = null;
    private TPDSettingValue stepSize = null;
    private TPDSettingValue prefCh = null;
    /**
     * Null means no particular disk type is requested.
     */
    private TPDDevType devType = null;
    private TPDDevSpeed devSpeed = null;

    /**
     * Set virtual volume target growth size (in bytes)
     * @param growUserSize target growth size (in bytes)
     */
    public void setGrowUserSize(long growUserSize) {
        this.growUserSize = growUserSize;
    }

    /**
     * Set the desired raid type for the new backing LD. A reasonable default value is always chosen if this is not set
     * @param raid desired RAID type
     */
    public void setRaid(TPDSettingValue raid) {
        this.raid = raid;
    }

    /**
     * Set the desired chunklet availability for the new backing LD. A reasonable default value is always chosen if this is not set
     * @param avail desired chunklet availability
     */
    public void setAvail(TPDSettingValue avail) {
        this.avail = avail;
    }

    /**
     * Set RAID set size. A reasonable default value is always chosen if this is not set
     * @param setSize RAID set size
     */
    public void setSetSize(TPDSettingValue setSize) {
        this.setSize = setSize;
    }

    /**
     * Set desired primary disk stepsize. A reasonable default value is always chosen if this is not set
     * @param stepSize primary disk stepsize
     */
    public void setStepSize(TPDSettingValue stepSize) {
        this.stepSize = stepSize;
    }

    /**
     * Set preferred chunklet size for primary disks. A reasonable default value is always chosen if this is not set
     * @param prefCh preferred chunklet size
     */
    public void setPrefCh(TPDSettingValue prefCh) {
        this.prefCh = prefCh;
    }

    /**
     * Set target primary disk type
     * @param devType set target primary disk type
     */
    public void setDevType(TPDDevType devType) {
        this.devType = devType;
    }

    /**
     * Set target primary disk speed
     * @param devSpeed set primary disk speed
     */
    public void setDevSpeed(TPDDevSpeed devSpeed) {
        this.devSpeed = devSpeed;
    }

    public TPDSettingValue getRaid() {
        return raid;
    }

    public TPDSettingValue getAvail() {
        return avail;
    }

    public TPDSettingValue getSetSize() {
        return setSize;
    }

    public TPDSettingValue getStepSize() {
        return stepSize;
    }

    public TPDSettingValue getPrefCh() {
        return prefCh;
    }

    public long getGrowUserSize() {
        return growUserSize;
    }

    /**
     * -1 is passed through. A positive size below 1 MB, or a zero or negative one, is reported as
     * 1. For example, 3 MB plus 100 bytes gives 3.
     */
    public long getGrowUserSizeMB() {
        if (growUserSize == -1) {
            return -1;
        }
        double mb = TPDCapacityUnit.MB.valueOf(growUserSize, TPDCapacityUnit.B);
        if (mb < 1d) {
            return 1L;
        }
        return (long) mb;
    }

    public TPDDevType getDevType() {
        return devType;
    }

    public TPDDevSpeed getDevSpeed() {
        return devSpeed;
    }

}
