/*
 * Holds options for modifying a file storage pool: the pool name and comment go to
 * TPDFileStoragePoolOp, and six Boolean switches plus a remote copy group name are kept here with
 * plain getters and setters.
 */
package com.zennoro.inform.data.file.op;

public class TPDModifyFileStoragePool extends TPDFileStoragePoolOp {

    private static final long serialVersionUID = -7961946105450356050L;
    /**
     * Each switch is a boxed Boolean left null until set, so unset stays distinct from false.
     */
    private Boolean activate = null;
    private Boolean failover = null;
    private Boolean forced = null;
    private Boolean forceConfirmation = null;
    private Boolean removeComment = null;
    /**
     * The only String field added here; it is neither validated nor trimmed.
     */
    private String remoteCopyGroup = null;
    private Boolean upgrade = null;

    /**
     * Passes name and comment unchanged to the parent constructor; every field declared here stays
     * null until its setter is called.
     */
    public TPDModifyFileStoragePool(String name, String comment) {
        super(name, comment);
    }

    public TPDModifyFileStoragePool() {

    }

    public Boolean getFailover() {
        return failover;
    }

    public void setFailover(Boolean failover) {
        this.failover = failover;
    }

    public Boolean getForced() {
        return forced;
    }

    public void setForced(Boolean forced) {
        this.forced = forced;
    }

    public Boolean getForceConfirmation() {
        return forceConfirmation;
    }

    public void setForceConfirmation(Boolean forceConfirmation) {
        this.forceConfirmation = forceConfirmation;
    }

    public Boolean getActivate() {
        return activate;
    }

    public void setActivate(Boolean activate) {
        this.activate = activate;
    }

    public Boolean getRemoveComment() {
        return removeComment;
    }

    public void setRemoveComment(Boolean removeComment) {
        this.removeComment = removeComment;
    }

    public Boolean getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Boolean upgrade) {
        this.upgrade = upgrade;
    }

    public String getRemoteCopyGroup() {
        return remoteCopyGroup;
    }

    public void setRemoteCopyGroup(String remoteCopyGroup) {
        this.remoteCopyGroup = remoteCopyGroup;
    }

}
