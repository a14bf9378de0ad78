/*
 * Describes the GetSRHistPd histogram operation, filtered by disk types, specific system disks and
 * disk speeds. The lists are stored by reference, summarised by size in toString, and compared in
 * equals and hashCode on top of the TPDSRHistogramOp state.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.array.TPDSystemDisk;
import com.zennoro.inform.data.base.TPDDevSpeed;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPDGetSRHistPdOp extends TPDSRHistogramOp {
    private static final long serialVersionUID = -2205692458262785029L;

    // List of disk types
    private List<TPDSysReporterDiskType> diskTypes;
    // List of disks filter
    private List<TPDSystemDisk> systemDisksList;
    // List of disk speeds
    private List<TPDDevSpeed> diskSpeeds;

      
    // Getters and setters
    public List<TPDSysReporterDiskType> getDiskTypes() { return diskTypes; }
    public void setDiskTypes(List<TPDSysReporterDiskType> diskTypes) { this.diskTypes = diskTypes; }

    public List<TPDSystemDisk> getSystemDisksList() { return systemDisksList; }
    public void setSystemDisksList(List<TPDSystemDisk> systemDisksList) { this.systemDisksList = systemDisksList; }

    public List<TPDDevSpeed> getDiskSpeeds() { return diskSpeeds; }
    /**
     * Like the other setters, stores the caller's list itself; later changes to it also change
     * this operation's equality and hash.
     */
    public void setDiskSpeeds(List<TPDDevSpeed> diskSpeeds) { this.diskSpeeds = diskSpeeds; }

    // Ctor
    public TPDGetSRHistPdOp() {
        // The constructor fixes the operation name.
        setName("GetSRHistPd");
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDGetSRHistPdOp{");
        // Only non-null lists are reported, each by its size. With 2 disk types, 4 disks and 1
        // speed the text begins "TPDGetSRHistPdOp{number of diskTypes=2, number of disks=4, number
        // of diskSpeeds=1}".
        if(this.diskTypes != null) {
            sb.append("number of diskTypes=").append(this.diskTypes.size());
        }
        if(this.systemDisksList != null) {
            sb.append(", number of disks=").append(this.systemDisksList.size());
        }
        if(this.diskSpeeds != null) {
            sb.append(", number of diskSpeeds=").append(this.diskSpeeds.size());
        }
        sb.append('}');
        // Superclass text follows the closing brace.
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    @SuppressWarnings({"PMD.NPathComplexity", "PMD.SimplifyConditional"})
    public boolean equals(final Object o) {
        // The null check comes before o.getClass() is called, and instances of other classes,
        // subclasses included, are never equal.
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (o.getClass() != getClass()) {
            return false;
        }
        final TPDGetSRHistPdOp rhs = (TPDGetSRHistPdOp) o;

        // Superclass equality comes first, then speeds, types and disks via List.equals. Lists
        // holding the same items in a different order do not match.
        return new EqualsBuilder()
                .appendSuper(super.equals(rhs))
                .append(this.diskSpeeds, rhs.diskSpeeds)
                .append(this.diskTypes, rhs.diskTypes)
                .append(this.systemDisksList, rhs.systemDisksList)
                .isEquals();
    }

    @Override
    public int hashCode() {

        // Hashes the same three lists as equals, keeping equal operations in the same bucket.
        return Objects.hash(super.hashCode(),
                this.diskSpeeds,
                this.diskTypes,
                this.systemDisksList);
    }
}
