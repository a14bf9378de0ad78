/*
 * Base report template for file-service statistics, adding the fsNodes string to
 * TPDPerformanceReportTemplate. A template is valid for a storage array only when the parent's
 * checks pass and the array's license allows file service. The on-node command is chosen from the
 * component name. Subclasses replace the command with fixed values and extend equality, the text
 * form and the setBaseProperties copy chain that readExternal uses to restore a JSON-parsed
 * temporary instance.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.array.TPDStorageArray;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsReportTemplate extends TPDPerformanceReportTemplate {

  private static final long serialVersionUID = 1L;

  private String fsNodes;

  public String getFsNodes() {
    return this.fsNodes;
  }

  public void setFsNodes(String fsNodes) {
    this.fsNodes = fsNodes;
  }

  @Override
  public boolean equalProperties(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;

    TPDFsReportTemplate that = (TPDFsReportTemplate) obj;

    // The parent's properties are compared first, then fsNodes.
    return new EqualsBuilder().appendSuper(super.equalProperties(obj))
        .append(this.fsNodes, that.fsNodes).isEquals();
  }

  /**
   * Returns false whenever the array has no license. With a license, templates tied to the
   * component license follow the license's file flag, and all others return true. The array
   * argument must be non-null or the first call throws.
   */
  public boolean isFileEnabled(TPDStorageArray tpdStorageArray) {
    boolean retVal = false;

    if (tpdStorageArray.getLicense() != null) {
      if (this.isTiedWithComponentLicense()) {
        retVal = tpdStorageArray.getLicense().isFileEnabled();
      } else {
        retVal = true;
      }
    }

    return retVal;
  }

  @Override
  public boolean isValidTemplate(TPDStorageArray tpdStorageArray) {
    // The && short-circuits, so isFileEnabled runs only when the parent's checks already pass.
    return super.isValidTemplate(tpdStorageArray) && this.isFileEnabled(tpdStorageArray);
  }

  @Override
  public String getOnNodeSrCommand() {
    String srCommand = null;

    // Switching on a String throws NullPointerException when getComponentName() returns null. Any
    // name other than the three cases below leaves srCommand null, and null is returned.
    switch (this.getComponentName()) {
      case "FS_SMB":
        srCommand = "srstatfssmb";
        break;
      case "FS_NFS":
        srCommand = "srstatfsnfs";
        break;
      case "FS_MEM":
        srCommand = "srstatfsmem";
        break;
      default:
        break;
    }

    return srCommand;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("TPDFsReportTemplate{");
    if (this.fsNodes != null) {
      sb.append("fsNodes='").append(this.fsNodes).append('\'');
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
    final TPDFsReportTemplate deserializedObject = JsonUtils.deserializerMapper
        .readValue(jsonEquivalent, TPDFsReportTemplate.class);
    // The overload taking TPDFsReportTemplate is chosen here; it restores fsNodes, then the
    // parent's fields.
    setBaseProperties(deserializedObject);
  }

  public void setBaseProperties(TPDFsReportTemplate reportTemplate) {
    this.fsNodes = reportTemplate.fsNodes;
    super.setBaseProperties(reportTemplate);
  }
}
