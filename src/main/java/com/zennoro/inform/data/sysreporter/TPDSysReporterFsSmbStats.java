package com.zennoro.inform.data.sysreporter;

/**
 * The ACTUAL POJO for storing and conveying Filesystem's SMB stats.
 *
 */
public class TPDSysReporterFsSmbStats extends TPDSysReporterData {

    /**
     * Java serialization matches this value; changing it stops instances serialized under the old
     * value from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * TPD SMB stats.
     *
     */
    // recorded read and write sample counts and sums
    private double readSampleRecorded;
    /**
     * readSumRecorded pairs with readSampleRecorded, and a per-sample mean is sum / samples, for
     * example 600 / 4 = 150. With zero samples, double division gives NaN or Infinity and does not
     * throw.
     */
    private double readSumRecorded;
    private double writeSampleRecorded;
    /**
     * The write sum and sample count pair up the same way, and they are set independently of the
     * read pair.
     */
    private double writeSumRecorded;

    // maximum and current counts of connections, open files, sessions and tree connects
    private double maxConnections;
    /**
     * Each maximum and its current count are separate fields with separate setters. Nothing keeps
     * openFiles at or below maxOpenFiles, so a reading such as 12 current against 10 maximum is
     * stored as given.
     */
    private double maxOpenFiles;
    private double maxSessions;
    private double maxTreeConnects;
    /**
     * These counts are doubles, so a fractional value such as 2.5 connections is accepted; callers
     * needing whole numbers round on their own.
     */
    private double connections;
    private double openFiles;
    private double sessions;
    private double treeConnects;

    /**
     * @return the readSampleRecorded
     */
    public double getReadSampleRecorded() {
        return this.readSampleRecorded;
    }

    /**
     * @param the readSampleRecorded to set
     */
    public void setReadSampleRecorded(double readSampleRecorded) {
        this.readSampleRecorded = readSampleRecorded;
    }

    /**
     * @return the readSumRecorded
     */
    public double getReadSumRecorded() {
        return this.readSumRecorded;
    }

    /**
     * @param the readSumRecorded to set
     */
    public void setReadSumRecorded(double readSumRecorded) {
        this.readSumRecorded = readSumRecorded;
    }

    /**
     * @return the writeSampleRecorded
     */
    public double getWriteSampleRecorded() {
        return this.writeSampleRecorded;
    }

    /**
     * @param the writeSampleRecorded to set
     */
    public void setWriteSampleRecorded(double writeSampleRecorded) {
        this.writeSampleRecorded = writeSampleRecorded;
    }

    /**
     * @return the writeSumRecorded
     */
    public double getWriteSumRecorded() {
        return this.writeSumRecorded;
    }

    /**
     * @param the writeSumRecorded to set
     */
    public void setWriteSumRecorded(double writeSumRecorded) {
        this.writeSumRecorded = writeSumRecorded;
    }

    /**
     * @return the maxConnections
     */
    public double getMaxConnections() {
        return this.maxConnections;
    }

    /**
     * @param the maxConnections to set
     */
    public void setMaxConnections(double maxConnections) {
        this.maxConnections = maxConnections;
    }

    /**
     * @return the maxOpenFiles
     */
    public double getMaxOpenFiles() {
        return this.maxOpenFiles;
    }

    /**
     * @param the maxOpenFiles to set
     */
    public void setMaxOpenFiles(double maxOpenFiles) {
        this.maxOpenFiles = maxOpenFiles;
    }

    /**
     * @return the maxSessions
     */
    public double getMaxSessions() {
        return this.maxSessions;
    }

    /**
     * @param the maxSessions to set
     */
    public void setMaxSessions(double maxSessions) {
        this.maxSessions = maxSessions;
    }

    /**
     * @return the maxTreeConnects
     */
    public double getMaxTreeConnects() {
        return this.maxTreeConnects;
    }

    /**
     * @param the maxTreeConnects to set
     */
    public void setMaxTreeConnects(double maxTreeConnects) {
        this.maxTreeConnects = maxTreeConnects;
    }

    /**
     * @return the connections
     */
    public double getConnections() {
        return this.connections;
    }

    /**
     * @param the connections to set
     */
    public void setConnections(double connections) {
        this.connections = connections;
    }
    
    /**
     * @return the openFiles
     */
    public double getOpenFiles() {
        return this.openFiles;
    }

    /**
     * @param the openFiles to set
     */
    public void setOpenFiles(double openFiles) {
        this.openFiles = openFiles;
    }
    
    /**
     * @return the sessions
     */
    public double getSessions() {
        return this.sessions;
    }

    /**
     * @param the sessions to set
     */
    public void setSessions(double sessions) {
        this.sessions = sessions;
    }
  
    /**
     * @return the treeConnects
     */
    public double getTreeConnects() {
        return this.treeConnects;
    }

    /**
     * @param the treeConnects to set
     */
    public void setTreeConnects(double treeConnects) {
        this.treeConnects = treeConnects;
    }

}
