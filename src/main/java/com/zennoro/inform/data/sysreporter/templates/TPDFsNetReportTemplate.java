/*
 * Describes a file-service report template for network device statistics. It adds devNames to
 * TPDFsReportTemplate's fields and returns a fixed on-node command. Equality, the text form and
 * externalization each add devNames to the parent's handling. Externalization sends the object as
 * a JSON string, and readExternal copies a parsed temporary instance back into this one.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsNetReportTemplate extends TPDFsReportTemplate {

  private static final long serialVersionUID = 1L;

  private String devNames;

  public String getDevNames() {
    return this.devNames;
  }

  public void setDevNames(String devNames) {
    this.devNames = devNames;
  }

  @Override
  public String getOnNodeSrCommand() {
    return "srstatfsnet";
  }

  @Override
  public boolean equalProperties(Object obj) {
    if (this == obj)
      return true;
    // The exact-class check keeps a parent or sibling template from comparing equal to this one.
    if (obj == null || getClass() != obj.getClass())
      return false;

    TPDFsNetReportTemplate that = (TPDFsNetReportTemplate) obj;

    return new EqualsBuilder().appendSuper(super.equalProperties(obj))
        .append(this.devNames, that.devNames).isEquals();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("TPDFsNetReportTemplate{");
    // A null devNames is left out, giving TPDFsNetReportTemplate{} ahead of the parent's text.
    if (this.devNames != null) {
      sb.append("devNames='").append(this.devNames).append('\'');
    }
    sb.append('}');
    sb.append(super.toString());
    return sb.toString();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    final String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
    JsonUtils.writeJson(out, jsonEquivalent);
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    final String jsonEquivalent = JsonUtils.readJson(in);
    final TPDFsNetReportTemplate deserializedObject = JsonUtils.deserializerMapper
        .readValue(jsonEquivalent, TPDFsNetReportTemplate.class);
    // The parent copy restores fsNodes and the inherited fields. devNames has to be set
    // separately, since no overload in this class copies it.
    super.setBaseProperties(deserializedObject);
    this.devNames = deserializedObject.devNames;
  }
}
