package com.zennoro.inform.data.cage;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.math.BigInteger;

/**
 * Defines the properties of a cage interface card port.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, include = JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDCageInterfaceCardPort extends TPDNoStateBaseObject {
	private static final long serialVersionUID = 1L;
	
	private TPDCageType cageType = TPDCageType.UNKNOWN;
	
	private boolean loopA = false;
	/**
	 * -1 is the loop index until one is set, so getName gives "A-1" or "B-1" before then.
	 */
	private int loopIndex = -1;
	
	private BigInteger portWWN = null;
	private TPDLpid nodePort = null;
	private TPDXlatType linkSpeed = null;
	
	private TPDCageInterfaceCardPortSFP sfp = null;
	
	/**
	 * Default constructor.
	 */
	public TPDCageInterfaceCardPort() {
		super();
	}

	/**
	 * Constructor.
	 * @param UID - Component Unique ID
	 * @param parentUID - Parent Component Unique ID (e.g. interface card)
	 */
	public TPDCageInterfaceCardPort(String UID, String parentUID) {
		super(UID, parentUID);
	}

	/**
	 * Sets the cage type. For more information see {@link TPDCageType}.
	 * @param pCageType - cage type
	 */
	public void setCageType(TPDCageType pCageType){
		cageType = pCageType;
	}
	
	/**
	 * Sets if this port is on loop A.
	 * @param inloopA - loop A
	 */
	public void setLoopA(boolean inloopA){
		loopA = inloopA;
	}
	
	/**
	 * Sets the interface card port loop index.
	 * @param inloopIndex - loop index
	 */
	public void setLoopIndex(int inloopIndex){
		loopIndex = inloopIndex;
	}
	
	/**
	 * Sets the World Wide Name (WWN) of the interface card port.
	 * @param inportWWN - cage port WWN
	 */
	public void setPortWWN(BigInteger inportWWN){
		portWWN = inportWWN;
	}
	
	/**
	 * Sets the node port. For more information see {@link TPDLpid}.
	 * @param inNodePort - cage node port
	 */
	public void setNodePort(TPDLpid inNodePort){
		nodePort = inNodePort;
	}
	
	/**
	 * Sets the link speed for the interface card port.
	 * For more information see {@link TPDXlatType}.
	 * @param inLinkSpeed - link speed
	 */
	public void setLinkSpeed(TPDXlatType inLinkSpeed){
		linkSpeed = inLinkSpeed;
	}
	
	/**
	 * Gets the cage type. For more information see {@link TPDCageType}.
	 * @return cage type
	 */
	public TPDCageType getCageType(){
		return cageType;
	}
	
	/**
	 * Gets if this port is on loop A.
	 * @return flag representing loop, if it is loop A or B.
	 */
	public boolean getLoopA(){
		return loopA;
	}

	/**
	 * Gets the interface card loop index.
	 * @return interface card loop index
	 */
	public int getLoopIndex(){
		return loopIndex;
	}
	
	/**
	 * Gets the World Wide Name (WWN) of the interface card port.
	 * @return interface card port WWN
	 */
	public BigInteger getPortWWN(){
		return portWWN;
	}
	
	/**
	 * Gets the node port. For more information see {@link TPDLpid}.
	 * @return cage node port
	 */
	public TPDLpid getNodePort(){
		return nodePort;
	}

	/**
	 * Gets the link speed for the interface card port.
	 * For more information see {@link TPDXlatType}.
	 * @return cage link speed
	 */
	public TPDXlatType getLinkSpeed(){
		return linkSpeed;
	}

	@Override
	public String getName(){
		StringBuilder buf = new StringBuilder();
		// The name is the loop letter followed by the index. Example: loop A with index 3 gives
		// "A3".
		if(loopA){
			buf.append('A');
		} else {
			buf.append('B');
		}
		buf.append(loopIndex);
		return buf.toString();
	}
	
	/**
	 * Gets the SFP information for the port.
	 * @return interface card port SFP
	 */	
	public TPDCageInterfaceCardPortSFP getSFP(){
		return sfp;
	}
	
	/**
	 * Sets the SFP information for the port.
	 * @param sfp - interface card port SFP
	 */	
	public void setSFP(TPDCageInterfaceCardPortSFP sfp){
		this.sfp = sfp;
	}
	
	@Override
	public boolean equalProperties(Object aObject){

		if (aObject == null){
			return false;
		}

		// Subclass ports pass this check, so their own fields are checked in their overrides after
		// this one.
		if (!(aObject instanceof TPDCageInterfaceCardPort)) {
			return false;
		}

		if (!super.equalProperties(aObject)){
			return false;
		}

		TPDCageInterfaceCardPort other = (TPDCageInterfaceCardPort) aObject;

		if (this.cageType != other.cageType) {
			return false;
		}

		if (this.loopA != other.loopA) {
			return false;
		}

		if (this.loopIndex != other.loopIndex) {
			return false;
		}

		// portWWN is a BigInteger, so it is compared through TPDCompareUtil.equals and not by
		// identity.
		if (!TPDCompareUtil.equals(this.portWWN, other.portWWN)) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.nodePort, other.nodePort)) {
			return false;
		}

		if (!TPDCompareUtil.equalProperties(this.linkSpeed, other.linkSpeed)) {
			return false;
		}

		// locateON is inherited and compared directly. sfp is not compared here, although the DC2
		// port checks it.
		if (this.locateON != other.locateON) {
			return false;
		}
		
		return true;
	}

}
