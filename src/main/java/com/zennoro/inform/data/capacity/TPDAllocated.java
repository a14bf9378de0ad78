/*
 * Describes allocated capacity: a total plus separate block-volume, file-volume and system
 * breakdowns, any of which may be absent. getVolumes combines the block and file breakdowns into
 * one fresh TPDVolumes, and toString prints that combined value beside the total and the system
 * part. The package-private makeInitial gives a zero starting point, while the public constructor
 * leaves the total at -1 and every breakdown null. Jackson stores the full class name under
 * "@class".
 */
package com.zennoro.inform.data.capacity;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDUpdateable;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDCapacityUnit;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDAllocated implements TPDUpdateable {

    private static final long serialVersionUID = 1L;

    /**
     * allocated total
     */
    private long total;

    /**
     * allocated volumes (can be full decomposition)
     */
    private TPDVolumes blockVolumes;

    /**
     * allocated volumes (can be full decomposition)
     */
    private TPDVolumes fileVolumes;

    /**
     * allocated system space (can be full decomposition)
     */
    private TPDSystem system;

    /**
     * All parts start unset: the total is -1 and every breakdown is null, so getVolumes then
     * returns an initial TPDVolumes.
     */
    public TPDAllocated() {
        this.total = -1;
        this.blockVolumes = null;
        this.fileVolumes = null;
        this.system = null;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    /**
     * Adds to the current total; on a makeInitial instance, whose total is 0, adding 100 and then
     * 50 gives 150.
     */
    public void addTotal(long addValue) {
        this.total = this.total + addValue;
    }

    public void setBlockVolumes(TPDVolumes blockVolumes) {
        this.blockVolumes = blockVolumes;
    }

    public void setFileVolumes(TPDVolumes fileVolumes) {
        this.fileVolumes = fileVolumes;
    }

    /**
     * Sets only the block volumes; the file volumes stay as they were.
     */
    public void setVolumes(TPDVolumes volumes) {
        this.blockVolumes = volumes;
    }

    public void setSystem(TPDSystem system) {
        this.system = system;
    }

    public long getTotal() {
        return total;
    }

    public TPDVolumes getBlockVolumes() {
        return blockVolumes;
    }


    public TPDVolumes getFileVolumes() {
        return fileVolumes;
    }

    /**
     * Returns a new object each time: the block volumes and the file volumes added together.
     */
    public TPDVolumes getVolumes() {
        TPDVolumes totalVolumes = TPDVolumes.makeInitial();
        if (blockVolumes != null) {
            totalVolumes.set(blockVolumes);
        }
        if (fileVolumes != null) {
            // set would replace the block volumes; subtracting the negated file volumes adds them
            // field by field.
            TPDVolumes negatedFileVolumes = TPDVolumes.makeInitial();
            negatedFileVolumes.subtract(fileVolumes);
            totalVolumes.subtract(negatedFileVolumes);
        }
        return totalVolumes;
    }

    public TPDSystem getSystem() {
        return system;
    }

    /**
     * Compares the total by value and each breakdown through TPDCompareUtil; any difference gives
     * false.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDAllocated)) {
            return false;
        }
        final TPDAllocated other = (TPDAllocated) obj;

        if (this.total != other.total) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.blockVolumes, other.blockVolumes)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.fileVolumes, other.fileVolumes)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.system, other.system)) {
            return false;
        }
        return true;
    }

    /**
     * Starts the total at 0 and every breakdown at its type's initial value, so addTotal counts
     * from 0 instead of the constructor's -1.
     */
    static TPDAllocated makeInitial() {
        TPDAllocated instance = new TPDAllocated();
        instance.total = 0;
        instance.blockVolumes = TPDVolumes.makeInitial();
        instance.fileVolumes = TPDVolumes.makeInitial();
        instance.system = TPDSystem.makeInitial();
        return instance;
    }

    /**
     * Prints the total converted from B to MB through TPDCapacityUnit, then the combined
     * block-plus-file volumes rather than the block volumes alone.
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("total=" + TPDCapacityUnit.MB.valueOf(total,TPDCapacityUnit.B));
        buf.append("\n").append("Volumes: ").append(this.getVolumes().toString());
        // The system field may be null on an instance from the no-argument constructor; it is
        // then printed as "null".
        buf.append("\n").append("System: ").append(this.system);
        return buf.toString();
    }

}
