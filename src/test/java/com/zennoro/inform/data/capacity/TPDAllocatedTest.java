/*
 * Checks that allocated volumes are the block and file volumes summed field by field: total, the
 * four base volume values, and unmapped.
 */
package com.zennoro.inform.data.capacity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TPDAllocatedTest {

    @Test
    void volumesAreTheBlockAndFileVolumesAddedTogether() {
        TPDAllocated allocated = TPDAllocated.makeInitial();
        allocated.getBlockVolumes().addTotal(110);
        allocated.getBlockVolumes().setBaseVolumes(TPDBaseVolumes.Build(100, 80, 10, 10));
        allocated.getBlockVolumes().addUnmapped(10);
        allocated.getFileVolumes().addTotal(30);
        allocated.getFileVolumes().setBaseVolumes(TPDBaseVolumes.Build(30, 20, 5, 5));
        TPDVolumes volumes = allocated.getVolumes();
        // The total is 110 from block plus 30 from file.
        assertEquals(140, volumes.getTotal());
        // Each base value adds up: 100+30, 80+20, 10+5, 10+5.
        assertEquals(TPDBaseVolumes.Build(130, 100, 15, 15), volumes.getBaseVolumes());
        // The file volumes add no unmapped space, so the 10 comes from block alone.
        assertEquals(10, volumes.getUnmapped());
    }
}
