/*
 * Mutable quality-of-service record holding a priority, IOPS and bandwidth limits, minimum goals,
 * a latency goal, an enable flag, a target type and a list of volume names. Values arrive through
 * setters and are compared field by field in equalProperties after the inherited properties.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.List;

/**
 * Quality of service settings
 *
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@class")
public class TPDQos extends TPDBaseObject implements Shadowable {

    private static final long serialVersionUID = 1L;

    private TPDXlatType priority = null;

    /**
     * The two limits start at -1 and enable at true. The minimum goals and the latency goal have
     * no initializer, so they start at 0, which equalProperties compares like any other value.
     */
    private long maxLimitIops = -1;

    private long maxLimitBandwidth = -1;

    private boolean enable = true;

    private TPDXlatType targetType = null;

    private long minGoalIops;

    private long minGoalBandwidth;

    private long latencyGoal;

    /**
     * Has a setter but no getter in this class; its only reader here is equalProperties.
     */
    private List<String> volumes = null;

    /**
     * Leaves identifiers to the superclass's no-argument constructor, which is called implicitly.
     */
    public TPDQos() {

    }

    public TPDQos(String UID,
        String parentUID)
    {

        super(UID, parentUID);
    }

    /* ---------------------------------------------------------------------- */
    // SETTERS
    /* ---------------------------------------------------------------------- */

    public void setMaxLimitIops(long maxLimitIops) {

        this.maxLimitIops = maxLimitIops;
    }

    public void setMaxLimitBandwidth(long maxLimitBandwidth) {

        this.maxLimitBandwidth = maxLimitBandwidth;
    }

    public void setEnable(boolean enable) {

        this.enable = enable;
    }

    public void setPriority(TPDXlatType priority) {

        this.priority = priority;
    }

    public void setTargetType(TPDXlatType target_type) {

        this.targetType = target_type;
    }

    /* ---------------------------------------------------------------------- */
    // GETTERS
    /* ---------------------------------------------------------------------- */

    public long getMaxLimitIops() {

        return maxLimitIops;
    }

    public long getMaxLimitBandwidth() {

        return maxLimitBandwidth;
    }

    public boolean getEnable() {

        return enable;
    }

    public TPDXlatType getPriority() {

        return priority;
    }

    public TPDXlatType getTargetType() {

        return targetType;
    }

    public long getMinGoalIops() {

        return minGoalIops;
    }

    public void setMinGoalIops(long minGoalIops) {

        this.minGoalIops = minGoalIops;
    }

    public long getMinGoalBandwidth() {

        return minGoalBandwidth;
    }

    public void setMinGoalBandwidth(long minGoalBandwidth) {

        this.minGoalBandwidth = minGoalBandwidth;
    }

    public long getLatencyGoal() {

        return latencyGoal;
    }

    public void setLatencyGoal(long latencyGoal) {

        this.latencyGoal = latencyGoal;
    }

    public void setVolumes(List<String> volumes) {

        this.volumes = volumes;
    }

    /* ---------------------------------------------------------------------- */
    // EQUALS
    /* ---------------------------------------------------------------------- */

    @Override
    public boolean equalProperties(Object obj) {

        if (obj == null) {
            return false;
        }

        if (!(obj instanceof TPDQos)) {
            return false;
        }

        if (!super.equalProperties(obj)) {
            return false;
        }

        TPDQos other = (TPDQos) obj;

        // Primitive fields are checked before the object-valued ones, so cheap mismatches end the
        // comparison first.
        if (enable != other.enable) {
            return false;
        }

        if (maxLimitBandwidth != other.maxLimitBandwidth) {
            return false;
        }

        if (maxLimitIops != other.maxLimitIops) {
            return false;
        }

        if (minGoalBandwidth != other.minGoalBandwidth) {
            return false;
        }

        if (minGoalIops != other.minGoalIops) {
            return false;
        }

        if (latencyGoal != other.latencyGoal) {
            return false;
        }

        // The object fields are delegated to TPDCompareUtil, so null handling for priority,
        // targetType and volumes is decided there, not here.
        if (!TPDCompareUtil.equalProperties(priority, other.priority)) {
            return false;
        }

        if (!TPDCompareUtil.equalProperties(targetType, other.targetType)) {
            return false;
        }

        if (!TPDCompareUtil.equalsString(volumes, other.volumes)) {
            return false;
        }

        return true;
    }

}
