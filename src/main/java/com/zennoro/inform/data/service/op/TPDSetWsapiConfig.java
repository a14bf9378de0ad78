/*
 * Carries an operation object built on TPDBaseOp with HTTP and HTTPS on/off flags and an integer
 * session timeout. All three are nullable wrappers, so null means left unset.
 */
package com.zennoro.inform.data.service.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDSetWsapiConfig extends TPDBaseOp {
    
    private Boolean httpState;
    private Boolean httpsState;
    private Integer timeout;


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


    /**
     * The value is stored in the field named timeout, while the accessor pair uses the session
     * timeout name.
     */
    public void setSessionTimeout(Integer timeout) {
        this.timeout = timeout;
    }


    public Integer getSessionTimeout() {
        return timeout;
    }

}
