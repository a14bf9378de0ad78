/*
 * Holds one federation system: a name, an array UID, a type, host and peer port details as
 * TPDFedPortInfo lists, a creation time in milliseconds and a SmartSAN zoning flag. Several
 * constructors chain into the seven-argument list constructor. The port-pair and cluster-member
 * constructors turn TPDFederationPortPair values into port info lists through
 * TPDFederationManagerUtil.getPortInfos, tagging them "host" or "peer". The class converts to and
 * from TPDFedMember, serializes itself to JSON, and defines equality, hashing and ordering, none
 * of which looks at the creation time.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.api.internal.util.TPDFederationManagerUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.federation.op.TPDCreateClusterMember;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.map.ObjectMapper;

public class TPDFedSystem implements Comparable, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Type given to systems built from only a name and UID, or from a TPDFedMember.
	 */
	private static final String FED_TYPE = "FED";

	private String name;
	private String arrayUID;
	private String type;
	private List<TPDFedPortInfo> hostPorts;
	private List<TPDFedPortInfo> peerPorts;
	/**
	 * Milliseconds taken from the Calendar passed to a constructor, or 0 when none is given.
	 */
	private long createdDateTime = 0;
	private boolean isSmartSanZoned = false;

	public TPDFedSystem() {

	}

	public TPDFedSystem(String name, String arrayUID) {
		// Ports stay null, and creation time becomes 0 because the Calendar is null. The casts
		// select the list overload over the port-pair one, since a bare null would match both
		// seven-argument constructors.
		this(name, arrayUID, FED_TYPE, (List<TPDFedPortInfo>)null, (List<TPDFedPortInfo>)null, null, false);
	}

	public TPDFedSystem(String name, String arrayUID, String type,
			List<TPDFedPortInfo> hostPorts, List<TPDFedPortInfo> peerPorts, Calendar createdDateTime) {
		this(name, arrayUID, type, hostPorts, peerPorts, createdDateTime, false);
	}

	public TPDFedSystem(String name, String arrayUID, String type,
			List<TPDFedPortInfo> hostPorts, List<TPDFedPortInfo> peerPorts, Calendar createdDateTime,
			boolean isSmartSanZoned) {
		this.name = name;
		this.arrayUID = arrayUID;
		this.type = type;
		this.hostPorts = hostPorts;
		this.peerPorts = peerPorts;
		this.isSmartSanZoned = isSmartSanZoned;

		if(createdDateTime == null) {
			this.setCreatedDateTime(0);
		} else {
			this.setCreatedDateTime(createdDateTime.getTimeInMillis());
		}
	}

	public TPDFedSystem(String name, String arrayUID, String type,
			TPDFederationPortPair hostPortPair, TPDFederationPortPair peerPortPair,
			Calendar createdDateTime, boolean isSmartSanZoned) {
		this(name, arrayUID, type, (List<TPDFedPortInfo>)null, (List<TPDFedPortInfo>)null, createdDateTime, isSmartSanZoned);

		// The lists are built after chaining and overwrite the nulls passed to the list
		// constructor.
		this.hostPorts = TPDFederationManagerUtil.getPortInfos(hostPortPair, "host");
		this.peerPorts = TPDFederationManagerUtil.getPortInfos(peerPortPair, "peer");
	}

	public TPDFedSystem(TPDCreateClusterMember clusterMember, Calendar createdDateTime) {
		this(clusterMember, createdDateTime, false);
	}

	public TPDFedSystem(TPDCreateClusterMember clusterMember, Calendar createdDateTime, boolean isSmartSanZoned) {

		// Starts from the pairs as given. For any member type other than the "OIU" literal, each
		// pair may be replaced by ports looked up in the member's storage array.
		TPDFederationPortPair hostPortPair = clusterMember.getHostPortPair();
		TPDFederationPortPair peerPortPair = clusterMember.getPeerPortPair();

		//Resolve the port pairs against the ports of the member's storage array
		if(!clusterMember.getMemberType().equals("OIU")) {
			TPDStorageArray stArray = clusterMember.getStorageArray();

			// The host pair is replaced only when both its port and its paired port are found by
			// LPID in the array. If either one is null or not found, the cluster member's own pair
			// is kept.
			if(clusterMember.getHostPortPair() != null) {
				TPDPort hPort = null;
				TPDPort hPPort = null;

				if(clusterMember.getHostPortPair().getPort() != null) {
					TPDLpid hPortLpid = clusterMember.getHostPortPair().getPort().getLpid();
				    hPort = stArray.findPort(hPortLpid);
				}

				if(clusterMember.getHostPortPair().getPairedPort() != null) {
					TPDLpid hPPortLpid = clusterMember.getHostPortPair().getPairedPort().getLpid();
				    hPPort = stArray.findPort(hPPortLpid);
				}

				if(hPort != null && hPPort != null) {
					hostPortPair = new TPDFederationPortPair(hPort, hPPort);
				}
			}

			// Peer ports follow the same rule: both LPIDs must resolve, or the given pair stays.
			if(clusterMember.getPeerPortPair() != null) {
				TPDPort pPort = null;
				TPDPort pPPort = null;

				if(clusterMember.getPeerPortPair().getPort() != null) {
					TPDLpid pPortLpid = clusterMember.getPeerPortPair().getPort().getLpid();
				    pPort = stArray.findPort(pPortLpid);
				}

				if(clusterMember.getPeerPortPair().getPairedPort() != null) {
					TPDLpid pPPortLpid = clusterMember.getPeerPortPair().getPairedPort().getLpid();
				    pPPort = stArray.findPort(pPPortLpid);
				}

				if(pPort != null && pPPort != null) {
					peerPortPair = new TPDFederationPortPair(pPort, pPPort);
				}
			}
		}

		// Fields are assigned here rather than by chaining, because the pairs must be resolved
		// first. The type is the member's own type, not FED.
		this.name = clusterMember.getName();
		this.arrayUID = clusterMember.getArrayUID();
		this.type = clusterMember.getMemberType();
		this.hostPorts = TPDFederationManagerUtil.getPortInfos(hostPortPair, "host");
		this.peerPorts = TPDFederationManagerUtil.getPortInfos(peerPortPair, "peer");
		this.isSmartSanZoned = isSmartSanZoned;

		if(createdDateTime == null) {
			this.setCreatedDateTime(0);
		} else {
			this.setCreatedDateTime(createdDateTime.getTimeInMillis());
		}
	}

	/**
	 * Keeps only the name, UID and zoning flag from the member. Both port lists are left null, the
	 * type is FED and the creation time is 0.
	 */
	public TPDFedSystem(TPDFedMember fedMember) {
		this(fedMember.getName(), fedMember.getArrayUID(), FED_TYPE,
				(List<TPDFedPortInfo>)null, (List<TPDFedPortInfo>)null, null, fedMember.getIsSmartSanZoned());
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArrayUID() {
		return arrayUID;
	}

	public void setArrayUID(String arrayUID) {
		this.arrayUID = arrayUID;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<TPDFedPortInfo> getHostPorts() {
		return hostPorts;
	}

	public void setHostPorts(List<TPDFedPortInfo> hostPorts) {
		this.hostPorts = hostPorts;
	}

	public List<TPDFedPortInfo> getPeerPorts() {
		return peerPorts;
	}

	public void setPeerPorts(List<TPDFedPortInfo> peerPorts) {
		this.peerPorts = peerPorts;
	}

	public long getCreatedDateTime() {
		return createdDateTime;
	}

	public void setCreatedDateTime(long createdDateTime) {
		this.createdDateTime = createdDateTime;
	}

	public boolean getIsSmartSanZoned() {
		return isSmartSanZoned;
	}

	public void setIsSmartSanZoned(boolean isSmartSanZoned) {
		this.isSmartSanZoned = isSmartSanZoned;
	}

	/**
	 * Serializes through a Jackson ObjectMapper built on each call. Any exception is swallowed and
	 * null is returned, so callers must handle null.
	 */
	public String toJsonString() {
		String jsonString = null;

		try {
			ObjectMapper objectMapper = new ObjectMapper();

			jsonString = objectMapper.writeValueAsString(this);
		} catch (Exception e) {
			jsonString = null;
		}

		return jsonString;
	}


	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;

		if(!(obj instanceof TPDFedSystem))
			return false;

		TPDFedSystem other = (TPDFedSystem) obj;

		if(!StringUtils.equals(name, other.name))
			return false;

		if(!TPDStringUtil.nonNullEquals(arrayUID, other.arrayUID))
			return false;

		if(!StringUtils.equals(type, other.type))
			return false;

		if(!TPDCompareUtil.equals(hostPorts, other.hostPorts))
			return false;

		if(!TPDCompareUtil.equals(peerPorts, other.peerPorts))
			return false;

		if(isSmartSanZoned != other.getIsSmartSanZoned())
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((name == null) ? 0 : name.hashCode());
		result = prime	* result + ((arrayUID == null) ? 0 : arrayUID.hashCode());
		// Type is compared in equals but not hashed, so systems that differ only in type share a
		// hash. As in TPDFedMember, true adds 0 and false adds 1, and port info hashes are summed
		// without regard to order.
		result = prime * result + ((isSmartSanZoned) ? 0 : 1);

		if(hostPorts != null && !hostPorts.isEmpty()) {
			for(TPDFedPortInfo portInfo : hostPorts) {
				result += portInfo.hashCode();
			}
		}

		if(peerPorts != null && !peerPorts.isEmpty()) {
			for(TPDFedPortInfo portInfo : peerPorts) {
				result += portInfo.hashCode();
			}
		}

		return result;
	}

	@Override
	public int compareTo(Object obj) {
		if(obj == null || !(obj instanceof TPDFedSystem))
			return -1;

		TPDFedSystem other = (TPDFedSystem) obj;

		// Equal systems return 0 before any field is compared.
		if(this.equals(other))
			return 0;

		int result = 0;

		// Null names sort after non-null ones. Two null names count as a tie, and ordering moves
		// on to the array UID.
		if(this.name == null && other.name == null) {
			result = 0;
		} else if(this.name != null && other.name == null) {
			result = -1;
		} else if(this.name == null && other.name != null) {
			result = 1;
		} else {
			result = this.name.compareTo(other.name);
		}

		if(result != 0) {
			return result;
		}

		result = this.arrayUID.compareTo(other.arrayUID);

		if(result != 0) {
			return result;
		}

		result = this.type.compareTo(other.type);

		if(result != 0) {
			return result;
		}

		// Differing zoning flags give 1 whichever side has the flag set. Systems that differ only
		// in ports are then ordered by hash code.
		if(this.isSmartSanZoned != other.isSmartSanZoned)
			return 1;

		return Integer.compare(hashCode(), other.hashCode());
	}
}
