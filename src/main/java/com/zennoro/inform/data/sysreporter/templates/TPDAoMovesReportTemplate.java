/*
 * Adds an isAggregated flag to the AO report template and names sraomoves as its on-node command.
 * Equality, toString and serialization each handle isAggregated first and then defer to
 * TPDAoReportTemplate for the inherited fields. Serialization goes through JsonUtils, which writes
 * the JSON form and reads it back. readExternal parses into a new instance and copies its state
 * onto this one through setBaseProperties, which walks up the class chain.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.array.TPDStorageArray;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDAoMovesReportTemplate extends TPDAoReportTemplate {
    private static final long serialVersionUID = 1L;
    /**
     * Boxed so it can be null, meaning unset; toString leaves it out then, and equality treats two
     * nulls as equal.
     */
    private Boolean isAggregated;

    public Boolean isAggregated() {
        return isAggregated;
    }

    public void setAggregated(Boolean aggregated) {
        isAggregated = aggregated;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        TPDAoMovesReportTemplate that = (TPDAoMovesReportTemplate) obj;
        // Compares the inherited AO fields through the parent, then isAggregated.
        return new EqualsBuilder().appendSuper(super.equalProperties(obj))
                .append(isAggregated, that.isAggregated).isEquals();
    }

    @Override
    public boolean isValidTemplate(TPDStorageArray tpdStorageArray) {
        // Valid only when all three checks pass, tried in the order version, license, AO
        // enablement; evaluation stops at the first that fails.
        return super.validateVersion(tpdStorageArray) &&
                super.isValidSrLicense(tpdStorageArray) &&
                super.isAOEnabled(tpdStorageArray);
    }

    @Override
    public String getOnNodeSrCommand() {
        return "sraomoves";
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDAoMovesReportTemplate{");
        if (isAggregated != null) {
            sb.append("isAggregated='").append(isAggregated).append('\'');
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
        TPDAoMovesReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
                TPDAoMovesReportTemplate.class);
        setBaseProperties(deserializedObject);
    }

    @Override
    public void setBaseProperties(TPDPerformanceReportTemplate reportTemplate) {
        // The cast throws ClassCastException for any other template type; this class's field is
        // copied before the parent copies its own.
        TPDAoMovesReportTemplate aoMovesReportTemplate = (TPDAoMovesReportTemplate) reportTemplate;
        this.isAggregated = aoMovesReportTemplate.isAggregated;
        super.setBaseProperties(reportTemplate);
    }
}
