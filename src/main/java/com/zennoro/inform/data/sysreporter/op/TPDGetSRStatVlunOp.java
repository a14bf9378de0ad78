/*
 * Holds the filters for a VLUN statistics query: volumes, VLUNs, hosts, vvset and host set names,
 * ports, virtual machines, VM hosts and storage containers. Each filter is an optional list,
 * stored as given. The constructor names the op GetSRStatVlun. Every getter except the VM one
 * returns the stored list itself; the VM getter instead builds quoted names from the stored VM
 * objects. toString reports only the count of each non-null list, and equals and hashCode use all
 * nine lists together with the parent's state.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.host.TPDHost;
import com.zennoro.inform.data.port.TPDPort;
import com.zennoro.inform.data.provisioning.TPDVlun;
import com.zennoro.inform.data.provisioning.TPDVolume;
import com.zennoro.inform.data.vvol.TPDStorageContainer;
import com.zennoro.inform.data.vvol.TPDVirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPDGetSRStatVlunOp extends TPDGetSRStatOp {

    private static final long serialVersionUID = -4809115481531059058L;
    private List<TPDVolume> vvFilterList;
    private List<TPDVlun> lunFilterList;
    private List<TPDHost> hostFilterList;
    private List<String> vvSetFilterList;
    private List<String> hostSetFilterList;
    private List<TPDPort> portFilterList;
    /**
     * Kept as VM objects. Only getVmFilterList turns them into quoted name strings; equals,
     * hashCode and toString all work on the objects.
     */
    private List<TPDVirtualMachine> vmFilterList;
    private List<TPDHost> vmHostFilterList;
    private List<TPDStorageContainer> vvolSCFilterList;

    public TPDGetSRStatVlunOp() {
        super();
        this.setName("GetSRStatVlun");
    }

    public List<TPDVolume> getVvFilterList() {
        return vvFilterList;
    }

    public void setVvFilterList(List<TPDVolume> vvs) {
        this.vvFilterList = vvs;
    }

    public List<TPDVlun> getLunFilterList() {
        return lunFilterList;
    }

    public void setLunFilterList(List<TPDVlun> luns) {
        this.lunFilterList = luns;
    }

    public List<TPDHost> getHostFilterList() {
        return hostFilterList;
    }

    public void setHostFilterList(List<TPDHost> hosts) {
        this.hostFilterList = hosts;
    }

    public List<String> getVvSetFilterList() {
        return vvSetFilterList;
    }

    public void setVvSetFilterList(List<String> vvSetFilterList) {
        this.vvSetFilterList = vvSetFilterList;
    }

    public List<String> getHostSetFilterList() {
        return hostSetFilterList;
    }

    public void setHostSetFilterList(List<String> hostSetFilterList) {
        this.hostSetFilterList = hostSetFilterList;
    }

    public List<TPDPort> getPortFilterList() {
        return portFilterList;
    }

    public void setPortFilterList(List<TPDPort> portFilterList) {
        this.portFilterList = portFilterList;
    }

    /**
     * Returns a new list of VM names, each wrapped in single quotes, for example a VM named vm1
     * becomes 'vm1'. The stored list is not returned, so edits to the result don't affect this op.
     * A null VM list gives null, like the other getters; an empty one gives an empty list.
     */
    public List<String> getVmFilterList() {
        if (vmFilterList == null) {
            return null;
        }
        List<String> vmList = new ArrayList<>();
        for (TPDVirtualMachine vm : vmFilterList) {
            // Each name is quoted on its own. If a VM's getName returns null, the entry becomes
            // the text 'null', because StringBuilder appends null that way.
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

    public List<TPDHost> getVmHostFilterList() {
        return vmHostFilterList;
    }

    public void setVmHostFilterList(List<TPDHost> vmHostFilterList) {
        this.vmHostFilterList = vmHostFilterList;
    }

    public List<TPDStorageContainer> getVvolSCFilterList() {
        return vvolSCFilterList;
    }

    public void setVvolSCFilterList(List<TPDStorageContainer> vvolSCFilterList) {
        this.vvolSCFilterList = vvolSCFilterList;
    }

    /**
     * Counts appear in a fixed field order, with VM hosts before VMs, and only for lists that are
     * set. With three volumes and one port it gives TPDGetSRStatVlunOp{number of volumes=3, number
     * of ports=1} followed by the parent's text.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDGetSRStatVlunOp{");

        if (this.vvFilterList != null) {
            sb.append("number of volumes=").append(this.vvFilterList.size());
        }
        if (this.lunFilterList != null) {
            sb.append(", number of luns=").append(this.lunFilterList.size());
        }
        if (this.hostFilterList != null) {
            sb.append(", number of hosts=").append(this.hostFilterList.size());
        }
        if (this.vvSetFilterList != null) {
            sb.append(", number of vvSets=").append(this.vvSetFilterList.size());
        }
        if (this.hostSetFilterList != null) {
            sb.append(", number of hostSets=").append(this.hostSetFilterList.size());
        }
        if (this.portFilterList != null) {
            sb.append(", number of ports=").append(this.portFilterList.size());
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
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields as equals, plus the parent hash. A new filter field has to
        // be added here, in equals and in toString to keep the three in step.
        return Objects.hash(super.hashCode(), vvFilterList, lunFilterList, hostFilterList, vvSetFilterList, hostSetFilterList, portFilterList, vmHostFilterList, vmFilterList, vvolSCFilterList);
    }

    @Override
    public boolean equals(Object o) {

        if (o == null) {
            return false;
        }

        if (o == this) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never compares equal to this
        // class.
        if (o.getClass() != getClass()) {
            return false;
        }

        TPDGetSRStatVlunOp rhs = (TPDGetSRStatVlunOp) o;
        // Compares the stored VM objects through their own equals, not the quoted names that
        // getVmFilterList builds. Every list is compared in order.
        return new EqualsBuilder().appendSuper(super.equals(rhs))
                .append(this.vvFilterList, rhs.vvFilterList)
                .append(this.lunFilterList, rhs.lunFilterList)
                .append(this.hostFilterList, rhs.hostFilterList)
                .append(this.vvSetFilterList, rhs.vvSetFilterList)
                .append(this.hostSetFilterList, rhs.hostSetFilterList)
                .append(this.portFilterList, rhs.portFilterList)
                .append(this.vmHostFilterList, rhs.vmHostFilterList)
                .append(this.vmFilterList, rhs.vmFilterList)
                .append(this.vvolSCFilterList, rhs.vvolSCFilterList)
                .isEquals();
    }

}
