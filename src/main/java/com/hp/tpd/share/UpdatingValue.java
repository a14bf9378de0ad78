package com.hp.tpd.share;

import com.google.common.base.Stopwatch;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.api.direct.TPDSessionCredentials;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * This class encapsulates an {@link ExceptionalSupplier} and a value that is the result of applying it.
 * <p>
 * An UpdatingValue can be set up in the following ways:
 * <li>Leased - When the last time anyone asked for the latest value exceeds the lease time, there is no continuous updating and the call to get the latest
 * value reruns the supplier.
 * <li>Continuously updating when there are requests for the data - When the last time anyone asked for the latest value is within the lease time, the value
 * updates at the specified update frequency. If no one asks in the lease time, no updates occur until someone asks for the latest value again.
 * <li>Continuously updating, even when values have not been requested in the lease time - Call {@link #setLeaseLength(Integer)} on the value with null.
 * <li>Update a single time upon the first creation. (Long lease time e.g., 1 year)
 */
public class UpdatingValue<K> {

    private static final Logger logger = Logger.getLogger(UpdatingValue.class);
    public static final Integer DEFAULT_UPDATE_FREQUENCY = 30;
    public static final Integer DEFAULT_EXPIRED_UPDATE_FREQUENCY = 60 * 60;
    public static final Integer DEFAULT_INITIAL_UPDATE_FREQUENCY = 1;
    public static final Integer DEFAULT_LEASE_LENGTH = 10 * 60;
    private final ExceptionalSupplier<K> supplier;
    private final String supplierName;
    private TPDSessionCredentials sessionCredentials;
    /**
     * This is cleared only when the supplier succeeds.
     */
    private Exception gotAnException;
    private volatile K latestValue;
    private volatile K oldValue;
    private volatile boolean valueAvailable;
    private volatile boolean oldValueAvailable;
    private volatile Integer updateFrequency;
    private volatile Integer expiredUpdateFrequency;
    private volatile Integer initialUpdateFrequency;
    private volatile Integer leaseLength;
    private final Stopwatch lastRequested = Stopwatch.createStarted();
    private TimeUnit units = TimeUnit.SECONDS;
    /**
     * This is written only by update, under the update lock, and read without it in
     * getLatestValue. It starts as true so that the first request starts the schedule.
     */
    private boolean leaseExpired = true;
    private volatile boolean continuouslyUpdates;  // If the update frequency is specified, update even when not requested
    private volatile boolean updatesWhenExpired;  // If the expiredUpdateFrequency is specified, update even when not requested
    private volatile boolean expirable;  // Lease is not strictly necessary when continuous updates are desired
    /**
     * Every UpdatingValue shares this one pool for fetching, rescheduling and cancelling. Slow
     * suppliers can therefore delay all the others.
     */
    private static final int THREAD_POOL_SIZE = ServerConfig.getValueAsInteger("UpdatingValue.THREAD_POOL_SIZE", 32);
    private static final int WAIT_QUEUE_TIME = ServerConfig.getValueAsInteger("UpdatingValue.WAIT_QUEUE_TIME_IN_SECONDS", 10);

    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(
            THREAD_POOL_SIZE,
            new BasicThreadFactory.Builder()
                    .namingPattern("UpdatingValue-%d")
                    .build());
    private ScheduledFuture<?> scheduledFuture;
    private final CopyOnWriteArrayList<Consumer<UpdatingValue>> expireListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Consumer<UpdatingValue>> updateListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Consumer<UpdatingValue>> cancelListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Consumer<UpdatingValue>> exceptionListeners = new CopyOnWriteArrayList<>();
    private final Object updating = new Object();
    private static final ConcurrentHashMap<String, AtomicInteger> inProgressSuppliers = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, CopyOnWriteArraySet<Thread>> inProgressThreads = new ConcurrentHashMap<>();

    /**
     * A supplier that can throw an Exception.
     *
     * @param <K> the result type
     */
    @FunctionalInterface
    public interface ExceptionalSupplier<K> {
        K get() throws Exception;
    }

    /**
     * Creates an UpdatingValue. An initial update is scheduled only when no update frequency is given.
     *
     * @param supplier               the supplier
     * @param supplierName           the supplier's name
     * @param arrayName              a name appended to the supplier's name
     * @param updateFrequency        how often to update the latest value
     * @param expiredUpdateFrequency how often to update the latest value after the lease expires
     * @param leaseLength            the length of the period that this value is valid without requests
     * @return the updating value
     */
    public static <A> UpdatingValue<A> create(ExceptionalSupplier<A> supplier,
                                              String supplierName,
                                              String arrayName,
                                              Integer updateFrequency,
                                              Integer expiredUpdateFrequency,
                                              Integer leaseLength) {
        return new UpdatingValue<>(
                supplier,
                supplierName,
                arrayName,
                updateFrequency,
                expiredUpdateFrequency,
                leaseLength);
    }

    /**
     * Creates an UpdatingValue. Periodic updating does not continue after the lease expires.
     *
     * @param supplier            the supplier
     * @param supplierName        the supplier's name
     * @param arrayName           a name appended to the supplier's name
     * @param updateFrequency     how often to update the latest value
     * @param leaseLength         the length of the period that this value is valid without requests
     * @return the updating value
     */
    public static <A> UpdatingValue<A> create(ExceptionalSupplier<A> supplier,
                                              String supplierName,
                                              String arrayName,
                                              Integer updateFrequency,
                                              Integer leaseLength) {
        return create(supplier, supplierName, arrayName, updateFrequency,
                null, leaseLength);
    }

    /**
     * Creates an UpdatingValue using default settings. Without initial scheduling.
     *
     * @param supplier            the supplier
     * @param supplierName        the supplier's name
     * @param arrayName           a name appended to the supplier's name
     * @param updatesWhenExpired  whether to keep updating after the lease expires
     * @return the updating value
     */
    public static <A> UpdatingValue<A> create(ExceptionalSupplier<A> supplier,
                                              String supplierName,
                                              String arrayName,
                                              boolean updatesWhenExpired) {
        // Defaults are a 30 unit frequency and a 600 unit lease, plus 3600 units after expiry when
        // requested.
        return create(supplier, supplierName, arrayName, DEFAULT_UPDATE_FREQUENCY,
                updatesWhenExpired ? DEFAULT_EXPIRED_UPDATE_FREQUENCY : null, DEFAULT_LEASE_LENGTH);
    }

    /**
     * Creates an UpdatingValue using default settings. Without initial scheduling.
     *
     * @param supplier            the supplier
     * @param supplierName        the supplier's name
     * @param arrayName           a name appended to the supplier's name
     * @return the updating value
     */
    public static <A> UpdatingValue<A> create(ExceptionalSupplier<A> supplier,
                                              String supplierName,
                                              String arrayName) {
        return create(supplier, supplierName, arrayName, false);
    }

    /**
     * Creates an UpdatingValue that is retrieved only once. Calls the supplier on creation.
     *
     * @param supplier            the supplier
     * @param supplierName        the supplier's name
     * @return the updating value
     */
    public static <A> UpdatingValue<A> createAndGetOnce(ExceptionalSupplier<A> supplier,
                                                        String supplierName) {
        // With a lease of zero the value is always treated as expired, and with no frequency
        // nothing is rescheduled. So only the fetch started by the constructor runs, unless
        // updateNow is called.
        return create(supplier, supplierName, null,  null, 0);
    }

    /**
     * Creates an UpdatingValue that never expires and updates at the given interval. The calling class
     * must call the cancel method to cancel the updates.
     *
     * @param supplier            the supplier
     * @param supplierName        the supplier's name
     * @param arrayName           a name appended to the supplier's name
     * @param updateFrequency     the frequency at which the supplier is called
     * @return the updating value
     */
    public static <A> UpdatingValue<A> createAndNeverExpire(ExceptionalSupplier<A> supplier,
                                                            String supplierName,
                                                            String arrayName,
                                                            Integer updateFrequency) {
        // A null lease turns expiry off, so updates continue until cancelNextUpdate is called. The
        // first fetch waits for a request or for updateNow.
        return create(supplier, supplierName, arrayName, updateFrequency,  null, null);
    }

    /**
     *
     * @return update period
     */
    public Integer getUpdateFrequency() {
        return updateFrequency;
    }

    /**
     *
     * @return update period after expiration
     */
    public Integer getExpiredUpdateFrequency() {
        return expiredUpdateFrequency;
    }

    /**
     * The number of units after a request to consider the lease as expired.
     * To never expire the lease (disables the lease), set lease length to null using {@link #setLeaseLength(Integer)}
     *
     * @return period until lease expires
     */
    public Integer getLeaseLength() {
        return leaseLength;
    }

    /**
     * Gets the latest value. Note that a call to getLatestValue()
     * reactivates the object even when the lease is expired.
     *
     * @return the latest value
     * @throws IOException if the latest call of the supplier failed
     */
    public Optional<K> getLatestValue() throws IOException {
        resetAndStart();
        if (leaseExpired && continuouslyUpdates) {
            // The lease has expired and the periodic chain has stopped, so any pending run is
            // cancelled and an immediate one is queued. The value returned below is still the one
            // from before that refresh.
            cancelNextUpdate(andThen -> scheduledFuture = executor.schedule(new Worker(System.currentTimeMillis(), this), 0L, units));
        }
        // A failure from the latest supplier call is thrown on every request until a later call
        // succeeds and clears it. The last good value is not returned meanwhile.
        if(gotAnException != null) {
            throw new IOException(gotAnException);
        } else {
            return Optional.ofNullable(latestValue);
        }
    }

    /**
     * Gets the value that was last set to latest value.
     *
     * @return the old value
     */
    public Optional<K> getOldValue() {
        return Optional.ofNullable(oldValue);
    }

    public boolean isValueAvailable() {
        return valueAvailable;
    }

    public boolean isOldValueAvailable() {
        return oldValueAvailable;
    }

    /**
     * Calls get now, resetting the lease if it was set.
     */
    public void updateNow() {
        resetAndStart();
        cancelNextUpdate(andThen -> scheduledFuture = executor.schedule(new Worker(System.currentTimeMillis(),this), 0L, units));
    }

    /**
     * Adds a listener to the object.
     *
     * @param listener called when an update finds the lease expired.
     */
    public void addExpireListener(Consumer<UpdatingValue> listener) {
        expireListeners.add(listener);
    }

    /**
     * Adds a listener to the object.
     *
     * @param listener called each time a new value is retrieved.
     */
    public void addUpdateListener(Consumer<UpdatingValue> listener) {
        updateListeners.add(listener);
    }

    /**
     * Adds a listener to the object.
     *
     * @param listener called each time the next update is cancelled.
     */
    public void addCancelListener(Consumer<UpdatingValue> listener) {
        cancelListeners.add(listener);
    }

    /**
     * Adds a listener to the object.
     *
     * @param listener called each time the supplier throws an exception
     */
    public void addExceptionListener(Consumer<UpdatingValue> listener) {
        exceptionListeners.add(listener);
    }

    /**
     * Cancels the scheduled updates. Note that a call to get latest value will update anyways.
     */
    public void cancelNextUpdate(Consumer<UpdatingValue> andThen) {
        // Cancelling runs on the pool and takes the same lock as an update. This means it waits
        // for any running update to finish first, and the new schedule in andThen replaces the
        // future under that lock. The caller returns before this has happened.
        executor.execute(() -> {
            synchronized (updating) {
                if (scheduledFuture != null) {
                    // The future is cancelled with interruption. getIt checks the interrupt flag
                    // after taking the lock, so an update that was waiting on the lock is skipped.
                    scheduledFuture.cancel(true);
                }
                if (andThen != null) {
                    andThen.accept(this);
                }
            }
            // Cancel listeners run after the lock is released, and they run even when nothing was
            // scheduled.
            for (Consumer<UpdatingValue> cancelListener : cancelListeners) {
                cancelListener.accept(this);
            }
        });
    }

    public void cancelNextUpdate() {
        cancelNextUpdate(null);
    }

    /**
     * Sets the time units for the update frequency and lease length
     *
     * @param units Time units
     */
    public void setUnits(TimeUnit units) {
        this.units = units;
    }

    /**
     * Sets the user credentials for getting the component details
     * @param sessionCredentials the session cred
     */
    public void setSessionCredentials(TPDSessionCredentials sessionCredentials) {
        this.sessionCredentials = sessionCredentials;
    }

    /**
     * Sets the periodic update frequency. If there is a lease, updates are
     * only performed for the duration of the lease plus one update.
     * Be aware that the lease is reset upon calls to getLatestValue().
     *
     * @param updateFrequency update the underlying value periodically
     */
    public void setUpdateFrequency(Integer updateFrequency) {
        synchronized (updating) {
            this.updateFrequency = updateFrequency;
            this.continuouslyUpdates = (updateFrequency != null);
        }
    }

    /**
     * Sets the expired update frequency. Once the lease has expired, updates continue at this frequency.
     * Be aware that the lease is reset upon calls to getLatestValue()
     *
     * @param expiredUpdateFrequency update the underlying value periodically
     */
    public void setExpiredUpdateFrequency(Integer expiredUpdateFrequency) {
        synchronized (updating) {
            this.expiredUpdateFrequency = expiredUpdateFrequency;
            this.updatesWhenExpired = (expiredUpdateFrequency != null);
        }
    }

    /**
     * Sets the initial update frequency. After the initial value is obtained, this is ignored.
     *
     * @param initialUpdateFrequency update the underlying value periodically
     */
    public void setInitialUpdateFrequency(Integer initialUpdateFrequency) {
        synchronized (updating) {
            this.initialUpdateFrequency = initialUpdateFrequency;
        }
    }

    /**
     * Sets the time the value will be available without a request. To disable the lease,
     * set lease length to null.
     *
     * @param leaseLength number of units that the update lasts
     */
    public void setLeaseLength(Integer leaseLength) {
        synchronized (updating) {
            this.leaseLength = leaseLength;
            this.expirable = (leaseLength != null);
        }
    }

    /**
     * Private constructor for UpdatingValue.
     *
     * @param supplier               the supplier
     * @param supplierName           the supplier's name
     * @param arrayName              a name appended to the supplier's name
     * @param updateFrequency        how often to update the latest value
     * @param expiredUpdateFrequency how often to update after expired
     * @param leaseLength            the length of the period that this value is valid without requests
     */
    private UpdatingValue(ExceptionalSupplier<K> supplier,
                          String supplierName,
                          String arrayName,
                          Integer updateFrequency,
                          Integer expiredUpdateFrequency,
                          Integer leaseLength) {
        this.supplier = supplier;
        // The array name is added in brackets to form the key used by the in-progress maps. A null
        // array name is shown as "null".
        this.supplierName = supplierName + "(" + arrayName + ")";
        setUpdateFrequency(updateFrequency);
        setExpiredUpdateFrequency(expiredUpdateFrequency);
        setLeaseLength(leaseLength);
        // With no update frequency, one immediate fetch is scheduled. With a frequency set,
        // nothing runs until the first getLatestValue or updateNow.
        if (!continuouslyUpdates) {
            scheduledFuture = executor.schedule(new Worker(System.currentTimeMillis(), this), 0L, units);
        }
    }

    /**
     * Gets the updated value
     */
    private void getIt() {
        try {
            // The per-name counters are raised before waiting on the lock, so a supplier stuck on
            // the lock shows up in the backlog log. The finally block undoes both counters,
            // including when the update is skipped or throws.
            inProgressSuppliers.computeIfAbsent(this.supplierName, o -> new AtomicInteger()).incrementAndGet();
            inProgressThreads.computeIfAbsent(this.supplierName, t -> new CopyOnWriteArraySet<>()).add(Thread.currentThread());
            synchronized(updating) {
                // A run whose future was cancelled while it waited on the lock exits here without
                // calling the supplier or rescheduling.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                this.update();
            }
        } finally {
            inProgressSuppliers.get(this.supplierName).decrementAndGet();
            inProgressThreads.get(this.supplierName).remove(Thread.currentThread());
        }
    }

    private void update() {
        // The lease counts as expired only when a lease length is set and the time since the last
        // request has reached it. With a 10 minute lease, a value last requested 10 minutes ago is
        // expired. Every run stores the result in leaseExpired, which getLatestValue reads to
        // decide whether to restart the schedule.
        leaseExpired = expirable && getElapsed(units) >= leaseLength;
        // The supplier still runs after expiry when expired updates are on, or when the lease
        // length is zero. A zero lease is always expired, so without that case createAndGetOnce
        // would never fetch its first value.
        if (updatesWhenExpired || (expirable && leaseLength == 0) || !leaseExpired) {
            updateValue();
        }
        // If we have an expired frequency, keep rescheduling the update
        if (continuouslyUpdates && (updatesWhenExpired || !leaseExpired)) {
            long delay;
            // Until a second value has arrived, oldValueAvailable stays false, so the initial
            // frequency is used for the first fetches and also while the supplier keeps failing.
            // Once two values have been fetched it no longer applies.
            if (initialUpdateFrequency != null && !oldValueAvailable) {
                delay = initialUpdateFrequency;
            } else if (updatesWhenExpired) {
                // After expiry the slower expired frequency is used. With the defaults that is a
                // 30 second delay while leased and 3600 seconds once expired.
                delay = leaseExpired ? expiredUpdateFrequency : updateFrequency;
            } else {
                delay = updateFrequency;
            }
            scheduledFuture = executor.schedule(new Worker(System.currentTimeMillis(), this), delay, units);
        }
        // Notify expire listeners whenever an update finds the lease expired
        if (leaseExpired) {
            for (Consumer<UpdatingValue> expireListener : expireListeners) {
                expireListener.accept(this);
            }
        }
    }

    private void updateValue() {
        if (sessionCredentials != null) {
            // Store credentials for make api calls
            TPDApiAdapter.getInstance().storeSessionCredentials(sessionCredentials.getUsername(),
                    sessionCredentials.getPassword(),
                    sessionCredentials.isLocalAdmin(),
                    sessionCredentials.getAuthMethod());
        }
        try {
            // The supplier runs while holding the update lock. A slow supplier therefore blocks
            // every setter and cancel call on this object, and it holds a pool thread the whole
            // time.
            K value = supplier.get();
            gotAnException = null;
            // On success the previous value moves to oldValue. oldValueAvailable turns true only
            // from the second successful fetch onward.
            oldValue = latestValue;
            latestValue = value;
            if(valueAvailable) {
                oldValueAvailable = true;
            }
            valueAvailable = true;
        } catch (Exception e) {
            gotAnException = e;
            // When no exception listener is registered, the lease is marked expired.
            // getLatestValue then sees the expired lease and, when periodic updates are on, queues
            // an immediate retry.
            if (exceptionListeners.isEmpty()) {
                // if no exception listeners wake up when the lease expires
                leaseExpired = true;
            } else {
                // someone is responsible for exceptions
                for (Consumer<UpdatingValue> exceptionListener : exceptionListeners) {
                    exceptionListener.accept(this);
                }
            }
        }
        // Update listeners are called after every attempt, including ones where the supplier
        // failed. Call getException to tell the two cases apart.
        for (Consumer<UpdatingValue> updateListener : updateListeners) {
            updateListener.accept(this);
        }
    }

    private void resetAndStart() {
        synchronized (lastRequested) {
            // Every request and every updateNow restarts the lease.
            lastRequested.reset().start();
        }
    }

    private long getElapsed(TimeUnit units) {
        synchronized (lastRequested) {
            return lastRequested.elapsed(units);
        }
    }

    /**
     * Combine an UpdatingValue with the time that it was asked to perform work.
     */
    private class Worker implements Runnable {
        private long timeAtWhichJobGotSubmitted;
        private UpdatingValue updatingValue;

        public Worker(long timeAtWhichJobGotSubmitted, UpdatingValue updatingValue) {
            this.timeAtWhichJobGotSubmitted = timeAtWhichJobGotSubmitted;
            this.updatingValue = updatingValue;
        }

        @Override
        public void run() {
            // This is how long the worker sat in the queue, in whole seconds, always measured in
            // milliseconds whatever the configured units are.
            long elapsedTime = (System.currentTimeMillis() - timeAtWhichJobGotSubmitted) / 1000;
            // For a periodic value the scheduled delay is subtracted, so that only the extra wait
            // counts. With a frequency of 30 and a run that starts 45 seconds after it was
            // submitted, the wait counted is 15. This assumes the units are seconds.
            if ((updatingValue.isOldValueAvailable() || updatingValue.isValueAvailable()) && updatingValue.continuouslyUpdates) {
                elapsedTime = elapsedTime - updatingValue.updateFrequency.intValue();
            }
            // Waits longer than the configured threshold, 10 seconds by default, log a warning
            // along with the suppliers that are currently in progress.
            if (elapsedTime > WAIT_QUEUE_TIME){
                logger.warnf("The supplier %s came of the queue after %d seconds", updatingValue.supplierName, elapsedTime);
                logBackingUpStat();
            }
            updatingValue.getIt();
        }

        private void logBackingUpStat() {
            UpdatingValue updatingValue = this.updatingValue;
            int activeThreadCount = executor.getActiveCount();
            logger.warn("Things are starting to get backed up. Active thread count: " + activeThreadCount
                    + ", " + "Thread pool size: " + THREAD_POOL_SIZE
                    + ", " + "Supplier name: " + this.updatingValue.supplierName + ".");
            StringBuilder sbCount = new StringBuilder();
            // Suppliers with a count of zero are skipped. The parallelism threshold of 1000 makes
            // the traversal sequential unless the map is very large.
            inProgressSuppliers.forEachEntry(1000, e -> {
                if (e.getValue().get() == 0){
                    return;
                }
                sbCount.append("   ").append(e.getKey()).append("->").append(e.getValue()).append("\n)");
            });
            String message = sbCount.toString();
            if (!message.isEmpty()) {
                logger.warn(sbCount.toString());
            }
        }
    }

    /**
     * Gets the stack trace for the particular supplier.
     *
     * @param threads in progress threads for the particular supplier.
     * @return The stack trace for a thread or threads.
     */
    private String dumpThreadFrames(CopyOnWriteArraySet<Thread> threads) {
        StringBuilder sb = new StringBuilder();
        threads.forEach(e -> {
            sb.append("  ").append(e.getName()).append("\n");
            for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                sb.append("      ").append(stackTraceElement.toString()).append("\n");
            }
            sb.append("\n");
        });
        return sb.toString();
    }
        
    /**
     * Get the exception, if there was one, of the latest invocation of the supplier.
     *
     * @return The exception
     */
    public Exception getException(){
        return gotAnException;
    }
}
