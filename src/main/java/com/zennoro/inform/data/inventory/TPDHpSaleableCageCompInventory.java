package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDHpSaleableSerialNumbers;
import com.zennoro.inform.data.base.TPDHpSaleableSerialNumbersIfc;

/**
 * This is the base HP saleable cage component class, it allows to set HP saleable part and
 * serial numbers
 * 
 * @see com.zennoro.inform.data.inventory.TPDHpCageCompInventory
 * @see com.zennoro.inform.data.base.TPDHpSaleableSerialNumbersIfc
 * @see com.zennoro.inform.data.inventory.TPDHpSaleableInventoryIfc
 */
public class TPDHpSaleableCageCompInventory extends TPDHpCageCompInventory
        implements TPDHpSaleableSerialNumbersIfc, TPDHpSaleableInventoryIfc {

    
    /**
     * The saleable holder below adds to the HP holder inherited from the parent class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This holds the HP saleable serial numbers of an inventory that are common
     * to all HP saleable orderable inventory
     */
    private TPDHpSaleableSerialNumbers hpSaleableSerialNumbers = new TPDHpSaleableSerialNumbers();

    /**
     * Internal protected constructor, sub classes should only need over ride
     * this
     * 
     * @param type
     *            The inventory item's type
     */
    protected TPDHpSaleableCageCompInventory(TPDInventoryType type) {
        // The IF card and power supply get their HP and saleable fields through this constructor.
        super(type);
    }   

    /**
     * Protected constructor
     * 
     * @param type
     *            The inventory item's type
     * @param UID
     *            The UID of this inventory item
     * @param parentUID
     *            The UID of the parent if there is one
     */
    protected TPDHpSaleableCageCompInventory(TPDInventoryType type, String UID,
            String parentUID) {
        // This is protected, unlike the parent's public constructor with the same signature.
        super(type, UID, parentUID);
    }

    @Override
    public void setSaleableSerialNumber(String saleableSerialNumber) {
        // The two saleable numbers are stored apart from the inherited HP serial numbers.
        hpSaleableSerialNumbers.setSaleableSerialNumber(saleableSerialNumber);
    }

    @Override
    public void setSaleablePartNumber(String saleablePartNumber) {
        hpSaleableSerialNumbers.setSaleablePartNumber(saleablePartNumber);
    }

    @Override
    public String getSaleableSerialNumber() {
        return hpSaleableSerialNumbers.getSaleableSerialNumber();
    }

    @Override
    public String getSaleablePartNumber() {
        return hpSaleableSerialNumbers.getSaleablePartNumber();
    }

}
