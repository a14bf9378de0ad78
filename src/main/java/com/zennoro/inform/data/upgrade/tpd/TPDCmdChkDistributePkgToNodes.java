package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * The CLI Command - check distribution of a package to the nodes
 *
 * This object holds the package name and whether it was distributed.
 */
public class TPDCmdChkDistributePkgToNodes extends TPDBaseObject {

    private String pkgName = null;
    /**
     * Defaults to false until the command result sets it, so an unset result reads as not
     * distributed.
     */
    private boolean distPkg2NodeFlag;

    public TPDCmdChkDistributePkgToNodes() {
    }

    public TPDCmdChkDistributePkgToNodes(String UID, String parentUID) {
        super(UID, parentUID);
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isDistPkg2NodeFlag() {
        return distPkg2NodeFlag;
    }

    public void setDistPkg2NodeFlag(boolean distPkg2NodeFlag) {
        this.distPkg2NodeFlag = distPkg2NodeFlag;
    }
}
