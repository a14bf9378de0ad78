/*
 * Process-wide singleton that stores and hands out per-array trackers from two places. Interface,
 * xlat, persona, auth and LD-settings trackers are built from caller-supplied builders and kept in
 * the shared TPDCommDataStore, looked up by tracker class and array UID. User-session and
 * data-changes trackers live only in this object's concurrent maps. setDataStore must run before
 * any store-backed method, since each of those checks for it first, while the map-backed methods
 * and the certificate validator work without it.
 */
package com.zennoro.inform.comm.tcl.tracker;

import com.google.common.base.Preconditions;
import com.zennoro.inform.comm.TPDCommDataStore;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.comm.TPDValidateCertificateIfc;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

public class TPDTclDataTrackerFactory {

	/**
	 * Created lazily on the first getInstance call.
	 */
	private static TPDTclDataTrackerFactory instance = null;

	private TPDCommDataStore dataStore;
	private ConcurrentMap<String, TPDUserSessionDataTracker> userSessionTrackers;
	private ConcurrentMap<String, TPDDataChangesTracker> dataChangesTrackers;
	private TPDValidateCertificateIfc validateCertificatelistener;

	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized TPDTclDataTrackerFactory getInstance() {

		if (TPDTclDataTrackerFactory.instance == null) {
			TPDTclDataTrackerFactory.instance = new TPDTclDataTrackerFactory();
		}
		return TPDTclDataTrackerFactory.instance;
	}

	private TPDTclDataTrackerFactory() {
		userSessionTrackers = new ConcurrentHashMap<String, TPDUserSessionDataTracker>();
		dataChangesTrackers = new ConcurrentHashMap<String, TPDDataChangesTracker>();

	}

	public void setDataStore(@Nonnull TPDCommDataStore dataStore) {
		this.dataStore = dataStore;
	}

	private void checkDataStoreInit() {
		// Preconditions.checkNotNull throws NullPointerException with this message while the store
		// is unset.
		Preconditions.checkNotNull(this.dataStore, "setDataStore must be called before trackers are used.");
	}

	public void putIfcTracker(@Nonnull String arrayUID,
							  @Nonnull TPDTclInterfaceDataTracker.Builder builder) {
		checkDataStoreInit();
		// The UID is set on the builder from arrayUID before building, and the lookups below query
		// the store with the same arrayUID.
		TPDUidUtil.setUID(arrayUID, builder);
		dataStore.put(builder.build());
	}

	public boolean hasIfcTracker(String arrayUID) {
		checkDataStoreInit();
		// True when the store holds at least one tracker of this class for the array.
		return dataStore.get(TPDTclInterfaceDataTracker.class, arrayUID).size() > 0;
	}

	public TPDTclInterfaceDataTracker getIfcTracker(String arrayUID) {
		checkDataStoreInit();
		IList<TPDTclInterfaceDataTracker> trackers = dataStore.get(TPDTclInterfaceDataTracker.class, arrayUID);
		// Returns the first match, or null when none is stored, rather than throwing.
		return trackers.size() > 0 ? trackers.getFirst() : null;
	}


	public void putXlatTracker(@Nonnull String arrayUID,
							   @Nonnull TPDTclXlatDataTracker.Builder builder) {
		checkDataStoreInit();
		TPDUidUtil.setUID(arrayUID, builder);
		dataStore.put(builder.build());
	}

	public boolean hasXlatTracker(String arrayUID) {
		checkDataStoreInit();
		return dataStore.get(TPDTclXlatDataTracker.class, arrayUID).size() > 0;
	}

	public TPDTclXlatDataTracker getXlatTracker(String arrayUID) {
		checkDataStoreInit();
		IList<TPDTclXlatDataTracker> trackers = dataStore.get(TPDTclXlatDataTracker.class, arrayUID);
		return trackers.size() > 0 ? trackers.getFirst() : null;
	}


	public void putPersonaTracker(String arrayUID, TPDTclPersonaDataTracker.Builder builder) {
		checkDataStoreInit();
		TPDUidUtil.setUID(arrayUID, builder);
		dataStore.put(builder.build());
	}

