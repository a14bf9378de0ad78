/*
 * Three export states whose toString looks up display text through TPDI18N in the "API" group,
 * using a key such as "TPDExportState.ACTIVE".
 */
package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.util.TPDI18N;

public enum TPDExportState {
    UNKNOWN,
    ACTIVE,
    TEMPLATE;

    @Override
    public String toString() {
        String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getString("API", key);
    }
}
