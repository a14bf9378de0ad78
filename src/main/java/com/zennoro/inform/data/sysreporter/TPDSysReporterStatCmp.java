package com.zennoro.inform.data.sysreporter;

/**
 * Cache memory statistics sample. All values are stored exactly as supplied, and none is computed
 * from another field here.
 */
public class TPDSysReporterStatCmp extends TPDSysReporterData {
    private static final long serialVersionUID = 1L;

    private double readHitsPsec;
    private double readMissPsec;
    /**
     * readPsec is not computed as readHitsPsec + readMissPsec. Callers that need the two to agree
     * must set them together.
     */
    private double readPsec;
    /**
     * This value is stored directly, not derived from the hit and read rates, so it may not equal
     * readHitsPsec / readPsec * 100.
     */
    private double readHitPercent;
    private double writeHitsPsec;
    private double writeMissPsec;
    /**
     * writePsec is likewise independent of the write hit and miss rates.
     */
    private double writePsec;
    /**
     * The stored write hit percentage is not checked against the rates. For example, 40 hits out
     * of 50 writes per second would be 80 only if the caller sets it that way.
     */
    private double writeHitPercent;
    private double accessPsec;
    private double lockBlockPsec;
    /**
     * The page fields are a breakdown of cache pages by state. They are stored independently, and
     * no sum or total is enforced across them.
     */
    private double pageFree;
    private double pageClean;
    private double pageWrite1;
    private double pageWriten;
    private double pageWriteSched;
    private double pageWriting;
    private double pageRecov;
    /**
     * The delayAck, dirtyPages and maxDirtyPages groups each have one field per disk class, using
     * the same five suffixes. Adding a class means adding a field to every group.
     */
    private double delayAckNL;
    private double delayAckFC10;
    private double delayAckFC15;
    private double delayAckSSD100;
    private double delayAckSSD150;
    private double dirtyPagesNL;
    private double dirtyPagesFC10;
    private double dirtyPagesFC15;
    private double dirtyPagesSSD100;
    private double dirtyPagesSSD150;
    /**
     * The max values are not compared with the dirtyPages values, so nothing here prevents a dirty
     * count from exceeding its max.
     */
    private double maxDirtyPagesNL;
    private double maxDirtyPagesFC10;
    private double maxDirtyPagesFC15;
    private double maxDirtyPagesSSD100;
    private double maxDirtyPagesSSD150;

    /**
     * @return the readHitsPsec
     */
    public double getReadHitsPsec() {
        return readHitsPsec;
    }

    /**
     * @param readHitsPsec the readHitsPsec to set
     */
    public void setReadHitsPsec(double readHitsPsec) {
        this.readHitsPsec = readHitsPsec;
    }

    /**
     * @return the readMissPsec
     */
    public double getReadMissPsec() {
        return readMissPsec;
    }

    /**
     * @param readMissPsec the readMissPsec to set
     */
    public void setReadMissPsec(double readMissPsec) {
        this.readMissPsec = readMissPsec;
    }

    /**
     * @return the readPsec
     */
    public double getReadPsec() {
        return readPsec;
    }

    /**
     * @param readPsec the readPsec to set
     */
    public void setReadPsec(double readPsec) {
        this.readPsec = readPsec;
    }

    /**
     * @return the readHitPercent
     */
    public double getReadHitPercent() {
        return readHitPercent;
    }

    /**
     * @param readHitPercent the readHitPercent to set
     */
    public void setReadHitPercent(double readHitPercent) {
        this.readHitPercent = readHitPercent;
    }

    /**
     * @return the writeHitsPsec
     */
    public double getWriteHitsPsec() {
        return writeHitsPsec;
    }

    /**
     * @param writeHitsPsec the writeHitsPsec to set
     */
    public void setWriteHitsPsec(double writeHitsPsec) {
        this.writeHitsPsec = writeHitsPsec;
    }

    /**
     * @return the writeMissPsec
     */
    public double getWriteMissPsec() {
        return writeMissPsec;
    }

    /**
     * @param writeMissPsec the writeMissPsec to set
     */
    public void setWriteMissPsec(double writeMissPsec) {
        this.writeMissPsec = writeMissPsec;
    }

    /**
     * @return the writePsec
     */
    public double getWritePsec() {
        return writePsec;
    }

