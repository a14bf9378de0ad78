/*
 * Unit tests of TPDCheapMap's Map behaviour: remove is refused, a null value stays stored with its
 * key once a second key is added, and the key, value and entry views are empty both on a new map
 * and after clear.
 */
package com.zennoro.inform.data.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TPDCheapMapTest {

    @Test
    void removeThrowsUnsupportedOperation() {
        TPDCheapMap<String, String> map = new TPDCheapMap<String, String>();
        map.put("a", "1");
        assertThrows(UnsupportedOperationException.class, () -> map.remove("a"));
    }

    @Test
    void nullValueSurvivesGrowth() {
        TPDCheapMap<String, String> map = new TPDCheapMap<String, String>();
        // A null value must still count as a present key: containsKey gives true and get gives
        // null, not absent.
        map.put("a", null);
        map.put("b", "2");
        assertEquals(2, map.size());
        assertTrue(map.containsKey("a"));
        assertNull(map.get("a"));
        assertEquals("2", map.get("b"));
        assertTrue(map.containsValue("2"));
        assertFalse(map.containsValue("3"));
    }

    @Test
    void viewsOfEmptyMapAreEmpty() {
        TPDCheapMap<String, String> map = new TPDCheapMap<String, String>();
        assertTrue(map.keySet().isEmpty());
        assertTrue(map.values().isEmpty());
        assertTrue(map.entrySet().isEmpty());
        map.put("a", "1");
        // Clearing after a put checks that the views follow the emptied map, not only a map that
        // was never filled.
        map.clear();
        assertTrue(map.keySet().isEmpty());
        assertTrue(map.values().isEmpty());
        assertTrue(map.entrySet().isEmpty());
    }
}
