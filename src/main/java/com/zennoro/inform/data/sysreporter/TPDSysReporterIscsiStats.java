package com.zennoro.inform.data.sysreporter;

/**
 * Holds one sample of iSCSI port counters as plain values with no derived logic. Each measure
 * comes as a family: an overall figure plus Ethernet, IP, TCP and iSCSI figures.
 */
public class TPDSysReporterIscsiStats extends TPDSysReporterData {
    private static final long serialVersionUID = 1L;

    /**
     * Counts are held as double rather than long, so fractional values such as per-second rates
     * fit. Every field starts at 0.0 until its setter is called.
     */
    private double rxPackets;
    private double rxPacketsEthernet;
    private double rxPacketsIP;
    private double rxPacketsTcp;
    private double rxPacketsIscsi;

    private double txPackets;
    private double txPacketsEthernet;
    private double txPacketsIP;
    private double txPacketsTcp;
    private double txPacketsIscsi;

    /**
     * The totalRxTx fields are stored separately and are not computed from the rx and tx fields. A
     * caller that wants rx + tx to match must set all three itself.
     */
    private double totalRxTxPackets;
    private double totalRxTxPacketsEthernet;
    private double totalRxTxPacketsIP;
    private double totalRxTxPacketsTcp;
    private double totalRxTxPacketsIscsi;

    private double rxBytes;
    private double rxBytesEthernet;
    private double rxBytesIP;
    private double rxBytesTcp;
    private double rxBytesIscsi;

    private double txBytes;
    private double txBytesEthernet;
    private double txBytesIP;
    private double txBytesTcp;
    private double txBytesIscsi;

    /**
     * As with packets, the byte totals are set independently of rxBytes and txBytes. Nothing here
     * keeps them consistent.
     */
    private double totalRxTxBytes;
    private double totalRxTxBytesEthernet;
    private double totalRxTxBytesIP;
    private double totalRxTxBytesTcp;
    private double totalRxTxBytesIscsi;

    /**
     * The error counters follow the same overall-plus-layer layout as the packet and byte
     * counters. They default to 0.0, so an unset value cannot be told apart from a real zero.
     */
    private double errors;
    private double errorsEthernet;
    private double errorsIP;
    private double errorsTcp;
    private double errorsIscsi;

    /**
     * @return the rxPackets
     */
    public double getRxPackets() {
        return rxPackets;
    }

    /**
     * @param rxPackets the rxPackets to set
     */
    public void setRxPackets(double rxPackets) {
        this.rxPackets = rxPackets;
    }

    /**
     * @return the rxPacketsEthernet
     */
    public double getRxPacketsEthernet() {
        return rxPacketsEthernet;
    }

    /**
     * @param rxPacketsEthernet the rxPacketsEthernet to set
     */
    public void setRxPacketsEthernet(double rxPacketsEthernet) {
        this.rxPacketsEthernet = rxPacketsEthernet;
    }

    /**
     * @return the rxPacketsIP
     */
    public double getRxPacketsIP() {
        return rxPacketsIP;
    }

    /**
     * @param rxPacketsIP the rxPacketsIP to set
     */
    public void setRxPacketsIP(double rxPacketsIP) {
        this.rxPacketsIP = rxPacketsIP;
    }

    /**
     * @return the rxPacketsTcp
     */
    public double getRxPacketsTcp() {
        return rxPacketsTcp;
    }

    /**
     * @param rxPacketsTcp the rxPacketsTcp to set
     */
    public void setRxPacketsTcp(double rxPacketsTcp) {
        this.rxPacketsTcp = rxPacketsTcp;
    }

    /**
     * @return the rxPacketsIscsi
     */
    public double getRxPacketsIscsi() {
        return rxPacketsIscsi;
    }

    /**
     * @param rxPacketsIscsi the rxPacketsIscsi to set
     */
    public void setRxPacketsIscsi(double rxPacketsIscsi) {
        this.rxPacketsIscsi = rxPacketsIscsi;
    }

    /**
     * @return the txPackets
     */
    public double getTxPackets() {
        return txPackets;
    }

    /**
     * @param txPackets the txPackets to set
     */
    public void setTxPackets(double txPackets) {
        this.txPackets = txPackets;
    }

    /**
     * @return the txPacketsEthernet
     */
    public double getTxPacketsEthernet() {
        return txPacketsEthernet;
    }

    /**
     * @param txPacketsEthernet the txPacketsEthernet to set
     */
    public void setTxPacketsEthernet(double txPacketsEthernet) {
        this.txPacketsEthernet = txPacketsEthernet;
    }

    /**
     * @return the txPacketsIP
     */
    public double getTxPacketsIP() {
        return txPacketsIP;
    }

    /**
     * @param txPacketsIP the txPacketsIP to set
     */
    public void setTxPacketsIP(double txPacketsIP) {
        this.txPacketsIP = txPacketsIP;
    }

