package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDConstant;
import com.zennoro.inform.api.TPDPollingListener;
import com.zennoro.inform.data.array.TPDArrayDescriptors;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.array.op.TPDSetSys;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.TPDDevType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.inventory.TPDInventoryType;
import com.zennoro.inform.data.stats.TPDDiskStatsRecord;
import com.zennoro.inform.data.stats.TPDStatsRecord;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The array, inventory, polling and stats jobs end to end: through TPDApi's managers, the library's connector
 * and poll jobs, over the line protocol, to the stand-in array.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ArrayInventoryJobsTest extends StandInTestBase {

    @BeforeAll
    static void load() throws Exception {
        connectAndLoad();
    }

    private static TPDStorageArray cachedArray() throws TPDException {
        return TPDApi.getStorageArrayByUID(array.getUID());
    }

    @Test
    @Order(1)
    void arrayRenameAndDescriptorsShowAtNextPoll() throws Exception {
        api.getArrayManager().setArrayName(array, "standin2");
        api.getArrayManager().modify(array, new TPDSetSys(TPDArrayDescriptors.newBuilder().setOwner("ops").build()));
        pollUntil(() -> "standin2".equals(cachedArray().getName())
                && cachedArray().getDescriptors() != null && "ops".equals(cachedArray().getDescriptors().getOwner()));
    }

    @Test
    @Order(2)
    void systemParameterIsSetOnTheArray() throws Exception {
        TPDSetSys setSys = new TPDSetSys((String) null);
        setSys.setMinPasswordLength(8);
        api.getArrayManager().modify(array, setSys);
        // the library reads it back through a minute-long data-changes poll: ask the array itself
        assertEquals("0 {8}", standIn.execute("getminpasswordlen"));
        assertEquals(8, TPDConstant.getMinPasswordLength(array.getUID())); // kept when the operator may set it
    }

    @Test
    @Order(3)
    void stoppedWebServiceShowsAtNextPoll() throws Exception {
        api.getArrayManager().stopWsapi(array);
        pollUntil(() -> cachedArray().getWsapiConfig() != null && !cachedArray().getWsapiConfig().isServerEnabled());
    }

    @Test
    @Order(4)
    void disksAreListedInTheInventoryWithTheirPositions() throws Exception {
        pollUntil(() -> cachedArray().getDiskCount() == 4);
        List<TPDBaseObject> inventory = api.getInventoryManager().getInventory(TPDInventoryType.SYS_DISK, array);
        assertEquals(4, inventory.size());
        for (TPDSystemDisk disk : cachedArray().getDisks()) {
            assertEquals(0, disk.getPosition().getCage());
            assertNotNull(api.getInventoryManager().getObject(disk.getUID()));
        }
        assertEquals(Set.of(0L, 1L, 2L, 3L), cachedArray().getDisks().stream()
                .map(d -> d.getPosition().getMagazine()).collect(Collectors.toSet()));
    }

    @Test
    @Order(4)
    void nodesCagesAndPortsMakeTheArrayNormal() throws Exception {
        pollUntil(() -> cachedArray().getNodes().size() == 2 && cachedArray().getCages().size() == 1
                && !cachedArray().getAllPorts().isEmpty());
        assertEquals(TPDOverallState.NORMAL, cachedArray().getOverallState());
        assertEquals(Set.of("0:1:1", "1:1:1", "0:3:1", "1:3:1"), cachedArray().getHostPorts().stream().map(p -> p.getLpid().toString())
                .collect(Collectors.toSet()));
        assertEquals(2, cachedArray().getRCFCPorts().size());
        assertEquals(2, cachedArray().getPeerPorts().size());
        assertEquals(2, cachedArray().getISCSIPorts().size());
        assertEquals(2, cachedArray().getRCIPPorts().size());
        assertEquals(2, api.getInventoryManager().getInventory(TPDInventoryType.NODE, array).size());
    }

    @Test
    @Order(5)
    void systemCapacityCountsTheDisks() throws Exception {
        pollUntil(() -> api.getArrayManager().getSystemCapacity(array).stream()
                .anyMatch(c -> c.getDevType() == TPDDevType.UNKNOWN && c.getTotal() == 4 * 1048576L));
    }

    @Test
    @Order(6)
    void pollNowTellsThePollingListeners() throws Exception {
        Set<String> heard = ConcurrentHashMap.newKeySet();
        api.getPollingManager().addListener(new TPDPollingListener() {
            @Override
            public void pollingStarted(final String arrayUID) {
                heard.add("started " + arrayUID);
            }

            @Override
            public void pollingStopped(final String arrayUID) {
                heard.add("stopped " + arrayUID);
            }
        });
        api.getPollingManager().pollNow(array.getUID());
        await().atMost(30, TimeUnit.SECONDS).until(() -> heard.contains("stopped " + array.getUID()));
        assertTrue(heard.contains("started " + array.getUID()));
    }

    @Test
    @Order(7)
    void restartingAutoRefreshPollsTheArray() throws Exception {
        api.getPollingManager().stopAutoRefresh();
        assertFalse(api.getPollingManager().isAutoRefreshActive());
        assertTrue(standIn.execute("{createtpvv CPG_R5 made_while_stopped 64}").startsWith("0 "));
        api.getPollingManager().startAutoRefresh();
        assertTrue(api.getPollingManager().isAutoRefreshActive());
        await().atMost(30, TimeUnit.SECONDS).until(() -> api.getProvisioningManager().getVolumes(array).stream()
                .anyMatch(v -> "made_while_stopped".equals(v.getName())));
    }

    @Test
    @Order(8)
    void diskStatsAreReadForEveryDisk() throws Exception {
        List<TPDDiskStatsRecord> stats = api.getStatsManager().getDisksStats(array);
        assertEquals(4, stats.size());
        TPDStatsRecord record = stats.get(0).getRecord();
        assertTrue(record.getTicksAtRead() >= record.getTicksAtReset());
        assertEquals(0, record.getReadStats().getOperations());
    }

    @Test
    @Order(9)
    void arrayRefusalBecomesTheManagersException() {
        TPDException ex = assertThrows(TPDException.class,
                () -> api.getArrayManager().setArrayName(array, "a_name_far_longer_than_the_array_takes"));
        assertTrue(ex.getMessage().contains("too long"), ex.getMessage());
    }

    @Test
    @Order(10)
    void statsOfAMissingDiskAreNone() throws Exception {
        TPDSystemDisk missing = new TPDSystemDisk();
        missing.setID(99);
        missing.setParentUID(array.getUID());
        assertNull(api.getStatsManager().getDiskStats(missing));
    }
}
