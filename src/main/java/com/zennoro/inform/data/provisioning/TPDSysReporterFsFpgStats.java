package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.data.sysreporter.TPDSysReporterData;

/**
 * Statistics record where every field starts at 0.0, so a value never set reads the same as a
 * reported zero.
 */
public class TPDSysReporterFsFpgStats extends TPDSysReporterData {
    
    private static final long serialVersionUID = 1L;
        
    /**
     * Counts are held as doubles, so whole values above 2^53 lose exactness.
     */
    private double creates;     /* Total creates of File Systems */
    private double errors;      /* Total number of errors */
    private double freeBlocks;  /* Total number of free File System blocks */
    private double numBytesRead;/* Number of bytes read */
    private double numBytesWritten;/* Number of bytes written */
    private double numReads;    /* Number of File System read requests */
    private double numWrites;   /* Number of File System write requests */
    /**
     * No unit for the latencies is fixed in this class.
     */
    private double readLatency; /* Average read latency */
    private double removes;     /* Total removes of File Systems */
    private double totalBlocks; /* Total number of File System blocks */
    private double writeLatency;/* Average write latency */

    public double getCreates() {
        return creates;
    }

    /**
     * Setters accept any value, including negative numbers and NaN.
     */
    public void setCreates(double creates) {
        this.creates = creates;
    }

    public double getErrors() {
        return errors;
    }

    public void setErrors(double errors) {
        this.errors = errors;
    }

    public double getFreeBlocks() {
        return freeBlocks;
    }

    public void setFreeBlocks(double freeBlocks) {
        this.freeBlocks = freeBlocks;
    }

    public double getNumBytesRead() {
        return numBytesRead;
    }

    public void setNumBytesRead(double numBytesRead) {
        this.numBytesRead = numBytesRead;
    }

    public double getNumBytesWritten() {
        return numBytesWritten;
    }

    public void setNumBytesWritten(double numBytesWritten) {
        this.numBytesWritten = numBytesWritten;
    }

    public double getNumReads() {
        return numReads;
    }

    public void setNumReads(double numReads) {
        this.numReads = numReads;
    }

    public double getNumWrites() {
        return numWrites;
    }

    public void setNumWrites(double numWrites) {
        this.numWrites = numWrites;
    }

    public double getReadLatency() {
        return readLatency;
    }

    public void setReadLatency(double readLatency) {
        this.readLatency = readLatency;
    }

    public double getRemoves() {
        return removes;
    }

    public void setRemoves(double removes) {
        this.removes = removes;
    }

    public double getTotalBlocks() {
        return totalBlocks;
    }

    public void setTotalBlocks(double totalBlocks) {
        this.totalBlocks = totalBlocks;
    }

    public double getWriteLatency() {
        return writeLatency;
    }

    public void setWriteLatency(double writeLatency) {
        this.writeLatency = writeLatency;
    }
    
}
