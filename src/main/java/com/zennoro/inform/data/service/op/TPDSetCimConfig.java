/*
 * Carries requested CIM settings as an operation object built on TPDBaseOp. It holds HTTP, HTTPS
 * and SLP on/off flags plus a policy string. Each is a nullable wrapper, so a value that was never
 * set stays null and can be told apart from false.
 */
package com.zennoro.inform.data.service.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDSetCimConfig extends TPDBaseOp {
    
    private Boolean httpState;
    private Boolean httpsState;
    private Boolean slpState;
    private String policy;


    public void setHttpState(Boolean state) {
        this.httpState = state;
    }


    public Boolean getHttpState() {
        return httpState;
    }


    public void setHttpsState(Boolean state) {
        this.httpsState = state;
    }


    public Boolean getHttpsState() {
        return httpsState;
    }


    public void setSlpState(Boolean state) {
        this.slpState = state;
    }


    public Boolean getSlpState() {
        return slpState;
    }


    public void setPolicy(String policy) {
        this.policy = policy;
    }


    public String getPolicy() {
        return policy;
    }

}
