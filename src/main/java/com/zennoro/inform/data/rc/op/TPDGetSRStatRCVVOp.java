/*
 * Request object for a system-reporter query on remote-copy volume statistics. It carries five
 * optional filter lists (volumes, volume-set names, remote-copy modes, targets and groups) and
 * names TPDSysReporterRCVVStats as the type of the result. The constructor fixes the operation
 * name. toString, equals and hashCode each combine the five lists with the superclass state, so
 * two requests match only when their filters and inherited fields match.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.rc.TPDRemoteCopyGroup;
import com.zennoro.inform.data.rc.TPDRemoteCopyTarget;
import com.zennoro.inform.data.rc.TPDSysReporterRCVVStats;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterOp;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPDGetSRStatRCVVOp extends TPDSysReporterOp {
    private static final long serialVersionUID = 3819871333631731362L;

    /**
     * Every filter list is null until its setter is called; toString skips null lists, while
     * equals and hashCode treat null as its own value, distinct from an empty list.
     */
    private List<TPDVolume> volumesFilterList;

    private List<String> volumeSetsFilterList;

    private List<TPDRemoteCopyMode> modesFilterList;

    private List<TPDRemoteCopyTarget> targetsFilterList;

    private List<TPDRemoteCopyGroup> groupsFilterList;

    public TPDGetSRStatRCVVOp() {
        // The operation name is fixed for every instance; nothing in this class changes it
        // afterwards.
        this.setName("GetSRStatRCVV");
    }

    public List<TPDVolume> getVolumesFilterList() {
        return volumesFilterList;
    }

    public void setVolumesFilterList(List<TPDVolume> volumesFilterList) {
        this.volumesFilterList = volumesFilterList;
    }

    public List<String> getVolumeSetsFilterList() {
        return volumeSetsFilterList;
    }

    public void setVolumeSetsFilterList(List<String> volumeSetsFilterList) {
        this.volumeSetsFilterList = volumeSetsFilterList;
    }

    public List<TPDRemoteCopyTarget> getTargetsFilterList() {
        return targetsFilterList;
    }

    public void setTargetsFilterList(List<TPDRemoteCopyTarget> targetsFilterList) {
        this.targetsFilterList = targetsFilterList;
    }

    public List<TPDRemoteCopyGroup> getGroupsFilterList() {
        return groupsFilterList;
    }

    public void setGroupsFilterList(List<TPDRemoteCopyGroup> groupsFilterList) {
        this.groupsFilterList = groupsFilterList;
    }

    public List<TPDRemoteCopyMode> getModesFilterList() {
        return modesFilterList;
    }

    public void setModesFilterList(List<TPDRemoteCopyMode> modesFilterList) {
        this.modesFilterList = modesFilterList;
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType() {
        // Callers read this to learn which TPDBaseObject subtype the query's result data will be.
        return TPDSysReporterRCVVStats.class;
    }

    @Override
    public String toString() {
        // Only lists that are set are reported, and only by size, so list contents never appear in
        // the text; for example, with only a two-element modes list set the text begins
        // "TPDGetSRStatRCVVOp{, number of modes=2}".
        StringBuilder sb = new StringBuilder("TPDGetSRStatRCVVOp{");
        if (volumesFilterList != null) {
            sb.append("number of volumes=").append(volumesFilterList.size());
        }
        if (volumeSetsFilterList != null) {
            sb.append(", number of volumeSets=").append(volumeSetsFilterList.size());
        }
        if (modesFilterList != null) {
            sb.append(", number of modes=").append(modesFilterList.size());
        }
        if (targetsFilterList != null) {
            sb.append(", number of targets=").append(targetsFilterList.size());
        }
        if (groupsFilterList != null) {
            sb.append(", number of groups=").append(groupsFilterList.size());
        }
        sb.append('}');
        // The superclass text follows the closing brace rather than sitting inside it.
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
        // An exact class check, not instanceof, so a subclass instance never equals an instance of
        // this class and equality stays symmetric.
        if (o.getClass() != this.getClass()) {
            return false;
        }

        TPDGetSRStatRCVVOp rhs = (TPDGetSRStatRCVVOp) o;
        // appendSuper folds in the inherited equality first; each list is then compared with its
        // own equals, so element order counts and a null list equals only another null list.
        return new EqualsBuilder().appendSuper(super.equals(rhs)).append(volumesFilterList, rhs.volumesFilterList)
        .append(volumeSetsFilterList, rhs.volumeSetsFilterList).append(modesFilterList, rhs.modesFilterList).append(targetsFilterList, rhs.targetsFilterList)
        .append(groupsFilterList, rhs.groupsFilterList).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping equal objects at equal hash codes;
        // Objects.hash accepts null entries.
        return Objects.hash(super.hashCode(), volumesFilterList, volumeSetsFilterList, modesFilterList, targetsFilterList, groupsFilterList);
    }
}
