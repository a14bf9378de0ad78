/*
 * Serves alerts and events for storage arrays. Read queries go to the shared data store, filtered
 * by alert type, array UID and state; live event history is pulled through per-array connectors
 * that the API adapter supplies. State changes split by alert kind: array-raised alerts are sent
 * to the array's connector as set or remove operations, while application alerts are rebuilt in
 * the data store and announced through the notification tracker. The constructor subscribes the
 * manager to ALERT notifications. Application alerts created without an array are filed under the
 * "GLOBAL-ALL" parent UID.
 */
package com.zennoro.inform.api.direct;

import com.google.common.collect.ArrayListMultimap;
import com.zennoro.inform.api.TPDEventManagerIfc;
import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.tracker.TPDNotificationTracker;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.TPDAlertState;
import com.zennoro.inform.data.event.TPDApplicationAlertType;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.event.op.TPDRemoveAlert;
import com.zennoro.inform.data.event.op.TPDSetAlert;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDNotificationType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.rc.TPDRemoteCopy;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.datastore.TPDDataStore;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class TPDEventManager extends TPDNotificationManager implements TPDEventManagerIfc {

	/**
	 * Resolves comm info and connectors by array UID; it is assigned once, in the constructor,
	 * from the adapter singleton.
	 */
	protected TPDApiAdapter adapter = null;

	/**
	 * The constructor is private, and it both takes the adapter singleton and registers this
	 * instance with the tracker for ALERT notifications.
	 */
	private TPDEventManager() {

		adapter = TPDApiAdapter.getInstance();
		TPDNotificationTracker.getInstance().addListener(this, TPDNotificationType.ALERT);
	}

	@Override
	public TPDManagerType getLoadType() {
		return TPDManagerType.EVENT;
	}

	@Override
	public IList<TPDAlert> getAllAlerts() {

		return dataStore.get(TPDAlert.class);
	}

	@Override
	public IList<TPDAlert> getAllAlerts(boolean newOnly) {
		// With newOnly false no state filter is applied, so acknowledged and fixed alerts are
		// returned too.
		if (newOnly)
			return dataStore.get(TPDAlert.class, "getState", TPDAlertState.NEW);
		return dataStore.get(TPDAlert.class);
	}

	@Override
	public IList<TPDAlert> getAllAlerts(TPDAlertState state) throws TPDException {
		return dataStore.get(TPDAlert.class,"getState", state);
	}

	@Override
	public IList<TPDAlert> getAlerts(TPDStorageArray array) {

		// A null array means no array scope, so alerts from every array are returned.
		if (array == null)
			return getAllAlerts();
		return dataStore.get(TPDAlert.class, array.getUID());
	}

	@Override
	public IList<TPDAlert> getAlerts(TPDStorageArray array, boolean newOnly) {

		if (array == null)
			return getAllAlerts(newOnly);
		if (newOnly)
			return dataStore.get(TPDAlert.class, array.getUID(), "getState",  TPDAlertState.NEW);
		return dataStore.get(TPDAlert.class, array.getUID());
	}

	@Override
	public IList<TPDAlert> getAlerts(TPDStorageArray array, boolean includeCustomer, boolean includeService,
			boolean includeApplication, boolean newOnly) {

		// State selection happens first, then kind filtering; an alert passes if any enabled flag
		// matches its kind, so passing all three flags false yields an empty list.
		IList<TPDAlert> allAlerts = getAlerts(array, newOnly);
		return filterAlerts(allAlerts, includeCustomer, includeService, includeApplication);
	}

	/*
	 * Get all application alerts that belong to the global parent UID.
	 */
	@Override
	public IList<TPDAlert> getGlobalApplicationAlerts(boolean newOnly) {
		IList<TPDAlert> allAlerts = getAllAlerts(newOnly);
		// Keeps only application alerts whose parent is the same literal that create substitutes
		// for a null array UID, so array-scoped application alerts are left out.
		return allAlerts.stream()
		  .filter(a -> a.isApplication() &&
				  	   (StringUtils.equals(a.getParentUID(), "GLOBAL-ALL")))
		  .collect(IList.collector());
	}

	@Override
	public IList<TPDAlert> getAlerts(TPDStorageArray array, TPDAlertState state) throws TPDException {

		// The array must be non-null here, because its UID is read directly.
		return dataStore.get(TPDAlert.class, array.getUID(), "getState", state);
	}

	@Override
	public TPDBaseObject getAlertRelatedObject(TPDAlert alert) {

		// Lookup chain: the tracker maps the alert to an object UID, then the object is sought
		// directly in the data store, then as a component of the parent array, then as a component
		// of a remote copy keyed by the same parent UID; the first non-null hit wins.
		String objectUID = alertsTracker.getObjectUID(alert);

		if (objectUID == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Failed to find related object for alert: ID = " + alert.getID() + " ; Message = "
						+ alert.getEvent().getMessage());
			}
			return null;
		}
		TPDBaseObject related = dataStore.get(objectUID);

		if (related == null) {
			// look for a component of the parent array
			TPDStorageArray array = (TPDStorageArray) dataStore.get(alert.getParentUID());

			if (array != null) {
				boolean forEvents = true;
				related = array.findComponent(objectUID, forEvents);
			}
		}

		if (related == null) {
			// could be remote copy
			TPDRemoteCopy remoteCopy = TPDDataStoreHelper.getRemoteCopy(alert.getParentUID());

			if (remoteCopy != null) {
				related = remoteCopy.findComponent(objectUID);
			}
		}

		if ((related == null) && (logger.isDebugEnabled())) {
			logger.debug("Failed to find related object for alert: ID = " + alert.getID() + " ; Message = "
					+ alert.getEvent().getMessage());
		}
		return related;
	}

	@Override
	public List<TPDEvent> getEvents(TPDStorageArray array, Calendar start, Calendar end) throws TPDException {

		// Returns null rather than an empty list when the array has no comm info or no connector;
		// the connector caps results at MAX_EVENTS_PER_SYSTEM.
		TPDCommInfo comm = adapter.getCommInfo(array.getUID());

		if (comm == null) {
			return null;
		}
		TPDConnector conn = adapter.getConnector(comm);

		if (conn != null) {
			return conn.getEvents(start, end, MAX_EVENTS_PER_SYSTEM);
		}
		return null;
	}

	@Override
	public List<TPDBaseObject> getEvents(Calendar start, Calendar end) throws TPDException {

		// Arrays without a connector are skipped without error, so the result can be partial; the
		// cap applies per system, so three connected systems can return up to three times
		// MAX_EVENTS_PER_SYSTEM.
		List<TPDBaseObject> all = new ArrayList<TPDBaseObject>();
		List<TPDCommInfo> comms = adapter.getAllCommInfo();
		if (comms != null) {
			for (TPDCommInfo comm : comms) {
				TPDConnector conn = adapter.getConnector(comm);

				if (conn != null) {
					all.addAll(conn.getEvents(start, end, MAX_EVENTS_PER_SYSTEM));
				}
			}
		}

		return all;
	}

	@Override
	public void acknowledge(List<TPDAlert> alerts) throws TPDException {
		// Groups array-raised alert IDs by array so each array gets one connector call; for
		// example alerts 5 and 7 on array X and alert 2 on array Y give X:[5,7] and Y:[2], hence
		// two calls.
		ArrayListMultimap<String, Long> array2nonAppAlertIDs = mapNonApplicationAlerts(alerts);
		if(!array2nonAppAlertIDs.isEmpty()) {
			for(String arrayUid: array2nonAppAlertIDs.keySet()) {
				TPDConnector conn = adapter.getConnector(arrayUid);
				if (conn != null) {
					// The first flag is the one that acknowledge(TPDAlert) also sets for a single
					// array alert.
					conn.setAlerts(new TPDSetAlert(array2nonAppAlertIDs.get(arrayUid),true,false, false));
				}
			}
		}
		// Application alerts are handled one at a time through the single-alert path, so each one
		// is stored and announced separately.
		List<TPDAlert> applicationAlerts = alerts.stream().filter(a -> a.isApplication()).collect(Collectors.toList());
		for(TPDAlert applicationAlert:applicationAlerts) {
			acknowledge(applicationAlert);
		}
	}

	@Override
	public void markNew(List<TPDAlert> alerts) throws TPDException {
		ArrayListMultimap<String, Long> array2nonAppAlertIDs = mapNonApplicationAlerts(alerts);
		if(!array2nonAppAlertIDs.isEmpty()) {
			for(String arrayUid: array2nonAppAlertIDs.keySet()) {
				TPDConnector conn = adapter.getConnector(arrayUid);
				if (conn != null) {
					// The third flag is the one that markNew(TPDAlert) also sets for a single
					// array alert.
					conn.setAlerts(new TPDSetAlert(array2nonAppAlertIDs.get(arrayUid),false,false, true));
				}
			}
		}
		List<TPDAlert> applicationAlerts = alerts.stream().filter(a -> a.isApplication()).collect(Collectors.toList());
		for(TPDAlert applicationAlert:applicationAlerts) {
			markNew(applicationAlert);
		}
	}

	@Override
	public void markFixed(List<TPDAlert> alerts) throws TPDException {
		ArrayListMultimap<String, Long> array2nonAppAlertIDs = mapNonApplicationAlerts(alerts);
		if(!array2nonAppAlertIDs.isEmpty()) {
			for(String arrayUid: array2nonAppAlertIDs.keySet()) {
				TPDConnector conn = adapter.getConnector(arrayUid);
				if (conn != null) {
					// The second flag is the one that markFixed(TPDAlert) also sets for a single
					// array alert.
					conn.setAlerts(new TPDSetAlert(array2nonAppAlertIDs.get(arrayUid),false,true, false));
				}
			}
		}
		// mark all the application alerts fixed.
		List<TPDAlert> applicationAlerts = alerts.stream().filter(a -> a.isApplication()).collect(Collectors.toList());
		for(TPDAlert applicationAlert:applicationAlerts) {
			markFixed(applicationAlert);
		}
	}


	@Override
	public void remove(List<TPDAlert> alerts) throws TPDException {
		ArrayListMultimap<String, Long> array2nonAppAlertIDs = mapNonApplicationAlerts(alerts);
		if(!array2nonAppAlertIDs.isEmpty()) {
			for(String arrayUid: array2nonAppAlertIDs.keySet()) {
				TPDConnector conn = adapter.getConnector(arrayUid);
				if (conn != null) {
					// Array-raised alerts are removed on the array itself, one request per array.
					conn.removeAlerts(new TPDRemoveAlert(array2nonAppAlertIDs.get(arrayUid)));
				}
			}
		}
		
		List<TPDAlert> applicationAlerts = alerts.stream().filter(a -> a.isApplication()).collect(Collectors.toList());
		for(TPDAlert applicationAlert:applicationAlerts) {
			remove(applicationAlert);
		}

	}


	@Override
	public void acknowledge(TPDAlert alert) throws TPDException {
		// Application alerts change only locally; array alerts are changed on the array through
		// its connector.
		if (alert.isApplication()) {
			markApplicationAlert(alert, TPDAlertState.ACKED);
		} else {
			String arrayUID = alert.getParentUID();
			TPDConnector conn = adapter.getConnector(arrayUID);
			// The connector operation takes a list, so the single ID is wrapped; without a
			// connector nothing happens and no exception is raised.
			List<Long> IDs = new ArrayList<Long>();
			IDs.add(alert.getID());

			if (conn != null) {
				conn.setAlerts(new TPDSetAlert(IDs, true, false, false));
			}
		}
	}

	@Override
	public void markNew(TPDAlert alert) throws TPDException {
		if (alert.isApplication()) {
			markApplicationAlert(alert, TPDAlertState.NEW);
		} else {
			String arrayUID = alert.getParentUID();
			TPDConnector conn = adapter.getConnector(arrayUID);
			List<Long> IDs = new ArrayList<Long>();
			IDs.add(alert.getID());

			if (conn != null) {
				conn.setAlerts(new TPDSetAlert(IDs, false, false, true));
			}
		}

	}

	@Override
	public void markFixed(TPDAlert alert) throws TPDException {
		if (alert.isApplication()) {
			markApplicationAlert(alert, TPDAlertState.FIXED);
		} else {
			String arrayUID = alert.getParentUID();
			TPDConnector conn = adapter.getConnector(arrayUID);
			List<Long> IDs = new ArrayList<Long>();
			IDs.add(alert.getID());

			if (conn != null) {
				conn.setAlerts(new TPDSetAlert(IDs, false, true, false));
			}
		}
	}

	private void markApplicationAlert(TPDAlert alert, TPDAlertState state) {
		// The guard makes this a no-op for array-raised alerts.
		if (!alert.isApplication()) {
			return;
		}
		// Alerts are rebuilt through a builder copy and the result is put into the store; the
		// update notification carries the parent UID and alert UID so listeners can re-read the
		// alert.
		TPDAlert.Builder alertBuilder = TPDAlert.newBuilder(alert);
		alertBuilder.setState(state).setAtlasModified(Calendar.getInstance());

		dataStore.put(alertBuilder.build());

		TPDUpdateNotification notification = TPDNotificationUtil.makeUpdateNotification(alert.getParentUID(),
				TPDNotificationSubType.ALERT_GENERAL, alert.getUID(), null);
		TPDNotificationTracker.getInstance().addNotification(notification);
	}

	@Override
	public void remove(TPDAlert alert) throws TPDException {
		if (alert.isApplication()) {
			// Removal of an application alert touches only the data store, followed by a remove
			// notification under its parent UID.
			TPDDataStore.getInstance().remove(alert);
			TPDUpdateNotification notification = TPDNotificationUtil.makeRemoveNotification(alert.getParentUID(),
					TPDNotificationSubType.ALERT_GENERAL, alert.getUID(), null);
			TPDNotificationTracker.getInstance().addNotification(notification);
		} else {
			String arrayUID = alert.getParentUID();
			TPDConnector conn = adapter.getConnector(arrayUID);
			List<Long> IDs = new ArrayList<Long>();
			IDs.add(alert.getID());

			if (conn != null) {
				conn.removeAlerts(new TPDRemoveAlert(IDs));
			}
		}
	}

	/**
	 * Application alert IDs come from one counter per class loader, starting at 1 and incremented
	 * atomically, so concurrent create calls get distinct IDs.
	 */
	private static AtomicLong APPLICATION_ID = new AtomicLong(1);

	@Override
	public TPDAlert create(String arrayUID, TPDApplicationAlertType type, List<String> messageParameters) {
		if (arrayUID == null) {
			arrayUID = "GLOBAL-ALL";
		}
		// De-duplication: an application alert under the same UID with the same message code and
		// an equal parameter list is reused instead of adding a new one.
		IList<TPDAlert> existingAlerts = dataStore.get(TPDAlert.class, arrayUID, "isApplication", true);
		if (existingAlerts != null) {
			for (TPDAlert existingAlert : existingAlerts) {
				if (existingAlert.getMsgCode() == type.getMessageCode() && existingAlert.getEvent() != null
						&& TPDCompareUtil.equalsString(existingAlert.getEvent().getMessageParameters(),
								messageParameters)) {
					TPDAlert.Builder alertBuilder = TPDAlert.newBuilder(existingAlert);
					// For example a matching alert with count 4 becomes count 5 with a fresh last
					// time; AUTOFIXED reopens to NEW, while other states such as ACKED are kept.
					alertBuilder.setCount(existingAlert.getCount() + 1).setLastTime(Calendar.getInstance())
							.setAtlasModified(Calendar.getInstance());
					if (existingAlert.getState() == TPDAlertState.AUTOFIXED) {
						alertBuilder.setState(TPDAlertState.NEW);
					}
					TPDAlert existingAlertCopy = alertBuilder.build();
					dataStore.put(existingAlertCopy);

					TPDUpdateNotification notification = TPDNotificationUtil.makeUpdateNotification(arrayUID,
							TPDNotificationSubType.ALERT_GENERAL, existingAlertCopy.getUID(), null);
					TPDNotificationTracker.getInstance().addNotification(notification);

					return existingAlertCopy;
				}
			}
		}
		TPDAlert.Builder alertBuilder = TPDAlert.newBuilder();
		// No existing match, so a new application alert is built with the next counter ID.
		alertBuilder.setApplication(true).setID(APPLICATION_ID.getAndIncrement());
		alertBuilder.setUIDs(arrayUID);
		TPDEvent.Builder eventBuilder = TPDEvent.newBuilder();
		// The event keeps both the raw parameters and the localized message built from them, and
		// is tied back to the alert through the alert's UID.
		eventBuilder.setType(type.getEventType()).setFirstTime(Calendar.getInstance()).setSeverity(type.getSeverity())
				.setOriginEnum(TPDEvent.EventOrigin.APPLICATION).setMessageParameters(messageParameters)
				.setMessage(type.getLocalizedMessage(messageParameters)).setComponentsShort(type.getComponentShort())
				.setComponentsLong(type.getComponentLong()).setUIDs(alertBuilder.getUID()).setArrayUID(arrayUID);
		// A fresh alert starts in state NEW with count 0; each later matching create call adds one
		// in the branch above.
		alertBuilder.setCount(0l).setState(TPDAlertState.NEW).setMsgCode(type.getMessageCode())
				.setCustomerCorrectiveAction(type.getCorrectiveAction()).setEvent(eventBuilder.build())
				.setArrayUID(arrayUID);

		TPDAlert newAlert = alertBuilder.build();
		dataStore.put(newAlert);

		TPDUpdateNotification notification = TPDNotificationUtil.makeAddNotification(arrayUID,
				TPDNotificationSubType.ALERT_GENERAL, newAlert.getUID(), null);
		TPDNotificationTracker.getInstance().addNotification(notification);

		return newAlert;
	}

	@Override
	public void markAutoFixed(TPDAlert alert) throws TPDException {
		// Unlike the other mark methods, array-raised alerts are rejected here with an exception
		// instead of going to a connector.
		if (!alert.isApplication()) {
			throw new TPDException("Only supported for application alerts").setArrayIdentifier(alert);
		}
		markApplicationAlert(alert, TPDAlertState.AUTOFIXED);
	}

	private IList<TPDAlert> filterAlerts(IList<TPDAlert> alerts, boolean includeCustomer, boolean includeService,
			boolean includeApplication) {

		// Null input gives null output; otherwise a new filtered list is returned and the input is
		// left as it is.
		if (alerts != null) {
			IList<TPDAlert> filtered = alerts.stream()
					.filter(a -> (includeCustomer && a.isCustomer())
							|| (includeService && a.isService()) || 
								(includeApplication && a.isApplication()))
					.collect(IList.collector());

			return filtered;
		}
		return null;

	}
	
	private ArrayListMultimap<String, Long> mapNonApplicationAlerts(List<TPDAlert> alerts) {
		ArrayListMultimap<String, Long> arrayUid2alertIDs = ArrayListMultimap.create();
		// Keys on getArrayUID and skips application alerts, which the batch methods handle locally
		// afterwards.
		alerts.forEach(a -> {
			if (!a.isApplication())
				arrayUid2alertIDs.put(a.getArrayUID(), a.getID());
		});
		return arrayUid2alertIDs;
	}


}
