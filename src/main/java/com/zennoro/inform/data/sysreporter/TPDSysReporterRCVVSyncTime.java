/*
 * Holds a timeout, an async flag and a sync time computed from those two.
 */
package com.zennoro.inform.data.sysreporter;

public class TPDSysReporterRCVVSyncTime extends TPDSysReporterData {

    private double timeOut;
    private double syncTime;
    private int async;

    public double getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(double timeOut) {
        this.timeOut = timeOut;
    }

    public double getSyncTime() {
        return syncTime;
    }

    public int getAsync() {
        return async;
    }

    public void setAsync(int async) {
        this.async = async;
    }

    /**
     * @param xtime if async is 0, then timeOut is in seconds.
     */
    public void setSyncTime(double xtime) {

        // Reads the current timeOut and async, so set both first. With timeOut 30, async 0 and
        // xtime 100 the result is 70; with timeOut 3000 and nonzero async it is 3.0 and xtime is
        // ignored; a timeOut of 0 or less is copied as is.
        if (timeOut > 0) {
            if (async == 0) {
                syncTime = xtime - timeOut;
            } else {
                syncTime = (timeOut / 1000);
            }
        } else {
            syncTime = timeOut;
        }
    }

}
