package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDProvisioningManagerIfc;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.op.TPDSyslogConfig;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.host.TPDFCHostPath;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortLESB;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVlunPathSum;
import com.zennoro.inform.data.objset.TPDObjectSet;
import com.zennoro.inform.data.objset.TPDObjectSetType;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Copying the array's settings (NTP server, remote syslog, SNMP managers and passwords) to a second array: two
 * stand-ins, the second on its own loopback address with its own name and WWN, both connected through TPDApi.
 */
class ArrayCopyJobsTest extends StandInTestBase {

    @BeforeAll
    static void load() throws Exception {
        for (String command : List.of("{setnet ntp 10.0.0.5}", "{setnet ntp 10.0.0.6}", "{setsys RemoteSyslog 1}",
                "{setsys RemoteSyslogHost 10.0.0.9}", "{addsnmpmgr -ipaddress 10.0.0.7 -communitystring ops}",
                "{setsnmppw -r -communityreadpassword pub}")) {
            assertTrue(standIn.execute(command).startsWith("0 "), command);
        }
        startSecond().execute("{setnet ntp 10.0.0.6}"); // the second array has one of the two
        connectAndLoad();
        connectSecondAndLoad();
    }

    @Test
    void ntpServerIsCopiedToTheOtherArray() throws Exception {
        assertEquals(List.of("10.0.0.5"), api.getArrayManager().copyNTPServers(array, array2)); // the one it lacks
        // The copied server is appended after the one the second array already had.
        assertTrue(standIn2.execute("getnet").endsWith(" {10.0.0.6 10.0.0.5}}"), standIn2.execute("getnet"));
        // the array logs the change as a system event: the library reads the array again by itself
        await().atMost(30, TimeUnit.SECONDS).until(() -> "10.0.0.6 10.0.0.5".equals(TPDApi.getStorageArrayByUID(
                array2.getUID()).getNTPServer()));
    }

    @Test
    void remoteSyslogIsCopiedToTheOtherArray() throws Exception {
        // The returned config carries the copied values.
        TPDSyslogConfig config = api.getArrayManager().copySyslogConfig(array, array2);
        assertTrue(config.isRemSyslog());
        assertEquals("10.0.0.9", config.getRemSyslogHost());
        String sysparms = standIn2.execute("{getsys -showsysobjs}");
        assertTrue(sysparms.contains("{RemoteSyslog 1}") && sysparms.contains("{RemoteSyslogHost 10.0.0.9}"), sysparms);
        await().atMost(30, TimeUnit.SECONDS).until(() -> "10.0.0.9".equals(TPDApi.getStorageArrayByUID(array2.getUID())
                .getParameters().getRemoteSysLogHost()));
    }

    @Test
    void snmpManagersAndPasswordsAreCopiedToTheOtherArray() throws Exception {
        // The cast gives access to the managers and the passwords.
        TPDSNMPConfig source = (TPDSNMPConfig) api.getArrayManager().getSNMPConfig(array);
        assertEquals("10.0.0.7", source.getManagers().get(0).getIpAddress());
        assertEquals("pub", source.getCommunityReadPassword());

        api.getArrayManager().copySNMPConfig(array, array2);
        // The manager line on the second array carries the same address and community string.
        assertTrue(standIn2.execute("getsnmpmgr").contains("10.0.0.7 2 162 ops"), standIn2.execute("getsnmpmgr"));
        assertEquals("0 {pub}", standIn2.execute("{getsnmppw -r}"));
    }

    /**
     * Looks the port up by its Lpid text in the library's current copy of the array, and throws if
     * there is none.
     */
    private static TPDPort port(final TPDStorageArray on, final String lpid) throws Exception {
        return TPDApi.getStorageArrayByUID(on.getUID()).getAllPorts().stream()
                .filter(p -> p.getLpid().toString().equals(lpid)).findFirst().orElseThrow();
    }

    /** A host on the other array's peer port of a node and its first virtual port: two paths on its host port. */
    private static TPDHost hostOnPeerPort(final String name, final String domain, final int node) throws Exception {
        // The host's two WWNs, written in hex, are the other array's peer port n:2:1 and that
        // port's first virtual port; both log in to port n:1:1 on this array.
        TPDFCPort peer = (TPDFCPort) port(array2, node + ":2:1");
        assertTrue(standIn.execute("{createhost -domain " + domain + " " + name + " " + peer.getPortWWN().toString(16)
                + " " + peer.getVirtPorts().get(0).getPortWWN().toString(16) + "}").startsWith("0 "));
        pollUntil(() -> port(array, node + ":1:1").getConnectedToCount() == 2);
        return api.getHostManager().getHost(array, name);
    }

