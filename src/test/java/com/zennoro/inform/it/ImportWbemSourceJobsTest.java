package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDOiuManagerIfc;
import com.zennoro.inform.oiu.objects.HostPortVO;
import com.zennoro.inform.oiu.objects.OIUTrustedCredentials;
import com.zennoro.inform.oiu.objects.SrcArrayVO;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.oiu.objects.SrcLUNVO;
import com.zennoro.inform.oiu.objects.SrcVolumeVO;
import com.zennoro.inform.oiu.oiusrcxiv.XiVApi;
import com.zennoro.inform.oiu.oiusrcxp.XPApi;
import com.zennoro.inform.oiu.plugin.SourceArrayFactory;
import com.zennoro.inform.oiu.utils.OIUException;
import com.zennoro.inform.oiu.utils.SourceArrayTypeEnum;
import com.zennoro.inform.oiu.utils.WWN64;
import com.zennoro.inform.stubs.StandInCimArray.Kind;
import com.zennoro.inform.stubs.StandInCimServer;
import com.zennoro.inform.util.TPDI18N;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.metricshub.wbem.javax.wbem.client.WBEMClient;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * The import subsystem's WBEM sources as a caller reaches them: TPDApi's import manager adds each kind of source
 * (XP, HDS, XiV) played by its CIM-XML stand-in (stubs/), lists its ports, volumes and hosts, and presents a volume
 * to the destination's host ports (which the source creates as a host first) and unpresents it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImportWbemSourceJobsTest extends StandInTestBase {

    /**
     * Set once in connectAndStartSources and shared by every test.
     */
    static TPDOiuManagerIfc oiu;
    static final Map<Kind, StandInCimServer> sources = new EnumMap<>(Kind.class);

    @BeforeAll
    static void connectAndStartSources() throws Exception {
        connectAndLoad();
        oiu = api.getOiuManager();
        // Each Kind gets its own server, so the sources never share volumes, hosts or serials.
        for (Kind kind : Kind.values()) {
            // The port is passed as 0 here; the credentials read the server's port back with
            // getPort instead of fixing one.
            sources.put(kind, StandInCimServer.start(kind, 0, "smis", "smispw"));
        }
    }

    @AfterAll
    static void stopSources() {
        sources.values().forEach(StandInCimServer::close);
    }

    private static String uid(final Kind kind) {
        return sources.get(kind).getSerial();
    }

    private static OIUTrustedCredentials source(final Kind kind, final String password) {
        OIUTrustedCredentials creds = new OIUTrustedCredentials();
        // Maps by constant name, so each Kind name must also be a SourceArrayTypeEnum name, or
        // valueOf throws IllegalArgumentException.
        creds.setOiuArrayType(SourceArrayTypeEnum.valueOf(kind.name()));
        creds.setSystemAddress(IP + ":" + sources.get(kind).getPort());
        creds.setSecure(false);
        creds.setUserName("smis");
        creds.setPassword(password);
        creds.setOiuArrayId(uid(kind));
        return creds;
    }

    @Test
    @Order(0)
    void wrongSourcePasswordIsRefused() {
        // Only XP is tried: one wrong login is enough to check the refusal message.
        OIUException refused = assertThrows(OIUException.class,
                () -> oiu.connectToExternalSource(source(Kind.XP, "wrong")));
        assertEquals(TPDI18N.formatWithBundle("LOCALIZED_API", "OIUERRAPP0026"), refused.getMessage());
    }

    @ParameterizedTest
    @EnumSource(Kind.class)
    @Order(1)
    void sourceIsAddedWithItsPorts(final Kind kind) throws Exception {
        // Must run before orders 2 to 6, which all look the source up by this UID.
        assertEquals(uid(kind), oiu.connectToExternalSource(source(kind, "smispw")).getArrayUID());
        SrcArrayVO array = oiu.getOIUStorageArray(uid(kind));
        assertTrue(array.getName().endsWith(uid(kind)), array.getName());
        // Order 3 pairs each of these two ports with one destination peer.
        assertEquals(2, array.getHostPorts().size());
    }

    @ParameterizedTest
    @EnumSource(Kind.class)
    @Order(2)
    void sourceListsItsVolumesAndHosts(final Kind kind) throws Exception {
        String prefix = kind.name().toLowerCase();
        // The Kind name prefix keeps volume and host names distinct across the sources.
        sources.get(kind).addVolume(prefix + "_vol", 1024);
        // The WWN ends in the ordinal as two hex digits, e.g. ordinal 2 gives "10000000C9A0B002",
        // so each kind's host has its own WWN.
        sources.get(kind).addHost(prefix + "_host", "10000000C9A0B0" + String.format("%02X", kind.ordinal()));
        oiu.refreshCache(kind.name(), uid(kind));

        List<SrcVolumeVO> volumes = oiu.getOIUAllSourceVolumes(kind.name(), uid(kind), true);
        SrcVolumeVO volume = volumes.stream().filter(v -> v.getName().equals(prefix + "_vol")).findFirst().get();
        assertEquals("1073741824", volume.getSizeInBytes());
        List<SrcHostVO> hosts = oiu.getAllHosts(kind.name(), uid(kind), true);
        SrcHostVO host = hosts.stream().filter(h -> (prefix + "_host").equals(h.getName())).findFirst().get();
        assertEquals(List.of(new WWN64("10000000C9A0B0" + String.format("%02X", kind.ordinal()))),
                host.getPortWWNs());
    }

    @ParameterizedTest
    @EnumSource(Kind.class)
    @Order(3)
    void volumeIsPresentedToTheDestinationPorts(final Kind kind) throws Exception {
        String volumeName = kind.name().toLowerCase() + "_peer_vol";
        sources.get(kind).addVolume(volumeName, 2048);
        // destination host ports, each paired with a source port (the map's key)
        List<String> peers = List.of("21000002AC0192A" + kind.ordinal(), "21010002AC0192A" + kind.ordinal());
        Map<String, List<String>> destPortMap = new LinkedHashMap<>();
        // Read after order 1 added the source, and relies on the two ports checked there.
        List<HostPortVO> sourcePorts = oiu.getOIUStorageArray(uid(kind)).getHostPorts();
        for (int i = 0; i < peers.size(); i++) {
            // Pairs source port i with peer i; each map value is a one-element list.
            destPortMap.put(sourcePorts.get(i).getPortWWN().toNonHyphenString(), List.of(peers.get(i)));
        }

        // An empty map means every named volume was presented; otherwise it maps volume names to
        // failure texts, which the assertion prints.
        Map<String, String> failures = oiu.presentVolumesToHost(uid(kind), "peer_host", peers, List.of(volumeName),
                destPortMap);

        assertTrue(failures.isEmpty(), failures.toString());
        List<WWN64> peerWWNs = peers.stream().map(WWN64::new).collect(Collectors.toList());
        // The created host is found by holding both peer WWNs rather than by name; its name only
        // serves as the assertion message.
        SrcHostVO peerHost = oiu.getAllHosts(kind.name(), uid(kind), false).stream()
                .filter(h -> h.getPortWWNs().containsAll(peerWWNs)).findFirst().get();
        SrcVolumeVO volume = oiu.getOIUAllSourceVolumes(kind.name(), uid(kind), false).stream()
                .filter(v -> v.getName().equals(volumeName)).findFirst().get();
        // a volume with no presentation yet gets LUN 1
        assertEquals(List.of(1L), volume.getPresentations().stream().map(SrcLUNVO::getLun)
                .collect(Collectors.toList()), peerHost.getName());
    }

    @ParameterizedTest
    @EnumSource(Kind.class)
    @Order(4)
    void volumeIsUnpresentedFromTheDestinationPorts(final Kind kind) throws Exception {
        String volumeName = kind.name().toLowerCase() + "_peer_vol";
        List<String> peers = List.of("21000002AC0192A" + kind.ordinal(), "21010002AC0192A" + kind.ordinal());
        // Unpresents the volume that order 3 presented to the same peers; an empty failure map is
        // required.
        assertEquals(Map.of(), oiu.unpresentVolumesFromHost(uid(kind), "peer_host", peers, List.of(volumeName)));
        // With its only presentation removed, the volume must list no presentations at all.
        assertTrue(oiu.getOIUAllSourceVolumes(kind.name(), uid(kind), false).stream()
                .filter(v -> v.getName().equals(volumeName)).findFirst().get().getPresentations().isEmpty());
    }

    @Test
    @Order(5)
    void presentedHostsOfSeveralVolumesKeepTheirOwnLuns() throws Exception {
        // XP only: two volumes, each presented to two hosts.
        List<String> volumeNames = List.of("xp_shared_a", "xp_shared_b");
        List<String> hostNames = List.of("xp_host_a", "xp_host_b");
        volumeNames.forEach(name -> sources.get(Kind.XP).addVolume(name, 1024));
        sources.get(Kind.XP).addHost(hostNames.get(0), "10000000C9A0B1A0");
        sources.get(Kind.XP).addHost(hostNames.get(1), "10000000C9A0B1B0");
        oiu.refreshCache(Kind.XP.name(), uid(Kind.XP));
        for (String hostName : hostNames) {
            // The three-argument presentVolumesToHost takes a host id, so each host's id is first
            // looked up by name.
            String hostId = oiu.getAllHosts(Kind.XP.name(), uid(Kind.XP), true).stream()
                    .filter(h -> hostName.equals(h.getName())).findFirst().get().getId();
            // Presents both volumes to one host per pass, so each volume ends up presented to both
            // hosts.
            assertEquals(Map.of(), oiu.presentVolumesToHost(uid(Kind.XP), hostId, volumeNames));
        }
        List<SrcVolumeVO> volumes = oiu.getOIUAllSourceVolumes(Kind.XP.name(), uid(Kind.XP), false).stream()
                .filter(v -> volumeNames.contains(v.getName())).collect(Collectors.toList());

        // Calls the XP plugin from the factory directly, passing the volume objects, to get the
        // presented hosts with their LUNs.
        Map<SrcHostVO, List<SrcLUNVO>> presented = SourceArrayFactory.getSourceArray(SourceArrayTypeEnum.XP)
                .getAllPresentedHosts(uid(Kind.XP), volumes, false);

        // each host lists one LUN of its own per volume, none of the other host's
        assertEquals(Map.of(hostNames.get(0), List.of("xp_host_a:xp_shared_a", "xp_host_a:xp_shared_b"),
                hostNames.get(1), List.of("xp_host_b:xp_shared_a", "xp_host_b:xp_shared_b")),
                presented.entrySet().stream().collect(Collectors.toMap(e -> e.getKey().getName(), e -> e.getValue()
                        .stream().map(l -> l.getHostName() + ":" + l.getVolumeName()).collect(Collectors.toList()))));
    }

    /**
     * Limited to XP and XiV because the test calls each kind's own API and host manager directly.
     */
    @ParameterizedTest
    @EnumSource(value = Kind.class, names = {"XP", "XiV"})
    @Order(6)
    void eachHostOfAVolumeGetsItsOwnLun(final Kind kind) throws Exception {
        String prefix = kind.name().toLowerCase();
        List<String> hostNames = List.of(prefix + "_lun_host_a", prefix + "_lun_host_b");
        sources.get(kind).addVolume(prefix + "_two_hosts_vol", 1024);
        sources.get(kind).addHost(hostNames.get(0), "10000000C9A0B2A" + kind.ordinal());
        sources.get(kind).addHost(hostNames.get(1), "10000000C9A0B2B" + kind.ordinal());
        boolean xp = kind == Kind.XP;
        // The WBEM client that the source's API holds for this array, handed to the host manager
        // below.
        WBEMClient client = xp ? XPApi.getInstance().getClient(uid(kind)) : XiVApi.getInstance().getClient(uid(kind));
        // A one-element list holding the new volume, read straight from the kind's API without
        // going through the manager's cache.
        List<SrcVolumeVO> volume = List.of((xp ? XPApi.getInstance().getVolumes(uid(kind), false, false)
                : XiVApi.getInstance().getVolumes(uid(kind), false, false)).stream()
                .filter(v -> v.getName().equals(prefix + "_two_hosts_vol")).findFirst().get());
        // Both hosts sorted by name, so host a is presented first.
        List<SrcHostVO> hosts = (xp ? XPApi.getInstance().getAllHosts(uid(kind), false, false)
                : XiVApi.getInstance().getAllHosts(uid(kind), false, false)).stream()
                .filter(h -> hostNames.contains(h.getName())).sorted((a, b) -> a.getName().compareTo(b.getName()))
                .collect(Collectors.toList());

        // the volume goes to host a at LUN 1, then to host b at another LUN, as 1 counts as taken there
        for (int i = 0; i < hosts.size(); i++) {
            // A fresh list of LUNs the host manager must treat as in use: empty for host a
            // (subList(0, 0)) and [1] for host b.
            ArrayList<Long> taken = new ArrayList<>(List.of(1L).subList(0, i));
            assertEquals(Map.of(), xp
                    ? com.zennoro.inform.oiu.oiusrcxp.managers.HostManager.presentVolumesToHost(client, uid(kind),
                            hosts.get(i), volume, taken)
                    : com.zennoro.inform.oiu.oiusrcxiv.managers.HostManager.presentVolumesToHostForGen3(client,
                            uid(kind), hosts.get(i), volume, taken));
        }

        // This overload takes the volume's object id rather than a list of volumes.
        Map<String, List<Long>> luns = SourceArrayFactory.getSourceArray(SourceArrayTypeEnum.valueOf(kind.name()))
                .getAllPresentedHosts(uid(kind), volume.get(0).getObjectID().getId(), false).entrySet().stream()
                .collect(Collectors.toMap(e -> e.getKey().getName(),
                        e -> e.getValue().stream().map(SrcLUNVO::getLun).collect(Collectors.toList())));
        // Host a, presented with nothing taken, gets LUN 1.
        assertEquals(List.of(1L), luns.get(hostNames.get(0)), luns.toString());
        assertEquals(1, luns.get(hostNames.get(1)).size(), luns.toString());
        // Host b's LUN is only required to differ from 1, since 1 was passed as taken; its exact
        // value is not asserted.
        assertTrue(luns.get(hostNames.get(1)).get(0) != 1L, luns.toString());
    }
}