    /**
     * @param writePsec the writePsec to set
     */
    public void setWritePsec(double writePsec) {
        this.writePsec = writePsec;
    }

    /**
     * @return the writeHitPercent
     */
    public double getWriteHitPercent() {
        return writeHitPercent;
    }

    /**
     * @param writeHitPercent the writeHitPercent to set
     */
    public void setWriteHitPercent(double writeHitPercent) {
        this.writeHitPercent = writeHitPercent;
    }

    /**
     * @return the accessPsec
     */
    public double getAccessPsec() {
        return accessPsec;
    }

    /**
     * @param accessPsec the accessPsec to set
     */
    public void setAccessPsec(double accessPsec) {
        this.accessPsec = accessPsec;
    }

    /**
     * @return the lockBlockPsec
     */
    public double getLockBlockPsec() {
        return lockBlockPsec;
    }

    /**
     * @param lockBlockPsec the lockBlockPsec to set
     */
    public void setLockBlockPsec(double lockBlockPsec) {
        this.lockBlockPsec = lockBlockPsec;
    }

    /**
     * @return the pageFree
     */
    public double getPageFree() {
        return pageFree;
    }

    /**
     * @param pageFree the pageFree to set
     */
    public void setPageFree(double pageFree) {
        this.pageFree = pageFree;
    }

    /**
     * @return the pageClean
     */
    public double getPageClean() {
        return pageClean;
    }

    /**
     * @param pageClean the pageClean to set
     */
    public void setPageClean(double pageClean) {
        this.pageClean = pageClean;
    }

    /**
     * @return the pageWrite1
     */
    public double getPageWrite1() {
        return pageWrite1;
    }

    /**
     * @param pageWrite1 the pageWrite1 to set
     */
    public void setPageWrite1(double pageWrite1) {
        this.pageWrite1 = pageWrite1;
    }

    /**
     * @return the pageWriten
     */
    public double getPageWriten() {
        return pageWriten;
    }

    /**
     * @param pageWriten the pageWriten to set
     */
    public void setPageWriten(double pageWriten) {
        this.pageWriten = pageWriten;
    }

    /**
     * @return the pageWriteSched
     */
    public double getPageWriteSched() {
        return pageWriteSched;
    }

    /**
     * @param pageWriteSched the pageWriteSched to set
     */
    public void setPageWriteSched(double pageWriteSched) {
        this.pageWriteSched = pageWriteSched;
    }

    /**
     * @return the pageWriting
     */
    public double getPageWriting() {
        return pageWriting;
    }

    /**
     * @param pageWriting the pageWriting to set
     */
    public void setPageWriting(double pageWriting) {
        this.pageWriting = pageWriting;
    }

    /**
     * @return the pageRecov
     */
    public double getPageRecov() {
        return pageRecov;
    }

    /**
     * @param pageRecov the pageRecov to set
     */
    public void setPageRecov(double pageRecov) {
        this.pageRecov = pageRecov;
    }

    /**
     * @return the delayAckNL
     */
    public double getDelayAckNL() {
        return delayAckNL;
    }

    /**
     * @param delayAckNL the delayAckNL to set
     */
    public void setDelayAckNL(double delayAckNL) {
        this.delayAckNL = delayAckNL;
    }

    /**
     * @return the delayAckFC10
     */
    public double getDelayAckFC10() {
        return delayAckFC10;
    }

    /**
     * @param delayAckFC10 the delayAckFC10 to set
     */
    public void setDelayAckFC10(double delayAckFC10) {
        this.delayAckFC10 = delayAckFC10;
    }

    /**
     * @return the delayAckFC15
     */
    public double getDelayAckFC15() {
        return delayAckFC15;
    }

    /**
     * @param delayAckFC15 the delayAckFC15 to set
     */
    public void setDelayAckFC15(double delayAckFC15) {
        this.delayAckFC15 = delayAckFC15;
    }

    /**
     * @return the delayAckSSD100
     */
    public double getDelayAckSSD100() {
        return delayAckSSD100;
    }

    /**
     * @param delayAckSSD100 the delayAckSSD100 to set
     */
    public void setDelayAckSSD100(double delayAckSSD100) {
        this.delayAckSSD100 = delayAckSSD100;
    }

    /**
     * @return the delayAckSSD150
     */
    public double getDelayAckSSD150() {
        return delayAckSSD150;
    }

