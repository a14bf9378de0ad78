package com.zennoro.inform.data.file.op;

/**
 * Operation type for set operation on an SMB audit.
 */
public enum TPDSetFsAuditSMBAuditOperation {
    /**
     * Each constant name is written directly as a key in the audit string.
     */
    Global,
    Logon,
    Logoff
}
