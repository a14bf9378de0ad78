/*
 * Serializable holder for a nullable saleable serial number and part number, used as a delegate by
 * the saleable object classes. It offers a field-by-field copy and a comparison that treats two
 * nulls as equal.
 */
package com.zennoro.inform.data.base;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class TPDHpSaleableSerialNumbers implements TPDHpSaleableSerialNumbersIfc, Serializable {
	private static final long serialVersionUID = 1L;
	private String saleableSerialNumber = null;
	private String saleablePartNumber = null;

	public TPDHpSaleableSerialNumbers() {
	}

	@Override
	public void setSaleableSerialNumber(String saleableSerialNumber) {
		this.saleableSerialNumber = saleableSerialNumber;
	}

	@Override
	public void setSaleablePartNumber(String saleablePartNumber) {
		this.saleablePartNumber = saleablePartNumber;
	}

	@Override
	public String getSaleableSerialNumber() {
		return this.saleableSerialNumber;
	}

	@Override
	public String getSaleablePartNumber() {
		return this.saleablePartNumber;
	}

	/**
	 * Overwrites both fields, nulls included. other must not be null.
	 */
	protected void updateHpSaleableSerialNumbers(TPDHpSaleableSerialNumbers other) {
		this.saleableSerialNumber = other.saleableSerialNumber;
		this.saleablePartNumber = other.saleablePartNumber;
	}

	protected boolean equalHpSaleableSerialNumbers(TPDHpSaleableSerialNumbers other) {
		// StringUtils.equals treats null and null as equal, but null and "" as different.
		if (!StringUtils.equals(this.saleableSerialNumber, other.saleableSerialNumber)) {
			return false;
		}
		if (!StringUtils.equals(this.saleablePartNumber, other.saleablePartNumber)) {
			return false;
		}

		return true;
	}
}
