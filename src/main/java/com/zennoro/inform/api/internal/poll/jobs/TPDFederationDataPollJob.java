/*
 * Polls federation data for one array in a fixed order: peer links, then the federation object
 * together with its member and migration-source systems, then migration records. Each stage
 * compares fresh data with the data store and writes or queues a notification only on change.
 * Member systems and migrations arrive as key/value strings in a delimiter-encoded form.
 * convertToJSON rewrites that form into JSON before Jackson deserializes it. Migrations can be
 * split across several keys as numbered chunks and are reassembled per migration UID.
 * pollMigration reads the federation back from the store, so it sees whatever the federation stage
 * just stored or removed.
 */
package com.zennoro.inform.api.internal.poll.jobs;

import com.zennoro.inform.api.internal.poll.TPDNotificationUtil;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDDataCompareResult;
import com.zennoro.inform.api.internal.poll.jobs.results.TPDResultsUtil;
import com.zennoro.inform.api.internal.tracker.TPDFederationTracker;
import com.zennoro.inform.api.internal.tracker.TPDManagerType;
import com.zennoro.inform.api.internal.util.TPDConnectUtil;
import com.zennoro.inform.api.internal.util.TPDFederationManagerUtil;
import com.zennoro.inform.api.internal.util.TPDXlatTypeDeserializer;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.TPDEventsHandler;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDFedSystem;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.notification.TPDNotificationSubType;
import com.zennoro.inform.data.notification.TPDUpdateNotification;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreHelper;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.module.SimpleModule;

public class TPDFederationDataPollJob extends TPDDataPollJob {

	public TPDFederationDataPollJob(TPDCommInfo server, boolean initialLoad, CountDownLatch pollDoneSignal) {
		// Unlike the domain jobs, this passes the FEDERATION manager type to the base job.
		super(server, initialLoad, TPDManagerType.FEDERATION, pollDoneSignal);
	}

	@Override
	protected TPDEventComponentType[] getSupportedComponentTypes() {
		return new TPDEventComponentType[] { TPDEventComponentType.FEDERATION };
	}

	@Override
	protected String getPollerName() {
		return "FederationPoll";
	}

	@Override
	public void _runDataPoll() {
		TPDEventsHandler.getInstance().startedDataCollection(arrayUID, TPDEventComponentType.FEDERATION);
		try {
			poll();
		} catch (TPDException ex) {
			if (logger.isDebugEnabled()) {
				logger.debug(ex.getMessage(), ex);
			}
		} finally {
			TPDEventsHandler.getInstance().finishedDataCollection(arrayUID, TPDEventComponentType.FEDERATION);
		}
 	}
 	
	private void poll() throws TPDException {
		TPDConnector connector = TPDConnectUtil.getConnector(arrayUID);
		if (stop || connector == null) {
			return;
		} 
		
		//----------- Poll Federation Peer Links
		pollFederationPeerLinks(connector);
		
		logger.info(String.format("Polling array %s for federation", getArrayName()));
		
		TPDFederation newFed = connector.getFederation();

		 // set the 'Federation' objects to the newFed object
		if (newFed != null) {
			List<TPDFedSystem> allFedSystems = pollFedSystems(connector);
			setFedSystemInfos(newFed, allFedSystems);
		} 
		
		if (stop) {
			return;
		} 
		
		TPDFederation cachedFed = TPDDataStoreHelper.getFederation(arrayUID);
		
		TPDDataCompareResult results = TPDResultsUtil.compareFederation(cachedFed, newFed);		
		TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
		if (notification != null && !notification.isEmpty()) {			
			if (newFed != null) {
				// remove old federation if a federation with a different UID has been created
				if (cachedFed != null && !cachedFed.getUID().equals(newFed.getUID())) {
					dataStore.remove(cachedFed);
				}
				dataStore.put(newFed );
			} else {
				// No federation on the array but a non-empty change notification means the array
				// left the federation, so the cached object is dropped.
				dataStore.remove(cachedFed);
			}
			notifTracker.addNotification(notification);
		} 
		
		// Tracker failures are caught broadly so that migration polling below still runs.
		try {
			TPDFederationTracker.getInstance().updateCluster(arrayUID);
		} catch (Exception e) {
			logger.warn(serverInfo.getConnectionIP() + ":" + arrayUID + ": Federation Tracker error: " + e.getMessage(), e);
		}
		
		pollMigration(connector);
	}
	
