package com.zennoro.inform.comm;

import com.zennoro.inform.data.discovery.TPDDiscoveredInfo;

import java.util.List;

/**
 * Looks up arrays by host name, singly or as a list.
 */
public interface TPDDiscovery {
   List<TPDDiscoveredInfo> discover(List<String> hostNames);
   TPDDiscoveredInfo discover(String hostName);
   
}
