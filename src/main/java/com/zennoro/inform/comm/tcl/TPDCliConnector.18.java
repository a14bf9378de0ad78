package com.zennoro.inform.comm.tcl;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDTclUtil;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.array.TPDSysEncryptionStatus;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.base.op.TPDBaseListOp;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.file.TPDFsAuditLog;
import com.zennoro.inform.data.file.TPDFsAuditPolicy;
import com.zennoro.inform.data.file.TPDFsAuditSmb;
import com.zennoro.inform.data.file.op.TPDCreateVirtualIp;
import com.zennoro.inform.data.file.op.TPDModifySmbGlobals;
import com.zennoro.inform.data.file.op.TPDModifyVirtualIp;
import com.zennoro.inform.data.file.op.TPDRemoveVirtualIp;
import com.zennoro.inform.data.file.op.TPDSetFsAd;
import com.zennoro.inform.data.file.op.TPDSetFsAuditPolicy;
import com.zennoro.inform.data.file.op.TPDSetFsAuditSmb;
import com.zennoro.inform.data.file.op.TPDSetFsAuth;
import com.zennoro.inform.data.file.op.TPDSetFsLdap;
import com.zennoro.inform.data.file.op.TPDSetObjectProfile;
import com.zennoro.inform.data.pm.TPDPMTarget;
import com.zennoro.inform.data.pm.op.TPDPMOperation;
import com.zennoro.inform.data.port.op.TPDAddDeleteFsPort;
import com.zennoro.inform.data.port.op.TPDSetPortStateFS;
import com.zennoro.inform.data.provisioning.op.TPDCheckVolume;
import com.zennoro.inform.data.rc.op.TPDAddRCopyVolume;
import com.zennoro.inform.data.sysreporter.TPDSysReporterInfo;
import com.zennoro.inform.data.sysreporter.TPDSysReporterResult;
import com.zennoro.inform.data.sysreporter.alerts.TPDThresholdAlert;
import com.zennoro.inform.data.sysreporter.alerts.op.TPDModifyThresholdAlertStateOp;
import com.zennoro.inform.data.sysreporter.alerts.op.TPDThresholdAlertOp;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatFsNfsOp;
import com.zennoro.inform.data.task.op.TPDScheduleBurstPredict;
import com.zennoro.inform.data.task.op.TPDScheduleOp;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 3PAR CLI connector class.
 */