	private List<TPDFedSystem> pollFedSystems(TPDConnector conn) throws TPDException {

		// Each inner map's values are separate serialized systems. A value that fails conversion
		// or parsing is logged and skipped, so one bad entry does not drop the others.
		Map<String, Map<String, String>> allSystems = conn.getAllKeyValuePairs("FederationMember", "fed", 0L);
		if (allSystems == null || allSystems.isEmpty()) {
			return Collections.emptyList(); // nothing to return
		}

		List<TPDFedSystem> allFedSystems = new ArrayList<>();
		String fedString;
		ObjectMapper objectMapper = new ObjectMapper();

		for (Map<String, String> value : allSystems.values()) {
			for (String str : value.values()) {

				fedString = str;
				try {
					// method to simply replace all the different delimiters
					fedString = convertToJSON(fedString);
					// convertToJSON returns null or empty input unchanged, and such values are
					// skipped here.
					if ( fedString != null && ! fedString.isEmpty()) { // discards all the invalid fedSystems
						TPDFedSystem fedSystem = objectMapper.readValue(fedString, TPDFedSystem.class);
						allFedSystems.add(fedSystem);
					}
				} catch (Exception e) {
					logger.warn(serverInfo.getConnectionIP() + ":" + arrayUID + ": " + e.getMessage() );
				}

			}

		}

		return allFedSystems;
	}

	private void setFedSystemInfos(TPDFederation fed, List<TPDFedSystem> allFedSystems) throws TPDException {
		if (fed == null || allFedSystems == null || allFedSystems.isEmpty()) {
			return;
		}
		List<TPDFedSystem> migrationSources = new ArrayList<>();
		
		for (TPDFedSystem fedSystem :allFedSystems) {
			// Systems of type "FED" become federation members. Any other type is collected, and
			// that list replaces the federation's migration sources.
			if(fedSystem.getType().equals("FED")){
				fed.addFedMember(fedSystem);
			} else {
				migrationSources.add(fedSystem);
			}
		}
		
		fed.setMigrationSources(migrationSources);
	}
	
	private boolean pollFederationPeerLinks(TPDConnector connector) {
		if (stop || connector == null) {
			return false;
		}

		// newPeers may be null. It is still compared, but it is only stored when it is non-null
		// and non-empty.
		List<TPDPeer> newPeers = connector.getPeers();
		if (stop) {
			return false;
		}

		IList<TPDPeer> cachedPeers = dataStore.get(TPDPeer.class, arrayUID);
		boolean changed = false;

		// Compare both set of peer links
		TPDDataCompareResult results = TPDResultsUtil.compare(arrayUID, TPDNotificationSubType.FEDERATION_PEER, cachedPeers, newPeers, true, false, false);
		TPDUpdateNotification notification = TPDNotificationUtil.makeNotification(arrayUID, results, getOldestInitiatingEvent());
		if (notification != null && !notification.isEmpty()) {
			changed = true;
			// Every cached peer is removed before the new ones are put, so the store ends up with
			// exactly the new set rather than a merge.
			for (TPDBaseObject peer : cachedPeers) {
				dataStore.remove(peer);
			}
			if (newPeers != null && !newPeers.isEmpty()) {
				dataStore.put(newPeers);
			}
			notifTracker.addNotification(notification);
		}

		return changed;
	}

