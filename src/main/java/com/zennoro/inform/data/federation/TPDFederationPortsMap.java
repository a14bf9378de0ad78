/*
 * Carries five maps keyed by string: available host and peer port pairs, available host and peer
 * ports grouped under a Long key, and fan-in counts. The maps are stored and returned exactly as
 * passed, with no copying and no null checks.
 */
package com.zennoro.inform.data.federation;

import com.zennoro.inform.data.port.TPDPort;

import java.util.List;
import java.util.Map;

/**
 * A class to hold the available port pairs, ports and fan-in counts.
 */
public class TPDFederationPortsMap
{
  private Map<String, List<TPDFederationPortPair>> availHostPortPairs = null;
  private Map<String, List<TPDFederationPortPair>> availPeerPortPairs = null;
  /**
   * These two maps are package-private, unlike the others, so classes in this package can reach
   * them directly as well as through the getters.
   */
  Map<String, Map<Long, List<TPDPort>>> availHostPorts = null;
  Map<String, Map<Long, List<TPDPort>>> availPeerPorts = null;
  private Map<String, Integer> availFanIn = null;

  public TPDFederationPortsMap(Map<String, List<TPDFederationPortPair>> availHostPortPairs, Map<String, List<TPDFederationPortPair>> availPeerPortPairs,
      Map<String, Map<Long, List<TPDPort>>> availHostPorts, Map<String, Map<Long, List<TPDPort>>> availPeerPorts, Map<String, Integer> availFanIn)
  {
    this.availHostPortPairs = availHostPortPairs;
    this.availPeerPortPairs = availPeerPortPairs;
    this.availHostPorts = availHostPorts;
    this.availPeerPorts = availPeerPorts;
    this.availFanIn = availFanIn;
  }

  /**
   * This short form sets only the host maps; the peer pairs, peer ports and fan-in stay null until
   * their setters run.
   */
  public TPDFederationPortsMap(Map<String, List<TPDFederationPortPair>> availHostPortPairs, Map<String, Map<Long, List<TPDPort>>> availHostPorts)
  {
    this.availHostPortPairs = availHostPortPairs;
    this.availHostPorts = availHostPorts;
  }

  public Map<String, List<TPDFederationPortPair>> getAvailHostPortPairs()
  {
    return availHostPortPairs;
  }

  public void setAvailHostPortPairs(Map<String, List<TPDFederationPortPair>> availHostPortPairs)
  {
    this.availHostPortPairs = availHostPortPairs;
  }

  public Map<String, List<TPDFederationPortPair>> getAvailPeerPortPairs()
  {
    return availPeerPortPairs;
  }

  public void setAvailPeerPortPairs(Map<String, List<TPDFederationPortPair>> availPeerPortPairs)
  {
    this.availPeerPortPairs = availPeerPortPairs;
  }

  public Map<String, Map<Long, List<TPDPort>>> getAvailHostPorts()
  {
    return availHostPorts;
  }

  public void setAvailHostPorts(Map<String, Map<Long, List<TPDPort>>> availHostPorts)
  {
    this.availHostPorts = availHostPorts;
  }

  public Map<String, Map<Long, List<TPDPort>>> getAvailPeerPorts()
  {
    return availPeerPorts;
  }

  /**
   * Sets the availPeerPorts map that getAvailPeerPorts returns.
   */
  public void setFreePeerPorts(Map<String, Map<Long, List<TPDPort>>> availPeerPorts)
  {
    this.availPeerPorts = availPeerPorts;
  }

  public Map<String, Integer> getAvailFanIn()
  {
    return availFanIn;
  }

  public void setAvailFanIn(Map<String, Integer> availFanIn)
  {
    this.availFanIn = availFanIn;
  }
}
