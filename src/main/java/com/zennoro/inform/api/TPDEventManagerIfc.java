/*
 * Declares the alert and event operations: querying alerts across all arrays or for one
 * TPDStorageArray, filtered by new status or TPDAlertState, reading events between two Calendar
 * dates, moving alerts between states one at a time or in lists, and creating application alerts.
 * Alert queries return the IList type from the immutable datastore package, events come back as
 * plain lists, and notification behaviour is inherited from TPDNotificationManagerIfc.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.event.TPDAlertState;
import com.zennoro.inform.data.event.TPDApplicationAlertType;
import com.zennoro.inform.data.event.TPDEvent;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Calendar;
import java.util.List;

/*
 * Alerts & Events
 */
public interface TPDEventManagerIfc extends TPDNotificationManagerIfc {
  public IList<TPDAlert> getAllAlerts() throws TPDException;
	/**
	 * Unlike the overloads beside it, this one declares no TPDException.
	 */
	public IList<TPDAlert> getAllAlerts(
			boolean newOnly);
	public IList<TPDAlert> getAllAlerts(TPDAlertState alertState) throws TPDException;

	public IList<TPDAlert> getAlerts(TPDStorageArray storageArray);
	public IList<TPDAlert> getAlerts(TPDStorageArray storageArray, boolean newOnly);
	/**
	 * Each include flag adds the alerts of that kind, so all false can give an empty list.
	 */
	public IList<TPDAlert> getAlerts(TPDStorageArray storageArray, boolean includeCustomer, boolean includeService, boolean includeApplication, boolean newOnly);

	public IList<TPDAlert> getGlobalApplicationAlerts(boolean newOnly);

	public IList<TPDAlert> getAlerts(TPDStorageArray storageArray, TPDAlertState alertState) throws TPDException;

	public TPDBaseObject getAlertRelatedObject(TPDAlert alert);

	public List<TPDEvent> getEvents(TPDStorageArray system, Calendar startDate, Calendar endDate) throws TPDException;
	/**
	 * Without a system, the result is typed as TPDBaseObject rather than TPDEvent, so callers must
	 * check each element's type.
	 */
	public List<TPDBaseObject> getEvents(Calendar startDate, Calendar endDate) throws TPDException;

	/**
	 * Each state change comes in a list form and a single-alert form, and both declare
	 * TPDException.
	 */
	public void acknowledge(List<TPDAlert> alerts) throws TPDException;
	public void markNew(List<TPDAlert> alerts) throws TPDException;
	public void markFixed(List<TPDAlert> alerts) throws TPDException;
	public void remove(List<TPDAlert> alerts) throws TPDException;

	public void acknowledge(TPDAlert alert) throws TPDException;
	public void markNew(TPDAlert alert) throws TPDException;
	public void markFixed(TPDAlert alert) throws TPDException;
	public void remove(TPDAlert alert) throws TPDException;

	/**
	 * Builds an application alert for an array UID from an alert type and its message arguments.
	 * It declares no checked exception, unlike the state changes.
	 */
	public TPDAlert create(String arrayUID,
			TPDApplicationAlertType alertType,
			List<String> arguments);
	
	public void markAutoFixed(TPDAlert alert) throws TPDException;
	
	/**
	 * Interface fields are implicitly static and final, so this 5000 cannot be reassigned.
	 */
	public static int MAX_EVENTS_PER_SYSTEM = 5000;
}
