/*
 * Holds a total and a free amount as longs, both -1 until set. Jackson stores the concrete class
 * under "@class", so the record reads back as this type.
 */
package com.zennoro.inform.data.stats;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDNodeCpuMemStatsRecord extends TPDNoStateBaseObject {

    private static final long serialVersionUID = 1L;

    private long total = -1l;

    private long free = -1l;

    public TPDNodeCpuMemStatsRecord() {}

    public void setTotal(long total) {
        this.total = total;
    }

    public void setFree(long free) {
        this.free = free;
    }

    public long getTotal() {
        return total;
    }

    public long getFree() {
        return free;
    }

}
