/*
 * Getter and setter contract for the two saleable strings, implemented by the holder and by the
 * objects that delegate to it.
 */
package com.zennoro.inform.data.base;

public interface TPDHpSaleableSerialNumbersIfc {
	public void setSaleableSerialNumber(String saleableSerialNumber);

	public void setSaleablePartNumber(String saleablePartNumber);

	public String getSaleableSerialNumber();

	public String getSaleablePartNumber();
}
