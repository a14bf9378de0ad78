/*
 * Keeps state shared across socket connections in one enum-backed instance: a per-IP error flag,
 * one timed pause on version-change resets, and per-array caches of buffer sizes keyed by command
 * hash. The flag and cache maps are concurrent maps; the pause deadline is a plain field checked
 * against the clock.
 */
package com.zennoro.inform.comm.tcl.socket;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.zennoro.inform.data.comm.TPDCommInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

public enum TPDSocketGlobals {

    instance;

    private ConcurrentMap<String, Boolean> array2sysmgrError;
    private Long pauseVersionChangeResetTime = null;
    private Map<String, Cache<Integer, Integer>> array2commandBufferSize = null;

    TPDSocketGlobals() {
        array2sysmgrError = new ConcurrentHashMap<>();
        array2commandBufferSize = new ConcurrentHashMap<>();
    }

    void setSysmgrError(TPDCommInfo commInfo, boolean sysmgrError) {
        array2sysmgrError.put(commInfo.getConnectionIP(), sysmgrError);
    }

    boolean isSysmgrError(TPDCommInfo commInfo) {
        Boolean aBoolean = array2sysmgrError.get(commInfo.getConnectionIP());
        // An IP never flagged counts as having no error.
        if (aBoolean == null) return false;
        return aBoolean;
    }

    /**
     * Clears only the error flag; buffer-size caches for the array stay.
     */
    public void removeArray(TPDCommInfo commInfo) {
        array2sysmgrError.remove(commInfo.getConnectionIP());
    }

    public void setPauseVersionChangeReset(long maxDelayInMilliSec) {
        // Stores an absolute deadline, e.g. a delay of 5000 at time T pauses resets until T+5000.
        pauseVersionChangeResetTime = System.currentTimeMillis() + maxDelayInMilliSec;
    }

    boolean isPauseVersionChangeReset() {
        boolean isPaused = false;
        if (pauseVersionChangeResetTime != null) {
            // Once the deadline passes, it is dropped, so later calls return false without
            // comparing times.
            if (pauseVersionChangeResetTime > System.currentTimeMillis()) isPaused = true;
            else pauseVersionChangeResetTime = null;
        }
        return isPaused;
    }

    public void unPauseVersionChangeReset() {
        pauseVersionChangeResetTime = null;
    }

    public boolean hasCommandBufferSize(String arrayUID, Integer commandHash) {
        if (arrayUID == null) return false;
        if (!array2commandBufferSize.containsKey(arrayUID)) return false;
        return (array2commandBufferSize.get(arrayUID).getIfPresent(commandHash) != null);
    }

    public Integer getCommandBufferSize(String arrayUID, Integer commandHash) {
        if (arrayUID == null) return null;
        if (!array2commandBufferSize.containsKey(arrayUID)) return null;
        return array2commandBufferSize.get(arrayUID).getIfPresent(commandHash);
    }

    public void setCommandBufferSize(String arrayUID, Integer commandHash, int bufferSize) {
        if (arrayUID == null) return;
        // Creates the array's cache on first use; entries expire ten minutes after their last read
        // or write, so a stored size can later read as absent.
        if (!array2commandBufferSize.containsKey(arrayUID)) array2commandBufferSize.put(arrayUID, CacheBuilder.newBuilder().expireAfterAccess(10, TimeUnit.MINUTES).build());
        array2commandBufferSize.get(arrayUID).put(commandHash, bufferSize);
    }

}
