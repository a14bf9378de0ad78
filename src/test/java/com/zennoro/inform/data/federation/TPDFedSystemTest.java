/*
 * Checks that a federated system written by toJsonString reads back through a Jackson ObjectMapper
 * as an equal object with the same hash. Its host and peer port lists compare without regard to
 * order, while a change inside one port makes the systems differ.
 */
package com.zennoro.inform.data.federation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Arrays;
import java.util.Calendar;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.jupiter.api.Test;

class TPDFedSystemTest {

    @Test
    void storedSystemReadsBackEqual() throws Exception {
        TPDFedSystem system = new TPDFedSystem("peer", "uid-1", "FED",
                Arrays.asList(new TPDFedPortInfo("0:2:1", "20210002AC000001", "host", 1),
                        new TPDFedPortInfo("1:2:1", "21210002AC000001", "host", 2)),
                Arrays.asList(new TPDFedPortInfo("0:2:2", "20220002AC000001", "peer", 1),
                        new TPDFedPortInfo("1:2:2", "21220002AC000001", "peer", 2)),
                Calendar.getInstance(), true);

        // the poll job reads the stored JSON back with a plain mapper
        TPDFedSystem read = new ObjectMapper().readValue(system.toJsonString(), TPDFedSystem.class);

        assertEquals(system, read);
        // Equal objects with equal hashes after the round trip show that the JSON carries what
        // equals compares.
        assertEquals(system.hashCode(), read.hashCode());
        assertEquals("21210002AC000001", read.getHostPorts().get(1).getPortWWN());
        // The second host port keeps its WWN and rank through the JSON.
        assertEquals(2, read.getHostPorts().get(1).getRank());

        // port lists compare regardless of order, but a changed port is a change
        read.setHostPorts(Arrays.asList(system.getHostPorts().get(1), system.getHostPorts().get(0)));
        assertEquals(system, read);
        // Only a port in the read copy changes, so the original keeps its old WWN and the two now
        // differ.
        read.getPeerPorts().get(0).setPortWWN("20220002AC000009");
        assertNotEquals(system, read);
    }
}
