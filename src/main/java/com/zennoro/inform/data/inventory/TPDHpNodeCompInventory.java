package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDHpSerialNumbers;

/**
 * This is the base HP Node class, it allows to set HP serial numbers
 * 
 * @see com.zennoro.inform.data.base.TPDHpSerialNumbersIfc
 * @see com.zennoro.inform.data.inventory.TPDNodeCompInventory
 */

public class TPDHpNodeCompInventory extends TPDNodeCompInventory implements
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
	 *            The desired inventory type
	 */
	protected TPDHpNodeCompInventory(TPDInventoryType type) {
		// The node position stays -1 until it is set.
		super(type);
	}

	/**
	 * Protected constructor
	 * 
	 * @param type
	 *            The desired inventory type
	 * @param UID
	 *            The desired UID
	 * @param parentUID
	 *            The parent's UID
	 */
	protected TPDHpNodeCompInventory(TPDInventoryType type, String UID,
			String parentUID) {
		// This constructor is protected, so only subclasses and the package can set UIDs through
		// this path.
		super(type, UID, parentUID);
	}

	@Override
	public void setSparePartNumber(String sparePartNumber) {
		// The HP setters only forward to the holder.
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

}
