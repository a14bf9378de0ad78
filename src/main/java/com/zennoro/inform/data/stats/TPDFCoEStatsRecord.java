/*
 * Per-port record that pairs a ticksAtReset and a ticksAtRead value with tx and rx TPDFCoECounts.
 * The tick values default to -1 and the count objects to null, so a reader must check both before
 * use. The counters inside each count object then still start at -1.
 */
package com.zennoro.inform.data.stats;

public class TPDFCoEStatsRecord extends TPDBasePortStatsRecord {

    private static final long serialVersionUID = 1L;

    private double ticksAtReset = -1d;

    private double ticksAtRead = -1d;

    private TPDFCoECounts txCounts = null;

    private TPDFCoECounts rxCounts = null;

    /**
     * Calls the base constructor, so the inherited TPDLpid starts null.
     */
    public TPDFCoEStatsRecord() {
        super();
    }

    public void setTicksAtReset(double ticksAtReset) {
        this.ticksAtReset = ticksAtReset;
    }

    public void setTicksAtRead(double ticksAtRead) {
        this.ticksAtRead = ticksAtRead;
    }

    public void setTxCounts(TPDFCoECounts txCounts) {
        this.txCounts = txCounts;
    }

    public void setRxCounts(TPDFCoECounts rxCounts) {
        this.rxCounts = rxCounts;
    }

    public double getTicksAtReset() {
        return ticksAtReset;
    }

    public double getTicksAtRead() {
        return ticksAtRead;
    }

    public TPDFCoECounts getTxCounts() {
        return txCounts;
    }

    public TPDFCoECounts getRxCounts() {
        return rxCounts;
    }
}