	@SuppressWarnings("unchecked")
	private void pollMigration(TPDConnector connector) {
		if (stop || connector == null) {
			return;
		}

		TPDFederation cachedFed = TPDDataStoreHelper.getFederation(arrayUID);
		if (cachedFed == null) {
			// no migration can be found if array is not in federation
			return;
		}

		try {

			// <migrationUID, Map<chunkNum, String>>
			Map<String, Map<Integer, String>> migrationMaps = new HashMap<>();
			// Each key carries the migration UID as its second underscore-separated element. Only
			// the first entry of each inner map is read; its key is the chunk index and its value
			// is the chunk text.
			Map<String, Map<String, String>> migrations = connector.getAllKeyValuePairs("Migration", "fed", 0L);
			if (migrations != null && !migrations.isEmpty()) {
				for (Map.Entry<String, Map<String, String>> entry : migrations.entrySet()) {
	
					try {
						String migrationUID = retrieveMigrationUID(entry.getKey());
	
						Map<String, String> value = entry.getValue();
						if (migrationUID != null && ! migrationUID.isEmpty() && value != null && !value.isEmpty()) {
							
							Map.Entry<String, String> firstEntry = value.entrySet().iterator().next();
							// A non-numeric chunk key throws here and is caught per entry, so only
							// that chunk is lost.
							int index = Integer.parseInt(firstEntry.getKey());
							String strChunk = firstEntry.getValue();
	
							
							// Chunks of the same migration from different keys are merged into one
							// index map. A repeated index overwrites the earlier chunk.
							if (migrationMaps.containsKey(migrationUID)) {
								migrationMaps.get(migrationUID).put(index, strChunk);
							} else {
								Map<Integer, String> mapChunks = new HashMap<>();
								mapChunks.put(index, strChunk);
								migrationMaps.put(migrationUID, mapChunks);
							}
						}
					} catch (Exception e) {
						logger.warn(serverInfo.getConnectionIP() + ":" + arrayUID + ": " + e.getMessage());
					}
				}
			}

			// Filters by the destination array UID recorded on the federation. Cached migrations
			// for that destination that were not seen in this poll are removed from both the list
			// and the store.
			List<TPDMigration> cachedDstMigrations = getMigrationsByDestination(cachedFed.getArrayUID());
			Iterator<TPDMigration> it = cachedDstMigrations.iterator();
			while (it.hasNext()) {
				TPDMigration obj = it.next();
				if (!migrationMaps.containsKey(obj.getUID())) {
					it.remove();
					dataStore.remove(obj);
				}
			}
			
			for (Map<Integer, String> mapChunks : migrationMaps.values()) {
				try {
					StringBuilder strBuilder = new StringBuilder();
					// Chunks are concatenated by index from 0 to size minus one. For example,
					// {0:"ab", 1:"cd"} yields "abcd".
					for (int i = 0; i < mapChunks.size(); i++) {
						strBuilder.append(mapChunks.get(i));
					}
	
					// Any failure while building or registering one migration is caught at the end
					// of this loop body, so the remaining migrations are still processed.
					TPDMigration migration = deserializeMigration(strBuilder.toString());	
					//Check if modified datetime of new migration is later than cached version
					if (migrationModified(migration)) {
						dataStore.put(migration);
					}
					
					// for OIU migration sources, register the migrating volumes with the federation manager
					if (! migration.getMigrationSourceSystemType().equals("OIU")) {
						continue;
					}
	
					String srcArrayUID = migration.getSrcArrayUID();
					if (StringUtils.isEmpty(srcArrayUID)) {
						continue;
					}
	
					List<String> migrateVolumeNames = new ArrayList<>();
					// Collects the volume names from every VV set, skipping sets that have no
					// volumes.
					for (TPDMigrationVVSet vvset : migration.getMigrationVVSets()) {
						List<TPDMigrationVolume> vvs = vvset.getMigrationVolumes();
						if (TPDCollectionUtil.nullOrEmpty(vvs))
							continue;
						for (TPDMigrationVolume vv : vvset.getMigrationVolumes()) {
							migrateVolumeNames.add(vv.getName());
						}
					}
					if (!TPDCollectionUtil.nullOrEmpty(migrateVolumeNames)) {
						TPDFederationManagerUtil.getInstance().addMigrateVolumes(migrateVolumeNames, srcArrayUID);
					}
	
				} catch (Exception e) {
					logger.warn(serverInfo.getConnectionIP() + ":" + arrayUID + ": " + e.getMessage());
				}
			}
		} catch (Exception e) {
			logger.warn(serverInfo.getConnectionIP() + ":" + arrayUID + ": " + e.getMessage() );
		}
	}
	
