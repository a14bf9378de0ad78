/*
 * Supplies the node filter for a threshold alert: makeFilterOptionArgs turns the node list into a
 * -node option that the base class appends after its recur and count options.
 */
package com.zennoro.inform.data.sysreporter.alerts.op;

import java.util.List;

public class TPDCreateCacheThresholdAlertOp extends TPDThresholdAlertOp {


    private static final long serialVersionUID = -5654488562751720614L;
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

        // With nodes [n1, n2] this adds -node#n1,n2#; an empty list adds -node## and a null list
        // adds nothing here.
        if (nodes != null) {
            filterArgBuilder.append(TPDCreateThresholdUtil.makeOptionArgs("-node", nodes));
        }
        // Without a type, we still have to append -node # "" #.
        if (getType() == null && nodes == null) {
            filterArgBuilder.append("-node").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        return filterArgBuilder.toString();
    }

}
