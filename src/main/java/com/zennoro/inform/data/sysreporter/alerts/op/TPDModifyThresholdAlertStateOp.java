package com.zennoro.inform.data.sysreporter.alerts.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresoldAlertStatus;

/**
 * Enables or disables a threshold alert; the alert name is held by the base op.
 */
public class TPDModifyThresholdAlertStateOp extends TPDBaseOp {

    private static final long serialVersionUID = 1L;

    private TPDThresoldAlertStatus status;

    /**
     * Sets only the status; the alert name has to be set on the base op separately.
     */
    public TPDModifyThresholdAlertStateOp(TPDThresoldAlertStatus status) {
        this.status = status;
    }

    public TPDThresoldAlertStatus getStatus() {
        return status;
    }

    public void setStatus(TPDThresoldAlertStatus status) {
        this.status = status;
    }
}
