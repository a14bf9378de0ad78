/*
 * Adds six text filters to the base alert template: volumes, LUN ids, hosts, a host set, a VV set
 * and ports. Equality and hashing are extended to cover all six. Each filter is stored as given,
 * with no parsing.
 */
package com.zennoro.inform.data.sysreporter.alerts.templates;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Like the other template subclasses, it shares isValidTemplate and its version check unchanged
 * with the base class.
 */
public class TPDVlunAlertTemplate extends TPDAlertTemplate {
    private static final long serialVersionUID = 1L;


    // List of volume names
    private String volumes;
    // List of LUN IDs
    private String lunIds;
    // List of hosts
    private String hosts;
    // Set of hosts
    private String hostSet;
    // Set of VVs
    private String vvSet;
    // List of ports
    private String ports;


    public String getVolumes() {
        return volumes;
    }

    public void setVolumes(String volumes) {
        this.volumes = volumes;
    }

    public String getLunIds() {
        return lunIds;
    }

    public void setLunIds(String lunIds) {
        this.lunIds = lunIds;
    }

    public String getHosts() {
        return hosts;
    }

    public void setHosts(String hosts) {
        this.hosts = hosts;
    }

    public String getHostSet() {
        return hostSet;
    }

    public void setHostSet(String hostSet) {
        this.hostSet = hostSet;
    }

    public String getVvSet() {
        return vvSet;
    }

    public void setVvSet(String vvSet) {
        this.vvSet = vvSet;
    }

    /**
     * ports here has the same name as the field in TPDPortAlertTemplate, but the two are separate
     * fields on unrelated subclasses.
     */
    public String getPorts() {
        return ports;
    }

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
        final TPDVlunAlertTemplate that = (TPDVlunAlertTemplate) obj;

        // The inherited fields are compared first, then the six filters in declaration order, with
        // two nulls counting as equal.
        return new EqualsBuilder().appendSuper(super.equals(that))
                .append(volumes, that.volumes)
                .append(lunIds, that.lunIds)
                .append(hosts, that.hosts)
                .append(hostSet, that.hostSet)
                .append(vvSet, that.vvSet)
                .append(ports, that.ports)
                .isEquals();
    }

    @Override
    public boolean equalProperties(Object obj) {
        return equals(obj);
    }

    @Override
    public int hashCode() {

        // Hashes the same six filters as equals on top of the base hash; a filter added to one
        // method must be added to the other.
        return Objects.hash(super.hashCode(),
                volumes,
                lunIds,
                hosts,
                hostSet,
                vvSet,
                ports);
    }

}
