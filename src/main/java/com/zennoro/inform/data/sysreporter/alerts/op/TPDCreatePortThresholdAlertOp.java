/*
 * Builds the port filter of a threshold alert from two optional lists: port types first as
 * -port_type, then ports as -port, each comma-joined through
 * TPDCreateThresholdUtil.makeOptionArgs. When the alert has no type, a null list is still written
 * as its option with an empty-quoted value, so in that case both options are always present.
 */
package com.zennoro.inform.data.sysreporter.alerts.op;

import java.util.List;

public class TPDCreatePortThresholdAlertOp extends TPDThresholdAlertOp {


    private static final long serialVersionUID = -3969292455301070754L;


    private List<String> portTypes;

    private List<String> ports;


    public List<String> getPortTypes() {
        return portTypes;
    }


    public void setPortTypes(List<String> portTypes) {
        this.portTypes = portTypes;
    }


    public List<String> getPorts() {
        return ports;
    }


    public void setPorts(List<String> ports) {
        this.ports = ports;
    }


    @Override
    public String makeFilterOptionArgs() {
        StringBuilder filterArgsBuilder = new StringBuilder();
        if (portTypes != null) {
            filterArgsBuilder
                    .append(TPDCreateThresholdUtil.makeOptionArgs("-port_type", portTypes));
        }

        // Without a type, we still have to append -port_type # "" #.
        if (getType() == null && portTypes == null) {
            filterArgsBuilder.append("-port_type").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }

        // Port types [a] and ports [p1, p2] together give -port_type#a#-port#p1,p2#.
        if (ports != null) {
            filterArgsBuilder.append(TPDCreateThresholdUtil.makeOptionArgs("-port", ports));
        }
        // Without a type, we still have to append -port # "" #.
        if (getType() == null && ports == null) {
            filterArgsBuilder.append("-port").append(TPDTCL_DELIMITER).append("\"\"").append(
                    TPDTCL_DELIMITER);
        }
        return filterArgsBuilder.toString();
    }

}