public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {
	/**
	 * The class joins the TPDConnector operations to CLI commands. Most operations pass an
	 * operation name and its data to sendOperation, and the read methods turn replies into data
	 * objects keyed by the array UID.
	 */
	private Logger logger;

	@Override
	public String resolveToFQDN(String ipAddress) throws TPDException {
		TPDCliResponse resp = sendCommandQuiet(TclDynamicCommands.GET_FS_DNS.get().parameter(ipAddress).build());
		// Null means the name could not be resolved: no response, a failed state, or an empty
		// reply.
		if ((resp != null) && (resp.isStateOK()) && (!resp.isEmpty()))
			return resp.getObjectList(0).toStringNoBrackets(false);
		return null;
	}

	@Override
	public void setObjectProfile(TPDSetObjectProfile setObjProf) throws TPDException {
		sendOperation("SetObjectProfile", setObjProf);
	}

	@Override
	public void setFsAd(TPDSetFsAd setAd) throws TPDException {
		sendOperation("SetFsAd", setAd);
	}

	@Override
	public void setFsLdap(TPDSetFsLdap setLdap) throws TPDException {
		sendOperation("SetFsLdap", setLdap);
	}

	@Override
	public void setFsAuth(TPDSetFsAuth setAuth) throws TPDException {
		sendOperation("SetFsAuth", setAuth);
	}

	@Override
	public void setPortState(TPDSetPortStateFS setPortState) throws TPDException {
		sendOperation("SetPortStateFS", setPortState);
	}

	@Override
	public void addDeleteFsPort(TPDAddDeleteFsPort addPort) throws TPDException {
		sendOperation("AddDeleteFsPort", addPort);
	}

	@Override
	public void setSmbGlobals(TPDModifySmbGlobals modifySmbGlobals) throws TPDException {
		sendOperation("ModifySmbGlobals", modifySmbGlobals);
	}

	@Override
	public Map<String, Map<String, Integer>> getTclMaps() {
		// The new loader is not kept, so only its constructor's work matters here. It runs before
		// the interface query.
		new TPDArrayTrackerLoader(cliSocketFactory, this);

		TPDCliResponse gettpdinterface = sendCommandQuiet(TclDynamicCommands.GET_TPD_IFC.build());
		if ((gettpdinterface != null) && (gettpdinterface.isStateOK()) && (!gettpdinterface.isEmpty())) {
			// This returns null unless the interface query succeeded with data.
			return TPDTclUtil.makeInterfacesMap(gettpdinterface.getObjectsList());
		}
		return null;
	}

	@Override
	public void restoreALUA(TPDBaseOp restoreALUA) throws TPDException {
		sendOperation("RestoreAlua", restoreALUA);
	}

	@Override
	public long importVolumeSet(TPDPMOperation operation) throws TPDException {
		TPDCliResponse response = sendOperation("ImportVVSet", operation);

		if ((response != null) && (response.isStateOK()) && (!response.isEmpty())) {
			TclObjectList responseList = response.getObjectList(0);
			// A successful import replies with the word "task" followed by the task id. For
			// example, "task 1234" returns 1234.
			if (StringUtils.equalsIgnoreCase(responseList.getString(0), "task")) {
				return responseList.getLong(1);
			} else {
				logger.error("importvvset() returned OK status, but task id not found in response: "
						+ responseList.toString());
			}
		}
		// -1 means no task id is known: the response was missing, failed, empty, or not in the
		// "task <id>" form.
		return -1;
	}

	@Override
	public String checkEKMConfig() {
		String message = null;
		// Sends the EKM check command; the response, if any, is returned as text
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			final TPDCliResponse paramResp = cliSocket.sendCommandQuiet(TclPrebuiltCommands.CHECK_EKM);

			// The reply is returned as text whatever its state. Null means no response came back.
			if (paramResp != null) {
				message = paramResp.toString();
			}
		}
		return message;
	}

	@Override
	public void setEKMConfig(TPDSysEncryptionStatus encryptStatus) throws TPDException {
		sendOperation("SetEKM", encryptStatus);
	}

	@Override
	public void stopConnection(String ipAddress) {
		try {
			// Only the connection to this address is stopped. Calls for any other address do
			// nothing.
			if (getIpAddress().equals(ipAddress)) {
				// Stop reading events
				stopEvents();
				// Disconnect
				disconnect();
			}
		} catch (Exception absorb) {
			// Failures while stopping are logged and not thrown, so the caller's shutdown goes on.
			logger.info(5, getIpAddress() + ":" + "stopConnection ", absorb);
		}
	}

	@Override
	public void createVirtualIp(TPDCreateVirtualIp createVirtualIp) throws TPDException {
		sendOperation("CreateVirtualIp", createVirtualIp);

	}

	@Override
	public long modifyVirtualIp(TPDModifyVirtualIp modifyVirtualIp) throws TPDException {
		// This returns the task id from the task operation, unlike the create and remove calls.
		return sendTaskOperation("ModifyVirtualIp", modifyVirtualIp);
	}

	@Override
	public void removeVirtualIp(TPDRemoveVirtualIp removeVirtualIp) throws TPDException {
		sendOperation("RemoveVirtualIp", removeVirtualIp);
	}

	@Override
	public void setFsAuditSmb(TPDSetFsAuditSmb setFsAuditSmb) throws TPDException {
		sendOperation("SetFsAuditSmb", setFsAuditSmb);
	}

	@Override
	public List<TPDFsAuditSmb> getFsAuditSmb() {
		String arrayUID = getArrayUID();
		// Without an array UID, no object could get a UID, so null is returned before any command
		// is sent.
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = null;
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FS_FAA_SMB);
		}

		if ((response != null) && (response.isStateOK())) {
			List<TPDFsAuditSmb> fsAuditSmbs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAuditSmb.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsAuditSmbs != null) {
				for (TPDFsAuditSmb fsAuditSmb : fsAuditSmbs) {
					// The name is built as fpg/vfs/audit. Every entry gets ID 1, so the name is
					// what tells the entries apart when the UID is set below.
					fsAuditSmb.setName(fsAuditSmb.getFpgName() + "/" + fsAuditSmb.getVfsName() + "/"
							+ fsAuditSmb.getAudit());
					fsAuditSmb.setID(1L);
					String parentUID = arrayUID;
					TPDUidUtil.setUID(parentUID, fsAuditSmb);
				}
			}
			return fsAuditSmbs;
		}
		return null;
	}

	@Override
	public List<TPDFsAuditPolicy> getFsAuditPolicies() {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = null;
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			response = cliSocket.sendCommandQuiet(TclPrebuiltCommands.GET_FS_FAA_POL);
		}

		if ((response != null) && (response.isStateOK())) {
			List<TPDFsAuditPolicy> fsAuditPolicies = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAuditPolicy.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsAuditPolicies != null) {
				for (TPDFsAuditPolicy object : fsAuditPolicies) {
					object.setID(1L);
					object.setArrayUID(arrayUID);
					// The name is built as "<fsp>/<vfs> FAAPolicy", for example "fp1/vfs1
					// FAAPolicy". The ID is fixed at 1 for every policy.
					object.setName(object.getFspName() + "/" + object.getVfsName() + " FAAPolicy");
					TPDUidUtil.setUID(arrayUID, object);
				}
			}
			return fsAuditPolicies;
		}
		return null;
	}

	@Override
	public void setFsAuditPolicy(TPDSetFsAuditPolicy tpdSetAuditPolicy) throws TPDException {
		sendOperation("SetFsAuditPolicy", tpdSetAuditPolicy);
	}

	@Override
	public void setFsAuditReplica(TPDSetFsAuditPolicy tpdSetAuditPolicy) throws TPDException {
		sendOperation("SetFsAuditReplica", tpdSetAuditPolicy);
	}

	@Override
	public void setFsAuditClient(TPDSetFsAuditPolicy tpdSetAuditPolicy) throws TPDException {
		sendOperation("SetFsAuditClient", tpdSetAuditPolicy);
	}

	@Override
	public void setFsAuditUser(TPDSetFsAuditPolicy tpdSetAuditPolicy) throws TPDException {
		sendOperation("SetFsAuditUser", tpdSetAuditPolicy);
	}

	@Override
	public List<TPDFsAuditLog> getFsAuditLogList(String fpgName, String vfsName) {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = null;
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket();) {
			// The vfs name is the object of the command, and the fpg name goes in the -fpg option.
			response = cliSocket.sendCommandQuiet(TclDynamicCommands.GET_FS_FAA_LOG.get().objectName(vfsName)
					.parameter("-fpg", fpgName).build());
		}

		if ((response != null) && (response.isStateOK())) {
			List<TPDFsAuditLog> fsAuditLogs = XmlObjectTranslator.makeObjects(arrayUID, TPDFsAuditLog.class,
					response.getObjectsList(), getXlatMetaData());
			if (fsAuditLogs != null) {
				for (TPDFsAuditLog fsAuditLog : fsAuditLogs) {
					// The fpg and vfs names come from the request, not the response, because the
					// name built below needs them.
					fsAuditLog.setFpgName(fpgName);
					fsAuditLog.setVfsName(vfsName);
					// The name is built as fpg/vfs/logfile, and the ID is fixed at 1 as for the
					// other audit objects.
					fsAuditLog.setName(fsAuditLog.getFpgName() + "/" + fsAuditLog.getVfsName() + "/"
							+ fsAuditLog.getLogFile());
					fsAuditLog.setID(1L);
					String parentUID = arrayUID;
					TPDUidUtil.setUID(parentUID, fsAuditLog);
				}
			}
			return fsAuditLogs;
		}
		return null;
	}

	@Override
	public long getMinPasswordLen() {
		// -1 stands for "unknown". It is returned when there is no array UID, when the poller is
		// inactive, or when the cache does not hold exactly one entry.
		long minPasswordLen = -1;
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return minPasswordLen;
		}

		TPDDataChangesTracker dataChangesTracker = TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);
		// This reads only the poller's cache and never sends a command, so the value is as fresh
		// as the last poll.
		if (dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Password_Length_Config)) {
			List<TclObjectList> tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Password_Length_Config);
			if ((tclObjectLists != null) && (1 == tclObjectLists.size())) {
				minPasswordLen = tclObjectLists.get(0).getLong(0);
			}
		}

		return minPasswordLen;
	}

	@Override
	public TPDSysReporterResult getSRStats(TPDGetSRStatFsNfsOp params) throws TPDException {
		return getSystemReport(params);
	}

	// Requests a dedup estimate for a volume, on supported versions only
	@Override
	public void checkDedupEstimateVolume(TPDCheckVolume checkVolume) throws TPDException {
		// Below this version the request is skipped without an error, so callers cannot tell a
		// skip from a success.
		if(super.isValidVersion("3.2.1.76", null)) {
			sendOperation("DedupEst", checkVolume);
		}
	}
	
	// Requests a compression ratio estimate for a volume, on supported versions only
	@Override
	public void checkCompressionEstimateVolume(TPDCheckVolume checkVolume) throws TPDException {
		// Below this version the request is skipped without an error, so callers cannot tell a
		// skip from a success.
		if(super.isValidVersion("3.3.1.92", null)) {
			sendOperation("ComprEst", checkVolume);
		}
	}

	@Override
	public List<TPDPMTarget> getPMTarget() throws TPDException {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse getTarget = sendCommandQuiet(TclPrebuiltCommands.GET_TARGET);
		if ((getTarget != null) && (getTarget.isStateOK())) {

			List<TPDPMTarget> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDPMTarget.class,
					getTarget.getObjectsList(), getXlatMetaData());

			// An empty result is returned as null, so callers see the same value as for a failed
			// query.
			if (objects == null || objects.isEmpty()) {
				return null;
			}
			return objects;
		}
		return null;
	}

	/**
	 * Queries getportdev ns $nWWN for all Remote Port WWN's and Node WWN's
	 * visible to a 3PAR.
	 *
	 * @param cliSocket
	 *            and lpid
	 * 
	 * @return list of TPDPMTarget
	 */
	private List<TPDPMTarget> getRemotePortWWNsFromNS(TPDCliSocket cliSocket, TPDLpid lpid) {
		List<TPDPMTarget> remotePortWWNs = new ArrayList<TPDPMTarget>();
		TPDCliResponse getportdev = cliSocket
				.sendCommandQuiet(TclDynamicCommands.GET_PORTDEV_NS.get().objectName(lpid).build());

		if ((getportdev != null) && (getportdev.isStateOK()) && (!getportdev.isEmpty())) {
			List<TclObjectList> dataLists = getportdev.getObjectsList();
			// Fewer than two lists is treated as no usable data and gives null. An empty list, by
			// contrast, means the query ran and found no targets.
			if ((dataLists == null) || (dataLists.size() < 2))
				return null;
			dataLists.forEach(dataList -> {
				BigInteger remotePortWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), dataList,
						"getportdevInd", "portwwn");
				BigInteger remoteNodeWWN = TclXlatUtil.getBigIntFromHex(getTclIfcDataTracker(), dataList,
						"getportdevInd", "nodewwn");

				// Add values to list if the remotePortWWN is valid
				if (remotePortWWN != null) {
					TPDPMTarget target = new TPDPMTarget();
					target.setPortWWN(remotePortWWN);
					target.setNodeWWN(remoteNodeWWN);
					remotePortWWNs.add(target);
				}
			});
			return remotePortWWNs;
		}
		return null;
	}

	/**
	 * Queries getportdev ns $nWWN for all Remote Port WWN's and Node WWN's
	 * visible to a 3PAR.
	 *
	 * @param lpid
	 * 
	 * @return list of TPDPMTarget
	 */
	@Override
	public List<TPDPMTarget> getRemotePortWWNsFromNS(TPDLpid lpid) {
		List<TPDPMTarget> remotePortWWNs = null;
		// The socket is closed when the lookup returns, so the private overload must not keep it.
		try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
			remotePortWWNs = getRemotePortWWNsFromNS(cliSocket, lpid);
		}
		return remotePortWWNs;
	}

	@Override
	public TPDSysReporterInfo getSystemReporterInfo() throws TPDException {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}

		TPDCliResponse response = sendCommandQuiet(TclPrebuiltCommands.GET_SR_INFO);
		// A missing or empty response returns null before the state is checked. Only a non-empty
		// response with a failed state throws.
		if ((response == null) || (response.isEmpty())) {
			return null;
		}
		if (!response.isStateOK()) {
			throw new TPDException(response.toString());
		}
		TPDSysReporterInfo sysReporterInfo = XmlObjectTranslator.makeObject(arrayUID, TPDSysReporterInfo.class,
				response.getObjectList(0), getXlatMetaData());
		// The node state is always reported as NORMAL, whatever the response says.
		sysReporterInfo.setOnNodeState(TPDOverallState.NORMAL);
		TPDUidUtil.setUID(arrayUID, sysReporterInfo);
		return sysReporterInfo;
	}

	@Override
	public void addRemoteCopyVolume(TPDAddRCopyVolume addVolume) throws TPDException {
		sendOperation("AddRCopyVolume", addVolume);
	}

	@Override
	public List<TPDThresholdAlert> getThresholdAlerts() throws TPDException {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		TPDDataChangesTracker dataChangesTracker = TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);
		List<TclObjectList> tclObjectLists = null;
		// Threshold alerts come only from the poller's cache. If the poller is inactive, the
		// result is null.
		if (!dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Threshold_Alerts)) {
			tclObjectLists = null;
		} else {
			tclObjectLists = dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Threshold_Alerts);
		}
		if (tclObjectLists == null) {
			return null;
		}
		List<TPDThresholdAlert> objects = XmlObjectTranslator.makeObjects(arrayUID, TPDThresholdAlert.class,
				tclObjectLists, getXlatMetaData());

		// As with targets, an empty translation gives null rather than an empty list.
		if (objects == null || objects.size() == 0) {
			return null;
		}
		for (TPDBaseObject object : objects) {
			TPDUidUtil.setUID(arrayUID, (TPDThresholdAlert) object);
		}
		return objects;
	}

	@Override
	public void createThresholdAlert(TPDThresholdAlertOp createThresholdAlert) throws TPDException {
		sendOperation("CreateThresholdAlert", createThresholdAlert);
	}

	@Override
	public void modifyThresholdAlertState(TPDModifyThresholdAlertStateOp modifyThresholdAlertState)
			throws TPDException {
		sendOperation("ModifyThresholdAlertState", modifyThresholdAlertState);
	}

	@Override
	public void editThresholdAlert(TPDThresholdAlertOp editThresholdAlert) throws TPDException {
		sendOperation("EditThresholdAlert", editThresholdAlert);
	}

	@Override
	public void removeThresholdAlert(TPDBaseOp removeThresholdAlert) throws TPDException {
		try {
			sendOperation("RemoveThresholdAlert", removeThresholdAlert);
		} catch (TPDException ex) {
			String message = ex.getMessage();
			// A failed removal whose message says the alert does not exist counts as success, so
			// removing an alert twice is harmless. Any other failure is rethrown, and so is one
			// with a null message.
			if (message != null && !message.contains(" does not exist")) {
				throw ex;
			}
		}
	}

	@Override
	public void removeThresholdAlerts(TPDBaseListOp removeThresholdAlerts) throws TPDException {
		try {
			sendOperation("RemoveThresholdAlerts", removeThresholdAlerts);
		} catch (TPDOperationException ex) {
			List<String> messages = ex.getMessages();
			if (messages != null) {
				// This keeps only the messages for real failures: null entries and "does not
				// exist" entries are dropped. The exception is rethrown only if some message is
				// left, so a batch where every alert was already gone succeeds. If the exception
				// carries no message list at all, it is swallowed.
				messages.removeIf(message -> message == null || message.contains(" does not exist"));
				if (!messages.isEmpty()) {
					throw ex;
				}
			}
		}
	}

	@Override
	public void checkScheduleBurstiness(TPDScheduleOp schedule) throws TPDException {
		// A missing or empty response is an error here, unlike the other operations. A response
		// that is present but not parsed into a burst prediction passes without error.
		TPDCliResponse response = sendOperation("SchedulePredictBurst", schedule);
		if ((response != null) && (!response.isEmpty())) {
			TPDScheduleBurstPredict burstPredict = XmlObjectTranslator.makeObject(getArrayUID(),
					TPDScheduleBurstPredict.class, response.getObjectList(0), getXlatMetaData());
			// Only the exact value "Y" counts as a detected burst. Any other value, or a null
			// prediction, lets the schedule through.
			if ((burstPredict != null) && ("Y".equals(burstPredict.getBurstDetected()))) {
				throw new TPDException(
						"There are already too many tasks scheduled around the same time as this schedule");
			}

		} else {
			throw new TPDException("Unknown Internal Error");
		}
	}
}
