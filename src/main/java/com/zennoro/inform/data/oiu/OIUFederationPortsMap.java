/*
 * Bundles two host-keyed maps so they travel together: one holds lists of port pairs, the other
 * holds port lists grouped under a Long key; the constructor keeps the given maps by reference and
 * the getters return those same maps.
 */
package com.zennoro.inform.data.oiu;

import java.util.List;
import java.util.Map;

public class OIUFederationPortsMap {

    private Map<String, List<OIUFederationPortPair>> availHostPortPairs = null;
    Map<String, Map<Long, List<OIUPort>>> availHostPorts = null;

    public OIUFederationPortsMap(Map<String, List<OIUFederationPortPair>> availHostPortPairs, Map<String, Map<Long, List<OIUPort>>> availHostPorts) {
        this.availHostPortPairs = availHostPortPairs;
        this.availHostPorts = availHostPorts;
    }

    public Map<String, List<OIUFederationPortPair>> getAvailHostPortPairs() {
        return availHostPortPairs;
    }

    public Map<String, Map<Long, List<OIUPort>>> getAvailHostPorts() {
        return availHostPorts;
    }
}
