package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * The CLI Command - Upgrade pre-check rows read back from a saved pre-check
 */
public class TPDCmdPreChecks extends TPDBaseObject {

    /**
     * Holds no fields of its own; everything it carries comes from TPDBaseObject.
     */
    public TPDCmdPreChecks() {

    }

    public TPDCmdPreChecks(String UID, String parentUID) {
        super(UID, parentUID);
    }

}
