/*
 * Plain holder for one chunklet map entry: a pdID, a chunklet number, and an array of chunklet
 * flags stored without copying. pdID and pdChunklet start at -1, and chunkletFlags starts at null.
 */
package com.zennoro.inform.data.layout;

import com.zennoro.inform.data.base.TPDXlatType;

public class TPDVolumeChMapEntry {
    private long            pdID            = -1;
    private int             pdChunklet      = -1;
    private TPDXlatType[]   chunkletFlags   = null;


    public void setPdID(long pdID) {
        this.pdID = pdID;
    }

    public void setPdChunklet(int pdChunklet) {
        this.pdChunklet = pdChunklet;
    }

    public void setChunkletFlags(TPDXlatType[] chunkletFlags) {
        this.chunkletFlags = chunkletFlags;
    }


    public long getPdID() {
        return pdID;
    }

    public int getPdChunklet() {
        return pdChunklet;
    }

    public TPDXlatType[] getChunkletFlags() {
        return chunkletFlags;
    }

}
