package com.zennoro.inform.data.provisioning;

import com.zennoro.inform.util.TPDI18N;

/** Host DIF policy of a volume.
 * The String representation is translated to a readable label.
 */
public enum TPDVolumeHostDif {

    POLICY_3PAR_HOSTDIF,
    POLICY_NO_HOSTDIF,
    POLICY_STD_HOSTDIF;

    @Override
    public String toString() {
        // The label is looked up under the key "TPDVolumeHostDif.<constant name>", so renaming a
        // constant also breaks its translation lookup.
        final String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getApiString(key);
    }


}
