package com.zennoro.inform.data.file.op;

import com.google.common.base.Joiner;
import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.Validate;

/**
 * Set the values for an SMB audit on a TPD Domain.
 */
public class TPDSetFsAuditSmb extends TPDBaseOp {

    /**
     * Serial Version ID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * FPG Name, containing virtual file server.
     */
    private String fpgName = null;

    /**
     * Virtual file server name.
     */
    private String vfsName = null;

    /**
     * Map of auditing operations.
     */
    private Map<TPDSetFsAuditSMBAuditOperation, TPDSetFsAuditSMBAuditOperationValue> auditOperationsMap = null;

    /**
     * The audit string.
     */
    private String audit = null;

    /**
     * Default constructor.
     */
    public TPDSetFsAuditSmb() {
    }

    /**
     * Constructs an object with the setfsaudit set smb command for a given fpg, VFS and audit parameters.
     *
     * @param fpgName             The name of the fpg, hosting the VFS.
     * @param vfsName             The name of the VFS.
     * @param auditOperationsMap  The list of requested audit operations.
     */
    public TPDSetFsAuditSmb(@Nonnull final String fpgName,
                            @Nonnull final String vfsName,
                            @Nonnull final Map<TPDSetFsAuditSMBAuditOperation, TPDSetFsAuditSMBAuditOperationValue> auditOperationsMap) {
        this.fpgName = fpgName;
        this.vfsName = vfsName;
        // The map must be set before setAudit, because setAudit reads it to build the string.
        setAuditOperationsMap(auditOperationsMap);
        setAudit();
    }

    /**
     * Gets the fpg name.
     *
     * @return The fpg name.
     */
    public String getFpgName() {
        return fpgName;
    }

    /**
     * Sets the fpg name.
     *
     * @param fpgName The fpg name.
     */
    public void setFpgName(final String fpgName) {
        this.fpgName = fpgName;
    }

    /**
     * Gets the VFS name.
     *
     * @return The VFS name.
     */
    public String getVfsName() {
        return vfsName;
    }

    /**
     * Sets the VFS name.
     *
     * @param vfsName The VFS name.
     */
    public void setVfsName(final String vfsName) {
        this.vfsName = vfsName;
    }

    /**
     * Gets the elements of the audit operation.
     *
     * @return The elements.
     */
    public Map<TPDSetFsAuditSMBAuditOperation, TPDSetFsAuditSMBAuditOperationValue> getAuditOperationsMap() {
        return auditOperationsMap;
    }

    /**
     * Sets the elements of the audit operation.
     *
     * @param auditOperationsMap The elements of the audit operation.
     */
    public void setAuditOperationsMap(final Map<TPDSetFsAuditSMBAuditOperation, TPDSetFsAuditSMBAuditOperationValue> auditOperationsMap) {
        // Throws NullPointerException for a null map and IllegalArgumentException for an empty
        // one. The given map instance is kept.
        this.auditOperationsMap = Validate.notEmpty(auditOperationsMap);
    }

    /**
     * Gets the SMB audit value for building the command.
     *
     * @return The audit.
     */
    public String getAudit() {
        return audit;
    }

    /**
     * Gets the SMB audit value as returned from showfsaudit command.
     *
     * @return The SMB audit.
     */
    public String getAuditAsReturnedByCLI() {
        // Joins entries as key=value with commas, then expands "all" to "success:failure". For
        // example, {Global=all} gives "Global=success:failure". The entry order follows the map's
        // iteration order.
        return Joiner.on(",")
                .withKeyValueSeparator("=")
                .join(auditOperationsMap)
                .replace(TPDSetFsAuditSMBAuditOperationValue.all.name(),
                        TPDSetFsAuditSMBAuditOperationValue.success.name() +
                                ":"  +
                                TPDSetFsAuditSMBAuditOperationValue.failure.name());
    }

    /**
     * Sets the The SMB audit command value in the form  Global:value,Logon:value. Where value is in {all, success, failure, none)
     */
    public void setAudit() {
        // audit is only rebuilt by this call. Changing the map later without calling it again
        // leaves a stale string. For example, {Global=all, Logon=none} gives
        // "Global:all,Logon:none".
        this.audit = Joiner.on(",")
                .withKeyValueSeparator(":")
                .join(auditOperationsMap);
    }
}
