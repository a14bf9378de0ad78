package com.zennoro.inform.data.inventory;

import com.zennoro.inform.data.base.TPDHpSerialNumbersIfc;

/**
 * This interface describes an HP inventory item (node, disk, power supply, etc.)
 * that carries HP serial numbers.
 * 
 * @see com.zennoro.inform.data.base.TPDHpSerialNumbersIfc
 */

public interface TPDHpInventoryIfc extends TPDHpSerialNumbersIfc {


}
