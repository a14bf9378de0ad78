/*
 * Describes a file-service report template for FPG statistics, adding the fsFpgs string to
 * TPDFsReportTemplate and returning a fixed on-node command. Its own setBaseProperties overload
 * copies fsFpgs and then delegates to the parent's copy. readExternal relies on that overload: it
 * parses the JSON string read from the stream into a temporary instance and copies its values into
 * this one. toString prints fsFpgs in its own braces, followed by the parent's text.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDFsFpgReportTemplate extends TPDFsReportTemplate {

  private static final long serialVersionUID = 1424559493792949239L;

  private String fsFpgs;

  public String getFsFpgs() {
    return this.fsFpgs;
  }

  public void setFsFpgs(String fsFpgs) {
    this.fsFpgs = fsFpgs;
  }

  @Override
  public String getOnNodeSrCommand() {
    return "srstatfsfpg";
  }

  @Override
  public boolean equalProperties(Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;

    TPDFsFpgReportTemplate that = (TPDFsFpgReportTemplate) obj;

    // This compares through super.equalProperties, so fsNodes from the parent is part of this
    // result.
    return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(this.fsFpgs, that.fsFpgs)
        .isEquals();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("TPDFsFpgReportTemplate{");
    if (this.fsFpgs != null) {
      sb.append("fsFpgs='").append(this.fsFpgs).append('\'');
    }
    sb.append('}');
    // For example, with fsFpgs "1,2" the output starts TPDFsFpgReportTemplate{fsFpgs='1,2'} and
    // continues directly with TPDFsReportTemplate{...} from the parent.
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
    final TPDFsFpgReportTemplate deserializedObject = JsonUtils.deserializerMapper
        .readValue(jsonEquivalent, TPDFsFpgReportTemplate.class);
    // Java picks the most specific overload here, setBaseProperties(TPDFsFpgReportTemplate), so
    // fsFpgs is restored along with the inherited fields.
    setBaseProperties(deserializedObject);
  }

  /**
   * This overloads rather than overrides the parent method, because the parameter type differs. A
   * call whose argument is typed as TPDFsReportTemplate reaches the parent version, which leaves
   * fsFpgs unchanged.
   */
  public void setBaseProperties(TPDFsFpgReportTemplate reportTemplate) {
    this.fsFpgs = reportTemplate.fsFpgs;
    super.setBaseProperties(reportTemplate);
  }
}
