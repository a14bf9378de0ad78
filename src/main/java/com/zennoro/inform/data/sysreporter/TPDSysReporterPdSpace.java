/*
 * Holds ten long counters for one record: five for normal space and five for spare space. Each
 * group is split the same way, into used (OK, failed) and available (clean, dirty, failed). Every
 * getter and setter reads or writes one field directly with no check, so negative values are kept
 * as given and an unset counter reads as 0. No totals are derived here, so a caller summing a
 * group's five counters does that itself and must allow for long overflow.
 */
package com.zennoro.inform.data.sysreporter;

public class TPDSysReporterPdSpace extends TPDSysReporterData {
    private static final long serialVersionUID = 1L;

    /**
     * Normal-space counters; the spare-space fields below repeat the same five categories under
     * the spare prefix.
     */
    private long normalUsedOK;
    private long normalUsedFail;
    private long normalAvailClean;
    private long normalAvailDirty;
    private long normalAvailFail;
    private long spareUsedOK;
    private long spareUsedFail;
    private long spareAvailClean;
    private long spareAvailDirty;
    private long spareAvailFail;

    public long getNormalUsedOK() {
        return normalUsedOK;
    }

    public void setNormalUsedOK(long normalUsedOK) {
        this.normalUsedOK = normalUsedOK;
    }

    public long getNormalUsedFail() {
        return normalUsedFail;
    }

    public void setNormalUsedFail(long normalUsedFail) {
        this.normalUsedFail = normalUsedFail;
    }

    public long getNormalAvailClean() {
        return normalAvailClean;
    }

    public void setNormalAvailClean(long normalAvailClean) {
        this.normalAvailClean = normalAvailClean;
    }

    public long getNormalAvailDirty() {
        return normalAvailDirty;
    }

    public void setNormalAvailDirty(long normalAvailDirty) {
        this.normalAvailDirty = normalAvailDirty;
    }

    public long getNormalAvailFail() {
        return normalAvailFail;
    }

    public void setNormalAvailFail(long normalAvailFail) {
        this.normalAvailFail = normalAvailFail;
    }

    public long getSpareUsedOK() {
        return spareUsedOK;
    }

    public void setSpareUsedOK(long spareUsedOK) {
        this.spareUsedOK = spareUsedOK;
    }

    public long getSpareUsedFail() {
        return spareUsedFail;
    }

    public void setSpareUsedFail(long spareUsedFail) {
        this.spareUsedFail = spareUsedFail;
    }

    public long getSpareAvailClean() {
        return spareAvailClean;
    }

    public void setSpareAvailClean(long spareAvailClean) {
        this.spareAvailClean = spareAvailClean;
    }

    public long getSpareAvailDirty() {
        return spareAvailDirty;
    }

    public void setSpareAvailDirty(long spareAvailDirty) {
        this.spareAvailDirty = spareAvailDirty;
    }

    public long getSpareAvailFail() {
        return spareAvailFail;
    }

    public void setSpareAvailFail(long spareAvailFail) {
        this.spareAvailFail = spareAvailFail;
    }

}
