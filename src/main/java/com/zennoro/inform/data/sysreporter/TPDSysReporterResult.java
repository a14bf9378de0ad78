/*
 * Pairs a timestamp with a list of records, storing and returning the same list reference without
 * copying it.
 */
package com.zennoro.inform.data.sysreporter;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

import java.util.List;

public class TPDSysReporterResult extends TPDNoStateNoIdBaseObject {
    private static final long serialVersionUID = 1L;

    /**
     * -1 marks a time never set; records stays null until setRecords is called.
     */
    private long atTime = -1L;
    private List<TPDBaseObject> records;

    public long getAtTime() {
        return atTime;
    }

    public void setAtTime(long atTime) {
        this.atTime = atTime;
    }

    public List<TPDBaseObject> getRecords() {
        return records;
    }

    public void setRecords(List<TPDBaseObject> records) {
        this.records = records;
    }

}
