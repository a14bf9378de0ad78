/*
 * Every 120 seconds this job reads the array's switch list through a connector and keeps the last
 * accepted list in cachedSwitches. The first poll accepts the list as it is. Later polls turn the
 * old and new lists into refresh events and adopt the new list only when events result and the job
 * is not finished. After each poll with a connector, the data store holds the accepted switches
 * under the array, or has them removed when the accepted list is null or empty.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.event.TPDDataChangesJob;
import com.zennoro.inform.comm.tcl.event.TPDRefreshEvent;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.port.TPDSwitch;
import com.zennoro.inform.datastore.TPDDataStore;

import java.util.Date;
import java.util.List;

public class SwitchesChangesThread extends TPDDataChangesJob {

	private static final int Initial_Interval_Secs = 120;

	/**
	 * Per-instance state that stays null until the first poll that reaches a connector.
	 */
	private List<TPDSwitch> cachedSwitches = null;

	public SwitchesChangesThread(String arrayUID) {
		super(arrayUID, Initial_Interval_Secs);
	}

	private static int jobThreadId = 0;

	@Override
	public String getThreadName() {
		return "SwitchesChangesJob-" + jobThreadId++ + "-" + arrayUID;
	}

	@Override
	public void _run() {
		try {

			TPDConnector connector = TPDConnectorFactory.getInstance()
					.getConnector(arrayUID);

			logger.debug(new Date() + ": start polling switches for "
					+ arrayUID);

			if (connector == null)
				logger.fatal("SwitchesChangesThread failed to get a connector instance");
			else {
				List<TPDSwitch> newSwitches = connector.getSwitches();

				// Scopes both the store put and the removal below to switch objects under this
				// array.
				Class[] swClasses = { TPDSwitch.class };

				// First poll
				if (cachedSwitches == null)
					cachedSwitches = newSwitches;

				else {
					// Convert into events
					List<TPDRefreshEvent> refreshEvents = makeRefreshEvents(
							cachedSwitches, newSwitches, false);

					// Size of the list could change, so only reset if not
					// empty
					if (!refreshEvents.isEmpty() && !isFinished()) {
						// Always reset on change
						cachedSwitches = newSwitches;
					}
				}

				// Force switch objects into a reference state as they could
				// have
				// changed
				if (cachedSwitches == null || cachedSwitches.isEmpty())
					TPDDataStore.getInstance().removeByParent(swClasses,
							arrayUID);
				else
					TPDDataStore.getInstance().put(cachedSwitches, swClasses,
							arrayUID);
			}

			logger.debug(new Date() + ": end polling switches for " + arrayUID);

		} catch (Exception e) {
			// The exception goes to the array-state handler and is logged, then rethrown to
			// whoever called _run.
			TPDInvalidArrayStateException.handleException(e);
			logger.fatal("Exception in SwitchesChangesThread", e);
			throw e;
		}
	}
}
