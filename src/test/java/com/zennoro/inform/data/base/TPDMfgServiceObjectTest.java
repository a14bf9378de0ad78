package com.zennoro.inform.data.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TPDMfgServiceObjectTest {

    @Test
    void updateTakesTheOtherServiceLed() {
        TPDHpSaleableMfgServiceObject cached = new TPDHpSaleableMfgServiceObject("uid", "parent");
        cached.setServiceLED(TPDLedState.OFF);
        TPDHpSaleableMfgServiceObject polled = new TPDHpSaleableMfgServiceObject("uid", "parent");
        polled.setServiceLED(TPDLedState.AMBER);
        cached.update(polled);
        assertEquals(TPDLedState.AMBER, cached.getServiceLED());
        assertTrue(cached.equalProperties(polled));
    }
}
