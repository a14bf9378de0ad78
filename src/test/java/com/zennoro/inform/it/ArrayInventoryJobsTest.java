package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDArrayManagerIfc;
import com.zennoro.inform.api.definition.operation.port.TPDControlPortRCIPDef;
import com.zennoro.inform.data.array.op.TPDLocateCageCoolingFan;
import com.zennoro.inform.data.array.op.TPDLocateCageIfCard;
import com.zennoro.inform.data.array.op.TPDLocateCageMag;
import com.zennoro.inform.data.array.op.TPDLocateCagePort;
import com.zennoro.inform.data.array.op.TPDLocateCagePsu;
import com.zennoro.inform.data.cage.TPDCageInterfaceCard;
import com.zennoro.inform.data.cage.TPDCageInterfaceCardPort;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.node.op.TPDLocateNodeComponent;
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
import com.zennoro.inform.data.cage.TPDCageType;
import com.zennoro.inform.data.inventory.TPDCageInventory;
import com.zennoro.inform.data.inventory.TPDInventoryType;
import com.zennoro.inform.data.array.op.TPDLocateSys;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.opdef.TPDParamXlatList;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.port.op.TPDControlPortFC;
import com.zennoro.inform.data.port.op.TPDControlPortISCSI;
import com.zennoro.inform.data.port.op.TPDControlPortRCIP;
import com.zennoro.inform.data.service.op.TPDSetCimConfig;
import com.zennoro.inform.data.service.op.TPDSetWsapiConfig;
import com.zennoro.inform.data.snmp.TPDSNMPMgr;
import com.zennoro.inform.data.stats.TPDDiskStatsRecord;
import com.zennoro.inform.data.stats.TPDStatsRecord;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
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

    /** Whether a poll of the array runs now (as the polling listeners are told). */
    private static final AtomicBoolean POLLING = new AtomicBoolean();

    @BeforeAll
    static void load() throws Exception {
        standIn.execute("{setstandinlicense thinprovenabled darencryptionenabled}"); // a thin volume; the EKM check
        connectAndLoad();
        // Registered once for the whole class; both callbacks only flip the shared flag and ignore
        // the UID, so it tracks the latest event for any array.
        api.getPollingManager().addListener(new TPDPollingListener() {
            @Override
            public void pollingStarted(final String arrayUID) {
                POLLING.set(true);
            }

            @Override
            public void pollingStopped(final String arrayUID) {
                POLLING.set(false);
            }
        });
    }

    /**
     * Looks the array up by UID on each call, so a condition sees what the library holds at that
     * moment.
     */
    private static TPDStorageArray cachedArray() throws TPDException {
        return TPDApi.getStorageArrayByUID(array.getUID());
    }

    /** As the base class's, but asks once no poll runs: the library drops a poll request while a poll runs. */
    static void pollUntil(final Callable<Boolean> condition) throws TPDException {
        // Being static, this hides the base class's method: calls in this class come here, while
        // calls made inside the base class still reach its own. Waiting for the flag to drop first
        // means the request below starts a fresh poll.
        await().atMost(30, TimeUnit.SECONDS).until(() -> !POLLING.get());
        api.getPollingManager().pollNow(array.getUID());
        // Await keeps checking for up to 30 s, so a later automatic poll can still satisfy the
        // condition if this one does not.
        await().atMost(30, TimeUnit.SECONDS).until(condition);
    }

    /** The port at n:s:p (a poll sets a node's ports back a moment after the node itself). */
    private static TPDPort port(final String lpid) {
        // Awaits up to 10 s for a port whose lpid text, n:s:p such as "0:1:1", matches; null keeps
        // the await going, so a port still missing after 10 s fails the calling test with a
        // timeout.
        return await().atMost(10, TimeUnit.SECONDS).until(() -> cachedArray().getAllPorts().stream()
                .filter(p -> lpid.equals(p.getLpid().toString())).findFirst().orElse(null), p -> p != null);
    }

    private static TPDControlPortFC controlMode(final String mode) {
        TPDControlPortFC control = new TPDControlPortFC();
        // The option carries ID 1 for any mode and the mode text as both of its strings; test 13
        // shows the text reaching the array, which refuses an unknown one with "Invalid -mode".
        control.setMode(TPDOpXlatType.build(BigInteger.ONE, mode, mode));
        return control;
    }

    @Test
    @Order(1)
    void arrayRenameAndDescriptorsShowAtNextPoll() throws Exception {
        // The name and the descriptor owner change through two separate calls; one condition
        // checks both, and getDescriptors may be null until a poll fills it.
        api.getArrayManager().setArrayName(array, "standin2");
        api.getArrayManager().modify(array, new TPDSetSys(TPDArrayDescriptors.newBuilder().setOwner("ops").build()));
        pollUntil(() -> "standin2".equals(cachedArray().getName())
                && cachedArray().getDescriptors() != null && "ops".equals(cachedArray().getDescriptors().getOwner()));
    }

    @Test
    @Order(2)
    void systemParameterIsSetOnTheArray() throws Exception {
        // Casting null picks the String constructor, since a bare null would fit the
        // TPDArrayDescriptors one too; only the minimum password length is then set.
        TPDSetSys setSys = new TPDSetSys((String) null);
        setSys.setMinPasswordLength(8);
        api.getArrayManager().modify(array, setSys);
        // the library reads it back through a minute-long data-changes poll: ask the array itself
        assertEquals("0 {8}", standIn.execute("getminpasswordlen"));
        assertEquals(8, TPDConstant.getMinPasswordLength(array.getUID())); // kept when the operator may set it
        assertEquals(31, api.getArrayManager().getMaxPasswordLength(array, false));
        assertEquals(64, api.getArrayManager().getMaxPasswordLength(array, true)); // a stored password's length
    }

    @Test
    @Order(3)
    void stoppedWebServiceShowsAtNextPoll() throws Exception {
        api.getArrayManager().stopWsapi(array);
        // The null check comes first because the web service configuration may not have been read
        // yet.
        pollUntil(() -> cachedArray().getWsapiConfig() != null && !cachedArray().getWsapiConfig().isServerEnabled());
    }

    @Test
    @Order(4)
    void disksAreListedInTheInventoryWithTheirPositions() throws Exception {
        pollUntil(() -> cachedArray().getDiskCount() == 4);
        List<TPDBaseObject> inventory = api.getInventoryManager().getInventory(TPDInventoryType.SYS_DISK, array);
        assertEquals(4, inventory.size());
        // Every disk sits in cage 0 with the same type, size, model and maker, and each UID
        // resolves in the inventory manager.
        for (TPDSystemDisk disk : cachedArray().getDisks()) {
            assertEquals(0, disk.getPosition().getCage());
            assertEquals(TPDDevType.NL, disk.getDevType());
            assertEquals(1048576L, disk.getConsumableSize());
            assertEquals("StandIn NL 1T", disk.getModel());
            assertEquals("StandIn", disk.getManufacturer());
            assertNotNull(api.getInventoryManager().getObject(disk.getUID()));
        }
        // Magazines 0 to 3 for four disks: one disk per magazine.
        assertEquals(Set.of(0L, 1L, 2L, 3L), cachedArray().getDisks().stream()
                .map(d -> d.getPosition().getMagazine()).collect(Collectors.toSet()));
    }

    @Test
    @Order(5)
    void systemCapacityCountsTheDisks() throws Exception {
        // 4 * 1048576 = 4194304, the four disks' consumable sizes summed; the entry is picked by
        // its UNKNOWN device type, and pollUntil retries until such an entry shows that total.
        pollUntil(() -> api.getArrayManager().getSystemCapacity(array).stream()
                .anyMatch(c -> c.getDevType() == TPDDevType.UNKNOWN && c.getTotal() == 4 * 1048576L));
    }

    @Test
    @Order(6)
    void pollNowTellsThePollingListeners() throws Exception {
        // A concurrent set, since the listener may be called on a library thread while the test
        // thread reads it; the listener stays registered after this test.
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
        // As in pollUntil: ask only once no poll runs, or the request is dropped and no events
        // follow.
        await().atMost(30, TimeUnit.SECONDS).until(() -> !POLLING.get());
        api.getPollingManager().pollNow(array.getUID());
        await().atMost(30, TimeUnit.SECONDS).until(() -> heard.contains("stopped " + array.getUID()));
        // Stopped is awaited first; the assert expects started to have been heard by then.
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
        // One record per disk: four, as the inventory test found.
        List<TPDDiskStatsRecord> stats = api.getStatsManager().getDisksStats(array);
        assertEquals(4, stats.size());
        TPDStatsRecord record = stats.get(0).getRecord();
        assertTrue(record.getTicksAtRead() >= record.getTicksAtReset());
    }

    @Test
    @Order(9)
    void arrayRefusalBecomesTheManagersException() {
        // The name is longer than the array accepts; the array's refusal reaches the caller as a
        // TPDException whose message holds its "too long" text.
        TPDException ex = assertThrows(TPDException.class,
                () -> api.getArrayManager().setArrayName(array, "a_name_far_longer_than_the_array_takes"));
        assertTrue(ex.getMessage().contains("too long"), ex.getMessage());
    }

    @Test
    @Order(10)
    void statsOfAMissingDiskAreNone() throws Exception {
        // Disk ID 99 is not among the four, so the stats manager answers null rather than
        // throwing.
        TPDSystemDisk missing = new TPDSystemDisk();
        missing.setID(99);
        missing.setParentUID(array.getUID());
        assertNull(api.getStatsManager().getDiskStats(missing));
    }

    @Test
    @Order(11)
    void nodesCagesAndPortsMakeTheArrayNormal() throws Exception {
        // Waits on nodes, cage and ports together so the state and port counts below come from a
        // complete read.
        pollUntil(() -> cachedArray().getNodes().size() == 2 && cachedArray().getCages().size() == 1
                && !cachedArray().getAllPorts().isEmpty());
        assertEquals(TPDOverallState.NORMAL, cachedArray().getOverallState());
        // Four host ports, port 1 of slots 1 and 3 on each node; RC FC, peer, iSCSI and RC IP
        // ports come two of each.
        assertEquals(Set.of("0:1:1", "1:1:1", "0:3:1", "1:3:1"), cachedArray().getHostPorts().stream()
                .map(p -> p.getLpid().toString()).collect(Collectors.toSet()));
        assertEquals(2, cachedArray().getRCFCPorts().size());
        assertEquals(2, cachedArray().getPeerPorts().size());
        assertEquals(2, cachedArray().getISCSIPorts().size());
        assertEquals(2, cachedArray().getRCIPPorts().size());
        assertEquals(2, api.getInventoryManager().getInventory(TPDInventoryType.NODE, array).size());
        assertEquals(1, api.getInventoryManager().getInventory(TPDInventoryType.CAGE, array).size());
    }

    @Test
    @Order(11)
    void nodeAndCagePartsAreInTheInventory() throws Exception {
        pollUntil(() -> cachedArray().getNodes().size() == 2 && cachedArray().getCages().size() == 1
                && !cachedArray().getDisks().isEmpty());
        TPDStorageArray cached = cachedArray();
        for (Map.Entry<TPDInventoryType, Integer> parts : Map.of(TPDInventoryType.NODE_CPU, 4,
                TPDInventoryType.NODE_MEM, 4, TPDInventoryType.NODE_PS, 2, TPDInventoryType.NODE_BATTERY, 2,
                TPDInventoryType.CAGE_PS, 2, TPDInventoryType.CAGE_CARD, 2, TPDInventoryType.NODE_PCI, 8,
                TPDInventoryType.NODE_INTERNAL_DRIVE, 2).entrySet()) {
            assertEquals(parts.getValue(), api.getInventoryManager().getInventory(parts.getKey(), cached).size(),
                    parts.getKey().name());
        }
        assertTrue(cached.getNodes().stream().allMatch(n -> n.getMcu() != null)); // and a micro controller each
        assertEquals(Set.of("FC", "SAS", "Eth"), cached.getNodes().get(0).getPCICardsByType().keySet().stream()
                .map(t -> t.getShortDescription()).collect(Collectors.toSet())); // its cards by their type
        assertEquals(2, cached.getCages().get(0).getCoolingFans().size());
        assertEquals(TPDCageType.DCS1, ((TPDCageInventory) api.getInventoryManager()
                .getInventory(TPDInventoryType.CAGE, cached).get(0)).getCageType());
        assertEquals("Sff", cached.getCages().get(0).getFormFactor()); // a DCS1 holds 24 small form factor drives
        // the cage holds the disks, each in the magazine its position names
        assertEquals(cached.getDisks().size(), cached.getCages().get(0).getDisks().size());
        assertEquals(cached.getDisks().stream().map(d -> d.getPosition().getMagazine()).distinct().count(),
                api.getInventoryManager().getInventory(TPDInventoryType.CAGE_MAG, cached).size());
    }

    @Test
    @Order(11)
    void cageCardsWithoutModuleOrFirmwareStateHaveAnOverallState() throws Exception {
        // Each interface card of the one cage must come out NORMAL; the card's name labels a
        // failing assert.
        pollUntil(() -> cachedArray().getCages().size() == 1);
        for (TPDCageInterfaceCard card : cachedArray().getCages().get(0).getInterfaceCards()) {
            assertEquals(TPDOverallState.NORMAL, card.getOverallState(), card.getName());
        }
    }

    @Test
    @Order(12)
    void portLabelShowsAtNextPoll() throws Exception {
        // port() waits for 0:1:1 to exist; the label is then read back from the port that a later
        // poll puts in the cached array.
        api.getArrayManager().labelPort(port("0:1:1"), "uplink A");
        pollUntil(() -> "uplink A".equals(port("0:1:1").getLabel()));
    }

    @Test
    @Order(13)
    void fcPortIsSetToHostMode() throws Exception {
        api.getArrayManager().configurePort((TPDFCPort) port("1:2:1"), controlMode("host"));
        pollUntil(() -> ((TPDFCPort) port("1:2:1")).isConfigModeHost());
        // Same port, unknown mode text: the array refuses, and its "Invalid -mode" text is in the
        // exception.
        TPDException ex = assertThrows(TPDException.class,
                () -> api.getArrayManager().configurePort((TPDFCPort) port("1:2:1"), controlMode("no_such_mode")));
        assertTrue(ex.getMessage().contains("Invalid -mode"), ex.getMessage());
    }

    @Test
    @Order(14)
    void rcIpPortAddressIsSet() throws Exception {
        // The lpid given to the control names the same port, 0:3:2, that is passed to
        // configurePort.
        TPDControlPortRCIP control = new TPDControlPortRCIP("0:3:2");
        control.setIpAddress("10.1.1.5");
        control.setSubnetMask("255.255.255.0");
        api.getArrayManager().configurePort((TPDRCIPPort) port("0:3:2"), control);
        pollUntil(() -> "10.1.1.5".equals(((TPDRCIPPort) port("0:3:2")).getActiveIPAddress()));
    }

    @Test
    @Order(14)
    void rcIpPortSpeedsAboveTheMaximumAreAllDropped() {
        // Asked with an option of ID 1, the allowed speeds keep only ID 1 of the offered 1, 2 and
        // 4: both higher ones are dropped, not just the highest.
        TPDParamXlatList speeds = (TPDParamXlatList) TPDControlPortRCIPDef.SPEED.getAllowedValues(array.getUID(),
                TPDOpXlatType.build(BigInteger.ONE, "one", "one")); // the stand-in offers IDs 1, 2 and 4
        assertEquals(List.of(1L), speeds.getValues().stream().map(s -> s.getID().longValue()).collect(Collectors.toList()));
    }

    @Test
    @Order(15)
    void iscsiPortAddressIsSet() throws Exception {
        TPDControlPortISCSI control = new TPDControlPortISCSI();
        control.setIpAddress("10.1.2.7");
        control.setSubnetMask("255.255.255.0");
        // Even after configurePortAndWait, the address is still awaited through pollUntil, since
        // the cached port shows it only once a poll has read it.
        api.getArrayManager().configurePortAndWait((TPDISCSIPort) port("1:3:1"), control);
        pollUntil(() -> "10.1.2.7".equals(((TPDISCSIPort) port("1:3:1")).getActiveIPAddress()));
    }

    @Test
    @Order(16)
    void ntpServerIsSetAndRead() throws Exception {
        TPDSetSys setSys = new TPDSetSys((String) null);
        setSys.setNtpServer("10.2.2.2");
        api.getArrayManager().modify(array, setSys);
        // getNTPServer is handed the freshly looked-up array, so the poll must have brought the
        // new server in.
        pollUntil(() -> "10.2.2.2".equals(api.getArrayManager().getNTPServer(cachedArray())));
    }

    @Test
    @Order(17)
    void arrayDateIsItsClock() throws Exception {
        long now = System.currentTimeMillis();
        // Up to 10 s for a cached date; now is taken before the wait, and the 10000 ms tolerance
        // covers it. A date arriving 4 s later at the array's correct time differs by about 4000
        // ms.
        Calendar date = await().atMost(10, TimeUnit.SECONDS)
                .until(() -> api.getArrayManager().getCachedCurrentDate(array.getUID()), d -> d != null);
        assertTrue(Math.abs(date.getTimeInMillis() - now) < 10000, date.getTime() + " vs " + now);
    }

    @Test
    @Order(18)
    void locatingTheSystemLightsItsNodes() throws Exception {
        // The list names node 1 only; the condition requires exactly node 1 lit, so node 0 also
        // showing locate on fails it.
        api.getArrayManager().locateArray(array, new TPDLocateSys(60, null, List.of(1)));
        pollUntil(() -> cachedArray().getNodes().stream().filter(TPDControllerNode::getLocateON)
                .map(TPDControllerNode::getID).collect(Collectors.toList()).equals(List.of(1L)));
    }

    @Test
    @Order(18)
    void locatingFindsTheCagesAndNodesParts() throws Exception {
        // A single snapshot, read without a poll: it relies on earlier tests having loaded the
        // cage with its fans, cards, power supplies and magazines, and the node fans.
        TPDStorageArray cached = cachedArray();
        TPDDriveCage cage = cached.getCages().get(0);
        String at = cage.getName();
        TPDArrayManagerIfc arrays = api.getArrayManager(); // the second of each kind, as the library read it
        arrays.locateCageCoolingFan(cage, new TPDLocateCageCoolingFan(60, at, cage.getCoolingFans().get(1).getID()));
        arrays.locateInterfaceCard(cage, new TPDLocateCageIfCard(60, at, cage.getInterfaceCards().get(1).getID()));
        arrays.locateCagePowerSupply(cage, new TPDLocateCagePsu(60, at, cage.getPowerSupplies().get(1).getID()));
        arrays.locateMagazine(cage, new TPDLocateCageMag(60, at,
                cage.getMagazines().get(cage.getMagazines().size() - 1).getID()));
        // The cage port is named by its loop and loop index, taken from the first port of the
        // second interface card.
        TPDCageInterfaceCardPort port = cage.getInterfaceCards().get(1).getPorts().get(0);
        arrays.locateCagePort(cage, new TPDLocateCagePort(60, at, port.getLoopA(), port.getLoopIndex()));
        // Fan ID 2 makes the locate fail with a TPDException; the cage holds two cooling fans, as
        // checked at order 11.
        assertThrows(TPDException.class, () -> arrays.locateCageCoolingFan(cage, new TPDLocateCageCoolingFan(60, at, 2)));
        // a node's system fan, as the library read it; another node's fan is not this node's
        long fan = cached.getSystemFans(cached.getNodes().get(1)).get(0).getID();
        arrays.locateNodeFan(cached.getNodes().get(1), new TPDLocateNodeComponent(60, 1, fan));
        // The same fan ID sent for node 0 fails, so the node is checked, not just the fan ID.
        assertThrows(TPDException.class, () -> arrays.locateNodeFan(cached.getNodes().get(0),
                new TPDLocateNodeComponent(60, 0, fan)));
    }

    @Test
    @Order(19)
    void vasaServiceIsReadStoppedAndStarted() throws Exception {
        // the library reads it from its once-a-minute VASA poll
        await().atMost(70, TimeUnit.SECONDS).until(() -> api.getArrayManager().getVASAConfig(array) != null);
        assertEquals("Enabled", api.getArrayManager().getVASAConfig(array).getServiceStatus());
        api.getArrayManager().stopVasa(array);
        assertTrue(standIn.execute("getvasa").contains("Disabled"));
        api.getArrayManager().startVasa(array);
        assertTrue(standIn.execute("getvasa").contains("Enabled"));
    }

    @Test
    @Order(20)
    void webServiceAndCimSettingsShowAtNextPoll() throws Exception {
        TPDSetWsapiConfig wsapi = new TPDSetWsapiConfig();
        wsapi.setHttpState(true);
        wsapi.setSessionTimeout(30);
        api.getArrayManager().setWsapi(array, wsapi);
        TPDSetCimConfig cim = new TPDSetCimConfig();
        cim.setSlpState(false);
        api.getArrayManager().setCim(array, cim);
        // Both settings are awaited in one condition; neither configuration is null-checked,
        // relying on earlier polls, as at order 3, having read them.
        pollUntil(() -> "Enabled".equals(cachedArray().getWsapiConfig().getHttpState())
                && "Disabled".equals(cachedArray().getCimConfig().getSlpState()));
        assertEquals("Enabled", cachedArray().getWsapiConfig().getHttpsState()); // left as it was
    }

    @Test
    @Order(21)
    void snmpManagersAreAddedChangedAndRemoved() throws Exception {
        TPDSNMPMgr manager = new TPDSNMPMgr();
        manager.setIpAddress("10.3.3.3");
        manager.setPort("1162");
        api.getArrayManager().addSNMPMgr(array, manager);
        // The same object, now with a community string, changes the manager just added; adding it
        // again afterwards is refused.
        manager.setCommunityString("ops");
        api.getArrayManager().setSNMPMgr(array, manager);
        assertTrue(standIn.execute("getsnmpmgr").matches(".*10\\.3\\.3\\.3 2 1162 ops.*"), standIn.execute("getsnmpmgr"));
        assertThrows(TPDException.class, () -> api.getArrayManager().addSNMPMgr(array, manager));
        api.getArrayManager().removeSNMPMgr(array, manager);
        assertEquals("0 {}", standIn.execute("getsnmpmgr"));
    }

    @Test
    @Order(22)
    void keyManagerCheckAnswersItsState() throws Exception {
        assertTrue(api.getArrayManager().checkEKMConfig(array).contains("No key manager (EKM) is configured"));
    }
}
