/*
 * Wraps a pool job as a FutureTask so that queued tasks can be ordered by their wrapped jobs.
 */
package com.zennoro.inform.util;

import java.util.concurrent.FutureTask;

public class TPDFutureTask<V> extends FutureTask implements Comparable {

	private TPDThreadPoolJob job;
	
	public TPDFutureTask(TPDThreadPoolJob job, V result) {
		super(job, result);
		this.job = job;
	}
	
	public TPDThreadPoolJob getJob() {
		return job;
	}

	@Override
	public int compareTo(Object object) {
		// Comparison is delegated to the job's compareTo, so a task and a bare job are ordered the
		// same way. Any other type throws.
		if (object instanceof TPDFutureTask) {
			TPDFutureTask other = (TPDFutureTask) object;
			return job.compareTo(other.job);
		} else if (object instanceof TPDThreadPoolJob) {
			TPDThreadPoolJob other = (TPDThreadPoolJob) object;
			return job.compareTo(other);
		} else {
			throw new RuntimeException("Can't compare object of type" + object.getClass().getSimpleName());
		}
	}

}
