package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.util.TPDThreadPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Deprecated
public final class TPDDataPollPool extends TPDThreadPool {
	
	private static TPDDataPollPool instance = null;
	
	private Map<String, List<TPDDataPollJob>> arrayJobs = null;
	private Set<String> rejectArray = null;

	public static synchronized TPDDataPollPool getInstance() {
		if (instance == null) {
			// A fixed pool of 10 threads, shared by all arrays.
			instance = new TPDDataPollPool(10);
		}
		return instance;
	}
	
	private TPDDataPollPool(int nThreads) {
		super(nThreads, "TPDDataPollPool");
		arrayJobs = Collections.synchronizedMap(new HashMap<>());
		rejectArray = Collections.synchronizedSet(new HashSet<>());
	}
	
	@Override
	public void execute(Runnable r) {
		// Anything that is not a TPDDataPollJob is dropped without running.
		if ( ! (r instanceof TPDDataPollJob) )
			return;
		
		TPDDataPollJob job = (TPDDataPollJob) r;
		String arrayUid = job.getCommInfo().getArrayUID();
		
		// Jobs for a rejected array are dropped, not queued, until acceptJobs is called.
		if (rejectArray.contains(arrayUid))
			return;
		
		// The check, the put and the add are done under the map lock, so a finishing job cannot
		// remove the key in between.
		synchronized (arrayJobs) {
			if (!arrayJobs.containsKey(arrayUid)) {
				arrayJobs.put(arrayUid, Collections.synchronizedList(new ArrayList<TPDDataPollJob>()));
			}
			arrayJobs.get(arrayUid).add(job);
		}

		super.execute(r);
	}
	
	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		if ( ! (r instanceof TPDDataPollJob) )
			return;
		
		TPDDataPollJob job = (TPDDataPollJob) r;
		String arrayUID = job.getCommInfo().getArrayUID();
		synchronized (arrayJobs) {
			List<TPDDataPollJob> jobs = arrayJobs.get(arrayUID);
			if (jobs != null) {
				jobs.remove(job);
				// The key is removed once an array has no jobs left, which is what hasJobs
				// reports.
				if (jobs.isEmpty()) {
					arrayJobs.remove(arrayUID);
				}
			}
		}
	}
	
	public boolean hasJobs(String arrayUID) {
		return arrayJobs.containsKey(arrayUID);
	}
	
	public void stopJobs(String arrayUID) {
		List<TPDDataPollJob> jobs = arrayJobs.get(arrayUID);
		if (jobs != null) {
			// The loop over the synchronized list is done under its lock, so a job finishing
			// at the same moment waits until the loop ends.
			synchronized (jobs) {
				for (TPDDataPollJob job : jobs) {
					// Stopping only sets the flag; a running job ends at its next stop check and
					// queued jobs still run.
					job.stopJob();
				}
			}
		}
	}
	
	public void rejectJobs(String arrayUID) {
		rejectArray.add(arrayUID);
	}
	
	public void acceptJobs(String arrayUID) {
		rejectArray.remove(arrayUID);
	}
	
}
