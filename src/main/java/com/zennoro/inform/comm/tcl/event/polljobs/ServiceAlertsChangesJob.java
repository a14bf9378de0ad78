/*
 * Polls service alert events on a 60-second interval and hands the DataChangesJob base a rolling
 * window of at most 1000 of them, each keyed by a hash of timesecs, nodeid and seq. When the
 * change tracker holds no cached alerts, the poll reads the whole event log. Later polls ask only
 * for the last 60 seconds and append those to the cached list. The static reader pages through the
 * log with a token/fnum/prstate/prnode cursor that each response hands back, and drops "Golden
 * License usage" events.
 */
package com.zennoro.inform.comm.tcl.event.polljobs;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class ServiceAlertsChangesJob extends DataChangesJob {

	private static int jobThreadId = 0;
	/**
	 * The same value sets the job's schedule and the -sec window of incremental reads, so the two
	 * stay aligned.
	 */
	private static int POLL_INTERVAL_SECS = 60;

	public ServiceAlertsChangesJob(final String arrayUID) {
		super(arrayUID, POLL_INTERVAL_SECS, TimeUnit.SECONDS,
				TPDDataChangesTracker.DataChangesType.Service_Alerts,
				TPDEventComponentType.SERVICE_ALERT, "geteventlogInd", new String[] {
						"timesecs", "nodeid", "seq" }, DataChangesJob.KeyType.HASH);
	}

	@Override
	protected String getThreadName() {
		return "ServiceAlertsChangesJob-" + jobThreadId++ + "-"
				+ super.getArrayUID();
	}

	@Override
	protected void postCompareProcessing() {
		// Nothing
	}

	@Override
	protected List<TclObjectList> pollFreshData() {

		TPDConnector connector = super.getConnector();
		TPDTclInterfaceDataTracker ifcTracker = super.getInterfaceDataTracker();		
		
		ArrayList<TclObjectList> cachedAlerts = getDataChangesTracker()
				.getCachedData(TPDDataChangesTracker.DataChangesType.Service_Alerts);
		
		if(cachedAlerts == null){
			cachedAlerts = getDataFromArray(connector, ifcTracker, false);
			if (cachedAlerts == null)
				return null;
		} else {
			// On a poll after the first, a null or empty result leaves the cached list as it was.
			List<TclObjectList> newAlerts = getDataFromArray(connector, ifcTracker, true);
			// Add the new alerts to existing
			if(newAlerts != null && !newAlerts.isEmpty()){
				cachedAlerts.addAll(newAlerts);
			}
		}
		
		// Clip the data size to 1000
		int startAt = Math.max(cachedAlerts.size() - 1000, 0);
		
		// subList returns a view backed by cachedAlerts, not a separate list.
		return cachedAlerts.subList(startAt, cachedAlerts.size());
	}
		
	// A few statics
	public static ArrayList<TclObjectList> getDataFromArray(TPDConnector connector,
			TPDTclInterfaceDataTracker ifcTracker, boolean useInterval) {
		// A null result here makes a first poll in pollFreshData return null.
		if (connector == null || ifcTracker == null)
			return null;

		ArrayList<TclObjectList> polledTclObjectsList = new ArrayList<TclObjectList>();
		
		boolean nomore = false;
		int token = 0;
		int fnum = 0;
		// prnode goes out on every page but is never read back from a response, so it stays 0.
		int prnode = 0;
		int prstate = 0;
		
		// Each pass sends one page request carrying the cursor values from the previous response.
		// The loop ends when a response reports nomoreevents.
		do {
			// Get service events
			TclCommandBuilder command = TclDynamicCommands.GET_SVC_EVENTS.get();
			
			// If needed add a time interval
			if(useInterval){
				command.parameter("-sec", POLL_INTERVAL_SECS);
			}
			
			command.parameter("-tok",token)
				.parameter("-fnum",fnum)
				.parameter("-prstate",prstate)
				.parameter("-prnode",prnode);
			
			TPDCliResponse response =
					connector.sendCommandQuiet(command
							.build());

			// A failed or empty response ends paging and returns whatever was gathered so far,
			// which may be an empty list.
			if (response == null || !response.isStateOK() || response.isEmpty())
				return polledTclObjectsList;
	
			// Process events
			TclObjectList eventsTopList = response.getObjectList(0);
			nomore = TclXlatUtil.getBoolean(ifcTracker, eventsTopList,
						"geteventlogtopInd", "nomoreevents");
			token = TclXlatUtil.getInteger(ifcTracker, eventsTopList,
						"geteventlogtopInd", "token");
			fnum = TclXlatUtil.getInteger(ifcTracker, eventsTopList,
						"geteventlogtopInd", "fnum");
			prstate = TclXlatUtil.getInteger(ifcTracker, eventsTopList,
						"geteventlogtopInd", "prstate");
		
			List<TclObjectList> eventsList = TclXlatUtil.getObjectLists(ifcTracker, eventsTopList,
						"geteventlogtopInd", "evlist");
			if (eventsList != null && !eventsList.isEmpty()) {
				eventsList.forEach((TclObjectList eventList) -> {
					String type = TclXlatUtil.getString(ifcTracker,
							eventList, "geteventlogInd", "type");
					// The match ignores case, and an event with a null type is kept.
					if (!StringUtils.equalsIgnoreCase(type, "Golden License usage")) {
						polledTclObjectsList.add(eventList);
					}
				});
			}
		} while(!nomore);
		
		return polledTclObjectsList;
		
	}
}
