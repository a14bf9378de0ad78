/*
 * Holds one CPG space row from sysreporter: used, size and free values for user, snap, admin and
 * total space, thin and TDVV block counts, and several ratios. Most fields are filled only through
 * setters. dedupRatio and compactionRatio can also be derived from the stored block counts by the
 * two calculateAndSet methods, which must run after those counts and tdvvCount or total are set.
 * When its guard fails, each method leaves the earlier ratio in place, 0 by default.
 */
package com.zennoro.inform.data.sysreporter;

/**
 * Stores sysreporter CPG space data
 */
public class TPDSysReporterCpgSpace extends TPDSysReporterData {
    private static final long serialVersionUID = 1L;

    /**
     * Each used value pairs with the size field after it (userUsed with user, and so on); nothing
     * here checks that used stays within size or that total matches the sum of its parts.
     */
    private long userUsed;
    private long user;
    private long snapUsed;
    private long snap;
    private long adminUsed;
    private long admin;
    private long totalUsed;
    private long total;

    /**
     * Free values are stored as given, not derived from size minus used.
     */
    private long userFree;
    private long snapFree;
    private long adminFree;
    private long totalFree;

    /**
     * Set directly; no method in this class computes it from the space fields.
     */
    private double overProvRatio;
    private long growthAvail;

    private long tpvvCount;
    private long tdvvCount;

    /**
     * Inputs to calculateAndSetCompactionRatio, which divides thinVirtBlks by thinUsedBlks.
     */
    private long thinVirtBlks;
    private long thinUsedBlks;

    /**
     * Inputs to calculateAndSetDedupRatio: tdvvWrtBlks is divided by the sum of the two used
     * counts.
     */
    private long tdvvDdcUsedBlks;
    private long tdvvDdsUsedBlks;
    private long tdvvWrtBlks;

    private double compressionRatio;

    private double privateBase;

    private double privateSnap;


    private double shared;


    private double free;


    private double dataReduce;
    private double totalSpace;

    /**
     * Both start at 0 and stay 0 unless set directly or the matching calculateAndSet method finds
     * its guard true.
     */
    private double compactionRatio;
    private double dedupRatio;


    public long getUserUsed() {
        return userUsed;
    }

    public void setUserUsed(long userUsed) {
        this.userUsed = userUsed;
    }

    public long getUserFree() {
        return userFree;
    }

    public void setUserFree(long userFree) {
        this.userFree = userFree;
    }

    public long getSnapUsed() {
        return snapUsed;
    }

    public void setSnapUsed(long snapUsed) {
        this.snapUsed = snapUsed;
    }

    public long getSnapFree() {
        return snapFree;
    }

    public void setSnapFree(long snapFree) {
        this.snapFree = snapFree;
    }

    public long getAdminUsed() {
        return adminUsed;
    }

    public void setAdminUsed(long adminUsed) {
        this.adminUsed = adminUsed;
    }

    public long getAdminFree() {
        return adminFree;
    }

    public long getUser() {
        return user;
    }

    public void setUser(long user) {
        this.user = user;
    }

    public long getSnap() {
        return snap;
    }

    public void setSnap(long snap) {
        this.snap = snap;
    }

    public long getAdmin() {
        return admin;
    }

    public void setAdmin(long admin) {
        this.admin = admin;
    }

    public long getTotalFree() {
        return totalFree;
    }

