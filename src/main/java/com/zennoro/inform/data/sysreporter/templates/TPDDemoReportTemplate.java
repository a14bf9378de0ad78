/*
 * Extends the compare-components template with a demoReport flag. It restores the flag, like its
 * parent's UID list, by parsing the JSON from JsonUtils into a new instance and copying state
 * through setBaseProperties, parent fields first.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class TPDDemoReportTemplate extends TPDCompareComponentsReportTemplate {
    /**
     * A primitive boolean, so it defaults to false and toString always prints it.
     */
    boolean demoReport;

    public boolean getDemoReport() {
        return demoReport;
    }

    public void setDemoReport(boolean demoReport) {
        this.demoReport = demoReport;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDDemoReportTemplate{");
        sb.append("demoReport='").append(demoReport).append('\'');
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        String jsonEquivalent = JsonUtils.readJson(in);
        TPDDemoReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
                TPDDemoReportTemplate.class);
        setBaseProperties(deserializedObject);
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
        JsonUtils.writeJson(out, jsonEquivalent);
    }

    @Override
    public void setBaseProperties(TPDPerformanceReportTemplate reportTemplate) {
        TPDDemoReportTemplate demoReportTemplate = (TPDDemoReportTemplate) reportTemplate;
        // The parent copy restores the shared fields and the UID list before the flag is set.
        super.setBaseProperties(demoReportTemplate);
        this.demoReport = demoReportTemplate.demoReport;
    }
}
