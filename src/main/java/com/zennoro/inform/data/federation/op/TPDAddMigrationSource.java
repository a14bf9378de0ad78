/*
 * Carries the parameters for adding a migration source under the fixed operation name
 * addMigrationSource: a federation cluster UID, one source member, a list of destination members
 * and a zone-validation flag. Each field is stored by plain assignment through the constructor or
 * a setter, with no checks and no copying.
 */
package com.zennoro.inform.data.federation.op;

import com.zennoro.inform.data.base.op.TPDBaseOp;

import java.util.Collections;
import java.util.List;

public class TPDAddMigrationSource extends TPDBaseOp {

    private static final long serialVersionUID = 1L;

    private String fedClusterUID = null;
    private TPDCreateClusterMember srcMember = null;
    private List<TPDCreateClusterMember> dstMembers = null;
    private boolean validateZone = false;

    public TPDAddMigrationSource(String fedClusterUID, TPDCreateClusterMember srcMember, List<TPDCreateClusterMember> dstMembers,
            boolean validateZone) {
        super("addMigrationSource");
        this.fedClusterUID = fedClusterUID;
        this.srcMember = srcMember;
        this.dstMembers = dstMembers;
        this.validateZone = validateZone;
    }

    public String getFedClusterUID() {
        return fedClusterUID;
    }

    public void setFedClusterUID(String fedClusterUID) {
        this.fedClusterUID = fedClusterUID;
    }

    public TPDCreateClusterMember getSourceMember() {
        return srcMember;
    }

    public void setSourceMember(TPDCreateClusterMember srcMember) {
        this.srcMember = srcMember;
    }

    /**
     * Returns an immutable empty list in place of null, so callers can iterate without a null
     * check. Adding to that returned list throws UnsupportedOperationException, so supply members
     * through setDestinationMembers instead.
     */
    public List<TPDCreateClusterMember> getDestinationMembers() {
        if (dstMembers == null) {
            return Collections.emptyList();
        }
        return dstMembers;
    }

    public void setDestinationMembers(List<TPDCreateClusterMember> dstMembers) {
        this.dstMembers = dstMembers;
    }

    public boolean getValidateZone() {
        return validateZone;
    }

    public void setValidateZone(boolean validateZone) {
        this.validateZone = validateZone;
    }
}
