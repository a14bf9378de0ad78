/*
 * Holds the settings for one migration between a source and a destination storage array: what to
 * migrate, how to admit it on the destination, and provisioning and job options. Volumes, hosts
 * and a host set are three mutually exclusive selections, because each selection setter clears the
 * other two, so the last call decides. Derived getters turn the admit maps into command-ready
 * values and reduce the two provisioning flags to at most one active type. The array objects are
 * marked @JsonIgnore, and their UIDs are exposed through separate getters.
 */
package com.zennoro.inform.data.pm.op;

import com.zennoro.inform.data.array.TPDStorageArray;
import com.zennoro.inform.data.pm.TPDVolumeProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnore;

public class TPDPMOperation {

  private String OIUStorageArrayUID = null;

  private TPDStorageArray srcArray = null;
  private TPDStorageArray dstArray = null;
  /**
   * After any selection setter runs, at most one of these three fields is non-null.
   */
  private List<String> volumesToMigrate = null;
  private List<String> hostsToMigrate = null;
  private String hostSetToMigrate = null;
  private boolean minimalDisruptiveMigration = false;
  private boolean singleVVMigration = false;
  private boolean isRCVolumeExists = false;
  private boolean isALUASupportedHost = false;



  /**
   * Read by getAdmitParams, which turns each entry into a "key:value" string.
   */
  private Map<String,String> wwnsToAdmitMap = null;
  /**
   * Read by getAdmitVVDomain, which returns one of its values rather than the whole map.
   */
  private Map<String,String> domainToAdmitMap = null;

  /*lunMap uses input hostName and hostLunMap maps virtualLunId to hostLunId*/
  private Map<String,Map<String,Long>> lunMap = null;

  private String admitDomain = null;

  private boolean thinProvision = false;
  private boolean tdvvProvisioning = false;

  private String snapName = null;

  private String snapCPGName = null;

  private String userCPGName = null;

  /**
   * Defaults to true, unlike the other boolean options, which start false.
   */
  private boolean waitOfflinePeerVolsInCache = true;

  private boolean checkDestinationZoning = false;

  private boolean autoLunFlag = false;
  private boolean isConsistencyGroup = false;
  private boolean isVolumeSet = false;
  private String volumeSetName;
  /**
   * Stays 0 until setVvSetId is called.
   */
  private long vvSetId;


  private Map<String, TPDVolumeProperty>volumeProperties = null;

  private String jobId = null;
  private String priority = null;

  private boolean srcVolumeCleanup = false;

  private boolean compression = false;

  /**
   * Only the two arrays are set here; every other option keeps its field default until its setter
   * is called. Either array may be null, and the UID getters then return null.
   */
  public TPDPMOperation(TPDStorageArray srcArray, TPDStorageArray dstArray) {

    this.srcArray=srcArray;
    this.dstArray=dstArray;

  }

  public String  getOIUStorageArrayUID() {
    return this.OIUStorageArrayUID;
  }

  public void setOIUStorageArrayUID(String pmStorageArrayUID) {

    this.OIUStorageArrayUID = pmStorageArrayUID;

  }

  /**
   * Wraps the single name in a fixed-size list from Arrays.asList, so elements cannot be added to
   * or removed from it later. A null or empty name stores null. Either way, the host and host-set
   * selections are cleared.
   */
  public void  setVolumeToMigrate(String volumeToMigrate) {

    if (volumeToMigrate != null && !volumeToMigrate.isEmpty()) {
       this.volumesToMigrate = Arrays.asList(volumeToMigrate);
    }
    else
    {
      this.volumesToMigrate = null;
    }
    this.hostsToMigrate = null;
    this.hostSetToMigrate = null;

 }


  /**
   * Keeps the caller's list reference, so later changes to that list show through
   * getVolumesToMigrate and getImportParams. An empty list is stored as null.
   */
  public void  setVolumesToMigrate(List<String> volumesToMigrate) {

    if (volumesToMigrate != null && !volumesToMigrate.isEmpty()) {
       this.volumesToMigrate = volumesToMigrate;
    }
    else
    {
      this.volumesToMigrate = null;
    }
    this.hostsToMigrate = null;
    this.hostSetToMigrate = null;

  }



