/*
 * Holds one set of counters: tx and rx packets, tx and rx bytes, and an error count, each a double
 * that stays -1 until set. It is Serializable on its own. TPDIscsiStatsRecord keeps four of these,
 * in fields named eth, ip, tcp and iscsi.
 */
package com.zennoro.inform.data.stats;

import java.io.Serializable;

public class TPDIscsiCounts implements Serializable {

    /**
     * A fixed serial version id keeps instances serialized earlier readable only while the field
     * layout stays compatible with them.
     */
    private static final long serialVersionUID = -6388517349647231409L;

    private double txPackets = -1d;

    private double txBytes = -1d;

    private double rxPackets = -1d;

    private double rxBytes = -1d;

    private double errors = -1d;

    public TPDIscsiCounts() {}

    public void setTxPackets(double txPackets) {
        this.txPackets = txPackets;
    }

    public void setTxBytes(double txBytes) {
        this.txBytes = txBytes;
    }

    public void setRxPackets(double rxPackets) {
        this.rxPackets = rxPackets;
    }

    public void setRxBytes(double rxBytes) {
        this.rxBytes = rxBytes;
    }

    public void setErrors(double errors) {
        this.errors = errors;
    }

    public double getTxPackets() {
        return txPackets;
    }

    public double getTxBytes() {
        return txBytes;
    }

    public double getRxPackets() {
        return rxPackets;
    }

    public double getRxBytes() {
        return rxBytes;
    }

    public double getErrors() {
        return errors;
    }
}
