package com.zennoro.inform.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.op.TPDSyslogConfig;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.stubs.StandInArray;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Copying the array's settings (NTP server, remote syslog, SNMP managers and passwords) to a second array: two
 * stand-ins, the second on its own loopback address with its own name and WWN, both connected through TPDApi.
 */
class ArrayCopyJobsTest extends StandInTestBase {

    private static final String IP2 = "127.0.0.2";
    private static StandInArray target;
    private static TPDStorageArray targetArray;

    @BeforeAll
    static void load() throws Exception {
        for (String command : List.of("{setnet ntp 10.0.0.5}", "{setsys RemoteSyslog 1}", "{setsys RemoteSyslogHost 10.0.0.9}",
                "{addsnmpmgr -ipaddress 10.0.0.7 -communitystring ops}", "{setsnmppw -r -communityreadpassword pub}")) {
            assertTrue(standIn.execute(command).startsWith("0 "), command);
        }
        target = StandInArray.start(InetAddress.getByName(IP2), 0, "admin", "admin");
        connectAndLoad();
        String uid = api.connect(IP2, "admin", "admin", false, target.getPort(), api.getDefaultEventPort(), "StandInTest",
                TPDAuthenticationMethod.CLEAR);
        await().atMost(60, TimeUnit.SECONDS).until(() -> api.isInitialGlobalLoadComplete(IP2));
        targetArray = TPDApi.getStorageArrayByUID(uid);
    }

    @AfterAll
    static void stopTarget() throws Exception {
        api.disconnect(IP2, true, "test done");
        target.close();
    }

    @Test
    void ntpServerIsCopiedToTheOtherArray() throws Exception {
        assertEquals(List.of("10.0.0.5"), api.getArrayManager().copyNTPServers(array, targetArray));
        assertTrue(target.execute("getnet").endsWith(" 10.0.0.5}"), target.execute("getnet"));
    }

    @Test
    void remoteSyslogIsCopiedToTheOtherArray() throws Exception {
        TPDSyslogConfig config = api.getArrayManager().copySyslogConfig(array, targetArray);
        assertTrue(config.isRemSyslog());
        assertEquals("10.0.0.9", config.getRemSyslogHost());
        String sysparms = target.execute("{getsys -showsysobjs}");
        assertTrue(sysparms.contains("{RemoteSyslog 1}") && sysparms.contains("{RemoteSyslogHost 10.0.0.9}"), sysparms);
    }

    @Test
    void snmpManagersAndPasswordsAreCopiedToTheOtherArray() throws Exception {
        TPDSNMPConfig source = (TPDSNMPConfig) api.getArrayManager().getSNMPConfig(array);
        assertEquals("10.0.0.7", source.getManagers().get(0).getIpAddress());
        assertEquals("pub", source.getCommunityReadPassword());

        api.getArrayManager().copySNMPConfig(array, targetArray);
        assertTrue(target.execute("getsnmpmgr").contains("10.0.0.7 2 162 ops"), target.execute("getsnmpmgr"));
        assertEquals("0 {pub}", target.execute("{getsnmppw -r}"));
    }
}