    /**
     * @param delayAckSSD150 the delayAckSSD150 to set
     */
    public void setDelayAckSSD150(double delayAckSSD150) {
        this.delayAckSSD150 = delayAckSSD150;
    }

    /**
     * @return the dirtyPagesNL
     */
    public double getDirtyPagesNL() {
        return dirtyPagesNL;
    }

    /**
     * @param dirtyPagesNL the dirtyPagesNL to set
     */
    public void setDirtyPagesNL(double dirtyPagesNL) {
        this.dirtyPagesNL = dirtyPagesNL;
    }

    /**
     * @return the dirtyPagesFC10
     */
    public double getDirtyPagesFC10() {
        return dirtyPagesFC10;
    }

    /**
     * @param dirtyPagesFC10 the dirtyPagesFC10 to set
     */
    public void setDirtyPagesFC10(double dirtyPagesFC10) {
        this.dirtyPagesFC10 = dirtyPagesFC10;
    }

    /**
     * @return the dirtyPagesFC15
     */
    public double getDirtyPagesFC15() {
        return dirtyPagesFC15;
    }

    /**
     * @param dirtyPagesFC15 the dirtyPagesFC15 to set
     */
    public void setDirtyPagesFC15(double dirtyPagesFC15) {
        this.dirtyPagesFC15 = dirtyPagesFC15;
    }

    /**
     * @return the dirtyPagesSSD100
     */
    public double getDirtyPagesSSD100() {
        return dirtyPagesSSD100;
    }

    /**
     * @param dirtyPagesSSD100 the dirtyPagesSSD100 to set
     */
    public void setDirtyPagesSSD100(double dirtyPagesSSD100) {
        this.dirtyPagesSSD100 = dirtyPagesSSD100;
    }

    /**
     * @return the dirtyPagesSSD150
     */
    public double getDirtyPagesSSD150() {
        return dirtyPagesSSD150;
    }

    /**
     * @param dirtyPagesSSD150 the dirtyPagesSSD150 to set
     */
    public void setDirtyPagesSSD150(double dirtyPagesSSD150) {
        this.dirtyPagesSSD150 = dirtyPagesSSD150;
    }

    /**
     * @return the maxDirtyPagesNL
     */
    public double getMaxDirtyPagesNL() {
        return maxDirtyPagesNL;
    }

    /**
     * @param maxDirtyPagesNL the maxDirtyPagesNL to set
     */
    public void setMaxDirtyPagesNL(double maxDirtyPagesNL) {
        this.maxDirtyPagesNL = maxDirtyPagesNL;
    }

    /**
     * @return the maxDirtyPagesFC10
     */
    public double getMaxDirtyPagesFC10() {
        return maxDirtyPagesFC10;
    }

    /**
     * @param maxDirtyPagesFC10 the maxDirtyPagesFC10 to set
     */
    public void setMaxDirtyPagesFC10(double maxDirtyPagesFC10) {
        this.maxDirtyPagesFC10 = maxDirtyPagesFC10;
    }

    /**
     * @return the maxDirtyPagesFC15
     */
    public double getMaxDirtyPagesFC15() {
        return maxDirtyPagesFC15;
    }

    /**
     * @param maxDirtyPagesFC15 the maxDirtyPagesFC15 to set
     */
    public void setMaxDirtyPagesFC15(double maxDirtyPagesFC15) {
        this.maxDirtyPagesFC15 = maxDirtyPagesFC15;
    }

    /**
     * @return the maxDirtyPagesSSD100
     */
    public double getMaxDirtyPagesSSD100() {
        return maxDirtyPagesSSD100;
    }

    /**
     * @param maxDirtyPagesSSD100 the maxDirtyPagesSSD100 to set
     */
    public void setMaxDirtyPagesSSD100(double maxDirtyPagesSSD100) {
        this.maxDirtyPagesSSD100 = maxDirtyPagesSSD100;
    }

    /**
     * @return the maxDirtyPagesSSD150
     */
    public double getMaxDirtyPagesSSD150() {
        return maxDirtyPagesSSD150;
    }

    /**
     * @param maxDirtyPagesSSD150 the maxDirtyPagesSSD150 to set
     */
    public void setMaxDirtyPagesSSD150(double maxDirtyPagesSSD150) {
        this.maxDirtyPagesSSD150 = maxDirtyPagesSSD150;
    }

}
