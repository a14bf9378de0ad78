/*
 * Getter and setter contract for the four identification strings, implemented by
 * TPDHpSerialNumbers and by the objects that delegate to it.
 */
package com.zennoro.inform.data.base;

public interface TPDHpSerialNumbersIfc {
	public void setSparePartNumber(String sparePartNumber);

	public void setHpModelName(String hpModelName);

	public void setAssemblyRevision(String assemblyRevision);

	public void setCheckSum(String checkSum);

	public String getSparePartNumber();

	public String getHpModelName();

	public String getAssemblyRevision();

	public String getCheckSum();
}
