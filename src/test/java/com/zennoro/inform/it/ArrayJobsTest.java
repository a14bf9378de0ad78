/*
 * Runs the core provisioning, host, object-set, key-manager and connection jobs through the shared
 * api and array against the array that standIn answers for. The tests depend on the order that
 * @Order fixes. Test 1 must run while no connection exists. Test 2 makes the connection that every
 * later test reuses. Test 10 drops that connection and makes it again. Writes return nothing that
 * is checked, so each change is confirmed by re-reading through pollUntil or await until it
 * appears in the library's lists.
 */
package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDLoadListener;
import com.zennoro.inform.data.array.TPDSysEncryptionStatus;
import com.zennoro.inform.data.exception.AlreadyConnectedException;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.host.op.TPDCreateHost;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.provisioning.op.TPDCreateVlun;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeTPVV;
import com.zennoro.inform.data.provisioning.op.TPDVolumeSpaceSet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The core jobs end to end: through TPDApi, the library's own connector, over the line protocol,
 * to the stand-in array. One connection serves the ordered tests.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArrayJobsTest extends StandInTestBase {

    /**
     * Runs once, before test 1 and so before any connect. The licence flags are therefore in place
     * when the array is first loaded.
     */
    @BeforeAll
    static void license() {
        standIn.execute("{setstandinlicense thinprovenabled darencryptionenabled}"); // thin volumes; the key manager
    }

    /**
     * Builds a fresh list on every call, because pollUntil calls it repeatedly and only a new read
     * can show a change.
     */
    private static List<String> volumeNames() {
        return api.getProvisioningManager().getVolumes(array).stream().map(TPDVolume::getName)
                .collect(Collectors.toList());
    }

    /**
     * Sends a thin-volume create of 64 MiB, which is 64 * 1024 * 1024 = 67,108,864 bytes, in the
     * named CPG. A CPG that does not exist makes the call throw TPDException, and test 8 relies on
     * that.
     */
    private static void createVolume(final String name, final String cpg) throws TPDException {
        api.getProvisioningManager().createVolume(array, new TPDCreateVolumeTPVV(name, 1, -1, -1, -1, null,
                new TPDVolumeSpaceSet(cpg, -1, -1), 64L * 1024 * 1024, null, null, null, null, -1, -1, -1));
    }

    @Test
    @Order(1)
    void refusedLoginThrowsAndLeavesNoConnection() {
        // A refused login must throw and must not leave a counted connection behind, so the count
        // is still 0.
        assertThrows(TPDException.class, () -> connect("wrong"));
        assertEquals(0, api.getConnectionCount());
    }

    @Test
    @Order(2)
    void connectLoadsTheArrayAndRefusesADuplicateLeavingItConnected() throws Exception {
        // From here on, array holds the loaded array, and it stays connected for the tests that
        // follow.
        connectAndLoad();
        assertEquals("standin", array.getName());
        assertEquals(array.getUID(), api.getArrayManager().getArray("standin").getUID());
        // A second connect to the same address with good credentials is refused even though the
        // first connection is live.
        assertThrows(AlreadyConnectedException.class, () -> connect("admin"));
        // The pause gives any work started by the refused attempt time to end. The count of 1 that
        // follows then shows that the refusal neither dropped nor added a connection.
        Thread.sleep(1000);
        assertEquals(1, api.getConnectionCount());
        // The static lookup by UID must find the same array that the manager's lookup by name
        // found.
        assertEquals("standin", TPDApi.getStorageArrayByUID(array.getUID()).getName());
    }

    @Test
    @Order(3)
    void volumeIsCreatedListedAndRemoved() throws Exception {
        createVolume("it_vv", "CPG_R5");
        // The create only sends the job, and the volume shows in the list once the library has
        // loaded it.
        pollUntil(() -> volumeNames().contains("it_vv"));

        TPDVolume volume = api.getProvisioningManager().getVolumes(array).stream()
                .filter(v -> v.getName().equals("it_vv")).findFirst().get();
        // Removes the volume found by name, then waits for the name to drop out of the list.
        api.getProvisioningManager().removeVolumes(List.of(volume), false, false);
        pollUntil(() -> !volumeNames().contains("it_vv"));
    }

    @Test
    @Order(4)
    void hostIsCreatedAndVolumeExportedToIt() throws Exception {
        createVolume("it_export", "CPG_R5");
        TPDCreateHost host = new TPDCreateHost("it_host", null, null, null, null, null, null, null);
        host.setPersona(2);
        host.setFCPaths("it_host", new String[] {"10000000C9E0E0E1"}, false);
        api.getHostManager().createHost(array, host);
        api.getProvisioningManager().createVLUN(array, new TPDCreateVlun("it_export", 1, "3", null, "it_host", false,
                false));

        // The test passes only once both the host and a VLUN that pairs it_export with it_host are
        // listed.
        pollUntil(() -> api.getHostManager().getHosts(array).stream().anyMatch(h -> "it_host".equals(h.getName()))
                && api.getProvisioningManager().getVluns(array).stream()
                        .anyMatch(v -> "it_export".equals(v.getVolumeName()) && "it_host".equals(v.getHostName())));
    }

    @Test
    @Order(5)
    void volumeSetIsCreatedWithItsMembers() throws Exception {
        createVolume("it_member", "CPG_R5");
        // findSetTypesOpXlat turns the VOLUME type's state value into the form the create op
        // takes. it_member is the set's only member.
        api.getObjectSetManager().createObjectSet(array, new TPDCreateObjectSet("it_set", null,
                api.getObjectSetManager().findSetTypesOpXlat(array, TPDObjectSetType.VOLUME.getStateValue()), null,
                new String[] {"it_member"}));

        pollUntil(() -> api.getObjectSetManager().getObjectSets(array, TPDObjectSetType.VOLUME).stream()
                .map(TPDObjectSet::getName).anyMatch("it_set"::equals));
        TPDObjectSet set = api.getObjectSetManager().getObjectSets(array, TPDObjectSetType.VOLUME).stream()
                .filter(s -> "it_set".equals(s.getName())).findFirst().get();
        // The comparison is between ordered lists, so the set must hold exactly this one member.
        assertEquals(List.of("it_member"), set.getMembers());
    }

    @Test
    @Order(6)
    void pollPicksUpWhatChangedOnTheArray() throws Exception {
        // The volume is made directly through standIn, outside the library. A reply that starts
        // with "0 " counts as success, and the poll then shows that the library picks up changes
        // it did not make itself.
        assertTrue(standIn.execute("{createtpvv CPG_R5 made_elsewhere 64}").startsWith("0 "));
        pollUntil(() -> volumeNames().contains("made_elsewhere"));
    }

    @Test
    @Order(7)
    void keyManagerSetReachesTheArray() throws Exception {
        TPDSysEncryptionStatus config = new TPDSysEncryptionStatus();
        config.setKeyLocation("ekm1.example");
        api.getArrayManager().setEKMConfig(array, config);
        // The check's text must name the location that was just set, which shows the set call
        // reached the array.
        assertTrue(api.getArrayManager().checkEKMConfig(array).contains("The key manager (EKM) at ekm1.example"));
    }

    @Test
    @Order(8)
    void arrayErrorAnswerBecomesTheManagersException() {
        TPDException ex = assertThrows(TPDException.class, () -> createVolume("it_bad", "NO_SUCH_CPG"));
        // The array's error text must survive into the exception message. The message is also
        // passed as the failure text.
        assertTrue(ex.getMessage().contains("NO_SUCH_CPG does not exist"), ex.getMessage());
    }

    @Test
    @Order(9)
    void refusedSecondConnectsLeaveTheLiveConnectionAndItsEventPull() throws Exception {
        // Both kinds of refusal are tried while the connection from test 2 is still live.
        assertThrows(TPDException.class, () -> connect("wrong"));
        assertThrows(AlreadyConnectedException.class, () -> connect("admin"));
        assertEquals(1, api.getConnectionCount());
        Thread.sleep(5000); // a stopped event pull's threads end within a pass
        // No pollUntil follows. The new volume must arrive within 30 seconds through the live
        // connection's event pull alone.
        assertTrue(standIn.execute("{createtpvv CPG_R5 it_after_refusals 64}").startsWith("0 "));
        // no poll asked for: the live connection's event pull brings the change
        await().atMost(30, TimeUnit.SECONDS).until(() -> volumeNames().contains("it_after_refusals"));
    }

    @Test
    @Order(10)
    void loadListenerThatRemovesItselfWhenCalledLetsTheReconnectLoad() throws Exception {
        // A CopyOnWriteArrayList is used because the listener adds to it from the thread the array
        // manager calls it on, while await reads it from the test thread.
        List<String> called = new CopyOnWriteArrayList<>();
        api.getArrayManager().addLoadListener(new TPDLoadListener() {
            @Override
            public void initialLoadCompleted(final String arrayUID) {
                called.add(arrayUID);
                // The listener removes itself inside its own callback. The reconnect's load must
                // still complete, and the listener must still be called.
                api.getArrayManager().removeLoadListener(this);
            }
        });
        // Drops the connection for IP. connectAndLoad then makes a new one, and its initial load
        // is what calls the listener.
        api.disconnect(IP, true, "reconnect");
        connectAndLoad();
        await().atMost(30, TimeUnit.SECONDS).until(() -> called.contains(array.getUID()));
    }
}
