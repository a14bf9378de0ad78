package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.provisioning.TPDSettingValue;

/**
 * a base class for ld settings ops
 */
public abstract class TPDLdSettingsOp extends TPDBaseOp {

    private static final long serialVersionUID = -6388586122874707595L;
    private TPDSettingValue raid = null;
    private TPDSettingValue avail = null;
    private TPDSettingValue setSize = null;
    private TPDSettingValue stepSize = null;
    private TPDSettingValue prefCh = null;
    private TPDSettingValue rowSize = null;
    private String diskPattern = null;

    protected TPDLdSettingsOp() {

    }

    @Override
    public boolean equals(Object o) {
        // Any subclass whose fields take part in equality must override equals and hashCode again;
        // this method checks only the LD settings and what super.equals covers.
        if (this == o)
            return true;
        // Exact class comparison, so instances of two different subclasses are never equal even
        // when all their settings match.
        if (o == null || getClass() != o.getClass())
            return false;
        if (!super.equals(o))
            return false;

        TPDLdSettingsOp that = (TPDLdSettingsOp) o;

        if (raid != null ? !raid.equals(that.raid) : that.raid != null)
            return false;
        if (avail != null ? !avail.equals(that.avail) : that.avail != null)
            return false;
        if (setSize != null ? !setSize.equals(that.setSize) : that.setSize != null)
            return false;
        if (stepSize != null ? !stepSize.equals(that.stepSize) : that.stepSize != null)
            return false;
        if (prefCh != null ? !prefCh.equals(that.prefCh) : that.prefCh != null)
            return false;
        if (rowSize != null ? !rowSize.equals(that.rowSize) : that.rowSize != null)
            return false;
        // Pattern strings are compared case-sensitively.
        return diskPattern != null ? diskPattern.equals(that.diskPattern) : that.diskPattern == null;

    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, with null counted as 0, so the
        // equals/hashCode contract holds.
        int result = super.hashCode();
        result = 31 * result + (raid != null ? raid.hashCode() : 0);
        result = 31 * result + (avail != null ? avail.hashCode() : 0);
        result = 31 * result + (setSize != null ? setSize.hashCode() : 0);
        result = 31 * result + (stepSize != null ? stepSize.hashCode() : 0);
        result = 31 * result + (prefCh != null ? prefCh.hashCode() : 0);
        result = 31 * result + (rowSize != null ? rowSize.hashCode() : 0);
        result = 31 * result + (diskPattern != null ? diskPattern.hashCode() : 0);
        return result;
    }

    protected TPDLdSettingsOp(String name, TPDSettingValue raid, TPDSettingValue avail, TPDSettingValue setSize,
                              TPDSettingValue stepSize, TPDSettingValue prefCh, TPDSettingValue rowSize, String diskPattern) {
        super(name);
        this.raid = raid;
        this.avail = avail;
        this.setSize = setSize;
        this.stepSize = stepSize;
        this.prefCh = prefCh;
        this.rowSize = rowSize;
        this.diskPattern = diskPattern;
    }

    /**
     * Set the raid type for the ld underlying the virtual volume. A reasonable default is chosen if not set
     * @param raid desired raid type
     */
    public void setRaid(TPDSettingValue raid) {
        this.raid = raid;
    }

    /**
     * Set the desired chunklet availability for the new backing LD. A reasonable default value is always chosen if not set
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

    public void setRowSize(TPDSettingValue rowSize) {
        this.rowSize = rowSize;
    }

    public void setDiskPattern(String diskPattern) {
        this.diskPattern = diskPattern;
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

    public TPDSettingValue getRowSize() {
        return rowSize;
    }

    public String getDiskPattern() {
        return diskPattern;
    }

    /**
     * Whether any of the ld settings has been set
     * @return true if at least one ld setting is not null
     */
    public boolean isSettingsChanged() {
        if (raid != null) {
            return true;
        }
        if (avail != null) {
            return true;
        }
        if (setSize != null) {
            return true;
        }
        if (stepSize != null) {
            return true;
        }
        if (prefCh != null) {
            return true;
        }
        if (rowSize != null) {
            return true;
        }
        if (diskPattern != null) {
            return true;
        }
        return false;
    }
}