    public void setTotalFree(long totalFree) {
        this.totalFree = totalFree;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public double getOverProvRatio() {
        return overProvRatio;
    }

    public void setOverProvRatio(double overProvRatio) {
        this.overProvRatio = overProvRatio;
    }

    public long getGrowthAvail() {
        return growthAvail;
    }

    public void setGrowthAvail(long growthAvail) {
        this.growthAvail = growthAvail;
    }

    public void setAdminFree(long adminFree) {
        this.adminFree = adminFree;
    }

    public long getTotalUsed() {
        return totalUsed;
    }

    public void setTotalUsed(long totalUsed) {
        this.totalUsed = totalUsed;
    }

    public long getTpvvCount() {
        return tpvvCount;
    }

    public void setTpvvCount(long tpvvCount) {
        this.tpvvCount = tpvvCount;
    }

    public long getTdvvCount() {
        return tdvvCount;
    }

    public void setTdvvCount(long tdvvCount) {
        this.tdvvCount = tdvvCount;
    }

    public long getThinVirtBlks() {
        return thinVirtBlks;
    }

    public void setThinVirtBlks(long thinVirtBlks) {
        this.thinVirtBlks = thinVirtBlks;
    }

    public long getThinUsedBlks() {
        return thinUsedBlks;
    }

    public void setThinUsedBlks(long thinUsedBlks) {
        this.thinUsedBlks = thinUsedBlks;
    }

    public long getTdvvDdcUsedBlks() {
        return tdvvDdcUsedBlks;
    }

    public void setTdvvDdcUsedBlks(long tdvvDdcUsedBlks) {
        this.tdvvDdcUsedBlks = tdvvDdcUsedBlks;
    }

    public long getTdvvDdsUsedBlks() {
        return tdvvDdsUsedBlks;
    }

    public void setTdvvDdsUsedBlks(long tdvvDdsUsedBlks) {
        this.tdvvDdsUsedBlks = tdvvDdsUsedBlks;
    }

    public long getTdvvWrtBlks() {
        return tdvvWrtBlks;
    }

    public void setTdvvWrtBlks(long tdvvWrtBlks) {
        this.tdvvWrtBlks = tdvvWrtBlks;
    }

    public double getCompressionRatio() {
        return compressionRatio;
    }

    public void setCompressionRatio(double compressionRatio) {
        this.compressionRatio = compressionRatio;
    }

    public double getPrivateBase() {
        return privateBase;
    }

    public void setPrivateBase(double privateBase) {
        this.privateBase = privateBase;
    }

    public double getPrivateSnap() {
        return privateSnap;
    }

    public void setPrivateSnap(double privateSnap) {
        this.privateSnap = privateSnap;
    }

    public double getShared() {
        return shared;
    }

    public void setShared(double shared) {
        this.shared = shared;
    }

    public double getFree() {
        return free;
    }

    public void setFree(double free) {
        this.free = free;
    }

    public double getDataReduce() {
        return dataReduce;
    }

    public void setDataReduce(double dataReduce) {
        this.dataReduce = dataReduce;
    }

    public double getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(double totalSpace) {
        this.totalSpace = totalSpace;
    }

    public void setCompactionRatio(double compactionRatio) {
        this.compactionRatio = compactionRatio;
    }

    public void setDedupRatio(double dedupRatio) {
        this.dedupRatio = dedupRatio;
    }

    public double getCompactionRatio() {
        return compactionRatio;
    }

    public double getDedupRatio() {
        return dedupRatio;
    }

    // ########################## Derived Calculations
    // Dedup Ratio = tdvvWrtBlks / (tdvvDdcUsedBlks + tdvvDdsUsedBlks), only set if tdvvCount > 0 and the divisor is non-zero
    public void calculateAndSetDedupRatio() {
        // Needs at least one TDVV and a non-zero divisor. For example, tdvvWrtBlks 300 with
        // tdvvDdcUsedBlks 100 and tdvvDdsUsedBlks 50 gives dedupRatio 300 / 150 = 2.0.
        if (tdvvCount > 0 && ((tdvvDdcUsedBlks + tdvvDdsUsedBlks) != 0)) {
            //This is calculated in terms of blocks, rather than MB
            this.dedupRatio = ((double) (tdvvWrtBlks)) / (tdvvDdcUsedBlks + tdvvDdsUsedBlks);
        }
    }

    // Compaction Ratio = thinVirtBlks / thinUsedBlks, only set if total > 0 and thinUsedBlks is non-zero
    public void calculateAndSetCompactionRatio() {
        // Gated on total, not on a thin volume count, so a row with total 0 keeps its earlier
        // ratio even when thin block counts are set.
        if ((this.total > 0) && (this.thinUsedBlks != 0)) {
            //This is calculated in terms of blocks, rather than MB
            this.compactionRatio = ((double) this.thinVirtBlks / this.thinUsedBlks);
        }
    }
}