    /**
     * @return the txPacketsTcp
     */
    public double getTxPacketsTcp() {
        return txPacketsTcp;
    }

    /**
     * @param txPacketsTcp the txPacketsTcp to set
     */
    public void setTxPacketsTcp(double txPacketsTcp) {
        this.txPacketsTcp = txPacketsTcp;
    }

    /**
     * @return the txPacketsIscsi
     */
    public double getTxPacketsIscsi() {
        return txPacketsIscsi;
    }

    /**
     * @param txPacketsIscsi the txPacketsIscsi to set
     */
    public void setTxPacketsIscsi(double txPacketsIscsi) {
        this.txPacketsIscsi = txPacketsIscsi;
    }

    /**
     * @return the totalRxTxPackets
     */
    public double getTotalRxTxPackets() {
        return totalRxTxPackets;
    }

    /**
     * @param totalRxTxPackets the totalRxTxPackets to set
     */
    public void setTotalRxTxPackets(double totalRxTxPackets) {
        this.totalRxTxPackets = totalRxTxPackets;
    }

    /**
     * @return the totalRxTxPacketsEthernet
     */
    public double getTotalRxTxPacketsEthernet() {
        return totalRxTxPacketsEthernet;
    }

    /**
     * @param totalRxTxPacketsEthernet the totalRxTxPacketsEthernet to set
     */
    public void setTotalRxTxPacketsEthernet(double totalRxTxPacketsEthernet) {
        this.totalRxTxPacketsEthernet = totalRxTxPacketsEthernet;
    }

    /**
     * @return the totalRxTxPacketsIP
     */
    public double getTotalRxTxPacketsIP() {
        return totalRxTxPacketsIP;
    }

    /**
     * @param totalRxTxPacketsIP the totalRxTxPacketsIP to set
     */
    public void setTotalRxTxPacketsIP(double totalRxTxPacketsIP) {
        this.totalRxTxPacketsIP = totalRxTxPacketsIP;
    }

    /**
     * @return the totalRxTxPacketsTcp
     */
    public double getTotalRxTxPacketsTcp() {
        return totalRxTxPacketsTcp;
    }

    /**
     * @param totalRxTxPacketsTcp the totalRxTxPacketsTcp to set
     */
    public void setTotalRxTxPacketsTcp(double totalRxTxPacketsTcp) {
        this.totalRxTxPacketsTcp = totalRxTxPacketsTcp;
    }

    /**
     * @return the totalRxTxPacketsIscsi
     */
    public double getTotalRxTxPacketsIscsi() {
        return totalRxTxPacketsIscsi;
    }

    /**
     * @param totalRxTxPacketsIscsi the totalRxTxPacketsIscsi to set
     */
    public void setTotalRxTxPacketsIscsi(double totalRxTxPacketsIscsi) {
        this.totalRxTxPacketsIscsi = totalRxTxPacketsIscsi;
    }

    /**
     * @return the rxBytes
     */
    public double getRxBytes() {
        return rxBytes;
    }

    /**
     * @param rxBytes the rxBytes to set
     */
    public void setRxBytes(double rxBytes) {
        this.rxBytes = rxBytes;
    }

    /**
     * @return the rxBytesEthernet
     */
    public double getRxBytesEthernet() {
        return rxBytesEthernet;
    }

    /**
     * @param rxBytesEthernet the rxBytesEthernet to set
     */
    public void setRxBytesEthernet(double rxBytesEthernet) {
        this.rxBytesEthernet = rxBytesEthernet;
    }

    /**
     * @return the rxBytesIP
     */
    public double getRxBytesIP() {
        return rxBytesIP;
    }

    /**
     * @param rxBytesIP the rxBytesIP to set
     */
    public void setRxBytesIP(double rxBytesIP) {
        this.rxBytesIP = rxBytesIP;
    }

    /**
     * @return the rxBytesTcp
     */
    public double getRxBytesTcp() {
        return rxBytesTcp;
    }

    /**
     * @param rxBytesTcp the rxBytesTcp to set
     */
    public void setRxBytesTcp(double rxBytesTcp) {
        this.rxBytesTcp = rxBytesTcp;
    }

    /**
     * @return the rxBytesIscsi
     */
    public double getRxBytesIscsi() {
        return rxBytesIscsi;
    }

    /**
     * @param rxBytesIscsi the rxBytesIscsi to set
     */
    public void setRxBytesIscsi(double rxBytesIscsi) {
        this.rxBytesIscsi = rxBytesIscsi;
    }

    /**
     * @return the txBytes
     */
    public double getTxBytes() {
        return txBytes;
    }

    /**
     * @param txBytes the txBytes to set
     */
    public void setTxBytes(double txBytes) {
        this.txBytes = txBytes;
    }

