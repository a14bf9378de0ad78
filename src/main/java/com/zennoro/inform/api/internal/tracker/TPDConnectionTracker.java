package com.zennoro.inform.api.internal.tracker;

import com.zennoro.inform.data.comm.TPDCommInfo;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class tracks system connectivity states. It provide sync access to any factory or manager
 * calls to be able to track disconnected system commInfo instances.
 * 
 *
 */
public class TPDConnectionTracker {

    /**
     * Set membership depends on the commInfo's equals and hashCode, so lookups must use an equal
     * instance.
     */
    private Set<TPDCommInfo> disconnectedSystems = null;
    private ReadWriteLock disconnectedSystemsLock = null;

    private static class SingletonHolder {
        private static final TPDConnectionTracker INSTANCE = new TPDConnectionTracker();
    }

    public static TPDConnectionTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TPDConnectionTracker() {
        this.disconnectedSystems = new HashSet<>();
        disconnectedSystemsLock = new ReentrantReadWriteLock();
    }

    /**
     * Add a comm info to the list of disconnected systems
     * 
     * @param commInfo
     */
    public void addDisconnected(TPDCommInfo commInfo) {
        // Writers take the exclusive lock while readers share the read lock, so many status checks
        // can run together but never during a change.
        disconnectedSystemsLock.writeLock().lock();
        try {
            disconnectedSystems.add(commInfo);
        } finally {
            disconnectedSystemsLock.writeLock().unlock();
        }
    }

    /**
     * Remove the comminfo from the collections
     * 
     * @param commInfo
     */
    public void removeDisconnected(TPDCommInfo commInfo) {
        disconnectedSystemsLock.writeLock().lock();
        try {
            disconnectedSystems.remove(commInfo);
        } finally {
            disconnectedSystemsLock.writeLock().unlock();
        }
    }

    /**
     * Returns whether the system is disconnected or not?
     * 
     * @param commInfo
     */
    public boolean isDisconnected(TPDCommInfo commInfo) {
        disconnectedSystemsLock.readLock().lock();
        try {
            // The result is read while the lock is held; the finally block releases it whether
            // contains returns or throws.
            return disconnectedSystems.contains(commInfo);
        } finally {
            disconnectedSystemsLock.readLock().unlock();
        }
    }
}