	public boolean hasPersonaTracker(String arrayUID) {
		checkDataStoreInit();
		return dataStore.get(TPDTclPersonaDataTracker.class, arrayUID).size() > 0;
	}

	public TPDTclPersonaDataTracker getPersonaTracker(String arrayUID) {
		checkDataStoreInit();
		IList<TPDTclPersonaDataTracker> trackers = dataStore.get(TPDTclPersonaDataTracker.class, arrayUID);
		return trackers.size() > 0 ? trackers.getFirst() : null;
	}


	public void putAuthTracker(String arrayUID, TPDTclAuthDataTracker.Builder builder) {
		checkDataStoreInit();
		TPDUidUtil.setUID(arrayUID, builder);
		dataStore.put(builder.build());
	}

	public boolean hasAuthTracker(String arrayUID) {
		checkDataStoreInit();
		return dataStore.get(TPDTclAuthDataTracker.class, arrayUID).size() > 0;
	}

	public TPDTclAuthDataTracker getAuthTracker(String arrayUID) {
		checkDataStoreInit();
		IList<TPDTclAuthDataTracker> trackers = dataStore.get(TPDTclAuthDataTracker.class, arrayUID);
		return trackers.size() > 0 ? trackers.getFirst() : null;
	}


	public void setUserSessionTracker(@Nonnull String arrayUID, @Nonnull TPDUserSessionDataTracker tracker) {
		// Replaces any tracker already registered for the array without shutting it down.
		userSessionTrackers.put(arrayUID, tracker);
	}

	public boolean hasUserSessionTracker(String arrayUID) {
		return userSessionTrackers.containsKey(arrayUID);
	}

	public TPDUserSessionDataTracker getUserSessionTracker(String arrayUID) {
		return userSessionTrackers.get(arrayUID);
	}

	public void removeUserSessionTracker(String arrayUID) {
		// A null here means no tracker was registered, so only remove runs.
		TPDUserSessionDataTracker tracker = userSessionTrackers.get(arrayUID);
		if (tracker != null) {
			// Shut down before dropping the reference so the tracker is stopped, not just
			// forgotten.
			tracker.shutdown();
		}
		userSessionTrackers.remove(arrayUID);
	}


	public void putLdSettings(String arrayUID, TPDLdSettingsDataTracker.Builder builder) {
		checkDataStoreInit();
		TPDUidUtil.setUID(arrayUID, builder);
		dataStore.put(builder.build());
	}

	public boolean hasLdSettings(String arrayUID) {
		checkDataStoreInit();
		return dataStore.get(TPDLdSettingsDataTracker.class, arrayUID).size() > 0;
	}

	public TPDLdSettingsDataTracker getLdSettings(String arrayUID) {
		checkDataStoreInit();
		IList<TPDLdSettingsDataTracker> trackers = dataStore.get(TPDLdSettingsDataTracker.class, arrayUID);
		return trackers.size() > 0 ? trackers.getFirst() : null;
	}


	/**
	 * Builds the tracker directly and keeps it in memory, not in the data store, replacing any
	 * earlier one for the array.
	 */
	public void initDataChanges(String ipAddress, String arrayUID) {
		TPDDataChangesTracker tracker = new TPDDataChangesTracker(ipAddress, arrayUID);
		dataChangesTrackers.put(arrayUID, tracker);
	}

	public TPDDataChangesTracker getDataChanges(String arrayUID) {
		// The null guard is needed because ConcurrentHashMap.get throws NullPointerException on a
		// null key.
		return arrayUID != null ? dataChangesTrackers.get(arrayUID) : null;
	}

	public void removeDataChanges(String arrayUID) {
		dataChangesTrackers.remove(arrayUID);
	}

	/**
	 * Clears only the two map-backed trackers; the store-backed trackers for the array stay in the
	 * data store.
	 */
	public void removeAllTrackers(String arrayUID) {

		removeDataChanges(arrayUID);
		removeUserSessionTracker(arrayUID);

	}

	public void setCertificateValidator(TPDValidateCertificateIfc certificateValidator) {
		validateCertificatelistener = certificateValidator;
	}

	public TPDValidateCertificateIfc getCertificateValidator() {
		return validateCertificatelistener;
	}
}
