package com.zennoro.inform.comm.tcl;
import com.hp.tpd.share.UpdatingValue;
import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TclCommandBuilder;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclXlatUtil;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDTclXlatUtil;
import com.zennoro.inform.data.array.op.TPDLocateCage;
import com.zennoro.inform.data.array.op.TPDLocateCageCoolingFan;
import com.zennoro.inform.data.array.op.TPDLocateCageIfCard;
import com.zennoro.inform.data.array.op.TPDLocateCageMag;
import com.zennoro.inform.data.array.op.TPDLocateCagePort;
import com.zennoro.inform.data.array.op.TPDLocateCagePsu;
import com.zennoro.inform.data.array.op.TPDSetBattery;
import com.zennoro.inform.data.array.op.TPDSetCage;
import com.zennoro.inform.data.array.op.TPDSetNode;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.event.op.TPDRemoveAlert;
import com.zennoro.inform.data.event.op.TPDSetAlert;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.exception.TPDOperationException;
import com.zennoro.inform.data.exception.TPDPartialException;
import com.zennoro.inform.data.exception.TPDWarning;
import com.zennoro.inform.data.host.TPDHostDescriptors;
import com.zennoro.inform.data.host.op.TPDAddPath;
import com.zennoro.inform.data.host.op.TPDCreateHost;
import com.zennoro.inform.data.host.op.TPDRemovePath;
import com.zennoro.inform.data.host.op.TPDSetHost;
import com.zennoro.inform.data.host.op.TPDSetHostAgent;
import com.zennoro.inform.data.host.op.TPDSetHostChap;
import com.zennoro.inform.data.host.op.TPDSetHostChapClear;
import com.zennoro.inform.data.node.op.TPDLocateNode;
import com.zennoro.inform.data.node.op.TPDLocateNodeComponent;
import com.zennoro.inform.data.provisioning.TPDEstimatedSpace;
import com.zennoro.inform.data.provisioning.op.TPDCompactCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateLd;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateCpg;
import com.zennoro.inform.data.provisioning.op.TPDCreateSetTemplateLd;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeBase;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeCPVV;
import com.zennoro.inform.data.provisioning.op.TPDCreateVolumeFP;
import com.zennoro.inform.data.provisioning.op.TPDLdSettingsOp;
import com.zennoro.inform.data.provisioning.op.TPDRemoveLd;
import com.zennoro.inform.data.provisioning.op.TPDSetCpg;
import com.zennoro.inform.data.provisioning.op.TPDTuneSystem;
import com.zennoro.inform.data.provisioning.op.TPDUnassignFromCpg;
import com.zennoro.inform.data.task.op.TPDCreateSchedule;
import com.zennoro.inform.data.task.op.TPDRemoveTasks;
import com.zennoro.inform.data.task.op.TPDStartTask;
import com.zennoro.inform.data.user.TPDObjectsChangeDomain;
import com.zennoro.inform.data.user.op.TPDCreateDomain;
import com.zennoro.inform.data.user.op.TPDCreateUser;
import com.zennoro.inform.data.user.op.TPDMoveToDomain;
import com.zennoro.inform.data.user.op.TPDRemoveUserConn;
import com.zennoro.inform.data.user.op.TPDSetDomain;
import com.zennoro.inform.data.user.op.TPDSetPassword;
import com.zennoro.inform.data.user.op.TPDSetUser;
import com.zennoro.inform.data.util.TPDCollectionUtil;
import com.zennoro.inform.util.TPDI18N;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * This is where the actual business of sending the operation and getting the result is done
 */
