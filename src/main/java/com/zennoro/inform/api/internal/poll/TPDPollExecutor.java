/*
 * Batches poll work for arrays and runs it on a bounded thread pool. Callers either queue event
 * maps with add or execute, or submit straight to the pool with the blocking execute variants. A
 * single background thread drains the queue every two seconds, merges entries for the same
 * TPDCommInfo and submits one ExecutorThread for each merged entry. An entry whose array already
 * has a job in the pool goes back on the queue for a later pass. Each job runs through a
 * TPDPollExecutorRecipe shared per TPDCommInfo, kept in a lock-guarded map until remove drops it
 * and stops it.
 */
package com.zennoro.inform.api.internal.poll;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.util.TPDStringUtil;
import com.zennoro.inform.util.TPDThreadPool;
import com.zennoro.inform.util.TPDThreadPoolJob;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TPDPollExecutor implements Runnable {

    private Logger logger;
    /**
     * Pending entries, read and written only while holding waitQueueLock; the poll thread empties
     * it on each pass.
     */
    private Collection<TPDPollExecutorEntry> waitQueue;
    private ReentrantLock waitQueueLock;
    private Thread thread;
    private static TPDPollExecutor instance;
    private TPDArrayQuickIndexes arrayIndexes;
    private TPDDataStoreInterface dataStore;
    /**
     * One recipe per TPDCommInfo, created lazily by getExecutorRecipe and dropped by remove; all
     * access goes through executorsLock.
     */
    private Map<TPDCommInfo, TPDPollExecutorRecipe> executors;
    private ReadWriteLock executorsLock;

    /**
     * Thread count for the pool, read from server config with 32 as the default.
     */
    private final Integer poolSize = ServerConfig.getValueAsInteger("system.executor.thread.pool.size", 32);
    private final TPDExecutorThreadPool executorsPool = new TPDExecutorThreadPool(poolSize);
    /**
     * Shared counter that gives each ExecutorThread a distinct id, which becomes its unique key in
     * the pool.
     */
    private AtomicLong atomic;
    private List<TPDConnectionRemoved> connectionListeners;
    private ReadWriteLock connectionListenersLock;

    /**
     * Synchronized so that concurrent first calls cannot build two executors, each of which would
     * start its own poll thread.
     */
    public synchronized static TPDPollExecutor getInstance() {
        if (instance == null) {
            instance = new TPDPollExecutor();
        }
        return instance;
    }

    private class TPDExecutorThreadPool extends TPDThreadPool {
        static final String EXECUTOR_NAME = "TPDExecutorThreadPool";
        static final String IDLE_THREAD_NAME = "TPDExecutorThreadPool:idle";

        TPDExecutorThreadPool(final int nThreads) {
            super(nThreads, EXECUTOR_NAME, IDLE_THREAD_NAME);
        }

        /**
         * Checks to see if the {@code ExecutorThreadPool} contains a job for
         * the array of the given {@code commInfo}
         *
         * @param commInfo the comm info whose array UID to check for
         * @return true/false
         */
        boolean containsJob(final TPDCommInfo commInfo) {
            // Matching is by array UID through isFor, so two TPDCommInfo objects for the same
            // array count as the same job.
            final List<TPDThreadPoolJob> jobs = super.getJobs();
            for (final TPDThreadPoolJob job : jobs) {
                final ExecutorThread execThread = (ExecutorThread) job;
                if (execThread.isFor(commInfo)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Removes each pool job whose entry has the same array UID as commInfo, addressing it by
         * its numeric unique key.
         */
        void stopAndRemoveJobs(final TPDCommInfo commInfo) {
            final List<TPDThreadPoolJob> jobs = super.getJobs();
            for (final TPDThreadPoolJob job : jobs) {
                final ExecutorThread execThread = (ExecutorThread) job;
                if (execThread.isFor(commInfo)) {
                    super.removeJob(job.getUniqueKey());
                }
            }
        }

    }

    private TPDPollExecutor() {

        logger = Logger.getLogger(TPDPollExecutor.class);

        /*
         * This is a queue of TPDPollExecutorEntry objects
         */
        waitQueue = new ArrayList<TPDPollExecutorEntry>();
        waitQueueLock = new ReentrantLock();

        arrayIndexes = TPDArrayQuickIndexes.getInstance();
        dataStore = TPDDataStore.getInstance();

        executors = new HashMap<TPDCommInfo, TPDPollExecutorRecipe>();
        executorsLock = new ReentrantReadWriteLock();

        atomic = new AtomicLong();

        connectionListeners = new ArrayList<TPDConnectionRemoved>();
        connectionListenersLock = new ReentrantReadWriteLock();

        // The poll loop starts as soon as the singleton is built, so the queue, maps and locks
        // above must already exist at this point.
        thread = new Thread(this, "TPDPollExecutor");
        thread.start();
    }

    public void addConnectionListener(final TPDConnectionRemoved listener) {
        connectionListenersLock.writeLock().lock();
        try {
            connectionListeners.add(listener);
        } finally {
            connectionListenersLock.writeLock().unlock();
        }
    }

    private boolean hasConnectionListeners() {
        connectionListenersLock.readLock().lock();
        try {
            return !connectionListeners.isEmpty();
        } finally {
            connectionListenersLock.readLock().unlock();
        }
    }

    public void add(final TPDCommInfo comm, final Map<TPDEventComponentType, TPDInternalEvent> events) {

        final TPDPollExecutorEntry entry = new TPDPollExecutorEntry(comm, events);

        waitQueueLock.lock();

        try {
            /*
             * As we are about to put a new fresh message, we don't want to get
             * a stale one for the same commInfo. The consolidate method should
             * ensure that only one instance of a TPDCommInfo will be in the
             * waitQueue at any one time
             */
            if (!waitQueue.contains(entry)) {
                waitQueue.add(entry);
            }
        } finally {
            waitQueueLock.unlock();
        }
    }

    /**
     * Drops queued entries whose commInfo is equal to the given one, then detaches and stops its
     * recipe, so later work for that comm gets a fresh recipe.
     */
    public void remove(final TPDCommInfo commInfo) {
        waitQueueLock.lock();
        try {
            final Iterator<TPDPollExecutorEntry> it = waitQueue.iterator();
            while (it.hasNext()) {
                final TPDPollExecutorEntry entry = it.next();
                if (entry.getCommInfo().equals(commInfo)) {
                    /*
                     * As long as we're iterating over the waitQueue and
                     * deleting any entries that match the commInfo, there
                     * should be only one pass.
                     */
                    it.remove();
                }
            }
        } finally {
            waitQueueLock.unlock();
        }

        // The recipe is removed after waitQueueLock is released, so the two locks are never held
        // together here.
        final TPDPollExecutorRecipe exec = removeExecutorRecipe(commInfo);
        if (exec != null) {
            exec.stopExecution();
        }
    }

    /**
     * Submits an entry with no events straight to the pool, bypassing the queue; the caller blocks
     * until the job finishes only when initial is true.
     */
    public void execute(final TPDCommInfo commInfo, final boolean initial) {

        final TPDPollExecutorEntry entry = new TPDPollExecutorEntry(commInfo, initial);

        execute(commInfo, entry, initial);
    }

    /**
     * Create and run an {@link ExecutorThread} with the given entry info
     *
     * @param commInfo {@link TPDCommInfo}
     * @param entry the entry to execute
     * @param waitComplete indicates whether calling thread should wait for
     *            executor thread to return
     */
    private void execute(final TPDCommInfo commInfo, final TPDPollExecutorEntry entry, final boolean waitComplete) {

        final Future<?> task = executorsPool.submitJob(new ExecutorThread(entry));

        if (waitComplete) {
            try {
                // Blocks until the job ends. An interrupt restores the thread's interrupt flag and
                // returns without waiting further, while a failure inside the job is rethrown
                // unchecked.
                task.get();
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (final ExecutionException e) {
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Queue the given events for the array to be executed by the poll thread
     *
     * @param commInfo {@link TPDCommInfo}
     * @param events map of send/receive events for this array
     */
    public void execute(final TPDCommInfo commInfo, final Map<TPDEventComponentType, TPDInternalEvent> events) {

        // The entry is marked forceWait and queued; the poll thread picks it up on its next pass,
        // up to about two seconds later.
        final TPDPollExecutorEntry entry = new TPDPollExecutorEntry(commInfo, events, true);

        waitQueueLock.lock();

        try {
            /*
             * As we are about to put a new fresh message, we don't want to get
             * a stale one for the same commInfo. The consolidate method should
             * ensure that only one instance of a TPDCommInfo will be in the
             * waitQueue at any one time
             */
            if (!waitQueue.contains(entry)) {
                waitQueue.add(entry);
            }
        } finally {
            waitQueueLock.unlock();
        }
    }

    /**
     * Runs the events at once and blocks twice: first on the pool job, through execute with
     * waitComplete true, then on each event's finishedLatch.
     */
    public void executeAndWait(final TPDCommInfo commInfo, final Map<TPDEventComponentType, TPDInternalEvent> events) {
        final ArrayList<TPDInternalEvent> waitOnThese = new ArrayList<TPDInternalEvent>();
        events.values().forEach(e -> {
            // A fresh latch of count one is installed before submission, so the job never sees an
            // old latch or one that is not yet set.
            e.finishedLatch = new CountDownLatch(1);
            waitOnThese.add(e);
        });
        final TPDPollExecutorEntry entry = new TPDPollExecutorEntry(commInfo, events, true);
        execute(commInfo, entry, true);

        waitOnThese.forEach(e-> {
            try {
                e.finishedLatch.await();
            } catch (final InterruptedException e1) {
                // An interrupt while waiting is rethrown as an unchecked exception and stops the
                // wait on the remaining latches.
                throw Throwables.propagate(e1);
            }
        });
    }

    @Override
    public void run() {

        // Loops for the life of the process; any exception in a pass is logged and the loop
        // continues.
        while (true) {

            try {

                final ArrayList<TPDPollExecutorEntry> entries = new ArrayList<TPDPollExecutorEntry>();

                waitQueueLock.lock();

                try {
                    // Copying and then clearing under the lock keeps producers blocked only
                    // briefly and lets consolidation work on a private list.
                    entries.addAll(waitQueue);
                    waitQueue.clear();
                } finally {
                    waitQueueLock.unlock();
                }

                if (!entries.isEmpty()) {
                    final Collection<TPDPollExecutorEntry> consolidated = consolidate(entries);
                    for (final TPDPollExecutorEntry entry : consolidated) {
                        // Checks by array UID, so a job already in the pool for the same array
                        // defers this entry instead of letting two jobs run against that array at
                        // once.
                        if (executorsPool.containsJob(entry.getCommInfo())) {
                            // If there is a TPDPollExecutorEntry for this
                            // TPDCommInfo
                            // already being processed by an ExecutorThread,
                            // push this
                            // entry to back of queue to be executed after the
                            // jobs in
                            // progress.
                            waitQueueLock.lock();
                            try {
                                // A requeued entry is merged with any newer entries for the same
                                // comm on the next pass.
                                waitQueue.add(entry);
                            } finally {
                                waitQueueLock.unlock();
                            }

                        } else {
                            executorsPool.execute(new ExecutorThread(entry));
                        }
                    }
                }

                /*
                 * If a new event arrives in this time, it will be added to the
                 * queue
                 * - so the queue consolidation we did above says our executor
                 * threads
                 * won't repeat themselves or step on one another that often.
                 */
                try {
                    // The pause lets new events pile up so they merge into fewer jobs; an
                    // interrupt here is swallowed and does not end the loop.
                    TimeUnit.SECONDS.sleep(2);
                } catch (final Exception e) {
                    // SKIP
                }

            } catch (final Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
    }

    /** This will consolidate the array of TPDPollExecutorEntry objects
     *  into one TPDPollExecutorEntry per comm instance, merging the events
     *  of entries for the same comm instance
     */
    private Collection<TPDPollExecutorEntry> consolidate(final ArrayList<TPDPollExecutorEntry> entries) {

        // Keeps the first entry for each comm and folds later ones into its events map, which is
        // changed in place. For example, [A{s}, B{x}, A{r}, A{s}] gives [A{s merged with the
        // second s, r}, B{x}] in first-seen order. The flags of later entries are dropped, because
        // only the first entry object is kept.
        final Collection<TPDPollExecutorEntry> consolidated = new ArrayList<TPDPollExecutorEntry>();

        while (!entries.isEmpty()) {
            // Taking entries from the front and removing matches as they are merged means each
            // entry is visited once.
            final TPDPollExecutorEntry entry = entries.remove(0);
            final TPDCommInfo commInfo = entry.getCommInfo();
            final Map<TPDEventComponentType, TPDInternalEvent> events = entry.getEvents();

            final Iterator<TPDPollExecutorEntry> it = entries.iterator();
            while (it.hasNext()) {
                final TPDPollExecutorEntry itEntry = it.next();
                if (commInfo.equals(itEntry.getCommInfo())) {
                    final Map<TPDEventComponentType, TPDInternalEvent> itEvents = itEntry.getEvents();
                    for (final TPDEventComponentType compType : itEvents.keySet()) {
                        if (!events.containsKey(compType)) {
                            events.put(compType, itEvents.get(compType));
                        } else {
                            final TPDInternalEvent event = events.get(compType);
                            final TPDInternalEvent itEvent = itEvents.get(compType);
                            // Both sides have the same component type, so the later event is added
                            // into the kept one through TPDInternalEvent.add.
                            event.add(itEvent);
                        }
                    }
                    it.remove();
                }
            }
            consolidated.add(entry);
        }
        return consolidated;
    }

    /**
     * Fast path under the read lock. The read lock is released before the write lock is taken
     * because ReentrantReadWriteLock cannot upgrade a read lock to a write lock.
     */
    private TPDPollExecutorRecipe getExecutorRecipe(final TPDCommInfo commInfo) {

        executorsLock.readLock().lock();
        try {
            if (executors.containsKey(commInfo)) {
                return executors.get(commInfo);
            }
        } finally {
            executorsLock.readLock().unlock();
        }

        executorsLock.writeLock().lock();
        try {
            // Checked again under the write lock, since another thread may have created the recipe
            // in the gap; this keeps one recipe per comm.
            if (executors.containsKey(commInfo)) {
                return executors.get(commInfo);
            }

            final TPDPollExecutorRecipe exec = new TPDPollExecutorRecipe(commInfo);
            executors.put(commInfo, exec);
            return exec;

        } finally {
            executorsLock.writeLock().unlock();
        }
    }

    private TPDPollExecutorRecipe removeExecutorRecipe(final TPDCommInfo commInfo) {
        executorsLock.writeLock().lock();
        try {
            return executors.remove(commInfo);
        } finally {
            executorsLock.writeLock().unlock();
        }
    }

    /**
     * Pool job that wraps one entry, runs it through its comm's recipe, and reports the array
     * details the pool asks for.
     */
    private class ExecutorThread extends TPDThreadPoolJob {

        private TPDPollExecutorEntry execEntry = null;
        private long id = -1;
        private TPDPollExecutorRecipe execRecipe;

        ExecutorThread(final TPDPollExecutorEntry execEntry) {
            this.execEntry = execEntry;
            this.id = atomic.getAndIncrement();
            super.setExecutorName(TPDExecutorThreadPool.EXECUTOR_NAME);
        }

        boolean isFor(final TPDCommInfo commInfo) {
            if (execEntry == null) {
                return false;
            }
            final TPDCommInfo entryCommInfo = execEntry.getCommInfo();
            if (entryCommInfo == null) {
                return false;
            }
            // Compares array UIDs only, not full TPDCommInfo equality.
            return TPDStringUtil.nonNullEquals(entryCommInfo.getArrayUID(), commInfo.getArrayUID());
        }

        @Override
        public void _run() {

            try {

                // The recipe is kept in a field while it runs so that stopJob, called from another
                // thread, can stop it.
                execRecipe = getExecutorRecipe(execEntry.getCommInfo());
                if (execRecipe != null) {
                    execRecipe.execute(execEntry);
                }
            } catch (final TPDInvalidArrayStateException ex) {
                // Array state failures go to their own handler and other exceptions are only
                // logged, so no Exception escapes _run.
                TPDInvalidArrayStateException.handleException(ex);
            } catch (final Exception ex) {
                logger.error(ex.getMessage(), ex);
            } finally {
                // Cleared afterwards so that a later stopJob has no effect on a recipe this job no
                // longer uses.
                execRecipe = null;
            }

        }

        @Override
        public String getThreadName() {
            // Fails fast with IllegalStateException when the entry or its commInfo is missing.
            Preconditions.checkState(execEntry != null, "Poll job was called with a null entry");
            Preconditions.checkState(execEntry.getCommInfo() != null, "Poll job was called with a null commInfo");
            return "ExecutorThread:" + arrayIndexes.getArrayName(execEntry.getCommInfo().getArrayUID());
        }

        @Override
        public String getUniqueKey() {
            // The id comes from the shared counter, so keys are distinct across jobs and can be
            // passed to removeJob.
            return String.valueOf(this.id);
        }

        @Override
        public String getArrayUID() {
            return execEntry.getCommInfo().getArrayUID();
        }

        @Override
        public String getArrayIP() {
            return execEntry.getCommInfo().getConnectionIP();
        }

        @Override
        public void stopJob() {
            // Stops only while _run holds a recipe; the field is cleared even if stopExecution
            // throws.
            if (execRecipe != null) {
                try {
                    execRecipe.stopExecution();
                } finally {
                    execRecipe = null;
                }
            }
        }
    }
}
