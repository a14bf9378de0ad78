/*
 * Ties one TPDStatsRecord to an ldName string, and both stay null until set. Unlike
 * TPDDiskStatsRecord, this wrapper extends TPDNoStateNoIdBaseObject.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

public class TPDLdStatsRecord extends TPDNoStateNoIdBaseObject {

    private static final long serialVersionUID = 1L;

    private String ldName = null;

    private TPDStatsRecord record = null;

    public TPDLdStatsRecord() {}

    public void setLdName(String ldName) {
        this.ldName = ldName;
    }

    public void setRecord(TPDStatsRecord record) {
        this.record = record;
    }

    public String getLdName() {
        return ldName;
    }

    public TPDStatsRecord getRecord() {
        return record;
    }
}
