/*
 * Describes the GetSRHistPort histogram operation, filtered by port types and specific ports. Both
 * lists are stored by reference, reported by size in toString, and included with the
 * TPDSRHistogramOp state in equals and hashCode.
 */
package com.zennoro.inform.data.sysreporter.op;

import com.zennoro.inform.data.port.TPDPort;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang.builder.EqualsBuilder;

public class TPDGetSRHistPortOp extends TPDSRHistogramOp {
    private static final long serialVersionUID = -6538836545579113554L;

    // List of port type
    private List<TPDSysReporterPortType> filterPortTypes;
    // List of ports
    private List<TPDPort> filterPorts;


    // Getters and setters
    public List<TPDSysReporterPortType> getPortTypesFilter() { return filterPortTypes; }
    /**
     * The accessor names (PortTypesFilter, PortFilters) differ from the field names, so bean-style
     * tools see the properties portTypesFilter and portFilters.
     */
    public void setPortTypesFilter(List<TPDSysReporterPortType> filterPortTypes) { this.filterPortTypes = filterPortTypes; }

    public List<TPDPort> getPortFilters() { return filterPorts; }
    public void setPortFilters(List<TPDPort> filterPorts) { this.filterPorts = filterPorts; }

    // Ctor
    public TPDGetSRHistPortOp() {
        // The name is set once at construction.
        setName("GetSRHistPort");
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TPDGetSRHistPortOp{");
        // Each non-null list is reported by its size. With 2 port types and 5 ports the text
        // begins "TPDGetSRHistPortOp{number of portTypes=2, number of ports=5}", followed by the
        // superclass text.
        if(this.filterPortTypes != null) {
            sb.append("number of portTypes=").append(this.filterPortTypes.size());
        }
        if(this.filterPorts != null) {
            sb.append(", number of ports=").append(this.filterPorts.size());
        }
        sb.append('}');
        sb.append(super.toString());
        return sb.toString();
    }

    @Override
    @SuppressWarnings({"PMD.NPathComplexity", "PMD.SimplifyConditional"})
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (o.getClass() != getClass()) {
            return false;
        }
        final TPDGetSRHistPortOp rhs = (TPDGetSRHistPortOp) o;

        // Superclass equality is checked first, then the ports and port-type lists, with
        // order-sensitive List.equals and two nulls counting as equal.
        return new EqualsBuilder()
                .appendSuper(super.equals(rhs))
                .append(this.filterPorts, rhs.filterPorts)
                .append(this.filterPortTypes, rhs.filterPortTypes)
                .isEquals();
    }

    @Override
    public int hashCode() {

        // Uses the same two lists as equals, so equal operations produce equal hash codes.
        return Objects.hash(super.hashCode(),
                this.filterPorts,
                this.filterPortTypes);
    }
}
