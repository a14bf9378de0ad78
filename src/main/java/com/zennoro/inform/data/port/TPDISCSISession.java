/*
 * Immutable record of one iSCSI session on a port: login identity (lpid, iSCSI name, IP address),
 * portal group, session handle, VLAN, connection count and start time. Instances come from the
 * nested Builder, which Jackson also uses for deserialization through its set-prefixed methods.
 * buildFrom and newBuilder(copy) start a builder preloaded with an existing session's values so a
 * changed copy can be made. The start time doubles as the object's creation time.
 */
package com.zennoro.inform.data.port;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;
import com.zennoro.inform.data.Immutable;
import com.zennoro.inform.data.base.TPDCalendar;
import com.zennoro.inform.data.base.TPDLpid;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * iSCSI sessions
 *
 */

@JsonDeserialize(builder = TPDISCSISession.Builder.class)
public class TPDISCSISession extends TPDNoStateNoIdBaseObject implements Immutable {

  private static final long serialVersionUID = 1L;

  private final TPDLpid lpid;

  private final int tpgt;

  private final String ipAddress;

  private final int tsih;

  private final int vlanId;

  private final int connections;

  private final String iscsiName;

  /**
   * Kept as a TPDCalendar: the builder converts the incoming Calendar with TPDCalendar.create and
   * getStartTime converts back, so callers only deal in Calendar.
   */
  private final TPDCalendar startTime;


  /* Getters */
  public TPDLpid getLpid() {
    return lpid;
  }

  public int getTpgt() {
    return tpgt;
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public int getTsih() {
    return tsih;
  }

  public int getVLANId() {
    return vlanId;
  }

  public int getConnections() {
    return connections;
  }

  public String getIscsiName() {
    return iscsiName;
  }

  public Calendar getStartTime() {
    return TPDCalendar.toCalendar(startTime);
  }

  @Override
  public boolean equalProperties(Object obj) {
    if (obj == null)
      return false;
    if (!(obj instanceof TPDISCSISession))
      return false;
    if (!super.equalProperties(obj))
      return false;
    final TPDISCSISession other = (TPDISCSISession) obj;

    // compare lpid
    if (!TPDCompareUtil.equalProperties(lpid, other.lpid))
      return false;

    // compare tpgt
    if (tpgt != other.tpgt)
      return false;

    // compare ip address
    if (!StringUtils.equals(ipAddress, other.ipAddress))
      return false;

    // compare tsih
    if (tsih != other.tsih)
      return false;

    // compare connections
    if (connections != other.connections)
      return false;

    // compare iscsi name
    if (!StringUtils.equals(iscsiName, other.iscsiName))
      return false;

    // compare start time
    if (!TPDCompareUtil.equals(startTime, other.startTime))
      return false;

    // compare vlan id
    if (vlanId != other.vlanId)
      return false;

    return true;
  }

  /**
   * The creation time is the session start time; this pairs with Builder.setAtlasCreated, which
   * discards its argument so a serialized creation value read back can never disagree with
   * startTime.
   */
  @Override
  public Calendar getAtlasCreated() {
    return getStartTime();
  }

  @JsonPOJOBuilder(withPrefix = "set")
  public static class Builder extends TPDNoStateNoIdBaseObject.Builder<Builder> {

    /**
     * Unset builder fields stay null or -1 and build() applies no checks, so a session built
     * without calling a setter carries these defaults.
     */
    private TPDLpid lpid = null;

    private int tpgt = -1;

    private String ipAddress = null;

    private int tsih = -1;

    private int vlanId = -1;

    private int connections = -1;

    private String iscsiName = null;

    private TPDCalendar startTime = null;

    /**
     * Package-private copy constructor reached through newBuilder(copy); field references are
     * copied, so the new builder shares the lpid and startTime objects with the source session.
     */
    Builder(TPDISCSISession copy) {
      super(copy);
      lpid = copy.lpid;
      tpgt = copy.tpgt;
      ipAddress = copy.ipAddress;
      tsih = copy.tsih;
      vlanId = copy.vlanId;
      connections = copy.connections;
      iscsiName = copy.iscsiName;
      startTime = copy.startTime;
    }

    public Builder() {}

    public Builder setLpid(TPDLpid lpid) {
      this.lpid = lpid;
      return this;
    }

    public Builder setTpgt(int tpgt) {
      this.tpgt = tpgt;
      return this;
    }

    public Builder setVLANId(int vlanId) {
      this.vlanId = vlanId;
      return this;
    }

    public Builder setIpAddress(String ipAddress) {
      this.ipAddress = ipAddress;
      return this;
    }

    public Builder setTsih(int tsih) {
      this.tsih = tsih;
      return this;
    }

    public Builder setConnections(int connections) {
      this.connections = connections;
      return this;
    }

    public Builder setIscsiName(String iscsiName) {
      this.iscsiName = iscsiName;
      return this;
    }

    public Builder setStartTime(Calendar startTime) {
      this.startTime = TPDCalendar.create(startTime);
      return this;
    }

    /**
     * Accepting and discarding the value lets Jackson read input that includes the creation time
     * without storing a second, separate timestamp.
     */
    public Builder setAtlasCreated(Calendar created) {
      // ignored: created is taken from the start time
      return this;
    }

    public TPDISCSISession build() {
      return new TPDISCSISession(this);
    }
  }

  TPDISCSISession(Builder builder) {
    super(builder);
    this.lpid = builder.lpid;
    this.tpgt = builder.tpgt;
    this.ipAddress = builder.ipAddress;
    this.tsih = builder.tsih;
    this.vlanId = builder.vlanId;
    this.connections = builder.connections;
    this.iscsiName = builder.iscsiName;
    this.startTime = builder.startTime;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   * A null source gives an empty builder instead of failing, so callers can pass a session that
   * may be absent.
   */
  public static Builder newBuilder(TPDISCSISession copy) {
    if (copy == null)
      return newBuilder();
    else
      return new Builder(copy);
  }

  /**
   * Starting point for a modified copy: session.buildFrom().setConnections(2).build() yields a new
   * session that differs only in its connection count, while this session stays unchanged.
   */
  public Builder buildFrom() {
    return newBuilder(this);
  }

}
