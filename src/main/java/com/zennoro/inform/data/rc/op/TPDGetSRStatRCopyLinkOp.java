/*
 * Request object for a system-reporter statistics query on remote-copy links. It adds one optional
 * filter, a list of target names as plain strings, to the inherited query state and names
 * TPDSysReporterStatRCopyLink as the result type. toString, equals and hashCode all combine that
 * list with the superclass state.
 */
package com.zennoro.inform.data.rc.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.rc.TPDSysReporterStatRCopyLink;
import com.zennoro.inform.data.sysreporter.op.TPDGetSRStatOp;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPDGetSRStatRCopyLinkOp extends TPDGetSRStatOp {
    private static final long serialVersionUID = -4218276026723606294L;

    /**
     * The list of targets for resource filtering
     */
    private List<String> targetFilterList;

    public TPDGetSRStatRCopyLinkOp() {
        // The operation name is fixed at construction and not changed elsewhere in this class.
        this.setName("GetSRStatRCopy");

    }

    public List<String> getTargetFilterList() {
        return targetFilterList;
    }

    public void setTargetFilterList(List<String> targetFilterList) {
        this.targetFilterList = targetFilterList;
    }

    @Override
    public Class<? extends TPDBaseObject> getResultDataType() {
        return TPDSysReporterStatRCopyLink.class;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder("TPDGetSRStatRCopyLinkOp{");
        // With no filter set the braces stay empty, giving "TPDGetSRStatRCopyLinkOp{}" followed by
        // the superclass text.
        if (targetFilterList != null) {
            sb.append("number of targets=").append(targetFilterList.size());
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
        if (o.getClass() != this.getClass()) {
            // An exact class check rather than instanceof keeps subclass instances unequal to this
            // class.
            return false;
        }

        TPDGetSRStatRCopyLinkOp rhs = (TPDGetSRStatRCopyLinkOp) o;
        // A null filter list equals only another null list; otherwise the lists must hold equal
        // elements in the same order.
        return new EqualsBuilder().appendSuper(super.equals(rhs)).append(targetFilterList, rhs.targetFilterList).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals so equal requests hash alike.
        return Objects.hash(super.hashCode(), targetFilterList);
    }
}
