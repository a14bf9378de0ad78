package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDHpSerialNumbers;

/**
 * This is the base HP cage component class, it allows to set HP serial numbers
 * 
 * @see com.zennoro.inform.data.base.TPDHpSerialNumbersIfc
 * @see com.zennoro.inform.data.inventory.TPDCageCompInventory
 */
public class TPDHpCageCompInventory extends TPDCageCompInventory implements
		TPDHpInventoryIfc {

    /**
     * Serialization includes the HP serial number holder below.
     */
    private static final long serialVersionUID = 1L;

	/**
	 * This holds the HP serial numbers of an inventory that are common to all
	 * HP orderable inventory
	 */
	private TPDHpSerialNumbers hpSerialNumbers = new TPDHpSerialNumbers();

	/**
	 * Internal protected constructor, sub classes should only need over ride
	 * this
	 * 
	 * @param type
	 *            The type
	 */
	protected TPDHpCageCompInventory(TPDInventoryType type) {
		// The HP fields start as whatever defaults the new holder has.
		super(type);
	}

	/**
	 * Public constructor
	 * 
	 * @param type
	 *            The type
	 * @param UID
	 *            The associated UID
	 * @param parentUID
	 *            The parent's UID
	 */
	public TPDHpCageCompInventory(TPDInventoryType type, String UID,
			String parentUID) {
		// This is public, unlike the matching node constructor.
		super(type, UID, parentUID);
	}

	@Override
	public void setSparePartNumber(String sparePartNumber) {
		// All HP setters forward to the holder; the object keeps no copies of its own.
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
		// This reads back the checksum string as stored; no checksum is computed here.
		return hpSerialNumbers.getCheckSum();
	}

}
