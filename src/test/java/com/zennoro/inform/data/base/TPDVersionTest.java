/*
 * Checks versions made by TPDCalculateUtil.makeTpdVersion. Comparison orders by base version first
 * and build second, and base parts compare one by one as numbers. Release and patch tags in
 * parentheses are split off the base.
 */
package com.zennoro.inform.data.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.zennoro.inform.data.util.TPDCalculateUtil;

class TPDVersionTest {

    private static TPDVersion v(String s) {
        return TPDCalculateUtil.makeTpdVersion(s);
    }

    @Test
    void versionsCompareByBaseThenBuild() {
        // the window the connector uses for the space reports: 3.2.1.120 <= version < 3.3.1.154
        TPDVersion low = v("3.2.1.120");
        TPDVersion high = v("3.3.1.154");
        assertTrue(v("3.2.1.200").greaterThanEquals(low) && v("3.2.1.200").lessThan(high));
        // Base 3.2.2 beats 3.2.1 before builds are looked at, so build 10 wins over 999.
        assertTrue(v("3.2.2.10").greaterThan(v("3.2.1.999")));
        assertFalse(high.lessThan(high));
        assertFalse(v("3.2.1.119").greaterThanEquals(low));
    }

    @Test
    void basePartsCompareAsNumbersNotAsJoinedDigits() {
        // As numbers, 3 beats 2 in the second part; read as joined digits, 331 would lose to 3210.
        assertTrue(v("3.3.1.100").greaterThan(v("3.2.10.100")));
    }

    @Test
    void releaseAndPatchesAreSplitOffTheBase() {
        TPDVersion version = v("3.3.1 (MU2) (P30)");
        assertEquals("3.3.1", version.getBase());
        assertEquals("MU2", version.getRelease());
        assertEquals("P30", version.getPatches());
        // a two-part version gets a .0 third part
        assertEquals("3.1.0", v("3.1").getBase());
    }
}
