package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.data.array.op.TPDSyslogConfig;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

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
        assertTrue(standIn2.execute("getnet").endsWith(" {10.0.0.6 10.0.0.5}}"), standIn2.execute("getnet"));
        // the array logs the change as a system event: the library reads the array again by itself
        await().atMost(30, TimeUnit.SECONDS).until(() -> "10.0.0.6 10.0.0.5".equals(TPDApi.getStorageArrayByUID(
                array2.getUID()).getNTPServer()));
    }

    @Test
    void remoteSyslogIsCopiedToTheOtherArray() throws Exception {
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
        TPDSNMPConfig source = (TPDSNMPConfig) api.getArrayManager().getSNMPConfig(array);
        assertEquals("10.0.0.7", source.getManagers().get(0).getIpAddress());
        assertEquals("pub", source.getCommunityReadPassword());

        api.getArrayManager().copySNMPConfig(array, array2);
        assertTrue(standIn2.execute("getsnmpmgr").contains("10.0.0.7 2 162 ops"), standIn2.execute("getsnmpmgr"));
        assertEquals("0 {pub}", standIn2.execute("{getsnmppw -r}"));
    }
}
