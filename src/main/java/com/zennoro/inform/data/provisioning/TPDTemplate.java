/*
 * Describes a template through its type, a description, a read-only flag for system options, and
 * eight optional property values of number, translated or string kind. The class is a plain bean
 * with setters and getters. equalProperties checks the base-class properties first, then each
 * field in declaration order, and stops at the first difference. Jackson records the concrete
 * class in "@class" so that the stored class is recreated on reading.
 */
package com.zennoro.inform.data.provisioning;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.zennoro.inform.data.base.TPDNoStateNoIdBaseObject;
import com.zennoro.inform.data.util.TPDCompareUtil;

import java.util.Objects;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.CLASS,
    include = JsonTypeInfo.As.PROPERTY,
    property = "@class")
public class TPDTemplate extends TPDNoStateNoIdBaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to UNKNOWN rather than null. equalProperties compares it by identity, which is
     * exact for enum constants and still works if setType(null) was called.
     */
    private TPDTemplateType type = TPDTemplateType.UNKNOWN;
    private String description = null;
    /**
     * Compared as a plain boolean in equalProperties; it stays false until
     * setSysOptionsReadOnly(true) is called.
     */
    private boolean sysOptionsReadOnly = false;
    
    // properties
    private TPDTemplateValueNumber raidProp = null;
    /**
     * These properties, like raidProp above, are null until set, and each setter stores the given
     * reference. Each property is compared through TPDCompareUtil.equalProperties rather than
     * equals.
     */
    private TPDTemplateValueNumber setSizeProp = null;
    private TPDTemplateValueXlat availabilityProp = null;
    private TPDTemplateValueNumber stepSizeProp = null;
    private TPDTemplateValueNumber rowSizeProp = null;
    private TPDTemplateValueXlat prefChunkletsProp = null;
    private TPDTemplateValueString diskPatternProp = null;
    private TPDTemplateValueString domainProp = null;

    /**
     * Relies on the base class's no-argument constructor, while the other form passes UID and
     * parentUID up.
     */
    public TPDTemplate() {
    }

    public TPDTemplate(String UID, String parentUID) {
        super(UID, parentUID);
    }

    public void setType(TPDTemplateType type) {
        this.type = type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSysOptionsReadOnly(boolean sysOptionsReadOnly) {
        this.sysOptionsReadOnly = sysOptionsReadOnly;
    }

    public void setRaidProp(TPDTemplateValueNumber raidProp) {
        this.raidProp = raidProp;
    }

    public void setSetSizeProp(TPDTemplateValueNumber setSizeProp) {
        this.setSizeProp = setSizeProp;
    }

    public void setAvailabilityProp(TPDTemplateValueXlat availabilityProp) {
        this.availabilityProp = availabilityProp;
    }

    public void setStepSizeProp(TPDTemplateValueNumber stepSizeProp) {
        this.stepSizeProp = stepSizeProp;
    }

    public void setRowSizeProp(TPDTemplateValueNumber rowSizeProp) {
        this.rowSizeProp = rowSizeProp;
    }

    public void setPrefChunkletsProp(TPDTemplateValueXlat prefChunkletsProp) {
        this.prefChunkletsProp = prefChunkletsProp;
    }

    public void setDiskPatternProp(TPDTemplateValueString diskPatternProp) {
        this.diskPatternProp = diskPatternProp;
    }

    public void setDomainProp(TPDTemplateValueString domainProp) {
        this.domainProp = domainProp;
    }

    public TPDTemplateType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSysOptionsReadOnly() {
        return sysOptionsReadOnly;
    }
    
    public TPDTemplateValueNumber getRaidProp() {
        return raidProp;
    }

    public TPDTemplateValueNumber getSetSizeProp() {
        return setSizeProp;
    }

    public TPDTemplateValueXlat getAvailabilityProp() {
        return availabilityProp;
    }

    public TPDTemplateValueNumber getStepSizeProp() {
        return stepSizeProp;
    }

    public TPDTemplateValueNumber getRowSizeProp() {
        return rowSizeProp;
    }

    public TPDTemplateValueXlat getPrefChunkletsProp() {
        return prefChunkletsProp;
    }

    public TPDTemplateValueString getDiskPatternProp() {
        return diskPatternProp;
    }

    public TPDTemplateValueString getDomainProp() {
        return domainProp;
    }
    
    @Override
    public boolean equalProperties(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TPDTemplate)) {
            return false;
        }
        // Base-class properties are checked before the cast, so a mismatch there returns false
        // without touching this class's fields.
        if (!super.equalProperties(obj)) {
            return false;
        }
        TPDTemplate other = (TPDTemplate) obj;

        // Enum constants are singletons, so == compares the types exactly.
        if (this.type != other.type) {
            return false;
        }
        // Objects.equals treats two null descriptions as equal, and a null against text as
        // unequal.
        if (!Objects.equals(this.description, other.description)) {
            return false;
        }
        if (this.sysOptionsReadOnly != other.sysOptionsReadOnly) {
            return false;
        }
        // Property wrappers are compared by TPDCompareUtil.equalProperties, the same helper used
        // for every property below.
        if (!TPDCompareUtil.equalProperties(this.raidProp,
                                            other.raidProp)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.setSizeProp,
                                            other.setSizeProp)) {
            return false;
        }
        // availabilityProp and prefChunkletsProp hold translated values and the others hold
        // numbers or strings, but all go through the same helper.
        if (!TPDCompareUtil.equalProperties(this.availabilityProp,
                                            other.availabilityProp)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.stepSizeProp,
                                            other.stepSizeProp)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.rowSizeProp,
                                            other.rowSizeProp)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.prefChunkletsProp,
                                            other.prefChunkletsProp)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.diskPatternProp,
                                            other.diskPatternProp)) {
            return false;
        }
        if (!TPDCompareUtil.equalProperties(this.domainProp,
                                            other.domainProp)) {
            return false;
        }
        // Reached only when all eleven fields and the base properties match.
        return true;
    }
}
