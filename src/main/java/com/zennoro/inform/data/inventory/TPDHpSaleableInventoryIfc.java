package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDHpSaleableSerialNumbersIfc;

/**
 * This interfaces adds the ability to set/get HP saleable serial numbers
 * 
 * @see com.zennoro.inform.data.base.TPDHpSaleableSerialNumbersIfc
 * @see com.zennoro.inform.data.base.TPDHpSaleableSerialNumbers
 */
public interface TPDHpSaleableInventoryIfc extends
        TPDHpSaleableSerialNumbersIfc {

}
