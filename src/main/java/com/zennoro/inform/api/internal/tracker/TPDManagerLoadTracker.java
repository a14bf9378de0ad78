/*
 * Keeps, for each manager type and array UID, a flag telling whether that manager's data has been
 * loaded, and tells registered listeners when a flag flips. An array is tracked only after init
 * puts a false flag under every type; setLoaded changes an existing flag and ignores arrays never
 * initialised or already cleared, and clear drops the array from all types. The flag map and the
 * listener set each have their own read-write lock, and no method holds both at once.
 */
package com.zennoro.inform.api.internal.tracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Class which tracks which managers data is loaded.
 */
public class TPDManagerLoadTracker {

  /**
   * One inner map per enum value is created in the constructor and never removed, so a lookup by
   * type returns null only for a null type; the null checks below cover that case.
   */
  private Map<TPDManagerType, Map<String, Boolean>> loadMap = null;
  private ReadWriteLock loadMapLock = null;

  /**
   * A set, so adding the same listener twice keeps one entry and it is called once per change.
   */
  private Set<TPDManagerLoadListener> loadListeners = null;
  private ReadWriteLock loadListenersLock = null;

  private static class SingletonHolder {
    private static final TPDManagerLoadTracker INSTANCE = new TPDManagerLoadTracker();
  }

  public static TPDManagerLoadTracker getInstance() {
    return SingletonHolder.INSTANCE;
  }

  private TPDManagerLoadTracker() {
    this.loadMap = new HashMap<TPDManagerType, Map<String, Boolean>>();
    for (TPDManagerType type : TPDManagerType.values()) {
      this.loadMap.put(type, new HashMap<String, Boolean>());
    }
    this.loadMapLock = new ReentrantReadWriteLock();
    this.loadListeners = new HashSet<TPDManagerLoadListener>();
    this.loadListenersLock = new ReentrantReadWriteLock();
  }

  /**
   * Calling init again for a tracked array resets every flag to false without notifying listeners.
   */
  public void init(String arrayUID) {
    loadMapLock.writeLock().lock();
    try {
      for (TPDManagerType type : TPDManagerType.values()) {
        this.loadMap.get(type).put(arrayUID, false);
      }
    } finally {
      loadMapLock.writeLock().unlock();
    }
  }

  public void clear(String arrayUID) {
    loadMapLock.writeLock().lock();
    try {
      for (TPDManagerType type : TPDManagerType.values()) {
        Map<String, Boolean> loadedByArray = this.loadMap.get(type);
        if (loadedByArray != null) {
          loadedByArray.remove(arrayUID);
        }
      }
    } finally {
      loadMapLock.writeLock().unlock();
    }
  }

  public boolean isTracking(TPDManagerType type, String arrayUID) {
    loadMapLock.readLock().lock();
    try {
      Map<String, Boolean> loadedByArray = this.loadMap.get(type);
      if (loadedByArray == null) {
        return false;
      }
      return loadedByArray.containsKey(arrayUID);
    } finally {
      loadMapLock.readLock().unlock();
    }
  }

  /**
   * An array that was never initialised or has been cleared counts as not loaded.
   */
  public boolean isLoaded(TPDManagerType type, String arrayUID) {
    loadMapLock.readLock().lock();
    try {
      Map<String, Boolean> loadedByArray = this.loadMap.get(type);
      if (loadedByArray == null) {
        return false;
      }
      if (loadedByArray.containsKey(arrayUID)) {
        return loadedByArray.get(arrayUID).booleanValue();
      }
      return false;
    } finally {
      loadMapLock.readLock().unlock();
    }
  }

  /**
   * True as soon as any tracked array has this type loaded, e.g. flags {a1=false, a2=true} give
   * true; with no tracked arrays the result is false.
   */
  public boolean isLoaded(TPDManagerType type) {
    loadMapLock.readLock().lock();
    try {
      Map<String, Boolean> loadedByArray = this.loadMap.get(type);
      if (loadedByArray != null) {
        return loadedByArray.containsValue(Boolean.TRUE);
      }
      return false;
    } finally {
      loadMapLock.readLock().unlock();
    }
  }

  public void addListener(TPDManagerLoadListener listener) {
    loadListenersLock.writeLock().lock();
    try {
      this.loadListeners.add(listener);
    } finally {
      loadListenersLock.writeLock().unlock();
    }
  }

  public void removeListener(TPDManagerLoadListener listener) {
    loadListenersLock.writeLock().lock();
    try {
      this.loadListeners.remove(listener);
    } finally {
      loadListenersLock.writeLock().unlock();
    }
  }

  /**
   * Only a real change of an existing flag is stored and notified: for a tracked array at false,
   * setLoaded(type, uid, true) stores true and notifies; the same call again finds true and does
   * nothing; an untracked uid is ignored.
   */
  public void setLoaded(TPDManagerType type, String arrayUID, boolean loaded) {
    boolean notify = false;
    loadMapLock.writeLock().lock();
    try {
      Map<String, Boolean> loadedByArray = this.loadMap.get(type);
      if (loadedByArray == null) {
        return;
      }
      if (loadedByArray.containsKey(arrayUID)) {
        boolean val = loadedByArray.get(arrayUID).booleanValue();
        if (val != loaded) {
          notify = true;
          loadedByArray.put(arrayUID, loaded);
        }
      }
    } finally {
      loadMapLock.writeLock().unlock();
    }
    // Listeners run after the map lock is released, so a listener may call back into this tracker
    // without blocking other writers; they run on a copy taken under the listener read lock, so a
    // listener may add or remove listeners here.
    if (notify) {
      Set<TPDManagerLoadListener> listeners;
      loadListenersLock.readLock().lock();
      try {
        listeners = new HashSet<TPDManagerLoadListener>(this.loadListeners);
      } finally {
        loadListenersLock.readLock().unlock();
      }
      for (TPDManagerLoadListener listener : listeners) {
        // Only listeners registered for this exact type are called, and initialDataLoaded is
        // called for changes to false as well as to true.
        if (listener.getLoadType() == type) {
          listener.initialDataLoaded(arrayUID);
        }
      }
    }
  }

}