  /**
   * An empty list is stored as null, and any volume or host-set selection is dropped.
   */
  public void setHostsToMigrate(List<String> hostsToMigrate) {
    if (hostsToMigrate != null && !hostsToMigrate.isEmpty()) {
      this.hostsToMigrate = hostsToMigrate;
   }
   else
   {
     this.hostsToMigrate = null;
   }
    this.hostSetToMigrate = null;
    this.volumesToMigrate = null;
 }



  public void setMinimalDisruptiveMigration(boolean minimalDisruptiveMigration) {

    this.minimalDisruptiveMigration=minimalDisruptiveMigration;

  }

  public void setSingleVVMigration(boolean svm) {

    this.singleVVMigration=svm;

  }

  /**
   * The name is kept only if hostsToMigrate is null when the call starts, and an empty string is
   * kept as is. Because the method then clears hostsToMigrate, setHostsToMigrate([h1]) followed by
   * setHostSetToMigrate("s") leaves all three selections null. A second setHostSetToMigrate("s")
   * then stores "s".
   */
  public void setHostSetToMigrate(String hostSetToMigrate) {

    if (hostSetToMigrate != null && hostsToMigrate == null) {
      this.hostSetToMigrate = hostSetToMigrate;
    }
    else
    {
      this.hostSetToMigrate = null;
    }

    this.volumesToMigrate = null;
    this.hostsToMigrate = null;
 }

  public void setAdmitDomain(String domain){

        this.admitDomain = domain;

  }

  public void setSnapName(String snapName) {
    this.snapName = snapName;

  }

  public void setSnapCPGName(String snapCPGName) {
    this.snapCPGName = snapCPGName;

  }

  public void setThinProvisioning(boolean tp){
    this.thinProvision = tp;
  }
  public void setTdvvProvisioning(boolean tdvv) {

    this.tdvvProvisioning = tdvv;
  }

  public void setSrcArray(TPDStorageArray srcArray) {
    this.srcArray=srcArray;
  }

  @JsonIgnore
  public TPDStorageArray getSrcArray() {
    return this.srcArray;
  }

  /**
   * Returns null rather than failing when no source array has been set.
   */
  public String getSrcArrayUID() {
    if (srcArray == null)
      return null;
    return this.srcArray.getUID();
  }

  public void setDstArray(TPDStorageArray dstArray) {
    this.dstArray=dstArray;
  }

  @JsonIgnore
  public TPDStorageArray getDstArray() {
    return this.dstArray;
  }

  public String getDstArrayUID() {
    if (dstArray == null)
      return null;
    return this.dstArray.getUID();
  }

  public void setWwnToAdmitMap(Map<String,String> wwnsToAdmitMap) {

    this.wwnsToAdmitMap = wwnsToAdmitMap;
  }

  public void setDomainToAdmitMap(Map<String,String> domainToAdmitMap) {
    this.domainToAdmitMap = domainToAdmitMap;
  }

  public void setLunMap(Map<String,Map<String,Long>> lunMap) {
    this.lunMap = lunMap;
  }

  public void setWaitOfflinePeerVolsInCache(boolean waitOfflinePeerVolsInCache) {
    this.waitOfflinePeerVolsInCache = waitOfflinePeerVolsInCache;
  }

  public boolean isWaitOfflinePeerVolsInCache() {
    return this.waitOfflinePeerVolsInCache;
  }

  public String getAdmitDomain() {
    return this.admitDomain;
  }

  public String getUserCPGName() {
    return userCPGName;
  }

  public void setUserCPGName(String userCPGName) {
    this.userCPGName = userCPGName;
  }

  public Map<String,String> getWwnsToAdmitMap() {
    return this.wwnsToAdmitMap;
  }

  public Map<String,String> getDomainToAdmitMap() {
    return this.domainToAdmitMap;
  }

  public Map<String,Map<String,Long>> getLunMap() {
    return this.lunMap;
  }



  public List<String> getVolumesToMigrate() {
    return this.volumesToMigrate;
  }

  public String getHostSetToMigrate()
  {
    return this.hostSetToMigrate;
  }

  public List<String> getHostsToMigrate() {
    return this.hostsToMigrate;
  }


  /**
   * Builds one "key:value" string per map entry, in the map's key iteration order. For example,
   * {host1 -> wwn1} gives ["host1:wwn1"]. The result is an empty list, never null, when no map was
   * set.
   */
  public List<String> getAdmitParams() {

    List<String> params = new ArrayList<String>();

    if (wwnsToAdmitMap != null) {

      for (String name: wwnsToAdmitMap.keySet()){
        params.add(name + ":" + wwnsToAdmitMap.get(name));
      }
    }

    return params;
  }

