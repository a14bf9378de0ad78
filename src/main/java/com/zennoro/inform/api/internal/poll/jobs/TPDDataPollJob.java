package com.zennoro.inform.api.internal.poll.jobs;

import com.google.common.base.Stopwatch;
import com.hp.tpd.share.Metrics;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDFeature;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.tracker.TPDManagerLoadTracker;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDStatesTracker;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.event.internal.TPDInternalEvent;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * The Function decides whether an event batch concerns this job; a false result means the job
 * should not run for that batch.
 */
public abstract class TPDDataPollJob extends TPDDataJob implements Function<Map<TPDEventComponentType, TPDInternalEvent>, Boolean> {

	protected List<TPDInternalEvent> events = null;

	protected boolean initialLoad = false;

	private TPDFeature validationFeature = null;
	private TPDManagerType managerType = null;

	protected TPDStatesTracker statesTracker = null;

	protected static Logger dataPollersLogger = Logger.getLogger("DataPollersLog");

	protected String fullPollerName = null;


	protected TPDDataPollJob(TPDCommInfo serverInfo, boolean initialLoad, CountDownLatch pollDoneSignal) {
		// Neither feature check nor load tracking applies when both are null.
		this(serverInfo, initialLoad, null, null, pollDoneSignal);
	}

	protected TPDDataPollJob(TPDCommInfo serverInfo, boolean initialLoad, TPDManagerType managerType,
			CountDownLatch pollDoneSignal) {
		this(serverInfo, initialLoad, null, managerType, pollDoneSignal);
	}

	protected TPDDataPollJob(TPDCommInfo serverInfo, boolean initialLoad, TPDFeature validationFeature,
			CountDownLatch pollDoneSignal) {
		this(serverInfo, initialLoad, validationFeature, null, pollDoneSignal);
	}

	protected TPDDataPollJob(TPDCommInfo serverInfo, boolean initialLoad, TPDFeature validationFeature,
			TPDManagerType managerType, CountDownLatch pollDoneSignal) {
		super(serverInfo, pollDoneSignal);

		this.initialLoad = initialLoad;
		this.validationFeature = validationFeature;
		this.managerType = managerType;

		this.statesTracker = TPDStatesTracker.getInstance();

		// Create a name for this job
		fullPollerName = String.format("%s:%s", getArrayName(), getPollerName());
	}

	@Override
	public Priority getPriority() {
		// Initial loads run ahead of event-driven polls.
		if (initialLoad)
			return Priority.HIGHEST;
		return super.getPriority();
	}

	@Override
	public void threadCleanup() {
		// A stopped initial load is not marked loaded, so the manager does not count partial data
		// as a full load.
		if (!stop && initialLoad && managerType != null) {
			// Set initialLoad done tracker
			TPDManagerLoadTracker.getInstance().setLoaded(managerType, arrayUID, true);
		}
		super.threadCleanup();
	}

	@Override
	public Boolean apply(Map<TPDEventComponentType, TPDInternalEvent> internalEvents) {
		// validate feature is enabled
		if (validationFeature != null && !validationFeature.isEnabled(getArrayUID()))
			return false;

		// accept the job if initialLoad or if one of the supported components was in the events
		if (internalEvents == null) {
			// A null map means no events, so only an initial-load job runs; events then stays
			// null, which containsEvent reads as initial load.
			return initialLoad;
		}

		// get the supported components
		TPDEventComponentType[] supportedComponentTypes = getSupportedComponentTypes();

		// store the supported events
		events = getEvents(internalEvents, supportedComponentTypes);

		// Events for other component types are dropped, so a batch with none of ours rejects the
		// job.
		if (events.isEmpty())
			return false;

		// Record a metric for each accepted event component type
		for (TPDInternalEvent event : events) {
			String metricName = "Event:" + this.getClass().getSimpleName() + ":" + event.getCompType().toString();
			// Zero-duration records are used as hit counters, one per class and type and one more
			// per array IP.
			Metrics.manualRecord(metricName, 0L, TimeUnit.MILLISECONDS);
			metricName = "Event:" + this.getClass().getSimpleName() + ":" + event.getCompType().toString() + ":" + serverInfo.getConnectionIP();
			Metrics.manualRecord(metricName, 0L, TimeUnit.MILLISECONDS);
		}

		return true;
	}

	private List<TPDInternalEvent> getEvents(Map<TPDEventComponentType, TPDInternalEvent> internalEvents, TPDEventComponentType[] compTypes) {
		List<TPDInternalEvent> filtered = new ArrayList<>();
		for (TPDEventComponentType compType : compTypes) {
			if (internalEvents.containsKey(compType))
				filtered.add(internalEvents.get(compType));
		}
		return filtered;
	}

	protected abstract TPDEventComponentType[] getSupportedComponentTypes();

