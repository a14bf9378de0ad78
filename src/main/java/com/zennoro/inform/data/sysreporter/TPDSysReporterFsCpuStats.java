package com.zennoro.inform.data.sysreporter;

/**
 * The ACTUAL POJO for storing and conveying Filesystem's CPU usage statistics.
 *
 */
public class TPDSysReporterFsCpuStats extends TPDSysReporterData {

    /**
     * Java serialization matches this value; changing it stops instances serialized under the old
     * value from deserializing.
     */
    private static final long serialVersionUID = 1L;

    /**
     * CPU usage, I/O wait and idle percentages.
     *
     */
    private double usagePercentage;
    /**
     * Each percentage is stored as given. Nothing keeps a value within 0–100 or makes usage, I/O
     * wait and idle add up to 100 (for example 12.5 + 3.0 + 84.5).
     */
    private double ioWaitPercentage;
    private double idlePercentage;

   
    /**
     * @return the usagePercentage
     */
    public double getUsagePercentage() {
        return this.usagePercentage;
    }

    /**
     * @param the usagePercentage to set
     */
    public void setUsagePercentage(double usagePercentage) {
        this.usagePercentage = usagePercentage;
    }

    /**
     * @return the ioWaitPercentage
     */
    public double getIoWaitPercentage() {
        return this.ioWaitPercentage;
    }

    /**
     * @param the ioWaitPercentage to set
     */
    public void setIoWaitPercentage(double ioWaitPercentage) {
        this.ioWaitPercentage = ioWaitPercentage;
    }

    /**
     * @return the idlePercentage
     */
    public double getIdlePercentage() {
        return this.idlePercentage;
    }

    /**
     * @param the idlePercentage to set
     */
    public void setIdlePercentage(double idlePercentage) {
        this.idlePercentage = idlePercentage;
    }
}
