/*
 * Checks two job utilities. A pool job submitted while another job with the same unique key is
 * still running must still get a future that completes. A periodic job whose run throws must keep
 * being scheduled on the future its caller holds.
 */
package com.zennoro.inform.util;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class TPDJobsTest {

    @Test
    void jobSubmittedWhileItsKeyRunsCompletesItsFuture() throws Exception {
        TPDThreadPool pool = new TPDThreadPool(2, "TPDJobsTest");
        CountDownLatch release = new CountDownLatch(1);
        // With no latch, the second job returns at once when it runs.
        KeyedJob second = new KeyedJob(null);
        try {
            // The first job blocks on the latch, so the second job, with the same key, is
            // submitted while the key is busy.
            Future<?> first = pool.submitJob(new KeyedJob(release));
            Future<?> waiting = pool.submitJob(second);
            release.countDown();

            // The 30-second limits turn a future that never completes into a test failure instead
            // of a hang.
            first.get(30, TimeUnit.SECONDS);
            waiting.get(30, TimeUnit.SECONDS);
            // The ran field is volatile, so this thread sees the write from the pool thread.
            assertTrue(second.ran);
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void periodicJobThatFailsKeepsRunningOnItsOwnFuture() {
        AtomicInteger runs = new AtomicInteger();
        TPDPeriodicJob job = new TPDPeriodicJob() {
            @Override public int getInterval() { return 10; }
            @Override public TimeUnit getIntervalUnits() { return TimeUnit.MILLISECONDS; }
            @Override protected String getThreadName() { return "FailsOnceJob"; }
            @Override protected TPDThreadContext updateThreadContext(TPDThreadContext context) { return context; }
            @Override public void _run() {
                // Only the first run throws. Reaching two runs proves the scheduler ran the job
                // again after the exception.
                if (runs.incrementAndGet() == 1) {
                    throw new IllegalStateException("array busy");
                }
            }
        };

        ScheduledFuture<?> future = TPDJobScheduler.getInstance().schedulePeriodicWithFixedDelay(job);
        await().until(() -> runs.get() >= 2);

        // the caller's future still holds the job, so cancelling it stops the job
        assertTrue(future.cancel(false));
    }

    /**
     * Every instance reports the same key, array UID and address, so two instances always contend
     * for one key.
     */
    private static class KeyedJob extends TPDThreadPoolJob {
        private final CountDownLatch release;
        volatile boolean ran;

        KeyedJob(CountDownLatch release) {
            this.release = release;
            setExecutorName("TPDJobsTest");
        }

        @Override public String getUniqueKey() { return "array-1"; }
        @Override public void stopJob() { }
        @Override public String getArrayUID() { return "array-1"; }
        @Override public String getArrayIP() { return "127.0.0.1"; }

        @Override
        public void _run() {
            if (release != null) {
                try {
                    release.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            ran = true;
        }
    }
}
