package com.zennoro.inform.comm;

import com.zennoro.inform.data.discovery.TPDDiscoveredInfo;

import java.util.List;

/**
 * Looks up arrays by IP address, singly or as a list.
 */
public interface TPDDiscovery {
   List<TPDDiscoveredInfo> discover(List<String> ipAddresses);
   TPDDiscoveredInfo discover(String ip);
   
}
