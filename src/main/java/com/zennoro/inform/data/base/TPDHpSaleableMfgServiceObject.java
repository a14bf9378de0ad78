package com.zennoro.inform.data.base;

/**
 * Adds the saleable serial and part numbers to an HP service object. It does not override
 * equalProperties, so the saleable fields have no effect on that comparison.
 */
public class TPDHpSaleableMfgServiceObject extends TPDHpMfgServiceObject implements TPDHpSaleableSerialNumbersIfc {
    private static final long serialVersionUID = 1L;
    private TPDHpSaleableSerialNumbers hpSaleableSerialNumbers = new TPDHpSaleableSerialNumbers();

    public TPDHpSaleableMfgServiceObject() {
    }

    public TPDHpSaleableMfgServiceObject(String UID, String parentUID) {
        super(UID, parentUID);
    }

    @Override
    public void setSaleableSerialNumber(String saleableSerialNumber) {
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
