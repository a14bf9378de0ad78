package com.zennoro.inform.data.base;

/**
 * Defines the types of Flash Cache devices.
 */
public enum TPDFlashCacheDeviceType {
    /**
     * These carry no numeric codes. Reordering the constants changes their ordinals.
     */
    FC10, FC15, NL7, SSD100, SSD150;
}
