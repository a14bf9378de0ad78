package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.TPDFederationManagerIfc;
import com.zennoro.inform.api.TPDPeerMotionManagerIfc;
import com.zennoro.inform.api.internal.util.TPDMigrationUtil;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.federation.TPDFederationPortsMap;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.op.TPDCreateClusterMember;
import com.zennoro.inform.data.federation.op.TPDCreateFederationCluster;
import com.zennoro.inform.data.federation.TPDMigrationAction;
import com.zennoro.inform.data.federation.TPDMigrationPriority;
import com.zennoro.inform.data.federation.TPDMigrationState;
import com.zennoro.inform.data.federation.TPDMigrationType;
import com.zennoro.inform.data.federation.TPDMigrationVVSet;
import com.zennoro.inform.data.federation.TPDMigrationVolume;
import com.zennoro.inform.data.federation.op.TPDCreateMigration;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.provisioning.TPDTpType;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDVolumeSpaceSet;
import com.zennoro.inform.data.pm.TPDPMTarget;
import com.zennoro.inform.data.port.TPDFCPort;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Federation jobs against two stand-ins (the second on its own loopback address, with its own name and WWN), both
 * licensed for storage federation by the tests themselves: the licence checks, tags kept on the federation object,
 * and the peer motion helpers (a peer port logs in to the second array's host port and sees it as a target).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FederationJobsTest extends StandInTestBase {

    static TPDFederationManagerIfc fed;
    /**
     * Filled by test 4 and read by test 5, which takes index 0 as array and index 1 as array2.
     */
    static List<TPDCreateClusterMember> members = new ArrayList<>();

    @BeforeAll
    static void connectBoth() throws Exception {
        standIn.execute("{setstandinlicense storagefederationenabled thinprovenabled}"); // a thin volume migrates
        startSecond().execute("{setstandinlicense storagefederationenabled}");
        connectAndLoad();
        connectSecondAndLoad();
        fed = api.getFederationManager();
        TPDMigrationUtil.getInstance().setServerUID("it-server"); // the caller names the server that owns its migrations
    }

    @Test
    @Order(1)
    void licenceOfTheArrayGatesFederation() {
        assertTrue(fed.hasFederationLicense(array));
        assertTrue(fed.hasPMStorageFedLicense(array));
        // Neither array is given an online import licence, so this check is false.
        assertFalse(fed.hasOnlineImportLicense(array));
    }

    @Test
    @Order(2)
    void tagsAreKeptOnTheFederation() throws Exception {
        fed.addKeyValuePair(array.getUID(), "Tag", "owner", "it");
        fed.addKeyValuePair(array.getUID(), "Tag", "site", "lab");
        assertEquals(Map.of("owner", "it", "site", "lab"), fed.getKeyValuePairs(array.getUID(), "Tag"));
        fed.removeKeyValuePairs(array.getUID(), "Tag");
        // After removal an empty map comes back, not null.
        assertEquals(Map.of(), fed.getKeyValuePairs(array.getUID(), "Tag"));
    }

    /**
     * Peer motion helpers: array's peer port 0:2:1 logs in to a host port of the second array and sees it as a target;
     * its name server lists the second array's host ports of its node.
     */
    @Test
    @Order(3)
    void peerPortLogsInToTheOtherArraysPortAndSeesItAsTarget() throws Exception {
        TPDPeerMotionManagerIfc pm = api.getPeerMotionManager();
        // 0:1:1 is one of array2's host ports, the same one test 4 puts in the federation.
        BigInteger remote = ((TPDFCPort) array2.findPort(TPDLpid.build(0, 1, 1))).getPortWWN();
        // The WWN is passed as uppercase hex with no prefix or leading zeros; for example, 255
        // gives "FF".
        pm.invokeControlPortLogin(array, remote.toString(16).toUpperCase(), TPDLpid.build(0, 2, 1));
        List<TPDPMTarget> targets = pm.getPMTarget(array);
        // Exactly one target, the remote host port.
        assertEquals(List.of(remote), targets.stream().map(TPDPMTarget::getPortWWN).collect(Collectors.toList()));
        assertEquals(TPDLpid.build(0, 2, 1), targets.get(0).getPort());
        TPDFCPort host = (TPDFCPort) array2.findPort(TPDLpid.build(0, 1, 1));
        List<TPDPMTarget> seen = pm.getPeerPortVisibleWWNMappingsFromNS(array).get(TPDLpid.build(0, 2, 1));
        assertTrue(seen.stream().anyMatch(t -> t.getPortWWN().equals(remote) && t.getNodeWWN().equals(host.getNodeWWN())));
        // the answer's leading count list is no target
        assertTrue(seen.stream().noneMatch(t -> t.getPortWWN().equals(BigInteger.ONE.negate())), seen.toString());
    }

    /** A federation of the two arrays, each on its first free host port pair and peer port pair, its zones checked first. */
    @Test
    @Order(4)
    void federationOfTwoArraysIsCreatedOnTheirPorts() throws Exception {
        // Free ports are asked for both arrays in one call, and each array's first peer pair and
        // first host pair are taken.
        TPDFederationPortsMap ports = fed.getAvailSystemPorts(List.of(array.getUID(), array2.getUID()));
        for (TPDStorageArray a : List.of(array, array2)) {
            members.add(new TPDCreateClusterMember(a, ports.getAvailPeerPortPairs().get(a.getUID()).get(0),
                    ports.getAvailHostPortPairs().get(a.getUID()).get(0)));
        }
        // a copy: the library takes the first member off the list it is given
        TPDCreateFederationCluster create = new TPDCreateFederationCluster("fedA", "two stand-ins", "lab", true, false,
                new ArrayList<>(members));
        // A fixed creation time of 1_600_000_000_000 ms, so the value can be compared after
        // reading back.
        create.getCreatedDateTime().setTimeInMillis(1_600_000_000_000L);
        fed.createFederationCluster(create);

        TPDFederationCluster cluster = fed.getFederationClusters().stream().filter(c -> c.getName().equals("fedA"))
                .findFirst().orElseThrow();
        assertEquals(Set.of(array.getUID(), array2.getUID()), Set.copyOf(cluster.getFederatedSystemUIDs()));
        // each array holds a host named after the other, on the other's peer ports (each with its 8 virtual ports)
        List<BigInteger> paths = api.getHostManager().<TPDFCHostPath>getHostPaths(array).stream()
                .filter(p -> array2.getUID().equals(p.getHostName())).map(TPDFCHostPath::getHostWWN).collect(Collectors.toList());
        // 18 = 2 peer ports × (1 physical + 8 virtual) WWNs.
        assertEquals(18, paths.size());
        assertTrue(paths.containsAll(List.of(((TPDFCPort) array2.findPort(TPDLpid.build(0, 2, 1))).getPortWWN(),
                ((TPDFCPort) array2.findPort(TPDLpid.build(1, 2, 1))).getPortWWN())));
        // array2's host ports are 0:1:1 and 1:1:1; array's peer ports are 0:2:1 and 1:2:1.
        assertEquals(List.of(TPDLpid.build(0, 1, 1), TPDLpid.build(1, 1, 1)), cluster.getHostPorts(array2.getUID()));
        assertEquals(List.of(TPDLpid.build(0, 2, 1), TPDLpid.build(1, 2, 1)), cluster.getPeerPorts(array.getUID()));
        // the creation time given on create and join reads back from each member's pair
        assertEquals(1_600_000_000_000L, cluster.getCreatedDateTime().getTimeInMillis());
        assertEquals(1_600_000_000_000L, fed.getFederation(array2.getUID()).getFedSystem(array2.getUID()).getCreatedDateTime());
    }

    /** The zones of the federation made pass; with the second array's peer ports swapped its ports see no host port. */
    @Test
    @Order(5)
    void zonesOfTheFederationAreValidated() throws Exception {
        fed.validateZones(members);
        TPDFederationPortPair peers = members.get(1).getPeerPortPair();
        // Swapping port and paired port on array2 makes the zone check fail. The expected message
        // is the array's refusal text word for word.
        TPDCreateClusterMember swapped = new TPDCreateClusterMember(array2,
                new TPDFederationPortPair(peers.getPairedPort(), peers.getPort()), members.get(1).getHostPortPair());
        TPDException refused = assertThrows(TPDException.class, () -> fed.validateZones(List.of(members.get(0), swapped)));
        assertEquals("Peerlink notexist 0:1:1 1:2:1", refused.getMessage());
    }

    /** Two volumes of the first array move to the second (online peer motion): admitted there, imported into a CPG. */
    @Test
    @Order(6)
    void volumesMigrateToTheOtherMember() throws Exception {
        List<TPDMigrationVolume> vols = new ArrayList<>();
        for (String name : List.of("pm_vv", "pm_vv2")) {
            api.getProvisioningManager().createVolume(array, new TPDCreateVolumeTPVV(name, 1, -1, -1, -1, null,
                    new TPDVolumeSpaceSet("CPG_R5", -1, -1), 256L * 1024 * 1024, null, null, null, null, -1, -1, -1));
            pollUntil(() -> volume(array, name) != null);
            // The volume WWN goes in uppercase hex, in the same form as test 3.
            vols.add(new TPDMigrationVolume(name, volume(array, name).getWWN().toString(16).toUpperCase(), array.getUID(),
                    "CPG_R5", TPDMigrationPriority.MEDIUM, TPDTpType.TPVV));
        }
        TPDVolume source = volume(array, "pm_vv");
        String fedUUID = fed.findFederationCluster(array.getUID()).getFedUUID();
        fed.createMigration(new TPDCreateMigration("pm1", TPDMigrationType.ONLINE, "admin", "admin", TPDAuthenticationMethod.CLEAR,
                fedUUID, array.getUID(), array2.getUID(), "pm_vv", "VV", false, false,
                List.of(new TPDMigrationVVSet(null, false, vols, List.of())), Map.of(), "FED"));
        api.getPollingManager().pollNow(array2.getUID()); // the migration is kept on the destination
        await().atMost(30, TimeUnit.SECONDS).until(() -> !fed.getMigrations(fedUUID).isEmpty());
        String uid = fed.getMigrations(fedUUID).get(0).getUID();

        fed.operateMigration(uid, TPDMigrationAction.START);
        // Waits for the migration to leave RUNNING, then requires COMPLETED. The last error is
        // shown if it fails.
        await().atMost(60, TimeUnit.SECONDS).until(() -> fed.getMigration(uid).getState() != TPDMigrationState.RUNNING);
        assertEquals(TPDMigrationState.COMPLETED, fed.getMigration(uid).getState(), fed.getMigration(uid).getLastError());
        api.getPollingManager().pollNow(array2.getUID());
        // The wait ends only when both volumes exist on array2 with a type other than PEER.
        await().atMost(30, TimeUnit.SECONDS).until(() -> List.of("pm_vv", "pm_vv2").stream()
                .allMatch(n -> volume(array2, n) != null && volume(array2, n).getTpType() != TPDTpType.PEER));
        TPDVolume moved = volume(array2, "pm_vv");
        // The moved volume keeps the source's type, WWN and virtual size.
        assertEquals(source.getTpType(), moved.getTpType());
        assertEquals(source.getWWN(), moved.getWWN());
        assertEquals(source.getVirtualSpace().getTotal(), moved.getVirtualSpace().getTotal());
        assertEquals("CPG_R5", moved.getUserCpgName());
        // the export to the destination's inform host on the source is gone again
        assertTrue(standIn.execute("getvlun").matches("0 \\{\\}"), standIn.execute("getvlun"));
    }

    @Test
    @Order(7)
    void federationIsRenamedOnEachMember() throws Exception {
        fed.setFederationCluster(fed.findFederationCluster(array.getUID()), "fedB", "renamed");
        // pollUntil polls only the first array, so array2 is asked for a poll here.
        api.getPollingManager().pollNow(array2.getUID());
        pollUntil(() -> "fedB".equals(fed.getFederation(array.getUID()).getName())
                && "fedB".equals(fed.getFederation(array2.getUID()).getName()));
    }

    /** Each member has the other as its peer (an array of this kind, in the federation): its fan-in. */
    @Test
    @Order(8)
    void eachMemberHasTheOtherAsPeer() throws Exception {
        // Checked in both directions, each array polled before its own peers are read.
        for (TPDStorageArray[] pair : List.of(new TPDStorageArray[] {array, array2}, new TPDStorageArray[] {array2, array})) {
            api.getPollingManager().pollNow(pair[0].getUID());
            await().atMost(30, TimeUnit.SECONDS).until(() -> fed.getPeers(pair[0].getUID()).stream()
                    .anyMatch(p -> "fedB".equals(p.getFedName())));
            assertEquals(1, fed.getPeers(pair[0].getUID()).size());
            TPDPeer peer = fed.getPeers(pair[0].getUID()).getFirst();
            // The peer names the other array by its UID, as nodewwn, and by its name.
            assertEquals(List.of(pair[1].getUID(), "6", pair[1].getName()),
                    List.of(peer.getNodewwn(), peer.getType(), peer.getPeerName()));
        }
        // A fan-in of 1 on each array matches its single peer.
        assertEquals(Map.of(array.getUID(), 1, array2.getUID(), 1),
                fed.getAvailSystemPorts(List.of(array.getUID(), array2.getUID())).getAvailFanIn());
    }

    private static TPDVolume volume(final TPDStorageArray a, final String name) {
        // Null while the volume is missing, which the waits above read as "not yet".
        return api.getProvisioningManager().getVolumes(a).stream().filter(v -> v.getName().equals(name)).findFirst().orElse(null);
    }
}
