/*
 * Holds a four-part key made of component category, component, sub-component and report category.
 * The key is filled by setters, passed in directly, or copied from a TPDPerformanceReportTemplate.
 * Equality and hashing both cover all four fields, so keys with the same values match and give the
 * same getUID string. Serialization writes the key as one JSON string with writeUTF. Reading
 * parses that JSON into a new instance and copies its fields onto this one through
 * setBaseProperties.
 */
package com.zennoro.inform.data.sysreporter.templates;

import com.zennoro.inform.data.base.TPDPersistedBaseObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class ComponentCategoryID implements TPDPersistedBaseObject {
    private static final long serialVersionUID = 1L;

    private String componentCategory;
    private String component;
    private String subComponent;
    private String reportCategory;

    /**
     * Leaves all four fields null until setters or readExternal fill them.
     */
    public ComponentCategoryID() {
    }

    public ComponentCategoryID(String componentCategory, String component, String subComponent, String reportCategory) {
        this.componentCategory = componentCategory;
        this.component = component;
        this.subComponent = subComponent;
        this.reportCategory = reportCategory;
    }

    /**
     * Copies the template's component name and sub-component name into component and subComponent;
     * the other two fields keep their names.
     */
    public ComponentCategoryID(TPDPerformanceReportTemplate reportTemplate) {
        this.componentCategory = reportTemplate.getComponentCategory();
        this.component = reportTemplate.getComponentName();
        this.subComponent = reportTemplate.getSubComponentName();
        this.reportCategory = reportTemplate.getReportCategory();
    }

    public String getComponentCategory() {
        return componentCategory;
    }

    public void setComponentCategory(String componentCategory) {
        this.componentCategory = componentCategory;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getSubComponent() {
        return subComponent;
    }

    public void setSubComponent(String subComponent) {
        this.subComponent = subComponent;
    }

    public String getReportCategory() {
        return reportCategory;
    }

    public void setReportCategory(String reportCategory) {
        this.reportCategory = reportCategory;
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentCategory, component, subComponent, reportCategory);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ComponentCategoryID that = (ComponentCategoryID) obj;
        return new EqualsBuilder().append(componentCategory, that.componentCategory)
                .append(component, that.component)
                .append(subComponent, that.subComponent)
                .append(reportCategory, that.reportCategory).isEquals();
    }

    @Override
    public String toString() {
        // Joins the parts with colons and leaves out the sub-component when it is null. So ("cat",
        // "comp", null, "rep") gives "cat:comp:rep", and with sub-component "sub" it gives
        // "cat:comp:sub:rep". A null in any other part prints as the text null.
        StringBuilder componentCategoryID = new StringBuilder();
        componentCategoryID.append(componentCategory).append(":").append(component);
        if (subComponent != null) {
            componentCategoryID.append(":").append(subComponent);
        }
        componentCategoryID.append(":").append(reportCategory);
        return componentCategoryID.toString();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The whole key goes out as one writeUTF string, so readExternal must read it back with a
        // single readUTF.
        String jsonEquivalent = JsonUtils.serializerMapper.writeValueAsString(this);
        out.writeUTF(jsonEquivalent);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        String jsonEquivalent = in.readUTF();
        ComponentCategoryID deserializedObject = JsonUtils.deserializerMapper.readValue(jsonEquivalent,
                ComponentCategoryID.class);
        // readExternal has to fill this instance rather than return a new one, so the parsed
        // copy's fields are moved across.
        setBaseProperties(deserializedObject);
    }

    public void setBaseProperties(ComponentCategoryID componentCategoryID) {
        this.component = componentCategoryID.component;
        this.subComponent = componentCategoryID.subComponent;
        this.componentCategory = componentCategoryID.componentCategory;
        this.reportCategory = componentCategoryID.reportCategory;
    }

    @Override
    public String getUID() {
        // Built from hashCode, so equal keys always share a UID.
        return Integer.toString(hashCode());
    }
}
