/*
 * Defines what upgrade code needs from an array connection: sockets, Tcl translation and tracking,
 * node and user lookups, login, and node creation. TPDArrayUpgradeConnectorReal routes these calls
 * to the platform connector, while TPDArrayUpgradeConnectorSim returns fixed or null answers.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessor;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.user.TPDArrayUser;

import java.util.List;

public abstract class TPDArrayUpgradeConnector {
	
	/**
	 * Although marked deprecated, it is still implemented by both subclasses here.
	 */
	@Deprecated
	abstract public TPDObjectProcessor getProcessor(Class clazz);
	abstract public TPDArrayUpgradeSocket getSocket(int timeoutSec) throws TPDException;
	abstract public TPDTclXlatUtil xlatUtil();
	abstract public TPDTclInterfaceDataTracker ifcTracker();
	abstract public String arrayUID();
	abstract public String getIpAddress();
	abstract public TPDBaseObject getArray();
	abstract public List<TPDControllerNode> getNodesWithTimeout() throws TPDException;
	abstract public void connect(final String username, final String password,final TPDAuthenticationMethod authenticationMethod)  throws TPDException ;
	abstract public List<TPDArrayUser> getUsers();
	/**
	 * Returns null unless a subclass overrides it; of the subclasses here, only the real connector
	 * does.
	 */
	public String getTaskDetails(long taskid) {
		return null;
	}
	abstract public List<TPDControllerNode> createNodes(List<TclObjectList> nodesList, String arrayUID, boolean includeComp, boolean includeEnv);
	/**
	 * Both subclasses here implement reconnect as a method that does nothing.
	 */
	abstract public void reconnect(String arrayUID) throws TPDException;

}
