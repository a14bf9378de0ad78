/*
 * Serves upgrade requests against a live array by looking up, on every call, the platform
 * connector registered for its array UID and delegating to that connector's upgrade methods.
 * Construction only seeds the user, the array UID and the IP address from a connector. Later calls
 * go through getConn, which first stores the user's session credentials. Each instance gets a
 * process-wide sequence number for logging.
 */
package com.zennoro.inform.data.upgrade.adaptor;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDAuthenticationMethod;
import com.zennoro.inform.api.direct.TPDApiAdapter;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.TPDCliConnector;
import com.zennoro.inform.comm.tcl.processor.TPDObjectProcessor;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.tracker.TPDTclInterfaceDataTracker;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.user.TPDArrayUser;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TPDArrayUpgradeConnectorReal extends  TPDArrayUpgradeConnector  {

	private String arrayUID = null;

	private TPDArrayUser user = null;
	private static Logger logger = Logger.getLogger(TPDArrayUpgradeConnectorReal.class);
	/**
	 * Shared by all instances, so each instance gets a distinct id starting at 0.
	 */
	private static AtomicInteger counter = new AtomicInteger(0);
	private String ipAddress = null;
	private int id;
	public int getId() {
		return id;
	}

	public TPDArrayUpgradeConnectorReal(final TPDArrayUpgradeCommInfoReal commInfo2, final boolean useNodeHost){
		// The CLI connector built here is used only by init to read the user, UID and address; it
		// is not kept.
		init(new TPDCliConnector(commInfo2.getCommInfo(), useNodeHost, null));
	}


	public void setUser(TPDArrayUser user) {
		this.user = user;
	}



	public void setArrayUID(String arrayUID) {
		this.arrayUID = arrayUID;
	}



	public TPDArrayUpgradeConnectorReal(final TPDConnector conn ){
		init(conn);
	}


	/**
	 * Needs conn to supply a user, because every later getConn call reads that user's name,
	 * password and auth method.
	 */
	private void init(TPDConnector conn ) {
		this.user = conn.getUser();
		this.arrayUID = conn.getArrayUID();
		this.ipAddress = conn.getIpAddressForUpgrades();
		// getAndIncrement is atomic, so instances built on different threads never get the same
		// id.
		this.id = counter.getAndIncrement();
		logger.debug("TPDArrayUpgradeConnector id " + id);
	}



	@Override
	public TPDObjectProcessor getProcessor(Class clazz) {
		return getConn().getProcessorForUpgrades(clazz);
	}


	/**
	 * A TPDException passes through unchanged; any other Throwable, errors included, is wrapped in
	 * a TPDException whose message carries the array UID.
	 */
	@Override
	public TPDArrayUpgradeSocket getSocket(int timeoutSec) throws TPDException {
		try {
			return new TPDArrayUpgradeSocketReal(this.getConn().getSocket(timeoutSec));
		} catch (TPDException e) {
			throw e;
		}catch (Throwable e) {
			throw new TPDException("Error getting socket to array "+this.arrayUID(), e);
		}
	};


	@Override
	public TPDTclXlatUtil xlatUtil() {
		return getConn().getXlatUtilForUpgrades();
	};


	/**
	 * Reads the arrayUID field directly without calling getConn, so no credentials are stored on
	 * this path.
	 */
	@Override
	public TPDTclInterfaceDataTracker ifcTracker() {
		return TPDTclDataTrackerFactory.getInstance().getIfcTracker(this.arrayUID);
	}


	/**
	 * Returns the current connector's upgrade UID, or null when the adapter finds no connector for
	 * the stored UID.
	 */
	@Override
	public String arrayUID() {
		TPDConnector conn = getConn();
		if (conn != null) {
			return conn.getArrayUIDForUpgrades();
		}
		return null;
	}


	@Override
	public String getIpAddress() {
		return ipAddress;
	}


	@Override
	public TPDBaseObject getArray() {
		return getConn().getArray();
	}


	@Override
	public List<TPDControllerNode> getNodesWithTimeout() throws TPDException {
		return getConn().getNodesForUpgrades();
	}


	@Override
	public void connect(String username, String password, TPDAuthenticationMethod authMethod) throws TPDException {
		getConn().connectAndLoadArrayTrackers(username, password, authMethod);
	}

	@Override
	public List<TPDArrayUser> getUsers() {
		return getConn().getUsers();
	}


	@Override
	public List<TPDControllerNode> createNodes(List<TclObjectList> nodesList,
			String arrayUID, boolean includeComp, boolean includeEnv) {
		return getConn().createNodesForUpgrade(nodesList, arrayUID, includeComp, includeEnv);
	}


	/**
	 * Does nothing, since the connector is looked up again on every call anyway.
	 */
	@Override
	public void reconnect(String arrayUID) throws TPDException {
	}


	@Override
	public String getTaskDetails(long taskid) {
		return getConn().getTaskDetails(taskid);
	}


	// Stores this user's session credentials before looking up the connector for the array
	private TPDConnector getConn() {
		// Runs before every lookup, so the adapter holds this user's credentials when the
		// connector is fetched and used.
		TPDApiAdapter.getInstance().storeSessionCredentials(this.user.getName(), this.user.getPassword(), false, this.user.getAuthMethod());

		TPDConnector conn = TPDApiAdapter.getInstance().getConnector(arrayUID);
		return conn;
	}

}
