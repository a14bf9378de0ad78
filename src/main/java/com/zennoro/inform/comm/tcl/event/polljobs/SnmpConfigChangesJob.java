/*
 * Polls SNMP manager settings on a 60-second interval and also watches three SNMP passwords: read,
 * write and read-write. The passwords are checked only when the base comparison finds no change in
 * the manager data. All three password commands go out in one batch, and each reply is compared
 * with its own tracker entry. Any password change updates that entry and raises one MODIFY refresh
 * event.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.tcl.event.TPDRefreshEvent;
import com.zennoro.inform.comm.tcl.event.TPDRefreshType;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SnmpConfigChangesJob extends DataChangesJob {

	private static int jobThreadId = 0;
	
	public SnmpConfigChangesJob(final String arrayUID) {
		super(arrayUID, 60, TimeUnit.SECONDS, TPDDataChangesTracker.DataChangesType.Snmp_Managers,
				TPDEventComponentType.SNMP_CONFIG);
	}

	@Override
	protected List<TclObjectList> pollFreshData() {
		return getDataFromArray(super.getConnector(), TclPrebuiltCommands.GET_SNMP_MGR);
	}

	@Override
	protected void postCompareProcessing() {
		// Nothing
	}

	@Override
	protected String getThreadName() {
		return "SnmpConfigChangesJob-" + jobThreadId++ + "-"
				+ super.getArrayUID();
	}

	@Override
	protected boolean executeCompare() {

		// Check the data itself
		if (super.executeCompare())
			return true;

		// Check the passwords
		final Map<Integer, TPDCliResponse> responses = super.getConnector()
				.sendCommandsQuiet(TclPrebuiltCommands.GET_SNMP_R_PSWD,
						TclPrebuiltCommands.GET_SNMP_W_PSWD,
						TclPrebuiltCommands.GET_SNMP_RW_PSWD);

		// All three checks always run, without short-circuit, so every changed password updates
		// its cached entry in the same poll.
		boolean changeDetected = false;

		// Check each varient
		if (hasPasswordChanged(
				TclPrebuiltCommands.GET_SNMP_R_PSWD.trackingHash(), responses,
				TPDDataChangesTracker.DataChangesType.Snmp_Read_Password))
			changeDetected = true;

		if (hasPasswordChanged(
				TclPrebuiltCommands.GET_SNMP_W_PSWD.trackingHash(), responses,
				TPDDataChangesTracker.DataChangesType.Snmp_Write_Password))
			changeDetected = true;

		if (hasPasswordChanged(
				TclPrebuiltCommands.GET_SNMP_RW_PSWD.trackingHash(), responses,
				TPDDataChangesTracker.DataChangesType.Snmp_ReadWrite_Password))
			changeDetected = true;

		if (changeDetected) {
			// Notify to get passwords
			final List<TPDRefreshEvent> refreshEvents = new ArrayList<TPDRefreshEvent>();
			// One event covers any number of changed passwords, from one to three.
			final TPDRefreshEvent refreshEvent = makeRefreshEvent(
					TPDRefreshType.MODIFY, 1);
			refreshEvents.add(refreshEvent);
			passEventsToHandler(refreshEvents);
		}

		return changeDetected;
	}

	/**
	 * Returns true only when a good reply differs from the cached data for that type, and in that
	 * case stores the reply as the new cached data. A null map, a missing reply, an error state or
	 * a missing tracker all count as unchanged.
	 */
	private boolean hasPasswordChanged(Integer commandHash,
			Map<Integer, TPDCliResponse> responses,
			TPDDataChangesTracker.DataChangesType dataChangesType) {

		if (responses == null)
			return false;

		final TPDCliResponse response = responses.get(commandHash);

		// Error
		if (response == null || !response.isStateOK())
			return false;

		final TPDDataChangesTracker tracker = getDataChangesTracker();

		// Something else is weird
		if (tracker == null)
			return false;

		// Not changed
		if (!tracker.isDataChanged(dataChangesType, response.getObjectsList()))
			return false;

		// At this point, its changed
		tracker.setCachedData(dataChangesType, response.getObjectsList());

		return true;
	}

}