	protected boolean containsEvent(TPDEventComponentType... compTypes) {
		if (stop) {
			return false;
		} else if (events == null) {
			// Must be initial load
			return initialLoad;
		}

		// Check events to see if this one should be ran
		for (TPDEventComponentType compType : compTypes) {
			for (TPDInternalEvent event : events) {
				if (event.getCompType() == compType) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Method used by subclasses to determined the event contains elements to poll
	 *
	 * @param compClassType Type of Classes to look for
	 *
	 * @param compType Type event to look for
	 * @return true if a matching event has a positive count for the class type
	 */
	protected boolean hasEvent(TPDInternalEvent.CompClassType compClassType, TPDEventComponentType compType) {
		if (events == null) {
			return false;
		}
		for (TPDInternalEvent event : events) {
			// Only events for the given component type with a positive count for the class type
			// count; a null events list never matches.
			if ((compType == event.getCompType()) && event.getCount(compClassType) > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Helper method to send a user domain notification for the domains in the results.
	 *
	 * @param results TPDDataCompareResult object with all new/old/removed objects.
	 */
	protected void sendDomainNotifications(TPDDataCompareResult results) {
		if (results.getDomainUIDs() == null || results.getDomainUIDs().isEmpty()) return;

		TPDUpdateNotification notification = TPDNotificationUtil.makeNotificationUid(arrayUID, TPDNotificationSubType.USER_DOMAIN, null, null, results.getDomainUIDs(), getOldestInitiatingEvent());
		notifTracker.addNotification(notification);
	}

	/**
	 * This helper method pulls all events out of the passed-in TPDDataPollJob and
	 * places them in the calling TPDDataPollJob.
	 * @param job TPDDataPollJob to grab events from
	 */
	public void mergeEvents(TPDDataPollJob job) {
		// Merging is skipped when either job was accepted without events, so an initial-load job
		// keeps events null.
		if (events == null || job.events == null)
			return;
		events.addAll(job.events);
	}

	/**
	 * Method that searches through events and find the oldest event
	 * @return the oldest event, or null if there are no events
	 */
	protected TPDInternalEvent getOldestInitiatingEvent() {
		if (events == null) {
			return null;
		}
		TPDInternalEvent oldestEvent = null;
		// Loop to compare event dates
		for (TPDInternalEvent event : events) {
			// Check date
			if ((oldestEvent == null) || (event.getCreateDate().getTime() < oldestEvent.getCreateDate().getTime())) {
				oldestEvent = event;
			}
		}
		return oldestEvent;
	}

	/**
	 * Helper method to print out the IDs of the new objects that were grabbed from the device in a single line.
	 * This is used for debugging purposes only and can be called from poll() methods.
	 *
	 * @param objects The list of objects grabbed from the device.
	 */
	protected <T extends TPDBaseObject> void logIDs(List<T> objects, Class objectsClass) {
		// Check if it should run - pointless waste of cycles otherwise
		if (!dataPollersLogger.isInfoEnabled())
			return;

		if (objects == null || objects.isEmpty()) {
			dataPollersLogger.debug(fullPollerName + ": NEW OBJECTS: EMPTY");
		} else {
			String objectNames = objects.stream().map((obj) -> Long.toString(obj.getID())).collect(Collectors.joining(","));
			dataPollersLogger.debug(fullPollerName + ": NEW OBJECTS: " + objectNames);
		}
	}

	/**
	 * Helper method to print out the names of the new objects that were grabbed from the device in a single line.
	 * This is used for debugging purposes only and can be called from poll() methods.
	 *
	 * @param objects The list of objects grabbed from the device.
	 */
	protected <T extends TPDBaseObject> void logNames(List<T> objects, Class objectsClass) {
		// Check if it should run - pointless waste of cycles otherwise
		if (!dataPollersLogger.isInfoEnabled())
			return;

		if (objects == null || objects.isEmpty()) {
			dataPollersLogger.debug(fullPollerName + ": NEW OBJECTS: EMPTY");
		} else {
			String objectNames = objects.stream().map(TPDBaseObject::getName).collect(Collectors.joining(","));
			dataPollersLogger.debug(fullPollerName + ": NEW OBJECTS: " + objectNames);
		}
	}

	/**
	 * Helper method to insert resource component events of the provided types into the event handler.
	 * This can be used if the poller updates objects not strictly of the initiating comp type.
	 *
	 * @param eventComponentTypes TPDEventComponentType object defining a resource to be updated on the array.
	 */
	protected void addEventsToHanlder(TPDEventComponentType... eventComponentTypes) {
		TPDEventsHandler.getInstance().insertEvents(arrayUID, eventComponentTypes);
	}

	/** This method is what subclasses must implement to add data polling logic **/
	protected abstract void _runDataPoll();

	protected abstract String getPollerName();

	@Override
	public String getUniqueKey() {
		return serverInfo.getServiceID() + "-" + getPollerName();
	}

	@Override
	public void _run() {
		Stopwatch timer = Stopwatch.createStarted();
		// START and STOP are logged from a finally block, so every START has a matching STOP even
		// when the poll throws.
		dataPollersLogger.info(String.format("%s: START polling%s", fullPollerName, (initialLoad) ? " (INITIAL)" : ""));

		try {
			_runDataPoll();
		} finally {
			// Stop the timer and check how long it took to run
			dataPollersLogger.info(String.format("%s: STOP polling%s", fullPollerName, (initialLoad) ? " (INITIAL)" : ""));
			long elapsedSeconds = timer.stop().elapsed(TimeUnit.SECONDS);
			// log it if it took too long
			if (elapsedSeconds > 60)
				dataPollersLogger.warn(String.format("%s: took %d seconds.  Is there a problem?", fullPollerName, elapsedSeconds));

			// Record metric
			Metrics.manualRecord(fullPollerName, timer);
		}
	}

}
