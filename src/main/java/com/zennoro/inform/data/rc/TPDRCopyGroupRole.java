/*
 * Remote copy group roles; toString shows localized text looked up by a key such as
 * "TPDRCopyGroupRole.PRIMARY".
 */
package com.zennoro.inform.data.rc;

import com.zennoro.inform.util.TPDI18N;

public enum TPDRCopyGroupRole {
    UNKNOWN, PRIMARY, SECONDARY, PRIMARY_REV, SECONDARY_REV;

    @Override
    public String toString() {
        String key = getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getLocalizedString(key);
    }
}