    @Test
    void hostLookupsGiveTheNodesOfPathsAndTheHostsOfADomain() throws Exception {
        standIn.execute("{setstandinlicense domainsenabled}");
        assertTrue(standIn.execute("{createdomain d1}").startsWith("0 "));
        TPDHost host = hostOnPeerPort("hd1", "d1", 0);
        // Two paths, both on node 0, give the host one unique node ID.
        assertEquals(Map.of(host.getUID(), List.of(0L)), api.getHostManager()
                .getUniqueNodeIDs(api.getHostManager().getHostPaths(host).stream().toList()));
        assertEquals(Set.of("hd1"), api.getHostManager().availableCopyHosts(array, array2,
                List.of(api.getUserManager().getDomain(array, "d1")), false).stream().map(TPDBaseObject::getName)
                .collect(Collectors.toSet()));

        // its export through a host set: the template and an active VLUN on each of its paths, summed for the set
        for (String command : List.of("{createhostset hs1 hd1}", "{createvv CPG_R5 hv1 64}", "{createvlun hv1 3 set:hs1}")) {
            assertTrue(standIn.execute(command).startsWith("0 "), command);
        }
        TPDProvisioningManagerIfc prov = api.getProvisioningManager();
        Callable<TPDObjectSet> set = () -> api.getObjectSetManager().getObjectSet(array, "hs1", TPDObjectSetType.HOST);
        // The set and its path sum are loaded after the commands run, so both are polled until a
        // single sum is present.
        pollUntil(() -> set.call() != null && prov.getVlunsPathSum(set.call()) != null
                && prov.getVlunsPathSum(set.call()).size() == 1);
        TPDVlun template = prov.getVluns(set.call(), false).get(0);
        List<TPDVlun> active = prov.getActiveVluns(template).stream().toList();
        // There is one active VLUN per path, and both are on 0:1:1, where the two WWNs log in.
        assertEquals(List.of("0:1:1", "0:1:1"), active.stream().map(v -> v.getLpid().toString()).toList());
        assertEquals(template.getUID(), prov.getTemplateVlun(active.get(0)).getUID());
        // The sum counts both paths.
        assertEquals(List.of(2), prov.getVlunsPathSum(set.call()).stream().map(TPDVlunPathSum::getAvailablePaths).toList());
    }

    @Test
    void portsShowTheirDevicesSwitchAndRemoteCopyPartner() throws Exception {
        // Using node 1 and its own host name keeps this host off the ports that the other test
        // checks.
        TPDHost host = hostOnPeerPort("hp1", "-", 1);
        assertEquals(Set.of(host.getUID()), api.getArrayManager().mapPortDevices(port(array, "1:1:1")).values()
                .stream().map(d -> d.getDeviceObject().getUID()).collect(Collectors.toSet()));
        // A port that carries the host's paths gives at least one offline warning.
        assertFalse(api.getArrayManager().setPortOfflineWarnings(port(array, "1:1:1")).isEmpty());
        // its link error counters: each path's own record of its port, once
        assertEquals(api.getHostManager().getHostPaths(host).stream().map(p -> ((TPDFCHostPath) p).getHostWWN()).toList(),
                api.getHostManager().getLESB(host).stream().map(r -> ((TPDPortLESB) r).getPortWWN()).toList());
        // one switch: the FC host, remote copy and peer ports of both arrays' two nodes log in to it
        await().atMost(150, TimeUnit.SECONDS).until(() -> !api.getArrayManager().getSwitches(array).isEmpty());
        // 3 kinds of port × 2 nodes × 2 arrays gives 12 connections on the one switch.
        assertEquals(List.of(12), api.getArrayManager().getSwitches(array).stream()
                .map(sw -> sw.getPortConnections().size()).toList());
        // each RC FC port sees the other array's RC FC port of its node, and pairs with it
        TPDFCPort rcfc = (TPDFCPort) port(array, "0:1:2"); // the pairing is worked out in the background
        // Waits until a partner that has an Lpid is found.
        TPDFCPort partner = await().atMost(60, TimeUnit.SECONDS).until(() -> api.getRemoteCopyManager()
                .getAvailableRCPorts(List.of(array, array2), List.of(array, array2), false).getAllowedRcfcPort(rcfc),
                p -> p != null && p.getLpid() != null);
        assertEquals("0:1:2", partner.getLpid().toString());
        // The partner is the second array's own 0:1:2 port, with the same UID.
        assertEquals(port(array2, "0:1:2").getUID(), partner.getUID());
    }
}
