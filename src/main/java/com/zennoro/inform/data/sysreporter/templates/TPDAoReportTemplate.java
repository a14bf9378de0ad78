/*
 * Abstract base for AO report templates that carries four string filters: the AO report category,
 * AO config IDs, the count of selected VV objects, and VV IDs. It adds an AO enablement check
 * against a storage array's license and extends equality, toString and JSON serialization with
 * these fields. Subclasses add their own fields in the same pattern and call up into
 * setBaseProperties and equalProperties here. These in turn call TPDPerformanceReportTemplate, so
 * each level handles only its own state.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.array.TPDStorageArray;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang3.builder.EqualsBuilder;

public abstract class TPDAoReportTemplate extends TPDPerformanceReportTemplate {
    private static final long serialVersionUID = 1L;
    private String aoReportCategory;
    private String aoConfigIDs;
    /**
     * Held as text like the other filters, not as a number.
     */
    private String numberOfVvObjectsSelected;
    private String vvIDs;

    public String getAoReportCategory() {
        return aoReportCategory;
    }

    public void setAoReportCategory(String aoReportCategory) {
        this.aoReportCategory = aoReportCategory;
    }

    public String getAoConfigIDs() {
        return aoConfigIDs;
    }

    public void setAoConfigIDs(String aoConfigIDs) {
        this.aoConfigIDs = aoConfigIDs;
    }

    public String getVvIDs() {
        return vvIDs;
    }

    public void setVvIDs(String vvIDs) {
        this.vvIDs = vvIDs;
    }

    public boolean isAOEnabled(TPDStorageArray tpdStorageArray) {
        // Starts false, so an array with no license is never AO-enabled.
        boolean retVal = false;
        if (tpdStorageArray.getLicense() != null) {
            // Only templates tied to a component license need the license's AO flag; any other
            // template passes as soon as a license is present.
            if (isTiedWithComponentLicense()) {
                retVal = tpdStorageArray.getLicense().isAOEnabled();
            } else {
                retVal = true;
            }
        }
        return retVal;
    }

    @Override
    public boolean equalProperties(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        TPDAoReportTemplate that = (TPDAoReportTemplate) obj;
        // Compares the superclass state first, then the four AO fields.
        return new EqualsBuilder().appendSuper(super.equalProperties(obj)).append(aoConfigIDs, that.aoConfigIDs)
                .append(aoReportCategory, that.aoReportCategory)
                .append(numberOfVvObjectsSelected, that.numberOfVvObjectsSelected)
                .append(vvIDs, that.vvIDs).isEquals();
    }

    @Override
    public String toString() {
        // Each field is printed only when non-null, and this class's part is closed with a brace
        // before the parent's text follows.
        final StringBuilder sb = new StringBuilder("TPDAoReportTemplate{");
        if (aoConfigIDs != null) {
            sb.append("aoConfigIDs='").append(aoConfigIDs).append('\'');
        }
        if (aoReportCategory != null) {
            sb.append(",aoReportCategory='").append(aoReportCategory).append('\'');
        }
        if (numberOfVvObjectsSelected != null) {
            sb.append("numberOfVvObjectsSelected='").append(numberOfVvObjectsSelected).append('\'');
        }
        if (vvIDs != null) {
            sb.append("vvIDs='").append(vvIDs).append('\'');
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
        TPDAoReportTemplate deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
                TPDAoReportTemplate.class);
        setBaseProperties(deserializedObject);
    }

    @Override
    public void setBaseProperties(TPDPerformanceReportTemplate reportTemplate) {
        // Copies the four AO fields and then lets the parent copy the shared ones. A subclass
        // passes its own instance here, which is why the cast to this abstract type succeeds.
        TPDAoReportTemplate aoReportTemplate = (TPDAoReportTemplate) reportTemplate;
        this.aoReportCategory = aoReportTemplate.aoReportCategory;
        this.aoConfigIDs = aoReportTemplate.aoConfigIDs;
        this.numberOfVvObjectsSelected = aoReportTemplate.numberOfVvObjectsSelected;
        this.vvIDs = aoReportTemplate.vvIDs;
        super.setBaseProperties(reportTemplate);
    }

    public String getNumberOfVvObjectsSelected() {
        return numberOfVvObjectsSelected;
    }

    public void setNumberOfVvObjectsSelected(String numberOfVvObjectsSelected) {
        this.numberOfVvObjectsSelected = numberOfVvObjectsSelected;
    }
}
