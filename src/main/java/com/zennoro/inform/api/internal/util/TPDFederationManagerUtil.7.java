package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.event.internal.TPDEventComponentType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.federation.TPDFedPortInfo;
import com.zennoro.inform.data.federation.TPDFedSystem;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPort;
import com.zennoro.inform.data.federation.TPDFederationZoneType;
import com.zennoro.inform.data.federation.TPDMigration;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.op.TPDSetFederationOp;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.host.TPDHostAgent;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDZoneMember;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.TPDDataStoreInterface;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.datastore.impl.TPDLocalPersistStore;
import com.zennoro.inform.util.TPDI18N;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class TPDFederationManagerUtil 
{
	private Logger logger = null;
	protected TPDDataStoreInterface dataStore = null;
	private Map<String, TPDFederationCluster> persistedClusters = null;
	ReentrantLock persistedClustersLock = new ReentrantLock();
	private ObjectMapper objectMapper = new ObjectMapper();
	private static final Long MAX_CACHE_WAIT = 60000L;
	private static final Long CACHE_WAIT_SLEEP = 1000L;
	
	/**
	 * Polls the data store once a second for up to 60 seconds until the named object appears.
	 * Throws a timed-out exception when it does not appear in time. Interrupts are swallowed and
	 * the loop keeps going until the deadline.
	 */
	private TPDBaseObject waitForObjectCreate(Class objectClass, String objectName, String systemUID) throws TPDException
	{
		Long timeout = System.currentTimeMillis() + MAX_CACHE_WAIT;
		while (System.currentTimeMillis() < timeout)
		{
			TPDBaseObject waitObj = dataStore.getByName(objectClass, systemUID, objectName);			
			if (waitObj != null)
			{			
				return waitObj;			
			}
			try 
			{
				Thread.sleep(CACHE_WAIT_SLEEP);
			} 
			catch (InterruptedException e) 
			{} 
		}
		logger.info("Timeout waiting for object " + objectName + " to appear in cache on " + systemUID);
			
		throw new TPDException(TPDI18N.getLocalizedString("TPDAppTaskMessage.TIMED_OUT"));
	}
	
	/**
	 * Tries to remove every host even when some fail. Failures from both the delete and the wait
	 * are collected and thrown together at the end as one multiple exception.
	 */
	public void removeInformHosts(TPDConnector conn, List<String> hostNames) throws TPDMultipleException
	{
		String systemUID = conn.getArrayUID();
		List<TPDException> exceptions = new ArrayList<TPDException>();
		
		for (String hostName: hostNames)
		{
			try 
			{
				deleteHost(conn, new TPDBaseOp(hostName));			
			}
			catch (TPDException ex)
			{
				exceptions.add(new TPDException(
					TPDI18N.formatWithBundle(
						"LOCALIZED_API", 
						"Error.FAILED_REMOVE_INFORMHOST",
						hostName, systemUID, ex.getLocalizedMessage())));
			}
		}
		
		// poll the hosts so the cache picks up the deletions before waiting on them
		TPDPollExecutorUtil.executePoll(systemUID, TPDEventComponentType.HOST, 0);	
		
		// Waiting is done after all deletes and the poll, so the hosts share the wait instead of
		// each waiting 60 seconds in turn.
		for (String hostName: hostNames)
		{
			try
			{
				waitForObjectRemove(TPDHost.class, hostName, systemUID);
			}
			catch (TPDException ex)
			{
				exceptions.add(new TPDException(
					TPDI18N.formatWithBundle(
						"LOCALIZED_API", 
						"Error.FAILED_REMOVE_INFORMHOST",
						hostName, systemUID, ex.getLocalizedMessage())));
			}
		}
		
		if (!exceptions.isEmpty())
		{
			throw new TPDMultipleException(exceptions);
		}
	}
	
	/**
	 * Makes at most three attempts with a one-second pause between them. The last failure is
	 * rethrown.
	 */
	private void deleteHost(TPDConnector conn, TPDBaseOp removeHost) throws TPDException
	{	
		// retry up to 3 times
		int count = 0;
		logger.info(String.format("Execute deleteHost(%s)", removeHost.getName()));
		
		while (true)
		{
			try
			{
				count++;
				conn.deleteHost(removeHost);
				break;
			}
			catch (TPDException e)
			{
				// Ignore not found errors during delete since this probably means the delete was successful
				if ((e.getMessage() != null) && e.getMessage().contains("not found"))
				{
					break;
				}
				else if (count >= 3)
				{
					logger.error("Fail to execute deleteHost, " + e.getMessage());
					throw e;
				}
				else
				{
					try 
					{
						Thread.sleep(CACHE_WAIT_SLEEP);
					} 
					catch (InterruptedException ie) 
					{} 
				}
			}
		}	
	}
	
	/**
	 * Polls once a second, for up to 60 seconds, until the named object is gone from the data
	 * store. Throws a timed-out exception if it is still there.
	 */
	public void waitForObjectRemove(Class<? extends TPDBaseObject> objectClass, String objectName,
			String systemUID) throws TPDException {
		Long timeout = System.currentTimeMillis() + MAX_CACHE_WAIT;
		while (System.currentTimeMillis() < timeout)
		{
			TPDBaseObject waitObj = dataStore.getByName(objectClass, systemUID, objectName);			
			if (waitObj == null)
			{			
				return;
			}
			try
			{
				Thread.sleep(CACHE_WAIT_SLEEP);
			}
			catch (InterruptedException e)
			{}			
		}
		throw new TPDException(TPDI18N.getLocalizedString("TPDAppTaskMessage.TIMED_OUT"));		
	}	
	
	public static TPDFederationPort createFederationPort(TPDFedPortInfo portInfo)
	{			
		// Returns null when the name is missing or is not three parts split by colons. A part that
		// is not a number throws NumberFormatException.
		if(portInfo == null || portInfo.getName() == null)
		{
			return null;
		}	
		String[] lpIdElements = portInfo.getName().split(":");
		
		// the name must be node:slot:port
		if (lpIdElements.length != 3)
		{
			return null;
		}
		

		TPDLpid portLpid = TPDLpid.build(
			Long.parseLong(lpIdElements[0]), 
			Long.parseLong(lpIdElements[1]), 
			Long.parseLong(lpIdElements[2])
			);
				
		TPDFederationPort fedPort = 
			TPDFederationPort
			.newBuilder()
			.init(portLpid, portInfo.getPortWWN())
			.build();
		
		return fedPort;
	}
	
	// falls back to lpid 0:0:0 when the name is not node:slot:port
	public static TPDFederationPort createFederationPortForOIU(TPDFedPortInfo portInfo)
	{	
		if(portInfo == null || portInfo.getName() == null)
		{
			return null;
		}	
		
		TPDLpid.Builder portLpidBuilder = TPDLpid.newBuilder();
		String[] lpIdElements = portInfo.getName().split(":");
		if(lpIdElements.length == 3){
			portLpidBuilder.setNode(Long.parseLong(lpIdElements[0]));
			portLpidBuilder.setSlot(Long.parseLong(lpIdElements[1]));
			portLpidBuilder.setPort(Long.parseLong(lpIdElements[2]));
		}else{
			portLpidBuilder.setNode(0L);
			portLpidBuilder.setSlot(0L);
			portLpidBuilder.setPort(0L);
		}
		
		TPDLpid portLpid = portLpidBuilder.build();
		
		TPDFederationPort fedPort = 
			TPDFederationPort
			.newBuilder()
			.init(portLpid, portInfo.getPortWWN(), portInfo.getName())
			.build();
		
		return fedPort;
	}
	
	public void operationSleep()
	{			
		try 
		{
			Thread.sleep(CACHE_WAIT_SLEEP);
		}
		catch (InterruptedException e)
		{}
	}
	
	/**
	 * Loads the persisted clusters lazily on first use, while holding the lock.
	 */
	public TPDFederationCluster getFederationFromPersistStore(String fedUUID)
	{
		persistedClustersLock.lock();
		try 
		{
			loadFederationFromPersistStore();			
			return persistedClusters.get(fedUUID);
		} 
		finally 
		{
			persistedClustersLock.unlock();
		}	
	}
	
	/**
	 * Returns the first cluster that has the array as a federated system or a migration system.
	 * Map iteration order decides which one wins if several match.
	 */
	public TPDFederationCluster findFederationFromPersistStore(String arrayUID)
	{
		if (StringUtils.isEmpty(arrayUID))
		{
			return null;
		}
		
		persistedClustersLock.lock();
		try
		{
			loadFederationFromPersistStore();
			
			for (TPDFederationCluster cluster : persistedClusters.values())
			{
				if (cluster.getFederatedSystem(arrayUID) != null)
				{
					return cluster;
				}				
				
				if (cluster.getMigrationSystem(arrayUID) != null)
				{
					return cluster;
				}
			}						
		}
		finally
		{
			persistedClustersLock.unlock();
		}		
		return null;
	}	
	
	/**
	 * Must be called with persistedClustersLock held. The map is built only once, so later changes
	 * in the persist store are not seen here.
	 */
	private void loadFederationFromPersistStore()
	{		
		if (persistedClusters != null)
		{
			return;
		}
		// The map is assigned before loading, so an empty or null store still counts as loaded and
		// is not read again.
		persistedClusters = new HashMap<String, TPDFederationCluster>();
		
		List<TPDFederationCluster> clusters = 
			TPDLocalPersistStore.getInstance().getFromMapDB(TPDFederationCluster.class);
		
		if (TPDCollectionUtil.nullOrEmpty(clusters))
		{
			return;
		}
		
		for (TPDFederationCluster cluster : clusters)
		{
			persistedClusters.put(cluster.getFedUUID(), cluster);
		}
	}
	
	public void removeFederationFromPersistStore(TPDFederationCluster fedCluster)
	{
		// Nothing is removed when the cache has never been loaded, and then the persist store is
		// left alone as well.
		if (fedCluster == null || persistedClusters == null)
		{
			return;
		}		
		persistedClustersLock.lock();
		try 
		{
			persistedClusters.remove(fedCluster.getFedUUID());		
			TPDLocalPersistStore.getInstance().removeFromMapdb(fedCluster);
		} 
		finally 
		{
			persistedClustersLock.unlock();
		}	
	}	
	
	/**
	 * Resends the federation definition to the array. It includes this system and every migration
	 * system whose destinations include this array. fedSystem is not checked for null, so the
	 * array must be a federated system of the cluster.
	 */
	public void upgradeFederation(TPDConnector conn, TPDFederationCluster fedCluster) throws TPDException
	{
		if (conn == null || fedCluster == null)
		{
			return;
		}
		
		String systemUID = conn.getArrayUID();
		TPDFederatedSystem fedSystem = 
			fedCluster.getFederatedSystem(systemUID);		
		
		List<TPDFedSystem> persistSystems = new ArrayList<TPDFedSystem>();
		
		// add the federated system of this connection
		persistSystems.add(new TPDFedSystem(fedSystem.getName(), systemUID, fedSystem.getType(), 
			getFedPortInfo(fedSystem, "host"), 
			getFedPortInfo(fedSystem, "peer"),
			fedCluster.getCreatedDateTime(),
			fedSystem.isSmartSANZoned()));
		
		// add the migration systems that have this system as destination
		if (!TPDCollectionUtil.nullOrEmpty(fedCluster.getMigrationSystems()))
		{
			for (TPDMigrationSystem migSystem : fedCluster.getMigrationSystems())
			{
				if (migSystem.containsDestinationSystem(systemUID))
				{
					persistSystems.add(new TPDFedSystem(migSystem.getName(), migSystem.getArrayUID(), migSystem.getType(), 
						getFedPortInfo(migSystem, "host"), 
						getFedPortInfo(fedSystem, "peer"),
						fedCluster.getCreatedDateTime()));
				}
			}	
		}
		
		TPDSetFederationOp setFedOp = new TPDSetFederationOp(fedCluster.getName(), null, persistSystems);
		editFed(conn, setFedOp);
	}
	
	/**
	 * Any type other than "host" is handled as "peer". The main port gets index 1 and the paired
	 * port index 2; a missing port is left out.
	 */
	private List<TPDFedPortInfo> getFedPortInfo(TPDFederatedSystem fedSystem, String type)
	{
		if (fedSystem == null)
		{
			return null;
		}

		List<TPDFedPortInfo> fedPortInfos = new ArrayList<TPDFedPortInfo>();
			
		if (type.equals("host"))
		{
			if (fedSystem.getHostPort() != null)
			{
				fedPortInfos.add(new TPDFedPortInfo(
					fedSystem.getHostPort().getPortLpid().toString(), 
					fedSystem.getHostPort().getPortWWN(), "host", 1));
			}
			
			if (fedSystem.getHostPairedPort() != null)
			{
				fedPortInfos.add(new TPDFedPortInfo(
					fedSystem.getHostPairedPort().getPortLpid().toString(), 
					fedSystem.getHostPairedPort().getPortWWN(), "host", 2));
			}
		}
		else
		{
			if (fedSystem.getPeerPort() != null)
			{					
				fedPortInfos.add(new TPDFedPortInfo(
					fedSystem.getPeerPort().getPortLpid().toString(), 
					fedSystem.getPeerPort().getPortWWN(), "peer", 1));
			}
			
			if (fedSystem.getPeerPairedPort() != null)
			{
				fedPortInfos.add(new TPDFedPortInfo(
					fedSystem.getPeerPairedPort().getPortLpid().toString(), 
					fedSystem.getPeerPairedPort().getPortWWN(), "peer", 2));
			}
		}			
			
		return fedPortInfos;
	}
	
	public String toJsonString(Object value) throws TPDException
	{
		try
		{
			return objectMapper.writeValueAsString(value);
		}
		catch(Exception e)
		{
			throw new TPDException(e.getMessage());
		}	    
	}	
	
	public void saveMigration(TPDConnector conn, TPDMigration migration) throws TPDException
	{
		if (conn == null || migration == null)
		{
			return;
		}		
		
		// only the owning server updates the KV pairs
		if (migration.getOwnerUID() != null && 
			!migration.getOwnerUID().equals(TPDMigrationUtil.getInstance().getServerUID()))
		{
			return;
		}
		
		TPDFederationCluster fedCluster = null;
		// Waits up to five times the cache wait, 300 seconds, for the parent federation to show up
		// in the cache. Checks again once per second.
		Long timeout = System.currentTimeMillis() + MAX_CACHE_WAIT*5;
		while (System.currentTimeMillis() < timeout)
		{
			fedCluster = getFederationClusterByUUID(migration.getParentUID());
			if (fedCluster != null)
			{
				break;
			}
		
			try 
			{
				Thread.sleep(CACHE_WAIT_SLEEP);
			}
			catch (InterruptedException e)
			{}			
		}	
		if (fedCluster == null)
		{
			String error = 
				TPDI18N.formatWithBundle(
					"LOCALIZED_API", 
					"Error.FEDERATION_NOT_EXIST");		
			throw new TPDException(error);	
		}	
		
		Map<String, String> pmKVs = serializeMigrationToKVPairs(migration);
		if (!pmKVs.isEmpty())
		{			
			// Reads the cached copy before put replaces it, so the creation message is logged only
			// the first time the migration is seen.
			TPDMigration existingMigration = (TPDMigration)dataStore.get(migration.getUID());
			dataStore.put(migration);	
			if (existingMigration == null)
			{				
				logger.info(
					String.format(
						"The Peer Motion [name: %s, federation uuid: %s, current state: %s] is created and " + 
						"saved to SSMC cache", 
						migration.getName(), migration.getParentUID(),
						migration.getState().name()));				
			}
			
			// The chunks are written under a key prefix made from the migration UID. Then the
			// federation is set again by name on the array.
			conn.setKeyValuePairs("Migration_" + migration.getUID() + "_", "fed", "0", 0L, pmKVs);
			conn.setFederation(new TPDSetFederationOp(fedCluster.getName(), null));
		}		
	}	
	
	/**
	 * Encodes a migration as JSON split into numbered chunks, keyed "0", "1", "2"... in order, for
	 * storage as key-value pairs. Returns null only if the JSON is null; an empty map means
	 * nothing to store.
	 */
	public Map<String, String> serializeMigrationToKVPairs(TPDMigration migration) 
		throws TPDException
	{
		int chunkSize = 6000;
		Map<String, String> pmKVs = new HashMap<String, String>();
		
		List<String> strChunks = new ArrayList<String>();
		String jsonObj = toJsonString(migration);
		if (jsonObj == null)
		{
			return null;
		}		
		
		// Commas, spaces and square brackets are swapped for "##", "^^", "<<" and ">>", and braces
		// get a backslash. A reader must undo these in reverse to get the JSON back.
		jsonObj = jsonObj.replace(",", "##");
		jsonObj = jsonObj.replace(" ", "^^");
		jsonObj = jsonObj.replace("[", "<<");
		jsonObj = jsonObj.replace("]", ">>");
		jsonObj = jsonObj.replace("{", "\\{");
		jsonObj = jsonObj.replace("}", "\\}");
		int begin=0;
		int end=0;
		while (end < jsonObj.length())
		{
			// Each chunk is at most 6000 characters. For example, 13000 characters give the chunks
			// 0-6000, 6000-12000 and 12000-13000.
			end = begin + chunkSize;
			
			if (end > jsonObj.length())
			{
				end = jsonObj.length();
			}
			
			// do not split an escaped brace across two chunks
			if(end>0 && end<jsonObj.length())
			{
				char char1 = jsonObj.charAt(end-1);
				char char2 = jsonObj.charAt(end);
				if(char1=='\\'&&(char2=='{'||char2=='}'))
				{
					// Moving the end back one character keeps the backslash with its brace in the
					// next chunk. The next chunk can then be up to 6000 characters plus that one
					// character.
					end = end-1;
				}
			}
			
			String strChunk = jsonObj.substring(begin, end);
			if (!strChunk.isEmpty())
			{
				strChunks.add(strChunk);
			}
			begin = end;
		}		
		

		// The keys are the chunk positions, so putting the chunks back together by key order
		// restores the string.
		int i = 0;
		for (String strChunk : strChunks)
		{
			String strOrder = Integer.toString(i);
			
			pmKVs.put(strOrder, strChunk);
			i++;
		}
		
		return pmKVs;
	}	
	
	/**
	 * UNKNOWN is returned for null or for anything that is not exactly a TPDFCPort; subclasses do
	 * not count. NONE is returned when an FC port qualifies for no federation zoning.
	 */
	public TPDFederationZoneType getPortZoneType(TPDBaseObject object)
	{	
		if (object == null)
		{
			return TPDFederationZoneType.UNKNOWN;
		}
		
		if(object.getClass().equals(TPDFCPort.class))
		{
			TPDFCPort fcPort = (TPDFCPort)object;
			
			if (fcPort.isConfigModeHost())
			{
				// A host port is SMARTSAN when its zone holds the WWN of a host path
				// that belongs to an InForm host agent in the same federation
				if (fcPort.getZone() != null)
				{
					List<String> zoneMemberWWNList = new ArrayList<String>();
					if(!TPDCollectionUtil.nullOrEmpty(fcPort.getZone().getZoneMembers()))
					{
						zoneMemberWWNList.addAll(fcPort.getZone().getZoneMembers().stream().
							map(TPDZoneMember::getName).collect(Collectors.toList()));
					}
					
					// collect the UIDs of the InForm host agents on the array
					IList<TPDHostAgent> hostAgents = 
						dataStore.get(TPDHostAgent.class, fcPort.getArrayUID());
					List<String> inFormAgentUIDs = new ArrayList<String>();	
					if (!TPDCollectionUtil.nullOrEmpty(hostAgents))
					{
						inFormAgentUIDs.addAll(
							hostAgents.stream().
							filter(agent -> agent.getOS() != null && agent.getOS().equals("InForm")).
							map(TPDBaseObject::getUID).
							collect(Collectors.toList()));
					}
					
					IList<TPDFCHostPath> hostPaths = 
						dataStore.get(TPDFCHostPath.class, fcPort.getArrayUID());
					if (!TPDCollectionUtil.nullOrEmpty(hostPaths))
					{
						for (TPDFCHostPath path : hostPaths)
						{
							// skip paths outside the federation or not from an InForm host agent
							if (path.getHostName() == null || 
								!inSameFederation(fcPort, path.getHostName())) continue;
							
							if (path.getHostAgentUID() == null ||
								!inFormAgentUIDs.contains(path.getHostAgentUID())) continue;
							
							// WWNs are compared as upper-case hex with no separators, so zone
							// member names must be written the same way to match.
							if (zoneMemberWWNList.contains(path.getHostWWN().toString(16).toUpperCase()))
							{
								return TPDFederationZoneType.SMARTSAN;
							}
						}
					}				
				}
				
				// otherwise MANUAL when the port is connected to an array in the same federation
				if (connectedToArrayInSameFederation(fcPort))
				{
					return TPDFederationZoneType.MANUAL;
				}
			}
			
			// A connected peer port is SMARTSAN when one of its WWPNs is in the zone of a
			// SmartSAN enabled host port on a connected array of the same federation
			else if (fcPort.isConfigModePeer() && fcPort.getConnectedToCount() > 0)
			{
				Collection<String> peerWWPNs = new ArrayList<String>();
				peerWWPNs.add(fcPort.getPortWWN().toString(16).toUpperCase());
				if (!TPDCollectionUtil.nullOrEmpty(fcPort.getVirtPorts()))
				{					
					peerWWPNs.addAll(
						fcPort.getVirtPorts().stream().map(vport -> 
							vport.getPortWWN().toString(16).toUpperCase()).
						collect(Collectors.toList()));
				}
				
				// The set removes repeated connected devices before their strings are collected.
				Set<TPDDevicePos> devPosSet = new HashSet<TPDDevicePos>();
				devPosSet.addAll(fcPort.getConnectedTo());
				
				 
				List<String> remoteSystemWWNs = new ArrayList<String>();
				
				for (TPDDevicePos devicePos : devPosSet)
				{
					String remoteSystemWWN = devicePos.toString();
					if (remoteSystemWWNs.contains(remoteSystemWWN))
					{
						continue;
					}
					
					remoteSystemWWNs.add(remoteSystemWWN);
				}
								
				// set when a connected array in the same federation cannot be found;
				// then the port type is "UNKNOWN" instead of "MANUAL"
				boolean hasDisconnectedArrayInSameFederation = false;  
				
				for (String remoteSystemWWN : remoteSystemWWNs)
				{
					if (!inSameFederation(fcPort, remoteSystemWWN))
					{
						continue;
					}
					
					TPDStorageArray remoteArray = null;
					try {
						// A lookup failure is handled the same as a missing array, which makes the
						// result UNKNOWN.
						remoteArray = TPDApi.getStorageArrayByUID(remoteSystemWWN);
					} catch (TPDException e) {
					}
					
							
					if (remoteArray == null)
					{
						hasDisconnectedArrayInSameFederation = true;
						continue;
					}
					
					TPDFCPort hostFCPort = 
						(TPDFCPort)getConnectedHostPortsFromPeerPath(fcPort, remoteArray);
									
					if (hostFCPort == null || hostFCPort.getSmartSANType() == null ||
						!hostFCPort.getSmartSANType().getShortDescription().equals("enabled"))
					{
						continue;
					}
					
					if(hostFCPort.getZone() == null || hostFCPort.getZone().getZoneName() == null )
					{
						continue;
					}
					
					{
						if (!TPDCollectionUtil.nullOrEmpty(hostFCPort.getZone().getZoneMembers()))
						{
							List<String> zoneWWPNs = 
								hostFCPort.getZone().getZoneMembers().stream().map(zoneMember -> 
									zoneMember.getName().toUpperCase()).
								collect(Collectors.toList());
							
							for (String peerWWPN : peerWWPNs)
							{
								if (zoneWWPNs.contains(peerWWPN))
								{
									return TPDFederationZoneType.SMARTSAN;
								}
							}														
						}					
					}				
				}			
								
				// otherwise MANUAL when connected to an array in the same federation,
				// or UNKNOWN if such an array could not be found
				if (connectedToArrayInSameFederation(fcPort))
				{
					return hasDisconnectedArrayInSameFederation ? 
						TPDFederationZoneType.UNKNOWN : TPDFederationZoneType.MANUAL;
				}			
			}			
			
			return TPDFederationZoneType.NONE;
		}
		else
		{
			return TPDFederationZoneType.UNKNOWN;
		}
	}	
	
	/**
	 * False when the port's array is in no federation or the federation has no federated systems.
	 * Migration systems are not counted here.
	 */
	private boolean inSameFederation(TPDFCPort fcPort, String arrayUID)
	{
		if (arrayUID == null)
		{
			return false;
		}
		
		TPDFederationCluster cluster = 
			findFederationCluster(fcPort.getArrayUID());		
		if (cluster == null)
		{
			return false;
		}
		
		List<String> arrayUIDs = new ArrayList<String>(cluster.getFederatedSystemUIDs());
		if (TPDCollectionUtil.nullOrEmpty(arrayUIDs))
		{
			return false;
		}
		
	    return arrayUIDs.contains(arrayUID);
	}	
}
