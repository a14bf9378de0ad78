package com.zennoro.inform.data.base;

/**
 * Defines the modes of Flash Cache supported by the array.
 */
public enum TPDFlashCacheMode {
    /**
     * Not stored anywhere. TPDFlashCacheState.getConfiguredMode derives it from status and
     * simulation.
     */
    NOT_CONFIGURED, SIMULATION, STANDARD;

}
