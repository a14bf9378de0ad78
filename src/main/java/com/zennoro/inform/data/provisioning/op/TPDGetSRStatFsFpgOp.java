/*
 * Carries the request for system-reporter file-system and file-provisioning-group statistics,
 * narrowed by an optional node list and file-provisioning-group list, and names
 * TPDSysReporterFsFpgStats as its result type. The constructor fixes the op name, and equals and
 * hashCode cover both lists plus the superclass state.
 */
package com.zennoro.inform.data.provisioning.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.file.TPDFileStoragePool;
import com.zennoro.inform.data.provisioning.TPDSysReporterFsFpgStats;
import com.zennoro.inform.data.sysreporter.op.TPDSysReporterOp;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * SRStatFsFpg op
 */
public class TPDGetSRStatFsFpgOp extends TPDSysReporterOp {

    private static final long serialVersionUID = 3312655610456420175L;
    /**
     * Either list may stay null; toString then leaves out its count.
     */
    private List<Integer> nodeList;
    private List<TPDFileStoragePool> fileProvisioningGroupList;

    public TPDGetSRStatFsFpgOp() {
        super();
        // The name is set here, so a no-argument instance already has it without any further
        // setter call.
        setName("GetSRStatFsFpg");
    }

    public List<Integer> getNodeList() {
        return nodeList;
    }

    public void setNodeList(List<Integer> nodeList) {
        this.nodeList = nodeList;
    }

    public List<TPDFileStoragePool> getFileProvisioningGroupList() {
        return fileProvisioningGroupList;
    }

    public void setFileProvisioningGroupList(List<TPDFileStoragePool> fileProvisioningGroupList) {
        this.fileProvisioningGroupList = fileProvisioningGroupList;
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType() {
        return TPDSysReporterFsFpgStats.class;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("TPDGetSRStatFsFpgOp{");
        if (nodeList != null) {
            // Only sizes are printed, not elements; for example, two nodes and a null group list
            // give "TPDGetSRStatFsFpgOp{ number of nodes=2}" followed by the superclass text.
            sb.append(" number of nodes=").append(nodeList.size());
        }
        if (fileProvisioningGroupList != null) {
            sb.append(", number of fileProvisioningGroups=").append(fileProvisioningGroupList.size());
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
        // An exact class match is required, so an instance of a subclass never equals this class.
        if (o.getClass() != getClass()) {
            return false;
        }
        TPDGetSRStatFsFpgOp rhs = (TPDGetSRStatFsFpgOp) o;
        // The lists are compared with List.equals, so element order matters and two null lists
        // count as equal.
        return new EqualsBuilder()
                .appendSuper(super.equals(rhs))
                .append(nodeList, rhs.nodeList)
                .append(fileProvisioningGroupList, rhs.fileProvisioningGroupList)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping the two consistent.
        return Objects.hash(super.hashCode(), nodeList, fileProvisioningGroupList);
    }
}
