/*
 * Carries the QoS settings for one named target: a target type, minimum goals and maximum limits
 * for IOPS and bandwidth, a latency goal, an enable flag and a priority. The long constructor
 * stores each value as given. The short one fills only the two maximum limits and marks the goals
 * unset with -1. The isNo methods turn the -1 marker into Boolean true and otherwise return null
 * rather than false, so a caller gets true only for a limit or goal left unset.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDDomainOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;

/**
 * <b>
 * The TPDSetQos operation defines the set of entities for a priority setting operation.
 * A value of -1 for a limit or goal means it is not set.
 * </b>
 * 
 * @see com.zennoro.inform.data.base.op.TPDBaseOp
 */

public class TPDSetQos extends TPDDomainOp {
    private static final long serialVersionUID = 1L;

    /*
     * Attributes
     */

    private TPDOpXlatType priority = null;

    private long maxLimitIops = -1;
    private long maxLimitBandwidth = -1;
    /**
     * enable is a Boolean, so the constructors and setEnable may store null in place of the
     * default true.
     */
    private Boolean enable = true;

    /**
     * Unlike the maximum limits, these three have no -1 initializer and start at 0 under the
     * no-argument constructor. isNoIopsLowerLimit, isNoBandwidthLowerLimit and isNoLatencyGoal
     * therefore return null for them until they are set to -1.
     */
    private long minGoalIops;
    private long minGoalBandwidth;
    private long latencyGoal;

    private TPDOpXlatType targetType = null;

    /*
     * Constructor
     */

    public TPDSetQos() {
        super();
    }

    public TPDSetQos(TPDOpXlatType targetType, String targetName, long minGoalIops,
            long maxLimitIops, long minGoalBandwidth, long maxLimitBandwidth, Boolean enable,
            TPDOpXlatType priority, long latencyGoal) {
        // Passes a null domain name to TPDDomainOp; only the target name is kept there.
        super(targetName, null);

        this.targetType = targetType;
        this.minGoalIops = minGoalIops;
        this.minGoalBandwidth = minGoalBandwidth;
        this.maxLimitIops = maxLimitIops;
        this.maxLimitBandwidth = maxLimitBandwidth;
        this.enable = enable;
        this.priority = priority;
        this.latencyGoal = latencyGoal;
    }

    public TPDSetQos(TPDOpXlatType targetType, String targetName, long iopsLimit,
            long bandwidthLimit, Boolean enable, TPDOpXlatType priority) {
        // In this short form, iopsLimit and bandwidthLimit go into the maximum limit slots. The
        // minimum goals and the latency goal are set to -1, which means unset.
        this(targetType,
                targetName,
                -1,
                iopsLimit,
                -1,
                bandwidthLimit,
                enable,
                priority,
                -1);
    }

    /*
     * Setters
     */

    public void setMaxLimitIops(long maxLimitIops) {
        this.maxLimitIops = maxLimitIops;
    }

    public void setMaxLimitBandwidth(long maxLimitBandwidth) {
        this.maxLimitBandwidth = maxLimitBandwidth;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public void setPriority(TPDOpXlatType priority) {
        this.priority = priority;
    }

    public void setTargetType(TPDOpXlatType target_type) {
        this.targetType = target_type;
    }

    public void setMinGoalIops(long minGoalIops) {
        this.minGoalIops = minGoalIops;
    }

    public long getMaxLimitIops() {
        return maxLimitIops;
    }

    public void setLatencyGoal(long latencyGoal) {
        this.latencyGoal = latencyGoal;
    }

    public void setMinGoalBandwidth(long minGoalBandwidth) {
        this.minGoalBandwidth = minGoalBandwidth;
    }

    /**
     * Example: a minGoalIops of -1 gives true, while 0 or 500 gives null rather than false, so
     * callers must handle a null Boolean.
     */
    public Boolean isNoIopsLowerLimit() {
        if (minGoalIops == -1) {
            return true;
        }
        return null;
    }

    public Boolean isNoIopsUpperLimit() {
        if (maxLimitIops == -1) {
            return true;
        }
        return null;
    }

    public Boolean isNoBandwidthLowerLimit() {
        if (minGoalBandwidth == -1) {
            return true;
        }
        return null;
    }

    public Boolean isNoBandwidthUpperLimit() {
        if (maxLimitBandwidth == -1) {
            return true;
        }
        return null;
    }

    /**
     * Tests the same field as isNoIopsUpperLimit and gives the same answer.
     */
    public Boolean isNoIopsLimit() {
        if (maxLimitIops == -1) {
            return true;
        }
        return null;
    }

    /*
     * Getters
     */

    public long getMaxLimitBandwidth() {
        return maxLimitBandwidth;
    }

    /**
     * Same test as isNoBandwidthUpperLimit, on maxLimitBandwidth.
     */
    public Boolean isNoBandwidthLimit() {
        if (maxLimitBandwidth == -1) {
            return true;
        }
        return null;
    }

    public Boolean getEnable() {
        return enable;
    }

    public TPDOpXlatType getPriority() {
        return priority;
    }

    public int getPriorityInt() {
        // Unboxes the ID of priority, so it throws a NullPointerException while priority is still
        // null, as it is after the no-argument constructor.
        return priority.getID().intValue();
    }

    public TPDOpXlatType getTargetType() {
        return targetType;
    }

    public long getMinGoalIops() {
        return minGoalIops;
    }

    public long getMinGoalBandwidth() {
        return minGoalBandwidth;
    }

    public long getLatencyGoal() {
        return latencyGoal;
    }

    public Boolean isNoLatencyGoal() {
        if (latencyGoal == -1) {
            return true;
        }
        return null;
    }
}
