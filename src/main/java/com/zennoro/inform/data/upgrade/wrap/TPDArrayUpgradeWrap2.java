package com.zennoro.inform.data.upgrade.wrap;

import com.zennoro.inform.data.upgrade.core.TPDArrayUpgradeUtils;

/**
 * The upgrade wrap a chain runs, with the file type of its chain element and the header of its
 * messages.
 */
public class TPDArrayUpgradeWrap2 {

    /**
     * Fixed at construction with no setters, so a chain element keeps its wrap, file type and
     * header for its whole life.
     */
    private TPDArrayUpgradeWrap wrap = null;
    private TPDArrayUpgradeUtils.OpFileType opFileType = null;
    private String msgHdr = null;

    public TPDArrayUpgradeWrap2(TPDArrayUpgradeWrap wrap, TPDArrayUpgradeUtils.OpFileType opFileType, String msgHdr) {
        this.wrap = wrap;
        this.opFileType = opFileType;
        this.msgHdr = msgHdr;
    }

    public TPDArrayUpgradeWrap getWrap() {
        return wrap;
    }

    public TPDArrayUpgradeUtils.OpFileType getOpFileType() {
        return opFileType;
    }

    public String getMsgHdr() {
        return msgHdr;
    }
}
