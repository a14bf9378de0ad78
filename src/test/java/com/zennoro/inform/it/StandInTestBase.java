package com.zennoro.inform.it;

import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.stubs.StandInArray;

import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.awaitility.Awaitility;
import org.awaitility.core.ConditionFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Each job test class gets its own stand-in array (stubs/) on a free loopback port and reaches it through TPDApi,
 * as a caller does; the connection is closed and the stand-in stopped after the class.
 */
abstract class StandInTestBase {

    static final String IP = InetAddress.getLoopbackAddress().getHostAddress();
    static StandInArray standIn;
    static TPDApi api;
    static TPDStorageArray array;
    /** A second array, on a loopback address of its own, for the jobs between two arrays; null unless started. */
    static final String IP2 = "127.0.0.2";
    static StandInArray standIn2;
    static TPDStorageArray array2;

    @BeforeAll
    static void startStandIn() throws Exception {
        standIn = StandInArray.start(0, "admin", "admin");
        api = TPDApi.getInstance();
    }

    @AfterAll
    static void stopStandIn() throws Exception {
        // These fields are static on this base, so every test class shares them. Each is reset
        // here so the next class starts with no second array and no connection.
        if (standIn2 != null) {
            if (array2 != null) {
                api.disconnect(IP2, true, "test done");
                array2 = null;
            }
            standIn2.close();
            standIn2 = null;
        }
        if (array != null) {
            api.disconnect(IP, true, "test done");
            array = null;
        }
        standIn.close();
    }

    static String connect(final String password) throws TPDException {
        return api.connect(IP, "admin", password, false, standIn.getPort(), api.getDefaultEventPort(), "StandInTest",
                TPDAuthenticationMethod.CLEAR);
    }

    /** Connects and waits for the initial load; sets {@link #array}. */
    static void connectAndLoad() throws Exception {
        String uid = connect("admin");
        // The array object is taken only after the initial load completes, so the tests see a
        // fully loaded array.
        await().atMost(60, TimeUnit.SECONDS).until(() -> api.isInitialGlobalLoadComplete(IP));
        array = TPDApi.getStorageArrayByUID(uid);
    }

    /** Starts the second stand-in on {@link #IP2} (with its own name and WWN); sets {@link #standIn2}. */
    static StandInArray startSecond() throws Exception {
        standIn2 = StandInArray.start(InetAddress.getByName(IP2), 0, "admin", "admin");
        return standIn2;
    }

    /** Connects the second stand-in and waits for its initial load; sets {@link #array2}. */
    static void connectSecondAndLoad() throws Exception {
        String uid = api.connect(IP2, "admin", "admin", false, standIn2.getPort(), api.getDefaultEventPort(),
                "StandInTest", TPDAuthenticationMethod.CLEAR);
        await().atMost(60, TimeUnit.SECONDS).until(() -> api.isInitialGlobalLoadComplete(IP2));
        array2 = TPDApi.getStorageArrayByUID(uid);
    }

    /** Waits for the pollers; failures of poll jobs a test does not look at are not its concern. */
    static ConditionFactory await() {
        // Polls every 200 ms.
        return Awaitility.await().dontCatchUncaughtExceptions().pollInterval(200, TimeUnit.MILLISECONDS);
    }

    static void pollUntil(final Callable<Boolean> condition) throws TPDException {
        api.getPollingManager().pollNow(array.getUID());
        await().atMost(30, TimeUnit.SECONDS).until(condition);
    }
}
