package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDHpSaleableSerialNumbers;
import com.zennoro.inform.data.base.TPDHpSaleableSerialNumbersIfc;

/**
 * This is the base HP saleable node component class, it allows to set HP saleable part and
 * serial numbers
 * 
 * @see com.zennoro.inform.data.inventory.TPDHpNodeCompInventory
 * @see com.zennoro.inform.data.base.TPDHpSaleableSerialNumbersIfc
 * @see com.zennoro.inform.data.inventory.TPDHpSaleableInventoryIfc
 */
public class TPDHpSaleableNodeCompInventory extends TPDHpNodeCompInventory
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
     *            The desired inventory type
     */
    protected TPDHpSaleableNodeCompInventory(TPDInventoryType type) {
        // This is the path the battery uses to get HP and saleable fields.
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
    protected TPDHpSaleableNodeCompInventory(TPDInventoryType type,
            String UID, String parentUID) {
        super(type, UID, parentUID);
    }

    @Override
    public void setSaleableSerialNumber(String saleableSerialNumber) {
        // This writes only to the saleable holder; the HP fields are kept in the parent.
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
