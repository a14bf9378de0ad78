/*
 * Holds a frame count and a byte count, as doubles rather than longs. Both stay -1 until set, so
 * -1 means the setter never ran.
 */
package com.zennoro.inform.data.stats;

public class TPDFCoECounts {

    private double frames = -1d;

    private double bytes = -1d;

    public TPDFCoECounts() {}

    public void setFrames(double frames) {
        this.frames = frames;
    }

    public void setBytes(double bytes) {
        this.bytes = bytes;
    }

    public double getFrames() {
        return frames;
    }

    public double getBytes() {
        return bytes;
    }

}
