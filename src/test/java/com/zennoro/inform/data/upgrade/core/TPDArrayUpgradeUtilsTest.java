package com.zennoro.inform.data.upgrade.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zennoro.inform.data.base.TPDVersion;

import org.junit.jupiter.api.Test;

class TPDArrayUpgradeUtilsTest {

    @Test
    void stagedPackageNameGivesTheTargetVersion() {
        TPDVersion mu = TPDArrayUpgradeUtils.stagedToTPDVersion("OS-3.3.1.648-MU2");
        assertEquals("3.3.1", mu.getBase());
        assertEquals("648", mu.getBuild());
        assertEquals("MU2", mu.getRelease());
        assertEquals("P05", TPDArrayUpgradeUtils.stagedToTPDVersion("OS-3.3.1.648-P05").getPatches());
        assertNull(TPDArrayUpgradeUtils.stagedToTPDVersion("3.3.1.648"));
    }
}
