/*
 * Ordered integration test of a TPAR source array reached through the import manager. All tests
 * share static state: the connection made in order 2 sets sourceUID, and orders 3 to 8 read it.
 * Objects created in one test are reused in later ones: oiu_vv and oiu_host come from order 2 and
 * are used in order 4, and oiu_pres_vv comes from order 5 and is used in order 6. Order 8 replaces
 * the plain connection with a secure one. Teardown disconnects whichever credentials are current
 * in source, then closes the source array.
 */
package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.oiu.objects.OIUTrustedCredentials;
import com.zennoro.inform.oiu.objects.OiuMigrationSourceItem;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.utils.MigrationEligibilityStatusEnum;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.stubs.StandInArray;
import com.zennoro.inform.util.TPDI18N;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The import subsystem as a caller reaches it: TPDApi's import manager adds a second stand-in as a TPAR source
 * array (its plug-in talks over the array command socket, on the fixed port 5782), lists what the source holds,
 * reads the migration eligibility the rule files give, presents a source volume to a source host and unpresents
 * it, makes the destination's host on the source, and connects it securely (port 5783) once its certificate is
 * validated.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImportJobsTest extends StandInTestBase {

    /**
     * Taken from api once connectAndLoad has run, and shared by every test.
     */
    static TPDOiuManagerIfc oiu;
    /** The source array: a second stand-in on its own loopback address, on the fixed ports the plug-in connects to. */
    static StandInArray sourceArray;
    /**
     * Credentials of the current source connection; order 8 swaps in secure ones, so teardown
     * disconnects whichever is current.
     */
    static OIUTrustedCredentials source;
    /**
     * Set only by order 2; it stays null if that test fails before connecting, and teardown then
     * skips the disconnect.
     */
    static String sourceUID;

    @BeforeAll
    static void connectAndStartImport() throws Exception {
        // The user and password given here match source("admin"), so only the "wrong" password
        // fails.
        sourceArray = StandInArray.start(InetAddress.getByName("127.0.0.2"), TPDCommInfo.CLI_PORT, "admin", "admin", true);
        sourceArray.execute("{setstandinlicense thinprovenabled}"); // the source's volumes are thin
        connectAndLoad();
        oiu = api.getOiuManager();
    }

    @AfterAll
    static void removeSource() throws Exception {
        if (sourceUID != null) {
            oiu.disconnectExternalSource(source);
        }
        // Runs after the disconnect, so the source array is still listening when the connection is
        // dropped.
        sourceArray.close();
    }

    /**
     * Builds new plain (non-secure) TPAR credentials on each call, so order 8 can set secure and
     * fingerprint on its own copy without altering earlier ones.
     */
    private static OIUTrustedCredentials source(final String password) {
        OIUTrustedCredentials creds = new OIUTrustedCredentials();
        creds.setOiuArrayType(SourceArrayTypeEnum.TPAR);
        creds.setSystemAddress("127.0.0.2");
        creds.setSecure(false);
        creds.setUserName("admin");
        creds.setPassword(password);
        return creds;
    }

    @Test
    @Order(1)
    void wrongSourcePasswordIsRefused() {
        // Runs first, before any connection exists, so sourceUID is still null here.
        assertThrows(OIUException.class, () -> oiu.connectToExternalSource(source("wrong")));
    }

    @Test
    @Order(2)
    void tparSourceIsAddedAndListsItsVolumesAndHosts() throws Exception {
        // Created before connecting, so the first refreshed listing must include this volume and
        // the host below.
        sourceArray.execute("{createtpvv CPG_R5 oiu_vv 1024}");
        sourceArray.execute("{createhost -persona 2 -os Linux oiu_host 10000000C9E0E0E2}");
        source = source("admin");
        sourceUID = oiu.connectToExternalSource(source).getArrayUID();
        // The accessible-systems list holds the UID in upper case, hence the conversion before the
        // check.
        assertTrue(oiu.getAccessibleOIUSystems().contains(sourceUID.toUpperCase()));
        // Refreshes the cache so the listings below reflect what was just created on the source.
        oiu.refreshCache("TPAR", sourceUID);

        List<String> volumes = oiu.getOIUAllSourceVolumes("TPAR", sourceUID, true).stream()
                .map(SrcVolumeVO::getName).collect(Collectors.toList());
        // The list is passed as the failure message, so a miss shows what was actually listed.
        assertTrue(volumes.contains("oiu_vv"), volumes.toString());
        List<String> hosts = oiu.getAllHosts("TPAR", sourceUID, true).stream().map(SrcHostVO::getName)
                .collect(Collectors.toList());
        assertTrue(hosts.contains("oiu_host"), hosts.toString());
    }

    @Test
    @Order(3)
    void tparSourceGivesVolumeSizeAndCachedCpgs() throws Exception {
        // createtpvv was given 1024, so 1024 * 1024 * 1024 = 1073741824 bytes is expected.
        assertEquals(1024L * 1024 * 1024, oiu.getVolumeSizeInBytes(sourceUID, "oiu_vv"));
        // Exact list equality: the source holds only the one CPG its volumes were created in.
        assertEquals(List.of("CPG_R5"), oiu.getAllCpgs(sourceUID, true).stream().map(TPDCpg::getName)
                .collect(Collectors.toList()));
    }

    @Test
    @Order(4)
    void migrationEligibilityFollowsTheRuleFiles() throws Exception {
        // Three presentations follow: oiu_vv to the Linux FC host, oiu_vms_vv to an OpenVMS FC
        // host, and oiu_iscsi_vv to an iSCSI host, each at LUN 1.
        sourceArray.execute("{createvlun oiu_vv 1 oiu_host}");
        sourceArray.execute("{createtpvv CPG_R5 oiu_vms_vv 1024}");
        sourceArray.execute("{createhost -persona 2 -os OpenVMS oiu_vms 10000000C9E0E0E3}");
        sourceArray.execute("{createvlun oiu_vms_vv 1 oiu_vms}");
        sourceArray.execute("{createtpvv CPG_R5 oiu_iscsi_vv 1024}");
        sourceArray.execute("{createhost -iscsi -persona 2 -os Linux oiu_iscsi iqn.1994-05.com.example:h1}");
        sourceArray.execute("{createvlun oiu_iscsi_vv 1 oiu_iscsi}");
        oiu.refreshCache("TPAR", sourceUID);

        // TPARSourceMigrationEligibilityRules.xml: only FC hosts are supported
        Map<String, MigrationEligibilityStatusEnum> status = oiu.getOIUAllSourceVolumes("TPAR", sourceUID, true)
                .stream().collect(Collectors.toMap(SrcVolumeVO::getName, SrcVolumeVO::getMigStatus));
        assertEquals(MigrationEligibilityStatusEnum.ELIGIBLE, status.get("oiu_vv"));
        assertEquals(MigrationEligibilityStatusEnum.TPAR_ISCSI_PRESENTATION, status.get("oiu_iscsi_vv"));

        // Migration.xml: a Linux host on a TPAR source migrates online, MDM or offline; OpenVMS is not listed
        OiuMigrationSourceItem item = oiu.getOIUMigrationSourceItemDetails("TPAR", sourceUID, "virtual-volumes",
                List.of("oiu_vv"), Set.of(), true);
        // List equality, so the order of the migration types matters as well as their presence.
        assertEquals(List.of("online", "MDM", "offline"), item.getMigrationTypes());
        // Details for the OpenVMS host are refused, and the message must equal the localized
        // bundle text for that key.
        OIUException refused = assertThrows(OIUException.class, () -> oiu.getOIUMigrationSourceItemDetails("TPAR",
                sourceUID, "hosts", List.of("oiu_vms"), Set.of(), true));
        assertEquals(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRMS10010"), refused.getMessage());
    }

    @Test
    @Order(5)
    void sourceVolumeIsPresentedToASourceHost() throws Exception {
        sourceArray.execute("{createtpvv CPG_R5 oiu_pres_vv 1024}");
        oiu.refreshCache("TPAR", sourceUID);
        // An empty map means no volume failed; failed volumes appear as keys, as order 6 shows.
        assertEquals(Map.of(), oiu.presentVolumesToHost(sourceUID, "oiu_host", List.of("oiu_pres_vv")));
        // Refreshed again; otherwise the cached volume would not show the new presentation.
        oiu.refreshCache("TPAR", sourceUID);
        SrcVolumeVO presented = oiu.getOIUAllSourceVolumes("TPAR", sourceUID, true).stream()
                .filter(v -> v.getName().equals("oiu_pres_vv")).findFirst().orElseThrow();
        assertEquals(List.of("oiu_host"), presented.getPresentations().stream().map(SrcLUNVO::getHostName)
                .collect(Collectors.toList()));
    }

    @Test
    @Order(6)
    void sourceVolumeIsUnpresentedAndAnUnknownHostGetsAnErrorPerVolume() throws Exception {
        // An unknown host yields one failure entry per requested volume, for both present and
        // unpresent; only the keys are checked, not the messages.
        assertEquals(Set.of("oiu_pres_vv"), oiu.presentVolumesToHost(sourceUID, "no_host", List.of("oiu_pres_vv"))
                .keySet());
        assertEquals(Set.of("oiu_pres_vv"), oiu.unpresentVolumesFromHost(sourceUID, "no_host",
                List.of("oiu_pres_vv")).keySet());
        // Unpresenting from the real host succeeds, and after a refresh the volume has no
        // presentations left.
        assertEquals(Map.of(), oiu.unpresentVolumesFromHost(sourceUID, "oiu_host", List.of("oiu_pres_vv")));
        oiu.refreshCache("TPAR", sourceUID);
        assertTrue(oiu.getOIUAllSourceVolumes("TPAR", sourceUID, true).stream()
                .filter(v -> v.getName().equals("oiu_pres_vv")).findFirst().orElseThrow().getPresentations().isEmpty());
    }

    /** The destination's host on the source: its ports are the destination's peer ports. */
    @Test
    @Order(7)
    void destinationHostIsCreatedOnTheSource() throws Exception {
        oiu.createDestInformHost(sourceUID, "oiu_dest", Map.of("20110002AC0192A8", List.of("21210002AC0192A8")));
        oiu.refreshCache("TPAR", sourceUID);
        SrcHostVO dest = oiu.getAllHosts("TPAR", sourceUID, true).stream().filter(h -> h.getName().equals("oiu_dest"))
                .findFirst().orElseThrow();
        // Only the map's value list becomes the host's ports; the key is not among them.
        assertEquals(List.of(new WWN64("21210002AC0192A8")), dest.getPortWWNs());
    }

    /**
     * No source port pairs with an unknown port. A certificate no connection is waiting to have validated is refused;
     * a secure connect is refused until the source's certificate is validated, and then it connects; the source's
     * user connections show that session secure.
     */
    @Test
    @Order(8)
    void sourcePortCheckAndSecureConnectOnceTheCertificateIsValidated() throws Exception {
        assertNull(oiu.validateOIUPort(sourceUID, "20110002AC0192A8"));
        OIUTrustedCredentials unknown = source("admin");
        unknown.setCertFingerprint("AB:CD");
        // No connect attempt is waiting on any certificate yet, so the message reports 0 pending.
        OIUException refused = assertThrows(OIUException.class, () -> oiu.storeValidatedCertificateAndConnect(unknown));
        assertEquals("No certificate with fingerprint AB:CD is waiting for validation (0 pending)", refused.getMessage());

        // The plain connection and its accessible-system entry are both removed, so the refused
        // secure connect leaves the UID absent from the list, as checked below.
        oiu.disconnectExternalSource(source);
        oiu.removeAccessibleSystem(source);
        // The field is replaced, so teardown later disconnects this secure connection.
        source = source("admin");
        source.setSecure(true);
        refused = assertThrows(OIUException.class, () -> oiu.connectToExternalSource(source));
        // The refusal message is passed as the failure detail.
        assertFalse(oiu.getAccessibleOIUSystems().contains(sourceUID.toUpperCase()), refused.getMessage());
        // The greedy pattern drops everything through the last "CERT="; for example "...
        // CERT=AB:CD" leaves "AB:CD" as the fingerprint to validate.
        source.setCertFingerprint(refused.getMessage().replaceAll(".*CERT=", ""));
        oiu.storeValidatedCertificateAndConnect(source);
        assertTrue(oiu.getAccessibleOIUSystems().contains(sourceUID.toUpperCase()));
        // Opens a library session with CLEAR authentication; the finally block closes it even if
        // the wait below times out.
        api.connect(IP2, "admin", "admin", false, TPDCommInfo.CLI_PORT, api.getDefaultEventPort(), "StandInTest", TPDAuthenticationMethod.CLEAR);
        try { // the library's own session (current) is plain, the plug-in's is over TLS
            // Polls for up to 60 seconds, ignoring exceptions, and maps each connection to
            // "current secure". containsAll requires one current plain session and one non-current
            // secure one, while allowing other connections too.
            await().ignoreExceptions().atMost(60, TimeUnit.SECONDS).until(() -> api.getUserManager()
                    .getUserConnectionsDirectFromArray(TPDApi.getStorageArrayByUID(sourceUID)).stream()
                    .map(c -> c.isCurrent() + " " + c.isSecure()).toList().containsAll(List.of("true false", "false true")));
        } finally {
            api.disconnect(IP2, true, "test done");
        }
    }
}
