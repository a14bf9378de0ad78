/*
 * Models an interface card in a drive cage. The card's ports sit on loop A or loop B, and its
 * health, speed and component lookups are all worked out from those ports. getOverallState picks
 * one connected port through findPort and getPort, then grades it in checkPortState, which also
 * checks the SFP on DC2 and DC4 cages. isPartOf and findComponent search the ports and, for DC2
 * ports, their SFPs. Setting locate or safe-to-remove also records a modification time.
 */
package com.zennoro.inform.data.cage;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDComponentState;
import com.zennoro.inform.data.base.TPDHpSaleableMfgObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.port.TPDFCPortSFP;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public abstract class TPDCageInterfaceCard extends TPDHpSaleableMfgObject {
	private static final long serialVersionUID = 1L;
	private TPDCageType cageType;
	private boolean loopA;
	private boolean loopB;
	/**
	 * Starts as a synchronized list, but setPorts can replace it with any list or with null, so
	 * readers check for null.
	 */
	private List<TPDCageInterfaceCardPort> ports;
	
	TPDComponentState fwState = null;

	protected TPDCageInterfaceCard () {
		this.cageType = TPDCageType.UNKNOWN;
		this.loopA = false;
		this.loopB = false;
		this.ports = Collections.synchronizedList (new ArrayList<TPDCageInterfaceCardPort> ());
	}

	protected TPDCageInterfaceCard (String UID, String parentUID) {
		super (UID, parentUID);

		this.cageType = TPDCageType.UNKNOWN;
		this.loopA = false;
		this.loopB = false;
		this.ports = Collections.synchronizedList (new ArrayList<TPDCageInterfaceCardPort> ());
	}	
	
	public void setCageType (TPDCageType cageType) {
		this.cageType = cageType;
	}
	
	public void setLoopA (boolean loopA) {
		this.loopA = loopA;
	}
	
	public void setLoopB (boolean loopB) {
		this.loopB = loopB;
	}

	public void setPorts (List<TPDCageInterfaceCardPort> ports) {
		this.ports = ports;
	}

	/**
	 * The card's state is always computed from its ports, so it cannot be set from outside.
	 */
	@Override
	public void setOverallState (TPDOverallState overallState) {
		throw new RuntimeException ("Not Supported");
	}

	/**
	 * The modification time is stamped before the flag changes. safeToRemove below does the same.
	 */
	@Override
	public void setLocateON (boolean locateON) {
		super.setAtlasModified (Calendar.getInstance ());
		this.locateON = locateON;
	}
	
	@Override
	public void setSafeToRemove (boolean safeToRemove) {
		super.setAtlasModified (Calendar.getInstance ());
		this.safeToRemove = safeToRemove;
	}
	
	/**
	 * The name is built from the numeric card id through the localized "Card.name" pattern.
	 */
	@Override
	public String getName () {
		return TPDI18N.formatWithBundle ("LOCALIZED_API", "Card.name", id);
	}
	
	public TPDCageType getCageType () {
		return cageType;
	}
	
	public boolean isLoopA () {
		return loopA;
	}
	
	public boolean isLoopB () {
		return loopB;
	}

	public List<TPDCageInterfaceCardPort> getPorts () {
		return ports;
	}
	
	public int getPortsCount () {
		return (ports == null) ? 0 : ports.size ();
	}
	
	/**
	 * Returns null when the card is not on the requested loop. Otherwise it returns the first port
	 * whose loop side and loop index both match.
	 */
	public TPDCageInterfaceCardPort getPort (boolean loopA, long loopIndex) {
		if ((loopA) && (this.loopA == false))
			return null;
		// Here loopB is the card's field, because the parameter shadows only loopA.
		if ((loopA == false) && (loopB == false))
			return null;
		
		if (ports != null) {
			for (TPDCageInterfaceCardPort port : ports) {
				if (port.getLoopA () == loopA) {
					if (port.getLoopIndex () == loopIndex)
						return port;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the first non-null port speed, replacing it whenever cardSpeed.compareTo(portSpeed)
	 * returns 1. It returns null when there are no ports or no speeds.
	 */
	public TPDXlatType getSpeed () {
		TPDXlatType cardSpeed = null;
		
		if (ports != null) {
			for (TPDBaseObject obj: ports) {
				TPDCageInterfaceCardPort port = (TPDCageInterfaceCardPort) obj;
				TPDXlatType portSpeed = port.getLinkSpeed ();
				
				if (portSpeed != null) {
					if (cardSpeed == null) {
						cardSpeed = portSpeed;
					} else {
						if (cardSpeed.compareTo (portSpeed) == 1)
							cardSpeed = portSpeed;
					}
				}
			}
		}
		
		return cardSpeed;
	}
	
	public TPDCageInterfaceCardPort findPort (boolean loopA) {
		if ((loopA) && (this.loopA == false))
			return null;
		if ((loopA == false) && (loopB == false))
			return null;
		
		// Loop indexes are tried from 0 up to the total port count minus one. A port whose index
		// is at or above that count is never found here.
		int portsCount = getPortsCount ();
		
		for (int i = 0; i < portsCount; i++) {
			TPDCageInterfaceCardPort port = getPort (loopA, i);
			if (port != null) {
				// A port counts only if it has a node port, so the first connected port on the
				// loop is returned.
				if (port.getNodePort () != null) {
					return port;
				}
			}
		}
		
		return null;
	}
	
	public TPDComponentState getFWState () {
		return fwState;
	}

	public void setFWState (TPDComponentState fwState) {
		this.fwState = fwState;
	}
	
	/**
	 * Always returns an empty list, so the card itself adds no descriptions.
	 */
	public List<String> getComponentsStatesDescr () {
		return Collections.synchronizedList (new ArrayList<String> ());
	}
	
	@Override
	public TPDOverallState getOverallState () {
		TPDOverallState state = TPDOverallState.UNKNOWN;
		
		// On DC2 and DC4 cages, card 0 uses its loopA flag, and other cards use the inverse of
		// loopB. Example: card 1 with loopB true calls findPort(false) and checks a loop B port.
		if ((cageType == TPDCageType.DC2) || (cageType == TPDCageType.DC4)) {
			TPDCageInterfaceCardPort port = null;
			
			if (id == 0)
				port = findPort (loopA);
			else
				port = findPort (!loopB);
			
			state = checkPortState (port);
		} else {
			TPDCageInterfaceCardPort port = findPort (loopA);
			state = checkPortState (port);
		} 

		return state;
	}

	@Override
	public boolean getLocateON () {
		return locateON;
	}
	
	@Override
	public boolean getSafeToRemove () {
		return safeToRemove;
	}

	/**
	 * Grades a port as follows: no port gives UNKNOWN, a port without a node port gives FAILED,
	 * and a DC2 or DC4 port whose SFP is not NORMAL gives DEGRADED. Anything else is NORMAL.
	 */
	private TPDOverallState checkPortState (TPDCageInterfaceCardPort port) {
		if (port == null)
			return TPDOverallState.UNKNOWN;
		
		if (port != null) {
			if (port.getNodePort () == null) {
				return TPDOverallState.FAILED;
			}
		}
		
		if ((cageType == TPDCageType.DC2) || (cageType == TPDCageType.DC4)) {
			// On DC2 and DC4 cages every port is expected to be a TPDCageInterfaceCardPortDC2, or
			// this cast fails.
			TPDCageInterfaceCardPortDC2 portDC2 = (TPDCageInterfaceCardPortDC2) port;
			TPDFCPortSFP sfp = portDC2.getSFP ();
			
			if (sfp != null) {
				if (sfp.getOverallState () != TPDOverallState.NORMAL)
					return TPDOverallState.DEGRADED;
			}
		}
		
		return TPDOverallState.NORMAL;
	}
	
	/**
	 * component must not be null, because its UID is read directly.
	 */
	public boolean isPartOf (TPDBaseObject component) {
		return isPartOf (component.getUID ());
	}	
	
	/**
	 * True when compUID matches a port, or, for a DC2 port, its SFP or anything the SFP reports as
	 * its own part.
	 */
	public boolean isPartOf (String compUID) {
		if (ports != null) {
			for (TPDBaseObject obj: ports) {
				if (TPDStringUtil.nonNullEquals (obj.getUID (), compUID))
					return true;

				if (obj instanceof TPDCageInterfaceCardPortDC2) {
					TPDCageInterfaceCardPortDC2 dc2 = (TPDCageInterfaceCardPortDC2) obj;
					TPDFCPortSFP sfp = dc2.getSFP ();
					if (sfp != null) {
						if (TPDStringUtil.nonNullEquals (sfp.getUID (), compUID))
							return true;
						else if (sfp.isPartOf (compUID))
							return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * The caller chooses T through an unchecked cast, so a wrong choice fails with
	 * ClassCastException where the result is used.
	 */
	public <T extends TPDBaseObject> T findComponent (String compUID) {
		if (ports != null) {
			for (TPDCageInterfaceCardPort port: ports) {
				if (TPDStringUtil.nonNullEquals (port.getUID (), compUID))
					return (T) port;
				
				if (port instanceof TPDCageInterfaceCardPortDC2) {
					TPDCageInterfaceCardPortDC2 dc2Port = (TPDCageInterfaceCardPortDC2) port;
					TPDFCPortSFP sfp = dc2Port.getSFP ();
					if (sfp != null) {
						if (TPDStringUtil.nonNullEquals (sfp.getUID (), compUID))
							return (T) sfp;

						// Lets the search go one level deeper, into the SFP's own components.
						T sfpComp = sfp.findComponent (compUID);
						if (sfpComp != null)
							return sfpComp;
					}
				}
			}
		}
		
		return null;
	}
	
	@Override
	public boolean equalProperties (Object obj) {
		if (obj == null)
			return false;
		
		if (obj instanceof TPDCageInterfaceCard == false)
			return false;
		
		if (super.equalProperties (obj) == false)
			return false;
		
		TPDCageInterfaceCard other = (TPDCageInterfaceCard) obj;

		/* comparing the properties */
		if (this.cageType.equals (other.cageType) == false)
			return false;
		if (this.loopA != other.loopA)
			return false;
		if (this.loopB != other.loopB)
			return false;
		if (this.locateON != other.locateON)
			return false;
		if (this.safeToRemove != other.safeToRemove)
			return false;
		// The port lists are compared with TPDCompareUtil, which also has to handle a port list
		// that is null.
		if (TPDCompareUtil.equalProperties (this.ports, other.ports) == false)
			return false;
		
		return true;
	}	
}