    /**
     * @return the txBytesEthernet
     */
    public double getTxBytesEthernet() {
        return txBytesEthernet;
    }

    /**
     * @param txBytesEthernet the txBytesEthernet to set
     */
    public void setTxBytesEthernet(double txBytesEthernet) {
        this.txBytesEthernet = txBytesEthernet;
    }

    /**
     * @return the txBytesIP
     */
    public double getTxBytesIP() {
        return txBytesIP;
    }

    /**
     * @param txBytesIP the txBytesIP to set
     */
    public void setTxBytesIP(double txBytesIP) {
        this.txBytesIP = txBytesIP;
    }

    /**
     * @return the txBytesTcp
     */
    public double getTxBytesTcp() {
        return txBytesTcp;
    }

    /**
     * @param txBytesTcp the txBytesTcp to set
     */
    public void setTxBytesTcp(double txBytesTcp) {
        this.txBytesTcp = txBytesTcp;
    }

    /**
     * @return the txBytesIscsi
     */
    public double getTxBytesIscsi() {
        return txBytesIscsi;
    }

    /**
     * @param txBytesIscsi the txBytesIscsi to set
     */
    public void setTxBytesIscsi(double txBytesIscsi) {
        this.txBytesIscsi = txBytesIscsi;
    }

    /**
     * @return the totalRxTxBytes
     */
    public double getTotalRxTxBytes() {
        return totalRxTxBytes;
    }

    /**
     * @param totalRxTxBytes the totalRxTxBytes to set
     */
    public void setTotalRxTxBytes(double totalRxTxBytes) {
        this.totalRxTxBytes = totalRxTxBytes;
    }

    /**
     * @return the totalRxTxBytesEthernet
     */
    public double getTotalRxTxBytesEthernet() {
        return totalRxTxBytesEthernet;
    }

    /**
     * @param totalRxTxBytesEthernet the totalRxTxBytesEthernet to set
     */
    public void setTotalRxTxBytesEthernet(double totalRxTxBytesEthernet) {
        this.totalRxTxBytesEthernet = totalRxTxBytesEthernet;
    }

    /**
     * @return the totalRxTxBytesIP
     */
    public double getTotalRxTxBytesIP() {
        return totalRxTxBytesIP;
    }

    /**
     * @param totalRxTxBytesIP the totalRxTxBytesIP to set
     */
    public void setTotalRxTxBytesIP(double totalRxTxBytesIP) {
        this.totalRxTxBytesIP = totalRxTxBytesIP;
    }

    /**
     * @return the totalRxTxBytesTcp
     */
    public double getTotalRxTxBytesTcp() {
        return totalRxTxBytesTcp;
    }

    /**
     * @param totalRxTxBytesTcp the totalRxTxBytesTcp to set
     */
    public void setTotalRxTxBytesTcp(double totalRxTxBytesTcp) {
        this.totalRxTxBytesTcp = totalRxTxBytesTcp;
    }

    /**
     * @return the totalRxTxBytesIscsi
     */
    public double getTotalRxTxBytesIscsi() {
        return totalRxTxBytesIscsi;
    }

    /**
     * @param totalRxTxBytesIscsi the totalRxTxBytesIscsi to set
     */
    public void setTotalRxTxBytesIscsi(double totalRxTxBytesIscsi) {
        this.totalRxTxBytesIscsi = totalRxTxBytesIscsi;
    }

    /**
     * @return the errors
     */
    public double getErrors() {
        return errors;
    }

    /**
     * @param errors the errors to set
     */
    public void setErrors(double errors) {
        this.errors = errors;
    }

    /**
     * @return the errorsEthernet
     */
    public double getErrorsEthernet() {
        return errorsEthernet;
    }

    /**
     * @param errorsEthernet the errorsEthernet to set
     */
    public void setErrorsEthernet(double errorsEthernet) {
        this.errorsEthernet = errorsEthernet;
    }

    /**
     * @return the errorsIP
     */
    public double getErrorsIP() {
        return errorsIP;
    }

    /**
     * @param errorsIP the errorsIP to set
     */
    public void setErrorsIP(double errorsIP) {
        this.errorsIP = errorsIP;
    }

    /**
     * @return the errorsTcp
     */
    public double getErrorsTcp() {
        return errorsTcp;
    }

    /**
     * @param errorsTcp the errorsTcp to set
     */
    public void setErrorsTcp(double errorsTcp) {
        this.errorsTcp = errorsTcp;
    }

    /**
     * @return the errorsIscsi
     */
    public double getErrorsIscsi() {
        return errorsIscsi;
    }

    /**
     * @param errorsIscsi the errorsIscsi to set
     */
    public void setErrorsIscsi(double errorsIscsi) {
        this.errorsIscsi = errorsIscsi;
    }

}
