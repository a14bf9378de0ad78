/*
 * Mutable model of a Fibre Channel port. It adds to the SAS port the node and partner WWNs,
 * translated capability values, a persona number and optional RCFC and FCoE child objects. Callers
 * fill it through plain setters. The predicates classify the port from the config mode, connection
 * type and connected-device fields inherited from the parent. Child lookups ask the parent first
 * and then match the RCFC and FCoE objects by UID, and equalProperties compares every field except
 * the virtual port list.
 */
package com.zennoro.inform.data.port;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDStringUtil;

import java.math.BigInteger;
import java.util.List;

public class TPDFCPort extends TPDSASPort {
	private static final long serialVersionUID = 1L;

	private BigInteger nodeWWN;
	private BigInteger partnerPortWWN;
	private BigInteger partnerNodeWWN;
	private TPDXlatType class2Support;
	private TPDXlatType vcn;
	private TPDXlatType uniqueNodeWWN;
	/**
	 * Numeric persona, compared by value in equalProperties. isRcfcInitAllowed checks it against
	 * 17 for connection types other than point and against 16 for point.
	 */
	protected short persona;
	private boolean personaModified;
	private TPDRCFCData rcfc; 
	private TPDFCoEData fcoe;
	/**
	 * Package-private and left out of equalProperties. The getter returns the stored list itself,
	 * so changes made through it alter this port.
	 */
	List<TPDVirtPort> virtPorts;
	private TPDZone zone;
	
	public TPDFCPort() {
		super();
	}
	
	public TPDFCPort (String uid, String parentUID) {
		super(uid, parentUID);
	}

	public void setNodeWWN(final BigInteger nodeWWN) {
		this.nodeWWN = nodeWWN;
	}

	public void setPartnerPortWWN(final BigInteger partnerPortWWN) {
		this.partnerPortWWN = partnerPortWWN;
	}

	public void setPartnerNodeWWN(final BigInteger partnerNodeWWN) {
		this.partnerNodeWWN = partnerNodeWWN;
	}

	public void setClass2Support(final TPDXlatType class2Support) {
		this.class2Support = class2Support;
	}

	public void setVCN (final TPDXlatType vcn) {
		this.vcn = vcn;
	}

	public void setUniqueNodeWWN(final TPDXlatType uniqueNodeWWN) {
		this.uniqueNodeWWN = uniqueNodeWWN;
	}
	
	public void setPersona(final short persona) {
		this.persona = persona;
	}
	
	public void setPersonaModified(final boolean personaModified) {
		this.personaModified = personaModified;
	}
	
	public void setRCFC(final TPDRCFCData rcfc) {
		this.rcfc = rcfc;
	}
	
	public void setFCoE(final TPDFCoEData fcoe) {
		this.fcoe = fcoe;
	}

	public void setVirtPorts(final List<TPDVirtPort> virtPorts) {
		this.virtPorts = virtPorts;
	}
	
	public void setZone(final TPDZone zone) {
		this.zone = zone;
	}
	
	public BigInteger getNodeWWN () {
		return nodeWWN;
	}

	public BigInteger getPartnerPortWWN () {
		return partnerPortWWN;
	}

	public BigInteger getPartnerNodeWWN () {
		return partnerNodeWWN;
	}
	
	public TPDXlatType getClass2Support () {
		return class2Support;
	}
	
	public TPDXlatType getVCN() {
		return vcn;
	}

	public TPDXlatType getUniqueNodeWWN () {
		return uniqueNodeWWN;
	}

	public short getPersona() {
		return persona;
	}
	
	public boolean getPersonaModified() {
		return personaModified;
	}

	public TPDRCFCData getRCFC() {
		return rcfc;
	}
	
	public TPDFCoEData getFCoE() {
		return fcoe;
	}

	public List<TPDVirtPort> getVirtPorts() {
		return virtPorts;
	}
	
	public TPDZone getZone() {
		return zone;
	}
	
