package com.zennoro.inform.data.util;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TPDCheapMapTest {

    @Test
    void removeThrowsUnsupportedOperation() {
        TPDCheapMap<String, String> map = new TPDCheapMap<String, String>();
        map.put("a", "1");
        assertThrows(UnsupportedOperationException.class, () -> map.remove("a"));
    }
}
