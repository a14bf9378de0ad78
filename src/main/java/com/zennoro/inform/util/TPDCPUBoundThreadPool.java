package com.zennoro.inform.util;

import com.google.common.base.Preconditions;
import com.hp.tpd.share.ServerConfig;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.poll.jobs.TPDDataJob;
import com.zennoro.inform.api.internal.poll.jobs.TPDDataPollJob;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;

/**
 * Process-wide executor that allows at most one running and one waiting job per unique key. Job
 * bookkeeping is guarded by jobsLock, which is reentrant so the nested locking below is valid.
 */
public class TPDCPUBoundThreadPool extends ThreadPoolExecutor {
	/**
	 * Built during class initialisation, so ServerConfig must be readable by the time this class
	 * is first used.
	 */
	private static final TPDCPUBoundThreadPool INSTANCE = new TPDCPUBoundThreadPool();
	
	// Minimum core pool size.
	public static final int MIN_CORE_POOL_SIZE = 8;
	
	// Default pool size, used when the configuration does not override it.
	public static final int DEFAULT_CORE_POOL_SIZE = 64;
	
	private static final String EXECUTOR_NAME = "TPDCPUBoundThread";
	private static final long KEEP_ALIVE_TIME = 30;
	private static final long STATS_DUMP_PERIOD = 5*60*1000; // dump stats every 5 minutes.
	
	
	private static final Logger logger = Logger.getLogger(TPDCPUBoundThreadPool.class);
	private static final org.apache.logging.log4j.Logger metricsLogger 
		= LogManager.getLogger("Metrics");
	
	private Map<String, TPDThreadPoolJob> runningJobs = 
			Collections.synchronizedMap(new HashMap<String, TPDThreadPoolJob>());
	private Map<String, TPDThreadPoolJob> waitingJobs = 
			Collections.synchronizedMap(new HashMap<String, TPDThreadPoolJob>());
	
	private ReentrantLock jobsLock = new ReentrantLock();
	private long lastTime = System.currentTimeMillis();
	private long maxQueueSize = 0;
	private Map<TPDThreadPoolJob.Priority, Integer> numThreads = new HashMap<TPDThreadPoolJob.Priority, Integer>();
	
	
	
	public static TPDCPUBoundThreadPool getInstance() {
		return INSTANCE;
	}
	
    public static int getDefaultSize() {
        Integer poolSize = ServerConfig.getValueAsInteger("system.cpu.thread.pool.size", DEFAULT_CORE_POOL_SIZE);
        if (poolSize == null) {
            // The fallback is never below the minimum, so on a 4-core host the pool still gets 8
            // threads.
            return Math.max(MIN_CORE_POOL_SIZE, Runtime.getRuntime().availableProcessors());
        }
        else {
            return Math.max(MIN_CORE_POOL_SIZE, poolSize);
        }
    }

