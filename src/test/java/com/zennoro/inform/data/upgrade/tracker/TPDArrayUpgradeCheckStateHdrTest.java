/*
 * Adding a check named "disks" with no return code returns the new entry with a null code; adding
 * it again returns null.
 */
package com.zennoro.inform.data.upgrade.tracker;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TPDArrayUpgradeCheckStateHdrTest {

    @Test
    void aCheckWithoutReturnCodeIsStoredOnceLikeAnyOther() {
        TPDArrayUpgradeCheckStateHdr hdr = new TPDArrayUpgradeCheckStateHdr();
        assertNull(hdr.add("disks", null, null).getRc());
        assertNull(hdr.add("disks", null, null));
    }
}
