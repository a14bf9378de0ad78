/*
 * Holds the revert version's type, release string and internal string, and maps an integer code to
 * a VersionType.
 */
package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * The CLI Command - Internal version of set revert
 *
 * This object holds the raw output of a command
 */
public class TPDCmdUpgradesysRevertVersion extends TPDBaseObject {

    public enum VersionType {

        PATCH,
        MU,
        UNDEFINED,
        NOT_SET,
        PARSE_ERROR
    }
    /**
     * Stays NOT_SET until setVersionType is called. setVersionType itself gives only PATCH, MU or
     * UNDEFINED, so no code in this class sets PARSE_ERROR.
     */
    private VersionType versionType = VersionType.NOT_SET;
    private String versionRelease;
    private String versionInternal;

    public VersionType getVersionType() {
        return versionType;
    }

    public boolean isPatch() {
        return versionType == VersionType.PATCH;
    }

    public boolean isMU() {
        return versionType == VersionType.MU;
    }

    // 0 = patch, 1 = cumulative update (MU), anything else is undefined
    public void setVersionType(int versionType) {
        // For an input of 2 or -1 the type becomes UNDEFINED. isPatch and isMU are then both
        // false, and the revert pre-check reports an error.
        if (versionType == 0) {
            this.versionType = VersionType.PATCH;
        } else if (versionType == 1) {
            this.versionType = VersionType.MU;
        } else {
            this.versionType = VersionType.UNDEFINED;
        }
    }

    public String getVersionRelease() {
        return versionRelease;
    }

    public String getVersionInternal() {
        return versionInternal;
    }

    public void setVersionRelease(String versionRelease) {
        this.versionRelease = versionRelease;
    }

    public void setVersionInternal(String versionInternal) {
        this.versionInternal = versionInternal;
    }
}