	private TPDCPUBoundThreadPool() {
		// The pool starts at the minimum size and is resized in the body, because getDefaultSize
		// cannot be called before super(). The priority queue orders tasks through compareTo, so
		// every queued task must be Comparable.
		super(MIN_CORE_POOL_SIZE, MIN_CORE_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS,
				new PriorityBlockingQueue<>(),
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r);
						t.setDaemon(false);
						// Threads are renamed per job in beforeExecute; this name marks a thread
						// that has no job yet.
						t.setName(getIdleThreadName());
						return t;
					}
				});
		
		int poolSize = getDefaultSize();
		// Maximum is set before core because a core size above the current maximum is refused.
		setMaximumPoolSize(poolSize);
		setCorePoolSize(poolSize);
		
	        for (TPDThreadPoolJob.Priority p: TPDThreadPoolJob.Priority.values()) {

		        // Every priority is seeded with 0 so that updatePoolCounts and printQueueStats
		        // never unbox a missing entry.
		        numThreads.put(p, new Integer(0));
	        }
	}
	
	private static String getIdleThreadName() {
		return EXECUTOR_NAME + ":" + "idle";
	}

	/**
	 * Shutdown off all currently executing or waiting threads for a given
	 * array. This will stop any (possibly lengthy) I/O intensive tasks associated
	 * with that array.
	 * @param arrayUid the UID of the array whose threads we're interested in
	 * stopping.
	 */
	public void shutdownArrayThreads(String arrayUid) {
		jobsLock.lock();
		try {
			// Iterate through waiting jobs and shut them down. This is
			// straightforward. 
			Iterator<TPDThreadPoolJob> it = waitingJobs.values().iterator();
			while (it.hasNext()) {
				TPDThreadPoolJob j = it.next();
				if (j.getArrayUID().equals(arrayUid)) {
					it.remove();
				}
			}
			
			// Running jobs are harder. We request the jobs to be shut down here,
			// but this method does not wait for them to finish -- they will be
			// shutdown by the jobs themselves and removed from the running list.
			Collection<TPDThreadPoolJob> runningJobsColl = runningJobs.values();
			for (TPDThreadPoolJob j: runningJobsColl) {
				if (j.getArrayUID().equals(arrayUid)) {
					// The job is not removed here. afterExecute removes it when the job ends, and
					// afterExecute may then start the waiting job for the same key.
					j.stopJob();
				}
			}
		} finally {
			jobsLock.unlock();
		}
	}
	
	/**
	 * 
	 * @param arrayUID - identifier to look for running and waiting jobs
	 * @return true if and only if waiting or running jobs are found for
	 * that array. Note that this may not be immediately accurate, as
	 * the threads are run in parallel, and may disappear immediately sometime
	 * after this method is called.
	 */
	public boolean containsJobForArray(String arrayUID) {
		jobsLock.lock();
		try {
			for (TPDThreadPoolJob j: runningJobs.values()) {
				// Only this loop guards against a null array UID; the other scans would throw on a
				// job without one.
				if (j.getArrayUID() != null && j.getArrayUID().equals(arrayUID)) {
					return true;
				}
			}
			
			for (TPDThreadPoolJob j: waitingJobs.values()) {
				if (j.getArrayUID().equals(arrayUID)) {
					return true;
				}
			}
		} finally {
			jobsLock.unlock();
		}
		return false;
	}
	
	/**
	 * This should be used with caution. Even as this executes, the list
	 * may become stale as the data gets updated.
	 * @return list of currently queued (running and waiting) jobs for
	 * a given array
	 */
	public List<TPDThreadPoolJob> getJobsForArray(String arrayUID) {
		List<TPDThreadPoolJob> arrayJobs = new ArrayList<TPDThreadPoolJob>();
		jobsLock.lock();
		try {
			// The list being filled is not thread-safe, so the jobs are collected with sequential
			// streams.
			runningJobs.values().stream().filter(job -> job.getArrayUID().equals(arrayUID))
					.forEach(job -> arrayJobs.add(job));
			waitingJobs.values().stream().filter(job -> job.getArrayUID().equals(arrayUID))
					.forEach(job -> arrayJobs.add(job));
			return arrayJobs;
		} finally {
			jobsLock.unlock();
		}
	}
	
	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		super.beforeExecute(t, r);

		jobsLock.lock();
		try {
			if (r instanceof TPDThreadPoolJob){
				TPDThreadPoolJob job = (TPDThreadPoolJob) r;

				// Only direct jobs are counted. A job submitted through submitJob arrives wrapped
				// in TPDFutureTask and is not counted.
				updatePoolCounts(job, 1);

				job.setExecutorName(EXECUTOR_NAME);	
				t.setName(job.getThreadName());
			} else if (r instanceof TPDFutureTask) {
				TPDFutureTask task = (TPDFutureTask) r;
				task.getJob().setExecutorName(EXECUTOR_NAME);
			} else {
				t.setName(EXECUTOR_NAME + ":" + r.getClass().getSimpleName());
			}
		} finally {
			jobsLock.unlock();
		}
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		
		jobsLock.lock();
		try {
			// The check is on the Throwable itself, not on its cause.
			if (t instanceof TPDInvalidArrayStateException){
				// Invalid array state exceptions are passed to the exception's own handler.
				TPDInvalidArrayStateException.handleException(t);
			}
		
			if (r instanceof TPDThreadPoolJob) {
				TPDThreadPoolJob job = (TPDThreadPoolJob) r;

				String key = job.getUniqueKey();
			
				// This is a second, reentrant acquisition of a lock this thread already holds, so
				// both unlocks are needed.
				jobsLock.lock();
				try {
					updatePoolCounts(job, -1);
					runningJobs.remove(key);

					//If there are waiting jobs.. run them now
					if (waitingJobs.containsKey(key)){
						// The waiting job is moved straight to running and executed, which keeps
						// the rule of one running job per key.
						TPDThreadPoolJob waitJob = waitingJobs.remove(key);
						runningJobs.put(key, waitJob);
						logger.info("Executing Waiting Job: " + job.getClass().getName() + " : " + key);
						super.execute(waitJob);
					}
				} finally {
					jobsLock.unlock();
				}
			}
		} finally {
			jobsLock.unlock();
		}
	}


	@Override
	public void execute(Runnable r) {
			// Update stats about queue size
			int currentQueueSize = getQueue().size();      
			if (currentQueueSize > maxQueueSize) {
				maxQueueSize = currentQueueSize;
			}

			// Print the queue size every five minutes
			if (System.currentTimeMillis() - lastTime > STATS_DUMP_PERIOD) {
				lastTime = System.currentTimeMillis();
				printQueueStats();
			}
		
		if (r instanceof TPDThreadPoolJob){
			TPDThreadPoolJob job = (TPDThreadPoolJob) r;

			String key = job.getUniqueKey();
			
			jobsLock.lock();
			try {
				// A duplicate key starts a job only when none is running. If a job is already
				// waiting, the new one is dropped without any notice.
				if (!runningJobs.containsKey(key)){
					runningJobs.put(key, job);
					logger.info("Executing Job: " + job.getClass().getName() + " : " + key);
					super.execute(r);
				}	else if (!waitingJobs.containsKey(key)){
					logger.info("Add to waiting Jobs: " + job.getClass().getName() + " : " + key + " (" + waitingJobs.size() + ")");
					waitingJobs.put(key, job);				
				}
			} finally {
				jobsLock.unlock();
			}
		} else if (r instanceof TPDFutureTask){
			super.execute(r);
		} else {
			// Any other Runnable is rejected because it could not be ordered in the priority
			// queue.
			throw new RuntimeException("Can not execute a class of type " + r.getClass().getSimpleName() + " in " + this.getClass().getSimpleName() );
		}	
	}
	
	/**
	 * The wrapped job bypasses the key-based running and waiting maps in execute.
	 */
	public Future<?> submitJob(TPDThreadPoolJob job) {
		Preconditions.checkNotNull(job);
		TPDFutureTask<Void> ftask = new TPDFutureTask<Void>(job, null);
		execute(ftask);
		return ftask;
	}
	
	private void updatePoolCounts(TPDThreadPoolJob job, int byNumThreads) {

		jobsLock.lock();

		try {

                        TPDThreadPoolJob.Priority p = job.getPriority();
			// This relies on the zero seeding done in the constructor; an unseeded priority would
			// throw a NullPointerException here.
			Integer threads = numThreads.get(p);
			threads += byNumThreads;
	 		numThreads.put(p, threads);
		} finally {
			jobsLock.unlock();
		}
	}

	private void printQueueStats() {
		metricsLogger.warn("CPU Thread pool stats:"
				+ " pool size = " + getCorePoolSize()
				+ ", wait queue size = " + getQueue().size()
				+ ", max queue size = " + maxQueueSize
				+ ", active threads = " + getActiveCount());

    	metricsLogger.warn("CPU Thread pool stats:" 
				+ " # NORMAL = " + numThreads.get(TPDThreadPoolJob.Priority.NORMAL)
				+ ", # HIGH = " + numThreads.get(TPDThreadPoolJob.Priority.HIGH).intValue()
				+ ", # HIGHEST = " + numThreads.get(TPDThreadPoolJob.Priority.HIGHEST).intValue()
				);

	}
	
	public <T extends TPDDataJob> boolean executeDataJob(T job){
		String key = job.getUniqueKey();
		
		jobsLock.lock();	
		try {
			if (!runningJobs.containsKey(key)){
				runningJobs.put(key, job);
				logger.info("Executing Job: " + job.getClass().getName() + " : " + key);
				super.execute(job);
				return true;
			}	else if (!waitingJobs.containsKey(key)){
				logger.info("Add to waiting Jobs: " + job.getClass().getName() + " : " + key + " (" + waitingJobs.size() + ")");
				waitingJobs.put(key, job);			
				return true;
			}	else {
				logger.info("Already in wait jobs, merging/adding: " + job.getClass().getName() + " : " + key + " (" + waitingJobs.size() + ")");
				// A waiting job that is not a poll job is replaced by the newer request, and the
				// result is true. Poll jobs are merged into the waiting one, and the result is
				// false.
				if (!(job instanceof TPDDataPollJob)){
					waitingJobs.put(key, job);
					return true;
				}
				TPDDataPollJob requested = (TPDDataPollJob) job;
				// This assumes that the job already waiting under the same key is also a
				// TPDDataPollJob.
				TPDDataPollJob existing = (TPDDataPollJob) waitingJobs.get(key);
				existing.mergeEvents(requested);			
			}
		} finally {
			jobsLock.unlock();
		}	
		return false;
	}
	
	public boolean isAllJobsDone(){ 
		jobsLock.lock();
		try {
			return runningJobs.isEmpty();
		} finally {
			jobsLock.unlock();
		}
	}
	
	
	public boolean isJobRunning(String jobKey){ 
		jobsLock.lock();
		try {
			return runningJobs.containsKey(jobKey);
		} finally {
			jobsLock.unlock();
		}
	}
	
	protected List<TPDThreadPoolJob> getJobs(){
		jobsLock.lock();
		try {
			List<TPDThreadPoolJob> jobs = new ArrayList<TPDThreadPoolJob>();
			jobs.addAll(runningJobs.values());
			jobs.addAll(waitingJobs.values());
			return jobs;
		} finally {
			jobsLock.unlock();
		}
	}

}
