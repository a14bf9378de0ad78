package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDFileManagerIfc;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.file.op.TPDInstallFileService;
import com.zennoro.inform.data.provisioning.op.TPDCreateVirtualCopy;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDVolumeSpaceSet;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The licence checks, the library's and the array's, on a fresh stand-in that licenses nothing till a test's call. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenceJobsTest extends StandInTestBase {

    /**
     * Connects once for the whole class and waits for the initial load, so both ordered tests work
     * on the same array object.
     */
    @BeforeAll
    static void load() throws Exception {
        connectAndLoad();
    }

    /**
     * Builds a request for a thin volume in CPG_R5 under the given name, so the first test sends
     * an identical request both when it is refused and when it is accepted.
     */
    private static TPDCreateVolumeTPVV thin(final String name) {
        return new TPDCreateVolumeTPVV(name, 1, -1, -1, -1, null, new TPDVolumeSpaceSet("CPG_R5", -1, -1),
                64L * 1024 * 1024, null, null, null, null, -1, -1, -1);
    }

    @Test
    @Order(1)
    void licensedJobsAreRefusedUntilTheTestLicensesThem() throws Exception {
        TPDProvisioningManagerIfc prov = api.getProvisioningManager();
        TPDFileManagerIfc fm = api.getFileManager();
        // The same install request, for the two ports named, is sent once while unlicensed and
        // once after licensing.
        TPDInstallFileService install = new TPDInstallFileService(List.of("0:2:1", "1:2:1"));
        assertFalse(api.getFederationManager().hasFederationLicense(array));
        // The refusal must come from the thin-provisioning licence check, which the message names;
        // a failure for any other reason fails the next assertion and shows the message.
        TPDException refused = assertThrows(TPDException.class, () -> prov.createVolume(array, thin("lic_tp")));
        assertTrue(refused.getMessage().contains("Thin Provisioning is not licensed"), refused.getMessage());
        assertThrows(TPDException.class, () -> fm.installFileServices(array, install));

        // Licenses all three features in one command; the federation check below is the one the
        // test waits on before retrying the other two operations.
        standIn.execute("{setstandinlicense thinprovenabled fileenabled storagefederationenabled}");
        await().atMost(30, TimeUnit.SECONDS).until(() -> api.getFederationManager() // no poll asked for
                .hasFederationLicense(TPDApi.getStorageArrayByUID(array.getUID())));
        prov.createVolume(array, thin("lic_tp"));
        assertTrue(fm.installFileServices(array, install) > 0);
    }

    @Test
    @Order(2)
    void virtualCopyIsRefusedUntilTheArrayIsLicensedForIt() throws Exception {
        TPDProvisioningManagerIfc prov = api.getProvisioningManager();
        prov.createVolume(array, thin("lic_vv")); // thin provisioning: licensed by the test above
        pollUntil(() -> prov.getVolumeByName(array, "lic_vv") != null);
        assertFalse(TPDApi.getStorageArrayByUID(array.getUID()).getLicense().isVirtCopyEnabled());
        assertFalse(prov.isVirtualCopyAllowed(prov.getVolumeByName(array, "lic_vv")));
        TPDCreateVirtualCopy snap = new TPDCreateVirtualCopy("lic_snap", -1, -1, -1, null, null,
                prov.getVolumeByName(array, "lic_vv"), true);
        assertThrows(TPDException.class, () -> prov.createVirtualCopy(snap)); // the array refuses it too

        standIn.execute("{setstandinlicense virtcopyenabled}");
        // Forces a poll and waits until a fresh lookup of the array shows the licence; only then
        // is the library's own check expected to allow the copy.
        pollUntil(() -> TPDApi.getStorageArrayByUID(array.getUID()).getLicense().isVirtCopyEnabled());
        assertTrue(prov.isVirtualCopyAllowed(prov.getVolumeByName(array, "lic_vv")));
        prov.createVirtualCopy(snap);
        pollUntil(() -> prov.getVolumeByName(array, "lic_snap") != null);
    }
}
