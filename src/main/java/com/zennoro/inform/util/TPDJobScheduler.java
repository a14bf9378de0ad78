/*
 * Holds one process-wide scheduled thread pool, created on the first getInstance call, that runs
 * TPDJob instances and plain callables. Each job is stamped with the executor name so TPDJob can
 * name its thread and reset it afterwards. Futures of periodic array jobs are recorded per array
 * UID, which lets cancelAll stop every recurring job of one array at once. The other scheduling
 * methods return their future without tracking it.
 */
package com.zennoro.inform.util;

import com.hp.tpd.share.ServerConfig;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TPDJobScheduler {

    private static final String EXECUTOR_NAME = "TPDJobScheduler";
    private static TPDJobScheduler instance = null;
    /**
     * Fallback pool size, read once when the class loads, from connections.maxNumber with 32 as
     * the supplied default.
     */
    public static final int DEFAULT_THREAD_POOL_SIZE = ServerConfig.getValueAsInteger("connections.maxNumber", 32);
    private ScheduledExecutorService scheduler = null;
    private ConcurrentHashMap<String, List<ScheduledFuture<?>>> periodicArrayJobs = null;

    public static synchronized TPDJobScheduler getInstance() {
        if (instance == null) {
            instance = new TPDJobScheduler();
        }
        return instance;
    }

    private TPDJobScheduler() {
        // Threads are non-daemon, so the JVM keeps running while they live. They start with the
        // same idle name that TPDJob restores after each run.
        scheduler = Executors.newScheduledThreadPool(getPoolSize(), new ThreadFactory() {
            @Override public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setDaemon(false);
                t.setName(EXECUTOR_NAME + ":idle");
                return t;
            }
        });

        periodicArrayJobs = new ConcurrentHashMap<>();
    }

    public int getPoolSize() {
        // A configured system.scheduled.job.pool.size overrides the default; with no value, the
        // connections-based default applies.
        Integer poolSize = ServerConfig.getValueAsInteger("system.scheduled.job.pool.size", null);
        return poolSize != null ? poolSize : DEFAULT_THREAD_POOL_SIZE;
    }

    public ScheduledFuture<?> schedulePeriodicArrayJobAtFixedRate(TPDPeriodicArrayJob arrayJob, int extraDelaySecs) {
        arrayJob.setExecutorName(EXECUTOR_NAME);
        // extraDelaySecs is passed as the initial delay in the job's own interval units. With an
        // interval of 5 MINUTES and extraDelaySecs 2, the first run comes after 2 minutes, then
        // every 5 minutes measured start to start.
        ScheduledFuture<?> future = scheduler.scheduleAtFixedRate(arrayJob, extraDelaySecs, arrayJob.getInterval(), arrayJob.getIntervalUnits());
        periodicArrayJobs.computeIfAbsent(arrayJob.getArrayUID(), s -> new CopyOnWriteArrayList<>()).add(future);

        return future;
    }

    public ScheduledFuture<?> schedulePeriodicArrayJobWithFixedDelay(TPDPeriodicArrayJob arrayJob, int extraDelaySecs) {
        arrayJob.setExecutorName(EXECUTOR_NAME);
        // Unlike the fixed-rate variant, the interval counts from the end of one run to the start
        // of the next, so a slow run pushes later runs back.
        ScheduledFuture<?> future = scheduler.scheduleWithFixedDelay(arrayJob, extraDelaySecs, arrayJob.getInterval(), arrayJob.getIntervalUnits());
        periodicArrayJobs.computeIfAbsent(arrayJob.getArrayUID(), s -> new CopyOnWriteArrayList<>()).add(future);

        return future;
    }

    public ScheduledFuture<?> schedulePeriodic(TPDPeriodicJob job) {
        job.setExecutorName(EXECUTOR_NAME);
        return scheduler.scheduleAtFixedRate(job, 0, job.getInterval(), job.getIntervalUnits());
    }

    public ScheduledFuture<?> schedulePeriodicWithFixedDelay(TPDPeriodicJob job) {
        job.setExecutorName(EXECUTOR_NAME);
        return scheduler.scheduleWithFixedDelay(job, 0, job.getInterval(), job.getIntervalUnits());
    }

    public ScheduledFuture<?> schedulePeriodicWithFixedDelay(TPDPeriodicJob job, int initialDelay) {
        job.setExecutorName(EXECUTOR_NAME);
        return scheduler.scheduleWithFixedDelay(job, initialDelay, job.getInterval(), job.getIntervalUnits());
    }

    public ScheduledFuture<?> schedulePeriodic(TPDPeriodicJob job, int delay) {
        job.setExecutorName(EXECUTOR_NAME);
        return scheduler.scheduleAtFixedRate(job, delay, job.getInterval(), job.getIntervalUnits());
    }

    public ScheduledFuture<?> schedulePeriodicWithDelay(TPDPeriodicJob job) {
        job.setExecutorName(EXECUTOR_NAME);
        // The first run waits one full interval instead of starting at once.
        return scheduler.scheduleAtFixedRate(job, job.getInterval(), job.getInterval(), job.getIntervalUnits());
    }

    public ScheduledFuture<?> scheduleOnce(TPDPeriodicJob periodicJob) {
        periodicJob.setExecutorName(EXECUTOR_NAME);
        // Runs a single time after one interval; the job's period is used only as a delay here.
        return scheduler.schedule(periodicJob, periodicJob.getInterval(), periodicJob.getIntervalUnits());
    }

    public ScheduledFuture<?> scheduleNow(TPDPeriodicJob periodicJob) {
        periodicJob.setExecutorName(EXECUTOR_NAME);
        return scheduler.schedule(periodicJob, 0, TimeUnit.MILLISECONDS);
    }

    public ScheduledFuture<?> scheduleOnce(TPDJob job, long delaySeconds) {
        job.setExecutorName(EXECUTOR_NAME);
        return scheduler.schedule(job, delaySeconds, TimeUnit.SECONDS);
    }

    /**
     * The callable is not a TPDJob, so it gets no executor name, thread renaming or context.
     */
    public <T> ScheduledFuture<T> schedule(Callable<T> callable, long delay, TimeUnit units) {
        return scheduler.schedule(callable, delay, units);
    }

    public void execute(TPDJob job) {
        job.setExecutorName(EXECUTOR_NAME);
        scheduler.execute(job);
    }

    public void cancelAll(String arrayUID) {
        // An unknown UID does nothing. cancel(false) lets a run in progress finish and only stops
        // future runs.
        if (periodicArrayJobs.containsKey(arrayUID))
        {
            List<ScheduledFuture<?>> jobs = periodicArrayJobs.remove(arrayUID);
            for (ScheduledFuture<?> job : jobs) {
                job.cancel(false);
            }
        }
    }
}
