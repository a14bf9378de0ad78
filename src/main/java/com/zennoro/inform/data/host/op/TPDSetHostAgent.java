package com.zennoro.inform.data.host.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Operation that sets the host agent information of a host path, given by its WWN or iSCSI name.
 * An empty agent clears it.
 */
public class TPDSetHostAgent extends TPDBaseOp {

    private static final long serialVersionUID = 1L;

    private String agent = null;

    /**
     * The agent is fixed here; there is no setter and no no-arg constructor.
     */
    public TPDSetHostAgent(String pathName, String agent) {
        super(pathName);
        this.agent = agent;
    }

    public String getAgent() {
        return agent;
    }
}
