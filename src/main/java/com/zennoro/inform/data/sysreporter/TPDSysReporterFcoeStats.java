/*
 * Holds FCoE frame rates and kbS rates for one sysreporter line, each split into receive, transmit
 * and combined values. All are primitive doubles that default to 0, so an unset rate looks the
 * same as a measured zero.
 */
package com.zennoro.inform.data.sysreporter;

public class TPDSysReporterFcoeStats extends TPDSysReporterData {
    private static final long serialVersionUID = 1L;

    private double framesRxPerSec;
    private double framesTxPerSec;
    /**
     * Stored independently; nothing checks that it equals framesRxPerSec plus framesTxPerSec, and
     * the same holds for kbSTotalRxTxPerSec.
     */
    private double framesTotalRxTxPerSec;
    private double kbSRxPerSec;
    private double kbSTxPerSec;
    private double kbSTotalRxTxPerSec;

    public double getFramesRxPerSec() {
        return framesRxPerSec;
    }

    public void setFramesRxPerSec(double framesRxPerSec) {
        this.framesRxPerSec = framesRxPerSec;
    }

    public double getFramesTxPerSec() {
        return framesTxPerSec;
    }

    public void setFramesTxPerSec(double framesTxPerSec) {
        this.framesTxPerSec = framesTxPerSec;
    }

    public double getFramesTotalRxTxPerSec() {
        return framesTotalRxTxPerSec;
    }

    public void setFramesTotalRxTxPerSec(double framesTotalRxTxPerSec) {
        this.framesTotalRxTxPerSec = framesTotalRxTxPerSec;
    }

    public double getKbSRxPerSec() {
        return kbSRxPerSec;
    }

    public void setKbSRxPerSec(double kbSRxPerSec) {
        this.kbSRxPerSec = kbSRxPerSec;
    }

    public double getKbSTxPerSec() {
        return kbSTxPerSec;
    }

    public void setKbSTxPerSec(double kbSTxPerSec) {
        this.kbSTxPerSec = kbSTxPerSec;
    }

    public double getKbSTotalRxTxPerSec() {
        return kbSTotalRxTxPerSec;
    }

    public void setKbSTotalRxTxPerSec(double kbSTotalRxTxPerSec) {
        this.kbSTotalRxTxPerSec = kbSTotalRxTxPerSec;
    }
}
