/*
 * Polls threshold alert criteria on a 20-second interval. One prebuilt command returns a combined
 * list, and its "data" entries, read through the interface tracker with "getsrInd", become one
 * object list per criterion. The DataChangesJob base compares these by "id" and reports
 * THRESHOLD_ALERT events.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ThresholdAlertChangesJob extends DataChangesJob {

	private static int jobThreadId = 0;

	public ThresholdAlertChangesJob(final String arrayUID) {
		super(arrayUID, 20, TimeUnit.SECONDS,
				TPDDataChangesTracker.DataChangesType.Threshold_Alerts,
				TPDEventComponentType.THRESHOLD_ALERT, "getsralertcritInd", new String[] {
						"id" }, DataChangesJob.KeyType.ID);
	}

	@Override
	public String getThreadName() {
		return "ThresholdChangesJob-" + jobThreadId++ + "-"
				+ super.getArrayUID();
	}

	@Override
	protected List<TclObjectList> pollFreshData() {
		final TPDConnector connector = super.getConnector();
		final TPDTclInterfaceDataTracker ifcTracker = super
				.getInterfaceDataTracker();
		return getDataFromArray(connector, ifcTracker);
	}

	public static List<TclObjectList> getDataFromArray(
			TPDConnector connector, TPDTclInterfaceDataTracker ifcTracker) {

		// The null returns mark a poll that produced no answer: no connector, no tracker, or a bad
		// or empty response.
		if (connector == null || ifcTracker == null)
			return null;

		// Get a combined list
		TPDCliResponse response = connector.sendCommandQuiet(TclPrebuiltCommands.GET_SR_ALERT);
		if (response == null || !response.isStateOK() || response.isEmpty())
			return null;

		// Expand the list; an empty one (no criteria left) reads as null here, and is the array's answer
		List<TclObjectList> lists = TclXlatUtil.getObjectLists(ifcTracker, response.getObjectsList()
				.get(0), "getsrInd", "data");
		// An empty list keeps this case apart from the null returned by the failure checks above.
		return lists == null ? new ArrayList<>() : lists;
	}

	@Override
	protected void postCompareProcessing() {
		// Nothing
	}
}
