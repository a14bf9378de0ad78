/*
 * Describes one recorded data file from its name. The constructor splits the name into a parent
 * timestamp, a child timestamp and an operation file type. compareTo orders files by the parent
 * timestamp alone. toStringDetail reads the file on disk for its MD5, size and modification time
 * and formats them into one log line, which the hybrid connector logs as each queued file is
 * taken.
 */
package com.zennoro.inform.data.upgrade.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;

/**
 * Class is responsible for storing the directory information for disk data collection
 */
public class TPDArrayUpgradeFile implements Comparable<TPDArrayUpgradeFile> {

    private String timestamp = null;

    @Override
    public int compareTo(TPDArrayUpgradeFile o) {
        // Only the parent timestamp is compared, so files that differ only in child timestamp
        // compare as equal.
        return ( getTimestampL() == o.getTimestampL() )? 0 : ( (getTimestampL() > o.getTimestampL() )? 1 : -1) ;
    }

    private int count = 0;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestampChild() {
        return timestampChild;
    }

    public void setTimestampChild(String timestampChild) {
        this.timestampChild = timestampChild;
    }

    public TPDArrayUpgradeUtils.OpFileType getFileType() {
        return fileType;
    }

    public void setFileType(TPDArrayUpgradeUtils.OpFileType fileType) {
        this.fileType = fileType;
    }

    private String timestampChild = null;
    private TPDArrayUpgradeUtils.OpFileType fileType = null;
    private long timestampL = 0;
    private long timestampChildL = 0;

    public long getTimestampL() {
        return timestampL;
    }


    public long getTimestampChildL() {
        return timestampChildL;
    }

    public String getFilename() {
        return filename;
    }

    private String filename = null;



    /**
     * Runs of '-' or '.' separate the tokens; e.g. "1000-2000.t" gives 1000, 2000 and type "t".
     * Fewer than three tokens throw ArrayIndexOutOfBoundsException, and non-numeric timestamps
     * throw NumberFormatException.
     */
    public TPDArrayUpgradeFile(String filename) {
        String delims = "[-.]+";
        String[] tokens = filename.split(delims);

        this.timestamp      = tokens[0];
        this.timestampChild = tokens[1];
        this.fileType       = TPDArrayUpgradeUtils.stringToOpFileType(tokens[2]);
        this.timestampL     = Long.parseLong(timestamp);
        this.timestampChildL = Long.parseLong(timestampChild);
        this.filename       = filename;
        // count is per instance and starts at 0, so it is 1 after construction until setCount
        // changes it.
        count++;
    }

    public String toStringDetail(String ipAddress, int index) throws IOException {

             String file = TPDArrayUpgradeUtils.genFilepath(ipAddress, getFilename());

             String md5 = TPDArrayUpgradeUtils.md5File(file);
             Long length  = new File(file).length();

             Path filePath = Paths.get(file);
             BasicFileAttributes attr = Files.readAttributes(filePath, BasicFileAttributes.class);
             FileTime lastmodify = attr.lastModifiedTime();

             long tm = lastmodify.toMillis();
             // Integer division in whole seconds; e.g. a modification time of 1000005500 ms and a
             // child timestamp of 1000000000 give 5. The subtraction treats the child timestamp as
             // epoch milliseconds.
             Long deltaSec = (tm - this.getTimestampChildL()) / 1000;
             // Fixed widths keep the columns aligned: 3 for index and count, 60 left-justified for
             // the name, 5 for the delta and 10 for the length.
             String s = String.format("%3d count[%3d] %-60s   %s--%s  %5s  %s   %10s",
                   index, getCount(), getFilename(),
                   TPDArrayUpgradeUtils.dateString( getTimestampL()),
                   TPDArrayUpgradeUtils.dateString(getTimestampChildL()), deltaSec, md5, length.toString());

            return s;
    }

}
