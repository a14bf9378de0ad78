package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This Job will poll the getfspoolInd command to gather capacity data on file provisioning groups and report changes.
 */
public class FpgCapacityPoll extends DataChangesJob {
	/**
	 * Constructor
	 * 
	 * @param arrayUID
	 *            the SAN
	 */
	public FpgCapacityPoll(String arrayUID) {
		// Polls every 120 seconds, keying rows by "CompId" as BIG_ID; changes are tagged as file
		// provisioning group capacity for FS_FSP.
		super(arrayUID, 120, TimeUnit.SECONDS,
			TPDDataChangesTracker.DataChangesType.Fpg_Cpacity, TPDEventComponentType.FS_FSP, "getfspoolInd",
			new String[]{"CompId"}, KeyType.BIG_ID);

	}

	/**
	 * Get the thread name
	 * 
	 * @return the thread name
	 */
	@Override
	public String getThreadName() {
		// The counter is static and unsynchronized, so names are unique only while calls are not
		// concurrent.
		return "FpgCapacityJob" + "-" + jobThreadId++ + "-" + super.getArrayUID();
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
		// Fetches pool capacity rows with GET_FS_FPG through this job's connector.
		return getDataFromArray(super.getConnector(), TclPrebuiltCommands.GET_FS_FPG);
	}

	private static int jobThreadId = 0;
}
