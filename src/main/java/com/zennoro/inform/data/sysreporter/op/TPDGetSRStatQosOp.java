/*
 * Carries the filters for a QoS statistics query: lists of vvset, domain and system names plus an
 * all-others flag that may be null. The setters store each list as given, and the getters return
 * that same list. The constructor sets the op name to GetSRStatQos, and getResultDataType names
 * TPDSysReporterStatQos as the type of the returned rows. toString, equals and hashCode each
 * combine this class's fields with the parent's result, so the parent's state takes part in all
 * three.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.base.TPDBaseObject;
import com.zennoro.inform.data.sysreporter.TPDSysReporterStatQos;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPDGetSRStatQosOp extends TPDGetSRStatOp {

    private static final long serialVersionUID = 8004739664444752266L;
    /**
     * Null means this filter was never set, and toString then leaves its count out.
     */
    private List<String> vvsetNameFilter;
    private List<String> domainNameFilter;
    private List<String> systemNameFilter;
    private Boolean allOthersFlag;

    public TPDGetSRStatQosOp() {
        super();
        this.setName("GetSRStatQos");
    }

    /**
     * Overrides the parent's result type, so callers know to read the returned rows as
     * TPDSysReporterStatQos objects.
     */
    @Override
    public Class<? extends TPDBaseObject> getResultDataType() {
        return TPDSysReporterStatQos.class;
    }

    public List<String> getVvsetNameFilterList() {
        return vvsetNameFilter;
    }

    public void setVvsetNameFilterList(List<String> vvsetNames) {
        this.vvsetNameFilter = vvsetNames;
    }

    public List<String> getSystemNameFilterList() {
        return systemNameFilter;
    }

    public void setSystemNameFilterList(List<String> systemNameFilter) {
        this.systemNameFilter = systemNameFilter;
    }

    public List<String> getDomainNameFilterList() {
        return domainNameFilter;
    }

    public void setDomainNameFilterList(List<String> domainNameFilter) {
        this.domainNameFilter = domainNameFilter;
    }

    public Boolean getAllOthersFlag() {
        return allOthersFlag;
    }

    public void setAllOthersFlag(Boolean allOthersFlag) {
        this.allOthersFlag = allOthersFlag;
    }

    /**
     * Prints only list sizes, not the names, then the flag, then the parent's text. With two
     * vvsets, one domain, no system list and no flag it gives TPDGetSRStatQosOp{number of
     * vvsets=2, number of domains=1, allOthersFlag=null} followed by super.toString().
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDGetSRStatQosOp{");

        if (this.vvsetNameFilter != null) {
            sb.append("number of vvsets=").append(this.vvsetNameFilter.size());
        }
        if (this.domainNameFilter != null) {
            sb.append(", number of domains=").append(this.domainNameFilter.size());
        }
        if (this.systemNameFilter != null) {
            sb.append(", number of systems=").append(this.systemNameFilter.size());
        }

        sb.append(", allOthersFlag=").append(allOthersFlag);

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
        // Requires an exact class match, so an instance of a subclass is never equal to this one,
        // even with the same filters.
        if (o.getClass() != getClass()) {
            return false;
        }

        TPDGetSRStatQosOp rhs = (TPDGetSRStatQosOp) o;
        // Each list is compared with the list's own equals, so order matters: [a, b] and [b, a]
        // are not equal.
        return new EqualsBuilder().appendSuper(super.equals(rhs))
                .append(this.vvsetNameFilter, rhs.vvsetNameFilter)
                .append(this.domainNameFilter, rhs.domainNameFilter)
                .append(this.systemNameFilter, rhs.systemNameFilter)
                .append(this.allOthersFlag, rhs.allOthersFlag)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, plus the parent hash, so equal ops
        // give equal hashes.
        return Objects.hash(super.hashCode(), vvsetNameFilter, domainNameFilter, systemNameFilter, allOthersFlag);
    }

}
