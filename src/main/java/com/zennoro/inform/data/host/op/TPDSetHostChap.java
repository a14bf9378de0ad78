/*
 * Holds one CHAP setting for the host named in the base op: the side it applies to, the CHAP name,
 * whether the value is hex, and the value itself. TPDCreateHost builds these with initiator false
 * for target CHAP and true for initiator CHAP.
 */
package com.zennoro.inform.data.host.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

public class TPDSetHostChap extends TPDBaseOp {

    private static final long serialVersionUID = -4531415156880430496L;

    /**
     * False means target CHAP, matching what TPDCreateHost.setTargetChap passes.
     */
    private boolean initiator = false;
    private String chapName = null;
    /**
     * Only records how chapValue is written; nothing here checks that the value really is hex.
     */
    private boolean inHex = false;
    private String chapValue = null;

    public TPDSetHostChap(String hostName, boolean initiator, String chapName, boolean inHex, String chapValue) {
        super(hostName);
        this.initiator = initiator;
        this.chapName = chapName;
        this.inHex = inHex;
        this.chapValue = chapValue;
    }

    public void setInitiator(boolean initiator) {
        this.initiator = initiator;
    }

    public void setChapName(String chapName) {
        this.chapName = chapName;
    }

    public void setInHex(boolean inHex) {
        this.inHex = inHex;
    }

    public void setChapValue(String chapValue) {
        this.chapValue = chapValue;
    }

    public boolean isInitiator() {
        return initiator;
    }

    public String getChapName() {
        return chapName;
    }

    public boolean isInHex() {
        return inHex;
    }

    public String getChapValue() {
        return chapValue;
    }
}
