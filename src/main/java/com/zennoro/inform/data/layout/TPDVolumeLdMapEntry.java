/*
 * Plain holder for one range entry of a TPDVolumeLdMap: a vvOffset, a length, an ldID and an
 * ldOffset. All four fields start at -1 until set.
 */
package com.zennoro.inform.data.layout;

public class TPDVolumeLdMapEntry {
    private long           vvOffset        = -1;
    private long           length          = -1;
    private long           ldID            = -1;
    private long           ldOffset        = -1;


    public void setVvOffset(long vvOffset) {
        this.vvOffset = vvOffset;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setLdID(long ldID) {
        this.ldID = ldID;
    }

    public void setLdOffset(long ldOffset) {
        this.ldOffset = ldOffset;
    }


    public long getVvOffset() {
        return vvOffset;
    }

    public long getLength() {
        return length;
    }

    public long getLdID() {
        return ldID;
    }

    public long getLdOffset() {
        return ldOffset;
    }

}
