/*
 * Has no fields of its own and carries only the UID and parent UID passed to TPDBaseObject.
 */
package com.zennoro.inform.data.upgrade.tpd;

import com.zennoro.inform.data.base.TPDBaseObject;

/**
 * The CLI Command - Upgrade Checksch
 */
public class TPDCmdChecksSchema extends TPDBaseObject {

    public TPDCmdChecksSchema() {

    }

    public TPDCmdChecksSchema(String UID, String parentUID) {
        super(UID, parentUID);
    }

}
