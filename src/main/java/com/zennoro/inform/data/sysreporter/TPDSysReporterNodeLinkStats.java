package com.zennoro.inform.data.sysreporter;

/**
 * Node link sample with three plain values. All fields default to 0.0 until set.
 */
public class TPDSysReporterNodeLinkStats extends TPDSysReporterData {
    private static final long serialVersionUID = 1L;

    private double xcbSentPerSec;
    /**
     * This rate is stored as given. It is not derived from xcbSentPerSec and xcbSize, even though
     * those values are held alongside it.
     */
    private double kbPerSec;
    private double xcbSize;

    /**
     * @return the xcbSentPerSec
     */
    public double getXcbSentPerSec() {
        return xcbSentPerSec;
    }

    /**
     * @param xcbSentPerSec the xcbSentPerSec to set
     */
    public void setXcbSentPerSec(double xcbSentPerSec) {
        this.xcbSentPerSec = xcbSentPerSec;
    }

    /**
     * @return the kbPerSec
     */
    public double getKbPerSec() {
        return kbPerSec;
    }

    /**
     * @param kbPerSec the kbPerSec to set
     */
    public void setKbPerSec(double kbPerSec) {
        this.kbPerSec = kbPerSec;
    }

    /**
     * @return the xcbSize
     */
    public double getXcbSize() {
        return xcbSize;
    }

    /**
     * @param xcbSize the xcbSize to set
     */
    public void setXcbSize(double xcbSize) {
        this.xcbSize = xcbSize;
    }

}
