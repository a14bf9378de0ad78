package com.zennoro.inform.data.upgrade.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zennoro.inform.data.upgrade.monitor.TPDArrayUpgradeMarkerUtil.Marker;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TPDArrayUpgradeMarkerUtilTest {

    /**
     * Each marker in gives one marker out, and usable markers such as PKG_DIST and NODE_0 pass
     * through unchanged.
     */
    @Test
    void unusableMarkersTakeTheNearestUsableOne() {
        // a retry marker at the start becomes INIT; later ones take the last major step before them
        assertEquals(Arrays.asList(Marker.INIT, Marker.PKG_DIST, Marker.PKG_DIST, Marker.NODE_0),
                TPDArrayUpgradeMarkerUtil.getNewMarkers(
                        Arrays.asList(Marker.PING_FAIL, Marker.PKG_DIST, Marker.NODE_INFO_RETRY, Marker.NODE_0), 0));
    }
}
