/*
 * Holds one federation member as plain strings: a name, an array UID, the names of its host and
 * peer ports, and a SmartSAN zoning flag. It can be built from a TPDFedSystem, which keeps only
 * each port's name, and TPDFedSystem has a matching constructor going back the other way. Equality
 * checks all five fields. Ordering goes by name, then array UID, then the zoning flag, and falls
 * back to hash codes.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.data.util.TPDCompareUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDFedMember implements Comparable, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String arrayUID;
	private List<String> hostPorts;
	private List<String> peerPorts;
	private boolean isSmartSanZoned = false;

	public TPDFedMember() {
	}

	public TPDFedMember(String name, String arrayUID,
			List<String> hostPorts, List<String> peerPorts,
			boolean isSmartSanZoned) {
		this.name = name;
		this.arrayUID = arrayUID;
		this.hostPorts = hostPorts;
		this.peerPorts = peerPorts;
		this.isSmartSanZoned = isSmartSanZoned;
	}

	/**
	 * Copies identity and zoning from the system, then reduces each TPDFedPortInfo to its name. A
	 * null port list on the system stays null here rather than becoming empty.
	 */
	public TPDFedMember(TPDFedSystem fedSystem) {
		this(fedSystem.getName(), fedSystem.getArrayUID(), null,
				null, fedSystem.getIsSmartSanZoned());

		if(fedSystem.getHostPorts() != null) {
			this.hostPorts = new ArrayList<String>(fedSystem.getHostPorts().size());

			for(TPDFedPortInfo portInfo : fedSystem.getHostPorts()) {
				this.hostPorts.add(portInfo.getName());
			}
		}

		if(fedSystem.getPeerPorts() != null) {
			this.peerPorts = new ArrayList<String>(fedSystem.getPeerPorts().size());

			for(TPDFedPortInfo portInfo : fedSystem.getPeerPorts()) {
				this.peerPorts.add(portInfo.getName());
			}
		}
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

	public List<String> getHostPorts() {
		return hostPorts;
	}

	public void setHostPorts(List<String> hostPorts) {
		this.hostPorts = hostPorts;
	}

	public List<String> getPeerPorts() {
		return peerPorts;
	}

	public void setPeerPorts(List<String> peerPorts) {
		this.peerPorts = peerPorts;
	}

	public boolean getIsSmartSanZoned() {
		return isSmartSanZoned;
	}

	public void setIsSmartSanZoned(boolean isSmartSanZoned) {
		this.isSmartSanZoned = isSmartSanZoned;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == null)
			return false;

		if(!(obj instanceof TPDFedMember))
			return false;

		TPDFedMember other = (TPDFedMember) obj;

		if(!StringUtils.equals(name, other.name))
			return false;

		if(!StringUtils.equals(arrayUID, other.arrayUID))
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
		// A true flag adds 0 and false adds 1. With a null name, a null UID and a false flag, the
		// running value goes 31, then 961, then 29792 before any ports are added.
		result = prime * result + ((isSmartSanZoned) ? 0 : 1);

		// Port hashes are summed, so the result does not depend on the order of ports within
		// either list. Null and empty lists add nothing.
		if(hostPorts != null && !hostPorts.isEmpty()) {
			for(String hostPort : hostPorts) {
				result += hostPort.hashCode();
			}
		}

		if(peerPorts != null && !peerPorts.isEmpty()) {
			for(String peerPort : peerPorts) {
				result += peerPort.hashCode();
			}
		}

		return result;
	}

	@Override
	public int compareTo(Object obj) {
		if(obj == null || !(obj instanceof TPDFedMember))
			return -1;

		TPDFedMember other = (TPDFedMember) obj;

		// Checking equals first makes compareTo return 0 for any pair that equals reports as
		// equal, before the field-by-field ordering below.
		if(this.equals(other))
			return 0;

		int result = this.name.compareTo(other.name);

		if(result != 0) {
			return result;
		}

		result = this.arrayUID.compareTo(other.arrayUID);

		if(result != 0) {
			return result;
		}

		// Differing zoning flags give 1 whichever side has the flag set.
		if(this.isSmartSanZoned != other.isSmartSanZoned)
			return 1;

		// Members that differ only in ports are ordered by hash code, which gives 0 for unequal
		// members whose hashes collide.
		return Integer.compare(hashCode(), other.hashCode());
	}
}
