/*
 * Holds an immutable view of a federation: member systems keyed by array UID, split into federated
 * and migration maps, plus the directed peer links between them, and answers lookups of ports,
 * WWNs, links and destinations from that snapshot. All changes go through the nested Builder,
 * whose add and remove methods keep the peer-link list in step with membership. Its build method
 * then copies everything into immutable collections and derives the overall state from members,
 * links and virtual ports. Java serialization goes through JSON: writeExternal writes one JSON
 * string, and readExternal parses it as the V2 form and rebuilds each member as FAILED and
 * disconnected. The Builder's no-arg constructor stamps the creation time, which also derives the
 * parent UID and the UID.
 */
package com.zennoro.inform.data.federation;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.internal.util.TPDFederationManagerUtil;
import com.zennoro.inform.api.internal.util.TPDLpidDeserializer;
import com.zennoro.inform.comm.tcl.tracker.TPDUuidTracker;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.op.TPDCreateClusterMember;
import com.zennoro.inform.data.federation.v2.TPDFederatedSystemV2;
import com.zennoro.inform.data.federation.v2.TPDFederationClusterV2;
import com.zennoro.inform.data.federation.v2.TPDFederationPeerLinkV2;
import com.zennoro.inform.data.federation.v2.TPDMigrationSystemV2;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.util.JsonUtil;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.Version;
import org.codehaus.jackson.map.module.SimpleModule;

/**
 * This class represents the Federation.
 */
@JsonDeserialize(builder=TPDFederationCluster.Builder.class)
public class TPDFederationCluster extends TPDBaseObject implements Externalizable, Shadowable
{
	private static final long serialVersionUID = 1L;
	
	private String fedUUID;
	private String comments;
	private TPDCalendar createdDateTime;
	private TPDCalendar lastMemberModified;
	/**
	 * Keyed by each member's array UID. The builder path turns a null map into an empty one, and
	 * readExternal assigns it when deserializing; the no-arg constructor leaves it null until that
	 * call.
	 */
	private ImmutableMap<String, TPDFederatedSystem> federatedSystemsMap;
	/**
	 * Migration members are read through TPDFederatedSystem variables in the lookups below, so the
	 * same port accessors serve both kinds of member.
	 */
	private ImmutableMap<String, TPDMigrationSystem> migrationSystemsMap;
	/**
	 * Directed links, each with a source and a destination array UID; several links may join the
	 * same pair of arrays, one per port pairing.
	 */
	private ImmutableList<TPDFederationPeerLink> peerLinks;
	
	/**
	 * Externalizable calls this constructor and then readExternal; every field stays null until
	 * that call fills it.
	 */
	public TPDFederationCluster()
	{
		// for externalizable deserialization
	}
	
	/**
	 * Copies the builder's collections into immutable ones, so later builder edits never reach
	 * this object.
	 */
	private TPDFederationCluster(Builder build)
	{
		super(build);
		this.fedUUID = build.fedUUID;
		this.comments = build.comments;
		// The builder's Calendar values are wrapped with TPDCalendar.create; the getters convert
		// them back with toCalendar on each call.
		this.createdDateTime = TPDCalendar.create(build.createdDateTime);
		this.lastMemberModified = TPDCalendar.create(build.lastMemberModified);
		if (build.federatedSystemsMap == null)
		{
			this.federatedSystemsMap = ImmutableMap.of();
		}
		else
		{
			this.federatedSystemsMap = ImmutableMap.copyOf(build.federatedSystemsMap);
		}
		if (build.migrationSystemsMap == null)
		{
			this.migrationSystemsMap = ImmutableMap.of();
		}
		else
		{
			this.migrationSystemsMap = ImmutableMap.copyOf(build.migrationSystemsMap);
		}
		// The link list goes through the inherited unmodifiable helper rather than
		// ImmutableList.copyOf.
		this.peerLinks = unmodifiable(build.peerLinks);
		// Must stay after the three collections are assigned, because getWorseState iterates all
		// of them and would meet nulls otherwise.
		this.overallState = getWorseState();		
	}
	
	public static Builder newBuilder()
	{
		return new Builder();
	}
	
	/**
	 * Create a new builder with its fields initialized with the parameter. 
	 */
	public static Builder newBuilder(@Nonnull TPDFederationCluster copy)
	{
		// The copying constructor puts the snapshot's immutable collections into fresh HashMap and
		// ArrayList instances, so the builder's add and remove calls can change them.
		return new Builder(copy);
	}
	
	public String getFedUUID()
	{
		return fedUUID;
	}
	
	public String getComments()
	{
		return comments;
	}
		
	public Map<String, TPDFederatedSystem> getFederatedSystemsMap()
	{
		return federatedSystemsMap;
	}
	
	/**
	 * An immutable list view in map iteration order; callers cannot modify it.
	 */
	public List<TPDFederatedSystem> getFederatedSystems()
	{
		return federatedSystemsMap.values().asList();
	}
	
	public List<String> getFederatedSystemUIDs()
	{
		return federatedSystemsMap.keySet().asList();
	}
	
	/**
	 * Searches federated members only; migration members need getMigrationSystem or one of the
	 * combined lookups below.
	 */
	public TPDFederatedSystem getFederatedSystem(String arrayUID)
	{
		return federatedSystemsMap.get(arrayUID);
	}
	
	public Calendar getCreatedDateTime()
	{
		return TPDCalendar.toCalendar(createdDateTime);
	}
	
	public Calendar getLastMemberModified()
	{
		return TPDCalendar.toCalendar(lastMemberModified);
	}
	
	public Map<String, TPDMigrationSystem> getMigrationSystemsMap()
	{
		return migrationSystemsMap;
	}
	
	public List<TPDMigrationSystem> getMigrationSystems()
	{
		return migrationSystemsMap.values().asList();
	}
	
	public List<String> getMigrationSystemUIDs()
	{
		return migrationSystemsMap.keySet().asList();
	}
	
	public TPDMigrationSystem getMigrationSystem(String arrayUID)
	{
		return migrationSystemsMap.get(arrayUID);
	}
	
	/**
	 * Get a list of all array UID's in this Federation, including Federated Systems and Migragion Systems.
	 * @return
	 */
	public List<String> getFederationSystemUIDs()
	{
		// Builds a new mutable list with the federated UIDs first and the migration UIDs after
		// them; a UID present in both maps appears twice.
		List<String> systemUIDs = new ArrayList<String>();
		systemUIDs.addAll(federatedSystemsMap.keySet());
		systemUIDs.addAll(migrationSystemsMap.keySet());
		return systemUIDs;
	}
	
	public boolean containFedederatedSystem(String arrayUID)
	{
		return this.federatedSystemsMap.containsKey(arrayUID);
	}
	
	public boolean containMigrationSystem(String arrayUID)
	{
		return this.migrationSystemsMap.containsKey(arrayUID);
	}
	
	public boolean contain(String arrayUID)
	{
		// The federated map is checked first; true when the UID is a key in either map.
		return this.federatedSystemsMap.containsKey(arrayUID) || this.migrationSystemsMap.containsKey(arrayUID);
	}
	
	public List<TPDFederationPeerLink> getPeerLinks()
	{
		return peerLinks;
	}
	
	public List<TPDLpid> getHostPorts(String arrayUID)
	{
		// Federated members are searched before migration members. The result holds zero, one or
		// two LPIDs: the host port first, then the paired host port, skipping any that are null.
		// Example: a member with a host port but no paired port yields a one-element list.
		TPDFederatedSystem federationSystem = federatedSystemsMap.get(arrayUID);
		if (federationSystem == null)
			federationSystem = migrationSystemsMap.get(arrayUID);
		if (federationSystem == null)
			return Collections.emptyList();
		List<TPDLpid> hostPorts = new ArrayList<TPDLpid>(2);
		if (federationSystem.getHostPort() != null)
			hostPorts.add(federationSystem.getHostPort().getPortLpid());
		if (federationSystem.getHostPairedPort() != null)
			hostPorts.add(federationSystem.getHostPairedPort().getPortLpid());
		return hostPorts;
	}
	
