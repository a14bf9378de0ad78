/*
 * A report template that combines other reports, held as a list of their UIDs. It has no on-node
 * command of its own, shown by the empty string from getOnNodeSrCommand. It serializes through
 * JsonUtils like the other templates. It restores its state by copying the parsed instance's
 * parent fields and then the UID list.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.base.TPDPersistedBaseObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TPDCompareComponentsReportTemplate extends TPDPerformanceReportTemplate implements TPDPersistedBaseObject {
    /**
     * Package-private; setBaseProperties assigns the list reference, so the restored object and
     * its source share one list.
     */
    List<String> internalReportUIDs;

    public List<String> getInternalReportUIDs() {
        return internalReportUIDs;
    }

    public void setInternalReportUIDs(List<String> internalReportUIDs) {
        this.internalReportUIDs = internalReportUIDs;
    }

    @Override
    public String getOnNodeSrCommand() {
        return "";
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDCompareComponentsReportTemplate{");
        if (internalReportUIDs != null) {
            // Prints the UIDs comma-joined, so ["a", "b"] shows as internalReportUIDs='a,b'.
            sb.append("internalReportUIDs='").append(StringUtils.join(internalReportUIDs, ',')).append('\'');
        }
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        String jsonEquivalent = JsonUtils.readJson(in);
        TPDCompareComponentsReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
                TPDCompareComponentsReportTemplate.class);
        setBaseProperties(deserializedObject);
    }

    @Override
    public void setBaseProperties(TPDPerformanceReportTemplate reportTemplate) {
        TPDCompareComponentsReportTemplate compareComponentsReportTemplate =
                (TPDCompareComponentsReportTemplate) reportTemplate;
        // The parent copy runs first; TPDDemoReportTemplate calls this method from its own
        // setBaseProperties when restoring.
        super.setBaseProperties(compareComponentsReportTemplate);
        this.internalReportUIDs = compareComponentsReportTemplate.internalReportUIDs;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
        JsonUtils.writeJson(out, jsonEquivalent);
    }
}
