/*
 * Adds three text filters for PD ids, disk types and disk speeds to the base alert template, and
 * extends equality and hashing to include them.
 */
package com.zennoro.inform.data.sysreporter.alerts.templates;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDPDAlertTemplate extends TPDAlertTemplate {
    private static final long serialVersionUID = 1L;


    // Ids of PDs
    private String pdIds;
    // Drive types
    private String diskTypes;
    /**
     * Held as one String like the other two filters; nothing here splits or checks it.
     */
    private String diskSpeeds;


    public String getPdIds() {
        return pdIds;
    }

    public void setPdIds(String pdIds) {
        this.pdIds = pdIds;
    }

    public String getDiskTypes() {
        return diskTypes;
    }

    /**
     * The whole diskTypes value is replaced by the singular-named argument.
     */
    public void setDiskTypes(String diskType) {
        this.diskTypes = diskType;
    }

    public String getDiskSpeeds() {
        return diskSpeeds;
    }

    public void setDiskSpeeds(String diskSpeeds) {
        this.diskSpeeds = diskSpeeds;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final TPDPDAlertTemplate that = (TPDPDAlertTemplate) obj;

        // The base template's comparison runs first, including its getClass check and all
        // inherited fields, before the three filter strings are compared.
        return new EqualsBuilder().appendSuper(super.equals(that))
                .append(pdIds, that.pdIds)
                .append(diskTypes, that.diskTypes)
                .append(diskSpeeds, that.diskSpeeds)
                .isEquals();
    }

    @Override
    public boolean equalProperties(Object obj) {
        return equals(obj);
    }

    @Override
    public int hashCode() {

        // Covers the same three filters as equals, on top of the base hash.
        return Objects.hash(super.hashCode(),
                pdIds,
                diskTypes,
                diskSpeeds);
    }

}
