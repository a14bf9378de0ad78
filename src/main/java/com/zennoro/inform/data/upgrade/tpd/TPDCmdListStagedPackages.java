/*
 * Holds staged-package output as a list of strings and splits its first two entries into a package
 * name and a suffix.
 */
package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

import java.util.List;

/**
 * The CLI Command - list staged packages
 * 
 * This object holds the raw output of a command
 */
public class TPDCmdListStagedPackages extends TPDBaseObject {

    private List<String> pkgInfo = null;
    private String pkgName = null;
    private String pkgSuffixName = null;

    public TPDCmdListStagedPackages() {

    }

    public TPDCmdListStagedPackages(String UID, String parentUID) {
        super(UID, parentUID);
    }

    public List<String> getPkgInfo() {
        return pkgInfo;
    }

    /**
     * The list needs at least two entries, or get(1) throws. For example, ["pkgA","sfx"] gives
     * pkgName "pkgA" and pkgSuffixName "sfx". The separate setters change these fields without
     * touching pkgInfo.
     */
    public void setPkgInfo(List<String> pkgInfo) {
        this.pkgInfo = pkgInfo;
        pkgName = pkgInfo.get(0);
        pkgSuffixName = pkgInfo.get(1);
    }

    public String getPkgSuffixName() {
        return pkgSuffixName;
    }

    public void setPkgSuffixName(String pkgSuffixName) {
        this.pkgSuffixName = pkgSuffixName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
