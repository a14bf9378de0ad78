/*
 * Holds the settings of a live report template as strings: polling interval, live value type,
 * report state, relAllSample and minSupporedVersion. The class is a persisted base object. The
 * Jackson type annotation makes the JSON form carry an "@class" property naming the concrete
 * class. writeExternal sends that JSON with writeUTF, and readExternal reads it back and parses a
 * temporary instance. readExternal then copies the instance's fields through setBaseProperties,
 * the same method the shown subclass calls before copying its own field.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.base.TPDPersistedBaseObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.codehaus.jackson.annotate.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@class")
public class TPDLiveReportTemplateInfo extends TPDBaseObject implements TPDPersistedBaseObject {

  private static final long serialVersionUID = 1L;

  /**
   * These values are opaque strings; nothing in the class parses or validates them.
   */
  private String pollingInterval;
  private String liveValueType;
  private String reportState;
  private String relAllSample;
  private String minSupporedVersion;

  public String getMinSupporedVersion() {
    return this.minSupporedVersion;
  }

  public void setMinSupporedVersion(String minSupporedVersion) {
    this.minSupporedVersion = minSupporedVersion;
  }

  public String getPollingInterval() {
    return this.pollingInterval;
  }

  public void setPollingInterval(String pollingInterval) {
    this.pollingInterval = pollingInterval;
  }

  public String getLiveValueType() {
    return this.liveValueType;
  }

  public void setLiveValueType(String liveValueType) {
    this.liveValueType = liveValueType;
  }

  public String getReportState() {
    return this.reportState;
  }

  public void setReportState(String reportState) {
    this.reportState = reportState;
  }

  public String getRelAllSample() {
    return this.relAllSample;
  }

  public void setRelAllSample(String relAllSample) {
    this.relAllSample = relAllSample;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    final String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
    // writeUTF caps the modified UTF-8 encoding at 65535 bytes and throws UTFDataFormatException
    // beyond that.
    out.writeUTF(jsonEquivalent);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    final String jsonEquivalent = in.readUTF();
    // Because of "@class", the parsed object can be a subclass named in the JSON. The call below
    // copies only the fields declared by this class and its base.
    final TPDLiveReportTemplateInfo deserializedObject = JsonUtils.deserializerMapper
        .readValue(jsonEquivalent, TPDLiveReportTemplateInfo.class);
    setBaseProperties(deserializedObject);
  }

  /**
   * Copies the five own fields first, then ten inherited base properties through their setters.
   * The subclass overload calls this method before setting ioTypes.
   */
  public void setBaseProperties(TPDLiveReportTemplateInfo liveReportTemplateInfo) {
    this.pollingInterval = liveReportTemplateInfo.pollingInterval;
    this.liveValueType = liveReportTemplateInfo.liveValueType;
    this.reportState = liveReportTemplateInfo.reportState;
    this.relAllSample = liveReportTemplateInfo.relAllSample;
    this.minSupporedVersion = liveReportTemplateInfo.minSupporedVersion;

    setUID(liveReportTemplateInfo.getUID());
    setParentUID(liveReportTemplateInfo.getParentUID());
    setArrayUID(liveReportTemplateInfo.getArrayUID());
    setName(liveReportTemplateInfo.getName());
    setID(liveReportTemplateInfo.getID());
    setDomain(liveReportTemplateInfo.getDomain());
    setDomainAllowed(liveReportTemplateInfo.isDomainAllowed());
    setOverallState(liveReportTemplateInfo.getOverallState());
    setAtlasCreated(liveReportTemplateInfo.getAtlasCreated());
    setAtlasModified(liveReportTemplateInfo.getAtlasModified());
  }

  @Override
  public int hashCode() {
    // Uses the same five fields as equals. Inherited identity fields such as UID and name take no
    // part in either method.
    return Objects.hash(this.pollingInterval, this.liveValueType, this.reportState,
        this.relAllSample, this.minSupporedVersion);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    // Exact class match, so a TPDLivePerformanceReportTemplateInfo never equals a plain
    // TPDLiveReportTemplateInfo, even when the shared fields agree.
    if (obj.getClass() != getClass()) {
      return false;
    }

    TPDLiveReportTemplateInfo that = (TPDLiveReportTemplateInfo) obj;

    return new EqualsBuilder().append(this.pollingInterval, that.pollingInterval)
        .append(this.liveValueType, that.liveValueType)
        .append(this.reportState, that.reportState)
        .append(this.relAllSample, that.relAllSample)
        .append(this.minSupporedVersion, that.minSupporedVersion).isEquals();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("TPDLiveReportTemplateInfo{");
    // Later fields carry a leading comma. A null pollingInterval with liveValueType "x" prints
    // TPDLiveReportTemplateInfo{, liveValueType='x'}.
    if (this.pollingInterval != null) {
      sb.append("pollingInterval='").append(this.pollingInterval).append('\'');
    }
    if (this.liveValueType != null) {
      sb.append(", liveValueType='").append(this.liveValueType).append('\'');
    }
    if (this.reportState != null) {
      sb.append(", reportState='").append(this.reportState).append('\'');
    }
    if (this.relAllSample != null) {
      sb.append(", relAllSample='").append(this.relAllSample).append('\'');
    }
    if (this.minSupporedVersion != null) {
      sb.append(", minSupporedVersion='").append(this.minSupporedVersion).append('\'');
    }
    sb.append('}');
    return sb.toString();
  }
}
