/*
 * Mutable holder for a type number, an xlat list and an xlat ID, each of which may be null.
 * Equality, hashing and ordering all use these same three fields, so objects that are equal also
 * hash alike and compare as 0.
 */
package com.zennoro.inform.data.event;

import com.zennoro.inform.data.base.TPDUpdateable;

import java.math.BigInteger;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TPDComponentStateMetaData implements TPDUpdateable,
        Comparable<TPDComponentStateMetaData> {

	private BigInteger type = null;
	private String xlatList = null;
	private BigInteger xlatID = null;

	public BigInteger getType() {
		return type;
	}

	public void setType(BigInteger type) {
		this.type = type;
	}

	public String getXlatList() {
		return xlatList;
	}

	public void setXlatList(String xlatList) {
		this.xlatList = xlatList;
	}

	public BigInteger getXlatID() {
		return xlatID;
	}

	public void setXlatID(BigInteger xlatID) {
		this.xlatID = xlatID;
	}

	/**
	 * 17 and 37 are the seed and multiplier passed to HashCodeBuilder; the fields are appended in
	 * the same order that equals uses.
	 */
	public int hashCode() {
		return new HashCodeBuilder(17, 37).append(type).append(xlatList)
				.append(xlatID).toHashCode();
	}

	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// An exact class match is required, so a subclass instance never equals a base instance.
		if (obj.getClass() != getClass())
			return false;
		TPDComponentStateMetaData other = (TPDComponentStateMetaData) obj;
		return new EqualsBuilder().append(type, other.type)
				.append(xlatList, other.xlatList).append(xlatID, other.xlatID)
				.isEquals();
	}

	/**
	 * Compares type first, then xlatList, then xlatID, stopping at the first difference.
	 */
	public int compareTo(TPDComponentStateMetaData other) {
		return new CompareToBuilder().append(this.type, other.type)
				.append(this.xlatList, other.xlatList)
				.append(this.xlatID, other.xlatID).toComparison();
	}

	/**
	 * Property equality is exactly equals.
	 */
	public boolean equalProperties(Object obj) {
		return equals(obj);
	}
}
