/*
 * Blocks the caller until objects of a given class for one storage array show up in the shared
 * data store, or until a timeout in seconds passes. invoke starts a CacheWaiterThread that queries
 * TPDDataStore once per second and adds hits to objsFound, while the caller waits on that thread's
 * latch for the same timeout. The result is read afterwards from the found flag, and a
 * TPDException is thrown if it is still false. Objects are sought either by a list of names or by
 * a map of keys to accepted values, and the per-key results are intersected.
 */
package com.zennoro.inform.api.internal.util;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class TPDWaitForObjectsInCache {
    /**
     * Written only by the worker thread, and read by invoke after the latch wait returns.
     */
    private boolean found = false;

    /**
     * Accumulates across polling rounds and is never cleared. Set equality means an object found
     * twice counts once.
     */
    private Set<TPDBaseObject> objsFound = new HashSet<>();
    
    private Set<String> names = new HashSet<String>();
    private Class cls;

    protected TPDStorageArray storageArray = null;

    private long timeout;
    private TimeUnit timeUnit;

    /**
     * Stays empty for the name-based constructor, which is how the worker chooses name mode.
     */
    private Map<String, Collection<String>> matches =
            new HashMap<>();

    public TPDWaitForObjectsInCache(Class cls, TPDStorageArray storageArray,
            Map<String, Collection<String>> matches, long timeout_s) {
        timeout = timeout_s;
        timeUnit = TimeUnit.SECONDS;
        this.storageArray = storageArray;
        this.cls = cls;
        // A null map leaves the empty default in place. A non-null map is used directly, not
        // copied.
        if (matches != null) {
            this.matches = matches;
        }
    }

    public TPDWaitForObjectsInCache(Class cls, TPDStorageArray storageArray,
            Collection<String> names, long timeout_s) {
        timeout = timeout_s;
        timeUnit = TimeUnit.SECONDS;
        this.storageArray = storageArray;
        this.cls = cls;
        if (names != null) {
            // Names are copied into a set, so duplicates collapse. For example, ["a", "a", "b"]
            // needs only two objects.
            this.names.addAll(names);
        }
    }

    public TPDWaitForObjectsInCache invoke() throws TPDException {
        // With no array, or nothing to look for, this returns without waiting or throwing, and
        // objsFound stays empty.
        if (storageArray == null || (names.isEmpty() && matches.isEmpty())) {
            return this;
        }
        CacheWaiterThread worker = new CacheWaiterThread();
        // The caller blocks here for up to the timeout. A timed-out wait is detected through found
        // rather than through the latch result.
        worker.waitForNotification(timeout, timeUnit);

        if (!found) {
            throw new TPDException("Timeout waiting for cache objects " + names);
        }
        return this;
    }

    public Collection<TPDBaseObject> getObjectsFound() {
        return objsFound;
    }

    /**
     * A one-shot worker: the constructor prepares the data store and latch, and
     * waitForNotification starts it.
     */
    private class CacheWaiterThread extends Thread {

        private CountDownLatch workerLatch = null;
        private TPDDataStoreInterface dataStore = null;

        public CacheWaiterThread() {
            dataStore = TPDDataStore.getInstance();
            // A count of one, released in the finally block of run. The caller therefore wakes
            // whether the worker succeeds, gives up, or is interrupted.
            workerLatch = new CountDownLatch(1);

            this.setName("TPD CacheWaiterThread");
        }

        @Override
        public void run() {
            try {
                // The worker keeps its own deadline from when it starts, using the same timeout as
                // the caller's wait.
                long giveUpTime =
                        System.currentTimeMillis()
                                + timeUnit.toMillis(timeout);
                while (giveUpTime > System.currentTimeMillis()) {
                    if (!matches.isEmpty()) {
                        // find if there is any item that needs the most
                        // matches
                        int maxNeeded = 0;
                        // The target count is the size of the largest accepted-value collection.
                        // For example, {"k1": [a, b, c], "k2": [x]} needs 3 objects.
                        for (Collection<String> matchVal : matches.values()) {
                            if (matchVal.size() > maxNeeded) {
                                maxNeeded = matchVal.size();
                            }
                        }

                        // did we find all we need?
                        if (maxNeeded <= objsFound.size()) {
                            // Also covers a second pass after earlier rounds already gathered
                            // enough objects.
                            found = true;
                            return;
                        }

                        Set<TPDBaseObject> matchingObjs = new HashSet<>();
                        boolean first = true;
                        // Each key's query result narrows the set left by the previous keys, so
                        // only objects matching every key survive.
                        for (Map.Entry<String, Collection<String>> match : matches
                                .entrySet()) {
                            // find if this iteration has objects to be matched
                            IList<TPDBaseObject> objs =
                                    dataStore.get(cls, storageArray.getUID(),
                                            match.getKey(), match.getValue());

                            // for the first match add it to our base set
                            if (first) {
                                // A null result for the first key leaves the set empty, and the
                                // break below ends this round.
                                if (objs != null) {
                                    objs.addTo(matchingObjs);
                                }
                                first = false;
                            } else if (objs != null) {
                                // not the first iteration so we need to find
                                // the intersection of this iterations results
                                // with the previous ones found so take out any
                                // item in matchingObjs that isn't in objs
                                matchingObjs.retainAll(objs.cloneList());
                            } else {
                                // A later key with no results empties the intersection.
                                matchingObjs.clear();
                            }

                            // if there are no objects in the current
                            // intersection we will never find any matches
                            // for any iterations that follow
                            if (matchingObjs.isEmpty()) {
                                // Once the intersection is empty, later keys cannot add to it, so
                                // the remaining queries are skipped.
                                break;
                            }
                        }

                        // if we found any objects from the intersection of the
                        // matches put them in the list of found objects
                        if (!matchingObjs.isEmpty()) {
                            // Matches from each round are added to what earlier rounds found.
                            objsFound.addAll(matchingObjs);

                            // did we find all we need?
                            if (maxNeeded <= objsFound.size()) {
                                found = true;
                                return;
                            }
                        }
                    } else if (!names.isEmpty()) {
                        // Name mode queries by the whole name set each round.
                        IList<TPDBaseObject> objs =
                                dataStore.getByNames(cls, storageArray.getUID(),
                                        names);
                        if (objs != null) {
                            objs.addTo(objsFound);
                            // Done once at least as many objects are held as there are distinct
                            // names.
                            if (names.size() <= objsFound.size()) {
                                found = true;
                                return;
                            }
                        }
                    } else {
                        // Neither criterion is set, so the worker ends and the latch is released.
                        return;
                    }

                    // Waits one second between rounds. An interrupt here leaves the loop through
                    // the catch.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException ignore) {
                // Ignore
                // We will just return
            } finally {
                // Runs on every exit path so the waiting caller is always released.
                workerLatch.countDown();
            }
        }

        public void waitForNotification(long timeout, TimeUnit unit) {
            try {
                if (workerLatch != null) {
                    // The thread is started here, so the worker's deadline begins at almost the
                    // same moment as the caller's wait.
                    start();
                    workerLatch.await(timeout, unit);
                }
            } catch (InterruptedException ignore) {
                // The calling thread was interrupted while waiting.
            }
        }
    }
}
