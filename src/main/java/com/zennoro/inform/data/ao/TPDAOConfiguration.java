/*
 * Holds an AO configuration as a JSON-marshallable bean. For each of three tiers it keeps a CPG
 * ID, a CPG name and a minimum and maximum space in MiB, plus a mode and counts of schedules and
 * suspended schedules. The Jackson annotation writes the concrete class name into an "@class"
 * property, so the JSON can be read back as this type. containsCpg checks one CPG ID against the
 * three tier IDs. equalProperties runs the base class comparison first and then compares every
 * field declared here.
 */
package com.zennoro.inform.data.ao;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.Shadowable;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDXlatType;
import com.zennoro.inform.data.util.TPDCompareUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * AO configuration with up to three CPG tiers and their space limits.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS, include = JsonTypeInfo.As.PROPERTY, property = "@class")
public class TPDAOConfiguration extends TPDBaseObject implements Shadowable {
	private static final long serialVersionUID = 1L;
	/**
	 * Tier CPG IDs start at -1 and names at null, so an unassigned tier has ID -1. containsCpg(-1)
	 * therefore returns true for any configuration that still has an unset tier.
	 */
	private long tier0cpgID = -1;
	private String tier0cpgName = null;
	private long tier1cpgID = -1;
	private String tier1cpgName = null;
	private long tier2cpgID = -1;
	private String tier2cpgName = null;
	private TPDXlatType mode = null;
	/**
	 * Space limits default to 0 MiB. No setter checks that a minimum stays at or below its
	 * maximum, or that a value is non-negative.
	 */
	private long tier0minSpaceMiB = 0;
	private long tier0maxSpaceMiB = 0;
	private long tier1minSpaceMiB = 0;
	private long tier1maxSpaceMiB = 0;
	private long tier2minSpaceMiB = 0;
	private long tier2maxSpaceMiB = 0;
	private int numberOfSchedules = 0;
	private int numberOfSuspendedSchedules = 0;

	/**
	 * Mutators and accessors. Be sure to follow the bean pattern!
	 * This class needs to be JSON marshallable.
	 */

	public void setTier0cpgID(long value) {
		tier0cpgID = value;
	}

	public void setTier0cpgName(String value) {
		tier0cpgName = value;
	}

	public void setTier1cpgID(long value) {
		tier1cpgID = value;
	}

	public void setTier1cpgName(String value) {
		tier1cpgName = value;
	}

	public void setTier2cpgID(long value) {
		tier2cpgID = value;
	}

	public void setTier2cpgName(String value) {
		tier2cpgName = value;
	}

	public void setMode(TPDXlatType value) {
		mode = value;
	}

	public long getTier0cpgID() {
		return tier0cpgID;
	}

	public String getTier0cpgName() {
		return tier0cpgName;
	}

	public long getTier1cpgID() {
		return tier1cpgID;
	}

	public String getTier1cpgName() {
		return tier1cpgName;
	}

	public long getTier2cpgID() {
		return tier2cpgID;
	}

	public String getTier2cpgName() {
		return tier2cpgName;
	}

	public TPDXlatType getMode() {
		return mode;
	}

	public long getTier0minSpaceMiB() {
		return tier0minSpaceMiB;
	}

	public void setTier0minSpaceMiB(long value) {
		this.tier0minSpaceMiB = value;
	}

	public long getTier0maxSpaceMiB() {
		return tier0maxSpaceMiB;
	}

	public void setTier0maxSpaceMiB(long value) {
		this.tier0maxSpaceMiB = value;
	}

	public long getTier1minSpaceMiB() {
		return tier1minSpaceMiB;
	}

	public void setTier1minSpaceMiB(long value) {
		this.tier1minSpaceMiB = value;
	}

	public long getTier1maxSpaceMiB() {
		return tier1maxSpaceMiB;
	}

	public void setTier1maxSpaceMiB(long value) {
		this.tier1maxSpaceMiB = value;
	}

	public long getTier2minSpaceMiB() {
		return tier2minSpaceMiB;
	}

	public void setTier2minSpaceMiB(long value) {
		this.tier2minSpaceMiB = value;
	}

	public long getTier2maxSpaceMiB() {
		return tier2maxSpaceMiB;
	}

	public void setTier2maxSpaceMiB(long value) {
		this.tier2maxSpaceMiB = value;
	}

	/**
	 * 
	 * @param cpgID
	 * @return true when one of the AO cpgs is equal to the passed cpgID.
	 */
	public boolean containsCpg(long cpgID) {
		// All three tiers are tested with no tier order. For example, with tier IDs 5, -1 and 7
		// this returns true for 5, for 7 and also for -1.
		return tier0cpgID == cpgID || tier1cpgID == cpgID
				|| tier2cpgID == cpgID;
	}

	public int getNumberOfSchedules() {
		return numberOfSchedules;
	}

	public void setNumberOfSchedules(int value) {
		this.numberOfSchedules = value;
	}

	public int getNumberOfSuspendedSchedules() {
		return numberOfSuspendedSchedules;
	}

	public void setNumberOfSuspendedSchedules(int value) {
		this.numberOfSuspendedSchedules = value;
	}

	@Override
	public boolean equalProperties(Object obj) {
		// If the obj is null, it cannot equal 'this'.
		if (obj == null) {
			return false;
		}

		// If the obj is not the same class type, it cannot equal 'this'.
		if (!(obj instanceof TPDAOConfiguration)) {
			return false;
		}

		// If the base classes are not equal, then this cannot be equal.
		if (!super.equalProperties(obj)) {
			return false;
		}

		// The baseclass properties are compared in above statement.
		// Now compare our properties.
		TPDAOConfiguration other = (TPDAOConfiguration) obj;

		if (tier0cpgID != other.tier0cpgID) {
			return false;
		}

		// StringUtils.equals treats two null names as equal and a null against a non-null as
		// different, so names left unset on both sides keep equality.
		if (!StringUtils.equals(tier0cpgName, other.tier0cpgName)) {
			return false;
		}

		if (tier1cpgID != other.tier1cpgID) {
			return false;
		}

		if (!StringUtils.equals(tier1cpgName, other.tier1cpgName)) {
			return false;
		}

		if (tier2cpgID != other.tier2cpgID) {
			return false;
		}

		if (!StringUtils.equals(tier2cpgName, other.tier2cpgName)) {
			return false;
		}

		// mode is an object reference, so it is compared through TPDCompareUtil rather than with
		// !=.
		if (!TPDCompareUtil.equalProperties(this.mode, other.mode)) {
			return false;
		}

		if (tier0minSpaceMiB != other.tier0minSpaceMiB) {
			return false;
		}

		if (tier0maxSpaceMiB != other.tier0maxSpaceMiB) {
			return false;
		}

		if (tier1minSpaceMiB != other.tier1minSpaceMiB) {
			return false;
		}

		if (tier1maxSpaceMiB != other.tier1maxSpaceMiB) {
			return false;
		}

		if (tier2minSpaceMiB != other.tier2minSpaceMiB) {
			return false;
		}

		if (tier2maxSpaceMiB != other.tier2maxSpaceMiB) {
			return false;
		}

		// The schedule counts are read through their getters, not the fields, so a subclass that
		// overrides those getters changes what is compared.
		if (getNumberOfSchedules() != other.getNumberOfSchedules()) {
			return false;
		}

		if (getNumberOfSuspendedSchedules() != other
				.getNumberOfSuspendedSchedules()) {
			return false;
		}
		return true;
	}
}
