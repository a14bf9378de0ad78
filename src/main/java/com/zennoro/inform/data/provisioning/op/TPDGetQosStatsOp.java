package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDOpXlatType;

/**
 * op to obtain qos stats
 */
public class TPDGetQosStatsOp extends TPDBaseOp {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setTargetType is called; no default target type is assigned.
     */
    private TPDOpXlatType targetType;
    private boolean activeOnly = false;
    /**
     * -1 means no particular QoS id is selected.
     */
    private long qosId = -1;

    /**
     * @return the targetType
     */
    public TPDOpXlatType getTargetType() {
        return targetType;
    }

    /**
     * @param targetType
     *            the targetType to set
     */
    public void setTargetType(TPDOpXlatType targetType) {
        this.targetType = targetType;
    }

    /**
     * @return the qosId
     */
    public long getQosId() {
        return qosId;
    }

    /**
     * @param qosId
     *            the qosId to set
     */
    public void setQosId(long qosId) {
        this.qosId = qosId;
    }

    /**
     * @return the activeOnly
     */
    public boolean isActiveOnly() {
        return activeOnly;
    }

    /**
     * @param activeOnly
     *            the activeOnly to set
     */
    public void setActiveOnly(boolean activeOnly) {
        this.activeOnly = activeOnly;
    }

}