	// Specific Attributes
	public boolean isRcfcInitAllowed() {
		// The checks run in order and the first one that applies decides. An existing RCFC object
		// allows init only while it is new. Otherwise a unique node WWN requires RCFC config mode.
		// Otherwise a connection type gates on persona. With none of these set the result is true.
		// Example: no rcfc, no uniqueNodeWWN, connection type "loop" and persona 16 gives false,
		// because a non-point type needs 17.
		if (rcfc != null) {
			if (rcfc.isNew()) {
				return true;
			}		
			
			return false;			
		} else if (uniqueNodeWWN != null) {
			if (!isConfigModeRCFC()) {
				return false;
			}
		} else if (connectionType != null) {
			final String connType = connectionType.getShortDescription();
			if (!TPDStringUtil.nonNullEqualsIgnoreCase("point", connType)) {
				if (persona != 17) {
					return false;
				}
			} else {
				// Reached only for a "point" description. Persona 16 is then required unless the
				// description also matches "loop".
				if (!TPDStringUtil.nonNullEqualsIgnoreCase("loop", connType)) {
					if (persona != 16) {					
						return false;
					}
				}				
			}
		}

		return true;
	}

	public boolean isConfigModeRCFC() {
		// A null config mode counts as not RCFC, so a port with a unique node WWN and no config
		// mode is refused RCFC init.
		if (configMode == null) {
			return false;
		}

		final String cfgMode = configMode.getShortDescription();
		if (!TPDStringUtil.nonNullEqualsIgnoreCase("rcfc", cfgMode)) {
			return false;
		}

		return true;
	}

	public boolean isConfigModePeer() {
		if (configMode == null) {
			return false;
		}

		final String cfgMode = configMode.getShortDescription();
		if (!TPDStringUtil.nonNullEqualsIgnoreCase("peer", cfgMode)) {
			return false;
		}

		return true;
	}
	
	public boolean isPMPort() {
		if (connectionType == null) {
			return false;
		}
		
		// A port with a connection type but no connected device is not a PM port.
		if (getDeviceConnected() == null) {
			return false;
		}
		// Requires peer config mode, a point connection, and a connected device described as
		// inserv, peer or free. If any one of these fails, the result is false.
		return isConfigModePeer() && connectionType.equalDescription("point", true)
				&& (deviceConnected.equalDescription("inserv", true)
						|| deviceConnected.equalDescription("peer", true)
						|| deviceConnected.equalDescription("free", true));
	}
	
	public boolean isConfigModeHost() {
		if (configMode == null) {
			return false;
		}

		final String cfgMode = configMode.getShortDescription();
		return TPDStringUtil.nonNullEqualsIgnoreCase("host", cfgMode);

	}
	
	// Children
	public boolean isPartOf(final TPDBaseObject component) {
		// Delegates to the UID overload; a null component throws NullPointerException.
		return isPartOf(component.getUID());		
	}

	@Override
	public boolean isPartOf(final String compUID) {
		
		// Parent containment is checked first, so a UID matched there wins before the RCFC and
		// FCoE children are compared.
		if (super.isPartOf(compUID)) {
			return true;
		}
		
		if (rcfc != null && TPDStringUtil.nonNullEquals(rcfc.getUID(), compUID)) {
			return true;
		}

		if (fcoe != null && TPDStringUtil.nonNullEquals(fcoe.getUID(), compUID)) {
			return true;
		}

		return false;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends TPDBaseObject> T findComponent(final String compUID) {
		
		// The parent's match takes precedence. The casts below are unchecked, so a caller
		// expecting the wrong subtype gets a ClassCastException only where the result is used.
		T inherited = super.findComponent(compUID);
		if (inherited != null) {
			return inherited;
		}
		
		if (rcfc != null && TPDStringUtil.nonNullEquals(rcfc.getUID(), compUID)) {
			return (T)rcfc;
		}
		
		if (fcoe != null && TPDStringUtil.nonNullEquals(fcoe.getUID(), compUID)) {
			return (T)fcoe;
		}

		return null;
	}
	
	@Override
	public boolean equalProperties(final Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof TPDFCPort)) {
			return false;
		}

		if (!super.equalProperties(obj)) {
			return false;
		}

		final TPDFCPort other = (TPDFCPort) obj;

		if (!TPDCompareUtil.equals(nodeWWN, other.nodeWWN)) {
			return false;
		}

		if (!TPDCompareUtil.equals(partnerNodeWWN, other.partnerNodeWWN)) {
			return false;
		}

		if (!TPDCompareUtil.equals(partnerPortWWN, other.partnerPortWWN)) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(class2Support, other.class2Support)) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(vcn, other.vcn)) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(uniqueNodeWWN, other.uniqueNodeWWN)) {
			return false;
		}

		if (persona != other.persona) {
			return false;
		}
		
		if (personaModified != other.personaModified) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(rcfc, other.rcfc)) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(fcoe, other.fcoe)) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(zone, other.zone)) {
			return false;
		}

		// Virt ports are not compared since they are children

		return true;
	}

}
