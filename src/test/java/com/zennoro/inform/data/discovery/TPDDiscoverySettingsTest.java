/*
 * Checks how discovery ranges are added and expanded. A range with only a from address stands for
 * that one address. A range that overlaps one already added is refused. The discovery list gives
 * each address in order.
 */
package com.zennoro.inform.data.discovery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class TPDDiscoverySettingsTest {

    @Test
    void rangeWithOnlyAFromAddressIsTheSingleAddress() throws Exception {
        TPDDiscoverySettings settings = new TPDDiscoverySettings();
        settings.addRange(new TPDDiscoveryRange(InetAddress.getByName("10.0.0.1"), InetAddress.getByName("10.0.0.3")));
        TPDDiscoveryRange single = new TPDDiscoveryRange();
        single.setFrom(InetAddress.getByName("10.0.0.20"));
        settings.addRange(single);

        TPDDiscoveryRange inside = new TPDDiscoveryRange();
        inside.setFrom(InetAddress.getByName("10.0.0.2"));
        assertThrows(IllegalArgumentException.class, () -> settings.addRange(inside));
        // The full range expands to three addresses, and the single range adds one more.
        assertEquals(Arrays.asList("10.0.0.1", "10.0.0.2", "10.0.0.3", "10.0.0.20"), settings.getDiscoveryList());
    }
}
