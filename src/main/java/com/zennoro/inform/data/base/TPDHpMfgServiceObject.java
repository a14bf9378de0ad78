/*
 * Gives a service object the same four identification strings as TPDHpMfgObject, kept in its own
 * TPDHpSerialNumbers holder and reached only through delegating accessors. equalProperties passes
 * the inherited TPDMfgServiceObject checks first, then compares the four strings, treating two
 * nulls as equal.
 */
package com.zennoro.inform.data.base;

public class TPDHpMfgServiceObject extends TPDMfgServiceObject implements TPDHpSerialNumbersIfc {
	private static final long serialVersionUID = 1L;
	/**
	 * Created per instance and private, so the delegating accessors are the only way in.
	 */
	private TPDHpSerialNumbers hpSerialNumbers = new TPDHpSerialNumbers();

	public TPDHpMfgServiceObject() {
	}

	public TPDHpMfgServiceObject(String UID, String parentUID) {
		super(UID, parentUID);
	}

	@Override
	public void setSparePartNumber(String sparePartNumber) {
		hpSerialNumbers.setSparePartNumber(sparePartNumber);
	}

	@Override
	public void setHpModelName(String hpModelName) {
		hpSerialNumbers.setHpModelName(hpModelName);
	}

	@Override
	public void setAssemblyRevision(String assemblyRevision) {
		hpSerialNumbers.setAssemblyRevision(assemblyRevision);
	}

	@Override
	public void setCheckSum(String checkSum) {
		hpSerialNumbers.setCheckSum(checkSum);
	}

	@Override
	public String getSparePartNumber() {
		return hpSerialNumbers.getSparePartNumber();
	}

	@Override
	public String getHpModelName() {
		return hpSerialNumbers.getHpModelName();
	}

	@Override
	public String getAssemblyRevision() {
		return hpSerialNumbers.getAssemblyRevision();
	}

	@Override
	public String getCheckSum() {
		return hpSerialNumbers.getCheckSum();
	}

	@Override
	public boolean equalProperties(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TPDHpMfgServiceObject)) {
			return false;
		}
		// A failed inherited check returns early and skips the string comparison.
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDHpMfgServiceObject other = (TPDHpMfgServiceObject) obj;
		if (!hpSerialNumbers.equalHpSerialNumbers(other.hpSerialNumbers)) {
			return false;
		}

		return true;
	}

}
