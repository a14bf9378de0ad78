/*
 * Describes the GetSRCpgSpace operation: optional filter lists of CPGs, disk types and RAID types,
 * plus the result type TPDSysReporterCpgSpace. The lists are stored by reference, summarised by
 * size in toString, and compared in equals and hashCode.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDRaid;
import com.zennoro.inform.data.sysreporter.TPDSysReporterCpgSpace;
import com.zennoro.inform.data.util.TPDCalculateUtil;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPDGetSRCpgSpaceOp extends TPDSysReporterOp {
    private static final long serialVersionUID = 8075465111600574592L;

    // List of CPGs filter
    private List<TPDCpg> cpgFilterList;
    // List of disk types
    private List<TPDSysReporterDiskType> diskTypes;
    // List of RAID types
    private List<TPDRaid> raidTypes;
      
    // Getters and setters
    public List<TPDCpg> getCpgFilterList() { return cpgFilterList; }
    public void setCpgFilterList(List<TPDCpg> cpgs) { this.cpgFilterList = cpgs; }

    public List<TPDSysReporterDiskType> getDiskType() { return diskTypes; }
    public void setDiskType(List<TPDSysReporterDiskType> diskTypes) { this.diskTypes = diskTypes; }

    public List<TPDRaid> getRaidType() { return raidTypes; }
    /**
     * Converted through TPDCalculateUtil on every call from the current raidTypes list; nothing is
     * cached.
     */
    public List<Integer> getRaidTypeValues() { return TPDCalculateUtil.getRaidTypeValues(this.raidTypes); }
    public void setRaidType(List<TPDRaid> raidTypes) { this.raidTypes = raidTypes; }

    // Ctor
    public TPDGetSRCpgSpaceOp() {
        // The name is set in the constructor, so each new instance already identifies its
        // operation.
        setName("GetSRCpgSpace");
    }
	
    @Override
    public Class<? extends TPDBaseObject> getResultDataType() {
        return TPDSysReporterCpgSpace.class;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDGetSRCpgSpaceOp{");
        // Each list is reported only by its size, and only when non-null. With 3 CPGs, 1 disk type
        // and 2 RAID types the output begins "TPDGetSRCpgSpaceOp{number of cpgs=3, number of
        // diskTypes=1, number of raidTypes=2}".
        if (this.cpgFilterList != null) {
            sb.append("number of cpgs=").append(this.cpgFilterList.size());
        }
        if (this.diskTypes != null) {
            sb.append(", number of diskTypes=").append(this.diskTypes.size());
        }
        if (this.raidTypes != null) {
            sb.append(", number of raidTypes=").append(this.raidTypes.size());
        }
        sb.append('}');
        // The superclass text is appended after the closing brace, not inside it.
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    @SuppressWarnings({"PMD.NPathComplexity", "PMD.SimplifyConditional"})
    public boolean equals(final Object o) {
        // Checking null first allows the later o.getClass() call; identity then short-circuits;
        // differing classes never compare equal.
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (o.getClass() != getClass()) {
            return false;
        }
        final TPDGetSRCpgSpaceOp rhs = (TPDGetSRCpgSpaceOp) o;

        // Superclass equality is folded in first, then the three lists via List.equals, so element
        // order matters and two null lists match.
        return new EqualsBuilder()
                .appendSuper(super.equals(rhs))
                .append(this.cpgFilterList, rhs.cpgFilterList)
                .append(this.diskTypes, rhs.diskTypes)
                .append(this.raidTypes, rhs.raidTypes)
                .isEquals();
    }

    @Override
    public int hashCode() {

        // Hashes the same three lists as equals so equal operations hash alike; the hash changes
        // if a caller mutates a stored list.
        return Objects.hash(super.hashCode(),
                this.cpgFilterList,
                this.diskTypes,
                this.raidTypes);
    }
}
