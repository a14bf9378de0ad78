package com.zennoro.inform.api.internal.util;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.api.TPDApi;
import com.zennoro.inform.api.TPDApiUtil;
import com.zennoro.inform.api.definition.operation.host.TPDCreateHostDef;
import com.zennoro.inform.api.internal.tracker.TPDFederationTracker;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.op.TPDOpXlatType;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDMultipleException;
import com.zennoro.inform.data.federation.TPDFedPortInfo;
import com.zennoro.inform.data.federation.TPDFedSystem;
import com.zennoro.inform.data.federation.TPDFederatedSystem;
import com.zennoro.inform.data.federation.TPDFederation;
import com.zennoro.inform.data.federation.TPDFederationCluster;
import com.zennoro.inform.data.federation.TPDFederationPortPair;
import com.zennoro.inform.data.federation.TPDMigrationSystem;
import com.zennoro.inform.data.federation.TPDPeer;
import com.zennoro.inform.data.federation.TPDPeerPath;
import com.zennoro.inform.data.opdef.TPDParamPersonaList;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.op.TPDControlPortFC;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDCpgSnapGrow;
import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.op.TPDCreateCpg;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.datastore.immutable.IList;
import com.zennoro.inform.oiu.objects.SrcHostVO;
import com.zennoro.inform.util.TPDI18N;
import com.zennoro.inform.util.TPDStringUtil;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class TPDFederationManagerUtil {

	public static int ERROR_DATA_NOT_READY = -100;
	private Logger logger = null;

	/**
	 * Check whether the given FC port on DUT is connected to any arrays on the same federation
	 *
	 * @param fcPort DUT FC port
	 * @return true if the port is connected to a peer in the same federation
	 */
	private boolean connectedToArrayInSameFederation (TPDFCPort fcPort) {
		//if port is not connected to anything in the fed we don't need to reconfigure remote peerport
		IList<TPDPeer> peerList = TPDFederationManagerUtil.getInstance().getPeers(fcPort.getArrayUID());
		// With no peers, the port cannot be linked to any federation member.
		if (TPDCollectionUtil.nullOrEmpty(peerList)) {
			return false;
		}

		// check if fcport is connected to any peers in same fed
		for (TPDPeer peer : peerList) {

			//check if in same fed
			if (inSameFederation(fcPort, peer.getNodewwn())) {
				List<TPDPeerPath> peerPaths = peer.getPaths();
				for (TPDPeerPath peerPath : peerPaths) {
					// this assumes lpid in the model is string format like '0 : 3 : 6'
					if (peerPath.getLpid().replaceAll("\\s", "").equals(fcPort.getLpid().toStringNoColon())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Given a federation port, find the host port that port is connected to.
	 *
	 * @param fcPort DUT FC port
	 * @param stArray DUT storage array
	 * @return the connected port, or null if none is found
	 */
	private TPDPort getConnectedHostPortsFromPeerPath(TPDFCPort fcPort, TPDStorageArray stArray){

		IList<TPDPeer> peerList = TPDFederationManagerUtil.getInstance().getPeers(fcPort.getArrayUID());
		if (TPDCollectionUtil.nullOrEmpty(peerList)) {
			return null;
		}

		List<TPDPort> hostPortsList = new ArrayList<TPDPort>();

		for (TPDPeer peer : peerList) {

			// Only peers whose node WWN equals the array UID are considered. The first path whose
			// LPID matches decides the result.
			if (peer.getNodewwn().equals(stArray.getArrayUID())) {
				List<TPDPeerPath> peerPaths = peer.getPaths();
				if (peerPaths == null) {
					continue;
				}

				for (TPDPeerPath peerPath : peerPaths) {

					// this assumes lpid in the model is string format like '0 : 3 : 6'
					if (peerPath.getLpid().replaceAll("\\s", "").equals(fcPort.getLpid().toStringNoColon())) {
						// Characters 1 to 3 of the hex WWN are read as the port's LPID digits.
						// Example: a hex WWN starting "2036..." gives "036", which is port 0:3:6.
						// The WWN's hex form must be at least four characters long.
						String sLpid = peerPath.getWwn().toString(16).substring(1,4);
						TPDLpid portLpid = getLpidFromString(sLpid);
						// If the array has no port at the derived LPID, findPort's result is
						// returned, and the remaining paths are not checked.
						if (portLpid != null) {
							TPDPort tpdPort = stArray.findPort(portLpid);
							return tpdPort;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Given lpid string, transform it to TPDLpid object. 
	 * @param lpidStr LPID string
	 * @return the LPID object
	 */
	public TPDLpid getLpidFromString(String lpidStr) {
		if (lpidStr == null) {
			return null;
		}
		// Each of the first three characters becomes one LPID field, so every field must be a
		// single digit 0-9. Example: "036" builds 0, 3, 6. Input shorter than three characters
		// throws StringIndexOutOfBoundsException, and a non-digit character throws
		// NumberFormatException.
		TPDLpid portLpid = TPDLpid.build(Long.parseLong(String.valueOf(lpidStr.charAt(0))), Long.parseLong(String.valueOf(lpidStr.charAt(1))), Long.parseLong(String.valueOf(lpidStr.charAt(2))));

		return portLpid;
	}

	/**
	 * Update federation cluster to connected or not connected state
	 *
	 * @param arrayUID the storage array UID
	 * @param connected connection status
	 */
	public void updateFederationClusterStates(String arrayUID, boolean connected) {
		if (arrayUID == null) {
			return;
		}
		List<TPDFederationCluster> fedClusters = findFederationClusters(arrayUID);
		if (TPDCollectionUtil.nullOrEmpty(fedClusters)) {
			return;
		}

		for (TPDFederationCluster fedCluster : fedClusters) {

			TPDMigrationSystem srcSystem = fedCluster.getMigrationSystem(arrayUID);
			if (srcSystem != null) {
				// A cluster is skipped only when the array is connected and already NORMAL. Every
				// other combination pushes an update to each destination array of the cluster.
				if (connected && srcSystem.getOverallState() == TPDOverallState.NORMAL) {
					// if array is connected and state is normal, no need to update
					continue;
				}

				List<String> dstArrayUIDs = fedCluster.getDestinationSystems(arrayUID);
				if (TPDCollectionUtil.nullOrEmpty(dstArrayUIDs)) {
					continue;
				}

				for(String dstArrayUID : dstArrayUIDs) {
					TPDFederationTracker.getInstance().updateCluster(dstArrayUID);
				}
			}
		}
		return;
	}

	public String getPersonaIdNameCSVString(Set<Long> personaIds, String systemWWN) {
		List<String> personaIdNames = new ArrayList<>();

		boolean allowed = TPDCreateHostDef.PERSONA.isAllowed(systemWWN);
		if (allowed) {
			TPDParamPersonaList tpdPersonaList = (TPDParamPersonaList) TPDCreateHostDef.PERSONA.getAllowedValues(systemWWN);

			if(tpdPersonaList != null) {
				List<TPDBaseObject> personaObjs = tpdPersonaList.getValues();
				Map<Long, String> personaIdNameMap = new HashMap<Long, String>();
				for(TPDBaseObject personaObj : personaObjs) {
					personaIdNameMap.put(personaObj.getID(), personaObj.getName());
				}
				for (Long personaId : personaIds) {
					String personaName = personaIdNameMap.get(personaId);
					if(personaName != null) {
						// Example: persona ID 2 named "Generic-ALUA" is rendered as "2 -
						// Generic-ALUA". IDs without a known name are listed as the plain number.
						personaIdNames.add(personaId.toString() + " - " + personaName);
					} else {
						personaIdNames.add(personaId.toString());
					}
				}
			}
		}
		// If persona names could not be looked up, or personaIds is empty, the CSV falls back to
		// the bare IDs.
		if(personaIdNames.isEmpty()) {
			return TPDStringUtil.getCSVString(personaIds);
		}
		return TPDStringUtil.getCSVString(personaIdNames);
	}

	public static List<TPDFedPortInfo> getPortInfos(TPDFederationPortPair portPair, String type) {
		List<TPDFedPortInfo> portInfos = new ArrayList<TPDFedPortInfo>();

		if (portPair == null) {
			return portInfos;
		}

		// OIU pairs take the WWN string from the OIU port objects. Native pairs format the FC port
		// WWN as upper-case hex. Either way, the pair's first port is numbered 1 and its partner
		// 2.
		if (portPair.isOIUType()) {

			String oiuPortUID = portPair.getOIUPort().getPortWWN();
			String oiuPairedPortUID = portPair.getOIUPairedPort().getPortWWN();

			// If either WWN is missing, no info is returned at all, so the result always holds
			// either two entries or none.
			if (oiuPortUID == null || oiuPairedPortUID == null) {
				return portInfos;
			}

			portInfos.add(new TPDFedPortInfo(portPair.getOIUPort().getName(), oiuPortUID, type, 1));
			portInfos.add(new TPDFedPortInfo(portPair.getOIUPairedPort().getName(), oiuPairedPortUID, type, 2));

		} else {
			TPDFCPort port = (TPDFCPort) portPair.getPort();
			TPDFCPort pairedPort = (TPDFCPort) portPair.getPairedPort();
			if (port == null || pairedPort == null) {
				return portInfos;
			}

			portInfos.add(new TPDFedPortInfo(port.getName(), port.getPortWWN().toString(16).toUpperCase(), type, 1));
			portInfos.add(new TPDFedPortInfo(pairedPort.getName(), pairedPort.getPortWWN().toString(16).toUpperCase(), type, 2));
		}
		return portInfos;
	}

	/**
	 * Given FC ports connected to a storage array, configure the peer port connected to storage array port to host mode.
	 *
	 * @param conn the connector connected to storage array
	 * @param peerPorts the list of peer FC ports connected to storage array
	 */
	public void configurePeerToHostPort(TPDConnector conn, List<TPDFCPort> peerPorts) throws TPDMultipleException {
		if (conn == null || TPDCollectionUtil.nullOrEmpty(peerPorts)) {
			return;
		}

		Map<TPDPort, TPDControlPortFC> ctrlPortMap = new HashMap<TPDPort, TPDControlPortFC>();
		List<configurePortThread> peerPortThreads = new ArrayList<configurePortThread>();
		List<TPDException> exceptionList = new ArrayList<TPDException>();

		// Only ports that createControlPorts returns are reconfigured. If none are returned, the
		// method exits without an error.
		ctrlPortMap.putAll(createControlPorts(peerPorts, true));
		if (ctrlPortMap.isEmpty()) {
			return;
		}

		String arrayName = TPDFederationManagerUtil.getSystemName(conn.getArrayUID());

		// Each port is configured on its own thread, so all ports are reconfigured concurrently.
		// Errors are collected only after every thread has been joined.
		for (Map.Entry<TPDPort, TPDControlPortFC> entry : ctrlPortMap.entrySet()) {
			TPDPort port = entry.getKey();
			TPDControlPortFC ctrlPort = entry.getValue();

			// set peer port to host mode
			TPDOpXlatType hostMode = TPDOpXlatType.newBuilder().setCmdOption("host").build();
			ctrlPort.setMode(hostMode);

			port.getArrayUID();
			configurePortThread ct = new configurePortThread(conn, port, ctrlPort);
			peerPortThreads.add(ct);
			ct.beginConfig();
		}

		// Every thread is joined even after one has failed. This way a single TPDMultipleException
		// reports all failed ports together.
		for (configurePortThread ct : peerPortThreads) {
			try {
				ct.thread.join();
				if (ct.getException() != null) {
					logger.error("configurePortThread: failed to configure peer port " + ct.port.getLpid().toString() + " on " + arrayName, ct.getException());
					exceptionList.add(new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILED_RECONFIGURE_PEER_PORT", ct.port.getLpid().toString(),  arrayName)));
				}
			} catch (InterruptedException e) {
				logger.error("configurePortThread: failed to configure peer port: InterruptedException", e);
				exceptionList.add(new TPDException(TPDI18N.formatWithBundle("LOCALIZED_API", "Error.FAILED_CONFIGURE_PORT")));
			}
		}
		if(!exceptionList.isEmpty()) {
			throw new TPDMultipleException(exceptionList);
		}
	}

	/**
	 * Get an consolidated exception message
	 *
	 * @param ex the multiple exception
	 */
	public static TPDException consolidateMultiException (TPDMultipleException ex) {
		// Returns null when there is nothing to report. A single exception is returned unchanged,
		// so its original type and details are kept.
		if (ex == null || ex.getExceptions() == null || ex.getExceptions().isEmpty()) {
			return null;
		}
		List<TPDException> exceptions = ex.getExceptions();
		// Only when there are two or more exceptions are their non-empty messages joined with line
		// separators into one new exception.
		if (exceptions.size() == 1) {
			return exceptions.get(0);
		}
		StringBuilder errorMsgs = new StringBuilder();

		for (TPDException e : exceptions) {
			String errorMsg = e.getLocalizedMessage();
			if (errorMsg != null && !errorMsg.isEmpty()) {
				if (errorMsgs.length() > 0) {
					errorMsgs.append(System.lineSeparator());
				}
				errorMsgs.append(errorMsg);
			}
		}
		// Every message was null or empty, so no combined exception is built.
		if (errorMsgs.length() == 0) {
			return null;
		}
		return new TPDException (errorMsgs.toString());
	}

	/**
	 * Returns the estimated free space for an existing CPG
	 * 
	 * @param array - system on which we want to calculate the CPG space
	 * @param cpg - the CPG for which space is calculated
	 * @return TPDEstimatedSpace - estimated free space object
	 * @throws TPDException
	 */
	public Optional<TPDEstimatedSpace> getEstimatedFreeSpace(TPDStorageArray array, TPDCpg cpg) throws TPDException {
		if(array == null || cpg == null) {
			// Callers must check for null as well as for an empty Optional. Null means no estimate
			// could be requested, while an empty Optional comes from the connector cache.
			return null;
		}
		
		TPDCreateCpg createCpg = new TPDCreateCpg();
		createCpg.setRaid(TPDApiUtil.makeRaid(array, cpg.getRaid().getStateValue()));
		createCpg.setSetSize(TPDApiUtil.makeSetSize(array, cpg.getLdSetSize()));
		createCpg.setStepSize(TPDApiUtil.makeStepSize(array, cpg.getLdStepSize()));
		createCpg.setAvail(TPDApiUtil.makeAvailability(array, cpg.getLdAvailability()));
		createCpg.setPrefCh(TPDApiUtil.makePrefChunklets(array, cpg.getLdPreferredChunklets()));
		createCpg.setDiskPattern(cpg.getDiskPattern());

		String arrayUID = array.getArrayUID();
		TPDConnector conn = TPDConnectUtil.getConnector(arrayUID);
		
		return (conn != null) ? conn.getCachedEstimatedSpace(createCpg) : null;	
	}

	/**
	 * Returns the usable space of an existing CPG
	 *
	 * @param cpg - the TPDCpg object
	 * @return the usable space for that cpg
	 */
	public Long getEstimatedUsableSpace(TPDStorageArray array, TPDCpg cpg) throws TPDException {
		if (array == null || cpg == null) {
			return (long) 0;
		}

		Optional<TPDEstimatedSpace> estimatedSpace = null;
		
		try {
			estimatedSpace = getEstimatedFreeSpace(array, cpg);
		} catch(TPDException ex) {
			logger.error("Could not get estimated CPG's free space for system " + cpg.getArrayName() + ". Reason: " + ex.getLocalizedMessage());
			return null;
		}
		
		// A null result covers a missing connector, as well as a null array or CPG passed to
		// getEstimatedFreeSpace. It is returned as null and never converted to 0.
		if(estimatedSpace == null) {
			return null;
		}

		if(!estimatedSpace.isPresent()) {
			// An empty Optional means the connector has no cached estimate yet. The caller can
			// recognise this case by the ERROR_DATA_NOT_READY code.
			throw new TPDException("CPG estimated free space data is not ready", ERROR_DATA_NOT_READY);
		}

		Long cpgFreeSpaceBytes = estimatedSpace.get().getFreeClean();
		Long cpgUsableSpaceBytes = (long) 0;
		Long cpgGrowthLimitBytes = (long) 0;
		
		//CPG snapgrow limit
		TPDCpgSnapGrow growData = cpg.getSnapGrowData();
		if (growData != null) {
			cpgGrowthLimitBytes = growData.getLimit();
		}
		
		// A limit of 0 or below means there is no snapgrow limit. A CPG without snapgrow data also
		// falls into this branch.
		if (cpgGrowthLimitBytes > 0) {
			if ((cpg.getUsedSpace() + cpg.getFreeSpace()) <= cpgGrowthLimitBytes) {
				// The remaining headroom is the growth limit minus what the CPG already holds.
				// Example: limit 100, used 30, free 20 leaves 50, so an estimated free-clean space
				// of 80 is capped at 50.
				if (cpgFreeSpaceBytes > (cpgGrowthLimitBytes - (cpg.getUsedSpace() + cpg.getFreeSpace()))) {
					//CPG's free space greater than CPG's growth limit, restrict usable space by the CPG's growth limit
					cpgUsableSpaceBytes = (cpgGrowthLimitBytes - (cpg.getUsedSpace() + cpg.getFreeSpace()));
				} else {
					//CPG's free space is less than CPG's growth limit, set usable space as the CPG's free space
					cpgUsableSpaceBytes = cpgFreeSpaceBytes;
				}
			} else {
				// The CPG already meets or exceeds its growth limit, so cpgUsableSpaceBytes stays
				// 0. Only the local free value is cleared here, and the method returns 0.
				cpgFreeSpaceBytes = (long) 0; 
			}
		} else {
			//we have no growth limit for this CPG, so usable space is equal to free space
			cpgUsableSpaceBytes = cpgFreeSpaceBytes;
		}

		return cpgUsableSpaceBytes;
	}

	public static String getSystemName(String systemWWN) {
		// Falls back to the WWN itself when the array's name is not known.
		String systemName = TPDApi.getInstance().getArrayName(systemWWN);
		if(systemName == null) {
			systemName = systemWWN;
		}
		return systemName;
	}

	/**
	 * Create a map for all Host Ports including their wwns, pointing to their associated SrcHostVO
	 *
	 * @param srcHostVOs the list of SrcHostVOs to evaluate, the attached wwnports will be mapped
	 * @return Map<String, SrcHostVO> a Map which routes from a port wwn to the associated SrcHostVO
	 */
	public Map<String, SrcHostVO> getOiuHostsPortWWNMap(List<SrcHostVO> srcHostVOs) {

		Map<String, SrcHostVO> portWWNSrcHostVOMap = new HashMap<>();
		if (srcHostVOs != null) {
			for (SrcHostVO srcHostVO : srcHostVOs) {
				if (srcHostVO.getPortWWNs() != null) {
					// Keys use the non-hyphen form of the WWN. If two hosts share a WWN, the host
					// processed later wins.
					srcHostVO.getPortWWNs().stream().filter(Objects::nonNull).forEach(portWWN -> {SrcHostVO vo = portWWNSrcHostVOMap.put(portWWN.toNonHyphenString(), srcHostVO);});
				}
			}
		}
		return portWWNSrcHostVOMap;
	}

	/**
	 *
	 * @param sourceUID the source uid
	 * @param portWWNSrcHostVOMap a Map which routes from wwn to SrcHostVO
	 * @return Hosts whose port wwns are peer ports of a federation member
	 */
	public List<SrcHostVO> getPeerHosts (String sourceUID, Map<String, SrcHostVO> portWWNSrcHostVOMap) {
		List<SrcHostVO> ignoreHosts = new ArrayList<SrcHostVO>();
		// check if any arrays in the same fed
		IList<TPDFederation> tpdFederations = getFederations();

		for (TPDFederation tpdFederation : tpdFederations) {
			List<TPDFedSystem> tpdFedSystems = tpdFederation.getFedMembers();
			for (TPDFedSystem tpdFedSystem : tpdFedSystems) {
				List<TPDFedPortInfo> tpdFedPortInfos = tpdFedSystem.getPeerPorts();
				if (tpdFedPortInfos != null) {
					for (TPDFedPortInfo tpdFedPortInfo : tpdFedPortInfos ) {
						// Peer-port WWNs are looked up directly against the map keys, so they must
						// use the same non-hyphen format. A host matched by several peer ports is
						// added once per match.
						if (portWWNSrcHostVOMap.containsKey(tpdFedPortInfo.getPortWWN())) {
							ignoreHosts.add(portWWNSrcHostVOMap.get(tpdFedPortInfo.getPortWWN()));
						}
					}
				}
			}
		}
		return ignoreHosts;
	}

	/**
	 * Generate unique name based on DateFormat
	 *
	 * @return returns the unique name
	 */
	public static synchronized String generateUniqueName() {
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe. The
		// method is synchronized, so calls cannot overlap, but two calls in the same millisecond
		// still give the same name.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", Locale.US);
		Date now = new Date();
		String timeStamp = dateFormat.format(now);
		//replace the colon, which is invalid char for unique array, with period
		return timeStamp.replaceAll(":", ".");
	}

	public boolean isFedSmartSANZoned (TPDFederationCluster fedCluster) {
		boolean isSmartSANZoned = false;
		// Returns true as soon as any one federated system is SmartSAN zoned.
		for (TPDFederatedSystem fedSystem : fedCluster.getFederatedSystems()) {
			if (fedSystem.isSmartSANZoned()) {
				isSmartSANZoned = true;
				break;
			}
		}
		return isSmartSANZoned;
	}
}
