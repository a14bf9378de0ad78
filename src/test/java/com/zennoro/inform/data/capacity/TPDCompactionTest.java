/*
 * Checks the text of the compaction ratio, which is virtual size over total used size.
 */
package com.zennoro.inform.data.capacity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TPDCompactionTest {

    /**
     * The helper builds a compaction with only the virtual and used sizes set.
     */
    private static String ratio(long virtualSize, long usedSize) {
        TPDCompaction compaction = new TPDCompaction();
        compaction.setVirtualSize(virtualSize);
        compaction.setTotalUsedSize(usedSize);
        return compaction.getLimitedRatioAsString();
    }

    @Test
    void ratioIsShownLimitedAndRounded() {
        assertEquals("3:1", ratio(300, 100));
        // 250/100 is shown as 2.5, while a whole ratio such as 3 shows no decimal.
        assertEquals("2.5:1", ratio(250, 100));
        assertEquals("1:1", ratio(50, 100));      // never below 1:1
        // 2600/100 is 26, above 25, so only ">25:1" is shown.
        assertEquals(">25:1", ratio(2600, 100));  // capped
        assertEquals("--", ratio(300, 0));        // nothing written
    }
}
