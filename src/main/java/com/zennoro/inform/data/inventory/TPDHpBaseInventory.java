/*
 * Adds HP serial-number fields to the base inventory by passing each setter and getter through to
 * a private TPDHpSerialNumbers holder that every instance creates for itself. Both constructors
 * are protected, so only subclasses or classes in this package can build one, and they hand the
 * type and UIDs straight to TPDBaseInventory.
 */
package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDHpSerialNumbers;
import com.zennoro.inform.data.base.TPDHpSerialNumbersIfc;

/**
 * This class is the base HP inventory class
 * 
 * @see com.zennoro.inform.data.inventory.TPDBaseInventory
 * @see com.zennoro.inform.data.base.TPDHpSerialNumbers
 */
public class TPDHpBaseInventory extends TPDBaseInventory implements
        TPDHpSerialNumbersIfc, TPDHpInventoryIfc {

    private static final long serialVersionUID = 1L;

	/**
	 * This holds the HP serial numbers of an inventory that are common to all
	 * HP orderable inventory
	 */
	private TPDHpSerialNumbers hpSerialNumbers = new TPDHpSerialNumbers();

	protected TPDHpBaseInventory(TPDInventoryType type) {
		super(type);
	}

	protected TPDHpBaseInventory(TPDInventoryType type, String UID,
			String parentUID) {
		super(type, UID, parentUID);
	}

	/**
	 * Each setter writes only into the holder, so its value comes back through the matching getter
	 * on the same instance.
	 */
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

	/**
	 * The checksum is returned exactly as it was stored, and nothing here computes or checks it.
	 */
	@Override
	public String getCheckSum() {
		return hpSerialNumbers.getCheckSum();
	}

}
