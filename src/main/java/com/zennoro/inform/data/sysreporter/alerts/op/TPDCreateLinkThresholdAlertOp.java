/*
 * Renders an optional node list as the -node filter option, the last segment of the string that
 * the base class builds and then either splits or passes whole.
 */
package com.zennoro.inform.data.sysreporter.alerts.op;

import java.util.List;

public class TPDCreateLinkThresholdAlertOp extends TPDThresholdAlertOp {


    private static final long serialVersionUID = -2708096514983135111L;


    List<String> nodes;


    public List<String> getNodes() {
        return nodes;
    }


    public void setNodes(List<String> nodes) {
        this.nodes = nodes;
    }


    @Override
    public String makeFilterOptionArgs() {
        StringBuilder filterArgBuilder = new StringBuilder();

        if (nodes != null) {
            filterArgBuilder.append(TPDCreateThresholdUtil.makeOptionArgs("-node", nodes));
        }
        // Without a type, we still have to append -node # "" #.
        if (getType() == null && nodes == null) {
            // Gives -node#""#, which the base class later splits into the two arguments -node and
            // "".
            filterArgBuilder.append("-node").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        return filterArgBuilder.toString();
    }

}
