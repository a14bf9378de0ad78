package com.zennoro.inform.data.service;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.util.TPDCalculateUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * WSAPI service configuration of an array.
 */
public class TPDWSAPIConfig extends TPDNoStateBaseObject {

  private String serviceState;

  private String serverState;

  private int httpPort;

  private int httpsPort;

  // http enabled or disabled
  private String httpState;

  // https enabled or disabled
  private String httpsState;

  /**
   * -1 until a timeout is set.
   */
  private int sessionTimeout = -1;

  private String sru;

  // wsapi version
  private String wsapiVersion;

  private int sessionsInUse;

  public static final String ENABLED = "Enabled";

  public static final String DISABLED = "Disabled";

  /**
   * Parsed once at class load.
   */
  public static final TPDVersion MIN_WSAPI_TIMEOUT_VERSION =
      TPDCalculateUtil.makeTpdVersion("3.2.1.200");

  /**
   * returns the sessionsInUse.
   * 
   * @return int
   */
  public int getSessionsInUse() {
    return sessionsInUse;
  }

  /**
   * sets the sessionsInUse.
   * 
   * @param sessionsInUse the new value.
   */
  public void setSessionsInUse(int sessionsInUse) {
    this.sessionsInUse = sessionsInUse;
  }

  /**
   * @return the serviceState
   */
  public String getServiceState() {
    return serviceState;
  }

  /**
   * @return true if the server is enabled, false otherwise
   */
  public boolean isServerEnabled() {
    // Tests serviceState, not serverState; a null state yields false.
    return ENABLED.equals(this.serviceState);
  }

  /**
   * @param serviceState the serviceState to set
   */
  public void setServiceState(String serviceState) {
    this.serviceState = serviceState;
  }

  /**
   * @return the serverState
   */
  public String getServerState() {
    return serverState;
  }

  /**
   * @param serverState the serverState to set
   */
  public void setServerState(String serverState) {
    this.serverState = serverState;
  }

  /**
   * @return the httpPort
   */
  public int getHttpPort() {
    return httpPort;
  }

  /**
   * @param httpPort the httpPort to set
   */
  public void setHttpPort(int httpPort) {
    this.httpPort = httpPort;
  }

  /**
   * @return the httpsPort
   */
  public int getHttpsPort() {
    return httpsPort;
  }

  /**
   * @param httpsPort the httpsPort to set
   */
  public void setHttpsPort(int httpsPort) {
    this.httpsPort = httpsPort;
  }

  /**
   * @return the httpState
   */
  public String getHttpState() {
    return httpState;
  }

  /**
   * @param httpState the httpState to set
   */
  public void setHttpState(String httpState) {
    this.httpState = httpState;
  }

  /**
   * @return true if http is enabled, false otherwise
   */
  public boolean isHttpEnabled() {
    // Null or any text other than "Enabled" yields false.
    return ENABLED.equals(this.httpState);
  }

  /**
   * @return the httpsState
   */
  public String getHttpsState() {
    return httpsState;
  }

  /**
   * @return true if https is enabled, false otherwise
   */
  public boolean isHttpsEnabled() {
    return ENABLED.equals(this.httpsState);
  }

  /**
   * @param httpsState the httpsState to set
   */
  public void setHttpsState(String httpsState) {
    this.httpsState = httpsState;
  }

  /**
   * returns the sessionTimeout.
   * 
   * @return int
   */
  public int getSessionTimeout() {
    return sessionTimeout;
  }

  /**
   * sets the sessionTimeout.
   * 
   * @param sessionTimeout the new value.
   */
  public void setSessionTimeout(int sessionTimeout) {
    this.sessionTimeout = sessionTimeout;
  }

  /**
   * @return the sru
   */
  public String getSru() {
    return sru;
  }

  /**
   * @param sru the sru to set
   */
  public void setSru(String sru) {
    this.sru = sru;
  }

  /**
   * @return the wsapiVersion
   */
  public String getWsapiVersion() {
    return wsapiVersion;
  }

  /**
   * @param wsapiVersion the wsapiVersion to set
   */
  public void setWsapiVersion(String wsapiVersion) {
    this.wsapiVersion = wsapiVersion;
  }

  /**
   * returns the wsapiUrl; not available yet, always throws.
   * 
   * @return String
   */
  public String getWsapiUrl() {
    // Every call throws, so callers must not rely on this URL.
    throw new UnsupportedOperationException("Data currently unavailable from InForm");
  }

  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null) {
      return false;
    }
    // instanceof is used, so subclass instances can compare equal.
    if (!(obj instanceof TPDWSAPIConfig)) {
      return false;
    }
    // test super class
    if (!super.equalProperties(obj)) {
      return false;
    }
    // sessionsInUse takes no part in equality; objects differing only in it compare equal.
    TPDWSAPIConfig other = (TPDWSAPIConfig) obj;
    // StringUtils.equals treats two nulls as equal.
    if (!StringUtils.equals(this.serviceState, other.serviceState)) {
      return false;
    }
    if (!StringUtils.equals(this.serverState, other.serverState)) {
      return false;
    }
    if (!StringUtils.equals(this.httpState, other.httpState)) {
      return false;
    }
    if (!StringUtils.equals(this.httpsState, other.httpsState)) {
      return false;
    }
    if (!StringUtils.equals(this.wsapiVersion, other.wsapiVersion)) {
      return false;
    }
    if (!StringUtils.equals(this.sru, other.sru)) {
      return false;
    }
    if (this.httpPort != other.httpPort) {
      return false;
    }
    if (this.httpsPort != other.httpsPort) {
      return false;
    }
    if (this.sessionTimeout != other.sessionTimeout) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // sessionsInUse is not included in this text.
    buf.append("\nWSAPI{serviceState=" + serviceState + "; httpPort=" + httpPort + "; httpsPort="
        + httpsPort + "; sessionTimeout=" + sessionTimeout + "; httpState=" + httpState);
    buf.append("; httpsState=" + httpsState + "; serverState=" + serverState);
    buf.append("; sru=" + sru + "; wspaiVersion=" + wsapiVersion);
    buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID()
        + "; arrayUID=" + getArrayUID() + "}\n");
    return buf.toString();
  }
}
