/*
 * Holds inventory data for one physical memory module of a node: its slot, size, revision, cache
 * type, DIMM type and riser, set and read through plain accessors. Unlike the sibling CPU, drive
 * and PCI classes, it overrides getAsmPartNumber to report its own part number.
 */
package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.node.TPDCacheType;

public class TPDNodePhysMemoryInventory extends TPDNodeCompInventory {
    private static final long serialVersionUID = 1L;

    private String        slotID    = null;
    /**
     * size starts at -1, and the string fields and dimmType start at null, until they are set.
     */
    private long          size      = -1;
    private String        revision  = null;
    /**
     * Starts at TPDCacheType.UNKNOWN rather than null, so getCacheType returns a value without any
     * setter call; it returns null only if null is passed to setCacheType.
     */
    private TPDCacheType  cacheType = TPDCacheType.UNKNOWN;
    private TPDXlatType   dimmType  = null;
    private String        riser     = null;


    public TPDNodePhysMemoryInventory() {
        super(TPDInventoryType.NODE_MEM);
    }

    public TPDNodePhysMemoryInventory(String UID, String parentUID) {
        super(TPDInventoryType.NODE_MEM, UID, parentUID);
    }


    /**
     * Returns the inherited getPartNumber result, so for a memory module the assembly part number
     * and the part number are always the same value.
     */
    public @Override String getAsmPartNumber() {
        return getPartNumber();
    }


    public void setSlotID(String slotID) {
        this.slotID = slotID;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setCacheType(TPDCacheType cacheType) {
        this.cacheType = cacheType;
    }

    public void setDimmType(TPDXlatType dimmType) {
        this.dimmType = dimmType;
    }

    public void setRiser(String riser) {
        this.riser = riser;
    }


    public String getSlotID() {
        return slotID;
    }

    public long getSize() {
        return size;
    }

    public String getRevision() {
        return revision;
    }

    public TPDCacheType getCacheType() {
        return cacheType;
    }

    public TPDXlatType getDimmType() {
        return dimmType;
    }

    public String getRiser() {
        return riser;
    }
}
