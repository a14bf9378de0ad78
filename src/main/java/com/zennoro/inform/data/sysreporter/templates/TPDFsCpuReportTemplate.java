/*
 * Describes a file-service report template for CPU statistics. It adds one string, fsCpus, to the
 * fields inherited from TPDFsReportTemplate and always returns the same on-node command, whatever
 * the component name. Equality, the text form and Java externalization each add fsCpus to the
 * parent's handling. Externalization sends the whole object as one JSON string. readExternal
 * parses that string into a temporary instance and copies its values into this one.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsCpuReportTemplate extends TPDFsReportTemplate {

  private static final long serialVersionUID = 1L;

  private String fsCpus;

  public String getFsCpus() {
    return this.fsCpus;
  }

  public void setFsCpus(String fsCpus) {
    this.fsCpus = fsCpus;
  }

  /**
   * Returns a fixed command, so unlike the parent's switch the result does not depend on
   * getComponentName().
   */
  @Override
  public String getOnNodeSrCommand() {
    return "srstatfscpu";
  }

  @Override
  public boolean equalProperties(Object obj) {
    if (this == obj)
      return true;
    // The exact-class test means this template never matches a parent or sibling template
    // instance, even when every shared field is equal.
    if (obj == null || getClass() != obj.getClass())
      return false;

    TPDFsCpuReportTemplate that = (TPDFsCpuReportTemplate) obj;

    return new EqualsBuilder().appendSuper(super.equalProperties(obj))
        .append(this.fsCpus, that.fsCpus).isEquals();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("TPDFsCpuReportTemplate{");
    if (this.fsCpus != null) {
      sb.append("fsCpus='").append(this.fsCpus).append('\'');
    }
    sb.append('}');
    sb.append(super.toString());
    return sb.toString();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // The whole object travels as one JSON string; writeJson sends one over 65535 encoded bytes
    // as a string object after an empty writeUTF.
    final String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
    JsonUtils.writeJson(out, jsonEquivalent);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    final String jsonEquivalent = JsonUtils.readJson(in);
    final TPDFsCpuReportTemplate deserializedObject = JsonUtils.deserializerMapper
        .readValue(jsonEquivalent, TPDFsCpuReportTemplate.class);
    // Copies fsNodes and the other inherited fields first, then fsCpus. fsCpus is assigned here
    // because the parent's setBaseProperties takes a TPDFsReportTemplate and does not copy it.
    super.setBaseProperties(deserializedObject);
    this.fsCpus = deserializedObject.fsCpus;
  }
}
