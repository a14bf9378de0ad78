/*
 * Flash Cache RAID levels with numeric values, where RAID_UNKNOWN is -1. Localized names are
 * resolved by a key made of the class name, a dot and the constant name.
 */
package com.zennoro.inform.data.base;

import com.zennoro.inform.util.TPDI18N;

/**
 * Defines the RAID levels for the Flash Cache resource.
 */
public enum TPDFlashCacheRaid implements TPDEnumInterface {
    RAID0(0),
    RAID1(1),
    RAID_UNKNOWN(-1);
    private int value;

    TPDFlashCacheRaid(final int value) {
        this.value = value;
    }

    @Override
    public int getStateValue() {
        return value;
    }

    @Override
    public String getKey() {
        return this.getClass().getSimpleName() + "." + super.toString();
    }

    public String getLocalizedString() {
        return TPDI18N.getLocalizedString(this.getKey());
    }
}
