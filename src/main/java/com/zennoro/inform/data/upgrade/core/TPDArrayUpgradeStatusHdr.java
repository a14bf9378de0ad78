/*
 * Mutable bean holding the timestamps, operation count, status text, raw response and running and
 * wait flags of an upgrade status header, with plain accessors and no logic linking the fields.
 */
package com.zennoro.inform.data.upgrade.core;

import com.zennoro.inform.data.base.TPDBaseObject;

/*
 * *
 *
 * @jsonschema draft=04 suppressAdditionalProperties
 */
public class TPDArrayUpgradeStatusHdr extends TPDBaseObject {

    /**
     * The numeric fields start at 0L instead of null, so getters return 0 until set, although the
     * setters also accept null.
     */
    private Long timestamp = 0L;
    private Long timestampChild = 0L;
    private Long operationCount = 0L;
    private String status = null;
    /**
     * Both flags start false.
     */
    private boolean running = false;
    private boolean waitFlag = false;

    public boolean isWaitFlag() {
        return waitFlag;
    }

    public void setWaitFlag(boolean waitFlag) {
        this.waitFlag = waitFlag;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Stays null until a response is stored.
     */
    private String rawTpdResponse = null;

    public String getRawTpdResponse() {
        return rawTpdResponse;
    }

    public void setRawTpdResponse(String rawTpdResponse) {
        this.rawTpdResponse = rawTpdResponse;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestampChild() {
        return timestampChild;
    }

    public void setTimestampChild(Long timestampChild) {
        this.timestampChild = timestampChild;
    }

    public Long getOperationCount() {
        return operationCount;
    }

    public void setOperationCount(Long operationCount) {
        this.operationCount = operationCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
