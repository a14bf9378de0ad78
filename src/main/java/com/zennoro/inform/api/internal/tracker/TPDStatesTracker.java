/*
 * Caches, per array UID, the worst overall state of volumes, CPGs and LDs, both as one value per
 * array and as a per-domain map per array, and answers queries for one array or across all arrays.
 * Each of the six maps has its own read-write lock, which is passed together with its map into
 * overloaded private helpers, so the public methods are thin wrappers that only pick a map.
 * Updates report whether the stored value changed, a null update removes the array, and lookups
 * that find nothing give UNKNOWN.
 */
package com.zennoro.inform.api.internal.tracker;

import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TPDStatesTracker {

  /**
   * Worst state per array UID; never holds a null value, because a null update removes the key
   * instead.
   */
  private Map<String, TPDOverallState> volumesMap = null;
  private ReadWriteLock volumesMapLock = null;

  /**
   * Per array UID, a map from domain name to that domain's worst state, stored exactly as the
   * caller passed it in.
   */
  private Map<String, Map<String, TPDOverallState>> domainVolumesMap = null;
  private ReadWriteLock domainVolumesMapLock = null;

  private Map<String, TPDOverallState> cpgsMap = null;
  private ReadWriteLock cpgsMapLock = null;

  private Map<String, Map<String, TPDOverallState>> domainCpgsMap = null;
  private ReadWriteLock domainCpgsMapLock = null;

  private Map<String, TPDOverallState> ldsMap = null;
  private ReadWriteLock ldsMapLock = null;

  private Map<String, Map<String, TPDOverallState>> domainLdsMap = null;
  private ReadWriteLock domainLdsMapLock = null;

  /**
   * The holder class is initialised on the first getInstance call, so the single instance is
   * created then, once, and class initialisation makes it visible to all threads.
   */
  private static class SingletonHolder {
    private static final TPDStatesTracker INSTANCE = new TPDStatesTracker();
  }

  public static TPDStatesTracker getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private TPDStatesTracker() {
    this.volumesMap = new HashMap<String, TPDOverallState>();
    this.volumesMapLock = new ReentrantReadWriteLock();
    this.domainVolumesMap = new HashMap<String, Map<String, TPDOverallState>>();
    this.domainVolumesMapLock = new ReentrantReadWriteLock();
    this.cpgsMap = new HashMap<String, TPDOverallState>();
    this.cpgsMapLock = new ReentrantReadWriteLock();
    this.domainCpgsMap = new HashMap<String, Map<String, TPDOverallState>>();
    this.domainCpgsMapLock = new ReentrantReadWriteLock();
    this.ldsMap = new HashMap<String, TPDOverallState>();
    this.ldsMapLock = new ReentrantReadWriteLock();
    this.domainLdsMap = new HashMap<String, Map<String, TPDOverallState>>();
    this.domainLdsMapLock = new ReentrantReadWriteLock();
  }

  /**
   * Each typed null selects the matching overload and removes the array's entry from one of the
   * six maps, so later lookups for it give UNKNOWN and it drops out of the global results.
   */
  public void clearWorstStates(String arrayUID) {
    updateWorstState(arrayUID, (TPDOverallState) null, this.volumesMap, this.volumesMapLock);
    updateWorstState(arrayUID, (Map<String, TPDOverallState>) null, this.domainVolumesMap, this.domainVolumesMapLock);
    updateWorstState(arrayUID, (TPDOverallState) null, this.cpgsMap, this.cpgsMapLock);
    updateWorstState(arrayUID, (Map<String, TPDOverallState>) null, this.domainCpgsMap, this.domainCpgsMapLock);
    updateWorstState(arrayUID, (TPDOverallState) null, this.ldsMap, this.ldsMapLock);
    updateWorstState(arrayUID, (Map<String, TPDOverallState>) null, this.domainLdsMap, this.domainLdsMapLock);
  }

  public boolean updateWorstVolumesState(String arrayUID, TPDOverallState newState) {
    return updateWorstState(arrayUID, newState, this.volumesMap, this.volumesMapLock);
  }

  public boolean updateWorstVolumesState(String arrayUID, Map<String, TPDOverallState> newStates) {
    return updateWorstState(arrayUID, newStates, this.domainVolumesMap, this.domainVolumesMapLock);
  }

  public boolean updateWorstCpgsState(String arrayUID, TPDOverallState newState) {
    return updateWorstState(arrayUID, newState, this.cpgsMap, this.cpgsMapLock);
  }

  public boolean updateWorstCpgsState(String arrayUID, Map<String, TPDOverallState> newStates) {
    return updateWorstState(arrayUID, newStates, this.domainCpgsMap, this.domainCpgsMapLock);
  }

  public boolean updateWorstLdsState(String arrayUID, TPDOverallState newState) {
    return updateWorstState(arrayUID, newState, this.ldsMap, this.ldsMapLock);
  }

  public boolean updateWorstLdsState(String arrayUID, Map<String, TPDOverallState> newStates) {
    return updateWorstState(arrayUID, newStates, this.domainLdsMap, this.domainLdsMapLock);
  }

  public TPDOverallState getWorstVolumesStateGlobal() {
    return calculateWorstVolumesState(this.volumesMap, this.volumesMapLock);
  }

  public TPDOverallState getWorstVolumesState(String arrayUID) {
    return getWorstState(arrayUID, this.volumesMap, this.volumesMapLock);
  }

  public TPDOverallState getWorstVolumesState(String arrayUID, String domainName) {
    return getWorstState(arrayUID, domainName, this.domainVolumesMap, this.domainVolumesMapLock);
  }

  public TPDOverallState getWorstVolumesStateGlobal(String domainName) {
    return calculateWorstVolumesState(domainName, this.domainVolumesMap, this.domainVolumesMapLock);
  }

  /**
   * CPG and LD global results reuse the same worst-of-all helper as volumes, each on its own map
   * and lock.
   */
  public TPDOverallState getWorstCpgsStateGlobal() {
    return calculateWorstVolumesState(this.cpgsMap, this.cpgsMapLock);
  }

  public TPDOverallState getWorstCpgsState(String arrayUID) {
    return getWorstState(arrayUID, this.cpgsMap, this.cpgsMapLock);
  }

  public TPDOverallState getWorstCpgsState(String arrayUID, String domainName) {
    return getWorstState(arrayUID, domainName, this.domainCpgsMap, this.domainCpgsMapLock);
  }

  public TPDOverallState getWorstCpgsStateGlobal(String domainName) {
    return calculateWorstVolumesState(domainName, this.domainCpgsMap, this.domainCpgsMapLock);
  }

  public TPDOverallState getWorstLdsStateGlobal() {
    return calculateWorstVolumesState(this.ldsMap, this.ldsMapLock);
  }

  public TPDOverallState getWorstLdsState(String arrayUID) {
    return getWorstState(arrayUID, this.ldsMap, this.ldsMapLock);
  }

  public TPDOverallState getWorstLdsState(String arrayUID, String domainName) {
    return getWorstState(arrayUID, domainName, this.domainLdsMap, this.domainLdsMapLock);
  }

  public TPDOverallState getWorstLdsStateGlobal(String domainName) {
    return calculateWorstVolumesState(domainName, this.domainLdsMap, this.domainLdsMapLock);
  }

  /**
   * Returns true only when the stored state changed: for array "a" with nothing stored, state X
   * adds it and gives true; X again gives false; null then removes it and gives true, and a second
   * null gives false.
   */
  private boolean updateWorstState(String arrayUID, TPDOverallState newState, Map<String, TPDOverallState> map, ReadWriteLock mapLock) {
    mapLock.writeLock().lock();
    try {
      if (newState == null) {
        return map.remove(arrayUID) != null;
      } else {
        if (!map.containsKey(arrayUID)) {
          map.put(arrayUID, newState);
          return true;
        }
        TPDOverallState oldState = map.get(arrayUID);
        // The check is by identity (==), not equals.
        if (oldState == newState) {
          return false;
        }
        map.put(arrayUID, newState);
        return true;
      }
    } finally {
      mapLock.writeLock().unlock();
    }
  }

  /**
   * Same contract as the single-state overload, but old and new maps are compared with
   * TPDCompareUtil.equalsStateMap, and the new map object itself is stored, so later changes the
   * caller makes to it show up here without passing through this method.
   */
  private boolean updateWorstState(String arrayUID, Map<String, TPDOverallState> newStates, Map<String, Map<String, TPDOverallState>> map, ReadWriteLock lock) {
    lock.writeLock().lock();
    try {
      if (newStates == null) {
        return map.remove(arrayUID) != null;
      } else {
        if (!map.containsKey(arrayUID)) {
          map.put(arrayUID, newStates);
          return true;
        }
        Map<String, TPDOverallState> oldStates = map.get(arrayUID);
        if (TPDCompareUtil.equalsStateMap(oldStates, newStates)) {
          return false;
        }
        map.put(arrayUID, newStates);
        return true;
      }
    } finally {
      lock.writeLock().unlock();
    }
  }

  /**
   * A present key always maps to a real state, since nulls are never stored, and an absent key
   * gives UNKNOWN.
   */
  private TPDOverallState getWorstState(String arrayUID, Map<String, TPDOverallState> map, ReadWriteLock lock) {
    lock.readLock().lock();
    try {
      if (!map.containsKey(arrayUID)) {
        return TPDOverallState.UNKNOWN;
      } else {
        return map.get(arrayUID);
      }
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Gives UNKNOWN both when the array has no domain map and when its map lacks the domain.
   */
  private TPDOverallState getWorstState(String arrayUID, String domainName, Map<String, Map<String, TPDOverallState>> map, ReadWriteLock lock) {
    lock.readLock().lock();
    try {
      if (!map.containsKey(arrayUID)) {
        return TPDOverallState.UNKNOWN;
      } else {
        TPDOverallState state = map.get(arrayUID).get(domainName);
        if (state != null) {
          return state;
        } else {
          return TPDOverallState.UNKNOWN;
        }
      }
    } finally {
      lock.readLock().unlock();
    }
  }

  /**
   * Starts from UNKNOWN and keeps a state only if it is worseThan the current worst, so an empty
   * map, or one whose states are none of them worse than UNKNOWN, gives UNKNOWN.
   */
  private TPDOverallState calculateWorstVolumesState(Map<String, TPDOverallState> map, ReadWriteLock mapLock) {
    mapLock.readLock().lock();
    try {
      TPDOverallState worst = TPDOverallState.UNKNOWN;
      for (TPDOverallState state : map.values()) {
        if (state.worseThan(worst)) {
          worst = state;
        }
      }
      return worst;
    } finally {
      mapLock.readLock().unlock();
    }
  }

  /**
   * Looks at the named domain in each array's map and skips arrays that lack it, so the result is
   * the worst state of that domain across all arrays, or UNKNOWN if no array has it.
   */
  private TPDOverallState calculateWorstVolumesState(String domainName, Map<String, Map<String, TPDOverallState>> domainMap, ReadWriteLock mapLock) {
    mapLock.readLock().lock();
    try {
      TPDOverallState worst = TPDOverallState.UNKNOWN;
      for (String arrayUID : domainMap.keySet()) {
        Map<String, TPDOverallState> map = domainMap.get(arrayUID);
        if (map.containsKey(domainName)) {
          TPDOverallState state = map.get(domainName);
          if (state.worseThan(worst)) {
            worst = state;
          }
        }
      }
      return worst;
    } finally {
      mapLock.readLock().unlock();
    }
  }

}
