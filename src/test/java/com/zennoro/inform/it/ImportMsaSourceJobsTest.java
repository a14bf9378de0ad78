package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.data.comm.TPDCommInfo;
import com.zennoro.inform.oiu.objects.HostPortVO;
import com.zennoro.inform.oiu.objects.OIUTrustedCredentials;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.stubs.StandInArray;
import com.zennoro.inform.stubs.StandInMsa;
import com.zennoro.inform.util.TPDI18N;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The import subsystem's MSA source as a caller reaches it: TPDApi's import manager adds the source played by its
 * HTTP stand-in (stubs/, port 80 of a loopback address of its own), lists its FC ports, volumes and hosts, and
 * presents volumes to the destination's host ports (which the source creates as a host first) and unpresents one
 * (a second unpresent of it the source refuses, which comes back as that volume's failure).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImportMsaSourceJobsTest extends StandInTestBase {

    static final String SOURCE_IP = "127.0.0.8";
    static TPDOiuManagerIfc oiu;
    static StandInMsa msa;

    @BeforeAll
    static void connectAndStartSource() throws Exception {
        connectAndLoad();
        oiu = api.getOiuManager();
        msa = StandInMsa.start(InetAddress.getByName(SOURCE_IP), "manage", "msapw");
    }

    @AfterAll
    static void stopSource() {
        msa.close();
    }

    private static OIUTrustedCredentials source(final String password) {
        OIUTrustedCredentials creds = new OIUTrustedCredentials();
        creds.setOiuArrayType(SourceArrayTypeEnum.MSA);
        creds.setSystemAddress(SOURCE_IP);
        creds.setSecure(false);
        creds.setUserName("manage");
        creds.setPassword(password);
        creds.setOiuArrayId(msa.getSerial());
        return creds;
    }

    @Test
    @Order(0)
    void wrongSourcePasswordIsRefused() {
        OIUException refused = assertThrows(OIUException.class, () -> oiu.connectToExternalSource(source("wrong")));
        assertEquals(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0002"), refused.getMessage());
    }

    @Test
    @Order(0)
    void unreachableSourceIsRefused() {
        // nothing listens on this address: the refused connection is tried again once, then reported
        OIUTrustedCredentials creds = source("msapw");
        creds.setSystemAddress("127.0.0.9");
        OIUException refused = assertThrows(OIUException.class, () -> oiu.connectToExternalSource(creds));
        assertEquals(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0002"), refused.getMessage());
    }

    @Test
    @Order(0)
    void secureSourceWhoseCertificateIsNotTrustedIsRefused() throws Exception {
        // a TLS peer with a self-signed certificate that the OIU keystore does not hold
        try (StandInArray peer = StandInArray.start(InetAddress.getByName("127.0.0.10"), TPDCommInfo.CLI_PORT,
                "admin", "admin", true)) {
            OIUTrustedCredentials creds = source("msapw");
            creds.setSystemAddress("127.0.0.10:" + TPDCommInfo.CLI_PORT_SSL);
            creds.setSecure(true);
            OIUException refused = assertThrows(OIUException.class, () -> oiu.connectToExternalSource(creds));
            assertEquals(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRCER0003"), refused.getMessage());
        }
    }

    @Test
    @Order(1)
    void sourceIsAddedWithItsFcPorts() throws Exception {
        assertEquals(msa.getSerial(), oiu.connectToExternalSource(source("msapw")).getArrayUID());
        SrcArrayVO array = oiu.getOIUStorageArray(msa.getSerial());
        assertEquals("standin-msa", array.getName());
        // two FC ports per controller; the iSCSI ports are left out
        assertEquals(List.of("hostport_A1", "hostport_A2", "hostport_B1", "hostport_B2"),
                array.getHostPorts().stream().map(HostPortVO::getFriendlyName).collect(Collectors.toList()));
    }

    @Test
    @Order(2)
    void sourceListsItsVolumesAndHosts() throws Exception {
        msa.addVolume("msa_vol", 10000);
        msa.addHost("msa_host", "10000000C9A0B001", "10000000C9A0B002");
        msa.addInitiator("10000000C9A0B003");
        oiu.refreshCache("MSA", msa.getSerial());

        SrcVolumeVO volume = oiu.getOIUAllSourceVolumes("MSA", msa.getSerial(), true).stream()
                .filter(v -> v.getName().equals("msa_vol")).findFirst().get();
        assertEquals("1.0E10", volume.getSizeInBytes());
        Map<String, List<WWN64>> hosts = oiu.getAllHosts("MSA", msa.getSerial(), true).stream()
                .collect(Collectors.toMap(SrcHostVO::getId, SrcHostVO::getPortWWNs));
        // an initiator in no host is listed as a host of its own
        assertEquals(Map.of("msa_host", List.of(new WWN64("10000000C9A0B001"), new WWN64("10000000C9A0B002")),
                "10000000C9A0B003", List.of(new WWN64("10000000C9A0B003"))), hosts);
    }

    @Test
    @Order(3)
    void volumesArePresentedToTheDestinationPorts() throws Exception {
        msa.addVolume("msa_peer_vol1", 2000);
        msa.addVolume("msa_peer_vol2", 2000);
        // destination host ports, each paired with a source port (the map's key)
        List<String> peers = List.of("21000002AC0192A1", "21010002AC0192A1");
        Map<String, List<String>> destPortMap = new LinkedHashMap<>();
        List<HostPortVO> sourcePorts = oiu.getOIUStorageArray(msa.getSerial()).getHostPorts();
        for (int i = 0; i < peers.size(); i++) {
            destPortMap.put(sourcePorts.get(i).getPortWWN().toNonHyphenString(), List.of(peers.get(i)));
        }

        Map<String, String> failures = oiu.presentVolumesToHost(msa.getSerial(), "peer_host", peers,
                List.of("msa_peer_vol1", "msa_peer_vol2"), destPortMap);

        assertTrue(failures.isEmpty(), failures.toString());
        SrcHostVO peerHost = oiu.getAllHosts("MSA", msa.getSerial(), false).stream()
                .filter(h -> "peer_host".equals(h.getName())).findFirst().get();
        assertEquals(peers.stream().map(WWN64::new).collect(Collectors.toList()), peerHost.getPortWWNs());
        // volumes with no presentation yet get LUNs 1, 2, ... in one map request
        Map<String, List<Long>> luns = oiu.getOIUAllSourceVolumes("MSA", msa.getSerial(), false).stream()
                .filter(v -> v.getName().startsWith("msa_peer_vol")).collect(Collectors.toMap(SrcVolumeVO::getName,
                        v -> v.getPresentations().stream().map(SrcLUNVO::getLun).collect(Collectors.toList())));
        assertEquals(Map.of("msa_peer_vol1", List.of(1L), "msa_peer_vol2", List.of(2L)), luns);
    }

    @Test
    @Order(4)
    void volumeIsUnpresentedFromTheDestinationPorts() throws Exception {
        List<String> peers = List.of("21000002AC0192A1", "21010002AC0192A1");

        Map<String, String> failures = oiu.unpresentVolumesFromHost(msa.getSerial(), "peer_host", peers,
                List.of("msa_peer_vol1"));

        assertTrue(failures.isEmpty(), failures.toString());
        Map<String, List<Long>> luns = oiu.getOIUAllSourceVolumes("MSA", msa.getSerial(), false).stream()
                .filter(v -> v.getName().startsWith("msa_peer_vol")).collect(Collectors.toMap(SrcVolumeVO::getName,
                        v -> v.getPresentations().stream().map(SrcLUNVO::getLun).collect(Collectors.toList())));
        assertEquals(Map.of("msa_peer_vol1", List.of(), "msa_peer_vol2", List.of(2L)), luns);
    }

    @Test
    @Order(5)
    void unpresentingAnUnmappedVolumeComesBackAsItsFailure() throws Exception {
        // msa_peer_vol1 is no longer mapped to the host: the source refuses the unmap
        Map<String, String> failures = oiu.unpresentVolumesFromHost(msa.getSerial(), "peer_host",
                List.of("21000002AC0192A1", "21010002AC0192A1"), List.of("msa_peer_vol1"));

        assertEquals(Map.of("msa_peer_vol1", "The volume msa_peer_vol1 is not mapped to peer_host.*."), failures);
    }
}
