/*
 * Holds four host VLUN summary figures that are set once in the constructor and afterwards only
 * read, since there are no setters.
 */
package com.zennoro.inform.data.host;

public class TPDHostsVlunSummary {

    private int maxLunsPerHost = 0;
    private float totalActiveLuns = 0L;
    private long maxExportedSizePerHost = 0;
    private long totalExportedSize = 0;

    /**
     * Stores each argument exactly as given, with no range or sign checks.
     */
    public TPDHostsVlunSummary(int maxLunsPerHost, float totalActiveLuns, long maxExportedSizePerHost, long totalExportedSize) {
        this.maxLunsPerHost = maxLunsPerHost;
        this.totalActiveLuns = totalActiveLuns;
        this.maxExportedSizePerHost = maxExportedSizePerHost;
        this.totalExportedSize = totalExportedSize;
    }

    public int getMaxLunsPerHost() {
        return maxLunsPerHost;
    }

    public float getTotalActiveLuns() {
        return totalActiveLuns;
    }

    public long getMaxExportedSizePerHost() {
        return maxExportedSizePerHost;
    }

    public long getTotalExportedSize() {
        return totalExportedSize;
    }
}
