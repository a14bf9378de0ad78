/*
 * Polls one array's iSCSI ports on a 20-second interval and reports changes as refresh events
 * under the PORT component type. It requests ports filtered to ISCSI and reads that entry from the
 * returned map. The first run only seeds the cache. Later runs compare against it and replace it
 * only after events are handed on.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.event.TPDDataChangesJob;
import com.zennoro.inform.comm.tcl.event.TPDRefreshEvent;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDInvalidArrayStateException;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDPortType;

import java.util.List;
import java.util.Map;

public class IscsiPortChangesJob extends TPDDataChangesJob {

	public IscsiPortChangesJob(String arrayUID) {
		super(arrayUID, Interval_Secs, TPDEventComponentType.PORT);

	}

	@Override
	public String getThreadName() {
		return "IscsiChangesJob" + "-" + jobThreadId++ + "-" + arrayUID;
	}

	@Override
	public void _run() {
		List<TPDRefreshEvent> refreshEvents;
		if (isPoll()) {
			try {
				TPDConnector tpdConnector = TPDConnectorFactory
						.getInstance().getConnector(arrayUID);
				if (tpdConnector != null) {
					Map<TPDPortType, List<TPDISCSIPort>> iscsiMap = tpdConnector
							.getPorts(TPDPortType.ISCSI);
					// If the map has no ISCSI entry, Map.get returns null. With an empty cache,
					// that leaves the cache null so the next run seeds again.
					List<TPDISCSIPort> newISCSI = iscsiMap
							.get(TPDPortType.ISCSI);
					if (cachedISCSI == null)
						cachedISCSI = newISCSI;
					else {
						refreshEvents = makeRefreshEvents(cachedISCSI,
								newISCSI, false);
						if (!refreshEvents.isEmpty() && !isFinished()) {
							passEventsToHandler(refreshEvents);
							cachedISCSI = newISCSI;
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

	private List<TPDISCSIPort> cachedISCSI = null;
}
