/*
 * Holds a block size and a list of TPDLdVolumeMapEntry records, each tying an ldOffset and length
 * to a volume ID and volOffset. The values are stored and returned as given.
 */
package com.zennoro.inform.data.layout;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import java.util.List;

public class TPDLdVolumeMap extends TPDNoStateNoIdBaseObject {
    private static final long serialVersionUID = 1L;

    private long                      blockSize    = -1;
    /**
     * The list is kept by reference without copying and stays null until setEntries is called.
     */
    private List<TPDLdVolumeMapEntry> entries      = null;


    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    public void setEntries(List<TPDLdVolumeMapEntry> entries) {
        this.entries = entries;
    }


    public long getBlockSize() {
        return blockSize;
    }

    public List<TPDLdVolumeMapEntry> getEntries() {
        return entries;
    }


    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) return false;
        if (!(obj instanceof TPDLdVolumeMap)) return false;
        if (!super.equalProperties(obj)) return false;

        TPDLdVolumeMap node = (TPDLdVolumeMap)obj;
        if (blockSize != node.blockSize) return false;

        return true;
    }

}