	public List<String> getOIUHostPorts(String arrayUID)
	{
		// Uses the same lookup as getHostPorts but returns WWN strings, and only for a member
		// whose type is exactly "OIU"; any other type, or an unknown UID, gives an empty immutable
		// list.
		TPDFederatedSystem federationSystem = federatedSystemsMap.get(arrayUID);
		if (federationSystem == null)
			federationSystem = migrationSystemsMap.get(arrayUID);
		if (federationSystem == null)
			return Collections.emptyList();
		if (!federationSystem.getType().equals("OIU"))
			return Collections.emptyList();
		
		List<String> hostPorts = new ArrayList<String>(2);
		if (federationSystem.getHostPort() != null)
			hostPorts.add(federationSystem.getHostPort().getPortWWN());
		if (federationSystem.getHostPairedPort() != null)
			hostPorts.add(federationSystem.getHostPairedPort().getPortWWN());
		return hostPorts;
	}
	
	public List<TPDLpid> getPeerPorts(String arrayUID)
	{
		// Mirrors getHostPorts for the peer side: the peer port LPID, then the paired peer port
		// LPID, each added only when set.
		TPDFederatedSystem federationSystem = federatedSystemsMap.get(arrayUID);
		if (federationSystem == null)
			federationSystem = migrationSystemsMap.get(arrayUID);
		if (federationSystem == null)
			return Collections.emptyList();
		List<TPDLpid> peerPorts = new ArrayList<TPDLpid>(2);
		if (federationSystem.getPeerPort() != null)
			peerPorts.add(federationSystem.getPeerPort().getPortLpid());
		if (federationSystem.getPeerPairedPort() != null)
			peerPorts.add(federationSystem.getPeerPairedPort().getPortLpid());
		return peerPorts;
	}
	
	/**
	 * Get the FED port wwn of the specified array selected port lpid.
	 * @param portLpid
	 * @return
	 */
	public String getPortWWN(String arrayUID, TPDLpid portLpid)
	{
		TPDFederatedSystem federationSystem = getFederatedSystem(arrayUID);
		if (federationSystem == null)
		{
			federationSystem = getMigrationSystem(arrayUID);
		}
		if (federationSystem == null)
		{
			return null;
		}
		// Ports are tried in the fixed order host, paired host, peer, paired peer. The first whose
		// LPID equals portLpid supplies the WWN, so an LPID used in two roles returns the WWN of
		// the earlier role.
		TPDFederationPort federationPort = federationSystem.getHostPort();
		if (federationPort != null && federationPort.getPortLpid().equals(portLpid))
			return federationPort.getPortWWN();
		
		federationPort = federationSystem.getHostPairedPort();
		if (federationPort != null && federationPort.getPortLpid().equals(portLpid))
			return federationPort.getPortWWN();
		
		federationPort = federationSystem.getPeerPort();
		if (federationPort != null && federationPort.getPortLpid().equals(portLpid))
			return federationPort.getPortWWN();
		
		federationPort = federationSystem.getPeerPairedPort();
		if (federationPort != null && federationPort.getPortLpid().equals(portLpid))
			return federationPort.getPortWWN();
		
		return null;		
	}
	
	public String getOIUPortWWN(String arrayUID, String portName)
	{
		// Searches only migration members and only their two host-side ports, matching by port
		// name rather than LPID. A port without a name never matches, and no match returns null.
		TPDMigrationSystem migrationSystem = getMigrationSystem(arrayUID);
		if (migrationSystem == null)
		{
			return null;
		}
		TPDFederationPort federationPort = migrationSystem.getHostPort();
		if (federationPort != null && federationPort.getPortName() != null && federationPort.getPortName().equals(portName))
			return federationPort.getPortWWN();
		
		federationPort = migrationSystem.getHostPairedPort();
		if (federationPort != null && federationPort.getPortName() != null && federationPort.getPortName().equals(portName))
			return federationPort.getPortWWN();
		
		return null;		
	}
		
	public List<TPDFederationPeerLink> getPeerLinks(String srcArrayUID, String dstArrayUID)
	{
		// A null UID acts as a wildcard for that end of the link, but two nulls return an empty
		// list, not every link. Example: (A, null) returns all links leaving A, and (A, B) returns
		// only those from A to B. Each call returns a new mutable list.
		List<TPDFederationPeerLink> peerPaths = new ArrayList<TPDFederationPeerLink>();
		if (srcArrayUID == null)
		{
			if (dstArrayUID == null)
			{
				return peerPaths;
			}
			for (TPDFederationPeerLink peerLink : this.peerLinks)
			{
				if (peerLink.getDstArrayUID().equals(dstArrayUID))
				{
					peerPaths.add(peerLink);
				}
			}			
		}
		else
		{
			if (dstArrayUID == null)
			{
				for (TPDFederationPeerLink peerLink : this.peerLinks)
				{
					if (peerLink.getSrcArrayUID().equals(srcArrayUID))
					{
						peerPaths.add(peerLink);
					}
				}				
			}
			else
			{
				for (TPDFederationPeerLink peerLink : this.peerLinks)
				{
					if (peerLink.getSrcArrayUID().equals(srcArrayUID) &&
						peerLink.getDstArrayUID().equals(dstArrayUID))
					{
						peerPaths.add(peerLink);
					}
				}	
			}
		}
		
		return peerPaths;
	}

	public List<String> getDestinationSystems(String arrayUID)
	{
		List<String> destinationUIDs = null;
		// A migration member answers with a copy of its own destination list. A federated member
		// answers with every other federated UID, matching how addFederatedSystem links each
		// federated member with every other one. The migration map is checked first, so a UID in
		// both maps gets the migration answer. Example: with federated {A, B, C}, asking for B
		// gives A and C in map order. An unknown UID gives an empty immutable list.
		if (migrationSystemsMap.containsKey(arrayUID))
		{
			destinationUIDs = new ArrayList<String>(migrationSystemsMap.get(arrayUID).getDestinationSystems());
		}
		else if (federatedSystemsMap.containsKey(arrayUID))
		{
			destinationUIDs = new ArrayList<String>(federatedSystemsMap.keySet());
			destinationUIDs.remove(arrayUID);
		}
		
		if (destinationUIDs == null)
		{
			return Collections.emptyList();
		}
		else
		{
			return destinationUIDs;
		}
	}
	
	/**
	 * Gets the array name of a storage array which is a part of this cluster.
	 * @param arrayUID
	 * @return
	 */
	public String getSystemName(String arrayUID)
	{
		// The name reported live by TPDApi wins over the name stored with the member; when neither
		// source knows the UID, the UID itself is returned.
		String systemName = TPDApi.getInstance().getArrayName(arrayUID);
		if (systemName != null)
			return systemName;
		
		TPDFederatedSystem federatedSystem = getFederatedSystem(arrayUID);
		if (federatedSystem != null)
		{
			return federatedSystem.getArrayName();
		}
		TPDMigrationSystem migrationSystem = getMigrationSystem(arrayUID);
		if (migrationSystem != null)
		{
			return migrationSystem.getArrayName();
		}
		
		return arrayUID;
	}
	
