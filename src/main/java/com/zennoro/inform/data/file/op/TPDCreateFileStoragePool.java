/*
 * Describes a request to create a file storage pool. The name, comment, requested size and primary
 * node go to the parent op, and this class adds the CPG name, provisioning flags, remote copy
 * group, force flag and a list of volumes to recover. Every option is a boxed type left null when
 * unset, so an omitted option can be told apart from an explicit false.
 */
package com.zennoro.inform.data.file.op;

import java.util.List;

public class TPDCreateFileStoragePool extends TPDFileStoragePoolOp implements Cloneable {

    private static final long serialVersionUID = 8150160747474340521L;

    private String cpgName = null;
    private Boolean allowSmall = null;
    private Boolean provisionFull = null;
    private Boolean provisionDedupe = null;
    private String remoteCopyGroup = null;
    /**
     * Holds the recovery volume names; getRecoverVVs flattens them into one string.
     */
    private List<String> recoverVVList = null;
    private Boolean forced = null;
    
    public TPDCreateFileStoragePool(String name, Long requestedSize, String cpgName, String comment, Integer primaryNode) {
        // The parent keeps this name both as the base op name and as the pool name.
        super(name, comment);
        this.setRequestedSize(requestedSize);
        this.cpgName = cpgName;
        this.setPrimaryNode(primaryNode);
    }
    
    /**
     * Same as the five-argument form but also sets remoteCopyGroup and forced, which the shorter
     * form leaves null.
     */
    public TPDCreateFileStoragePool(String name, Long requestedSize, String cpgName, String comment, Integer primaryNode, String remoteCopyGroup, Boolean forced) {
        super(name, comment);
        this.setRequestedSize(requestedSize);
        this.cpgName = cpgName;
        this.setPrimaryNode(primaryNode);
        this.setRemoteCopyGroup(remoteCopyGroup);
        this.setForced(forced);
    }
    
    public TPDCreateFileStoragePool() {

    }

    public String getCpgName() {
        return cpgName;
    }

    public void setCpgName(String cpgName) {
        this.cpgName = cpgName;
    }

    public Boolean getForced() {
        return forced;
    }

    public void setForced(Boolean forced) {
        this.forced = forced;
    }

    public Boolean getProvisionFull() {
        return provisionFull;
    }

    public void setProvisionFull(Boolean provisionFull) {
        this.provisionFull = provisionFull;
    }

    public Boolean getProvisionDedupe() {
        return provisionDedupe;
    }

    public void setProvisionDedupe(Boolean provisionDedupe) {
        this.provisionDedupe = provisionDedupe;
    }

    public Boolean getAllowSmall() {
        return allowSmall;
    }

    public void setAllowSmall(Boolean allowSmall) {
        this.allowSmall = allowSmall;
    }

    public String getRemoteCopyGroup() {
        return remoteCopyGroup;
    }

    public void setRemoteCopyGroup(String remoteCopyGroup) {
        this.remoteCopyGroup = remoteCopyGroup;
    }

    public List<String> getRecoverVVList() {
        return recoverVVList;
    }

    /**
     * Joins the names with single spaces, so ["vv1", "vv2"] gives "vv1 vv2". A null list gives
     * null, while an empty list gives an empty string.
     */
    public String getRecoverVVs() {
       if (this.recoverVVList != null) {
           return String.join(" ", this.recoverVVList);
       } else {
           return null;
       }
    }

    public void setRecoverVVList(List<String> recoverVVList) {
        this.recoverVVList = recoverVVList;
    }


}
