/*
 * Adds volume-name and VV-set filters, each a single String, to the base alert template, and
 * extends equality and hashing to include them.
 */
package com.zennoro.inform.data.sysreporter.alerts.templates;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDRCVolumeAlertTemplate extends TPDAlertTemplate {
    private static final long serialVersionUID = 1L;


    // List of volume names
    private String volumes;
    // List of VV Sets
    private String vvSets;


    public String getVolumes() {
        return volumes;
    }

    public void setVolumes(String volumes) {
        this.volumes = volumes;
    }

    /**
     * The accessor pair uses the capitalised VVSets form, which bean-style tools map to a property
     * spelled VVSets rather than vvSets.
     */
    public String getVVSets() {
        return vvSets;
    }

    public void setVVSets(String vvSets) {
        this.vvSets = vvSets;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final TPDRCVolumeAlertTemplate that = (TPDRCVolumeAlertTemplate) obj;

        // Runs the inherited comparison first, then the volume and VV-set strings.
        return new EqualsBuilder().appendSuper(super.equals(that))
                .append(volumes, that.volumes)
                .append(vvSets, that.vvSets)
                .isEquals();
    }

    @Override
    public boolean equalProperties(Object obj) {
        return equals(obj);
    }

    @Override
    public int hashCode() {

        // Matches the fields used in equals, keeping hash codes consistent for equal templates.
        return Objects.hash(super.hashCode(),
                volumes,
                vvSets);
    }

}
