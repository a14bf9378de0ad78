package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.concurrent.TimeUnit;

/**
 * A <code>TPDDescriptorsVolumeOp</code> op for common descriptors shared across different volume types
 */
public class TPDDescriptorsVolumeOp extends TPDBaseOp {

    private static final long serialVersionUID = -1370171520078193373L;
    /**
     * -1 is the "not set" value for both intervals, which are in seconds. isParamsSet and the hour
     * getters depend on it.
     */
    private long retentionInterval = -1;
    private long expirationInterval = -1;
    private String comment = null;

    public TPDDescriptorsVolumeOp() {
    }

    public TPDDescriptorsVolumeOp(String name, long retentionInterval, long expirationInterval, String comment) {
        super(name);
        this.retentionInterval = retentionInterval;
        this.expirationInterval = expirationInterval;
        this.comment = comment;
    }

    /**
     * The intervals stay at -1 here, so only the comment counts as a set parameter.
     */
    public TPDDescriptorsVolumeOp(String name, String comment) {
        super(name);
        this.comment = comment;
    }

    public void setRetentionInterval(long retentionInterval) {
        this.retentionInterval = retentionInterval;
    }

    public void setExpirationInterval(long expirationInterval) {
        this.expirationInterval = expirationInterval;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Get retention interval as seconds. Return -1 if not set
     *      
     * @return retention interval (seconds)
     */
    public long getRetentionInterval() {
        return retentionInterval;
    }

    /**
     * Get retention interval in hours. Return -1 if not set
     *      
     * @return retention interval (hours)
     */
    public long getRetentionIntervalHours() {
        // -1 is passed through unchanged so "not set" survives the conversion. Any other negative
        // value is converted like a real interval.
        if (retentionInterval == -1) {
            return retentionInterval;
        }
        // TimeUnit truncates. For example, 7199 seconds gives 1 hour and 3599 seconds gives 0.
        return TimeUnit.HOURS.convert(retentionInterval, TimeUnit.SECONDS);
    }

    /**
     * Get expiration interval as seconds. Return -1 if not set
     *      
     * @return expiration interval (seconds)
     */
    public long getExpirationInterval() {
        return expirationInterval;
    }

    /**
     * Get expiration interval as hours. Return -1 if not set
     *      
     * @return expiration interval (hours)
     */
    public long getExpirationIntervalHours() {
        // Same -1 pass-through as getRetentionIntervalHours.
        if (expirationInterval == -1) {
            return expirationInterval;
        }
        // Truncates like the retention conversion: 5400 seconds gives 1 hour.
        return TimeUnit.HOURS.convert(expirationInterval, TimeUnit.SECONDS);
    }

    /**
     * Get volume comment. Return <code>null</code> if not set
     *      
     * @return volume comment
     */
    public String getComment() {
        return comment;
    }

    /**
     * Are op parameters set
     * @return true if set, otherwise false
     */
    public boolean isParamsSet() {
        // Returns true if any descriptor differs from its unset value: -1 for the intervals, null
        // for the comment. An empty comment string still counts as set.
        if (retentionInterval != -1) {
            return true;
        }
        if (expirationInterval != -1) {
            return true;
        }
        if (comment != null) {
            return true;
        }
        return false;
    }

}
