package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This Job will poll the getfsquotaInd command to gather data on file quotas and report changes.
 */
public class FileQuotasPollJob extends DataChangesJob {
	/**
	 * Constructor
	 * 
	 * @param arrayUID
	 *            the SAN
	 */
	public FileQuotasPollJob(String arrayUID) {
		// Polls every 120 seconds and reports rows keyed by the "CompId" column as BIG_ID keys;
		// the tracker type and component type tag the changes as file quotas.
		super(arrayUID, 120, TimeUnit.SECONDS,
			TPDDataChangesTracker.DataChangesType.File_Quotas, TPDEventComponentType.FS_QUOTA,
			"getfsquotaInd", new String[]{"CompId"}, KeyType.BIG_ID);

	}

	/**
	 * Get the thread name
	 * 
	 * @return the thread name
	 */
	@Override
	protected String getThreadName() {
		// The counter is static and unsynchronized, so names are unique only while calls are not
		// concurrent.
		return "FileQuotasPollJob" + "-" + jobThreadId++ + "-" + super.getArrayUID();
	}

	/**
	 * Do nothing additional in the base class for this operation
	 */
	@Override
	protected void postCompareProcessing() {
		// do nothing;
	}

	/**
	 * Poll data
	 * 
	 * @return the data lists
	 */
	@Override
	protected List<TclObjectList> pollFreshData() {
		// Fetches all quota rows with GET_FS_QUOTA through this job's connector.
		return getDataFromArray(super.getConnector(), TclPrebuiltCommands.GET_FS_QUOTA);
	}

    private static int jobThreadId = 0;
}
