/*
 * Encryption status values with numeric codes, where UNKNOWN is -1; toString returns localized
 * text looked up by a key made of the class name, a dot and the constant name.
 */
package com.zennoro.inform.data.base;

import com.zennoro.inform.util.TPDI18N;

public enum TPDEncryptionStatus {
    UNSUPPORTED(0),
    INITIALIZING(1),
    NOT_LICENSED(2),
    LICENSED(3),
    ENABLED(4),
    NON_SED(5),
    BACKUP_REQUIRED(6),
    NEW_KEY_REQUIRED(7),
    RECOVERY_REQUIRED(8),
    IN_PROGRESS(9),
    UNKNOWN(-1);

    private final int value;

    TPDEncryptionStatus(final int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        final String key = this.getClass().getSimpleName() + "." + super.toString();
        return TPDI18N.getLocalizedString(key);
    }
}
