/*
 * Declares a discovery service that holds TPDDiscoverySettings and runs discovery either without
 * an address, returning a list, or for one InetAddress, inheriting notification support.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.data.discovery.TPDDiscoveredInfo;
import com.zennoro.inform.data.discovery.TPDDiscoverySettings;
import com.zennoro.inform.data.exception.TPDException;

import java.net.InetAddress;
import java.util.List;

/*
 * Discovery 
 */public interface TPDDiscoveryManagerIfc extends TPDNotificationManagerIfc {

    public TPDDiscoverySettings getSettings();

    public void setSettings(TPDDiscoverySettings settings);

    public List<TPDDiscoveredInfo> executeDiscovery() throws TPDException;

    public TPDDiscoveredInfo executeDiscovery(InetAddress address) throws TPDException;
}
