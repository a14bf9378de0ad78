/*
 * Checks two parts of the saleable service object: update copies the service LED from another
 * object, and equalProperties counts the saleable serial number.
 */
package com.zennoro.inform.data.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TPDMfgServiceObjectTest {

    @Test
    void updateTakesTheOtherServiceLed() {
        TPDHpSaleableMfgServiceObject cached = new TPDHpSaleableMfgServiceObject("uid", "parent");
        cached.setServiceLED(TPDLedState.OFF);
        TPDHpSaleableMfgServiceObject polled = new TPDHpSaleableMfgServiceObject("uid", "parent");
        polled.setServiceLED(TPDLedState.AMBER);
        // update changes the cached object from the polled one, after which the two compare equal
        // by properties.
        cached.update(polled);
        assertEquals(TPDLedState.AMBER, cached.getServiceLED());
        assertTrue(cached.equalProperties(polled));
    }

    @Test
    void saleableNumbersCountInEqualProperties() {
        TPDHpSaleableMfgServiceObject one = new TPDHpSaleableMfgServiceObject("uid", "parent");
        one.setSaleableSerialNumber("S1");
        TPDHpSaleableMfgServiceObject two = new TPDHpSaleableMfgServiceObject("uid", "parent");
        two.setSaleableSerialNumber("S2");
        // The two objects share UID and parent and differ only in saleable serial, so that alone
        // makes them unequal.
        assertFalse(one.equalProperties(two));
    }
}
