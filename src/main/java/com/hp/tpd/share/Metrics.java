package com.hp.tpd.share;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import com.google.common.base.Stopwatch;
import com.hp.tpd.share.logger.Logger;

/**
 * Named timings: each record adds one to the name's count and its duration to the name's total.
 * A zero duration just counts a hit.
 */
public class Metrics {

    private static final Logger logger = Logger.getLogger(Metrics.class);

    /** Count and total nanoseconds per name. */
    private static final ConcurrentMap<String, AtomicLong[]> records = new ConcurrentHashMap<>();

    /** A timing started by {@link Metrics#start(String)}, ended by {@link Metrics#stop(Metric)}. */
    public static class Metric {
        private final String name;
        /**
         * The clock starts when the Metric is created, that is, at start().
         */
        private final Stopwatch stopwatch = Stopwatch.createStarted();

        private Metric(String name) {
            this.name = name;
        }
    }

    /** A timed body that returns nothing. */
    public interface TimedBody {
        void run() throws Exception;
    }

    public static Metric start(String name) {
        return new Metric(name);
    }

    public static void stop(Metric metric) {
        // The stopwatch is never stopped, so a second stop records again with the longer elapsed
        // time.
        manualRecord(metric.name, metric.stopwatch);
    }

    public static void manualRecord(String name, Stopwatch stopwatch) {
        manualRecord(name, stopwatch.elapsed(TimeUnit.NANOSECONDS), TimeUnit.NANOSECONDS);
    }

    public static void manualRecord(String name, long duration, TimeUnit unit) {
        // computeIfAbsent creates each name's pair atomically: [0] is the count, [1] the total in
        // nanoseconds.
        AtomicLong[] record = records.computeIfAbsent(name, n -> new AtomicLong[] {new AtomicLong(), new AtomicLong()});
        long count = record[0].incrementAndGet();
        // Example: 5 ms adds 5,000,000. TimeUnit conversion saturates at Long.MAX_VALUE instead of
        // overflowing.
        long total = record[1].addAndGet(unit.toNanos(duration));
        // The check keeps the message from being built when trace is off.
        if (logger.isTraceEnabled()) {
            // toMillis truncates, so 1,999,999 ns shows as 1 ms.
            logger.trace(name + ": " + unit.toMillis(duration) + " ms, count " + count + ", total "
                    + TimeUnit.NANOSECONDS.toMillis(total) + " ms");
        }
    }

    /** Runs the body, records its time (also when it throws) and returns its value; exceptions pass unchanged. */
    public static <T> T time(String name, Callable<T> body) throws Exception {
        Metric metric = start(name);
        try {
            return body.call();
        } finally {
            stop(metric);
        }
    }

    public static void time(String name, TimedBody body) throws Exception {
        Metric metric = start(name);
        try {
            body.run();
        } finally {
            stop(metric);
        }
    }
}
