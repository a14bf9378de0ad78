/*
 * Models one disk in a drive cage, holding its cage type, WWN, position, temperature and two loop
 * connections, and derives a health state from those loops. Both getOverallState and
 * getComponentsStatesDescr go through the overridable getLoopOverallState, so a subclass can
 * change the loop rule in one place. equalProperties compares field by field after the parent's
 * check.
 */
package com.zennoro.inform.data.cage;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDDiskPosition;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.util.TPDCompareUtil;
import com.zennoro.inform.util.TPDI18N;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, include=JsonTypeInfo.As.PROPERTY, property="@class")
public class TPDCageDisk extends TPDNoStateNoIdBaseObject {
	private static final long serialVersionUID = 1L;
	private TPDCageType cageType;
	private BigInteger wwn;
	private TPDDiskPosition position;
	/**
	 * Holds -1 until setTemp is called, so -1 means no reading rather than a real temperature.
	 */
	private short temp;
	/**
	 * Both loops start as null and must be set before any state is asked for, because
	 * getLoopOverallState reads them directly.
	 */
	private TPDCageDiskLoop loopA;
	private TPDCageDiskLoop loopB;

	public TPDCageDisk () {
		this.cageType = TPDCageType.UNKNOWN;
		this.wwn = null;
		this.position = null;
		this.temp = -1;
		this.loopA = null;
		this.loopB = null;
	}

	public TPDCageDisk (String UID, String parentUID) {
		super (UID, parentUID);
		
		this.cageType = TPDCageType.UNKNOWN;
		this.wwn = null;
		this.position = null;
		this.temp = -1;
		this.loopA = null;
		this.loopB = null;
	}
	
	public void setCageType (TPDCageType cageType) {
		this.cageType = cageType;
	}
	
	public void setWWN (BigInteger wwn) {
		this.wwn = wwn;
	}

	public void setPosition (TPDDiskPosition position) {
		this.position = position;
	}
	
	public void setTemp (short temp) {
		this.temp = temp;
	}
	
	public void setLoopA (TPDCageDiskLoop loopA) {
		this.loopA = loopA;
	}

	public void setLoopB (TPDCageDiskLoop loopB) {
		this.loopB = loopB;
	}
	
	public TPDCageType getCageType () {
		return cageType;
	}
	
	public BigInteger getWWN () {
		return wwn;
	}

	public TPDDiskPosition getPosition () {
		return position;
	}

	public short getTemp () {
		return temp;
	}
	
	public TPDCageDiskLoop getLoopA () {
		return loopA;
	}

	public TPDCageDiskLoop getLoopB () {
		return loopB;
	}

	/**
	 * Returns either an empty list or one entry. Example: with loop A normal and loop B failed, it
	 * gives the localized disk name followed by "DEGRADED".
	 */
	public List<String> getComponentsStatesDescr () {
		List<String> states = Collections.synchronizedList (new ArrayList<String> ());
		
		// Uses the inherited name field as the argument to the localized disk label.
		String name = TPDI18N.formatWithBundle ("LOCALIZED_API", "Disk.name", this.name);
		
		TPDOverallState state = getLoopOverallState ();
		if (state != TPDOverallState.NORMAL)
			states.add (name + " " + state.toString ());
		
		return states;
	}

	@Override
	public TPDOverallState getOverallState () {
		return getLoopOverallState ();
	}
	
	/**
	 * Maps two loop flags to one state: both normal gives NORMAL, one normal gives DEGRADED, and
	 * neither gives FAILED.
	 */
	protected TPDOverallState getLoopOverallState () {
		TPDOverallState state = TPDOverallState.NORMAL;
		
		boolean loopAok = true;
		boolean loopBok = true;
		
		// A loop counts as healthy only when its overall state is exactly NORMAL, so UNKNOWN is
		// treated like a failure here.
		if (loopA.getState ().getOverall () != TPDOverallState.NORMAL)
			loopAok = false;
		if (loopB.getState ().getOverall () != TPDOverallState.NORMAL)
			loopBok = false;

		if (loopAok && loopBok) {
			/* all good, will use default */
		} else if (loopAok || loopBok) {
			state = TPDOverallState.DEGRADED;
		} else {
			state = TPDOverallState.FAILED;
		}
		
		return state;
	}
	
	@Override
	public boolean equalProperties (Object obj) {
		if (obj == null)
			return false;
		
		if (obj instanceof TPDCageDisk == false)
			return false;
		
		// The parent check runs before the cast, so base fields must match first.
		if (super.equalProperties (obj) == false)
			return false;
		
		TPDCageDisk other = (TPDCageDisk) obj;

		/* comparing the properties */
		if (this.cageType.equals (other.cageType) == false)
			return false;
		if (TPDCompareUtil.equals (this.wwn, other.wwn) == false)
			return false;
		if (TPDCompareUtil.equalProperties (this.position, other.position) == false)
			return false;
		if (this.temp != other.temp)
			return false;
		if (TPDCompareUtil.equalProperties (this.loopA, other.loopA) == false)
			return false;
		if (TPDCompareUtil.equalProperties (this.loopB, other.loopB) == false)
			return false;
		
		return true;
	}	
}
