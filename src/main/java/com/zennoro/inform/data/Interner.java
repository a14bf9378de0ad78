/*
 * Default methods intern values through a map held by the implementer: lookups read the current
 * map without locking, while additions build a new map under getInternLock and install it with
 * setInterner.
 */
package com.zennoro.inform.data;

import com.zennoro.inform.datastore.HPPersistentMap;

import java.util.concurrent.atomic.AtomicInteger;

public interface Interner<T> {

    AtomicInteger getCounter();

    HPPersistentMap<T, T> getInterner();

    Object getInternLock();

    void setInterner(HPPersistentMap<T, T> interner);

    default int getInternedCount() {
        return getInterner().count();
    }

    default int getSavedInstanceCount() {
        return getCounter().get();
    }

    /**
     * The counter counts only lookups answered from the table; first insertions and values found
     * on the locked recheck are not counted.
     */
    default T intern(T value) {
        T rtn = getInterner().valAt(value);
        if (rtn == null) {
            rtn = maybeAddToTable(value);
        } else {
            getCounter().getAndIncrement();
        }
        return rtn;
    }

    default T maybeAddToTable(T value) {
        synchronized (getInternLock()) {
            // Rechecked under the lock because another thread may have added an equal value since
            // the unlocked read in intern.
            T rtn = getInterner().valAt(value);
            if (rtn != null) {
                return rtn;
            } else {
                // The value is stored as its own key, and the map returned by plus is what
                // setInterner installs.
                HPPersistentMap<T, T> interner = getInterner().plus(value, value);
                setInterner(interner);
                return value;
            }
        }
    }
}
