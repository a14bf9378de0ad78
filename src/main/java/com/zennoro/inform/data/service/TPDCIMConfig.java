package com.zennoro.inform.data.service;

import com.zennoro.inform.data.base.TPDNoStateBaseObject;
import com.zennoro.inform.data.base.TPDVersion;
import com.zennoro.inform.data.util.TPDCalculateUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * CIM service configuration of an array.
 */
public class TPDCIMConfig extends TPDNoStateBaseObject {
  // service enabled or disabled
  private String serviceState;

  /**
   * Expected to be REPLICA_ENTITY or NO_REPLICA_ENTITY.
   */
  private String cimPolicy;

  private int httpPort;

  private String httpState;

  private int httpsPort;

  private String httpsState;

  private int slpPort;

  private String slpState;

  private String pgVersion;

  // cim enabled or disabled
  private String cimState;

  private String cimVersion;

  /**
   * The is...Enabled methods compare against this exact text, case-sensitively; null or any other
   * value counts as disabled.
   */
  public static final String ENABLED = "Enabled";

  public static final String DISABLED = "Disabled";

  public static final String NO_REPLICA_ENTITY = "no_replica_entity";

  public static final String REPLICA_ENTITY = "replica_entity";

  /**
   * Parsed once at class load.
   */
  public static final TPDVersion MIN_POLICY_VERSION = TPDCalculateUtil.makeTpdVersion("3.2.1");

  /**
   * @return the serviceState
   */
  public String getServiceState() {
    return serviceState;
  }

  /**
   * @return true if service is enabled, false otherwise
   */
  public boolean isServiceEnabled() {
    // A null serviceState yields false, not an exception, because the constant is the receiver.
    return ENABLED.equals(this.serviceState);
  }

  /**
   * @param serviceState the serviceState to set
   */
  public void setServiceState(String serviceState) {
    this.serviceState = serviceState;
  }

  /**
   * returns the cimPolicy.
   * 
   * @return String REPLICA_ENTITY or NO_REPLICA_ENTITY
   */
  public String getCimPolicy() {
    return cimPolicy;
  }

  /**
   * sets the cimPolicy.
   * 
   * @param cimPolicy the new value.
   */
  public void setCimPolicy(String cimPolicy) {
    this.cimPolicy = cimPolicy;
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
   * @return the httpState
   */
  public String getHttpState() {
    return httpState;
  }

  /**
   * @return true if http is enabled, false otherwise
   */
  public boolean isHttpEnabled() {
    return ENABLED.equals(this.httpState);
  }

  /**
   * @param httpState the httpState to set
   */
  public void setHttpState(String httpState) {
    this.httpState = httpState;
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
   * @return the slpPort
   */
  public int getSlpPort() {
    return slpPort;
  }

  /**
   * @param slpPort the slpPort to set
   */
  public void setSlpPort(int slpPort) {
    this.slpPort = slpPort;
  }

  /**
   * @return the slpState
   */
  public String getSlpState() {
    return slpState;
  }

  /**
   * @return true if slp is enabled, false otherwise
   */
  public boolean isSlpEnabled() {
    return ENABLED.equals(this.slpState);
  }

  /**
   * @param slpState the slpState to set
   */
  public void setSlpState(String slpState) {
    this.slpState = slpState;
  }

  /**
   * @return the pgVersion
   */
  public String getPgVersion() {
    return pgVersion;
  }

  /**
   * @param pgVersion the pgVersion to set
   */
  public void setPgVersion(String pgVersion) {
    this.pgVersion = pgVersion;
  }

  /**
   * @return the cimState
   */
  public String getCimState() {
    return cimState;
  }

  /**
   * @param cimState the cimState to set
   */
  public void setCimState(String cimState) {
    this.cimState = cimState;
  }

  /**
   * @return the cimVersion
   */
  public String getCimVersion() {
    return cimVersion;
  }

  /**
   * @param cimVersion the cimVersion to set
   */
  public void setCimVersion(String cimVersion) {
    this.cimVersion = cimVersion;
  }

  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // getClass rather than instanceof, so a subclass instance never equals a TPDCIMConfig.
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    TPDCIMConfig other = (TPDCIMConfig) obj;
    // Every field takes part, strings null-safely; the base-class comparison is included through
    // appendSuper.
    return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(serviceState,
        other.serviceState).append(cimPolicy, other.cimPolicy).append(cimState, other.cimState)
        .append(cimVersion, other.cimVersion).append(httpState, other.httpState).append(httpsState,
            other.httpsState).append(slpState, other.slpState).append(pgVersion, other.pgVersion)
        .append(httpsPort, other.httpsPort).append(httpPort, other.httpPort).append(slpPort,
            other.slpPort).isEquals();

  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    buf.append("\nCIM{serviceState=" + serviceState + "; cimVersion=" + cimVersion);
    buf.append("; cimState=" + cimState + "; cimPolicy=" + cimPolicy);
    buf.append("; httpsPort=" + httpsPort + "; httpPort=" + httpPort);
    buf.append("; slpPort=" + slpPort + "; pgVersion=" + pgVersion);
    buf.append("; httpsState=" + httpsState + "; httpState=" + httpState);
    buf.append("; slpState=" + slpState + ";");
    // The identity fields from the base class come last, after all CIM fields.
    buf.append("; ID=" + getID() + "; UID=" + getUID() + "; parentUID=" + getParentUID()
        + "; arrayUID=" + getArrayUID() + "}\n");
    return buf.toString();
  }
}
