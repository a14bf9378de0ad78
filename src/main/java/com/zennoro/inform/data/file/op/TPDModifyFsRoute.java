package com.zennoro.inform.data.file.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Modify request for a file services route; the route name is held by the base op.
 */
public class TPDModifyFsRoute extends TPDBaseOp {

    private static final long serialVersionUID = 1L;

    private String gateway = null;

    public TPDModifyFsRoute() {

    }

    /**
     * Sets only the gateway; no route name is passed to the base op here.
     */
    public TPDModifyFsRoute(String gateway) {
        this.gateway = gateway;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

}
