/*
 * Checks that a template volume's tp type property gives back each of three types exactly as it
 * was set.
 */
package com.zennoro.inform.data.provisioning;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TPDTemplateVolumeTest {

    @Test
    void tpTypeReadsBackAsItWasSet() {
        TPDTemplateVolume template = new TPDTemplateVolume();
        // The same template is reused, so each set must replace the type left by the one before.
        for (TPDTpType type : new TPDTpType[] { TPDTpType.TDVV, TPDTpType.TPVV, TPDTpType.CPVV }) {
            template.setTpTypeProp(new TPDTemplateValueEnum(type));
            assertEquals(type, template.getTpTypeProp().getValue());
        }
    }
}
