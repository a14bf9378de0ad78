/*
 * Polls one array's host paths on a 20-second interval and reports changes as refresh events under
 * the HOST component type. The first run with a connector only stores the fetched list. Later runs
 * compare it with the stored list and replace the stored list only after events are handed on, so
 * changes held back while the job is finished are reported again on the next run.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.event.TPDDataChangesJob;
import com.zennoro.inform.comm.tcl.event.TPDRefreshEvent;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.host.TPDHostPath;

import java.util.List;

public class HostPathChangesJob extends TPDDataChangesJob {

	public HostPathChangesJob(String arrayUID) {
		super(arrayUID, Interval_Secs, TPDEventComponentType.HOST);

	}

	@Override
	public String getThreadName() {
		return "HostChangesJob" + "-" + jobThreadId++ + "-" + arrayUID;
	}

	@Override
	public void _run() {
		List<TPDRefreshEvent> refreshEvents;
		if (isPoll()) {
			try {
				TPDConnector tpdConnector = TPDConnectorFactory
						.getInstance().getConnector(arrayUID);
				if (tpdConnector != null) {
					List<TPDHostPath> newPaths = tpdConnector.getHostPaths();
					// If getHostPaths returns null, the cache stays null and the next run seeds
					// again instead of comparing.
					if (cachedPaths == null)
						cachedPaths = newPaths;
					else {
						refreshEvents = makeRefreshEvents(cachedPaths,
								newPaths, false);
						if (!refreshEvents.isEmpty() && !isFinished()) {
							passEventsToHandler(refreshEvents);
							cachedPaths = newPaths;
						}
					}
				}
			} catch (TPDInvalidArrayStateException e) {
				// Only this exception type is handled here; any other exception propagates to the
				// caller.
				TPDInvalidArrayStateException.handleException(e);
			}
		}
	}

	private static int jobThreadId = 0;
	
	private static final int Interval_Secs = 20;

	private List<TPDHostPath> cachedPaths = null;

}
