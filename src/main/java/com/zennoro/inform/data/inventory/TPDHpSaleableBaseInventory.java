package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDHpSaleableSerialNumbers;
import com.zennoro.inform.data.base.TPDHpSerialNumbers;

/**
 * This is a convenience class to combine the inventory HP & HP Saleable part
 * numbers to simplify HP inventory classes
 * 
 * @see com.zennoro.inform.data.inventory.TPDBaseInventory
 * @see com.zennoro.inform.data.inventory.TPDHpInventoryIfc
 * @see com.zennoro.inform.data.inventory.TPDHpSaleableInventoryIfc
 */
public abstract class TPDHpSaleableBaseInventory extends TPDBaseInventory
        implements TPDHpInventoryIfc, TPDHpSaleableInventoryIfc {


    /**
     * Serialization includes both holders below.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Internal class that holds the HP serial numbers
     */
    private TPDHpSerialNumbers hpSerialNumbers = new TPDHpSerialNumbers();
    
    /**
     * The HP saleable serial numbers for this assembly
     */
    private TPDHpSaleableSerialNumbers hpSaleableSerialNumbers = new TPDHpSaleableSerialNumbers();

    /**
     * Internal protected constructor, sub classes should only over ride this
     * @param type The desired type
     */
    protected TPDHpSaleableBaseInventory(TPDInventoryType type) {
        // Both holders already exist before the superclass constructor returns, because field
        // initializers run first.
        super(type);
    }

    /**
     * Internal protected constructor, sub classes should only over ride this
     * @param type The desired type
     * @param UID The associated UID
     * @param parentUID The parent's UID
     * @see com.zennoro.inform.data.inventory.TPDBaseInventory
     */
    protected TPDHpSaleableBaseInventory(TPDInventoryType type, String UID,
            String parentUID) {
        // Both UIDs go to the base inventory class unchanged.
        super(type, UID, parentUID);
    }

    /**
     * Sets the HP spare part number
     * 
     * @param sparePartNumber
     *            The HP spare part number
     */
    @Override
    public void setSparePartNumber(String sparePartNumber) {
        hpSerialNumbers.setSparePartNumber(sparePartNumber);
    }

    /**
     * Sets the HP model name
     * 
     * @param hpModelName
     *            The HP model name
     */
    @Override
    public void setHpModelName(String hpModelName) {
        hpSerialNumbers.setHpModelName(hpModelName);
    }

    /**
     * Sets the HP assembly revision
     * 
     * @param assemblyRevision
     *            The HP assembly revision
     */
    @Override
    public void setAssemblyRevision(String assemblyRevision) {
        hpSerialNumbers.setAssemblyRevision(assemblyRevision);
    }

    /**
     * Sets the checksum information
     * 
     * @param checkSum
     *            The computed checksum information
     */
    @Override
    public void setCheckSum(String checkSum) {
        // The checksum is stored as given and is never checked against the other fields.
        hpSerialNumbers.setCheckSum(checkSum);
    }

    /**
     * Sets the HP saleable serial number
     * 
     * @param saleableSerialNumber
     *            The HP saleable serial number
     */
    @Override
    public void setSaleableSerialNumber(String saleableSerialNumber) {
        // This writes to the saleable holder, not to hpSerialNumbers.
        hpSaleableSerialNumbers.setSaleableSerialNumber(saleableSerialNumber);
    }

    /**
     * Sets the HP saleable part number
     * 
     * @param saleablePartNumber
     *            The HP saleable part number
     */
    @Override
    public void setSaleablePartNumber(String saleablePartNumber) {
        hpSaleableSerialNumbers.setSaleablePartNumber(saleablePartNumber);
    }

    /**
     * Gives the HP spare part number
     * 
     * @return The HP spare part number
     */
    @Override
    public String getSparePartNumber() {
        return hpSerialNumbers.getSparePartNumber();
    }

    /**
     * Gives the HP model name
     * 
     * @return The HP model name
     */
    @Override
    public String getHpModelName() {
        return hpSerialNumbers.getHpModelName();
    }

    /**
     * Gives the HP assembly revision
     * 
     * @return The HP assembly revision
     */
    @Override
    public String getAssemblyRevision() {
        return hpSerialNumbers.getAssemblyRevision();
    }

    /**
     * Gives the checksum information
     * 
     * @return The checksum string
     */
    @Override
    public String getCheckSum() {
        return hpSerialNumbers.getCheckSum();
    }

    /**
     * Gives the HP saleable serial number
     * 
     * @return The HP saleable serial number
     */
    @Override
    public String getSaleableSerialNumber() {
        // Null until set, unless the holder supplies its own default.
        return hpSaleableSerialNumbers.getSaleableSerialNumber();
    }

    /**
     * Gives the HP saleable part number
     * 
     * @return The HP saleable part number
     */
    @Override
    public String getSaleablePartNumber() {
        return hpSaleableSerialNumbers.getSaleablePartNumber();
    }

}
