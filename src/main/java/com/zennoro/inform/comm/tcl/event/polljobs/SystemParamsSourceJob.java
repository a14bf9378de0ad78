/*
 * Waits for an array's system parameters to leave their default state, rescheduling itself at
 * growing intervals. Once they are not default, it sends one MODIFY refresh event for the array ID
 * so array-level data is pulled, and stops. A run that still sees defaults, or finds no connector,
 * bumps count, sets interval and schedules itself once more. After 22 such runs it stops
 * rescheduling.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.event.TPDDataChangesJob;
import com.zennoro.inform.comm.tcl.event.TPDRefreshEvent;
import com.zennoro.inform.comm.tcl.event.TPDRefreshType;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.util.TPDJobScheduler;

import java.util.ArrayList;
import java.util.List;

public class SystemParamsSourceJob extends TPDDataChangesJob {

	private static final int Initial_Interval_Secs = 10;

	private int count = 0;
	/**
	 * Passed to the refresh event so the handler knows which array's data to pull.
	 */
	private long arrayID = -1;

	private static int jobThreadId = 0;

	public SystemParamsSourceJob(String arrayUID, long arrayID) {
		super(arrayUID, Initial_Interval_Secs, TPDEventComponentType.SYSTEM);
		this.arrayID = arrayID;
	}

	@Override
	public String getThreadName() {
		return "SystemParamsChangesJob-" + jobThreadId++ + "-" + arrayUID;
	}

	@Override
	public void _run() {

		// Returning here also skips rescheduling, so polling ends until something schedules the
		// job again.
		if (!isPoll())
			return;

		try {
			TPDConnector connector = TPDConnectorFactory.getInstance()
					.getConnector(arrayUID);
			if (connector != null) {

				boolean sysParamsDefault = connector.isSystemParamsDefault();

				if (!sysParamsDefault) {

					// Build a refresh message which forces pulling array level
					// data
					List<TPDRefreshEvent> refreshEvents = new ArrayList<TPDRefreshEvent>();
					refreshEvents.add(makeRefreshEvent(TPDRefreshType.MODIFY,
							null, arrayID));

					passEventsToHandler(refreshEvents);

					// We are done here
					return;
				}
			}

			// Runs 1 to 6 set a 10 s wait, runs 7 to 12 set 20 s, runs 13 to 18 set 30 s, and runs
			// 19 to 22 set 60 s. That totals 60+120+180+240 = 600 s before the 23rd run gives up.
			count++;

			// Adjust time intervals after some attempts
			if (count <= 6)
				interval = Initial_Interval_Secs;
			else if (count <= 12)
				interval = 2 * Initial_Interval_Secs;
			else if (count <= 18)
				interval = 3 * Initial_Interval_Secs;
			else if (count <= 22)
				interval = 6 * Initial_Interval_Secs;
			else
				return; // Give up at this point if still nothing

			// The next run uses the interval field that was just set.
			TPDJobScheduler.getInstance().scheduleOnce(this);

		} catch (TPDInvalidArrayStateException e) {
			// This exception ends the run without rescheduling.
			TPDInvalidArrayStateException.handleException(e);
		}
	}
}
