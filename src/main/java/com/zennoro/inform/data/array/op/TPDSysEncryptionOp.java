/*
 * Holds one encryption mode value for an operation; it is set by the constructor and can be
 * replaced through the setter.
 */
package com.zennoro.inform.data.array.op;

public class TPDSysEncryptionOp {
    private TPDControlEncryptionMode operation;


    public TPDSysEncryptionOp(TPDControlEncryptionMode op) {
        this.operation = op;
    }

    public TPDControlEncryptionMode getOperation() {
        return operation;
    }

    public void setOperation(TPDControlEncryptionMode operation) {
        this.operation = operation;
    }
}
