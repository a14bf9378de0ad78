/*
 * Serializable holder for four nullable identification strings, used by delegation from
 * TPDHpMfgObject and TPDHpMfgServiceObject. Besides plain accessors, it provides a protected bulk
 * copy and a protected comparison that those classes can reach because they share its package.
 */
package com.zennoro.inform.data.base;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class TPDHpSerialNumbers implements TPDHpSerialNumbersIfc, Serializable {
	private static final long serialVersionUID = 1L;
	private String sparePartNumber = null;
	private String hpModelName = null;
	private String assemblyRevision = null;
	private String checkSum = null;

	public TPDHpSerialNumbers() {
	}

	@Override
	public void setSparePartNumber(String sparePartNumber) {
		this.sparePartNumber = sparePartNumber;
	}

	@Override
	public void setHpModelName(String hpModelName) {
		this.hpModelName = hpModelName;
	}

	@Override
	public void setAssemblyRevision(String assemblyRevision) {
		this.assemblyRevision = assemblyRevision;
	}

	@Override
	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	@Override
	public String getSparePartNumber() {
		return this.sparePartNumber;
	}

	@Override
	public String getHpModelName() {
		return this.hpModelName;
	}

	@Override
	public String getAssemblyRevision() {
		return this.assemblyRevision;
	}

	@Override
	public String getCheckSum() {
		return this.checkSum;
	}

	/**
	 * Copies all four fields as they are, so nulls in other clear the values here. Passing null
	 * throws NullPointerException.
	 */
	protected void updateHpSerialNumbers(TPDHpSerialNumbers other) {
		this.sparePartNumber = other.sparePartNumber;
		this.hpModelName = other.hpModelName;
		this.assemblyRevision = other.assemblyRevision;
		this.checkSum = other.checkSum;
	}

	/**
	 * Stops at the first differing field and compares each with StringUtils.equals: two null
	 * checksums match, but null and "" do not.
	 */
	protected boolean equalHpSerialNumbers(TPDHpSerialNumbers other) {
		if (!StringUtils.equals(this.sparePartNumber, other.sparePartNumber)) {
			return false;
		}
		if (!StringUtils.equals(this.hpModelName, other.hpModelName)) {
			return false;
		}
		if (!StringUtils.equals(this.assemblyRevision, other.assemblyRevision)) {
			return false;
		}
		if (!StringUtils.equals(this.checkSum, other.checkSum)) {
			return false;
		}

		return true;
	}
}
