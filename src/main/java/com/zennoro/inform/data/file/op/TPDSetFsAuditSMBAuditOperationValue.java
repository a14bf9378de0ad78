package com.zennoro.inform.data.file.op;

/**
 * Values for an operation set.
 */
public enum TPDSetFsAuditSMBAuditOperationValue {
    /**
     * Each constant name is written directly as a value in the audit string.
     */
    all,
    success,
    failure,
    none
}
