/*
 * Renders an optional list of target names as the -target filter option of a threshold alert,
 * which the base class places after the recur and count options.
 */
package com.zennoro.inform.data.sysreporter.alerts.op;

import java.util.List;

public class TPDCreateRemoteCopyLinkThresholdAlertOp extends TPDThresholdAlertOp {


    private static final long serialVersionUID = 2491365390856906517L;


    List<String> targets;


    public List<String> getTargets() {
        return targets;
    }


    public void setTargets(List<String> targets) {
        this.targets = targets;
    }


    @Override
    public String makeFilterOptionArgs() {
        StringBuilder filterArgBuilder = new StringBuilder();

        if (targets != null) {
            // Targets [t1, t2] become -target#t1,t2#, while a non-null empty list becomes
            // -target## with no value between the delimiters.
            filterArgBuilder.append(TPDCreateThresholdUtil.makeOptionArgs("-target", targets));
        }
        // Without a type, we still have to append -target # "" #.
        if (getType() == null && targets == null) {
            filterArgBuilder.append("-target").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        return filterArgBuilder.toString();
    }

}
