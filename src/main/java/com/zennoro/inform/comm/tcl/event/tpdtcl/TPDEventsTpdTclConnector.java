/*
 * Runs a background thread that long-polls the array with getlog_wait and remembers the last event
 * id returned, so each poll asks only for later events. Each batch of event strings is wrapped in
 * an EventList document, parsed by a per-thread parser from the factory, and passed to notify. The
 * connector and interface tracker are looked up again on every pass, and any failure is logged
 * without ending the loop. startCollection must be called to start the thread. stopCollection only
 * raises the inherited done flag, which the loop checks between polls.
 */
package com.zennoro.inform.comm.tcl.event.tpdtcl;

import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.TPDConnectorFactory;
import com.zennoro.inform.comm.tcl.event.TPDEventsConnector;
import com.zennoro.inform.comm.tcl.event.xml.TPDEventsXmlParser;
import com.zennoro.inform.comm.tcl.event.xml.TPDEventsXmlParserFactory;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.util.SpecialCharHandler;
import com.zennoro.inform.data.comm.TPDCommInfo;

import java.util.List;

public class TPDEventsTpdTclConnector extends TPDEventsConnector {

	/**
	 * Copied from the comm info at construction; used to look up the connector and tracker and to
	 * label the thread name and log lines.
	 */
	private String arrayUID = null;
	private String arrayIP = null;

	/**
	 * Sent as -max_wait; the 60,000 ms socket timeout below is longer than these 20 seconds.
	 */
	private static int MAX_WAIT_SECONDS = 20;
	private static int MAX_SOCKET_TIMEOUT_MILLISECONDS = 60 * 1000; // 60
																	// seconds

	public TPDEventsTpdTclConnector(TPDCommInfo commInfo) {
		arrayUID = commInfo.getArrayUID();
		arrayIP = commInfo.getConnectionIP();
	}

	@Override
	public void startCollection() {
		// The thread name takes the form "TPDEventsTpdTclConnector:<uid>:<ip>".
		thread = new Thread(this, "TPDEventsTpdTclConnector" + ":" + arrayUID
				+ ":" + arrayIP);
		thread.start();
	}

	@Override
	public void stopCollection() {
		// A getlog_wait already in flight still finishes, up to the socket timeout, before the
		// loop sees the flag.
		done = true;
	}

