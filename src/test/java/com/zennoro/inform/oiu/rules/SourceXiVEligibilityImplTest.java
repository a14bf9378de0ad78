/*
 * Checks the XiV eligibility rules as read from the shipped rule files: adding an array by model
 * and firmware, the supported host operating systems, and the volume size bounds. All tests share
 * one static rules object, taken once after the rule sources have been read.
 */
package com.zennoro.inform.oiu.rules;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.zennoro.inform.oiu.objects.ArrayID;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.HostPortVO;
import com.zennoro.inform.oiu.oiusrcxiv.XiVApi;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.OperatingSystemsEnum;
import com.zennoro.inform.oiu.utils.OperationalStateEnum;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;

/**
 * XiV rules as shipped: model 2810 from firmware 11.5.0 (GE), hosts on Windows, Linux or VMware,
 * volumes of 256 MB to 16 TiB.
 */
class SourceXiVEligibilityImplTest {

    private static RulesImpls rules;

    @BeforeAll
    static void loadRules() throws Exception {
        // The migration, XiV array and XiV eligibility rule sources are read before
        // RulesFactory.getRules is called.
        RulesSourceFactory.getMigrationRules().readMigrationRules();
        RulesSourceFactory.getSourceXiVRules().readSourceXiVArrayRules();
        RulesSourceFactory.getMigrationXiVEligibilityRules().readSourceXiVMigrationRules();
        rules = RulesFactory.getRules();
    }

    /**
     * Only the model and firmware vary. The serial, address and state are fixed, and the host port
     * list is empty.
     */
    private static SrcArrayVO array(String model, String firmware) {
        return new SrcArrayVO(new ArrayID("1300123"), "xiv", null, "127.0.0.1", firmware, OperationalStateEnum.GOOD,
                "", model, new ArrayList<HostPortVO>());
    }

    @Test
    void firmwareFromTheRuleUpIsAccepted() throws Exception {
        // Firmware 11.5.1 is accepted, while 11.4.9 is refused with OIUException. The unknown
        // model IBM.9999 is refused even with accepted firmware.
        XiVApi.getInstance().executeArrayAddRules(rules, array("IBM.2810", "11.5.1"));
        assertThrows(OIUException.class, () -> XiVApi.getInstance().executeArrayAddRules(rules, array("IBM.2810", "11.4.9")));
        assertThrows(OIUException.class, () -> XiVApi.getInstance().executeArrayAddRules(rules, array("IBM.9999", "11.5.1")));
    }

    @Test
    void onlyListedHostOperatingSystemsAreAccepted() throws Exception {
        assertTrue(rules.getMigrationSupportedOS(SourceArrayTypeEnum.XiV).contains(OperatingSystemsEnum.WINDOWS));
        assertFalse(rules.getMigrationSupportedOS(SourceArrayTypeEnum.XiV).contains(OperatingSystemsEnum.SOLARIS));
    }

    @Test
    void volumeSizeMustLieWithinTheRuleLimits() throws Exception {
        // Sizes are in MB. 1024 must lie within the bounds, the minimum must exceed 128, and the
        // maximum must be at most 16777216 MB (16 × 1024 × 1024, that is 16 TiB).
        assertTrue(rules.getXiVminSupporedSizeMB() <= 1024 && 1024 <= rules.getXiVmaxSupporedSizeMB());
        assertTrue(rules.getXiVminSupporedSizeMB() > 128);
        assertTrue(rules.getXiVmaxSupporedSizeMB() < 16777217);
    }
}
