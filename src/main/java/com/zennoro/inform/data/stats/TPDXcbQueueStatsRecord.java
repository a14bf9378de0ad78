package com.zennoro.inform.data.stats;

/**
 * Node XCB queue together with its stats record.
 *
 * @see TPDXcbQueue
 * @see TPDNodeXcbQueue
 */
public class TPDXcbQueueStatsRecord extends TPDNodeXcbQueue {

    /**
     * Stays null until setRecord is called.
     */
    private TPDStatsRecord record = null;

    public void setRecord(TPDStatsRecord record) {
        this.record = record;
    }

    public TPDStatsRecord getRecord() {
        return record;
    }
}
