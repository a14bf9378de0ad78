/*
 * Carries an optional list of disk types (FC, NL, SSD) as the filter for a system space query,
 * whose rows are TPDSysReporterSystemSpace. The constructor names the op GetSRSysSpace. toString,
 * equals and hashCode each add the disk type list to the parent's result.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.TPDSysReporterSystemSpace;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPDGetSRSysSpaceOp extends TPDSysReporterOp {

    /**
     * Null means no disk type filter was set. toString then shows an empty brace pair,
     * TPDGetSRSysSpaceOp{}, before the parent's text.
     */
    private List<TPDSysReporterDiskType> diskTypes;

    public List<TPDSysReporterDiskType> getDiskType() {
        return diskTypes;
    }

    public void setDiskType(List<TPDSysReporterDiskType> diskTypes) {
        this.diskTypes = diskTypes;
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType() {
        return TPDSysReporterSystemSpace.class;

    }

    public TPDGetSRSysSpaceOp() {
        super();
        this.setName("GetSRSysSpace");
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDGetSRSysSpaceOp{");

        if (this.diskTypes != null) {
            sb.append("number of diskTypes=").append(this.diskTypes.size());
        }
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }
        if (o.getClass() != getClass()) {
            return false;
        }

        TPDGetSRSysSpaceOp rhs = (TPDGetSRSysSpaceOp) o;
        // An exact class match is checked first. After that, the two disk type lists must hold the
        // same values in the same order, and the parent state must also match.
        return new EqualsBuilder().appendSuper(super.equals(rhs))
                .append(this.diskTypes, rhs.diskTypes)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), diskTypes);
    }
}
