/*
 * Carries the settings for a change of a remote copy group's user and snapshot CPGs. It holds
 * either a source group target with one or two destination targets, or a pair of flags asking for
 * the user or snapshot CPG to be unset. The getters read names out of the held TPDGroupTarget
 * objects. Each getter returns null when the holder it needs was not given, so a caller can test
 * for null instead of checking which constructor built the op.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

/**
 * Change RC group CPGs
 */
public class TPDRCopyGroupCpg extends TPDBaseOp {
    private static final long serialVersionUID = -1086091450803114797L;

    private TPDGroupTarget sourceCpg = null;

    private TPDGroupTarget targetOneCpg = null;
    private TPDGroupTarget targetTwoCpg = null;

    private boolean unsetUserCpg = false;
    private boolean unsetSnapCpg = false;

    public TPDRCopyGroupCpg(TPDGroupTarget sourceCpg, TPDGroupTarget targetOneCpg) {
        super();
        this.sourceCpg = sourceCpg;
        this.targetOneCpg = targetOneCpg;
    }

    public TPDRCopyGroupCpg(TPDGroupTarget sourceCpg, TPDGroupTarget targetOneCpg, TPDGroupTarget targetTwoCpg) {
        super();
        this.sourceCpg = sourceCpg;
        this.targetOneCpg = targetOneCpg;
        this.targetTwoCpg = targetTwoCpg;
    }

    /**
     * Leaves the source and both targets null, so every name getter returns null for an op built
     * here.
     */
    public TPDRCopyGroupCpg(boolean unsetUserCpg, boolean unsetSnapCpg) {
        super();
        this.unsetUserCpg = unsetUserCpg;
        this.unsetSnapCpg = unsetSnapCpg;
    }

    public String getSourceUserCpg() {
        return sourceCpg != null ? sourceCpg.getUserCpgName() : null;
    }

    public String getSourceSnapCpg() {
        return sourceCpg != null ? sourceCpg.getSnapCpgName() : null;
    }

    /**
     * Reports 2 only when both targets are set. Every other case reports 1, including the unset
     * constructor, which has no targets at all.
     */
    public int getNumTargets() {
        return targetOneCpg != null && targetTwoCpg != null ? 2 : 1;
    }

    public String getTargetOneName() {
        return targetOneCpg != null ? targetOneCpg.getName() : null;
    }

    public String getTargetTwoName() {
        return targetTwoCpg != null ? targetTwoCpg.getName() : null;
    }

    public String getTargetOneUserCpg() {
        return targetOneCpg != null ? targetOneCpg.getUserCpgName() : null;
    }

    public String getTargetTwoUserCpg() {
        return targetTwoCpg != null ? targetTwoCpg.getUserCpgName() : null;
    }

    public String getTargetOneSnapCpg() {
        return targetOneCpg != null ? targetOneCpg.getSnapCpgName() : null;
    }

    public String getTargetTwoSnapCpg() {
        return targetTwoCpg != null ? targetTwoCpg.getSnapCpgName() : null;
    }

    public boolean isUnsetUserCpg() {
        return unsetUserCpg;
    }

    public boolean isUnsetSnapCpg() {
        return unsetSnapCpg;
    }

}
