/*
 * Stands in for an array connector in simulation. The IP address passed to the constructor is the
 * only state set, and getIpAddress returns it. The socket, translator, tracker, UID, array, node,
 * user and node-creation methods return null, while connect and reconnect do nothing.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.tcl.TPDCliConnector;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessor;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.user.TPDArrayUser;

import java.util.List;

public class TPDArrayUpgradeConnectorSim extends  TPDArrayUpgradeConnector{

	private TPDCliConnector conn = null;
	private String ipAddress = null;

	public TPDArrayUpgradeConnectorSim(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	@Override
	public TPDObjectProcessor getProcessor(Class c) {
		return this.conn.getProcessorForUpgrades(c);
	}


	/**
	 * Returns null instead of a socket, and unlike the base declaration it throws no TPDException.
	 */
	@Override
	public TPDArrayUpgradeSocket getSocket(int timeSec) {
		return null;
	};


	@Override
	public TPDTclXlatUtil xlatUtil() {
		return null;
	};


	@Override
	public TPDTclInterfaceDataTracker ifcTracker() {
		return null;
	}


	@Override
	public String arrayUID() {
		return null;
	}


	@Override
	public String getIpAddress() {
		return this.ipAddress;
	}


	@Override
	public TPDBaseObject getArray() {
		return null;
	}


	/**
	 * Returns null rather than an empty list, so callers must check before iterating.
	 */
	@Override
	public List<TPDControllerNode> getNodesWithTimeout() throws TPDException {
		return null;
	}


	/**
	 * Accepts any credentials without checking them.
	 */
	@Override
	public void connect(String username, String password, TPDAuthenticationMethod authMethod) throws TPDException {
	}
	/**
	 * Also returns null, so no users are available in simulation.
	 */
	@Override
	public List<TPDArrayUser> getUsers() {
		return null;
	}
	@Override
	public List<TPDControllerNode> createNodes(List<TclObjectList> nodesList,
			String arrayUID, boolean includeComp, boolean includeEnv) {
		return null;
	}


	@Override
	public void reconnect(String arrayUID) throws TPDException {

	}

}