	public Map<String, String> getOiuHostPortMap(String arrayUID)
	{
		TPDMigrationSystem oiuSystem = getMigrationSystem(arrayUID);
		// Maps port name to WWN for the two host-side ports of an "OIU" migration member, and
		// returns an empty map otherwise. Collectors.toMap throws IllegalStateException when both
		// ports share a name and NullPointerException when a WWN is null.
		if(oiuSystem!=null && oiuSystem.getType().equals("OIU"))
		{
			return Stream.of(oiuSystem.getHostPort(), oiuSystem.getHostPairedPort()).collect(Collectors.toMap(TPDFederationPort::getPortName, TPDFederationPort::getPortWWN));
		}
		return Collections.emptyMap();
	}
		
	@Override
	public void writeExternal(ObjectOutput out) throws IOException 
	{
		// Writes the whole object, base properties included, as one JSON string through the shared
		// serializer mapper; readExternal reads it back with readObject and parses it as the V2
		// type.
		String jsonEquivalent = JsonUtil.serializerMapper.writeValueAsString(this);
		out.writeObject(jsonEquivalent);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
	{
		// Reads back the single JSON string that writeExternal wrote.
		String jsonEquivalent = (String)in.readObject();
		TPDFederationClusterV2 deserializedObject = null;
		try
		{
			// Before parsing, registers the custom TPDLpid deserializer on the shared deserializer
			// mapper so LPID values in the JSON can be rebuilt; the registration is repeated on
			// every call.
			SimpleModule module = new SimpleModule("FederationCluster", new Version(0, 1, 1, "Final"));
			module.addDeserializer(TPDLpid.class, new TPDLpidDeserializer());

			JsonUtil.deserializerMapper.registerModule(module);

			// Parses into TPDFederationClusterV2 rather than this class; the fields are then
			// copied over by hand below.
			deserializedObject = JsonUtil.deserializerMapper.readValue(jsonEquivalent, TPDFederationClusterV2.class);
			// A null result or any parse failure is logged, and the method returns early, leaving
			// this instance with the null fields set by the no-arg constructor.
			if (deserializedObject == null)
			{
				Logger.getLogger(TPDFederationCluster.class).warn("Deserialized Object for class TPDFederationClusterV2 is null");
				return;
			}
		}
		catch (Exception e)
		{
			Logger.getLogger(TPDFederationCluster.class).error("Deserialized Object for class TPDFederationClusterV2 failed at ", e);
			return;
		}
		// Base fields are copied first. setBaseProperties forces the overall state to DEGRADED,
		// and that state is not recomputed from the members afterwards.
		setBaseProperties(deserializedObject);
		this.fedUUID = deserializedObject.getFedUUID();
		this.comments = deserializedObject.getComments();
		this.createdDateTime = TPDCalendar.create(deserializedObject.getCreatedDateTime());
		this.lastMemberModified = TPDCalendar.create(deserializedObject.getLastMemberModified());
		Map<String, TPDFederatedSystemV2> federatedSystemV2sMap = deserializedObject.getFederatedSystemsMap();
		// An absent or empty member map becomes an empty immutable map, so the getters do not see
		// null after a successful read.
		if (federatedSystemV2sMap == null || federatedSystemV2sMap.isEmpty())
		{
			this.federatedSystemsMap = ImmutableMap.of();			
		}
		else
		{
			Map<String, TPDFederatedSystem> tempFederatedSystemsMap = new HashMap<>(federatedSystemV2sMap.size());
			for (Map.Entry<String, TPDFederatedSystemV2> entry : federatedSystemV2sMap.entrySet())
			{
				// Restored members have no live status yet, so each one is marked FAILED and
				// disconnected until it is refreshed. The type is forced to FED or, unless an OIU
				// source was stored, SMS by map.
				TPDFederatedSystem.Builder fedBuilder = TPDFederatedSystem.newBuilder().init(entry.getValue());
				fedBuilder.setType("FED");
				fedBuilder.setOverallState(TPDOverallState.FAILED);
				fedBuilder.setStateDescription(TPDFederationStatus.SYSTEM_DISCONNECTED);
				tempFederatedSystemsMap.put(entry.getKey(), fedBuilder.build());
			}
			this.federatedSystemsMap = ImmutableMap.copyOf(tempFederatedSystemsMap);		
		}
		Map<String, TPDMigrationSystemV2> migrationSystemV2sMap = deserializedObject.getMigrationSystemsMap();
		if (migrationSystemV2sMap == null || migrationSystemV2sMap.isEmpty())
		{
			this.migrationSystemsMap = ImmutableMap.of();			
		}
		else
		{
			Map<String, TPDMigrationSystem> tempMigrationSystemsMap = new HashMap<>(migrationSystemV2sMap.size());
			for (Map.Entry<String, TPDMigrationSystemV2> entry : migrationSystemV2sMap.entrySet())
			{
				TPDMigrationSystem.Builder migBuilder = TPDMigrationSystem.newBuilder().init(entry.getValue());
				if (!"OIU".equals(migBuilder.getType()))
					migBuilder.setType("SMS");
				migBuilder.setOverallState(TPDOverallState.FAILED);
				migBuilder.setStateDescription(TPDFederationStatus.SYSTEM_DISCONNECTED);
				tempMigrationSystemsMap.put(entry.getKey(), migBuilder.build());
			}
			this.migrationSystemsMap = ImmutableMap.copyOf(tempMigrationSystemsMap);		
		}
		// Peer links get no forced state here, unlike the members above; each one is converted
		// through the link builder's init.
		List<TPDFederationPeerLink> tempPeerLinks = new ArrayList<>(deserializedObject.getPeerLinks().size());
		for (TPDFederationPeerLinkV2 peerLinksV2 : deserializedObject.getPeerLinks())
		{
			tempPeerLinks.add(TPDFederationPeerLink.newBuilder().init(peerLinksV2).build());
		}
		this.peerLinks =  unmodifiable(tempPeerLinks);		
	}
	
	public boolean needUpgrade()
	{
		// True whenever the persist store returns a federation for this fedUUID; getWorseState
		// then reports DEGRADED regardless of member states. Every call queries the store.
		return TPDFederationManagerUtil.getInstance().getFederationFromPersistStore(fedUUID) != null;
	}

	@Override
	public boolean equalProperties(Object o)
	{
		// Returns false for null, for other types and for differing base properties. It then
		// compares the UUID, comments, both timestamps, the two UID lists and the peer links by
		// their properties. Members are compared only by UID, so a changed port or state on an
		// existing member leaves two clusters equal. Any exception thrown by the comparisons is
		// logged and gives false.
		if (o == null)
		{
			return false;
		}
		if (this == o)
		{
			return true;
		}
		if (!(o instanceof TPDFederationCluster))
		{
			return false;
		}
		if (!super.equalProperties(o))
		{
			return false;
		}
		TPDFederationCluster other = (TPDFederationCluster) o;
		try
		{
			if (!StringUtils.equals(this.fedUUID, other.fedUUID))
			{
				return false;
			}
			if (!StringUtils.equals(this.comments, other.comments))
			{
				return false;
			}
			if (!TPDCompareUtil.equals(this.createdDateTime, other.createdDateTime))
			{
				return false;
			}
			if (!TPDCompareUtil.equals(this.lastMemberModified, other.lastMemberModified))
			{
				return false;
			}
			if (!TPDCompareUtil.equalsString(this.getFederatedSystemUIDs(), other.getFederatedSystemUIDs()))
			{
				return false;
			}
			if (!TPDCompareUtil.equalsString(this.getMigrationSystemUIDs(), other.getMigrationSystemUIDs()))
			{
				return false;
			}
			if (!TPDCompareUtil.equalProperties(this.getPeerLinks(), other.getPeerLinks()))
			{
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			Logger.getLogger(TPDFederationCluster.class).error("Error in equalsProperties for " + this.getName(), e);
		}
		return false;
	}	
	
	private TPDOverallState getWorseState()
	{
		// Starts from NORMAL and replaces the running value whenever a member, peer link or
		// virtual port has a state that worseThan ranks above it, so the result is the worst state
		// found. Example: a NORMAL member plus a link with one virtual port whose state ranks
		// above NORMAL makes that port's state the result. Null members and links are skipped.
		TPDOverallState worseState = TPDOverallState.NORMAL;
		// The persist-store check comes first and returns DEGRADED before any member, link or port
		// is read.
		if (needUpgrade())
		{
			return TPDOverallState.DEGRADED;
		}
		
		for (Iterator<Map.Entry<String, TPDFederatedSystem>> iterator = federatedSystemsMap.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry<String,TPDFederatedSystem> entry = iterator.next();
			TPDFederatedSystem federatedSystem = entry.getValue();
			if (federatedSystem != null && federatedSystem.getOverallState().worseThan(worseState))
			{
				worseState = federatedSystem.getOverallState();
			}
		}
		
		for (Iterator<Map.Entry<String, TPDMigrationSystem>> iterator = migrationSystemsMap.entrySet().iterator(); iterator.hasNext();)
		{
			Map.Entry<String, TPDMigrationSystem> entry = iterator.next();
			TPDMigrationSystem migrationSystem = entry.getValue();
			if (migrationSystem != null && migrationSystem.getOverallState().worseThan(worseState))
			{
				worseState = migrationSystem.getOverallState();
			}
		}
		
		for (Iterator<TPDFederationPeerLink> iterator = peerLinks.iterator(); iterator.hasNext();)
		{
			TPDFederationPeerLink peerLink = iterator.next();
			if (peerLink != null)
			{
				if (peerLink.getOverallState().worseThan(worseState))
				{
					worseState = peerLink.getOverallState();
				}
				// A link's virtual ports count toward the cluster state even when the link's own
				// state is not the worst.
				List<TPDFederationPort> virtualPorts = peerLink.getVirtualPorts();
				if(virtualPorts!=null && !virtualPorts.isEmpty())
				{
					for(TPDFederationPort virtualPort: virtualPorts)
					{
						if (virtualPort.getOverallState().worseThan(worseState))
						{
							worseState = virtualPort.getOverallState();
						}
					}
				}
			}
		}
		
		return worseState;
	}
	
	private void setBaseProperties(@Nonnull TPDBaseObject base)
	{
		// Called only by readExternal. It copies identity, naming, domain and timestamps from the
		// parsed object, but sets the state to DEGRADED instead of copying it.
		setUID(base.getUID());
		setParentUID(base.getParentUID());
		setArrayUID(base.getArrayUID());
		setName(base.getName());
		setArrayName(base.getArrayName());
		setDomain(base.getDomain());
		setDomainAllowed(base.isDomainAllowed());
		setOverallState(TPDOverallState.DEGRADED);
		setAtlasCreated(base.getAtlasCreated());
		setAtlasModified(base.getAtlasModified());
	}
	
	/**
	 * Mutable counterpart used by Jackson through its set-prefixed methods and by code that edits
	 * a cluster. Its collections are an ordinary HashMap and ArrayList so that the add and remove
	 * methods can change them in place, and build takes immutable copies. The generic T lets
	 * subclass builders chain calls with their own type.
	 */
	@JsonPOJOBuilder(withPrefix="set")
	public static class Builder <T extends TPDFederationCluster.Builder> extends TPDBaseObject.Builder<TPDFederationCluster.Builder>
	{
		private String fedUUID;
		private String comments;
		private Calendar createdDateTime;
		private Calendar lastMemberModified;
		private Map<String, TPDFederatedSystem> federatedSystemsMap;
		private Map<String, TPDMigrationSystem> migrationSystemsMap;
		private List<TPDFederationPeerLink> peerLinks;	
		
		public Builder()
		{
			// A fresh builder gets the current time for both timestamps. Because
			// setCreatedDateTime also derives the UID, every new builder carries a UID under the
			// "GLOBAL-ALL" parent from the start.
			setCreatedDateTime(Calendar.getInstance());
			setLastMemberModified(Calendar.getInstance());
			this.federatedSystemsMap = new HashMap<String, TPDFederatedSystem>();
			this.migrationSystemsMap = new HashMap<String, TPDMigrationSystem>();
			this.peerLinks = new ArrayList<TPDFederationPeerLink>();
		}
		
		public Builder(TPDFederationCluster copy)
		{
			// Copies the snapshot's immutable collections into new mutable ones, which the add,
			// remove and clearState methods need. The UID comes from the base copy and is not
			// regenerated, because setCreatedDateTime is not called here.
			super(copy);
			fedUUID = copy.fedUUID;
			comments = copy.comments;
			createdDateTime = TPDCalendar.toCalendar(copy.createdDateTime);
			lastMemberModified = TPDCalendar.toCalendar(copy.lastMemberModified);
			federatedSystemsMap = new HashMap<String, TPDFederatedSystem>(copy.federatedSystemsMap);
			migrationSystemsMap = new HashMap<String, TPDMigrationSystem>(copy.migrationSystemsMap);
			peerLinks = new ArrayList<TPDFederationPeerLink>(copy.peerLinks);
		}
		
		@Nonnull
		public TPDFederationCluster build()
		{
			return new TPDFederationCluster(this);
		}
		
		@Nonnull
		public T init(String clusterName)
		{
			// Leaves fedUUID null.
			return init(clusterName, null);
		}
		
		@Nonnull
		public T init(String clusterName, String fedUUID)
		{
			this.name = clusterName;
			this.fedUUID = fedUUID;
			return (T) this;
		}
		
		@Nonnull
		public T setFedUUID(String fedUUID)
		{
			this.fedUUID = fedUUID;
			return (T) this;
		}
		
		@Nonnull
		public T setComments(String comments)
		{
			this.comments = comments;
			return (T) this;
		}
		
		@Nonnull
		public T setCreatedDateTime(Calendar createdDateTime)
		{
			// Each non-null call resets the parent UID to "GLOBAL-ALL" and replaces the UID with
			// one obtained from TPDUuidTracker for that parent and the time in milliseconds, so
			// changing the creation time changes the identity. A null time clears the field and
			// leaves the UID as it was.
			this.createdDateTime = createdDateTime;
			if (this.createdDateTime != null)
			{
				super.setParentUID("GLOBAL-ALL");
				super.setUID(TPDUuidTracker.getInstance().getUUID(TPDFederationCluster.class, this.parentUID, this.createdDateTime.getTimeInMillis()));
			}
			
			return (T) this;
		}
		
		@Nonnull
		public T setLastMemberModified(Calendar lastMemberModified)
		{
			this.lastMemberModified = lastMemberModified;
			return (T) this;
		}
		
		@Nonnull
		public T setFederatedSystemsMap(Map<String, TPDFederatedSystem> federatedSystemsMap)
		{
			// A null argument empties the current map. Any other map is kept by reference, not
			// copied, and later add and remove calls write into it, so it must be mutable.
			if (federatedSystemsMap == null)
			{
				this.federatedSystemsMap.clear();
			}
			else
			{
				this.federatedSystemsMap = federatedSystemsMap;
			}
			return (T) this;
		}
		
		@Nonnull
		public T setFederatedSystem(TPDFederatedSystem federatedSystem)
		{
			// Stores the system under its array UID, replacing any entry with that key; unlike
			// addFederatedSystem, it creates and removes no peer links.
			if (federatedSystem != null)
			{
				this.federatedSystemsMap.put(federatedSystem.getArrayUID(), federatedSystem);
			}
			return (T) this;
		}
		
		/**
		 * This method will build an CFS object and adds it to the Cluster
		 * Although it does not add the member to the commanding system, it WILL update
		 * the internal membership list of the cluster
		 *
		 * @param federatedSystem
		 * @return
		 * @throws TPDException
		 */
		@Nonnull
		public T addFederatedSystem(TPDFederatedSystem.Builder federatedSystem) throws TPDException
		{
			if( federatedSystem == null )
				return (T) this;

			Logger.getLogger(TPDFederationCluster.class).info("Add federated system " + federatedSystem.getName() + " to Federation " + this.getName()
					+ ". Shadown object: " + federatedSystem.isShadowObject());

			String stArrayUID = federatedSystem.getArrayUID();
			// Re-adding an existing UID first drops the old entry and its links: every link
			// leaving it, and links into it from sources that are still federated members. Links
			// into it from migration systems are kept, because their sources are not keys in
			// federatedSystemsMap.
			if (this.federatedSystemsMap.containsKey(stArrayUID))
			{
				// if the federated system exists, delete the existing federated system and its relating peer links
				this.federatedSystemsMap.remove(stArrayUID);

				for (Iterator<TPDFederationPeerLink> iterator = this.peerLinks.iterator(); iterator.hasNext();)
				{
					TPDFederationPeerLink peerLink = iterator.next();
					if (peerLink.getSrcArrayUID().equals(stArrayUID))
					{
						iterator.remove();
					}
					else
					{
						if (peerLink.getDstArrayUID().equals(stArrayUID) && this.federatedSystemsMap.containsKey(peerLink.getSrcArrayUID()))
						{
							iterator.remove();
						}
					}
				}
			}
			
			// The new member is stored before the loop below, and the loop skips its own UID.
			this.federatedSystemsMap.put(stArrayUID, federatedSystem.build());

			TPDFederationPort hostPort = federatedSystem.getHostPort();
			TPDFederationPort hostPairedPort = federatedSystem.getHostPairedPort();
			TPDFederationPort peerPort = federatedSystem.getPeerPort();
			TPDFederationPort peerPairedPort = federatedSystem.getPeerPairedPort();
			
			// For every other federated member, up to four links are added, two in each direction:
			// new host to existing peer, new paired host to existing paired peer, and the reverse
			// pairings. Example: adding B to a cluster holding A yields two links from B to A and
			// two from A to B when all ports are set. Any null port skips that link, and migration
			// members get no links here.
			for (Map.Entry<String,TPDFederatedSystem> entry : this.federatedSystemsMap.entrySet())
			{
				final String systemUID = entry.getKey();
				final TPDFederatedSystem existingSystem = entry.getValue();
				if (systemUID.equals(stArrayUID))
				{
					continue;
				}
				addNewPeerLink(stArrayUID, systemUID, hostPort, existingSystem.getPeerPort());
				addNewPeerLink(stArrayUID, systemUID, hostPairedPort, existingSystem.getPeerPairedPort());
				addNewPeerLink(systemUID, stArrayUID,  existingSystem.getHostPort(), peerPort);
				addNewPeerLink(systemUID, stArrayUID,  existingSystem.getHostPairedPort(), peerPairedPort);
			}
			return (T) this;
		}
		

		/**
		 * This method will build an CFS object and adds it to the Cluster
		 * Although it does not add the member to the commanding system, it WILL update
		 * the internal membership list of the cluster
		 *
		 * @param newMember
		 * @return
		 * @throws TPDException
		 */
		@Nonnull
		public T addFederatedSystem(TPDCreateClusterMember newMember) throws TPDException
		{
			TPDStorageArray stArray = newMember.getStorageArray();
			
			Logger.getLogger(TPDFederationCluster.class).info("Add federated system " + stArray.getName() + " to Federation " + this.getName());
			
			// Each chosen LPID is looked up on the array and must exist as a port there. A missing
			// one throws a localized TPDException before the builder is touched, because the
			// delegation at the end makes the first change.
			TPDFederationPortPair hostPortPair = newMember.getHostPortPair();
			TPDFederationPortPair peerPortPair = newMember.getPeerPortPair();
			// A port stays null when its pair is not given, and addNewPeerLink then skips every
			// link that needs it.
			TPDFederationPort hostPort = null, hostPairedPort = null, peerPort = null, peerPairedPort = null;
			
			TPDFCPort fcPort = null;
			if( hostPortPair != null )
			{
				fcPort = (TPDFCPort) stArray.findPort(hostPortPair.getPort().getLpid());
				if( fcPort == null )
					throw new TPDException( TPDI18N.formatWithBundle(
							"LOCALIZED_API", "Error.PORT_NOTFOUND", stArray.getName(),
							hostPortPair.getPort().getLpid().toString()));

				// The federation port keeps the LPID from the request and takes the WWN from the
				// array's FC port, written in base 16 and upper-cased.
				hostPort = TPDFederationPort.newBuilder().init(hostPortPair.getPort().getLpid(), fcPort.getPortWWN().toString(16)
						.toUpperCase()).build();

				fcPort = (TPDFCPort) stArray.findPort(hostPortPair.getPairedPort().getLpid());
				if( fcPort == null )
					throw new TPDException( TPDI18N.formatWithBundle(
							"LOCALIZED_API", "Error.PORT_NOTFOUND", stArray.getName(),
							hostPortPair.getPairedPort().getLpid().toString()));

				hostPairedPort = TPDFederationPort.newBuilder().init(hostPortPair.getPairedPort().getLpid(), fcPort.getPortWWN().toString(
						16).toUpperCase()).build();
			}
			if( peerPortPair != null )
			{
				fcPort = (TPDFCPort) stArray.findPort(peerPortPair.getPort().getLpid());
				if( fcPort == null )
					throw new TPDException( TPDI18N.formatWithBundle(
							"LOCALIZED_API", "Error.PORT_NOTFOUND", stArray.getName(),
							peerPortPair.getPort().getLpid().toString()));

				peerPort = TPDFederationPort.newBuilder().init(peerPortPair.getPort().getLpid(), fcPort.getPortWWN().toString(16)
						.toUpperCase()).build();
				
				fcPort = (TPDFCPort) stArray.findPort(peerPortPair.getPairedPort().getLpid());
				if( fcPort == null )
					throw new TPDException( TPDI18N.formatWithBundle(
							"LOCALIZED_API", "Error.PORT_NOTFOUND", stArray.getName(),
							peerPortPair.getPairedPort().getLpid().toString()));

				peerPairedPort = TPDFederationPort.newBuilder().init(peerPortPair.getPairedPort().getLpid(), fcPort.getPortWWN().toString(16)
						.toUpperCase()).build();
			}

			TPDFederatedSystem.Builder federatedSystem = TPDFederatedSystem.newBuilder().init(stArray.getName(), 
					stArray.getUID(),
					hostPort,
					hostPairedPort,
					peerPort, peerPairedPort,
					stArray.getVersion().toString(), stArray.getModel());

			// Delegates to the builder overload, which handles replacement of an existing member
			// and link creation.
			return addFederatedSystem(federatedSystem);
		}
		
		/**
		 * Remove a federated system in the cluster.
		 * @param arrayUID
		 * @return
		 */
		@Nonnull
		public T removeFederatedSystem(String arrayUID)
		{
			TPDFederatedSystem memberSystem = this.federatedSystemsMap.get(arrayUID);
			if (memberSystem != null)
			{
				Logger.getLogger(TPDFederationCluster.class).info("Remove federated system " + memberSystem.getArrayName() + " from Federation " + this.getName());
				// remove destination systems in the destination of migration system
				List<TPDMigrationSystem> srcSystems = new ArrayList<TPDMigrationSystem>();
				// Sources are collected first because removeMigrationDestination changes
				// migrationSystemsMap, which cannot be altered while its values are being
				// iterated.
				for (TPDMigrationSystem srcSystem : migrationSystemsMap.values())
				{
					if (srcSystem.containsDestinationSystem(arrayUID))
					{
						srcSystems.add(srcSystem);
					}
				}
				if (!srcSystems.isEmpty())
				{
					for (TPDMigrationSystem srcSystem : srcSystems)
					{
						try
						{
							// Each source loses its links to this member, and a source left with
							// no destinations is dropped from the cluster by that call. A
							// TPDException is ignored, so the remaining sources and the removal
							// still proceed.
							removeMigrationDestination(TPDMigrationSystem.newBuilder(srcSystem), memberSystem);
						}
						catch (TPDException e)
						{
							
						}
					}
				}
				this.federatedSystemsMap.remove(arrayUID);
			}
			// Runs even when the UID is not a member, removing every link that starts or ends at
			// it.
			for (Iterator<TPDFederationPeerLink> iterator = this.peerLinks.iterator(); iterator.hasNext();)
			{
				TPDFederationPeerLink peerLink = iterator.next();
				if (peerLink.getSrcArrayUID().equals(arrayUID) || peerLink.getDstArrayUID().equals(arrayUID))
				{
					iterator.remove();
				}
			}
			
			return (T) this;
		}
		
		@Nonnull
		public T setMigrationSystemsMap(Map<String, TPDMigrationSystem> migrationSystemsMap)
		{
			// Follows the same ownership rule as setFederatedSystemsMap: null clears the current
			// map, and any other map is kept by reference and must be mutable.
			if (migrationSystemsMap == null)
			{
				this.migrationSystemsMap.clear();
			}
			else
			{
				this.migrationSystemsMap = migrationSystemsMap;
			}
			return (T) this;
		}
				
		@Nonnull
		public T setMigrationSystem(TPDMigrationSystem migrationSystem)
		{
			// Stores or replaces the entry by array UID without touching destinations or peer
			// links.
			if (migrationSystem != null)
			{
				this.migrationSystemsMap.put(migrationSystem.getArrayUID(), migrationSystem);
			}
			return (T) this;
		}
		
		@Nonnull
		public T addMigrationDestination(TPDMigrationSystem.Builder srcMember, TPDFederatedSystem dstMember) throws TPDException
		{
			if (srcMember == null || dstMember == null)
			{
				return (T) this;
			}
			// Removing first clears any earlier destination entry and the links from this source
			// to this destination, so a repeated call starts from a clean state.
			this.removeMigrationDestination(srcMember, dstMember);
			Logger.getLogger(TPDFederationCluster.class).info("Add destination system " + dstMember.getArrayName() + " for source system " + srcMember.getName());
			String srcArrayUID = srcMember.getArrayUID();
			String dstArrayUID = dstMember.getArrayUID();
			// The destination is added to the source builder, which is then rebuilt and stored,
			// replacing the entry that removeMigrationDestination may have dropped.
			srcMember.addDestinationSystem(dstMember.getArrayUID());
			this.migrationSystemsMap.put(srcArrayUID, srcMember.build());
			
			TPDFederationPort hostPort = srcMember.getHostPort();
			TPDFederationPort hostPairedPort = srcMember.getHostPairedPort();
			TPDFederationPort peerPort = dstMember.getPeerPort();
			TPDFederationPort peerPairedPort = dstMember.getPeerPairedPort();

			// Adds two links from source to destination, host to peer and paired host to paired
			// peer; each is skipped when either of its ports is null.
			addNewPeerLink(srcArrayUID, dstArrayUID, hostPort, peerPort);
			addNewPeerLink(srcArrayUID, dstArrayUID, hostPairedPort, peerPairedPort);
			
			return (T) this;
		}
		
		@Nonnull
		public T removeMigrationDestination(TPDMigrationSystem.Builder srcMember, TPDFederatedSystem dstMember) throws TPDException
		{
			if (srcMember == null || dstMember == null)
			{
				return (T) this;
			}
			Logger.getLogger(TPDFederationCluster.class).info("Remove destination system " + dstMember.getArrayName() + " from source system " + srcMember.getName());
			String srcArrayUID = srcMember.getArrayUID();
			String dstArrayUID = dstMember.getArrayUID();
			// When the source is stored, its entry and its links to this destination are removed;
			// its links to other destinations remain.
			if (this.migrationSystemsMap.containsKey(srcArrayUID))
			{
				this.migrationSystemsMap.remove(srcArrayUID);
				for (Iterator<TPDFederationPeerLink> iterator = this.peerLinks.iterator(); iterator.hasNext();)
				{
					TPDFederationPeerLink peerLink = iterator.next();
					if (peerLink.getSrcArrayUID().equals(srcArrayUID) && peerLink.getDstArrayUID().equals(dstArrayUID))
					{
						iterator.remove();
					}
				}
			}
			// The destination then leaves the builder's list, and the source is stored again only
			// if it still has destinations. Example: with destinations A and B, removing A stores
			// the source with B, and removing B afterwards leaves the source out of the cluster. A
			// source that was not stored before is added here when destinations remain.
			srcMember.removeDestinationSystem(dstMember.getArrayUID());
			if (srcMember.hasDestinationSystems())
			{
				this.migrationSystemsMap.put(srcArrayUID, srcMember.build());
			}
			
			return (T) this;
		}
		
		
		/**
		 * Add a migration system in cluster.
		 * @param srcMember
		 * @param dstMembers
		 * @return
		 * @throws TPDException
		 */
		@Nonnull
		public T addMigrationSystem(TPDCreateClusterMember srcMember, List<TPDCreateClusterMember> dstMembers) throws TPDException
		{
			TPDStorageArray srcArray = srcMember.getStorageArray();
			TPDFederationPortPair hostPortPair = srcMember.getHostPortPair();
			
			// Any earlier entry for this source is removed together with every link leaving it, so
			// the destinations below replace the old ones rather than extend them.
			this.removeMigrationSystem(srcMember.getArrayUID());
			
			Logger.getLogger(TPDFederationCluster.class).info("Add migration source system " + srcArray.getName() + " to Federation " + this.getName());
			List<String> dstArrayUIDs = new ArrayList<String>();
			// For each destination, both peer ports must exist on the destination array, and two
			// links are appended: host to peer and paired host to paired peer. These links always
			// get eight virtual ports and are added directly, without the duplicate check in
			// addNewPeerLink. An empty dstMembers list gives a source with no links and an empty
			// destination list.
			for (TPDCreateClusterMember dstMember : dstMembers)
			{
				TPDStorageArray dstArray = dstMember.getStorageArray();
				dstArrayUIDs.add(dstArray.getUID());
				TPDFederationPortPair peerPortPair = dstMember.getPeerPortPair();
				TPDFederationPeerLink.Builder peerLinkBuild;
				TPDFCPort pport = (TPDFCPort) dstArray.findPort(peerPortPair.getPort().getLpid());
				if( pport == null )
				{
					throw new TPDException( TPDI18N.formatWithBundle(
							"LOCALIZED_API", "Error.PORT_NOTFOUND", dstArray.getName(),
							peerPortPair.getPort().getLpid().toString()));
				}
				TPDFCPort ppport = (TPDFCPort) dstArray.findPort(peerPortPair.getPairedPort().getLpid());
				if( ppport == null )
				{
					throw new TPDException( TPDI18N.formatWithBundle(
							"LOCALIZED_API", "Error.PORT_NOTFOUND", dstArray.getName(),
							peerPortPair.getPairedPort().getLpid().toString()));
				}
				
				peerLinkBuild = TPDFederationPeerLink.newBuilder().init(srcArray.getUID(), dstArray.getUID(),
						hostPortPair.getPort().getLpid(), peerPortPair.getPort().getLpid());
				List<TPDFederationPort> virtualPorts = generateVirtualPorts(pport.getPortWWN().toString(16).toUpperCase(), peerPortPair.getPort().getLpid());
				peerLinkBuild.setVirtualPorts(virtualPorts);
				this.peerLinks.add(peerLinkBuild.build());
				
				peerLinkBuild = TPDFederationPeerLink.newBuilder().init(srcArray.getUID(), dstArray.getUID(),
						hostPortPair.getPairedPort().getLpid(), peerPortPair.getPairedPort().getLpid());
				
				virtualPorts = generateVirtualPorts(ppport.getPortWWN().toString(16).toUpperCase(), peerPortPair.getPairedPort().getLpid());
				peerLinkBuild.setVirtualPorts(virtualPorts);
				this.peerLinks.add(peerLinkBuild.build());
			}
			// Source host ports are resolved only after the loop, so when one is missing, the
			// TPDException is thrown with the destination links already appended to this builder.
			TPDFCPort hport = (TPDFCPort) srcArray.findPort(hostPortPair.getPort().getLpid());
			if( hport == null )
			{
				throw new TPDException( TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.PORT_NOTFOUND", srcArray.getName(),
						hostPortPair.getPort().getLpid().toString()));
			}
			TPDFCPort hpport = (TPDFCPort) srcArray.findPort(hostPortPair.getPairedPort().getLpid());
			if( hpport == null )
			{
				throw new TPDException( TPDI18N.formatWithBundle(
						"LOCALIZED_API", "Error.PORT_NOTFOUND", srcArray.getName(),
						hostPortPair.getPairedPort().getLpid().toString()));
			}
			
			TPDFederationPort hostPort = TPDFederationPort.newBuilder().init(hostPortPair.getPort().getLpid(), hport.getPortWWN().toString(16)
					.toUpperCase()).build();
			TPDFederationPort hostPairedPort = TPDFederationPort.newBuilder().init(hostPortPair.getPairedPort().getLpid(), hpport.getPortWWN().toString(
					16).toUpperCase()).build();
			// The member type comes from the request, and the destination UIDs collected above
			// become the source's destination list.
			TPDMigrationSystem migrationSystem = TPDMigrationSystem.newBuilder().init(srcArray.getName(), 
					srcArray.getUID(),
					srcMember.getMemberType(),
					hostPort,
					hostPairedPort,
					srcArray.getVersion().toString(), srcArray.getModel(), dstArrayUIDs)
					.build();

			this.migrationSystemsMap.put(srcArray.getUID(), migrationSystem);
			
			return (T) this;
		}

		/**
		 * Remove migration system in cluster
		 * @param arrayUID
		 * @return
		 */
		@Nonnull
		public T removeMigrationSystem(String arrayUID)
		{
			// Only links whose source is this UID are removed; links where it is the destination
			// stay.
			TPDFederatedSystem srcSystem = this.migrationSystemsMap.get(arrayUID);
			if (srcSystem != null)
			{
				Logger.getLogger(TPDFederationCluster.class).info("Remove migration source system " + srcSystem.getArrayName() + " from Federation " + this.getName());
				this.migrationSystemsMap.remove(arrayUID);
				for (Iterator<TPDFederationPeerLink> iterator = this.peerLinks.iterator(); iterator.hasNext();)
				{
					TPDFederationPeerLink peerLink = iterator.next();
					if (peerLink.getSrcArrayUID().equals(arrayUID))
					{
						iterator.remove();
					}
				}
			}
			
			return (T) this;
		}
		
		@Nonnull
		public T setPeerLinks(List<TPDFederationPeerLink> peerLinks)
		{
			// Null or empty clears the current list. Any other list is kept by reference, and
			// later add and iterator-removal calls act on it, so it must be modifiable.
			if (TPDCollectionUtil.nullOrEmpty(peerLinks))
			{
				this.peerLinks.clear();
			}
			else
			{
				this.peerLinks = peerLinks;
			}
			return (T) this;
		}
		

		@Nonnull
		public T clearState()
		{
			// Rebuilds every member and link with its state cleared through their builders.
			// Replacing values of existing keys while iterating entrySet is allowed for a HashMap,
			// because put on a key already present is not a structural change.
			for (Iterator<Map.Entry<String, TPDFederatedSystem>> iterator = this.federatedSystemsMap.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry<String, TPDFederatedSystem> entry = iterator.next();
				TPDFederatedSystem.Builder builder = TPDFederatedSystem.newBuilder(entry.getValue());
				builder.clearState();
				this.federatedSystemsMap.put(entry.getKey(), builder.build());
			}
			for (Iterator<Map.Entry<String, TPDMigrationSystem>> iterator = this.migrationSystemsMap.entrySet().iterator(); iterator.hasNext();)
			{
				Map.Entry<String, TPDMigrationSystem> entry = iterator.next();
				TPDMigrationSystem.Builder builder = TPDMigrationSystem.newBuilder(entry.getValue());
				builder.clearState();
				this.migrationSystemsMap.put(entry.getKey(), builder.build());
			}
			// Links are copied into a new list, which replaces the old one instead of being
			// mutated in place.
			List<TPDFederationPeerLink> updatedPeerLinks = new ArrayList<TPDFederationPeerLink>(this.peerLinks.size());
			for (TPDFederationPeerLink peerLink : this.peerLinks)
			{
				updatedPeerLinks.add(TPDFederationPeerLink.newBuilder(peerLink).clearState().build());
			}			
			this.peerLinks = updatedPeerLinks;
			return (T) this;
		}

		@Nonnull
		public T clearState(TPDFederatedSystem.Builder fedBuilder)
		{
			// Sets the given member builder to UNKNOWN before calling its own clearState, and
			// resets only links whose destination is that member; other links are reused
			// unchanged. The builder is not stored into the map here, so the caller has to add it
			// afterwards.
			fedBuilder.setOverallState(TPDOverallState.UNKNOWN);
			fedBuilder.clearState();
			List<TPDFederationPeerLink> updatedPeerLinks = new ArrayList<TPDFederationPeerLink>(this.peerLinks.size());
			for (TPDFederationPeerLink peerLink : this.peerLinks)
			{
				if (peerLink.getDstArrayUID().equals(fedBuilder.getArrayUID()))
				{
					updatedPeerLinks.add(TPDFederationPeerLink.newBuilder(peerLink).clearState().build());
				}
				else
				{
					updatedPeerLinks.add(peerLink);
				}
			}			
			this.peerLinks = updatedPeerLinks;
			return (T) this;		
		}

		@Override
		public String getName()
		{
			// Returns an empty string instead of null, so the log messages built from it never
			// print "null".
			if (this.name == null)
			{
				return "";
			}
			return this.name;
		}
		
		public boolean isShadowObject()
		{
			return this.shadowObject;
		}
		
		public String getFedUUID()
		{
			return fedUUID;
		}
		
		public List<TPDFederatedSystem> getFederatedSystems()
		{
			// Returns a new list that callers may change without affecting the builder, unlike
			// getPeerLinks, which returns the live list.
			return new ArrayList<TPDFederatedSystem>(federatedSystemsMap.values());
		}
		
		public TPDFederatedSystem getFederatedSystem(String arrayUID)
		{
			return federatedSystemsMap.get(arrayUID);
		}
		
		public Calendar getCreatedDateTime()
		{
			return createdDateTime;
		}
		
		public Calendar getLastMemberModified()
		{
			return lastMemberModified;
		}
		
		public List<TPDMigrationSystem> getMigrationSystems()
		{
			return new ArrayList<TPDMigrationSystem>(migrationSystemsMap.values());
		}
		
		public TPDMigrationSystem getMigrationSystem(String arrayUID)
		{
			return migrationSystemsMap.get(arrayUID);
		}
		
		public List<TPDFederationPeerLink> getPeerLinks()
		{
			// The live list: changes made through it alter the builder and the next build.
			return peerLinks;
		}
		
		public boolean containFedederatedSystem(String arrayUID)
		{
			return this.federatedSystemsMap.containsKey(arrayUID);
		}
		
		public boolean containMigrationSystem(String arrayUID)
		{
			return this.migrationSystemsMap.containsKey(arrayUID);
		}
		
		public List<TPDLpid> getPeerPorts(String arrayUID)
		{
			// Applies the same lookup as the snapshot's getPeerPorts to the builder's current
			// maps.
			TPDFederatedSystem federationSystem = federatedSystemsMap.get(arrayUID);
			if (federationSystem == null)
				federationSystem = migrationSystemsMap.get(arrayUID);
			if (federationSystem == null)
				return Collections.emptyList();
			List<TPDLpid> peerPorts = new ArrayList<TPDLpid>(2);
			if (federationSystem.getPeerPort() != null)
				peerPorts.add(federationSystem.getPeerPort().getPortLpid());
			if (federationSystem.getPeerPairedPort() != null)
				peerPorts.add(federationSystem.getPeerPairedPort().getPortLpid());
			return peerPorts;
		}	
		
		/**
		 * Get the FED port wwn of the specified array selected port lpid.
		 * @param portLpid
		 * @return
		 */
		public String getPortWWN(String arrayUID, TPDLpid portLpid)
		{
			// Applies the same port order and first-match rule as the snapshot's getPortWWN to the
			// builder's current maps.
			TPDFederatedSystem federationSystem = getFederatedSystem(arrayUID);
			if (federationSystem == null)
			{
				federationSystem = getMigrationSystem(arrayUID);
			}
			if (federationSystem == null)
			{
				return null;
			}
			TPDFederationPort federationPort = federationSystem.getHostPort();
			if (federationPort != null && federationPort.getPortLpid().equals(portLpid))
				return federationPort.getPortWWN();
			
			federationPort = federationSystem.getHostPairedPort();
			if (federationPort != null && federationPort.getPortLpid().equals(portLpid))
				return federationPort.getPortWWN();
			
			federationPort = federationSystem.getPeerPort();
			if (federationPort != null && federationPort.getPortLpid().equals(portLpid))
				return federationPort.getPortWWN();
			
			federationPort = federationSystem.getPeerPairedPort();
			if (federationPort != null && federationPort.getPortLpid().equals(portLpid))
				return federationPort.getPortWWN();
			
			return null;		
		}
		
		public String getOIUPortWWN(String arrayUID, String portName)
		{
			// Applies the same name matching as the snapshot's getOIUPortWWN, over the builder's
			// current migration members.
			TPDMigrationSystem migrationSystem = getMigrationSystem(arrayUID);
			if (migrationSystem == null)
			{
				return null;
			}
			TPDFederationPort federationPort = migrationSystem.getHostPort();
			if (federationPort != null && federationPort.getPortName() != null && federationPort.getPortName().equals(portName))
				return federationPort.getPortWWN();
			
			federationPort = migrationSystem.getHostPairedPort();
			if (federationPort != null && federationPort.getPortName() != null && federationPort.getPortName().equals(portName))
				return federationPort.getPortWWN();
			
			return null;		
		}
		
		public List<TPDFederationPeerLink> getPeerLinks(String srcArrayUID, String dstArrayUID)
		{
			// Applies the same wildcard rules as the snapshot's getPeerLinks to the builder's live
			// link list.
			List<TPDFederationPeerLink> peerPaths = new ArrayList<TPDFederationPeerLink>();
			if (srcArrayUID == null)
			{
				if (dstArrayUID == null)
				{
					return peerPaths;
				}
				for (TPDFederationPeerLink peerLink : this.peerLinks)
				{
					if (peerLink.getDstArrayUID().equals(dstArrayUID))
					{
						peerPaths.add(peerLink);
					}
				}			
			}
			else
			{
				if (dstArrayUID == null)
				{
					for (TPDFederationPeerLink peerLink : this.peerLinks)
					{
						if (peerLink.getSrcArrayUID().equals(srcArrayUID))
						{
							peerPaths.add(peerLink);
						}
					}				
				}
				else
				{
					for (TPDFederationPeerLink peerLink : this.peerLinks)
					{
						if (peerLink.getSrcArrayUID().equals(srcArrayUID) &&
							peerLink.getDstArrayUID().equals(dstArrayUID))
						{
							peerPaths.add(peerLink);
						}
					}	
				}
			}
			
			return peerPaths;
		}			
	
		// Derives eight virtual port WWNs by putting the virtual port number at character index 10.
		private List<TPDFederationPort> generateVirtualPorts(String portWWN, TPDLpid portLpid)
		{
			List<TPDFederationPort> vports = new ArrayList<TPDFederationPort>();
			for(int vportNumber=1; vportNumber<=8; vportNumber++)
			{
				// Each copy starts from the original string, so only index 10 differs between
				// them, holding '1' through '8' from Character.forDigit. A WWN shorter than 11
				// characters makes setCharAt throw StringIndexOutOfBoundsException. All eight
				// ports share the given LPID.
				StringBuilder newPortwwn = new StringBuilder(portWWN);
				newPortwwn.setCharAt(10, Character.forDigit(vportNumber,10));
				TPDFederationPort vport = TPDFederationPort.newBuilder()
									      .init(portLpid, newPortwwn.toString())
									      .build();	
				vports.add(vport);
			}
			return vports;
		}	
		
		private void addNewPeerLink(String srcArrayUID, String dstArrayUID, TPDFederationPort hostPort, TPDFederationPort peerPort)
		{
			// Does nothing when either UID or either port is missing, which is how absent port
			// pairs turn into skipped links.
			if (srcArrayUID == null || dstArrayUID == null || hostPort == null || peerPort == null)
			{
				return;
			}
			else
			{
				TPDFederationPeerLink.Builder peerLinkBuilder = null;
				// A host LPID that fails isValidNSP gives a link that carries the host port's name
				// and no virtual ports; otherwise the link gets eight virtual ports derived from
				// the peer port's WWN.
				if(!hostPort.getPortLpid().isValidNSP())
				{
					peerLinkBuilder = TPDFederationPeerLink.newBuilder().init(srcArrayUID, dstArrayUID,
							hostPort.getPortLpid(), peerPort.getPortLpid(), hostPort.getPortName());
				}
				else
				{
					peerLinkBuilder = TPDFederationPeerLink.newBuilder().init(srcArrayUID, dstArrayUID,
							hostPort.getPortLpid(), peerPort.getPortLpid());
					List<TPDFederationPort> virtualPorts =  generateVirtualPorts(peerPort.getPortWWN(), peerPort.getPortLpid());
					peerLinkBuilder.setVirtualPorts(virtualPorts);
				}
				TPDFederationPeerLink peerLink = peerLinkBuilder.build();
				// The link is dropped when the link's equals finds one already in the list, so
				// repeated adds for the same pairing keep a single entry.
				if (!this.peerLinks.contains(peerLink))
				{
					this.peerLinks.add(peerLink);
				}
			}
		}
	
	}
}
