/*
 * Base for pool jobs that work on one array: the constructor fixes the array UID, data store and
 * notification tracker, stopJob raises a stop flag for subclasses to check, and threadCleanup
 * marks the job completed and releases an optional latch so a waiter learns the job ended.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.internal.tracker.TPDArrayQuickIndexes;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.util.TPDThreadPoolJob;

import java.util.concurrent.CountDownLatch;

public abstract class TPDDataJob extends TPDThreadPoolJob {
	protected Logger logger = null;
	protected TPDDataStoreInterface dataStore = null;
	protected TPDNotificationTracker notifTracker = null;

	protected TPDCommInfo serverInfo = null;
	protected String arrayUID = null;
	protected boolean stop = false;
	/**
	 * Volatile so that isCompleted, read from another thread, sees the value set by threadCleanup.
	 */
	private volatile boolean completed = false;

	private CountDownLatch pollDoneSignal = null;

	protected TPDDataJob(TPDCommInfo serverInfo) {
		this(serverInfo, null);
	}

	protected TPDDataJob(TPDCommInfo serverInfo, CountDownLatch pollDoneSignal) {
		logger = Logger.getLogger(this.getClass());

		this.dataStore = TPDDataStore.getInstance();
		this.notifTracker = TPDNotificationTracker.getInstance();

		this.serverInfo = serverInfo;

		// serverInfo must not be null, since it is dereferenced here.
		this.arrayUID = serverInfo.getArrayUID();

		this.pollDoneSignal = pollDoneSignal;
	}

	@Override
	public void threadCleanup() {
		completed = true;
		// The latch is null when the one-argument constructor was used.
		if (pollDoneSignal != null) {
			pollDoneSignal.countDown();
		}
	}

	TPDCommInfo getCommInfo() {
		return serverInfo;
	}

	@Override
	public void stopJob() {
		this.stop = true;
	}

	@Override
	public String getArrayUID() {
		return getCommInfo().getArrayUID();
	}

	@Override
	public String getArrayIP() {
		return getCommInfo().getConnectionIP();
	}

	@Override
	public Priority getPriority() {
		return Priority.NORMAL;
	}

	public boolean isCompleted() {
		return completed;
	}

	protected String getArrayName() {
		String arrayName = TPDArrayQuickIndexes.getInstance().getArrayName(getArrayUID());
		// Falls back to the connection IP when the quick index has no name for this UID.
		return (arrayName != null) ? arrayName : getArrayIP();
	}

	protected void countDownPollDone() {
		// Each call lowers the latch by one, on top of the countdown done in threadCleanup.
		if (pollDoneSignal != null) {
			pollDoneSignal.countDown();
		}
	}
}
