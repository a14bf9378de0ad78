/*
 * Enumerates remote copy disaster recovery states, each shown as localized text looked up by a key
 * such as "TPDDisasterRecoveryState.FAILOVER".
 */
package com.zennoro.inform.data.rc;

import com.zennoro.inform.data.base.TPDEnumInterface;
import com.zennoro.inform.util.TPDI18N;

/**
 * Current state of the remote copy disaster recovery function.
 */
public enum TPDDisasterRecoveryState implements TPDEnumInterface {
    UNKNOWN, NORMAL, FAILOVER, RECOVER;

    @Override
    public String toString() {
        return TPDI18N.getLocalizedString(getKey());
    }

    public String toPlainString() {
        return super.toString();
    }

    @Override
    public int getStateValue() {
        // Uses the declaration position, so reordering or inserting constants changes these
        // values.
        return this.ordinal();
    }

    @Override
    public String getKey() {
        // Uses super.toString() for the constant name, because toString calls getKey and would
        // otherwise recurse.
        return getClass().getSimpleName() + "." + super.toString();
    }
}
