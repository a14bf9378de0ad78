/*
 * Adds port-type and port filters, each held as a single String, to the base alert template, and
 * extends equality and hashing to include them.
 */
package com.zennoro.inform.data.sysreporter.alerts.templates;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class TPDPortAlertTemplate extends TPDAlertTemplate {
    private static final long serialVersionUID = 1L;


    // Port types
    private String portTypes;
    // List of ports
    private String ports;

    public String getPortTypes() {
        return portTypes;
    }

    public void setPortTypes(String portTypes) {
        this.portTypes = portTypes;
    }

    public String getPorts() {
        return ports;
    }

    /**
     * Stores the text as given; any list format inside it is left to callers.
     */
    public void setPorts(String ports) {
        this.ports = ports;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        final TPDPortAlertTemplate that = (TPDPortAlertTemplate) obj;

        // Inherited fields are compared first through super.equals, then the two port filters,
        // with two nulls counting as equal.
        return new EqualsBuilder().appendSuper(super.equals(that))
                .append(portTypes, that.portTypes)
                .append(ports, that.ports)
                .isEquals();
    }

    @Override
    public boolean equalProperties(Object obj) {
        return equals(obj);
    }

    @Override
    public int hashCode() {

        // Uses the same two fields as equals, so equal templates hash alike.
        return Objects.hash(super.hashCode(),
                portTypes,
                ports);
    }
}
