/*
 * Holds statistics for one iSCSI session: a TPDLpid, an iSCSI name, the tpgt and tsih integers,
 * and six double counters for PDUs, bytes and errors. Every numeric field starts at -1 and every
 * reference starts null, so an unset value can be told apart from a real zero.
 */
package com.zennoro.inform.data.stats;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDIscsiSessionStatsRecord extends TPDNoStateNoIdBaseObject {

    private static final long serialVersionUID = 1L;

    private TPDLpid lpid = null;

    private String iscsiName = null;

    /**
     * The int fields keep -1 until a setter runs, so a value of -1 means the setter was never
     * called or was given -1.
     */
    private int tpgt = -1;

    private int tsih = -1;

    /**
     * The counters are doubles, so very large counts keep their magnitude but lose exactness above
     * 2^53.
     */
    private double txCommandPDUs = -1d;

    private double txResponsePDUs = -1d;

    private double txBytes = -1d;

    private double rxBytes = -1d;

    private double digestErrors = -1d;

    private double connTimeoutErrors = -1d;

    public TPDIscsiSessionStatsRecord() {}

    public void setLpid(TPDLpid lpid) {
        this.lpid = lpid;
    }

    public void setIscsiName(String iscsiName) {
        this.iscsiName = iscsiName;
    }

    public void setTpgt(int tpgt) {
        this.tpgt = tpgt;
    }

    public void setTsih(int tsih) {
        this.tsih = tsih;
    }

    public void setTxCommandPDUs(double txCommandPDUs) {
        this.txCommandPDUs = txCommandPDUs;
    }

    public void setTxResponsePDUs(double txResponsePDUs) {
        this.txResponsePDUs = txResponsePDUs;
    }

    public void setTxBytes(double txBytes) {
        this.txBytes = txBytes;
    }

    public void setRxBytes(double rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setDigestErrors(double digestErrors) {
        this.digestErrors = digestErrors;
    }

    public void setConnTimeoutErrors(double connTimeoutErrors) {
        this.connTimeoutErrors = connTimeoutErrors;
    }

    public TPDLpid getLpid() {
        return lpid;
    }

    public String getIscsiName() {
        return iscsiName;
    }

    public int getTpgt() {
        return tpgt;
    }

    public int getTsih() {
        return tsih;
    }

    public double getTxCommandPDUs() {
        return txCommandPDUs;
    }

    public double getTxResponsePDUs() {
        return txResponsePDUs;
    }

    public double getTxBytes() {
        return txBytes;
    }

    public double getRxBytes() {
        return rxBytes;
    }

    public double getDigestErrors() {
        return digestErrors;
    }

    public double getConnTimeoutErrors() {
        return connTimeoutErrors;
    }
}
