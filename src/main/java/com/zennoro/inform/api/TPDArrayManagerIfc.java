/*
 * Declares the operations a caller can run against managed storage arrays: lookup, capacity,
 * ports, switches, alerts, cages, controller nodes, encryption and key manager settings, tuning,
 * time, NTP, syslog, SNMP and the VASA, WSAPI and CIM services. Most calls take a TPDStorageArray,
 * or a cage, node or port object, together with an op object that describes the action, and most
 * declare the checked TPDException. Encryption status and the key manager message each have a
 * cached getter, a Wait getter and a void update method. Implementations must also provide
 * everything in TPDNotificationManagerIfc, which this interface extends.
 */
package com.zennoro.inform.api;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.array.TPDSysEncryptionStatus;
import com.zennoro.inform.data.array.aggregate.TPDPortDevice;
import com.zennoro.inform.data.array.op.TPDLocateCage;
import com.zennoro.inform.data.array.op.TPDLocateCageCoolingFan;
import com.zennoro.inform.data.array.op.TPDLocateCageIfCard;
import com.zennoro.inform.data.array.op.TPDLocateCageMag;
import com.zennoro.inform.data.array.op.TPDLocateCagePort;
import com.zennoro.inform.data.array.op.TPDLocateCagePsu;
import com.zennoro.inform.data.array.op.TPDLocateSys;
import com.zennoro.inform.data.array.op.TPDSetSys;
import com.zennoro.inform.data.array.op.TPDSysEncryptionOp;
import com.zennoro.inform.data.array.op.TPDSyslogConfig;
import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDOverallState;
import com.zennoro.inform.data.cage.TPDDaisyChain;
import com.zennoro.inform.data.cage.TPDDriveCage;
import com.zennoro.inform.data.capacity.TPDCapacity;
import com.zennoro.inform.data.event.TPDAlert;
import com.zennoro.inform.data.exception.TPDException;
import com.zennoro.inform.data.node.TPDControllerNode;
import com.zennoro.inform.data.node.op.TPDLocateNode;
import com.zennoro.inform.data.node.op.TPDLocateNodeComponent;
import com.zennoro.inform.data.port.TPDDevicePos;
import com.zennoro.inform.data.port.TPDFCPort;
import com.zennoro.inform.data.port.TPDISCSIPort;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.port.TPDPortType;
import com.zennoro.inform.data.port.TPDRCIPPort;
import com.zennoro.inform.data.port.TPDSwitch;
import com.zennoro.inform.data.port.op.TPDControlPortFC;
import com.zennoro.inform.data.port.op.TPDControlPortISCSI;
import com.zennoro.inform.data.port.op.TPDControlPortRCIP;
import com.zennoro.inform.data.port.op.TPDPingPortISCSI;
import com.zennoro.inform.data.port.op.TPDPingPortRCIP;
import com.zennoro.inform.data.provisioning.op.TPDTuneSystem;
import com.zennoro.inform.data.service.TPDVASAConfig;
import com.zennoro.inform.data.service.op.TPDSetCimConfig;
import com.zennoro.inform.data.service.op.TPDSetWsapiConfig;
import com.zennoro.inform.data.snmp.TPDSNMPMgr;
import com.zennoro.inform.data.snmp.op.TPDUpdateSNMPConfig;
import com.zennoro.inform.datastore.immutable.IList;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public interface TPDArrayManagerIfc extends TPDNotificationManagerIfc
{
  /*
   * Arrays/hosts
   */
  IList<TPDStorageArray> getAllArrays();
  /**
   * Looks an array up by a name string, while the date and encryption cache methods take a string
   * parameter named arrayId instead of an array object.
   */
  TPDStorageArray getArray(String arrayName);

  /*
   * Capacity
   */
  IList<TPDCapacity> getSystemCapacity(TPDStorageArray array) throws TPDException;
  /**
   * Both capacity queries return the immutable IList type rather than java.util.List, so callers
   * read the results but do not add to them.
   */
  IList<TPDCapacity> getDomainCapacity(TPDStorageArray array) throws TPDException;

  /*
   * Ports
   */
  Map<TPDDevicePos, TPDPortDevice> mapPortDevices(TPDPort port);

  /*
   * FC switches
   */
  IList<TPDSwitch> getSwitches(TPDStorageArray array);

  /*
   * Disk specific alerts
   */
  List<TPDAlert> getDisksAlerts(TPDStorageArray array,
    boolean onlyNew);

  /*
   * Derived from the arrays themselves
   */
  TPDOverallState getWorstArraysState() throws TPDException;
  /**
   * Returns a boxed Integer rather than int, so a caller that unboxes the result into an int
   * should check it for null first.
   */
  Integer getMaxDaisyChainLength(TPDStorageArray array, 
    TPDPortType portType) throws TPDException;

  /*
   * TPD system
   */
  void modify(TPDStorageArray array, TPDSetSys tpdSetSys) throws TPDException;
  /**
   * Keyed by the arrayId string, not by the array object; the result is a Calendar, while the next
   * method returns a boxed Long of milliseconds.
   */
  Calendar getCachedCurrentDate(String arrayId) throws TPDException;
  Long getCurrentDateInMillis(String arrayId) throws TPDException;
  void locateArray(TPDStorageArray array, TPDLocateSys locateSys) throws TPDException;
  void setArrayName(TPDStorageArray array, String name) throws TPDException;
  void setLicense(TPDStorageArray array, String license) throws TPDException;

  /*
   * TPD system encryption
   */
  TPDSysEncryptionStatus getCachedEncryptionStatus(String arrayId) throws NoSuchFieldException;
  /**
   * Both cached encryption getters declare the checked reflection exception NoSuchFieldException
   * rather than TPDException, so callers must catch it separately.
   */
  TPDSysEncryptionStatus getCachedEncryptionStatusWait(String arrayId) throws NoSuchFieldException;
  /**
   * Declares no checked exception and returns nothing, so a caller reads any refreshed status
   * through one of the two getters above.
   */
  void updateCachedEncryptionStatus(String arrayId);
  /**
   * Unlike most control calls here, this returns a String produced by the operation.
   */
  String controlEncryption(TPDStorageArray array, TPDSysEncryptionOp op) throws TPDException;

  /*
   * TPD system tune and snapshot space
   */
  long tuneSystem(TPDStorageArray array, TPDTuneSystem tune) throws TPDException;  
  /**
   * Both tuning and snapshot-space refresh return a primitive long, so they cannot return null.
   */
  long refreshSnapspace(TPDStorageArray array) throws TPDException;
  
  /*
   * Cages
   */
  void setCageLocation(TPDDriveCage cage, String location) throws TPDException;
  void locateCage(TPDDriveCage cage, TPDLocateCage locate) throws TPDException;
  List<TPDDaisyChain> getDaisyChains(TPDStorageArray array) throws TPDException;
  void locateCagePort(TPDDriveCage cage, TPDLocateCagePort locate)
    throws TPDException;
  void locateInterfaceCard(TPDDriveCage cage, TPDLocateCageIfCard locate)
    throws TPDException;
  void locateCageCoolingFan(TPDDriveCage cage, TPDLocateCageCoolingFan locate)
    throws TPDException;
  void locateCagePowerSupply(TPDDriveCage cage, TPDLocateCagePsu locate)
    throws TPDException;
  void locateMagazine(TPDDriveCage cage, TPDLocateCageMag locate)
    throws TPDException;

  /*
   * TPD Nodes
   */
  void resetBatteryLog(TPDControllerNode node) throws TPDException;
  /**
   * reloadFW chooses between a plain reset and one that also reloads firmware.
   */
  void resetPort(TPDPort port, boolean reloadFW) throws TPDException;
  TPDPort setPortOffline(TPDPort port) throws TPDException;
  /**
   * Takes the same port as setPortOffline but declares no checked exception and returns a list of
   * warning strings.
   */
  List<String> setPortOfflineWarnings(TPDPort port);
  void labelPort(TPDPort port, String label) throws TPDException;
  /**
   * The configurePort, configurePortAndWait, clearPort and ping overloads are resolved at compile
   * time from the static types of both arguments, so the declared port and control classes decide
   * which method runs.
   */
  void configurePort(TPDFCPort port, TPDControlPortFC control)
    throws TPDException;
  TPDFCPort configurePortAndWait(TPDFCPort port, TPDControlPortFC control)
    throws TPDException;
  /**
   * Takes the same arguments as the FC configurePort and returns warning strings without declaring
   * TPDException.
   */
  List<String> configurePortWarnings(TPDFCPort port, TPDControlPortFC control);
  void nameServerSync(TPDFCPort port) throws TPDException;
  /**
   * This is the only FC port call that also takes a drive cage.
   */
  void loopInitPrimitive(TPDFCPort port, TPDDriveCage cage) throws TPDException;
  void configurePort(TPDRCIPPort port, TPDControlPortRCIP control)
    throws TPDException;
  void setPortState(TPDRCIPPort port, boolean enabled) throws TPDException;
  void clearPort(TPDRCIPPort port) throws TPDException;
  /**
   * The RCIP ping returns a String result, whereas the iSCSI ping below returns void.
   */
  String ping(TPDRCIPPort port, TPDPingPortRCIP ping) throws TPDException;
  void initializePort(TPDFCPort port) throws TPDException;
  void clearPort(TPDFCPort port) throws TPDException;
  TPDISCSIPort configurePortAndWait(TPDISCSIPort port, TPDControlPortISCSI control)
    throws TPDException;
  /**
   * Only the iSCSI clearPort takes a VLAN ID string; the FC and RCIP versions take the port alone.
   */
  void clearPort(TPDISCSIPort port, String vlanId) throws TPDException;
  void ping(TPDISCSIPort port, TPDPingPortISCSI ping) throws TPDException;
  TPDPort configurePortAndWait(TPDFCPort port, TPDControlPortISCSI control) throws TPDException;
  void configurePort(TPDISCSIPort port, TPDControlPortFC control)
    throws TPDException;

  /*
   * Utility
   */
  String getNTPServer(TPDStorageArray array);
  /**
   * The first argument is the source and the second the target; the returned strings come back as
   * a List.
   */
  List<String> copyNTPServers(TPDStorageArray sourceArray, TPDStorageArray targetArray) throws TPDException;
  /**
   * The preview and the copy both return a TPDSyslogConfig, so callers can handle their results
   * the same way.
   */
  TPDSyslogConfig previewCopySyslogConfig(TPDStorageArray sourceArray, TPDStorageArray targetArray) throws TPDException;
  TPDSyslogConfig copySyslogConfig(TPDStorageArray sourceArray, TPDStorageArray targetArray) throws TPDException;

  /*
   * SNMP
   */
  TPDBaseObject getSNMPConfig(TPDStorageArray array) throws TPDException;
  /**
   * The public modifier is redundant because interface methods are implicitly public.
   */
  public TPDVASAConfig getVASAConfig(TPDStorageArray array) throws TPDException;
  void setSNMPConfig(TPDStorageArray array, 
    TPDUpdateSNMPConfig config) throws TPDException;
  /**
   * Returns the general TPDBaseObject type, as getSNMPConfig does, instead of a specific SNMP
   * class.
   */
  TPDBaseObject copySNMPConfig(TPDStorageArray sourceArray, 
    TPDStorageArray targetArray) throws TPDException;

  void locateNode(TPDControllerNode node, TPDLocateNode locate) throws TPDException;
  /**
   * All five node component locators share the TPDLocateNodeComponent op type, while locateNode
   * takes its own TPDLocateNode.
   */
  void locateNodeBattery(TPDControllerNode node, TPDLocateNodeComponent op) throws TPDException;
  void locateNodeDrive(TPDControllerNode node, TPDLocateNodeComponent op) throws TPDException;
  void locateNodeFan(TPDControllerNode node, TPDLocateNodeComponent op) throws TPDException;
  void locateNodePciSlot(TPDControllerNode node, TPDLocateNodeComponent op) throws TPDException;
  void locateNodePowerSupply(TPDControllerNode node, TPDLocateNodeComponent op) throws TPDException;
  
  /**
   * Declares no checked exception and returns a primitive long.
   */
  long getMinPasswordLength(TPDStorageArray array);
  /**
   * The maximum depends on the isEncrypted flag, while the minimum takes no such flag.
   */
  long getMaxPasswordLength(TPDStorageArray array, boolean isEncrypted);
  
  void startVasa(TPDStorageArray array) throws TPDException;
  void stopVasa(TPDStorageArray array) throws TPDException;
  
  void startWsapi(TPDStorageArray array) throws TPDException;
  void setWsapi(TPDStorageArray array, TPDSetWsapiConfig setWsapi) throws TPDException;
  void stopWsapi(TPDStorageArray array) throws TPDException;
  
  void startCim(TPDStorageArray array) throws TPDException;
  void stopCim(TPDStorageArray array) throws TPDException;
  void setCim(TPDStorageArray array, TPDSetCimConfig setCim) throws TPDException;
  
  /**
   * Each of the three SNMP manager calls takes a TPDSNMPMgr instance.
   */
  void removeSNMPMgr(TPDStorageArray array, TPDSNMPMgr snmpMgr) throws TPDException;
  void setSNMPMgr(TPDStorageArray array, TPDSNMPMgr manager) throws TPDException;
  void addSNMPMgr(TPDStorageArray array, TPDSNMPMgr managerCreate) throws TPDException;

  String checkEKMConfig(TPDStorageArray array) throws TPDException;
  /**
   * Keyed by the array object, unlike the encryption cache above; these getters declare both
   * TPDException and NoSuchFieldException.
   */
  String getCachedCheckEkmMessage(TPDStorageArray array) throws TPDException, NoSuchFieldException;
  String getCachedCheckEkmMessageWait(TPDStorageArray array) throws TPDException, NoSuchFieldException;
  void updateCachedCheckEkmMessage(TPDStorageArray array);

  
  /**
   * Takes TPDSysEncryptionStatus, the same type that the cached encryption getters return.
   */
  void setEKMConfig(TPDStorageArray array, TPDSysEncryptionStatus config) throws TPDException;
}