  /**
   * The loop overwrites params on every key, so the result is the value of the last key in the
   * map's iteration order. With one entry, that is its value. The result is null when the map is
   * null or empty.
   */
  public String getAdmitVVDomain() {

    String params = null;

    if (domainToAdmitMap != null && !domainToAdmitMap.isEmpty()) {

      for (String name: domainToAdmitMap.keySet()){
         params = domainToAdmitMap.get(name);
      }
    }

    return params;
  }
  /**
   * Returns the same list object as getVolumesToMigrate, so it is null whenever hosts or a host
   * set were selected last.
   */
  public List<String> getImportParams(){
    return this.volumesToMigrate;
  }


  /**
   * Thin and TDVV are treated as exclusive. With only thin set, this returns true. With both flags
   * set, this and isTdvvProvision both return false.
   */
  public boolean isThinProvision() {

    return (this.thinProvision && !this.tdvvProvisioning);
  }

  /**
   * Mirror of isThinProvision, true only when the TDVV flag alone is set.
   */
  public boolean isTdvvProvision() {

    return (this.tdvvProvisioning && !this.thinProvision);
  }

  public boolean isMinimalDisruptiveMigration() {
    return this.minimalDisruptiveMigration;
  }

  public boolean isSingleVVMigration() {
    return this.singleVVMigration;
  }


  public String getSnapName() {
    return this.snapName;
  }

  public String getSnapCPGName() {
    return this.snapCPGName;
  }

  public void setCheckDestinationZoning(boolean check) {

    this.checkDestinationZoning = check;

  }

  public boolean checkDestinationZoning() {

    return this.checkDestinationZoning;

  }

  public boolean isRCVolumeExists() {
    return isRCVolumeExists;
  }

  public void setRCVolumeExists(boolean isRCVolumeExists) {
    this.isRCVolumeExists = isRCVolumeExists;
  }

  public boolean isALUASupportedHost() {
      return isALUASupportedHost;
  }

  public void setALUASupportedHost(boolean isALUASupportedHost) {
    this.isALUASupportedHost = isALUASupportedHost;
  }

  public  boolean isConsistencyGroup(){
    return isConsistencyGroup;
  }

  public  void setConsistencyGroup(boolean isConsistencyGroup){
    this.isConsistencyGroup = isConsistencyGroup;
  }

  public boolean isVolumeSet() {
    return isVolumeSet;
  }

  public void  setVolumeSet(boolean isVolumeSet) {
    this.isVolumeSet = isVolumeSet;
  }

  public void setVvSetId(long vvSetId) {
    this.vvSetId = vvSetId;
  }

  public long getVvSetId() {
    return vvSetId;
  }

  public String getVolumeSetName() {
    return volumeSetName;
  }

  public void  setVolumeSetName(String volumeSetName) {
    this.volumeSetName = volumeSetName;
  }

  public Map<String, TPDVolumeProperty> getVolumeProperties() {
    return this.volumeProperties;
  }

  public void setVolumeProperties(Map<String, TPDVolumeProperty> volumeProperties) {
    this.volumeProperties = volumeProperties;
  }

  public boolean isAutoLunFlag() {
    return autoLunFlag;
  }

  public void setAutoLunFlag(boolean autoLunFlag) {
    this.autoLunFlag = autoLunFlag;
  }

  public void  setJobID(String jobId)
  {
    this.jobId= jobId;
  }


  public String  getJobID()
  {
    return this.jobId;
  }
  /**
   * Priority is reset first, so a rejected value also clears any earlier priority. Input is
   * lower-cased and accepted only as "high" or "low". For example, "HIGH" stores "high", while
   * "medium" or null stores null.
   */
  public void setPriority(String priority) {
    this.priority = null;
    if (priority != null) {
      String pri = priority.toLowerCase();
      if (pri.equals("high") || pri.equals("low")) {
        this.priority = pri;
      }
    }
  }

  public String getPriority() {
    return this.priority;
  }

  public void  setSourceVolumeCleanup(boolean srcVolumeCleanup)
  {
    this.srcVolumeCleanup = srcVolumeCleanup;
  }

  public boolean isSourceVolumeCleanup() {
    return this.srcVolumeCleanup;
  }

  public void setCompression(boolean compression) {
    this.compression = compression;
  }

  public boolean getCompression() {
    return this.compression;
  }
 }