public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {
	
	private Logger logger;
	private ConcurrentHashMap<TPDLdSettingsOp, UpdatingValue<TPDEstimatedSpace>> updatingEstimatedSpace = new ConcurrentHashMap<>();
	
	@Override
	public Calendar getCurrentDate() throws TPDException {
		// The time fields come back as separate list entries and are joined with single spaces,
		// for example three entries "a", "b", "c" become "a b c", before parsing. If the response
		// is missing, not OK or empty, the string stays empty and the parse below decides the
		// outcome.
		StringBuilder strTime = new StringBuilder();
		String currentDate;
		TPDCliResponse getdate = sendCommandQuiet(TclPrebuiltCommands.GET_DATE);
		if (getdate != null && getdate.isStateOK() && !getdate.isEmpty()) {
			TclObjectList nodeList = getdate.getObjectList(0);
			TclObjectList timeList = nodeList.getList(1);
			if (timeList != null) {
				for (int i = 0; i < timeList.getPropertiesCount(); i++) {
					if (i != 0) {
					   strTime.append(" ");	
					}
					strTime.append(timeList.getString(i));
				}				
			}
		}
		currentDate = strTime.toString();
		// Any parse failure is logged with the array address and rethrown as an operation
		// exception, so callers see only TPDException.
		try {
		    return TPDTclXlatUtil.getCalendar(currentDate);    
		} catch (Exception ex) {
		  logger.warn(getIpAddress() + ": " + ex.getMessage(), ex);
		  throw new TPDOperationException(ex.getMessage());
		}		
	}

	@Override
	public void locateCage(TPDLocateCage locatecage) throws TPDException {
		// The timer is set before dispatch. The subclass tests come before the fallback, so a
		// plain TPDLocateCage, or any type not listed, is sent as "LocateCage".
		locatecage.timerSet();
		if (locatecage instanceof TPDLocateCagePort) {
		   sendOperation("LocateCagePort", locatecage);	
		} else if (locatecage instanceof TPDLocateCageMag) {
			sendOperation("LocateCageMag", locatecage);
		} else if (locatecage instanceof TPDLocateCageIfCard) {
			sendOperation("LocateCageIfCard", locatecage);
		} else if (locatecage instanceof TPDLocateCageCoolingFan) {
		    sendOperation("LocateCageCoolingFan", locatecage);
		} else if (locatecage instanceof TPDLocateCagePsu) {
			sendOperation("LocateCagePsu", locatecage);
		} else {
			sendOperation("LocateCage", locatecage);
		}
	}

	@Override
	public void setCage(TPDSetCage setcage) throws TPDException {
		// Location and power supply model are separate commands; each is sent only when its field
		// is set, and if the first fails the second is not sent.
		if (setcage.getCageLocation() != null) {
		   sendOperation("SetCageLoc", setcage);
		}
		if (setcage.getPsModel() != null) {
		   sendOperation("SetCagePsModel", setcage);
		}
	}

	@Override
	public void setNode(TPDSetNode setnode) throws TPDException {
		 sendOperation("SetNodePsSerial", setnode);
	}

	@Override
	public void locateNode(TPDLocateNode locatenode) throws TPDException {
		sendOperation("LocateNode", locatenode);
	}	
	
	 @Override
	public void locateNodeBattery(TPDLocateNodeComponent locateOp) throws TPDException {
		sendOperation("LocateNodeBattery", locateOp);
	}

	@Override
	public void locateNodeDrive(TPDLocateNodeComponent locateOp) throws TPDException {
		sendOperation("LocateNodeDrive", locateOp);	
	}

	@Override
	public void locateNodeFan(TPDLocateNodeComponent locateOp) throws TPDException {
		sendOperation("LocateNodeFan", locateOp);
	}

	@Override
	public void locateNodePciSlot(TPDLocateNodeComponent locateOp) throws TPDException {
		sendOperation("LocateNodePCI", locateOp);
	}

	@Override
	public void locateNodePowerSupply(TPDLocateNodeComponent locateOp) throws TPDException {
		sendOperation("LocateNodePowerSupply", locateOp);
	}

	@Override
	public void setBattery(TPDSetBattery setbat) throws TPDException {
		// Each requested battery change is its own command, in the order recharge, reset log, then
		// expiry date or serial. A failure stops the later ones, while earlier ones stay applied.
		if (setbat.isRecharge()) {
			sendOperation("SetBatteryRecharge", setbat);
		}
		if (setbat.isResetLog()) {
			sendOperation("SetBatteryResetLog", setbat);
		}
		if (setbat.getExpDate() != null || setbat.getSerialNumber() != null) {
			sendOperation("SetBattery", setbat);
		}
	}

	@Override
	public void createHost(TPDCreateHost createhost) throws TPDException {
		// Failure here means no host was created and the exception passes through unchanged. Only
		// failures in the follow-up steps are turned into a partial exception.
		sendOperation("CreateHost", createhost);
		// send the descriptors
		try {
			TPDHostDescriptors descriptors = createhost.getDescriptors();
			if (descriptors != null && !descriptors.isEmpty()) {
				// The descriptors go in a separate SetHost that carries only the name and
				// descriptors; -1 is the "no persona change" value that modifyHost also checks.
				TPDSetHost setHost = new TPDSetHost(createhost.getName(), null, -1L, descriptors);
				sendOperation("SetHost", setHost);
			}
			// Paths are added here only when the host was not already created with iSCSI and paths
			// were given.
			if (!createhost.isCreateWithISCSI() && createhost.getISCSIPaths() != null) {
				addPath(createhost.getISCSIPaths());
			}
			// set the host CHAP as well
			TPDSetHostChap setchap = createhost.getInitiatorChap();
			if (setchap != null) {
				setCHAP(setchap);
			}
			
			setchap = createhost.getTargetChap();
			if (setchap != null) {
				setCHAP(setchap);
			}
		} catch (TPDException ex) {
			// host created, but the follow-up settings failed
			throw new TPDPartialException(ex.getMessage());
		}
	}

	@Override
	public void addPath(TPDAddPath addpath) throws TPDException {
		sendOperation("AddPath", addpath);
	}

	@Override
	public void removePath(TPDRemovePath rempath) throws TPDException {
		sendOperation("RemovePath", rempath);
	}

	@Override
	public void modifyHost(TPDSetHost sethost) throws TPDException {
		// handle the descriptors separately
		TPDHostDescriptors descriptors = sethost.getDescriptors();
		TPDSetHost setDescriptors = null;
		// Descriptors are split off and cleared on the caller's op, so the first SetHost carries
		// only name and persona. If the host is renamed, the descriptors must target the new name,
		// because they are sent after the rename.
		if (descriptors != null) {
			String hostName = sethost.getName();
			if (sethost.getNewName() != null) {
				hostName = sethost.getNewName();
			}
			setDescriptors = new TPDSetHost(hostName, null, -1L, descriptors);			
			sethost.setDescriptors(null);
		}
		// When neither a new name nor a persona is given, only the descriptor update is sent, if
		// there is one.
		if (sethost.getNewName() != null || sethost.getPersona() != -1L) {
		   sendOperation("SetHost", sethost);
		}
		try {
			// A failure here comes after the first SetHost may have succeeded, so it is reported
			// as partial.
			if (setDescriptors != null) {
				sendOperation("SetHost", setDescriptors);
			}
		} catch (TPDException ex) {
			// host modified, descriptors not
			throw new TPDPartialException(ex.getMessage());
		}
	}

	@Override
	public void deleteHost(TPDBaseOp removehost) throws TPDException {
		sendOperation("RemoveHost", removehost);
	}

	@Override
	public void setCHAP(TPDSetHostChap sethostchap) throws TPDException {
		if (sethostchap.isInitiator()) {
			sendOperation("SetHostCHAPInit", sethostchap);
		} else {
			sendOperation("SetHostCHAPTrgt", sethostchap);
		}
	}

	@Override
	public void clearCHAP(TPDSetHostChapClear sethostchap) throws TPDException {
		sendOperation("SetHostCHAPClear", sethostchap);
	}

	@Override
	public void setHostAgent(TPDSetHostAgent sethostagent) throws TPDException {
		sendOperation("SetHostAgent", sethostagent);
	}	

	@Override
	public void createDomain(TPDCreateDomain createDomain) throws TPDException {
		sendOperation("CreateDomain", createDomain);
	}

	@Override
	public void removeDomain(TPDBaseOp removeDomain) throws TPDException {
		sendOperation("RemoveDomain", removeDomain);
	}

	@Override
	public void updateDomain(TPDSetDomain setDomain) throws TPDException {
		sendOperation("UpdateDomain", setDomain);
	}

	@Override
	public void domainMove(TPDMoveToDomain domainMove) throws TPDException {
		sendOperation("MoveToDomain", domainMove);
	}

	@Override
	public TPDObjectsChangeDomain checkDomainMove(final TPDMoveToDomain checkDomainMove) throws TPDException {
		// The same MoveToDomain command is sent; what makes it a check is assumed to be set on the
		// passed op. A missing, failed or empty response gives null rather than an empty change
		// set.
		final TPDCliResponse resp = sendOperation("MoveToDomain", checkDomainMove);
		if (resp == null || !resp.isStateOK() || resp.isEmpty()) {
			return null;
		}
		final List<TclObjectList> dataLists = resp.getObjectsList();
		final TPDObjectsChangeDomain change = new TPDObjectsChangeDomain();
		// Each list is set only when non-empty, so unset fields on the result mean nothing of that
		// kind changed.
		List<String> vvNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
				dataLists, "movetodomainInd", "modified_vvs");
		if (vvNames != null && !vvNames.isEmpty()) {
			change.setVolumeNames(vvNames);
		}
		List<String> ldNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
				dataLists, "movetodomainInd", "modified_lds");
		if (ldNames != null && !ldNames.isEmpty()) {
			change.setLdNames(ldNames);
		}
		List<String> cpgNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
				dataLists, "movetodomainInd", "modified_cpgs");
		if (cpgNames != null && !cpgNames.isEmpty()) {
			change.setCpgNames(cpgNames);
		}
		List<String> rcGroupNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
				dataLists, "movetodomainInd", "modified_rmgroups");
		if (rcGroupNames != null && !rcGroupNames.isEmpty()) {
			change.setRCGroupNames(rcGroupNames);
		}

		List<String> hostNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
				dataLists, "movetodomainInd", "modified_hosts");
		if (hostNames != null && !hostNames.isEmpty()) {
			change.setHostNames(hostNames);
		}

		// Host sets and volume sets are read only when the interface data declares those indexes,
		// since not every array reports them.
		if(getTclIfcDataTracker().hasInterfaceIndex("movetodomainInd", "modified_hostsets")){
			List<String> hostSetNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
					dataLists, "movetodomainInd", "modified_hostsets");
			if (hostSetNames != null && !hostSetNames.isEmpty()) {
				change.setHostSetNames(hostSetNames);
			}
		}
		if(getTclIfcDataTracker().hasInterfaceIndex("movetodomainInd", "modified_vvsets")) {
			List<String> vvSetNames = TclXlatUtil.getStringList(getTclIfcDataTracker(),
					dataLists, "movetodomainInd", "modified_vvsets");
			if (vvSetNames != null && !vvSetNames.isEmpty()) {
				change.setVolumeSetNames(vvSetNames);
			}
		}
		return change;

	}

	@Override
	public void createUser(TPDCreateUser createUser) throws TPDException {
		sendOperation("CreateUser", createUser);
	}

	@Override
	public void setPassword(TPDSetPassword setPassword) throws TPDException {
		// The stored password is updated only after the command succeeds, so a rejected change
		// leaves the stored credentials as they were.
		sendOperation("SetPassword", setPassword);
		updatePassword(setPassword.getName(), setPassword.getPassword());
	}

	@Override
	public void removeUser(TPDBaseOp removeUser) throws TPDException {
		sendOperation("RemoveUser", removeUser);
	}

	@Override
	public void setUser(TPDSetUser setUser) throws TPDException {
		sendOperation("SetUser", setUser);
	}

	@Override
	public void dropUserConnection(TPDRemoveUserConn connection)
			throws TPDException {
		sendOperation("RemoveUserConn",connection);
	}

	@Override
	public void setAlerts(TPDSetAlert setAlert) throws TPDException {
		sendOperation("SetAlert", setAlert);
	}

	@Override
	public void removeAlerts(TPDRemoveAlert remAlert) throws TPDException {
		sendOperation("RemoveAlert", remAlert);	
	}

	@Override
	public void removeTasks(TPDRemoveTasks removeTasks) throws TPDException {
		sendOperation("RemoveTask", removeTasks);
	}

	@Override
	public long tuneSystem(TPDTuneSystem tune) throws TPDException {
		// need to run StartTask
		TclServerCommand command = makeTclCommand("TuneSystemCommand", tune, false);
		TclServerCommand display = makeTclCommand("TuneSystemDisplay", tune, false);
		TPDStartTask startTask = new TPDStartTask(command.toTclCommand(), display.toTclCommand());
		TPDCliResponse response = sendOperation("StartTask", startTask, false);
		// On success the first value of the first object is the task id; -1 means no task id was
		// returned.
		if (response != null && response.isStateOK() && !response.isEmpty()) {
			TclObjectList taskList = response.getObjectList(0);
			return taskList.getLong(0);
		} else {
			return -1;
		}				
	}
	
	@Override
	public long updateSnapspace() throws TPDException {
		TPDCliResponse response = sendOperation(TclDynamicCommands.UPDATE_SNAPSPACE.build());
		if (response == null || !response.isStateOK() || response.isEmpty()) {
			return -1;
		}
		TclObjectList responseList = response.getObjectList(0);
		// An OK response must look like "task <id>", with the id read as a long from the second
		// field; anything else is logged and gives -1.
		if (!StringUtils.equalsIgnoreCase(responseList.getString(0),"task")) {
			logger.error("updateSnapspace() returned OK status, but task id not found in response: " + responseList.toString());
			return -1;
		}
		return responseList.getLong(1);
	}

	@Override
	public Optional<TPDEstimatedSpace> getCachedEstimatedSpace(TPDLdSettingsOp ldSettings) {
		// Estimates are cached per distinct settings object, so TPDLdSettingsOp must keep equals
		// and hashCode stable while it is a key; otherwise each call creates a new UpdatingValue
		// and a new fetch. The expire listener removes the entry again, so an idle key does not
		// stay in the map.
		UpdatingValue<TPDEstimatedSpace> updateEstimatedSpace = updatingEstimatedSpace.computeIfAbsent(ldSettings, settings -> {
			// The loader runs getEstimatedSpace against this connector each time the value
			// refreshes; 30 and 29 are passed through as UpdatingValue's timing settings for this
			// cache entry.
			final UpdatingValue<TPDEstimatedSpace> uv = UpdatingValue.create(() -> getEstimatedSpace(settings),
					"getEstimatedSpace", getCommInfo().getConnectionIP(), 30, 29);
			uv.addExpireListener(updatingEstimatedSpace::remove);
			return uv;
		});
		try {
			return updateEstimatedSpace.getLatestValue();
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public TPDEstimatedSpace getEstimatedSpace(TPDLdSettingsOp ldSettings) throws TPDException {
		// Without an array UID no result object can be built, so null is returned before any
		// command is sent.
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		// strip the quotes and wrap the command in braces
		String command = makeCliCommand("GetEstimatedSpace", ldSettings, false);
		command = StringUtils.remove(command,'"');
		command = "{" + command + "}";
		TPDCliResponse resp = sendOperation(TclCommandBuilder.newBuilder().overrideFullCommand(command).build());
		if(resp == null || !resp.isStateOK() || resp.isEmpty()) {
			return null;
		}
		TPDEstimatedSpace estimatedSpace = XmlObjectTranslator.makeObject(arrayUID, TPDEstimatedSpace.class, resp.getObjectList(0),
				getXlatMetaData());
		// Both estimate methods give the result the same UID built from the array UID, so an
		// estimate from either replaces the other wherever UIDs are compared.
		estimatedSpace.setUID(arrayUID + "-estimated-space");
		return estimatedSpace;
	}

	@Override
	public TPDEstimatedSpace getEstimatedSpace(String diskPattern) throws TPDException {
		String arrayUID = getArrayUID();
		if (arrayUID == null) {
			return null;
		}
		StringBuilder commandBuilder = new StringBuilder();
		commandBuilder.append("{getspace -cleanonly");
		if (diskPattern != null) {
			// Braces, brackets, dollar, semicolon, backslash and line breaks could end the braced
			// command early or start substitution, so a pattern containing any of them is rejected
			// before it is joined into the command text.
			if (containsTclMetaChars(diskPattern)) {
				throw new TPDOperationException("Invalid disk pattern: " + diskPattern);
			}
			commandBuilder.append(" ").append(diskPattern);
		}

		commandBuilder.append("}");
		TPDCliResponse resp = sendOperation(TclCommandBuilder.newBuilder()
				.overrideFullCommand(commandBuilder.toString())
				.build());
		if(resp == null || !resp.isStateOK() || resp.isEmpty()) {
			return null;
		}
		TPDEstimatedSpace estimatedSpace = XmlObjectTranslator.makeObject(arrayUID, TPDEstimatedSpace.class, resp.getObjectList(0),
				getXlatMetaData());
		estimatedSpace.setUID(arrayUID + "-estimated-space");
		return estimatedSpace;
	}
	
	private static boolean containsTclMetaChars(String value) {
		return StringUtils.containsAny(value, "{}[]$;\\\r\n");
	}
	
	@Override
	public void createLd(TPDCreateLd createLd) throws TPDException {
		 sendOperation ("CreateLd", createLd, true);		
	}

	@Override
	public void removeLd(TPDRemoveLd removeLd) throws TPDException {
		sendOperation ("RemoveLd", removeLd);		
	}

	@Override
	public void removeTemplate(TPDBaseOp baseOp) throws TPDException {
		sendOperation("RemoveTemplate", baseOp);
	}

	@Override
	public void createTemplate(TPDCreateSetTemplateLd createLdTemplate) throws TPDException {
		sendOperation ("CreateSetLdTemplate", createLdTemplate);
	}

	@Override
	public void modifyTemplate(TPDCreateSetTemplateLd setLdTemplate) throws TPDException {
		// Create and modify share one command; the modify flag set here on the caller's op selects
		// modify.
		setLdTemplate.setModify(true);
		sendOperation ("CreateSetLdTemplate", setLdTemplate);
	}
	
	@Override
	public void createCpg(TPDCreateCpg createCpg) throws TPDException {
		sendOperation ("CreateCpg", createCpg);	
	}
	
	@Override
	public void modifyCpg(TPDSetCpg setCpg) throws TPDException {
		sendOperation ("ModifyCpg", setCpg);
	}

	@Override
	public void removeCpg(TPDBaseOp removeCpg) throws TPDException {
		 sendOperation("RemoveCpg", removeCpg);
	}
	
	@Override
	public void unassignFromCpg(TPDUnassignFromCpg unassignFromCpg) throws TPDException {
		 sendOperation("UnassignFromCpg", unassignFromCpg);
	}
	
	@Override
	public void createTemplate(TPDCreateSetTemplateCpg createCpgTemplate) throws TPDException {
		sendOperation ("CreateSetCpgTemplate", createCpgTemplate);
	}
	
	@Override
	public void modifyTemplate(TPDCreateSetTemplateCpg setCpgTemplate) throws TPDException {
		setCpgTemplate.setModify(true);
		sendOperation ("CreateSetCpgTemplate", setCpgTemplate);
	}
	
	@Override
	public void compactCpg(TPDCompactCpg compactCpg) throws TPDException, TPDWarning {
		TPDCliResponse resp = sendOperation("CompactCpg", compactCpg);
		// A missing or empty reply is taken to mean nothing needed compacting, and is raised as a
		// warning that lists the CPG names joined by commas.
		if (resp == null || resp.isEmpty()) {
			throw new TPDWarning(TPDI18N.formatWithBundle("LOCALIZED_API", "Warning.CPG_ALREADY_COMPACT",
					TPDCollectionUtil.toString(compactCpg.getNames(), ',')));
		}		
	}
	
	@Override
	public void scheduleCompactCpg(TPDCompactCpg compactCpg, TPDCreateSchedule createSchedule) throws TPDException {
		// The compact command is rendered as CLI text and stored in the schedule, so it runs on
		// the array's schedule instead of being sent now.
		String schedCommand = makeCliCommand("CompactCpg", compactCpg, true);
		createSchedule.setCommand(schedCommand);
		sendOperation ("CreateSchedule", createSchedule);
	}
	
	@Override
	public String checkCompactCpg(TPDCompactCpg checkCompactCpg) throws TPDException {	
		// The check flag is set on the caller's op, so reusing that op later still sends a check.
		checkCompactCpg.setCheck(true);
		TPDCliResponse resp = sendOperation("CompactCpg", checkCompactCpg);
		// The check reply is returned as plain text without brackets; an empty reply gives null.
		if (resp != null && !resp.isEmpty()) {
			return resp.toStringNoBrackets(false);			
		} else {
			return null;			
		}
	}
	
	@Override
	public void createVolume(TPDCreateVolumeBase createVolume) throws TPDException {
		sendOperation("CreateBaseVolume", createVolume, true);		
	}
	
	@Override
	public void createVolume(TPDCreateVolumeCPVV createVolume) throws TPDException {
		sendOperation("CreateCPVV", createVolume, true);		
	}
	
	@Override
	public void createVolume(TPDCreateVolumeFP createVolume) throws TPDException {
		sendOperation("CreateFullyProvVolume", createVolume);		
	}
	
}
