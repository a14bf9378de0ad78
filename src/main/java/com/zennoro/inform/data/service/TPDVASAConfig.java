package com.zennoro.inform.data.service;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.util.TPDCalculateUtil;
import com.zennoro.inform.datastore.TPDDataStore;

import org.apache.commons.lang3.StringUtils;

/**
 * VASA service configuration of an array.
 */
public class TPDVASAConfig extends TPDNoStateBaseObject {

  private String serviceStatus;

  private String serverName;

  /**
   * -1 means the usage is unknown; it is compared as is in equalProperties.
   */
  private long memUsage = -1;

  // server port
  private int httpsPort;

  // server state (enabled/disabled)
  private String httpsState;

  private int certMgmt;

  // cert thumbprint/fingerprint
  private String certThumbprint;

  // cert subject
  private String certSubject;

  // vasa version
  private String vasaVersion;

  public static final String ENABLED = "Enabled";

  public static final String DISABLED = "Disabled";

  /**
   * Prefix of the URL built in getVasaAPIUrl.
   */
  private static final String PROTOCOL = "https://";

  /**
   * Parsed once at class load.
   */
  public static final TPDVersion MIN_VASA_VERSION = TPDCalculateUtil.makeTpdVersion("3.2.1.200");

  // without a set name, the name defaults to "VASA", extended by the name of the array
  // looked up in the data store
  @Override
  public String getName() {
    // The default is stored in name, so it is computed only once; later calls return it unchanged.
    if (name == null || name.isEmpty()) {
      name = "VASA"; // set default
      // If arrayName was already set, the name stays plain "VASA" without the array suffix.
      if (arrayUID != null && arrayName == null) {
        // set arrayName
        TPDBaseObject obj = TPDDataStore.getInstance().get(arrayUID);
        if (obj != null && obj.getName() != null) {
          arrayName = obj.getName();
          name += " on " + arrayName;
        }
      }
    }
    return name;
  }

  /**
   * returns the vasa service status
   * 
   * @return String
   */
  public String getServiceStatus() {
    return this.serviceStatus;
  }

  /**
   * @return true if the vasa service is enabled, false otherwise
   */
  public boolean isServiceEnabled() {
    // A null status yields false because the constant is the receiver.
    return ENABLED.equals(serviceStatus);
  }

  /**
   * sets the vasa service status
   * 
   * @param serviceStatus the new value.
   */
  public void setServiceStatus(String serviceStatus) {
    this.serviceStatus = serviceStatus;
  }

  /**
   * returns the server name (machine name)
   * 
   * @return String
   */
  public String getServerName() {
    return this.serverName;
  }

  /**
   * sets the vasa server name (machine name)
   * 
   * @param serverName the new value.
   */
  public void setServerName(String serverName) {
    this.serverName = serverName;
  }

  /**
   * gets the memory usage, -1 if unknown.
   * 
   * @return long
   */
  public long getMemUsage() {
    return this.memUsage;
  }

  /**
   * sets the vasa memory usage, -1 if unknown.
   * 
   * @param memUsage the new value.
   */
  public void setMemUsage(long memUsage) {
    this.memUsage = memUsage;
  }

  /**
   * returns the vasa server port number
   * 
   * @return int
   */
  public int getHttpsPort() {
    return this.httpsPort;
  }

  /**
   * sets the vasa server port number
   * 
   * @param httpsPort the new value.
   */
  public void setHttpsPort(int httpsPort) {
    this.httpsPort = httpsPort;
  }

  /**
   * returns the vasa server state
   * 
   * @return String
   */
  public String getHttpsState() {
    return this.httpsState;
  }

  /**
   * sets the vasa server state
   * 
   * @param httpsState the new value.
   */
  public void setHttpsState(String httpsState) {
    this.httpsState = httpsState;
  }

  /**
   * returns the vasa server certMgmt
   * @return int
   */
  public int getCertMgmt() {
    return certMgmt;
  }

  /**
   * sets the certMgmt.
   * 
   * @param certMgmt the new value.
   */
  public void setCertMgmt(int certMgmt) {
    this.certMgmt = certMgmt;
  }

  /**
   * returns the vasa server cert thumbprint
   * 
   * @return String
   */
  public String getCertThumbprint() {
    return this.certThumbprint;
  }

  /**
   * sets the vasa server cert thumbprint
   * 
   * @param certThumbprint the new value.
   */
  public void setCertThumbprint(String certThumbprint) {
    this.certThumbprint = certThumbprint;
  }

  /**
   * returns the vasa server cert subject
   * 
   * @return String
   */
  public String getCertSubject() {
    return this.certSubject;
  }

  /**
   * sets the vasa server cert subject
   * 
   * @param certSubject the new value.
   */
  public void setCertSubject(String certSubject) {
    this.certSubject = certSubject;
  }

  /**
   * returns the vasaVersion.
   * 
   * @return String
   */
  public String getVasaVersion() {
    return vasaVersion;
  }

  /**
   * sets the vasaVersion.
   * 
   * @param vasaVersion the new value.
   */
  public void setVasaVersion(String vasaVersion) {
    this.vasaVersion = vasaVersion;
  }

  /**
   * returns the VasaAPIUrl.
   * 
   * @return String
   */
  public String getVasaAPIUrl() {
    return PROTOCOL + this.getServerName() + ":" + this.getHttpsPort() + "/vasa";
  }

  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null) {
      return false;
    }
    // instanceof is used here, so subclass instances can compare equal, unlike TPDCIMConfig.
    if (!(obj instanceof TPDVASAConfig)) {
      return false;
    }
    // test super class
    if (!super.equalProperties(obj)) {
      return false;
    }
    TPDVASAConfig other = (TPDVASAConfig) obj;
    // StringUtils.equals treats two nulls as equal and null against a value as unequal.
    if (!StringUtils.equals(this.serviceStatus, other.serviceStatus)) {
      return false;
    }
    if (!StringUtils.equals(this.httpsState, other.httpsState)) {
      return false;
    }
    if (!StringUtils.equals(this.serverName, other.serverName)) {
      return false;
    }
    if (!StringUtils.equals(this.vasaVersion, other.vasaVersion)) {
      return false;
    }

    if (!StringUtils.equals(this.certThumbprint, other.certThumbprint)) {
      return false;
    }
    if (!StringUtils.equals(this.certSubject, other.certSubject)) {
      return false;
    }
    if (this.httpsPort != other.httpsPort) {
      return false;
    }
    if (this.certMgmt != other.certMgmt) {
      return false;
    }
    // Two configs differ when one has memUsage -1 and the other a known value.
    if (this.memUsage != other.memUsage) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("\nVASA{serviceState=" + serviceStatus + "; serverName=" + serverName);
    buf.append("; vasaVersion=" + vasaVersion + "; httpsState=" + httpsState);
    buf.append("; certThumbprint=" + certThumbprint + "; certSubject=" + certSubject);
    buf.append("; httpsPort=" + httpsPort + "; certMgmt=" + certMgmt);
    buf.append("; memUsage=" + memUsage + ";");
    buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID()
        + "; arrayUID=" + getArrayUID() + "}\n");
    return buf.toString();
  }
}
