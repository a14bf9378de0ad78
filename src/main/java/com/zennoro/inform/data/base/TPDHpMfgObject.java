/*
 * Adds four identification strings (spare part number, model name, assembly revision and checksum)
 * to the manufacturing object. They live in a private TPDHpSerialNumbers holder and are read and
 * written only by delegation. equalProperties first runs the inherited manufacturing checks, then
 * compares the four delegated strings.
 */
package com.zennoro.inform.data.base;

public abstract class TPDHpMfgObject extends TPDMfgObject implements TPDHpSerialNumbersIfc {
	private static final long serialVersionUID = 1L;
	/**
	 * Created with each object; its getters return null until the matching setter runs.
	 */
	private TPDHpSerialNumbers hpSerialNumbers = new TPDHpSerialNumbers();

	public TPDHpMfgObject() {
	}

	public TPDHpMfgObject(String UID, String parentUID) {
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
		if (!(obj instanceof TPDHpMfgObject)) {
			return false;
		}
		if (!super.equalProperties(obj)) {
			return false;
		}
		TPDHpMfgObject other = (TPDHpMfgObject) obj;
		// The holder compares field by field with null matching null; the cast above is safe
		// because of the instanceof check.
		if (!hpSerialNumbers.equalHpSerialNumbers(other.hpSerialNumbers)) {
			return false;
		}

		return true;
	}

}
