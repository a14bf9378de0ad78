/*
 * Wraps one TPDStatsRecord in a TPDNoStateBaseObject subclass. The record stays null until
 * setRecord is called, so readers must check it.
 */
package com.zennoro.inform.data.stats;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;

public class TPDDiskStatsRecord extends TPDNoStateBaseObject {
    private static final long serialVersionUID = 1L;

    private TPDStatsRecord record = null;

    public TPDDiskStatsRecord() {}

    public void setRecord(TPDStatsRecord record) {
        this.record = record;
    }

    public TPDStatsRecord getRecord() {
        return record;
    }
}