	private boolean migrationModified(TPDMigration migration) {
		if (migration == null) {
			return false;
		}
		
		// The cached copy is looked up by UID alone, across the whole store.
		TPDMigration cachedMigration = (TPDMigration)dataStore.get(migration.getUID());
		if (cachedMigration == null) {
			return true;
		}
		
		Calendar cachedModified = cachedMigration.getAtlasModified();
		Calendar newModified = migration.getAtlasModified();
		
		// A migration counts as newer when the cached copy has no timestamp and the new one has
		// one, or when the cached time is strictly earlier. Equal times, both times null, or a
		// null new time give false, because Calendar.before returns false for a non-Calendar
		// argument.
		if ((cachedModified == null && newModified != null) || (cachedModified != null && cachedModified.before(newModified))) {
			return true;
		}
		
		return false;
	}

	private String retrieveMigrationUID(String key) {
		if (key == null || key.isEmpty()) {
			return null;
		}
		// For example, "x_abc_2" yields "abc", while "xabc" has a single element and yields null.
		String[] keyElements = key.split("_");
		if (keyElements.length < 2) {
			return null;
		}
		
		return keyElements[1];
	}
	
	private TPDMigration deserializeMigration(String serializedMigration) throws TPDException {
		serializedMigration = convertToJSON(serializedMigration);
		if (serializedMigration == null || serializedMigration.isEmpty()) {
			return null;
		}
		
		ObjectMapper objectMapper = new ObjectMapper();
		// The module registers a custom deserializer for TPDXlatType fields. Parse errors are
		// wrapped in TPDException so the caller's per-migration catch handles them.
		Version version = new Version(0, 1, 1, "Final");
		String name = "Migration";
		SimpleModule module = new SimpleModule(name , version);
		module.addDeserializer(TPDXlatType.class, new TPDXlatTypeDeserializer());
		objectMapper.registerModule(module);
		
		try {
			return objectMapper.readValue(serializedMigration, TPDMigration.class);
		} catch (Exception e) {
			throw new TPDException(e);
		}
	}

	private List<TPDMigration> getMigrationsByDestination(String dstArrayUID) {
		// Reads migrations of all arrays without a parent filter, then keeps those whose
		// destination matches.
		IList<TPDMigration> cachedMigrations = dataStore.get(TPDMigration.class);
		if (cachedMigrations.isEmpty()) {
			return Collections.emptyList();
		} 

		List<TPDMigration> dstMigrations = new ArrayList<>();
		for (TPDMigration migration : cachedMigrations) {
			if (migration.getDstArrayUID().equals(dstArrayUID)) {
				dstMigrations.add(migration);
			}
		}
		
		return dstMigrations;
	}
	
	private String convertToJSON(String serilizedStr) {
		if (serilizedStr == null || serilizedStr.isEmpty()) {
			return serilizedStr;
		}
		// Decodes the transport delimiters: "##" becomes a comma, "^^" a space, "<<" and ">>"
		// square brackets.
		serilizedStr = serilizedStr.replace("##", ",").replace("^^", " ").replace("<<", "[").replace(">>", "]");
		
		// Turns an escaped brace, with one optional extra leading backslash, into a plain brace.
		// For example, "\{a##b\}" becomes "{a,b}" after both steps.
		serilizedStr = serilizedStr.replaceAll("\\\\?\\\\\\{", "{").replaceAll("\\\\?\\\\\\}", "}");
		return serilizedStr;
	}
}
