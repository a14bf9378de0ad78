package com.zennoro.inform.data.sysreporter;

/**
 * The ACTUAL POJO for storing and conveying Filesystem's Network interfaces
 * stats.
 *
 */
public class TPDSysReporterFsNetStats extends TPDSysReporterData {

    /**
     * Java serialization matches this value; changing it stops instances serialized under the old
     * value from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * TPD network interface received and transmitted bytes and packets.
     *
     */
    private double rxBytes;
    /**
     * Counts are doubles. Every whole count up to 2^53 = 9,007,199,254,740,992 (8 PiB of bytes) is
     * exact; above that, adding 1 can leave the stored value unchanged.
     */
    private double rxPackets;

    private double txBytes;
    private double txPackets;

    /**
     * @return the rxBytes
     */
    public double getRxBytes() {
        return this.rxBytes;
    }

    /**
     * @param the rxBytes to set
     */
    public void setRxBytes(double rxBytes) {
        this.rxBytes = rxBytes;
    }

    /**
     * @return the rxPackets
     */
    public double getRxPackets() {
        return this.rxPackets;
    }

    /**
     * @param the rxPackets to set
     */
    public void setRxPackets(double rxPackets) {
        this.rxPackets = rxPackets;
    }

    /**
     * @return the txBytes
     */
    public double getTxBytes() {
        return this.txBytes;
    }

    /**
     * @param the txBytes to set
     */
    public void setTxBytes(double txBytes) {
        this.txBytes = txBytes;
    }

    /**
     * @return the txPackets
     */
    public double getTxPackets() {
        return this.txPackets;
    }

    /**
     * @param the txPackets to set
     */
    public void setTxPackets(double txPackets) {
        this.txPackets = txPackets;
    }
}
