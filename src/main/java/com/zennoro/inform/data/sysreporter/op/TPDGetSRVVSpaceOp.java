/*
 * Gathers the filters for a volume space query whose rows are TPDSysReporterVVSpace. The filters
 * are volumes, user and snapshot CPGs, provisioning types, vvset names, VMs, VM hosts, storage
 * containers, vvol states and one compression value. The constructor names the op GetSRVVSpace,
 * and each field has its own getter and setter, with lists stored by reference. The VM getter is
 * the exception: it returns quoted VM names built from the stored objects. toString, equals and
 * hashCode each use all ten fields and chain to the parent.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.provisioning.TPDCpg;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.sysreporter.TPDSysReporterVVSpace;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPDGetSRVVSpaceOp extends TPDSysReporterOp {

    private static final long serialVersionUID = 7611850574572490148L;
    private List<TPDVolume> filterVolumes;
    /**
     * User and snapshot CPG filters are separate lists with separate accessors, so setting one
     * leaves the other unchanged.
     */
    private List<TPDCpg> filterUsrCpg;
    private List<TPDCpg> filterSnapCpg;
    private List<TPDSysReporterProvType> filterProvTypes;
    private List<String> filterVVSets;
    private List<TPDVirtualMachine> vmFilterList;
    private List<TPDHost> vmHostFilterList;
    private List<TPDStorageContainer> vvolSCFilterList;
    private List<TPDSysReporterVvolState> vvolState;
    /**
     * A single value rather than a list. Null means no compression filter, and toString then
     * leaves it out.
     */
    private TPDSysReporterCompression compression;

    public TPDGetSRVVSpaceOp() {
        super();
        this.setName("GetSRVVSpace");
    }

    /**
     * Accessor names differ from field names: getVvFilterList reads filterVolumes. The CPG,
     * provisioning type and vvset accessors likewise read filterUsrCpg, filterSnapCpg,
     * filterProvTypes and filterVVSets.
     */
    public List<TPDVolume> getVvFilterList() {
        return filterVolumes;
    }

    public void setVvFilterList(List<TPDVolume> vvs) {
        this.filterVolumes = vvs;
    }

    public List<TPDCpg> getUsrCpgFilterList() {
        return filterUsrCpg;
    }

    public void setUsrCpgFilterList(List<TPDCpg> cpgs) {
        this.filterUsrCpg = cpgs;
    }

    public List<TPDSysReporterProvType> getProvTypeFilterList() {
        return filterProvTypes;
    }

    public void setProvTypeFilterList(List<TPDSysReporterProvType> filterProvTypes) {
        this.filterProvTypes = filterProvTypes;
    }

    public List<TPDHost> getVmHostFilterList() {
        return vmHostFilterList;
    }

    public void setVmHostFilterList(List<TPDHost> vmHostFilterList) {
        this.vmHostFilterList = vmHostFilterList;
    }

    /**
     * Builds a fresh list of quoted VM names, such as 'vm1', each time it is called. It gives
     * null if no VM list was set; an empty list gives an empty result.
     */
    public List<String> getVmFilterList() {
        if (vmFilterList == null) {
            return null;
        }
        List<String> vmList = new ArrayList<>();
        for (TPDVirtualMachine vm : vmFilterList) {
            // Each VM gets its own quotes, so VMs vm1 and vm2 become two separate entries, 'vm1'
            // and 'vm2', not one joined string.
            StringBuilder vmFilterBuilder = new StringBuilder();
            vmFilterBuilder.append("'");
            vmFilterBuilder.append(vm.getName());
            vmFilterBuilder.append("'");
            vmList.add(vmFilterBuilder.toString());
        }
        return vmList;
    }

    public void setVmFilterList(List<TPDVirtualMachine> vmFilterList) {
        this.vmFilterList = vmFilterList;
    }

    public List<TPDStorageContainer> getVvolSCFilterList() {
        return vvolSCFilterList;
    }

    public void setVvolSCFilterList(List<TPDStorageContainer> vvolSCFilterList) {
        this.vvolSCFilterList = vvolSCFilterList;
    }

    public List<TPDSysReporterVvolState> getVvolState() {
        return vvolState;
    }

    public void setVvolState(List<TPDSysReporterVvolState> vvolState) {
        this.vvolState = vvolState;
    }

    public TPDSysReporterCompression getCompression() {
        return compression;
    }

    public void setCompression(TPDSysReporterCompression compression) {
        this.compression = compression;
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType() {
        return TPDSysReporterVVSpace.class;
    }

    public List<TPDCpg> getSnapCpgFilterList() {
        return filterSnapCpg;
    }

    public void setSnapCpgFilterList(List<TPDCpg> cpgs) {
        this.filterSnapCpg = cpgs;
    }

    public List<String> getVvSetFilterList() {
        return filterVVSets;
    }

    public void setVvSetFilterList(List<String> vvsets) {
        this.filterVVSets = vvsets;
    }

    /**
     * Lists show only as counts, while compression prints its enum name. With two volumes and
     * compression set to Yes it gives TPDGetSRVVSpaceOp{number of volumes=2, Compression state =
     * Yes} followed by the parent's text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDGetSRVVSpaceOp{");

        if (this.filterVolumes != null) {
            sb.append("number of volumes=").append(this.filterVolumes.size());
        }
        if (this.filterUsrCpg != null) {
            sb.append(", number of user cpgs=").append(this.filterUsrCpg.size());
        }
        if (this.filterSnapCpg != null) {
            sb.append(", number of snap cpgs=").append(this.filterSnapCpg.size());
        }
        if (this.filterProvTypes != null) {
            sb.append(", number of prov types=").append(this.filterProvTypes.size());
        }
        if (this.filterVVSets != null) {
            sb.append(", number of vvsets=").append(this.filterVVSets.size());
        }
        if (this.vmHostFilterList != null) {
            sb.append(", number of vmhosts=").append(this.vmHostFilterList.size());
        }
        if (this.vmFilterList != null) {
            sb.append(", number of Vms =").append(this.vmFilterList.size());
        }
        if (this.vvolSCFilterList != null) {
            sb.append(", number of vvolSCs =").append(this.vvolSCFilterList.size());
        }
        if (this.vvolState != null) {
            sb.append(", number of vvolStates  =").append(this.vvolState.size());
        }
        if (this.compression != null) {
            sb.append(", Compression state = ").append(compression);
        }
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, including the raw VM object list, plus
        // the parent hash.
        return Objects.hash(super.hashCode(), filterVolumes, filterUsrCpg, filterSnapCpg, filterProvTypes, filterVVSets, vmFilterList, vmHostFilterList, vvolSCFilterList, vvolState, compression);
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

        TPDGetSRVVSpaceOp rhs = (TPDGetSRVVSpaceOp) o;
        // Compares the stored VM objects, not the quoted names that getVmFilterList builds. Every
        // list is compared in order, and compression is compared by enum constant.
        return new EqualsBuilder().appendSuper(super.equals(rhs))
                .append(this.filterVolumes, rhs.filterVolumes)
                .append(this.filterUsrCpg, rhs.filterUsrCpg)
                .append(this.filterSnapCpg, rhs.filterSnapCpg)
                .append(this.filterProvTypes, rhs.filterProvTypes)
                .append(this.filterVVSets, rhs.filterVVSets)
                .append(this.vmFilterList, rhs.vmFilterList)
                .append(this.vmHostFilterList, rhs.vmHostFilterList)
                .append(this.vvolSCFilterList, rhs.vvolSCFilterList)
                .append(this.vvolState, rhs.vvolState)
                .append(this.compression, rhs.compression)
                .isEquals();
    }
}
