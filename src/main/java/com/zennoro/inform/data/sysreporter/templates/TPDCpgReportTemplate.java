/*
 * Report template for CPG space reports, run on a node with the srcpgspace command. It adds three
 * comma-separated filters: CPG names, disk types and RAID types. Equality and toString cover the
 * three filters before the parent's state. It has no setBaseProperties of its own. Instead,
 * readExternal parses the JSON from JsonUtils into a new instance, lets the parent copy the shared
 * fields, and then copies the three filters directly.
 */
package com.zennoro.inform.data.sysreporter.templates;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDCpgReportTemplate extends TPDPerformanceReportTemplate {
    private static final long serialVersionUID = 1L;
    private String cpgs;
    private String diskTypes;
    private String raidTypes;

    public String getCpgs() {
        return cpgs;
    }

    public void setCpgs(String cpgs) {
        this.cpgs = cpgs;
    }

    public String getDiskTypes() {
        return diskTypes;
    }

    public void setDiskTypes(String diskTypes) {
        this.diskTypes = diskTypes;
    }

    public String getRaidTypes() {
        return raidTypes;
    }

    public void setRaidTypes(String raidTypes) {
        this.raidTypes = raidTypes;
    }

    @Override
    public String getOnNodeSrCommand() {
        return "srcpgspace";
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        TPDCpgReportTemplate that = (TPDCpgReportTemplate) obj;
        // Compares the superclass fields first, then the three filter strings.
        return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(cpgs, that.cpgs).append(diskTypes, that.diskTypes).append(raidTypes, that
                .raidTypes).isEquals();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDCpgReportTemplate{");
        if (cpgs != null) {
            // Prints the number of CPGs, not the names: "a,b,c" gives 3, an empty string gives 1,
            // and trailing commas add nothing, so "a,b," gives 2.
            sb.append("number of cpgs='").append(cpgs.split(",").length).append('\'');
        }
        if (diskTypes != null) {
            sb.append(", diskTypes='").append(diskTypes).append('\'');
        }
        if (raidTypes != null) {
            sb.append(", raidTypes='").append(raidTypes).append('\'');
        }
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
        JsonUtils.writeJson(out, jsonEquivalent);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        String jsonEquivalent = JsonUtils.readJson(in);
        TPDCpgReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
                TPDCpgReportTemplate.class);
        // The parent copies the shared fields; the three filters below are copied here because no
        // setBaseProperties in this class handles them.
        super.setBaseProperties(deserializedObject);
        this.cpgs = deserializedObject.cpgs;
        this.diskTypes = deserializedObject.diskTypes;
        this.raidTypes = deserializedObject.raidTypes;
    }
}
