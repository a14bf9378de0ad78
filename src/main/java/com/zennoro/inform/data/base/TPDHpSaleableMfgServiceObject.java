package com.zennoro.inform.data.base;

/**
 * Adds the saleable serial and part numbers to an HP service object; equalProperties compares
 * them too.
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

    /**
     * The inherited HP, service and manufacturing checks run through super first; after that both
     * saleable fields must match.
     */
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDHpSaleableMfgServiceObject)) {
            return false;
        }
        if (!super.equalProperties(obj)) {
            return false;
        }
        TPDHpSaleableMfgServiceObject other = (TPDHpSaleableMfgServiceObject) obj;
        // Null-safe string comparison, so fields that are null on both sides match.
        if (!hpSaleableSerialNumbers.equalHpSaleableSerialNumbers(other.hpSaleableSerialNumbers)) {
            return false;
        }

        return true;
    }
   
}
