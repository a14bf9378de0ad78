package com.zennoro.inform.comm.tcl.discover;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.discovery.TPDDiscoveredInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class TPDTclDiscoveryPoolTest {

    @Test
    void systemFoundByAJobIsListedOnceItsLatchIsReleased() throws Exception {
        TPDDiscoveredInfo found = new TPDDiscoveredInfo();
        TPDUidUtil.setUID("2FF70002AC000001", found);
        CountDownLatch latch = new CountDownLatch(1);
        TPDTclDiscoveryJob job = new TPDTclDiscoveryJob("127.0.0.1", latch) {
            @Override
            TPDDiscoveredInfo findSystem() {
                return found;
            }

            @Override
            public TPDDiscoveredInfo getSystemInfo() {
                // A worker thread that is slow to hand over its result.
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.getSystemInfo();
            }
        };
        job.setExecutorName("test");
        TPDTclDiscoveryPool pool = new TPDTclDiscoveryPool();
        try {
            pool.execute(job);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
            assertEquals(1, pool.getDiscovered().size());
        } finally {
            pool.shutdown();
        }
    }

    @Test
    void anAddressListedThreeTimesIsLookedAtOnce() {
        // nothing listens on this loopback address, so no system is found there
        List<TPDDiscoveredInfo> found = assertTimeoutPreemptively(Duration.ofSeconds(60),
                () -> new TPDTclDiscovery().discover(List.of("127.0.0.77", "127.0.0.77", "127.0.0.77")));
        assertTrue(found.isEmpty());
    }
}
