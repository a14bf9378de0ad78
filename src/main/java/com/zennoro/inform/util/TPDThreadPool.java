/*
 * Extends ThreadPoolExecutor so that jobs sharing a unique key run one at a time while jobs with
 * different keys run concurrently. execute either registers a job in runningJobs under its key and
 * hands it to the executor, or parks it in waitingJobs. afterExecute removes the finished key and
 * starts the parked job for that key. Both maps are changed only while jobsLock is held. Only
 * TPDThreadPoolJob instances, or TPDFutureTask instances wrapping one, are accepted, and shutdown
 * stops all new intake.
 */
package com.zennoro.inform.util;

import com.google.common.base.Preconditions;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs jobs with the same unique key one after another, and jobs with different keys concurrently. A job submitted
 * while another job with its key is running waits until that job has finished.
 */

public class TPDThreadPool extends ThreadPoolExecutor {

    /**
     * Maps each key to the job handed to the executor for it, which may still be queued rather
     * than executing.
     */
    private Map<String, TPDThreadPoolJob> runningJobs = null;
    /**
     * Holds at most one Runnable per key, waiting for the running job with that key to finish.
     */
    private Map<String, Runnable> waitingJobs = null;
    /**
     * Makes each check-then-put on the two maps atomic; synchronized maps alone only protect
     * single calls.
     */
    private ReentrantLock jobsLock = null;
    private boolean stopped = false;
    private Logger logger = null;

    public TPDThreadPool( int nThreads, String baseThreadName ) {
        this( nThreads, nThreads, "TPDThreadPool", baseThreadName );
    }

    public TPDThreadPool( int nThreads, String executorName, String baseThreadName ) {
        this( nThreads, nThreads, executorName, baseThreadName );
    }

    /**
     * Idle threads above coreThreads end after 300 seconds. With an unbounded LinkedBlockingQueue,
     * ThreadPoolExecutor adds threads above the core count only when the queue is full, which
     * never happens here.
     */
    public TPDThreadPool( int coreThreads, int maxThreads, final String executorName, final String baseThreadName ) {
        super( coreThreads, maxThreads,
                300L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {

                    @Override
                    public Thread newThread( Runnable r ) {
                        Thread t = new Thread( r );
                        t.setName( executorName + ":" + r.getClass().getSimpleName() + ":" + baseThreadName );
                        return t;
                    }
                } );
        runningJobs = Collections.synchronizedMap( new HashMap<String, TPDThreadPoolJob>() );
        waitingJobs = Collections.synchronizedMap( new HashMap<String, Runnable>() );
        jobsLock = new ReentrantLock();
        logger = Logger.getLogger( this.getClass() );
    }

    /**
     * Under the lock, waiting jobs are cleared so afterExecute cannot start them, and each running
     * job is asked to stop. Tasks already queued in the executor still finish after
     * super.shutdown.
     */
    public void shutdown() {
        stopped = true;
        jobsLock.lock();
        try {
            waitingJobs.clear();
            for ( TPDThreadPoolJob job : runningJobs.values() ) {
                job.stopJob();
            }
            super.shutdown();
        } finally {
            jobsLock.unlock();
        }
    }

    protected void afterExecute( Runnable r, java.lang.Throwable t ) {
        super.afterExecute( r, t );

        // A TPDInvalidArrayStateException goes to its handler; the key bookkeeping below is done
        // only in the other branch.
        if ( t instanceof TPDInvalidArrayStateException ) {
            TPDInvalidArrayStateException.handleException( t );
        } else if ( r instanceof TPDThreadPoolJob || r instanceof TPDFutureTask ) {
            TPDThreadPoolJob job = jobOf( r );
            String key = job.getUniqueKey();
            jobsLock.lock();
            try {
                runningJobs.remove( key );
                // The waiting job is marked running before it is started, so a concurrent execute
                // with the same key parks instead of starting. super.execute skips this class's
                // stopped and key checks.
                if ( waitingJobs.containsKey( key ) ) {
                    Runnable waitJob = waitingJobs.remove( key );
                    runningJobs.put( key, jobOf( waitJob ) );
                    logger.info( "Executing Waiting Job: " + job.getClass().getName() + " : " + key + " ("
                            + waitingJobs.size() + ")" );
                    super.execute( waitJob );
                }
            } finally {
                jobsLock.unlock();
            }
        }
    }

    @Override
    public void execute( Runnable r ) {
        // Once stopped is set, jobs are dropped without any error.
        if ( stopped ) { // do not put new jobs in the pool
            return;
        }
        // Any other Runnable type is ignored without an error.
        if ( r instanceof TPDThreadPoolJob || r instanceof TPDFutureTask ) {
            TPDThreadPoolJob job = jobOf( r );
            String key = job.getUniqueKey();
            jobsLock.lock();
            try {
                // Example: A with key k runs, B with key k is parked, and C with key k arrives
                // while B waits and is discarded. When A ends, B starts.
                if ( !runningJobs.containsKey( key ) ) {
                    runningJobs.put( key, job );
                    String threadName = job.getThreadName();
                    logger.info( "Executing Job: " + job.getClass().getName() + " : " + threadName + " (queue size = "
                            + this.getQueue().size() + ")" );
                    super.execute( r );
                } else {
                    if ( !waitingJobs.containsKey( key ) ) {
                        logger.info( "Add to waiting Jobs: " + job.getClass().getName() + " : " + key + " ("
                                + waitingJobs.size() + ")" );
                        waitingJobs.put( key, r );
                    }
                }
            } finally {
                jobsLock.unlock();
            }
        }
    }

    /**
     * Callers check the type first; any other Runnable would fail the cast.
     */
    private static TPDThreadPoolJob jobOf( Runnable r ) {
        return r instanceof TPDThreadPoolJob ? (TPDThreadPoolJob) r : ( (TPDFutureTask) r ).getJob();
    }

    /**
     * The job is wrapped with a null result. If execute ignores or discards the task, the returned
     * Future is never run.
     */
    public Future<?> submitJob( TPDThreadPoolJob job ) {
        Preconditions.checkNotNull( job );
        TPDFutureTask<Void> ftask = new TPDFutureTask<Void>( job, null );
        execute( ftask );
        return ftask;
    }

    public boolean isAllJobsDone() {
        jobsLock.lock();
        try {
            return runningJobs.isEmpty();
        } finally {
            jobsLock.unlock();
        }
    }

    public boolean isJobRunning( String jobKey ) {
        jobsLock.lock();
        try {
            return runningJobs.containsKey( jobKey );
        } finally {
            jobsLock.unlock();
        }
    }

    /**
     * Returns a copied list, running jobs first, so callers can iterate it without holding the
     * lock.
     */
    protected List<TPDThreadPoolJob> getJobs() {
        jobsLock.lock();
        try {
            List<TPDThreadPoolJob> jobs = new ArrayList<TPDThreadPoolJob>();
            jobs.addAll( runningJobs.values() );
            for ( Runnable waitJob : waitingJobs.values() ) {
                jobs.add( jobOf( waitJob ) );
            }
            return jobs;
        } finally {
            jobsLock.unlock();
        }
    }

    /**
     * Only forgets the key and does not stop the job. A new job with this key may then start while
     * the earlier one is still executing.
     */
    protected void removeJob( String jobKey ) {
        jobsLock.lock();
        try {
            runningJobs.remove( jobKey );
            waitingJobs.remove( jobKey );
        } finally {
            jobsLock.unlock();
        }
    }
}
