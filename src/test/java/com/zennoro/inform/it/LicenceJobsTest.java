package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDVolumeSpaceSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The library's licence checks against a fresh stand-in, which licenses nothing until the test's own call. */
class LicenceJobsTest extends StandInTestBase {

    @BeforeAll
    static void load() throws Exception {
        connectAndLoad();
    }

    @Test
    void virtualCopyIsRefusedUntilTheArrayIsLicensedForIt() throws Exception {
        TPDProvisioningManagerIfc prov = api.getProvisioningManager();
        prov.createVolume(array, new TPDCreateVolumeTPVV("lic_vv", 1, -1, -1, -1, null,
                new TPDVolumeSpaceSet("CPG_R5", -1, -1), 64L * 1024 * 1024, null, null, null, null, -1, -1, -1));
        pollUntil(() -> prov.getVolumeByName(array, "lic_vv") != null);
        assertFalse(TPDApi.getStorageArrayByUID(array.getUID()).getLicense().isVirtCopyEnabled());
        assertFalse(prov.isVirtualCopyAllowed(prov.getVolumeByName(array, "lic_vv")));

        standIn.execute("{setstandinlicense virtcopyenabled}");
        pollUntil(() -> TPDApi.getStorageArrayByUID(array.getUID()).getLicense().isVirtCopyEnabled());
        assertTrue(prov.isVirtualCopyAllowed(prov.getVolumeByName(array, "lic_vv")));
    }
}
