/*
 * Singleton owning two shared thread pools: a one-thread scheduler that runs each RealTimeSampler
 * once after a delay, and a pool that runs response work. The pools are static fields filled by
 * the private constructor, so they exist once the first getInstace call has built the instance.
 */
package com.hp.tpd.realtime;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RealTimeManager {
    
    private static RealTimeManager instance;
    
    private static ScheduledThreadPoolExecutor samplerExecutor;

    private static ExecutorService responseExecutor;

    /**
     * synchronized so that concurrent first calls create only one manager and one pair of pools.
     */
    public static synchronized RealTimeManager getInstace() {

        if (RealTimeManager.instance == null) {
            instance = new RealTimeManager();
        }
        return instance;
    }
    
    private RealTimeManager() {
        RealTimeManager.samplerExecutor = new ScheduledThreadPoolExecutor(1);
        // The queue is an unbounded LinkedBlockingQueue, so tasks queue up instead of the pool
        // growing past its 3 core threads. Every thread gets the same name.
        RealTimeManager.responseExecutor = new ThreadPoolExecutor(3, 2 * Runtime.getRuntime().availableProcessors(), 10, 
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, "RealTimeManagerExecutor:new"));
    }

    /**
     * The sampler runs once after the delay, and the returned future can cancel it. With a single
     * scheduler thread, samplers due at the same moment run one after another.
     */
    public ScheduledFuture<?> scheduleSampler(RealTimeSampler sampler, long delayInMilliseconds) {
        return RealTimeManager.samplerExecutor.schedule(sampler, delayInMilliseconds, TimeUnit.MILLISECONDS);
    }

    public void submitResponse(Runnable responseProcessor) {

        RealTimeManager.responseExecutor.submit(responseProcessor);
    }
}
