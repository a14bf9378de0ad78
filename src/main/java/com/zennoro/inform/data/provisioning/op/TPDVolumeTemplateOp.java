/*
 * Abstract base for volume template operations that holds the template values shared by the user
 * space and copy space settings. Every component starts as null, meaning not set. The full
 * constructor fills seven of them, and the CPG, warning and limit values are filled only by
 * setters or by subclasses, since those fields are protected. Getters return the stored objects
 * unchanged, except getUserSizeMB, which converts the user size.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.provisioning.TPDTemplateValueBool;
import com.zennoro.inform.data.provisioning.TPDTemplateValueEnum;
import com.zennoro.inform.data.provisioning.TPDTemplateValueNumber;
import com.zennoro.inform.data.provisioning.TPDTemplateValueString;
import com.zennoro.inform.util.TPDCapacityUnit;

/**
 * Custom volume template containing op fields that are common for CPG user and
 * copy settings.
 */
public abstract class TPDVolumeTemplateOp extends TPDTemplateOp {

    /**
     * Fixed serial version, so serialized forms stay readable; changing it makes earlier
     * serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -2300333248485515428L;
    /**
     * A null component means "not set"; its getter returns null and leaves it to the caller to
     * handle.
     */
    private TPDTemplateValueEnum tpType = null;
    private TPDTemplateValueBool staleSnapshot = null;
    private TPDTemplateValueBool oneHost = null;
    private TPDTemplateValueNumber spt = null;
    private TPDTemplateValueNumber hpc = null;
    private TPDTemplateValueNumber ssz = null;

    // Initialized during creation
    private TPDTemplateValueNumber userSize = null;
    // CPG for user space
    protected TPDTemplateValueString userCpg = null;
    // User warning
    protected TPDTemplateValueNumber userWarn = null;
    // User limit
    protected TPDTemplateValueNumber userLimit = null;
    // CPG for copy space
    protected TPDTemplateValueString copyCpg = null;
    // User copy warning
    protected TPDTemplateValueNumber copyWarn = null;
    // User copy limit
    protected TPDTemplateValueNumber copyLimit = null;

    /**
     * Leaves every component null, so callers must fill the needed values through the setters
     * before use.
     */
    protected TPDVolumeTemplateOp() {
        super();
    }

    protected TPDVolumeTemplateOp(String name, String description, boolean notListedPropsRO, TPDTemplateValueEnum tpType,
            TPDTemplateValueNumber userSize, TPDTemplateValueBool staleSnapshot, TPDTemplateValueBool oneHost,
            TPDTemplateValueNumber spt, TPDTemplateValueNumber hpc, TPDTemplateValueNumber ssz) {
        // Name, description and the read-only flag for unlisted properties are kept by the
        // superclass; only the components are stored here.
        super(name, description, notListedPropsRO);
        this.tpType = tpType;
        this.staleSnapshot = staleSnapshot;
        this.oneHost = oneHost;
        this.spt = spt;
        this.hpc = hpc;
        this.ssz = ssz;
        // userCpg, userWarn, userLimit, copyCpg, copyWarn and copyLimit are not parameters, so
        // they stay null here.
        this.userSize = userSize;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Setters for template components
    // ////////////////////////////////////////////////////////////////////////

    public void setTpType(TPDTemplateValueEnum tpType) {
        this.tpType = tpType;
    }

    public void setStaleSnapshot(TPDTemplateValueBool staleSnapshot) {
        this.staleSnapshot = staleSnapshot;
    }

    public void setOneHost(TPDTemplateValueBool oneHost) {
        this.oneHost = oneHost;
    }

    public void setSpt(TPDTemplateValueNumber spt) {
        this.spt = spt;
    }

    public void setHpc(TPDTemplateValueNumber hpc) {
        this.hpc = hpc;
    }

    public void setSsz(TPDTemplateValueNumber ssz) {
        this.ssz = ssz;
    }

    public void setUserSize(TPDTemplateValueNumber userSize) {
        this.userSize = userSize;
    }

    public void setUserCpg(TPDTemplateValueString userCpg) {
        this.userCpg = userCpg;
    }

    public void setUserWarn(TPDTemplateValueNumber userWarn) {
        this.userWarn = userWarn;
    }

    public void setUserLimit(TPDTemplateValueNumber userLimit) {
        this.userLimit = userLimit;
    }

    public void setCopyCpg(TPDTemplateValueString copyCpg) {
        this.copyCpg = copyCpg;
    }

    public void setCopyWarn(TPDTemplateValueNumber copyWarn) {
        this.copyWarn = copyWarn;
    }

    public void setCopyLimit(TPDTemplateValueNumber copyLimit) {
        this.copyLimit = copyLimit;
    }

    // ////////////////////////////////////////////////////////////////////////
    // Getters for template components
    // ////////////////////////////////////////////////////////////////////////

    public TPDTemplateValueEnum getTpType() {
        return tpType;
    }

    public TPDTemplateValueBool getStaleSnapshot() {
        return staleSnapshot;
    }

    public TPDTemplateValueBool getOneHost() {
        return oneHost;
    }

    public TPDTemplateValueNumber getSpt() {
        return spt;
    }

    public TPDTemplateValueNumber getHpc() {
        return hpc;
    }

    public TPDTemplateValueNumber getSsz() {
        return ssz;
    }

    public TPDTemplateValueNumber getUserSize() {
        return userSize;
    }

    public long getUserSizeMB() {
        // Returns -1 when no size is set, so callers can tell a missing size from a real converted
        // value.
        if (userSize == null) {
            return -1;
        }
        // The stored value is read as bytes and converted to megabytes by TPDCapacityUnit.
        return TPDCapacityUnit.MB.valueOf(userSize.getValue(), TPDCapacityUnit.B);
    }

    public TPDTemplateValueString getUserCpg() {
        return userCpg;
    }

    public TPDTemplateValueNumber getUserWarn() {
        return userWarn;
    }

    public TPDTemplateValueNumber getUserLimit() {
        return userLimit;
    }

    public TPDTemplateValueString getCopyCpg() {
        return copyCpg;
    }

    public TPDTemplateValueNumber getCopyWarn() {
        return copyWarn;
    }

    public TPDTemplateValueNumber getCopyLimit() {
        return copyLimit;
    }
}
