/*
 * Snapshot of one file system segment: name, number, check state, read-only flag, type, domain,
 * file set, capacity and file counts, and on-disk version and state. It can be filled all at once
 * through the fifteen-argument constructor or field by field through setters. equalProperties
 * compares all fifteen fields, and toString prints them on one line.
 */
package com.zennoro.inform.data.file;

import com.zennoro.inform.data.base.TPDBaseObject;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFileSegment extends TPDBaseObject {

    private static final long serialVersionUID = 624159890551583849L;
    
    
    private String fsname = null;
    /**
     * Starts at -1, like every capacity and file count below, so a segment built with the
     * no-argument constructor reports -1 for each number until it is set. Code that reads these
     * values must not treat -1 as a real count.
     */
    private int number = -1;
    private String fsckState = null;
    private boolean readonly = false;
    private String ipfsType = null;
    /**
     * getDomain and setDomain are overridden to use this field, so for segments they bypass any
     * domain the base class keeps.
     */
    private String domain = null;
    private String fileset = null;
    private long availCapacity = -1;
    private long freeCapacity = -1;
    private long capacity = -1;
    private long freeFiles = -1;
    private long maxFiles = -1;
    private String fsckPhaseRequired = null;
    private String onDiskVersion = null;
    private String onDiskState = null;
        
    /**
     * The arguments run available, free, then total capacity, and later free files before max
     * files. Callers must keep that order, because swapping two long arguments still compiles.
     */
    public TPDFileSegment(String fsname, int number, String fsckState, boolean readonly, String ipfsType, String domain,
            String fileset, long availCapacity, long freeCapacity, long capacity, long freeFiles, long maxFiles,
            String fsckPhaseRequired, String onDiskVersion, String onDiskState) {
        super();
        this.fsname = fsname;
        this.number = number;
        this.fsckState = fsckState;
        this.readonly = readonly;
        this.ipfsType = ipfsType;
        this.domain = domain;
        this.fileset = fileset;
        this.availCapacity = availCapacity;
        this.freeCapacity = freeCapacity;
        this.capacity = capacity;
        this.freeFiles = freeFiles;
        this.maxFiles = maxFiles;
        this.fsckPhaseRequired = fsckPhaseRequired;
        this.onDiskVersion = onDiskVersion;
        this.onDiskState = onDiskState;
    }
    
    /**
     * Leaves every field at its default: null strings, a false read-only flag and -1 for each
     * number.
     */
    public TPDFileSegment() {}


    public String getFsName() {
        return fsname;
    }
    
    public void setFsName(String fsname) {
        this.fsname = fsname;
    }
    
    public int getNumber() {
        return number;
    }
    
    public void setNumber(int number) {
        this.number = number;
    }
    
    public String getFsckState() {
        return fsckState;
    }
    
    public void setFsckState(String fsckState) {
        this.fsckState = fsckState;
    }
    
    public boolean isReadonly() {
        return readonly;
    }
    
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }
    
    public String getIpfsType() {
        return ipfsType;
    }
    
    public void setIpfsType(String ipfsType) {
        this.ipfsType = ipfsType;
    }
    
    /**
     * Overrides the base accessor so the value comes from this segment's own field.
     * equalProperties and toString read this same value.
     */
    @Override
    public String getDomain() {
        return domain;
    }
    
    @Override
    public void setDomain(String domain) {
        this.domain = domain;
    }
    
    public String getFileset() {
        return fileset;
    }
    
    public void setFileset(String fileset) {
        this.fileset = fileset;
    }
    
    public long getCapacity() {
        return capacity;
    }
    
    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }
    
    public long getFreeCapacity() {
        return freeCapacity;
    }
    
    public void setFreeCapacity(long free) {
        this.freeCapacity = free;
    }
    
    public long getAvailCapacity() {
        return availCapacity;
    }
    
    public void setAvailCapacity(long avail) {
        this.availCapacity = avail;
    }

    public long getMaxFiles() {
        return maxFiles;
    }

    public void setMaxFiles(long maxFiles) {
        this.maxFiles = maxFiles;
    }

    public long getFreeFiles() {
        return freeFiles;
    }

    public void setFreeFiles(long freeFiles) {
        this.freeFiles = freeFiles;
    }
    
    public String getOnDiskVersion() {
        return onDiskVersion;
    }

    public void setOnDiskVersion(String onDiskVersion) {
        this.onDiskVersion = onDiskVersion;
    }

    public String getFsckPhaseRequired() {
        return fsckPhaseRequired;
    }

    public void setFsckPhaseRequired(String fsckPhaseRequired) {
        this.fsckPhaseRequired = fsckPhaseRequired;
    }
    
    public String getOnDiskState() {
        return onDiskState;
    }

    public void setOnDiskState(String onDiskState) {
        this.onDiskState = onDiskState;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        // Exact class match, so a subclass instance is never equal to a plain segment. Only fields
        // of this class take part; nothing from the base object is compared.
        if (getClass() != obj.getClass()) return false;

        TPDFileSegment other = (TPDFileSegment) obj;
        
        // Primitives are compared by value and strings with equals. Two segments that both hold
        // null in a string field count as equal for that field.
        return new EqualsBuilder()
                .append(this.fsname, other.fsname)
                .append(this.number, other.number)
                .append(this.fsckState, other.fsckState)
                .append(this.readonly, other.readonly)
                .append(this.ipfsType, other.ipfsType)
                .append(this.domain, other.domain)
                .append(this.fileset, other.fileset)
                .append(this.availCapacity, other.availCapacity)
                .append(this.freeCapacity, other.freeCapacity)
                .append(this.capacity, other.capacity)
                .append(this.maxFiles, other.maxFiles)
                .append(this.freeFiles, other.freeFiles)
                .append(this.fsckPhaseRequired, other.fsckPhaseRequired)
                .append(this.onDiskVersion, other.onDiskVersion)
                .append(this.onDiskState, other.onDiskState)
                .isEquals();
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("FileSegment{fsname=" + this.getFsName() + "; num=" + this.getNumber() + "; fsck=" + this.getFsckState());
        buf.append("; readonly=" + this.isReadonly() + "; type=" + this.getIpfsType() + "; domain=" + this.getDomain());
        buf.append("; fileset=" + this.getFileset() + "; avail=" + this.getAvailCapacity() + "; free=" + this.getFreeCapacity());
        buf.append("; cap=" + this.getCapacity() + "; freefiles=" + this.getFreeFiles() + "; maxfiles=" + this.getMaxFiles());
        buf.append("; fsckReq=" + this.getFsckPhaseRequired());
        // The on-disk state is printed under the label supVers and the on-disk version under
        // curVers. Anything that parses this text must look for those labels, not for the field
        // names.
        buf.append("; curVers=" + this.getOnDiskVersion() + "; supVers=" + this.getOnDiskState() + "}"); 
        return buf.toString();
    }
}
