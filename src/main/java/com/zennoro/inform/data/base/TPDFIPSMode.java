/*
 * FIPS modes. toString returns the fixed display value, while toLocalizedString looks up text by a
 * key made of the class name, a dot and the constant name.
 */
package com.zennoro.inform.data.base;

import com.zennoro.inform.util.TPDI18N;

public enum TPDFIPSMode {
    COMPLIANT("Compliant"),
    UNKNOWN("Unknown");

    String value;

    TPDFIPSMode(final String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getKey() {
        return this.getClass().getSimpleName() + "." + super.toString();
    }

    public String toLocalizedString() {
        return TPDI18N.getLocalizedString(this.getKey());
    }

    @Override
    public String toString() {
        return this.value;
    }
}