	/*
	 * Polls the array with getlog_wait, wraps the returned events in an
	 * <?InForm EventList?><EventList>...</EventList> document and passes the
	 * parsed events on until collection is stopped.
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {

		// Only this thread touches eventID; it starts unset, so the first poll sends no
		// -last_event.
		EventID eventID = new EventID();
		TPDEventsXmlParserFactory factory = TPDEventsXmlParserFactory
				.getInstance();

		// One parser serves every poll made by this thread.
		TPDEventsXmlParser parser = factory.getParser(arrayUID, arrayIP);

		while (!done) {
			try {
				// This is null while eventID is unset, which also covers each poll after a reset.
				String lastID = makeLastEventID(eventID);
				TclCommandBuilder command = TclDynamicCommands.GET_LOG_WAIT
						.get()
						.timeoutMills(MAX_SOCKET_TIMEOUT_MILLISECONDS)
						.parameter("-max_wait", MAX_WAIT_SECONDS);
				if (lastID != null) {
					command.parameter("-last_event", lastID);
				}
				command.parameter("-filter_type", "gui").parameter("-format",
						"xml");

				TPDConnector connector = TPDConnectorFactory.getInstance()
						.getConnector(arrayUID);

				TPDTclInterfaceDataTracker ifcTracker = TPDTclDataTrackerFactory
						.getInstance().getIfcTracker(arrayUID);

				// If either lookup returns null, this pass only logs a warning and retries after
				// the sleep.
				if (connector != null && ifcTracker != null) {

					TPDCliResponse getlogwaited = connector
							.sendCommandQuiet(command.build());

					if (getlogwaited != null && getlogwaited.isStateOK()) {

						TclObjectList list = getlogwaited.getObjectList(0);
						if (list != null) {
							// {lastid {{seq 0} {nodeid 0} {time 0}}}
							TclObjectList idList = TclXlatUtil.getObjectList(
									ifcTracker, list, "getlogwaitInd", "lastid");

							// The id is stored before the events are parsed, so the next poll
							// continues after this lastid even if the parsing below throws.
							makeEventID(ifcTracker, idList, eventID);

							List<String> events = TclXlatUtil.getStringList(
									ifcTracker, list, "getlogwaitInd",
									"evlist", true);
							// Parsing handles only content that follows the PI_EVT_LIST processing
							// instruction, so that prefix must come first.
							if (events != null && !events.isEmpty()) {
								StringBuilder buf = new StringBuilder(
										TPDEventsXmlParser.PI_EVT_LIST);
								buf.append(TPDEventsXmlParser.STAG_EVT_LIST);
								events.forEach((event) -> {
									buf.append(SpecialCharHandler
											.normalizeEvent(event));
								});
								buf.append(TPDEventsXmlParser.ETAG_EVT_LIST);
								notify(parser.parse(buf.toString()));
							} else {

								//
								// reset the event id when the format field
								// is missing or invalid
								//
								String format = TclXlatUtil.getString(
										ifcTracker, list, "getlogwaitInd",
										"format");
								// An empty event list keeps the current id unless format is
								// missing or equals "invalid" in any case.
								if (format == null
										|| format.equalsIgnoreCase("invalid")) {
									eventID.reset();
								}
							}
						} else {
							logger.warn(
									5,
									arrayUID
											+ ":"
											+ arrayIP
											+ ": Good response from getlog_wait, but the data list is null");
						}
					} else if (getlogwaited != null
							&& !getlogwaited.isEmpty()) {

						// start over from scratch on these errors
						String error = getlogwaited.toStringNoBrackets();
						// The error text is matched by substring; a reset makes the next poll
						// start without -last_event.
						if (error.contains("stale event")
								|| error.contains("timed out"))
						{
							eventID.reset();
						}
					}

				}

				else {
					logger.warn(10,
							arrayUID + ":" + arrayIP
									+ ": Oops... Connector is null");
				}
			} catch (Exception ex) {
				// Any exception is caught here so that one bad response does not end the polling
				// thread.
				logger.warn(10, ex.getMessage(), ex);
			}

			//
			// Check again in 1 second
			//
			if (!done) {
				// The sleep is skipped once done is set; an interrupt is ignored and the loop
				// checks done again.
				try {
					Thread.sleep(1000);
				} catch (Exception ex) {

				}
			}
		}
	}

	//
	// The last event id is in the format 'seq.nodeid.time'
	//

	private String makeLastEventID(EventID eventID) {
		// For example, seq 42, nodeid 1 and time 1700 give "42.1.1700".
		if (eventID.isNotSet()) {
			return null;
		}

		StringBuilder buf = new StringBuilder();
		buf.append(eventID.lastSeq).append(".").append(eventID.lastNodeID)
				.append(".").append(eventID.lastTime);
		return buf.toString();
	}

	/**
	 * All three fields at -1 mean unset; a response whose lastid values are all -1 therefore also
	 * counts as unset.
	 */
	private class EventID {

		int lastSeq = -1;
		int lastNodeID = -1;
		long lastTime = -1;

		public boolean isNotSet() {
			return (lastSeq == -1 && lastNodeID == -1 && lastTime == -1);
		}

		public void reset() {
			lastSeq = -1;
			lastNodeID = -1;
			lastTime = -1;
		}
	}

	/**
	 * All three fields are overwritten from the "lastid,seq", "lastid,nodeid" and "lastid,time"
	 * paths of the response list.
	 */
	private void makeEventID(TPDTclInterfaceDataTracker ifcTracker,
			TclObjectList idList, EventID eventID) {

		eventID.lastSeq = TclXlatUtil.getInteger(ifcTracker, idList,
				"getlogwaitInd", "lastid,seq");
		eventID.lastNodeID = TclXlatUtil.getInteger(ifcTracker, idList,
				"getlogwaitInd", "lastid,nodeid");
		eventID.lastTime = TclXlatUtil.getLong(ifcTracker, idList,
				"getlogwaitInd", "lastid,time");

	}

}
