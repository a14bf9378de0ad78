package com.zennoro.inform.data.pm;

import com.zennoro.inform.data.port.TPDFCPort;

import java.util.Map;
import java.util.Set;

public class TPDPMPortsMap {
	/** viable free ports map, we are scanning for ALL free ports*/
	private Map<TPDFCPort, Set<TPDFCPort>> viableFreePorts = null;
	
	/** configured ports map, we are scanning for ALL ports in our configuration */
	private Map<TPDFCPort, Set<TPDFCPort>> configuredFreePorts = null;
	
	/**
	 * Constructor
	 * @param configuredPeerPorts node-based map of free peer ports selected for configuration
	 * @param viableFreePorts node-based map of all available free ports
	 */
	public TPDPMPortsMap(Map<TPDFCPort, Set<TPDFCPort>> configuredPeerPorts,
			Map<TPDFCPort, Set<TPDFCPort>> viableFreePorts) {
		// The first constructor argument holds configured peer ports; the field name says free
		// ports but holds that same map.
		this.configuredFreePorts = configuredPeerPorts;
		this.viableFreePorts = viableFreePorts;
	}
	
	/**
	 * Get the Map with the configured peer ports
	 * 
	 * @return map with the configured peer ports available
	 */
	public Map<TPDFCPort, Set<TPDFCPort>> getConfiguredPeerPorts() {
		return this.configuredFreePorts;
	}
	
	/**
	 * Get the Map of all available free ports we searched
	 * 
	 * @return map with all available free ports found
	 */
	public Map<TPDFCPort, Set<TPDFCPort>> getViableFreePorts() {
		return this.viableFreePorts;
	}
}
