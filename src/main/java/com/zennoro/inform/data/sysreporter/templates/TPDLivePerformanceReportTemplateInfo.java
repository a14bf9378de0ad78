/*
 * Marked deprecated, this class extends the live report template info with an ioTypes string. Its
 * setBaseProperties overload first runs the parent's copy of the five live-report fields and the
 * base-object properties, then copies ioTypes. readExternal calls that overload after parsing the
 * JSON string it reads with readUTF. Equality and hashing add ioTypes to the parent's five-field
 * checks.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

@Deprecated
public class TPDLivePerformanceReportTemplateInfo extends TPDLiveReportTemplateInfo {

  private static final long serialVersionUID = 1L;

  private String ioTypes;

  public String getIoTypes() {
    return this.ioTypes;
  }

  public void setIoTypes(String ioTypes) {
    this.ioTypes = ioTypes;
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    final String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
    // The same writeUTF limit as the parent applies: the JSON, ioTypes included, must encode to at
    // most 65535 bytes.
    out.writeUTF(jsonEquivalent);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    final String jsonEquivalent = in.readUTF();
    final TPDLivePerformanceReportTemplateInfo deserializedObject = JsonUtils.deserializerMapper
        .readValue(jsonEquivalent, TPDLivePerformanceReportTemplateInfo.class);
    // Resolves to the overload taking TPDLivePerformanceReportTemplateInfo, the most specific
    // match, so ioTypes is restored too.
    setBaseProperties(deserializedObject);
  }

  public void setBaseProperties(TPDLivePerformanceReportTemplateInfo queryParameters) {
    super.setBaseProperties(queryParameters);
    this.ioTypes = queryParameters.ioTypes;
  }

  @Override
  public int hashCode() {
    // Combining super.hashCode() with ioTypes keeps the hash consistent with equals, which also
    // requires the parent's fields to match.
    return Objects.hash(super.hashCode(), this.ioTypes);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (obj.getClass() != getClass()) {
      return false;
    }

    TPDLivePerformanceReportTemplateInfo that = (TPDLivePerformanceReportTemplateInfo) obj;

    // The parent's equals repeats the null, identity and class checks, which all pass at this
    // point. Its result therefore rests on the five parent fields.
    return new EqualsBuilder().appendSuper(super.equals(obj)).append(this.ioTypes, that.ioTypes)
        .isEquals();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("TPDLivePerformanceReportTemplateInfo{");
    if (this.ioTypes != null) {
      sb.append("ioTypes='").append(this.ioTypes).append('\'');
    }
    sb.append('}');
    sb.append(super.toString());
    return sb.toString();
  }
}
