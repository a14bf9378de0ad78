package com.zennoro.inform.comm.tcl;

import com.hp.tpd.share.logger.Logger;
import com.zennoro.inform.comm.TPDConnector;
import com.zennoro.inform.comm.tcl.event.polljobs.DataChangesJob;
import com.zennoro.inform.comm.tcl.socket.TPDCliResponse;
import com.zennoro.inform.comm.tcl.socket.TPDCliSocket;
import com.zennoro.inform.comm.tcl.socket.TclDynamicCommands;
import com.zennoro.inform.comm.tcl.socket.TclPrebuiltCommands;
import com.zennoro.inform.comm.tcl.socket.TclServerCommand;
import com.zennoro.inform.comm.tcl.tracker.TPDDataChangesTracker;
import com.zennoro.inform.comm.tcl.tracker.TPDTclDataTrackerFactory;
import com.zennoro.inform.comm.tcl.translator.TclObjectList;
import com.zennoro.inform.comm.tcl.translator.TclResponseState;
import com.zennoro.inform.comm.tcl.translator.XmlObjectTranslator;
import com.zennoro.inform.comm.tcl.util.TPDUidUtil;
import com.zennoro.inform.data.ao.op.TPDCreateAOConfiguration;
import com.zennoro.inform.data.ao.op.TPDModifyAOConfiguration;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.op.TPDBaseOp;
import com.zennoro.inform.data.base.op.TPDBooleanParamOp;
import com.zennoro.inform.data.base.op.TPDSingleParamOp;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.federation.op.TPDCreatePMSched;
import com.zennoro.inform.data.objset.op.TPDCreateObjectSet;
import com.zennoro.inform.data.objset.op.TPDObjectSetOp;
import com.zennoro.inform.data.objset.op.TPDSetObjectSet;
import com.zennoro.inform.data.pm.op.TPDPMOperation;
import com.zennoro.inform.data.port.op.TPDControlPortFC;
import com.zennoro.inform.data.port.op.TPDControlPortISCSI;
import com.zennoro.inform.data.port.op.TPDControlPortRCIP;
import com.zennoro.inform.data.port.op.TPDPingPortISCSI;
import com.zennoro.inform.data.port.op.TPDPingPortRCFC;
import com.zennoro.inform.data.port.op.TPDPingPortRCIP;
import com.zennoro.inform.data.port.op.TPDResetPort;
import com.zennoro.inform.data.port.op.TPDSetPortStateRCIP;
import com.zennoro.inform.data.rc.op.TPDCreateRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDDisasterRecoveryOp;
import com.zennoro.inform.data.rc.op.TPDModifyRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupFailover;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupRestore;
import com.zennoro.inform.data.rc.op.TPDRCopyGroupReverse;
import com.zennoro.inform.data.rc.op.TPDRecoverRCopyFPGVolumeOp;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyJournal;
import com.zennoro.inform.data.rc.op.TPDRemoveRCopyVolume;
import com.zennoro.inform.data.rc.op.TPDSetRCopyJournal;
import com.zennoro.inform.data.snmp.TPDSNMPConfig;
import com.zennoro.inform.data.snmp.TPDSNMPMgr;
import com.zennoro.inform.util.TPDArrayUtil;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class TPDCliConnector extends TPDCliDataTranslator implements TPDConnector {
  private Logger logger;

  @Override
  public final void removeRemoteCopyVolume(TPDRemoveRCopyVolume removeVolume) throws TPDException {
    sendOperation("RemoveRCopyVolume", removeVolume);
  }

  @Override
  public final void failoverRemoteCopyGroup(TPDRCopyGroupFailover failoverGroup) throws TPDException {
    sendOperation("FailoverRCopyGroup", failoverGroup);
  }

  @Override
  public final void switchoverRemoteCopyGroup(TPDRCopyGroupFailover switchoverGroup) throws TPDException {
    sendOperation("SwitchoverRCopyGroup", switchoverGroup);
  }

  @Override
  public final void recoverRemoteCopyGroup(TPDDisasterRecoveryOp recoverGroup) throws TPDException {
    sendOperation("RecoverRCopyGroup", recoverGroup);
  }

  @Override
  public final void restoreRemoteCopyGroup(TPDRCopyGroupRestore restoreGroup) throws TPDException {
    sendOperation("RestoreRCopyGroup", restoreGroup);
  }

  @Override
  public final void modifyRemoteCopyJournal(TPDModifyRCopyJournal modifyJournal) throws TPDException {
    // A null request sends nothing and returns without error.
    if (modifyJournal == null) {
      return;
    }

    // Order matters: journals are removed first, then created, then changed. A name freed by a
    // removal can therefore be reused by a creation in the same request.
    List<TPDRemoveRCopyJournal> removeJournals = modifyJournal.getRemoveJournals();
    if (removeJournals != null) {
      for (TPDRemoveRCopyJournal removeJournal : removeJournals) {
        sendOperation("RemoveRCopyJournal", removeJournal);
      }
    }

    List<TPDCreateRCopyJournal> addJournals = modifyJournal.getAddJournals();
    if (addJournals != null) {
      for (TPDCreateRCopyJournal addJournal : addJournals) {
        sendOperation("CreateRCopyJournal", addJournal);
      }
    }

    List<TPDSetRCopyJournal> setJournals = modifyJournal.getSetJournals();
    if (setJournals != null) {
      for (TPDSetRCopyJournal setJournal : setJournals) {
        // A size of -1 means "leave the size unchanged", so only entries with a real size send the
        // size command.
        if (setJournal.getSize() != -1) {
          sendOperation("SetRCopyJournalSize", setJournal);
        }

        // One set entry can send two commands, one for size and one for name, each built from the
        // same object.
        if (setJournal.getNewJournalName() != null) {
          sendOperation("SetRCopyJournalName", setJournal);
        }
      }
    }
  }

  @Override
  public void reverseRemoteCopyGroup(TPDRCopyGroupReverse reverseGroup) throws TPDException {
    sendOperation("ReverseRCopyGroup", reverseGroup);
  }

  @Override
  public List<Long> forgetRemoteCopyGroup(TPDBaseOp forgetGroup) throws TPDException {
    return sendMultiTaskOperation("ForgetRCGroup", forgetGroup);
  }

  @Override
  public void recoverRemoteCopyGroup(TPDBaseOp recoverGroup) throws TPDException {
    sendOperation("RecoverRCGroup", recoverGroup);
  }

  @Override
  public void recoverRemoteCopyFPGVolume(TPDRecoverRCopyFPGVolumeOp recoverRCopyFPGVolumeOp) throws TPDException {
    sendOperation("RecoverRCFpgVolume", recoverRCopyFPGVolumeOp);
  }

  @Override
  public void resetPort(TPDResetPort resetPort) throws TPDException {
    sendOperation("ResetPort", resetPort);
  }

  @Override
  public void setPortOffline(TPDBaseOp setOffline) throws TPDException {
    sendOperation("SetPortOffline", setOffline);
  }

  @Override
  public void labelPort(TPDSingleParamOp labelPort) throws TPDException {
    sendOperation("LabelPort", labelPort);
  }

  @Override
  public void configurePort(TPDControlPortFC controlPort) throws TPDException {
    // newer arrays take mode, connection type and node WWN in one command; older ones need separate commands
    if (super.isValidVersion("2.3.1.86", null)) {
      if (controlPort.getMode() != null
          || controlPort.getConnectionType() != null
          || controlPort.getUniqueNodeWWN() != null) {
        sendIgnorePortReset("ConfigFC", controlPort);
      }
    } else {
      if (controlPort.getMode() != null) {
        sendIgnorePortReset("ConfigModeFC", controlPort);
      }
      if (controlPort.getConnectionType() != null) {
        sendIgnorePortReset("ConfigConnTypeFC", controlPort);
      }
    }

    // These settings are sent one command each, in this fixed order, and only when the field is
    // non-null. Port-reset responses are ignored for every command here.
    if (controlPort.getClass2Support() != null) {
      sendIgnorePortReset("ConfigClass2FC", controlPort);
    }
    if (controlPort.getSpeed() != null) {
      sendIgnorePortReset("ConfigSpeedFC", controlPort);
    }
    if (controlPort.getVCN() != null) {
      sendIgnorePortReset("ConfigVcnFC", controlPort);
    }
    if (controlPort.getPersona() != null) {
      sendIgnorePortReset("ConfigPersonaFC", controlPort);
    }
    if (controlPort.getInterruptCoalesce() != null) {
      sendIgnorePortReset("ConfigIntCoalFC", controlPort);
    }
  }

  @Override
  public void configureVirtPort(TPDControlPortFC controlPort) throws TPDException {
    // If the array fails the version check, nothing is sent and no error is raised. A count of -1
    // also means "not requested".
    if (super.isValidVersion("3.1.3", null)) {
      if (controlPort.getVirtPortCount() != -1) {
        sendIgnorePortReset("ConfigVirtPortFC", controlPort);
      }
    }
  }

  @Override
  public void configurePeerVirtPort(TPDControlPortFC controlPort) throws TPDException {
    // Same rule as configureVirtPort, but the version floor is 3.2.2.
    if (super.isValidVersion("3.2.2", null)) {
      if (controlPort.getVirtPortCount() != -1) {
        sendIgnorePortReset("ConfigPeerVirtPortFC", controlPort);
      }
    }
  }

  @Override
  public void nameServerSync(TPDBaseOp nssync) throws TPDException {
    sendOperation("NSSyncFC", nssync);
  }

  @Override
  public void loopInitPrimitive(TPDSingleParamOp lip) throws TPDException {
    sendOperation("LIP", lip);
  }


  //=================================================================================
  // RCIP
  //=================================================================================

  @Override
  public void configurePort(TPDControlPortRCIP controlPort) throws TPDException {
    // Address and mask must both be set. One without the other sends nothing for the address.
    if (controlPort.getIpAddress() != null && controlPort.getSubnetMask() != null) {
      sendOperation("ConfigAddressRCIP", controlPort);
    }
    if (controlPort.getGwAddress() != null) {
      sendOperation("ConfigGatewayRCIP", controlPort);
    }
    // An MTU of -1 means "unchanged", and the same sentinel is used for the iSCSI port.
    if (controlPort.getMTU() != -1) {
      sendOperation("ConfigMtuRCIP", controlPort);
    }
    if (controlPort.getSpeed() != null) {
      sendOperation("ConfigSpeedRCIP", controlPort);
    }
  }

  @Override
  public void setPortState(TPDSetPortStateRCIP setPortState) throws TPDException {
    sendOperation("ConfigStateRCIP", setPortState);
  }

  @Override
  public String pingPort(TPDPingPortRCIP pingPort) throws TPDException {
    TPDCliResponse response = sendOperation("PingRCIP", pingPort);
    // Success returns the raw response text. A non-OK response is turned into an exception
    // carrying that text.
    if (response != null && response.isStateOK()) {
      return response.toString();
    } else if (response != null) {
      throw new TPDException(response.toString());
    }
    throw new TPDException("Unknown Internal Error");
  }

  @Override
  public void initializeRcfcPort(TPDBaseOp initPort) throws TPDException {
    sendOperation("InitializeRCFC", initPort);
  }

  @Override
  public void clearRcfcPort(TPDBaseOp clearPort) throws TPDException {
    sendOperation("DeleteRCFC", clearPort);
  }

  @Override
  public String pingPort(TPDPingPortRCFC pingPort) throws TPDException {
    // An OK state alone is not success. The text must also report " 0% packet loss". The leading
    // space keeps "100% packet loss" from matching, so a fully lost ping still throws with the
    // response text.
    TPDCliResponse response = sendOperation("PingRCFC", pingPort, true);
    if (response != null) {
      String responseTxt = response.toString();
      if (response.isStateOK()) {
        if (responseTxt.contains(" 0% packet loss")) {
          return responseTxt;
        }
      }
      throw new TPDException(responseTxt);
    }
    throw new TPDException("Unknown Internal Error");
  }

  @Override
  public void configurePort(TPDControlPortISCSI controlPort) throws TPDException {
    // DHCP is only sent when this version check passes. It is given 3.2.1 as the second argument,
    // unlike the checks above, which pass their version first.
    if (controlPort.isDHCP() != null && isValidVersion(null, "3.2.1")) {
      sendOperation("ConfigDhcpISCSI", controlPort);
    }

    if (controlPort.getIpAddress() != null && controlPort.getSubnetMask() != null) {
      sendOperation("ConfigAddressISCSI", controlPort);
    }

    if (controlPort.getGwAddress() != null) {
      sendOperation("ConfigGatewayISCSI", controlPort);
    }

    if (controlPort.getMTU() != -1) {
      sendOperation("ConfigMtuISCSI", controlPort);
    }

    if (controlPort.getIsnsPrimary() != null) {
      sendOperation("ConfigIsnsISCSI", controlPort);
    }

    // An iSNS port of -1 means "unchanged".
    if (controlPort.getIsnsPort() != -1) {
      sendOperation("ConfigIsnsPortISCSI", controlPort);
    }

    // A target value of -1 means "unchanged".
    if (controlPort.getStgt().intValue() != -1) {
      sendOperation("ConfigStgtISCSI", controlPort);
    }

  }


  @Override
  public void clearIscsiPort(TPDSingleParamOp clearPort) throws TPDException {
    sendOperation("DeleteISCSI", clearPort);
  }

  @Override
  public void pingPort(TPDPingPortISCSI pingPort) throws TPDException {
    TPDCliResponse response = sendOperation("PingISCSI", pingPort);
    if (response != null && response.isStateOK()) {
      response.toString();
      return;
    } else if ((response == null) || (response.isEmpty() == true)) {
      throw new TPDException("Unknown Internal Error");
    }
    throw new TPDException(response.toString());
  }

  @Override
  public void configureCNA(TPDLpid lpid, boolean iscsi) throws TPDException {
    // The LPID is sent as text, paired with the iSCSI flag in one boolean-parameter operation.
    sendOperation("ConfigCNA", new TPDBooleanParamOp(lpid.toString(), iscsi));
  }

  //=================================================================================
  // Object Set
  //=================================================================================

  @Override
  public void createObjectSet(TPDCreateObjectSet createObjSet) throws TPDException {
    // The domain check runs before anything is sent, so a rejected request creates nothing.
    validateDomainAllowed(createObjSet);

    String setType = getSetType(createObjSet);
    // The command name is built from the set type. For example, a type of "Host" gives
    // "CreateHostSet". A comment is applied afterwards by the separate Set command.
    sendOperation("Create" + setType + "Set", createObjSet);
    if (createObjSet.getComment() != null) {
      sendOperation("Set" + setType + "Set", createObjSet);
    }
  }

  @Override
  public void removeObjectSet(TPDObjectSetOp remObjSet) throws TPDException {
    String setType = getSetType(remObjSet);
    sendOperation("Remove" + setType + "Set", remObjSet);
  }

  @Override
  public void modifyObjectSet(TPDSetObjectSet setObjSet) throws TPDException {
    String setType = getSetType(setObjSet);

    String newName = setObjSet.getNewName();
    // The rename or comment change is sent before any add or remove. Setting the name to newName
    // afterwards makes the add and remove commands address the renamed set. This also changes the
    // caller's object.
    if (setObjSet.getComment() != null || newName != null) {
      sendOperation("Set" + setType + "Set", setObjSet);
      if (newName != null) {
        // for the rest of the processing, set the name to the newName
        setObjSet.setName(newName);
      }
    }

    // send the Add set operation
    if (!TPDArrayUtil.nullOrEmpty(setObjSet.getObjectsAdd())) {
      sendOperation("Set" + setType + "SetAdd", setObjSet);
    }

    if (!TPDArrayUtil.nullOrEmpty(setObjSet.getObjectsRemove())) {
      sendOperation("Set" + setType + "SetRemove", setObjSet);
    }
  }

  //=================================================================================
  // PM Sockets
  //=================================================================================

  @Override
  public void rescanForPM() throws TPDException {
    // try-with-resources closes the socket even if the command throws.
    try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
      cliSocket.sendCommandQuiet(TclPrebuiltCommands.START_RESCAN);
    }
  }

  @Override
  public void getVVByWWN(TPDPMOperation operation) throws TPDException {
    try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
      Map<String, String> wwnMap = operation.getWwnsToAdmitMap();

      // One lookup command is sent per WWN value, all on one socket. Map keys are not used.
      for (String wwn : wwnMap.values()) {
        cliSocket.sendCommandQuiet(TclDynamicCommands.GET_VV_BY_WWN.get().objectName(wwn).build());
      }
    }
  }

  //=================================================================================
  // PM Operations
  //=================================================================================

  @Override
  public void admitVolume(TPDPMOperation operation) throws TPDException {
    sendOperation("AdmitVV", operation);
  }

  @Override
  public long importVolume(TPDPMOperation operation) throws TPDException {
    TPDCliResponse response = sendOperation("ImportVV", operation);
    // A task ID is expected as the first object list in the form "task <id>". For example, "task
    // 1234" returns 1234. Any other OK reply is logged, and -1 is returned, as for a failed or
    // empty response.
    if (!(response == null) && (response.isStateOK()) && (!response.isEmpty())) {
      TclObjectList responseList = response.getObjectList(0);
      if (StringUtils.equalsIgnoreCase(responseList.getString(0), "task")) {
        return responseList.getLong(1);
      }
      logger.error("importvv() returned OK status, but task id not found in response: "
          + responseList.toString());
    }
    return -1;
  }

  @Override
  public void scheduleImportVolume(TPDPMOperation operation, TPDCreatePMSched scOp) throws TPDException {
    // the import command line becomes the command run by the schedule
    String schedCommand = makeCliCommand("ImportVVSchedule", operation, true);
    scOp.setCommand(schedCommand);
    sendOperation("CreateSchedule", scOp);
  }

  //=================================================================================
  // SNMP
  //=================================================================================
  @Override
  public TPDSNMPConfig getSNMPConfig() {
    String arrayUID = getArrayUID();
    // With no array UID there is nothing to key the tracker or object UIDs on, so null is
    // returned.
    if (arrayUID == null)
      return null;

    List<TclObjectList> tclObjectLists = null;
    String readPassword = null;
    String writePassword = null;
    String readWritePassword = null;

    TPDDataChangesTracker dataChangesTracker = TPDTclDataTrackerFactory.getInstance().getDataChanges(arrayUID);
    // When the poller is active, both managers and passwords come from its cache. Otherwise they
    // are read from the array directly. The two sources are never mixed.
    boolean pollerActive = dataChangesTracker.isPollerActive(TPDDataChangesTracker.DataChangesType.Snmp_Managers);

    if (pollerActive) {

      tclObjectLists =
          dataChangesTracker.getCachedData(TPDDataChangesTracker.DataChangesType.Snmp_Managers);
    } else {
      tclObjectLists = DataChangesJob.getDataFromArray(this, TclPrebuiltCommands.GET_SNMP_MGR);
    }

    // Missing manager data gives null. Missing passwords only leave the matching fields null.
    if (tclObjectLists == null)
      return null;

    // get passwords
    if (pollerActive) {
      readPassword =
          getSnmpPassword(dataChangesTracker, TPDDataChangesTracker.DataChangesType.Snmp_Read_Password);
      writePassword =
          getSnmpPassword(dataChangesTracker,
              TPDDataChangesTracker.DataChangesType.Snmp_Write_Password);
      readWritePassword =
          getSnmpPassword(dataChangesTracker,
              TPDDataChangesTracker.DataChangesType.Snmp_ReadWrite_Password);
    } else {
      // All three queries are sent together, and each reply is looked up by its command's tracking
      // hash.
      Map<Integer, TPDCliResponse> passwordResponses =
          sendCommandsQuiet(TclPrebuiltCommands.GET_SNMP_R_PSWD, TclPrebuiltCommands.GET_SNMP_W_PSWD,
              TclPrebuiltCommands.GET_SNMP_RW_PSWD);

      readPassword =
          getSnmpPassword(passwordResponses.get(Integer.valueOf(TclPrebuiltCommands.GET_SNMP_R_PSWD.trackingHash())));
      writePassword =
          getSnmpPassword(passwordResponses.get(Integer.valueOf(TclPrebuiltCommands.GET_SNMP_W_PSWD.trackingHash())));
      readWritePassword =
          getSnmpPassword(passwordResponses.get(Integer.valueOf(TclPrebuiltCommands.GET_SNMP_RW_PSWD.trackingHash())));
    }

    List<TPDSNMPMgr> snmpMgrObjects =
        XmlObjectTranslator.makeObjects(arrayUID, TPDSNMPMgr.class, tclObjectLists, getXlatMetaData());

    // Managers get sequential IDs from 0 in list order. For example, three managers get 0, 1 and
    // 2.
    long id = 0;
    for (TPDSNMPMgr snmpMgrObject : snmpMgrObjects) {
      snmpMgrObject.setID(id++);
      TPDUidUtil.setUID(arrayUID, snmpMgrObject);
    }

    TPDSNMPConfig snmpConfig = new TPDSNMPConfig();
    // The configuration object always has ID 0.
    snmpConfig.setID(0L);
    snmpConfig.setManagers(snmpMgrObjects);
    snmpConfig.setCommunityReadPassword(readPassword);
    snmpConfig.setCommunityWritePassword(writePassword);
    snmpConfig.setCommunityReadWritePassword(readWritePassword);

    TPDUidUtil.setUID(arrayUID, snmpConfig);
    return snmpConfig;
  }

  /**
   * An empty or missing cache entry is read as "no password".
   */
  private String getSnmpPassword(TPDDataChangesTracker dataChangesTracker,
      TPDDataChangesTracker.DataChangesType dataChangesType) {
    List<TclObjectList> cachedData = dataChangesTracker.getCachedData(dataChangesType);
    if (cachedData == null || cachedData.isEmpty()) {
      return null;
    } else {
      // Cached lists are wrapped in an OK response so they format the same way as a live reply.
      return new TPDCliResponse(TclResponseState.OK, cachedData).toStringNoBrackets(false);
    }
  }

  private String getSnmpPassword(TPDCliResponse response) {
    // A failed or empty reply is read as "no password", not as an error.
    if (response == null || !response.isStateOK() || response.isEmpty()) {
      return null;
    } else {
      return response.toStringNoBrackets(false);
    }
  }

  @Override
  public void setSNMPConfig(TPDSNMPConfig config) throws TPDException {
    String arrayUID = getArrayUID();
    if (arrayUID == null)
      return;

    // failures are only logged; the remaining commands are still sent
    try (TPDCliSocket cliSocket = cliSocketFactory.getSocket()) {
      List<TPDSNMPMgr> mgrs = config.getManagers();
      if (mgrs != null && !mgrs.isEmpty()) {
        for (TPDSNMPMgr mgrObj : mgrs) {
          TclServerCommand command = makeTclCommand("AddSNMPMgr", mgrObj);
          TPDCliResponse resp = cliSocket.sendCommandQuiet(command);
          if (resp != null && !resp.isStateOK()) {
            String msg = command + " response=" + resp.toString();
            logger.error(getIpAddress() + ":" + msg);
          }
        }
      }

      // All three password commands are always sent, built from the same config. A null result
      // from a send is not logged.
      String[] strArray =
          new String[] {"AddSNMPPassword_r", "AddSNMPPassword_w", "AddSNMPPassword_rw"};
      List<String> opsList = Arrays.asList(strArray);

      for (String op : opsList) {
        TclServerCommand command = makeTclCommand(op, config);
        TPDCliResponse resp = cliSocket.sendCommandQuiet(command);
        if (resp != null && !resp.isStateOK()) {
          String msg = command + " response=" + resp.toString();
          logger.error(getIpAddress() + ":" + msg);
        }
      }

    }
  }

  @Override
  public void addSNMPMgr(TPDSNMPMgr config) throws TPDException {
    sendOperation("AddSNMPMgr", config);
  }

  @Override
  public void removeSNMPMgr(TPDSNMPMgr config) throws TPDException {
    sendOperation("RemoveSNMPMgr", config);
  }

  @Override
  public void setSNMPMgr(TPDSNMPMgr config) throws TPDException {
    sendOperation("ModifySNMPMgr", config);
  }

  //=================================================================================
  // Adaptive Optimization
  //=================================================================================

  @Override
  public void createAdaptiveOptimizationConfig(TPDCreateAOConfiguration createAOconfig) throws TPDException {
    sendOperation("CreateAOConfig", createAOconfig);
  }

  @Override
  public void modifyAdaptiveOptimizationConfig(TPDModifyAOConfiguration modifyAOconfig) throws TPDException {
    sendOperation("ModifyAOConfig", modifyAOconfig);
  }

  @Override
  public void removeAdaptiveOptimizationConfig(TPDBaseOp removeAO) throws TPDException {
    sendOperation("RemoveAOConfig", removeAO);
  }
}
