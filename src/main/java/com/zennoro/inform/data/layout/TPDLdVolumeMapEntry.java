/*
 * Plain holder for one entry of a TPDLdVolumeMap: an index, a range given by ldOffset and length,
 * a volume ID, the volume space usage it belongs to, and a volOffset.
 */
package com.zennoro.inform.data.layout;

import com.zennoro.inform.data.provisioning.TPDVolSpaceUsage;

public class TPDLdVolumeMapEntry {
    /**
     * Numeric fields start at -1.
     */
    private int            index           = -1;
    private long           ldOffset        = -1;
    private long           length          = -1;
    private long           volID           = -1;
    /**
     * Starts at TPDVolSpaceUsage.UNKNOWN, so getVolSpace is not null unless null is passed to
     * setVolSpace.
     */
    private TPDVolSpaceUsage volSpace      = TPDVolSpaceUsage.UNKNOWN;
    private long           volOffset       = -1;


    public void setIndex(int index) {
        this.index = index;
    }

    public void setLdOffset(long ldOffset) {
        this.ldOffset = ldOffset;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setVolID(long volID) {
        this.volID = volID;
    }

    public void setVolSpace(TPDVolSpaceUsage volSpace) {
        this.volSpace = volSpace;
    }

    public void setVolOffset(long volOffset) {
        this.volOffset = volOffset;
    }

    
    public int getIndex() {
        return index;
    }

    public long getLdOffset() {
        return ldOffset;
    }

    public long getLength() {
        return length;
    }

    public long getVolID() {
        return volID;
    }

    public TPDVolSpaceUsage getVolSpace() {
        return volSpace;
    }

    public long getVolOffset() {
        return volOffset;
    }

}
