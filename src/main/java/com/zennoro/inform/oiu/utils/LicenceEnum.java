package com.zennoro.inform.oiu.utils;

/**
 * enum to capture whether a peermotion license is provided
 *
 */
public enum LicenceEnum {
    /**
     * PEERMOTION marks a provided licence; UNKNOWN marks every other case.
     */
    PEERMOTION, UNKNOWN;
}
